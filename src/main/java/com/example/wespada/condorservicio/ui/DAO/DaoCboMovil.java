/*
 * Stores the list of units shown in a selection combo, in the cbo_movil table. poblarAllComboMovil
 * replaces every row with the given array inside one transaction. getAllComboMovil rebuilds Movil
 * objects in insertion order, passing three columns to the constructor and setting the other five
 * through setters. Each method opens its own connection and closes it before returning.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.wespada.condorservicio.modelo.Movil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista local de moviles del combo CBO_MOVIL.
 */
public class DaoCboMovil {
    private static final String TAG = DaoCboMovil.class.getSimpleName();
    /**
     * The indexes used in getAllComboMovil follow this order: 0 to 2 go to the constructor and 3
     * to 7 go to the setters.
     */
    private static final String[] COLUMNAS = {"id", "cod_cuenta", "equipo_desc", "accion", "desc_accion",
            "cuenta_desc", "carga_imagen", "rut_user_activar"};
    private final BaseDatosHelper helper;

    public DaoCboMovil(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public List<Movil> getAllComboMovil() {
        List<Movil> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_MOVIL, COLUMNAS, null, null, null, null, "_id");
        while (c.moveToNext()) {
            // A NULL column comes back from getInt as 0 and from getString as null, so a row with
            // missing values still produces a Movil.
            Movil m = new Movil(c.getInt(0), c.getInt(1), c.getString(2));
            m.setAccion(c.getInt(3));
            m.setDescAccion(c.getString(4));
            m.setCuentaDesc(c.getString(5));
            m.setCargaImagen(c.getInt(6));
            m.setRutUserActivar(c.getString(7));
            lista.add(m);
        }
        c.close();
        db.close();
        Log.d(TAG, "getAllComboMovil total: " + lista.size());
        return lista;
    }

    // reemplaza todos los moviles por los recibidos
    public void poblarAllComboMovil(Movil[] moviles) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first inside the transaction means an empty array leaves the table empty.
            // An exception rolls back both the delete and any inserts.
            db.delete(BaseDatosHelper.TABLA_MOVIL, null, null);
            for (Movil m : moviles) {
                ContentValues v = new ContentValues();
                v.put("id", m.getId());
                v.put("cod_cuenta", m.getCodCuenta());
                v.put("equipo_desc", m.getEquipoDesc());
                v.put("accion", m.getAccion());
                v.put("desc_accion", m.getDescAccion());
                v.put("cuenta_desc", m.getCuentaDesc());
                v.put("carga_imagen", m.getCargaImagen());
                v.put("rut_user_activar", m.getRutUserActivar());
                db.insert(BaseDatosHelper.TABLA_MOVIL, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        Log.d(TAG, "poblarAllComboMovil total: " + moviles.length);
    }
}
