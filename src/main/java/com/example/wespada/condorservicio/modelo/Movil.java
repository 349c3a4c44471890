/*
 * Mutable record for one Movil entry, with a getter and setter for every field; the three-argument
 * constructor fills only Id, CodCuenta and EquipoDesc.
 */
package com.example.wespada.condorservicio.modelo;

public class Movil {
    private static final String TAG = Movil.class.getSimpleName();
    private int Id;
    private int CodCuenta;
    private String EquipoDesc;
    private int Accion;
    private String DescAccion;
    private String CuentaDesc;
    private int CargaImagen;
    private String RutUserActivar;

    /**
     * Accion and CargaImagen stay 0, and DescAccion, CuentaDesc and RutUserActivar stay null,
     * until their setters run.
     */
    public Movil(int id, int codcuenta, String equipodesc){
        Id = id;
        CodCuenta = codcuenta;
        EquipoDesc= equipodesc;
    }

    /**
     * Leaves every int at 0 and every string at null.
     */
    public Movil() {

    }

    public void setId(int id) {
        Id = id;
    }
    public int getId() {
        return Id;
    }

    public void setCodCuenta(int codcuenta) {
        CodCuenta = codcuenta;
    }
    public int getCodCuenta() {
        return CodCuenta;
    }

    public String getEquipoDesc() {
        return EquipoDesc;
    }
    public void setEquipoDesc(String equipodesc) {
        EquipoDesc = equipodesc;
    }

    public int getAccion() {
        return Accion;
    }
    public void setAccion(int accion) {
        Accion = accion;
    }

    public String getDescAccion() {
        return DescAccion;
    }
    public void setDescAccion(String descaccion) {
        DescAccion = descaccion;
    }

    public String getCuentaDesc() {
        return CuentaDesc;
    }
    public void setCuentaDesc(String cuentadesc) {
        CuentaDesc = cuentadesc;
    }

    public int getCargaImagen() {
        return CargaImagen;
    }
    public void setCargaImagen(int cargaimagen) {
        CargaImagen = cargaimagen;
    }

    public String getRutUserActivar() {
        return RutUserActivar;
    }

    /**
     * The parameter shadows the field, so the assignment needs this. to reach the field.
     */
    public void setRutUserActivar(String RutUserActivar) {
        this.RutUserActivar = RutUserActivar;
    }
}
