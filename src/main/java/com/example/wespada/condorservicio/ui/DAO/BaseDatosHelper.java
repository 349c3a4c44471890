/*
 * Opens the single SQLite file alertasos.db and, on the first open, creates the eight tables that
 * the DAO classes in this package read and write. The table names are package-private constants,
 * so each DAO refers to its table through them. Every DAO shown builds its own instance and opens
 * and closes the database on each call. Because the version stays at 1 and onUpgrade is empty, a
 * device that already has the file keeps the schema it was created with.
 */
package com.example.wespada.condorservicio.ui.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Base de datos local unica de la app, una tabla por DAO.
 */
public class BaseDatosHelper extends SQLiteOpenHelper {
    private static final String TAG = BaseDatosHelper.class.getSimpleName();
    private static final String NOMBRE_BD = "alertasos.db";
    private static final int VERSION_BD = 1;

    static final String TABLA_USUARIO = "usuario";
    static final String TABLA_MOVIL = "cbo_movil";
    static final String TABLA_ALARMA = "alarma";
    static final String TABLA_ESTADO = "estado";
    static final String TABLA_CONTACTO = "contacto";
    static final String TABLA_TOKEN = "token";
    static final String TABLA_NOTIFICACION = "registro_notificacion";
    static final String TABLA_CONTADOR = "contador_notificaciones";

    public BaseDatosHelper(Context context) {
        // The null cursor factory selects the default cursors. SQLiteOpenHelper compares this
        // version number against the stored one to decide whether onUpgrade runs.
        super(context, NOMBRE_BD, null, VERSION_BD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: creando tablas " + NOMBRE_BD);
        // In this table _id is a plain integer key. DaoUserApp sets it explicitly to 1 so that
        // replace overwrites that single row.
        db.execSQL("CREATE TABLE " + TABLA_USUARIO + " (_id INTEGER PRIMARY KEY, id_externa INTEGER, rut TEXT,"
                + " idcuenta TEXT, nombre TEXT, email TEXT, pass TEXT, fono TEXT, nivel_acceso INTEGER,"
                + " activo INTEGER, direccion TEXT, cliente_pago INTEGER, check_activa_sonora INTEGER,"
                + " cod_grupo INTEGER, cod_vehiculos INTEGER, cod_familia INTEGER, tot_contactos INTEGER,"
                + " cod_comunal INTEGER, cod_regional INTEGER, nom_icono TEXT, config_origen INTEGER)");
        db.execSQL("CREATE TABLE " + TABLA_MOVIL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
                + " cod_cuenta INTEGER, equipo_desc TEXT, accion INTEGER, desc_accion TEXT, cuenta_desc TEXT,"
                + " carga_imagen INTEGER, rut_user_activar TEXT)");
        // Alarm code, date, speed and coordinates are stored as TEXT here, so they are read back
        // with getString.
        db.execSQL("CREATE TABLE " + TABLA_ALARMA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_externa INTEGER,"
                + " cod_equipo INTEGER, str_movil TEXT, cod_alarma TEXT, fec_alerta TEXT, velocidad TEXT,"
                + " latitud TEXT, longitud TEXT, activa_sos TEXT)");
        db.execSQL("CREATE TABLE " + TABLA_ESTADO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_externa INTEGER,"
                + " cod_equipo INTEGER, str_movil TEXT, cod_alarma TEXT, fec_alerta TEXT, velocidad TEXT,"
                + " latitud TEXT, longitud TEXT)");
        db.execSQL("CREATE TABLE " + TABLA_CONTACTO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_contacto INTEGER,"
                + " nombre TEXT, fono TEXT, email TEXT)");
        db.execSQL("CREATE TABLE " + TABLA_TOKEN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_user TEXT, token TEXT)");
        db.execSQL("CREATE TABLE " + TABLA_NOTIFICACION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cod_alarma INTEGER, fec_send INTEGER)");
        db.execSQL("CREATE TABLE " + TABLA_CONTADOR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cod_alarma INTEGER, badge INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // solo existe la version 1
    }
}
