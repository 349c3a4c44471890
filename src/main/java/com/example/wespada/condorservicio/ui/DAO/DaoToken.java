/*
 * Tracks push tokens per user in the token table and hands server-side registration of a token to
 * the AServicioTxExterno service. ExisteTokenDDBBLocal tells whether a user and token pair is
 * already stored, InsertarRegistroTabla stores one, and ListarToken only writes a user's tokens to
 * the log. The stored Context is needed to start that service.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.wespada.condorservicio.ui.actividades.AServicioTxExterno;

/**
 * Tokens de notificacion registrados por usuario.
 */
public class DaoToken {
    private static final String TAG = DaoToken.class.getSimpleName();
    private final Context context;
    private final BaseDatosHelper helper;

    public DaoToken(Context context) {
        this.context = context;
        helper = new BaseDatosHelper(context);
    }

    public boolean ExisteTokenDDBBLocal(String idUser, String token) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Both values must match, so the same token under another id_user, or another token for
        // the same user, does not count.
        long filas = DatabaseUtils.queryNumEntries(db, BaseDatosHelper.TABLA_TOKEN, "id_user = ? AND token = ?",
                new String[]{idUser, token});
        db.close();
        Log.d(TAG, "ExisteTokenDDBBLocal id_user: " + idUser + " existe: " + (filas > 0));
        return filas > 0;
    }

    public void InsertarRegistroTabla(String idUser, String token) {
        ContentValues v = new ContentValues();
        v.put("id_user", idUser);
        v.put("token", token);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The table has no uniqueness constraint, so inserting a pair twice stores it twice;
        // ExisteTokenDDBBLocal returns true in either case.
        db.insert(BaseDatosHelper.TABLA_TOKEN, null, v);
        db.close();
        Log.d(TAG, "InsertarRegistroTabla id_user: " + idUser + " token: " + token);
    }

    // registra el token en la DDBB externa mediante el servicio AServicioTxExterno
    public void registrarNuevoTokenDDBBExternaHttp(String idUser, String token, String imei) {
        Intent next = new Intent(context, AServicioTxExterno.class);
        // The action name goes under ejecutar_accion, together with the user id, device serial and
        // token. startService is asynchronous, so this method returns before the service does its
        // work.
        next.putExtra("ejecutar_accion", "registrarNuevoTokenDDBBExterna");
        next.putExtra("id_user", idUser);
        next.putExtra("imei_serial", imei);
        next.putExtra("new_token", token);
        context.startService(next);
        Log.d(TAG, "registrarNuevoTokenDDBBExternaHttp id_user: " + idUser + " imei: " + imei);
    }

    public void ListarToken(String idUser) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(BaseDatosHelper.TABLA_TOKEN, new String[]{"token"}, "id_user = ?",
                new String[]{idUser}, null, null, "_id");
        while (c.moveToNext()) {
            Log.d(TAG, "ListarToken id_user: " + idUser + " token: " + c.getString(0));
        }
        c.close();
        db.close();
    }
}
