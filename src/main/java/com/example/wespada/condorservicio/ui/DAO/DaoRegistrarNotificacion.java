/*
 * Deduplicates incoming notifications by remembering each pair of alarm code and send time in
 * registro_notificacion.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Notificaciones ya recibidas, por codigo de alarma y fecha de envio.
 */
public class DaoRegistrarNotificacion {
    private static final String TAG = DaoRegistrarNotificacion.class.getSimpleName();
    private final BaseDatosHelper helper;

    public DaoRegistrarNotificacion(Context context) {
        helper = new BaseDatosHelper(context);
    }

    // true la primera vez que llega el par (cod, fecSend), que queda registrado; false si es repetida
    public boolean procesar_indicar_si_notifico(int cod, int fecSend, String origen) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // For cod 40 and fecSend 1000, the first call finds 0 matching rows, inserts the pair and
        // returns true. A second call with the same pair finds 1 row and returns false, while 40
        // with 1001 counts as new.
        long filas = DatabaseUtils.queryNumEntries(db, BaseDatosHelper.TABLA_NOTIFICACION,
                "cod_alarma = ? AND fec_send = ?", new String[]{String.valueOf(cod), String.valueOf(fecSend)});
        if (filas > 0) {
            db.close();
            Log.d(TAG, "Notificacion repetida cod: " + cod + " fec_send: " + fecSend + " origen: " + origen);
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("cod_alarma", cod);
        v.put("fec_send", fecSend);
        db.insert(BaseDatosHelper.TABLA_NOTIFICACION, null, v);
        db.close();
        // origen only appears in the log and plays no part in the decision.
        Log.d(TAG, "Notificacion registrada cod: " + cod + " fec_send: " + fecSend + " origen: " + origen);
        return true;
    }
}
