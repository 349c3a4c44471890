/*
 * Persists the logged-in user in the usuario table as the row with _id 1 and reads it back as
 * UserApp. poblarUserApp overwrites that row with replace, getPersona fetches one row by _id,
 * getAllUserLoginList returns every row, and ExisteUnRegistro reports whether any row exists. The
 * column list, the cursor indexes in leerUser and the UserApp constructor parameters share one
 * order, so a new field must go in the same position in all three.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.wespada.condorservicio.modelo.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Usuario logueado: existe un solo user, guardado en la fila 1.
 */
public class DaoUserApp {
    private static final String TAG = DaoUserApp.class.getSimpleName();
    /**
     * poblarUserApp always writes this key, so saving a second user replaces the first instead of
     * adding a row.
     */
    private static final long ID_USER_LOGUEADO = 1L;
    private static final String[] COLUMNAS = {"id_externa", "rut", "idcuenta", "nombre", "email", "pass", "fono",
            "nivel_acceso", "activo", "direccion", "cliente_pago", "check_activa_sonora", "cod_grupo",
            "cod_vehiculos", "cod_familia", "tot_contactos", "cod_comunal", "cod_regional", "nom_icono",
            "config_origen"};
    private final BaseDatosHelper helper;

    public DaoUserApp(Context context) {
        helper = new BaseDatosHelper(context);
    }

    public boolean ExisteUnRegistro() {
        SQLiteDatabase db = helper.getWritableDatabase();
        long filas = DatabaseUtils.queryNumEntries(db, BaseDatosHelper.TABLA_USUARIO);
        db.close();
        Log.d(TAG, "ExisteUnRegistro filas: " + filas);
        // True for any row count above 0, whatever the row's _id.
        return filas > 0;
    }

    public UserApp getPersona(long id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_USUARIO, COLUMNAS, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // With no row for the id, moveToFirst is false. An empty UserApp is then returned instead
        // of null, with id_externa 0 and null strings.
        UserApp user = c.moveToFirst() ? leerUser(c) : new UserApp();
        c.close();
        db.close();
        Log.d(TAG, "getPersona id: " + id + " id_externa: " + user.getId_externa());
        return user;
    }

    public List<UserApp> getAllUserLoginList() {
        List<UserApp> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_USUARIO, COLUMNAS, null, null, null, null, "_id");
        while (c.moveToNext()) {
            lista.add(leerUser(c));
        }
        c.close();
        db.close();
        return lista;
    }

    // reemplaza la fila 1 con el usuario que se logueo
    public void poblarUserApp(UserApp u) {
        ContentValues v = new ContentValues();
        // Setting _id explicitly is what makes replace target the existing row: INSERT OR REPLACE
        // deletes the row holding key 1 and inserts this one.
        v.put("_id", ID_USER_LOGUEADO);
        v.put("id_externa", u.getId_externa());
        v.put("rut", u.getRut());
        v.put("idcuenta", u.getIdcuenta());
        v.put("nombre", u.getNombre());
        v.put("email", u.getEmail());
        v.put("pass", u.getPass());
        v.put("fono", u.getFono());
        v.put("nivel_acceso", u.getNivel_acceso());
        v.put("activo", u.getActivo());
        v.put("direccion", u.getDireccion());
        v.put("cliente_pago", u.getCliente_pago());
        v.put("check_activa_sonora", u.getCheck_activa_sonora());
        v.put("cod_grupo", u.getCod_grupo());
        v.put("cod_vehiculos", u.getCod_vehiculos());
        v.put("cod_familia", u.getCod_familia());
        v.put("tot_contactos", u.getTot_contactos());
        v.put("cod_comunal", u.getCod_comunal());
        v.put("cod_regional", u.getCod_regional());
        v.put("nom_icono", u.getNom_icono());
        v.put("config_origen", u.getConfig_origen());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.replace(BaseDatosHelper.TABLA_USUARIO, null, v);
        db.close();
        Log.d(TAG, "poblarUserApp id_externa: " + u.getId_externa() + " email: " + u.getEmail());
    }

    private UserApp leerUser(Cursor c) {
        // Index i reads COLUMNAS[i]. Positions 0, 7, 8, 10 to 17 and 19 are read as ints and the
        // rest as strings, matching the constructor's parameter types.
        return new UserApp(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getInt(7), c.getInt(8), c.getString(9), c.getInt(10),
                c.getInt(11), c.getInt(12), c.getInt(13), c.getInt(14), c.getInt(15), c.getInt(16),
                c.getInt(17), c.getString(18), c.getInt(19));
    }
}
