/*
 * Mirrors the alarm store for status records in the estado table, which has the same columns as
 * alarma except activa_sos. poblarEstados replaces the whole table in one transaction,
 * getAllEstados returns Estado objects in insertion order, and eliminaRegistros empties the table.
 * Each call opens and closes its own connection.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.wespada.condorservicio.modelo.Estado;

import java.util.ArrayList;
import java.util.List;

public class DaoEstado {
    private static final String TAG = DaoEstado.class.getSimpleName();
    /**
     * Positions here must match the cursor indexes in getAllEstados: 0 and 1 are read as ints, and
     * 2 to 7 as strings.
     */
    private static final String[] COLUMNAS = {"id_externa", "cod_equipo", "str_movil", "cod_alarma", "fec_alerta",
            "velocidad", "latitud", "longitud"};
    private final BaseDatosHelper helper;

    public DaoEstado(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public void eliminaRegistros() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int filas = db.delete(BaseDatosHelper.TABLA_ESTADO, null, null);
        db.close();
        Log.d(TAG, "eliminaRegistros: " + filas);
    }

    // reemplaza todos los estados por los recibidos
    public void poblarEstados(Estado[] estados) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty array commits an empty table. A throw anywhere before
            // setTransactionSuccessful, such as from a null element, rolls the delete back too.
            db.delete(BaseDatosHelper.TABLA_ESTADO, null, null);
            for (Estado e : estados) {
                ContentValues v = new ContentValues();
                v.put("id_externa", e.getIdExterna());
                v.put("cod_equipo", e.getCodEquipo());
                v.put("str_movil", e.getStrMovil());
                v.put("cod_alarma", e.getCodAlarma());
                v.put("fec_alerta", e.getFecAlerta());
                v.put("velocidad", e.getVelocidad());
                v.put("latitud", e.getLatitud());
                v.put("longitud", e.getLongitud());
                db.insert(BaseDatosHelper.TABLA_ESTADO, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        Log.d(TAG, "poblarEstados total: " + estados.length);
    }

    public List<Estado> getAllEstados() {
        List<Estado> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_ESTADO, COLUMNAS, null, null, null, null, "_id");
        while (c.moveToNext()) {
            // The Estado constructor receives the values in column order, id_externa first and
            // longitud last.
            lista.add(new Estado(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7)));
        }
        c.close();
        db.close();
        // An empty table gives an empty list, never null.
        return lista;
    }
}
