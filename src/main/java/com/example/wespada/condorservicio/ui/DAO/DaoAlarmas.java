/*
 * Keeps the local copy of alarm records in the alarma table. poblarAlarmas swaps the whole table
 * for a new array inside one transaction, getAllAlarmas reads it back in insertion order as Alarma
 * objects, and eliminaRegistros empties it. Each call opens the database through its own helper
 * and closes it before returning.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.wespada.condorservicio.modelo.Alarma;

import java.util.ArrayList;
import java.util.List;

public class DaoAlarmas {
    private static final String TAG = DaoAlarmas.class.getSimpleName();
    /**
     * This order is the contract with the cursor indexes in getAllAlarmas. Position 0 is read with
     * getInt as id_externa and position 8 as activa_sos, so reordering requires changing both.
     */
    private static final String[] COLUMNAS = {"id_externa", "cod_equipo", "str_movil", "cod_alarma", "fec_alerta",
            "velocidad", "latitud", "longitud", "activa_sos"};
    private final BaseDatosHelper helper;

    public DaoAlarmas(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public void eliminaRegistros() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int filas = db.delete(BaseDatosHelper.TABLA_ALARMA, null, null);
        db.close();
        Log.d(TAG, "eliminaRegistros: " + filas);
    }

    // reemplaza todas las alarmas por las recibidas
    public void poblarAlarmas(Alarma[] alarmas) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts share one transaction. If anything throws, such as a null
        // element in the array, endTransaction rolls back and the previous rows stay; an empty
        // array commits an empty table.
        db.beginTransaction();
        try {
            db.delete(BaseDatosHelper.TABLA_ALARMA, null, null);
            for (Alarma a : alarmas) {
                ContentValues v = new ContentValues();
                v.put("id_externa", a.getIdExterna());
                v.put("cod_equipo", a.getCodEquipo());
                v.put("str_movil", a.getStrMovil());
                v.put("cod_alarma", a.getCodAlarma());
                v.put("fec_alerta", a.getFecAlerta());
                v.put("velocidad", a.getVelocidad());
                v.put("latitud", a.getLatitud());
                v.put("longitud", a.getLongitud());
                v.put("activa_sos", a.getActiva_Sos());
                db.insert(BaseDatosHelper.TABLA_ALARMA, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        Log.d(TAG, "poblarAlarmas total: " + alarmas.length);
    }

    public List<Alarma> getAllAlarmas() {
        List<Alarma> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Ordering by _id returns rows in the order poblarAlarmas inserted them.
        Cursor c = db.query(BaseDatosHelper.TABLA_ALARMA, COLUMNAS, null, null, null, null, "_id");
        while (c.moveToNext()) {
            lista.add(new Alarma(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8)));
        }
        c.close();
        db.close();
        return lista;
    }
}
