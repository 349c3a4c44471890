/*
 * Started service that turns an alarm request into a system notification, or clears notification
 * state. For an alarm code it loads the local user and vehicle list into fields, ensures the
 * channel exists and counts the alert in DaoContadorNotificaciones. It then posts notification
 * 1717, whose tap opens MainMenu, and starts ServicioEjecutaSonido. Without a code but with an
 * imei_dispositivo extra, it deletes the channel; if the local counter is above zero, it also
 * clears the counter and asks AServicioTxExterno to reset the server count. creaNotificacion reads
 * fields filled by getCargaParametrosUser, so that load must run first.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.wespada.condorservicio.modelo.Movil;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoCboMovil;
import com.example.wespada.condorservicio.ui.DAO.DaoContadorNotificaciones;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;

import java.util.List;

import org.json.JSONException;

public class AguaitameServInterfazNotificacion extends Service {
    private Intent miIntent;
    public static final String CHANNEL_ID = "canalServicioInterfaz";
    private NotificationManager nm;
    /**
     * A fixed id, so each new alert replaces the previous notification instead of adding another.
     */
    public static final int notificationID = 1717;
    private String idCuent=null;
    private String strcuenta=null;
    private String strmail=null;
    /**
     * Parallel arrays of vehicle names and ids, with a placeholder at index 0, passed as extras to
     * MainMenu.
     */
    private String [] Moviles;
    private String [] CodEqui;
    private Context context;
    private boolean SwCargarVentanaAlarmas=true;

    MediaPlayer mediaPlayer;

    public AguaitameServInterfazNotificacion() {
        Log.d("tag_notificacion", "AServicioNotificacion.java:");
    }

    /**
     * Runs on every start. Creating a channel that already exists keeps the importance it was
     * first given. After setearGloboNotificacion deletes the channel, the next alarm start creates
     * it again.
     */
    private void createNotificationChannel() {
        Log.d("tag_notificacion", "01.- createNotificationChannel:");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Alerta Notificación",
                    NotificationManager.IMPORTANCE_MAX
            );


            serviceChannel.setShowBadge(true);

            nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(serviceChannel);
        }
        Log.d("tag_notificacion", "02.- createNotificationChannel:");
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("tag_notificacion", "AServicioNotificacion.java onBind:");
        return null;
    }


    @Override
    public void onCreate() {
        Log.d("tag_notificacion", "AServicioNotificacion  -> onCreate");
    }

    private List<Movil> procesarComboMovilLocal(UserApp user) {
        DaoCboMovil objDaoCboMovil = new DaoCboMovil(this);
        return objDaoCboMovil.getAllComboMovil();
    }

    /**
     * Index i holds vehicle i-1, so two vehicles give arrays of length 3. A name like "MOVIL_2"
     * becomes "MOVIL 2".
     */
    private void getCargaMovilesLocalmente(List<Movil> itemsMovil) throws JSONException {

        Moviles = new String[itemsMovil.size()+1];
        CodEqui = new String[itemsMovil.size()+1];
        Moviles[0] = "InterfazChile © Tecnología";
        CodEqui[0] = "0";
        for (int i = 1; i <= itemsMovil.size(); i ++) {
            Moviles[i] = itemsMovil.get(i-1).getEquipoDesc().replace("_", " ");
            CodEqui[i] = String.valueOf(itemsMovil.get(i-1).getId());

        }
    }


    /**
     * Reads user row 1 into idCuent, strcuenta and strmail and builds the vehicle arrays. It also
     * publishes the external user id and email through Constantes.
     */
    private void getCargaParametrosUser() {

        DaoUserApp daoUserApp = new DaoUserApp(this);
        UserApp personaUserApp = daoUserApp.getPersona(1L);
        idCuent = Integer.toString(personaUserApp.getCod_grupo());
        strcuenta = personaUserApp.getIdcuenta();
        strmail = personaUserApp.getEmail();

        //CARGAR MOVILES
        List<Movil> itemsMovil = procesarComboMovilLocal(personaUserApp);
        try {
            getCargaMovilesLocalmente(itemsMovil);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Constantes.setIdUser(String.valueOf(personaUserApp.getId_externa()));
        Constantes.setemailUser(personaUserApp.getEmail());


    }


    /**
     * A null intent keeps the defaults, so CodAlarma is -1 and StrImei is null, and only the
     * loading and channel steps run. START_NOT_STICKY does not ask the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("tag_notificacion", " onStartCommand :" + -1);
        String Alarmadesc="InterfazChile";
        int CodAlarma = -1;
        String desdeserver = "Alerta";
        int Badge = 0;
        String StrImei = null;

        if(intent != null) {
            miIntent=intent;

            Alarmadesc = (intent.getStringExtra("alarmadesc") != null) ? intent.getStringExtra("alarmadesc") : "InterfazChile";
            desdeserver = (intent.getStringExtra("str_desde_server") != null) ? intent.getStringExtra("str_desde_server") : "Alerta";
            // -1 marks "no alarm code".
            CodAlarma = intent.getIntExtra("codalarma", -1);
            Badge = intent.getIntExtra("badge", 0);
            StrImei = intent.getStringExtra("imei_dispositivo");
        }

        getCargaParametrosUser();
        createNotificationChannel();

        Log.e("tag_notificacion", " ### Recupera CodAlarma ###:" + CodAlarma);
        Log.e("tag_notificacion", " ### Recupera badge ###:" + Badge);

        // The alarm case wins: an intent carrying both a code and an IMEI only notifies.
        if(CodAlarma != -1)
        {
            DaoContadorNotificaciones objDaoContNotificaciones = new DaoContadorNotificaciones(this.getApplication());
            // The alert is counted before the notification is posted;
            // procesarLimpiezaNotificaciones later reads and clears this count.
            objDaoContNotificaciones.InsertarRegistroTablaContadorNotificaciones(CodAlarma, Badge);
            creaNotificacion(CodAlarma, Alarmadesc,desdeserver,Badge);

        } else if(StrImei != null)
        {
            procesarLimpiezaNotificaciones(StrImei);
        }

        return START_NOT_STICKY;
    }

    /**
     * Delegates the server call to AServicioTxExterno with the SETEARCONTNOTIFICACIONES action,
     * the external id of user row 1 and the given IMEI.
     */
    private void setearContadorNotificacionesExterna(String IMEI){
        DaoUserApp daoUserApp = new DaoUserApp(this);
        UserApp personaUserApp = daoUserApp.getPersona(1L);
        String id_user = String.valueOf(personaUserApp.getId_externa());

        Log.e("tag_notificacion", " ### setearContadorNotificaciones ###:" + id_user);

        Intent next = new Intent(this.getApplicationContext(), AServicioTxExterno.class);

        next.putExtra("ejecutar_accion", AServicioTxExterno.SETEARCONTNOTIFICACIONES);
        next.putExtra("id_user", id_user);
        next.putExtra("imei_serial", IMEI);
        this.getApplicationContext().startService(next);
    }

    /**
     * The channel is deleted every time, but the server is contacted only when the local count is
     * above zero. A second clearing with nothing counted therefore sends no request.
     */
    private void procesarLimpiezaNotificaciones(String StrImei)
    {
        setearGloboNotificacion();
        DaoContadorNotificaciones objDaoContNotificaciones = new DaoContadorNotificaciones(this.getApplication());
        long ContadorNotificaciones = objDaoContNotificaciones.getValorContador();

        if(ContadorNotificaciones > 0){
            Log.e("tag_notificacion", " ### procesar eliminacion contador ExternaHTTP ###:" + ContadorNotificaciones );
            objDaoContNotificaciones.eliminaRegistros();
            setearContadorNotificacionesExterna(StrImei);
        }

    }

    private void setearGloboNotificacion() {

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
    }


    /**
     * The title is the alarm description and the text is the sender label. The icon id from
     * Utilidades.getNombreIcono serves as the small icon and, once decoded, as the large icon.
     * setNumber carries the badge count. The vibration pattern waits 0 ms, vibrates 1000 ms,
     * pauses 500 ms, then vibrates 1000 ms again.
     */
    private void creaNotificacion(int codalarma,String alarmadesc,String desdeserver, int badge){
        int imgNotificacion= Utilidades.getNombreIcono(codalarma);
        String textNotificacion= desdeserver;

        Intent intent = new Intent(this, MainMenu.class);
        // NEW_TASK is required to start an activity from a service, and CLEAR_TASK makes MainMenu
        // the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("cuenta", strcuenta);
        intent.putExtra("mail", strmail);
        intent.putExtra("idCuenta", idCuent);
        intent.putExtra("idEquipo","0");
        intent.putExtra("arrMoviles", Moviles);
        intent.putExtra("arrCodEqui", CodEqui);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the earlier PendingIntent. FLAG_IMMUTABLE keeps those extras from being
        // changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /** Instantiating the Notification manager class */
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), imgNotificacion);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        notification
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(alarmadesc)
                .setContentText(textNotificacion)
                /** Sets the small icon for the notification */
                .setSmallIcon(imgNotificacion)
                .setLargeIcon(largeIcon)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(badge)
                .setWhen(System.currentTimeMillis())
                .setTicker("Hearty365")
                .setVibrate(new long[] { 0, 1000, 500, 1000})
                .setOnlyAlertOnce(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentInfo("info");
        /** Notify the notification manager about the notification  */
        nm.notify(notificationID, notification.build());

        // The sound is played by a separate service; if it cannot start, the notification stays
        // silent apart from its vibration, and the error is only logged.
        Intent next = new Intent(this, ServicioEjecutaSonido.class);
        next.putExtra("codalarma", codalarma);
        try {
            startService(next);
        } catch (Exception ex) {
            Log.d("tag_notificacion", "eRRor al ejecutar servicio sonido ");
        }

    }




}
