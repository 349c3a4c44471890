/*
 * Keeps the contacts list in the contacto table, filled straight from a JSON array and read back
 * as one display string per contact. poblarContactos replaces every row inside one transaction,
 * getAllContactos returns them in insertion order, and eliminaRegistros empties the table.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaoContacto {
    private static final String TAG = DaoContacto.class.getSimpleName();
    private final BaseDatosHelper helper;

    public DaoContacto(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public void eliminaRegistros() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The deleted row count is only logged; callers get nothing back.
        int filas = db.delete(BaseDatosHelper.TABLA_CONTACTO, null, null);
        db.close();
        Log.d(TAG, "eliminaRegistros: " + filas);
    }

    // reemplaza todos los contactos; cada elemento trae Id, Nombre, Fono y Email
    public void poblarContactos(JSONArray contactos) throws JSONException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(BaseDatosHelper.TABLA_CONTACTO, null, null);
            for (int i = 0; i < contactos.length(); i++) {
                // getJSONObject, getInt and getString throw JSONException on a missing key or a
                // non-object element. The exception leaves the loop, the transaction rolls back
                // keeping the old contacts, and the exception then reaches the caller.
                JSONObject o = contactos.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("id_contacto", o.getInt("Id"));
                v.put("nombre", o.getString("Nombre"));
                v.put("fono", o.getString("Fono"));
                v.put("email", o.getString("Email"));
                db.insert(BaseDatosHelper.TABLA_CONTACTO, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        Log.d(TAG, "poblarContactos total: " + contactos.length());
    }

    public List<String> getAllContactos() {
        List<String> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_CONTACTO, new String[]{"nombre", "fono", "email"},
                null, null, null, null, "_id");
        while (c.moveToNext()) {
            // Each entry reads like "nombre - fono - email", and a NULL column is concatenated as
            // the word "null".
            lista.add(c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2));
        }
        c.close();
        db.close();
        return lista;
    }
}
