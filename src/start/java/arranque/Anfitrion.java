// The host's part (Robolectric stands in for the phone): what Android does on a device and Robolectric
// only records. It runs the services and activities the app starts, waits for the server's replies on
// the main looper, and shows a screen as text and as a PNG. Used by the start (Arranque) and the tests.
package arranque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import servidor.ServidorAlarmas;

public final class Anfitrion {
    private static final int ANCHO = 480, ALTO = 800;

    private Anfitrion() {
    }

    /** Starts the stand-in server; gives the device its id and makes the app's sounds known media, as a phone does. */
    public static void preparar() {
        ServidorAlarmas.iniciar();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Idles the main looper (where Volley answers) until the condition holds or ms pass. */
    public static boolean esperar(BooleanSupplier condicion, long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > fin) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs what the app starts and answers for ms, e.g. while a screen loads its lists. */
    public static void asentar(long ms) {
        esperar(() -> correrServicios() < 0, ms);
    }

    /** Runs every service the app has started since the last call; returns how many ran. */
    public static int correrServicios() {
        int corridos = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> clase =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(clase, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            corridos++;
        }
        return corridos;
    }

    /**
     * Runs the started services and waits until the app starts an activity of that class, then opens
     * it as Android would; null if none comes within ms. Other activities started meanwhile open too.
     */
    public static <T extends Activity> T abrirSiguiente(Class<T> clase, long ms) {
        Object[] abierta = new Object[1];
        esperar(() -> {
            correrServicios();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents with no component are the system's (the permission dialog): left unanswered.
                Activity actividad = intent.getComponent() != null ? abrir(intent) : null;
                if (clase.isInstance(actividad)) {
                    abierta[0] = actividad;
                }
            }
            return abierta[0] != null;
        }, ms);
        return clase.cast(abierta[0]);
    }

    /** Opens the activity an intent names (created, started, resumed and shown). */
    public static Activity abrir(Intent intent) {
        try {
            Class<? extends Activity> clase =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen (password fields as dots), one view a line, and the last toast. */
    public static String textoPantalla(Activity actividad) {
        View raiz = actividad.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(ANCHO, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ALTO, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, ANCHO, ALTO);
        StringBuilder texto = new StringBuilder();
        recorrer(raiz, texto);
        if (ShadowToast.getTextOfLatestToast() != null) {
            texto.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return texto.toString();
    }

    private static void recorrer(View vista, StringBuilder texto) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView tv = (TextView) vista;
            CharSequence s = tv.getTransformationMethod() != null
                    ? tv.getTransformationMethod().getTransformation(tv.getText(), tv) : tv.getText();
            if (s.length() == 0 && tv.getHint() != null) {
                s = "(" + tv.getHint() + ")";
            }
            if (s.length() > 0) {
                texto.append(vista.getClass().getSimpleName()).append(": ").append(s).append('\n');
            }
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                recorrer(grupo.getChildAt(i), texto);
            }
        }
    }

    /** Draws the screen (laid out by textoPantalla) into a PNG file. */
    public static void guardarPng(Activity actividad, File archivo) throws IOException {
        Bitmap imagen = Bitmap.createBitmap(ANCHO, ALTO, Bitmap.Config.ARGB_8888);
        actividad.getWindow().getDecorView().draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
