/*
 * Receives a push-message broadcast, reads its string extras, and turns it into a request to
 * AguaitameServInterfazNotificacion. Utilidades.GetAlarmaDesc maps the alarm code to a
 * description, and that description replaces the payload's message text. An "Indeterminada"
 * description, or code 3, 7, 8, 17 or 18, ends the broadcast with nothing shown. Otherwise
 * DaoRegistrarNotificacion decides from the code and the fec_send value whether to notify, and the
 * service is started only then. ejecutarSonidoNotificacion separately picks a raw sound for a
 * code, plays it, vibrates for one second and releases the player when playback ends.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoRegistrarNotificacion;

public class AguaitameInterfazBackground extends WakefulBroadcastReceiver {

    private static final String TAG = "ricolas";
    /**
     * Holds the player from the latest ejecutarSonidoNotificacion call; each call replaces it with
     * a new instance, and that call's completion listener releases it.
     */
    MediaPlayer mp;

    public AguaitameInterfazBackground(){

        this.mp = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String Alarmadesc=null;
        int CodAlarma = 0;
        int Badge = 0;
        String strDesdeServer = null;
        String str_fec_send=null;
        String str_from=null;
        String str_cod_grupo=null;
        String str_prioridad=null;

        // Every extra is read as a string. cod_alarma and badge fall back to 0 when absent or not
        // a plain integer.
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            strDesdeServer =  intent.getExtras().getString("title");
            try {
                // For example "12" gives 12, while "12a" throws, is logged, and leaves CodAlarma
                // at 0.
                CodAlarma =  (intent.getExtras().getString("cod_alarma") != null) ? Integer.parseInt(intent.getExtras().getString("cod_alarma")) : 0;
            } catch (NumberFormatException e) {
                Log.e("ricolas", "------- AguaitameInterfazBackground cod_alarma no numérico: " + intent.getExtras().getString("cod_alarma"));
            }
            str_cod_grupo =  intent.getExtras().getString("cod_grupo");
            try {
                Badge =  (intent.getExtras().getString("badge") != null) ? Integer.parseInt(intent.getExtras().getString("badge")) : 0;
            } catch (NumberFormatException e) {
                Log.e("ricolas", "------- AguaitameInterfazBackground badge no numérico: " + intent.getExtras().getString("badge"));
            }
            Alarmadesc =  intent.getExtras().getString("mensaje");
            str_fec_send = intent.getExtras().getString("fec_send");
            str_from = intent.getExtras().getString("from");
            str_prioridad =  intent.getExtras().getString("google.original_priority");
        }

        // These lines run even when extras were null, so they then log the null and 0 defaults.
        Log.e("ricolas", "------- AguaitameInterfazBackground title: "+  strDesdeServer);
        Log.e("ricolas", "------- AguaitameInterfazBackground cod_alarma: "+  CodAlarma);
        Log.e("ricolas", "------- AguaitameInterfazBackground cod_grupo: "+  str_cod_grupo);
        Log.e("ricolas", "------- AguaitameInterfazBackground badge: "+  Badge);
        Log.e("ricolas", "------- AguaitameInterfazBackground mensaje: "+  Alarmadesc);
        Log.e("ricolas", "------- AguaitameInterfazBackground fec_send: "+  str_fec_send);
        Log.e("ricolas", "------- AguaitameInterfazBackground from: "+  str_from);
        Log.e("ricolas", "------- AguaitameInterfazBackground prioridad: "+  str_prioridad);

        // The description passed on comes from the code, not from the mensaje extra read above, so
        // the payload text is only logged.
        Alarmadesc = Utilidades.GetAlarmaDesc(CodAlarma);
        if(Alarmadesc.equals("Indeterminada")){
            Log.e("ricolas", "------- Error alarma indeterminada retornar alarmadesc: "+  Alarmadesc);
            return;
        }
        else if(CodAlarma == 3 || CodAlarma == 7 || CodAlarma == 8 || CodAlarma == 17 || CodAlarma == 18){
            // These codes are dropped silently, without the log line the unknown case writes.
            return;
        }else {


            DaoRegistrarNotificacion registrarNotificacion_obj = new DaoRegistrarNotificacion(context);
            // fec_send must parse as an int here; a false answer from the DAO stops the broadcast
            // before any service starts.
            boolean SwNotificar = registrarNotificacion_obj.procesar_indicar_si_notifico(CodAlarma, Integer.parseInt(str_fec_send), "AguaitameInterfazBackground");
            if(!SwNotificar) return;

            Intent next = new Intent(context, AguaitameServInterfazNotificacion.class);
            next.putExtra("alarmadesc",Alarmadesc);
            next.putExtra("codalarma",CodAlarma);
            // The sender label is fixed, so the title extra is only logged.
            next.putExtra("str_desde_server","Centro Control InterfazChile");
            next.putExtra("badge",Badge);

            // Any exception from starting the service is logged at debug level, and the broadcast
            // ends without a notification.
            try {
                context.startService(next);
            } catch (Exception ex) {

                Log.d("ricolas", "0.- eRRor al ejecutar servicio notificacion ");
            }
        }

    }

    /**
     * Chooses a sound by code: 22 gives policia, 6 gives velmax, and 99 falls to the default
     * alerta. Codes 16, 24 and 25 break out early and keep the initial bombero.
     */
    public void ejecutarSonidoNotificacion(int codalarma, Context context){
        int intlSonido = R.raw.bombero;
        switch(codalarma)
        {
            case 1:
                intlSonido = R.raw.encendido;
                break;
            case 2:
                intlSonido = R.raw.apagado;
                break;
            case 4:
                intlSonido = R.raw.iniciomov;
                break;
            case 5:
                intlSonido = R.raw.detenido;
                break;
            case 9:
                intlSonido = R.raw.desactivado;
                break;
            case 10:
                intlSonido = R.raw.activado;
                break;
            case 6:
                intlSonido = R.raw.velmax;
                break;
            case 19:
            case 22:
            case 23:
            case 26:
                intlSonido = R.raw.policia;
                break;
            case 40:
                intlSonido = R.raw.protoincendio;
                break;
            case 50:
                intlSonido = R.raw.alerta_whatsapp;
                break;
            case 16:
            case 24:
            case 25:
                break;

            default:
                intlSonido = R.raw.alerta;
                break;
        }

        // From Android N upward the chosen id is checked first; on older versions it goes straight
        // to MediaPlayer.create.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){

                // The fallback below runs only for a non-positive id.
                if(intlSonido > 0) {
                    Log.d(TAG, "------- 1 entro sonidoAudio : " + intlSonido);
                    mp = MediaPlayer.create(context, intlSonido);
                }
                else {
                    mp = MediaPlayer.create(context, R.raw.alerta);
                    Log.d(TAG, "------- 2 entro sonidoAudio defecto : " + R.raw.alerta);
                }
            }
            else
            {
                Log.d(TAG, "------- 3 entro sonidoAudio  Otra Version SDK : " + intlSonido);
                mp = MediaPlayer.create(context,intlSonido);
            }

            // Playback and a 1000 ms vibration start together; the vibration does not wait for the
            // sound.
            mp.start();
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);

            // Both branches release the player; a player that is still playing is stopped first.
            mp.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener(){
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if(!mp.isPlaying()){
                                mp.release();
                            }
                            else {
                                mp.stop(); //stops the player
                                mp.release();
                            }
                        }
                    }
            );

    }

}
