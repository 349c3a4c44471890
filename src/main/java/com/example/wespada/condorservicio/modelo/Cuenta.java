/*
 * Immutable pair of strings set once in the constructor; getIdMeta returns the Id field.
 */
package com.example.wespada.condorservicio.modelo;

public class Cuenta {
    private static final String TAG = Cuenta.class.getSimpleName();
    private String Id, Nombre;

    public Cuenta(String id, String nombre){
        Id = id;
        Nombre = nombre;
    }

    public String getIdMeta() {
        return Id;
    }
    public String getNombre() {
        return Nombre;
    }
}
