/*
 * Holds one Alarma record as plain fields, filled either by the nine-argument constructor or by
 * setters after the empty constructor. compararCon treats two records as the same when their
 * CodAlarma strings are equal, whatever their other fields hold.
 */
package com.example.wespada.condorservicio.modelo;

import android.util.Log;

public class Alarma {
    private static final String TAG = Alarma.class.getSimpleName();
    /**
     * Read and written only through setIdExterna and getIdExterna, not through accessors named
     * after the field.
     */
    private int Id;
    private int CodEquipo;
    private String StrMovil;
    private String CodAlarma;
    private String FecAlerta;
    /**
     * Velocidad, Latitud and Longitud are kept as strings exactly as passed in, with no parsing or
     * range check here.
     */
    private String Velocidad;
    private String Latitud;
    private String Longitud;
    private String Activa_Sos;

    /**
     * Each argument goes through its matching setter, and id_externo ends up in the Id field.
     */
    public Alarma(int id_externo,int codequipo, String strmovil, String codalarma, String fecalerta, String velocidad, String latitud, String longitud, String activa_sos ){
        setIdExterna(id_externo);
        setCodEquipo(codequipo);
        setStrMovil(strmovil);
        setCodAlarma(codalarma);
        setFecAlerta(fecalerta);
        setVelocidad(velocidad);
        setLatitud(latitud);
        setLongitud(longitud);
        setActiva_Sos(activa_sos);

    }

    /**
     * Leaves both ints at 0 and every string at null, so compararCon throws on such an object
     * until setCodAlarma is called.
     */
    public Alarma() {

    }

    public void setIdExterna(int id_externo) {
        Id = id_externo;
    }

    public int getIdExterna() {
        return Id;
    }

    public void setCodEquipo(int codequipo) {
        CodEquipo = codequipo;
    }

    public int getCodEquipo() {
        return CodEquipo;
    }

    public void setStrMovil(String strmovil) {
        StrMovil = strmovil;
    }

    public String getStrMovil() {
        return StrMovil;
    }
    public void setCodAlarma(String codalarma) {
        CodAlarma = codalarma;
    }

    public String getCodAlarma() {
        return CodAlarma;
    }
    public void setFecAlerta(String fecalerta) {
        FecAlerta = fecalerta;
    }

    public String getFecAlerta() {
        return FecAlerta;
    }

    public void setVelocidad(String velocidad) {
        Velocidad = velocidad;
    }

    public String getVelocidad() {
        return Velocidad;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public String getLatitud() {
        return Latitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public void setActiva_Sos(String activa_Sos) {
        Activa_Sos = activa_Sos;
    }

    public String getActiva_Sos() {
        return Activa_Sos;
    }

    /**
     * Logs the argument first, then returns true only when compareTo finds the two CodAlarma
     * strings equal; a null argument, or a null CodAlarma on either side, throws
     * NullPointerException after the log line.
     */
    public boolean compararCon(Alarma a)
    {
        Log.d("maho","1000.-  **** Compara Alarma="+a);
        return this.CodAlarma.compareTo(a.CodAlarma) == 0;
    }
}
