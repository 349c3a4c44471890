/*
 * Holds one Estado record with the same fields as Alarma except Activa_Sos, filled by the
 * eight-argument constructor or by setters after the empty constructor. As in Alarma, compararCon
 * matches records on CodAlarma alone.
 */
package com.example.wespada.condorservicio.modelo;

import android.util.Log;

public class Estado {
    private static final String TAG = Estado.class.getSimpleName();
    private int Id;
    private int CodEquipo;
    private String StrMovil;
    private String CodAlarma;
    private String FecAlerta;
    private String Velocidad;
    private String Latitud;
    private String Longitud;

    /**
     * Each argument goes through its setter, and id_externo is stored in Id.
     */
    public Estado(int id_externo,int codequipo, String strmovil, String codalarma, String fecalerta,String velocidad, String latitud,String longitud){
        setIdExterna(id_externo);
        setCodEquipo(codequipo);
        setStrMovil(strmovil);
        setCodAlarma(codalarma);
        setFecAlerta(fecalerta);
        setVelocidad(velocidad);
        setLatitud(latitud);
        setLongitud(longitud);
    }

    /**
     * Leaves the ints at 0 and the strings at null, so CodAlarma must be set before compararCon is
     * called.
     */
    public Estado() {

    }

    public int getIdExterna() {
        return Id;
    }

    public void setIdExterna(int id_externo) {
        Id = id_externo;
    }

    public int getCodEquipo() {
        return CodEquipo;
    }
    public void setCodEquipo(int codequipo) {
        CodEquipo = codequipo;
    }

    public String getStrMovil() {
        return StrMovil;
    }
    public void setStrMovil(String strmovil) {
        StrMovil = strmovil;
    }

    public String getCodAlarma() {
        return CodAlarma;
    }
    public void setCodAlarma(String codalarma) { CodAlarma = codalarma; }

    public String getFecAlerta() {
        return FecAlerta;
    }
    public void setFecAlerta(String fecalerta) { FecAlerta = fecalerta; }

    public String getVelocidad() { return Velocidad; }
    public void setVelocidad(String velocidad) { Velocidad = velocidad; }

    public String getLatitud() { return Latitud; }
    public void setLatitud(String latitud) { Latitud = latitud; }

    public String getLongitud() {
        return Longitud;
    }
    public void setLongitud(String longitud) {Longitud = longitud;}

    /**
     * Logs the argument, then returns true only when both CodAlarma strings are equal by
     * compareTo; a null argument, or a null CodAlarma on either side, throws NullPointerException.
     */
    public boolean compararCon(Estado a)
    {
        Log.d("maho","1000.-  **** Compara Alarma="+a);
        return this.CodAlarma.compareTo(a.CodAlarma) == 0;
    }
}
