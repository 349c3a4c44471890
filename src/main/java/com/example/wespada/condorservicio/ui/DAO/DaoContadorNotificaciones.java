/*
 * Counts pending notifications by adding one row per notification shown and clearing them all at
 * once. The counter value is the number of rows, not a sum of the stored badge numbers, so three
 * inserts with badges 4, 5 and 6 give 3. eliminaRegistros resets the count to 0.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Notificaciones pendientes: una fila por notificacion mostrada.
 */
public class DaoContadorNotificaciones {
    private static final String TAG = DaoContadorNotificaciones.class.getSimpleName();
    private final BaseDatosHelper helper;

    public DaoContadorNotificaciones(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public void InsertarRegistroTablaContadorNotificaciones(int cod, int badge) {
        ContentValues v = new ContentValues();
        v.put("cod_alarma", cod);
        v.put("badge", badge);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(BaseDatosHelper.TABLA_CONTADOR, null, v);
        db.close();
        Log.d(TAG, "InsertarRegistroTablaContadorNotificaciones cod: " + cod + " badge: " + badge);
    }

    public long getValorContador() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // queryNumEntries runs a COUNT over the whole table, so the stored cod_alarma and badge
        // values never affect the result.
        long filas = DatabaseUtils.queryNumEntries(db, BaseDatosHelper.TABLA_CONTADOR);
        db.close();
        Log.d(TAG, "getValorContador: " + filas);
        return filas;
    }

    public void eliminaRegistros() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int filas = db.delete(BaseDatosHelper.TABLA_CONTADOR, null, null);
        db.close();
        Log.d(TAG, "eliminaRegistros: " + filas);
    }
}
