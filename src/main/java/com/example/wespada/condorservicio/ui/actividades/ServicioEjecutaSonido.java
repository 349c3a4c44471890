/*
 * Plays a short alert sound chosen by a numeric alarm code and vibrates the device for one second.
 * Each start request reads the code from the "codalarma" extra and passes it to
 * ejecutarSonidoNotificacion. That method maps the code to a raw audio resource and creates a new
 * MediaPlayer, stored in mp, which releases itself when playback completes. Codes with no mapping
 * produce neither sound nor vibration.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.example.wespada.condorservicio.R;

public class ServicioEjecutaSonido extends Service {
    /**
     * Holds the player from the latest request, and each call overwrites it. The completion
     * listener releases the player it is handed, not whatever this field holds at that moment.
     */
    MediaPlayer mp = null;
    private static final String TAG = "tag_notificacion_bck";

    /**
     * A null intent or a missing extra leaves codigo at 0, which falls to the switch's default
     * branch, so nothing plays. When the system recreates a sticky service it delivers a null
     * intent, so a restart stays silent. An extra whose value is actually -1 is treated the same
     * as a missing one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // start sticky means service will be explicity started and stopped
        int codigo = 0;
        if (intent != null) {
            if (intent.getIntExtra("codalarma", -1) != -1) {
                codigo = intent.getIntExtra("codalarma", -1);
            }
        }
        ejecutarSonidoNotificacion(codigo, this);
        return START_STICKY;
    }

    /**
     * Binding is refused, so the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void ejecutarSonidoNotificacion(int cod_buscado, Context context) {
        // Starts at R.raw.bombero so codes 16, 24 and 25 keep it, while the default branch sets 0
        // for every code not listed. Example: code 5 selects R.raw.detenido, and code 3 gives 0,
        // so the method returns at once.
        long sonidoAudio = R.raw.bombero;
        // Audio según el código de alarma; 0 significa que no se reproduce nada
        switch (cod_buscado) {
            case 1:
                sonidoAudio = R.raw.encendido;
                break;
            case 2:
                sonidoAudio = R.raw.apagado;
                break;
            case 4:
                sonidoAudio = R.raw.iniciomov;
                break;
            case 5:
                sonidoAudio = R.raw.detenido;
                break;
            case 6:
                sonidoAudio = R.raw.velmax;
                break;
            case 9:
                sonidoAudio = R.raw.desactivado;
                break;
            case 10:
                sonidoAudio = R.raw.activado;
                break;

            case 16:
                // conserva el audio por defecto
                break;
            case 19:
                sonidoAudio = R.raw.policia;
                break;
            case 22:
            case 23:
                sonidoAudio = R.raw.policia;
                break;
            case 24:
            case 25:
                // conservan el audio por defecto
                break;

            case 26:
                sonidoAudio = R.raw.policia;
                break;

            case 40:
                sonidoAudio = R.raw.protoincendio;
                break;

            case 50:
                sonidoAudio = R.raw.alerta_whatsapp;
                break;
            default:
                sonidoAudio = 0;
        }

        if (sonidoAudio == 0L) {
            return;
        } else {
            // From Android N, Math.toIntExact narrows the long resource id and throws
            // ArithmeticException if it does not fit in an int. Older versions use a plain cast
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (sonidoAudio > 0) {
                    Log.d(TAG, "------- 1 entro sonidoAudio : " + sonidoAudio);
                    mp = MediaPlayer.create(context, Math.toIntExact(sonidoAudio));
                } else {
                    mp = MediaPlayer.create(context, R.raw.alerta);
                    Log.d(TAG, "------- 2 entro sonidoAudio defecto : " + R.raw.alerta);
                }
            } else {
                Log.d(TAG, "------- 3 entro sonidoAudio  Otra Version SDK : " + sonidoAudio);
                mp = MediaPlayer.create(context, (int) sonidoAudio);
            }

            mp.start();

            // Vibration lasts 1000 ms and runs together with the sound for every code that
            // selected an audio resource.
            Vibrator v = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
            v.vibrate(1000);

            // Registered after start(). On completion the player is stopped if it is still playing
            // and is then released, so it must not be touched afterwards.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mp.isPlaying()) {
                        mp.release();
                    } else {
                        mp.stop();
                        mp.release();
                    }
                }
            });
        }
    }
}
