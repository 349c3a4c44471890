/*
 * Carries one vehicle event between Android components through Parcelable: unit, alarm, speed and
 * date as text, plus latitude and longitude as doubles. writeToParcel and the Parcel constructor
 * must handle the six fields in the same order, four strings and then two doubles. CREATOR is what
 * the platform calls to rebuild an instance from that stream.
 */
package com.example.wespada.condorservicio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class Evento implements Parcelable {
    private static final String TAG = Evento.class.getSimpleName();
    private String Movil;
    private String Alarma;
    private String Velocidad;
    private String Fecha;
    private double Latitud;
    private double Longitud;

    public Evento(String movil, String alarma, String velocidad, String fecha, double latitud, double longitud) {
        Movil = movil;
        Alarma = alarma;
        Velocidad = velocidad;
        Fecha = fecha;
        Latitud = latitud;
        Longitud = longitud;
    }

    /**
     * Reads back in exactly the order writeToParcel writes. Swapping two readString calls would
     * swap those fields silently instead of failing.
     */
    protected Evento(Parcel in) {
        Movil = in.readString();
        Alarma = in.readString();
        Velocidad = in.readString();
        Fecha = in.readString();
        Latitud = in.readDouble();
        Longitud = in.readDouble();
    }

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Movil);
        dest.writeString(Alarma);
        dest.writeString(Velocidad);
        dest.writeString(Fecha);
        dest.writeDouble(Latitud);
        dest.writeDouble(Longitud);
    }

    public String getMovil() { return Movil; }
    public String getAlarma() { return Alarma; }
    public String getVelocidad() { return Velocidad; }
    public String getFecha() { return Fecha; }
    public double getLatitud() { return Latitud; }
    public double getLongitud() { return Longitud; }
}
