/*
 * A started service that turns an alarm intent into a system notification and a spoken sound.
 * onStartCommand reads the extras "alarmadesc", "str_desde_server" and "codalarma". It resolves an
 * icon from the alarm code through Utilidades.getNombreIcono and posts a notification that opens
 * MainMenu when tapped. It then hands the code to ejecutarSonido, which picks and plays a raw
 * audio clip on a background thread. The notification id is fixed, so each alarm replaces the
 * previous one. Every path returns START_NOT_STICKY, so the system does not recreate the service
 * with a null intent after killing it.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.tools.Utilidades;

public class AServicioNotificacion extends Service {

    /**
     * Holds the last non-null intent given to onStartCommand; getIntent returns it, and it is null
     * before the first valid start.
     */
    private Intent miIntent;
    private NotificationManager nm;

    private boolean SwCargarVentanaAlarmas = true;
    /**
     * Because the id is fixed, each notify call replaces the earlier alarm notification instead of
     * stacking a new one.
     */
    int notificationID = 1277;// id de la notificación
    MediaPlayer mediaPlayer;
    private Context context;

    public AServicioNotificacion() {
        Log.d("tag_notificacion", "AServicioNotificacion.java:");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("tag_notificacion", "AServicioNotificacion.java onBind:");
        // Binding is not offered; clients interact only by starting the service with an intent.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("tag_notificacion", "AServicioNotificacion  -> onCreate ;;  cargar MainPrincipal ALARMAS MHO:");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("tag_notificacion", "AServicioNotificacion  -> onStartCommand ;;  EjecutaNotificacion:");

        //Si la intent viene vacía:
        if (intent == null) {
            Log.d("tag_notificacion", "intent null retornar: " + intent + " miIntent: " + miIntent);
            Utilidades.codificarClave("");

            Log.d("tag_notificacion", "Error intent: " + intent + " flags: " + flags + " startId: " + startId);
            Log.d("chamako_start", "Retorna 1 : " + Service.START_NOT_STICKY);
            // A null intent carries no extras, so no notification or sound is produced.
            return START_NOT_STICKY;
        }


        // Saved before the extras are checked, so getIntent also reflects starts that end up
        // showing nothing.
        miIntent = intent;

        String alarmaDesc = null;
        String str_desde_server = null;
        int codigoAlarma = 0;
        int Wcod_icono;

        if (intent.getStringExtra("alarmadesc") != null) {
            alarmaDesc = intent.getStringExtra("alarmadesc");
        }

        if (intent.getStringExtra("str_desde_server") != null)
            str_desde_server = intent.getStringExtra("str_desde_server");

        // -1 is the sentinel for a missing extra; when it is absent, codigoAlarma keeps its
        // initial 0.
        if (intent.getIntExtra("codalarma", -1) != -1)
            codigoAlarma = intent.getIntExtra("codalarma", -1);

        // Since a missing code leaves codigoAlarma at 0, the third test still passes. Only the two
        // strings decide whether a notification is shown; code 0 then selects the default sound.
        if (alarmaDesc != null && str_desde_server != null && codigoAlarma != -1) {

            // The returned value is a resource id, used both as the small icon and, decoded, as
            // the large icon.
            Wcod_icono = Utilidades.getNombreIcono(codigoAlarma);
            Log.d("tag_notificacion", "getNombreIcono: " + Utilidades.getNombreIcono(codigoAlarma) + " codalarma: " + codigoAlarma);



            Intent nuevaintent = new Intent(AServicioNotificacion.this, MainMenu.class);
            nuevaintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Tapping opens MainMenu. FLAG_ACTIVITY_NO_USER_ACTION keeps that launch from counting
            // as a user action, so the activity being left does not get onUserLeaveHint.
            PendingIntent intencionPendiente = PendingIntent.getActivity(AServicioNotificacion.this, 0, nuevaintent, 0);

            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // decodeResource needs a bitmap-decodable resource for the large icon.
            Bitmap btm = BitmapFactory.decodeResource(getResources(), Wcod_icono);

            // The vibration pattern starts with a pause: wait 100 ms, vibrate 250, pause 100,
            // vibrate 500. Auto-cancel removes the notification once tapped, and public visibility
            // shows its full text on the lock screen.
            Notification notif = new NotificationCompat.Builder(AServicioNotificacion.this)
                    .setContentIntent(intencionPendiente)
                    .setAutoCancel(true)
                    .setContentTitle(alarmaDesc)
                    .setContentText(str_desde_server)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(Wcod_icono)
                    .setLargeIcon(btm)
                    .setVibrate(new long[]{100, 250, 100, 500})
                            .build();

            nm.notify(notificationID, notif);
            //Reproduce sonido
            ejecutarSonido(codigoAlarma, this.getApplication());
        } else {
            Log.d("tag_notificacion", "Retorna 2: " + Service.START_NOT_STICKY);
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Each call starts its own thread, which waits about one second and then maps the code to a
     * raw clip. Several alarm codes share a clip: 24, 25 and 16 use bombero, while 19, 22, 23 and
     * 26 use policia. Any code not listed, such as 3 or 0, falls to the default alerta. The caller
     * passes the application context so playback does not depend on the service instance.
     */
    public void ejecutarSonido(int codAlarma, final Context myContext) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt only prints the stack trace; the clip is still chosen and
                    // played right away.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("tag_notificacion", "********  NUEVO HILO ejecutarSonido ******** ::: CODALARMA ::: " + codAlarma);
                // This starting value is replaced in every branch of the switch, including
                // default.
                int MsgAudio = R.raw.bombero;
                switch (codAlarma) {
                    case 1: //ENCENDIDO
                        MsgAudio = R.raw.encendido;
                        break;
                    case 2: //Apagado
                        MsgAudio = R.raw.apagado;
                        break;
                    case 4: //inicio de movimiento
                        MsgAudio = R.raw.iniciomov;
                        break;
                    case 5: //Detenido
                        MsgAudio = R.raw.detenido;
                        break;
                    case 40: //Proto Incendio
                        MsgAudio = R.raw.protoincendio;
                        break;
                    case 6: //Velocidad máxima
                        MsgAudio = R.raw.velmax;
                        break;
                    case 9: //Desactivado
                        MsgAudio = R.raw.desactivado;
                        break;
                    case 10: //Activado
                        MsgAudio = R.raw.activado;
                        break;
                    case 24: //Pánico
                        MsgAudio = R.raw.bombero;
                        break;
                    case 25: //Pánico
                        MsgAudio = R.raw.bombero;
                        break;
                    case 19: //Zumbador presionado
                        MsgAudio = R.raw.policia;
                        break;
                    case 16: //Entrada zona
                        MsgAudio = R.raw.bombero;
                        break;
                    case 22: //Alerta policía
                        MsgAudio = R.raw.policia;
                        break;
                    case 23: //Alerta policía
                        MsgAudio = R.raw.policia;
                        break;
                    case 26: //Alerta policía
                        MsgAudio = R.raw.policia;
                        break;
                    case 50: //Whatsapp
                        MsgAudio = R.raw.alerta_whatsapp;
                        break;
                    default:
                        MsgAudio = R.raw.alerta;
                        break;
                }

                // A new MediaPlayer is created for every alarm played, and released when it ends.
                MediaPlayer mp = MediaPlayer.create(myContext, MsgAudio);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // MediaPlayer.create returns an already prepared player, so start can be called
                // directly.
                mp.start();
            }
        }).start();
    }

    /**
     * Uses the same code-to-clip mapping as ejecutarSonido, but plays at once on the calling
     * thread with the service as context. There is no delay and no new thread.
     */
    public void alerta_eli(int codAlarma) {

        Log.d("tag_notificacion", "Ejecutar sonido codalarma: " + codAlarma);
        int MsgAudio = R.raw.bombero;
        switch (codAlarma) {
            case 1: //ENCENDIDO
                MsgAudio = R.raw.encendido;
                break;
            case 2: //Apagado
                MsgAudio = R.raw.apagado;
                break;
            case 4: //inicio de movimiento
                MsgAudio = R.raw.iniciomov;
                break;
            case 5: //Detenido
                MsgAudio = R.raw.detenido;
                break;
            case 6: //Velocidad máxima
                MsgAudio = R.raw.velmax;
                break;
            case 9: //Desactivado
                MsgAudio = R.raw.desactivado;
                break;
            case 10: //Activado
                MsgAudio = R.raw.activado;
                break;
            case 16: //Entrada zona
                MsgAudio = R.raw.bombero;
                break;
            case 19: //Zumbador presionado
                MsgAudio = R.raw.policia;
                break;
            case 22: //Alerta policía
                MsgAudio = R.raw.policia;
                break;
            case 23: //Alerta policía
                MsgAudio = R.raw.policia;
                break;
            case 24: //Pánico
                MsgAudio = R.raw.bombero;
                break;
            case 25: //Pánico
                MsgAudio = R.raw.bombero;
                break;
            case 26: //Alerta policía
                MsgAudio = R.raw.policia;
                break;
            case 40: //Proto Incendio
                MsgAudio = R.raw.protoincendio;
                break;
            case 50: //Whatsapp
                MsgAudio = R.raw.alerta_whatsapp;
                break;
            default:
                MsgAudio = R.raw.alerta;
                break;
        }

        MediaPlayer mp = MediaPlayer.create(this, MsgAudio);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("tag_notificacion", "ServicioNotificacion onUnbind:");
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("tag_notificacion", "ServicioNotificacion onRebind:");
    }

    @Override
    public void onDestroy() {
        Log.d("tag_notificacion", "ServicioNotificacion onDestroy:");
        super.onDestroy();
    }

    /**
     * Returns the last non-null start intent, or null if none has arrived yet.
     */
    public Intent getIntent() {
        Log.d("tag_notificacion", "ServicioNotificacion getIntent:");
        return miIntent;
    }
}
