/*
 * Covers the ways an alarm reaches the user: a push broadcast, the push service's
 * onMessageReceived, the Acliente_ori client and the WebSocket client Acliente_previoCambioFinal.
 * Each ends in a started service that posts a notification and plays a sound. Started services and
 * activities are taken from the application shadow's queues with getNextStartedService and
 * getNextStartedActivity; each read removes the item, so tests drain them in order. A MediaPlayer
 * create listener set in @Before records every player's shadow in sonidos, so tests can check
 * which raw sound was loaded and the player's state.
 */
package com.example.wespada.condorservicio.ui.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.example.wespada.condorservicio.IngresoTest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoContadorNotificaciones;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import arranque.Anfitrion;
import okhttp3.WebSocketListener;
import servidor.ServidorAlarmas;

@RunWith(RobolectricTestRunner.class)
public class AlertasTest {
    private Application app;
    /**
     * JUnit makes a new instance for each test, so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> sonidos = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void preparar() {
        Anfitrion.preparar();
        app = RuntimeEnvironment.getApplication();
        // Each MediaPlayer the app creates adds its shadow here, in creation order.
        ShadowMediaPlayer.setCreateListener((player, sombra) -> sonidos.add(sombra));
    }

    private Intent siguienteServicio() {
        // Removes the returned intent from the queue, so two calls return two different services.
        return shadowOf(app).getNextStartedService();
    }

    private Intent push(String codigo, String fecha) {
        // Uses the push receive action, limited to this app's package. The extras carry string
        // values, as a push payload does, including the numeric ones.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Central").putExtra("cod_alarma", codigo).putExtra("cod_grupo", "7")
                .putExtra("badge", "1").putExtra("mensaje", "texto").putExtra("fec_send", fecha);
    }

    private static void assertAbreMenuConMoviles(Intent intent) {
        assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getStringArrayExtra("arrMoviles").length);
    }

    /**
     * Raises the alarm (again each half second, until the app's listener has connected) until the feed
     * starts AServicioNotificacion with it; then MainMenu must have been started too.
     */
    private void assertAlarmaDelServidor(String cuenta, int codigo, String mensaje, String desde) {
        // Up to 20 rounds, each emitting the alarm again and polling for up to 500.
        boolean llego = false;
        for (int i = 0; i < 20 && !llego; i++) {
            ServidorAlarmas.emitirAlarma(cuenta, codigo, mensaje);
            llego = Anfitrion.esperar(() -> {
                Intent servicio;
                // Drains the service queue inside each poll and skips services that do not match,
                // so unrelated starts cannot block a match.
                while ((servicio = siguienteServicio()) != null) {
                    if (servicio.getComponent().getClassName().equals(AServicioNotificacion.class.getName())
                            && servicio.getIntExtra("codalarma", 0) == codigo
                            && desde.equals(servicio.getStringExtra("str_desde_server"))) {
                        assertEquals(Utilidades.GetAlarmaDesc(codigo), servicio.getStringExtra("alarmadesc"));
                        return true;
                    }
                }
                return false;
            }, 500);
        }
        assertTrue(llego);
        // Gives the matching MainMenu start up to 2000 to show, then consumes it.
        Anfitrion.esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        assertEquals(MainMenu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elPushDeUnaAlarmaConocidaNotificaUnaSolaVez() {
        app.sendBroadcast(push("24", "1700000000"));
        // A condition that is never true just lets 100 pass, so the broadcast can be handled.
        Anfitrion.esperar(() -> false, 100);
        Intent servicio = siguienteServicio();
        assertEquals(AguaitameServInterfazNotificacion.class.getName(), servicio.getComponent().getClassName());
        assertEquals(24, servicio.getIntExtra("codalarma", 0));
        assertEquals("Pánico", servicio.getStringExtra("alarmadesc"));

        // Repeating the same code and date starts nothing, and code 99 starts nothing either.
        app.sendBroadcast(push("24", "1700000000"));
        app.sendBroadcast(push("99", "1700000001"));
        Anfitrion.esperar(() -> false, 100);
        assertNull(siguienteServicio());

        // A code or badge that is not a plain integer counts as absent.
        app.sendBroadcast(push("2 2", "1700000002"));
        app.sendBroadcast(push("22", "1700000003").putExtra("badge", "1 "));
        Anfitrion.esperar(() -> false, 100);
        servicio = siguienteServicio();
        assertEquals(22, servicio.getIntExtra("codalarma", 0));
        assertEquals(0, servicio.getIntExtra("badge", -1));
        assertNull(siguienteServicio());
    }

    @Test
    public void laNotificacionDelPushSeCuentaAbreElMenuYSuena() {
        IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(500);
        Intent intent = new Intent(app, AguaitameServInterfazNotificacion.class).putExtra("alarmadesc", "Pánico")
                .putExtra("codalarma", 24).putExtra("str_desde_server", "Centro").putExtra("badge", 1);
        // The service is given the extras directly, skipping the push receiver.
        Robolectric.buildService(AguaitameServInterfazNotificacion.class, intent).create().startCommand(0, 1);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AguaitameServInterfazNotificacion.notificationID);
        assertEquals("Pánico", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_alarma_panico, n.getSmallIcon().getResId());
        assertAbreMenuConMoviles(shadowOf(n.contentIntent).getSavedIntent());
        // The local counter reads 1 after this single notification with badge 1.
        assertEquals(1, new DaoContadorNotificaciones(app).getValorContador());
        // Handling the notification also starts ServicioEjecutaSonido with the same code.
        Intent sonido = siguienteServicio();
        assertEquals(ServicioEjecutaSonido.class.getName(), sonido.getComponent().getClassName());
        assertEquals(24, sonido.getIntExtra("codalarma", 0));
    }

    @Test
    public void losServiciosDeSonidoTocanElSonidoDelCodigo() {
        Vibrator vibrador = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Robolectric.buildService(ServicioEjecutaSonido.class, new Intent().putExtra("codalarma", 1))
                .create().startCommand(0, 1);
        assertEquals(1, sonidos.size());
        assertEquals(R.raw.encendido, sonidos.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sonidos.get(0).getState());
        // Code 1 loads R.raw.encendido, starts it and vibrates for 1000.
        assertEquals(1000, shadowOf(vibrador).getMilliseconds());

        Robolectric.buildService(ServicioEjecutaSonido.class, new Intent().putExtra("codalarma", 3))
                .create().startCommand(0, 1);
        // Code 3 creates no new player.
        assertEquals(1, sonidos.size());

        Intent intent = new Intent().putExtra("alarmadesc", "Proto Incendio").putExtra("str_desde_server", "Centro")
                .putExtra("codalarma", 40);
        AServicioNotificacion servicio = Robolectric.buildService(AServicioNotificacion.class, intent)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(servicio.notificationID);
        assertEquals("Proto Incendio", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Anfitrion.esperar(() -> sonidos.size() == 2 && sonidos.get(1).getState() == ShadowMediaPlayer.State.STARTED, 5000));
        assertEquals(R.raw.protoincendio, sonidos.get(1).getSourceResId());
        // After two more seconds of main looper time the protoincendio player has reached END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, sonidos.get(1).getState());
    }

    @Test
    public void elMensajeDelServicioPushAbreElMenuSalvoCodigosFiltrados() {
        IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(500);
        AguaitameInterfaz servicio = Robolectric.buildService(AguaitameInterfaz.class).create().get();
        // Code "3" and the non-numeric "abc" start no activity.
        for (String codigo : new String[] {"3", "abc"}) {
            servicio.onMessageReceived(new RemoteMessage(Map.of("cod_alarma", codigo)));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Code 22 with group 7 opens MainMenu carrying the vehicle array.
        servicio.onMessageReceived(new RemoteMessage(Map.of("cod_alarma", "22", "cod_grupo", "7")));
        assertAbreMenuConMoviles(shadowOf(app).getNextStartedActivity());

        servicio.onNewToken("token-nuevo");
        // onNewToken leaves "dispositivos" in the "temas" set of the "push" preferences.
        assertTrue(app.getSharedPreferences("push", 0).getStringSet("temas", null).contains("dispositivos"));
    }

    @Test
    public void laAlarmaDelCanalTcpNotificaYAbreElMenu() {
        IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(500);
        new Acliente_ori(app).execute();
        // For this client the str_desde_server extra equals the alarm message itself.
        assertAlarmaDelServidor("7", 22, "Patrulla en camino", "Patrulla en camino");
    }

    @Test
    public void laAlarmaDelWebSocketNotificaYUnMensajeCortoSeIgnora() throws Exception {
        IngresoTest.ingresarAlMenu("ana@ejemplo.cl", "clave123");
        Anfitrion.asentar(500);
        Acliente_previoCambioFinal cliente = new Acliente_previoCambioFinal(app);
        cliente.IniciarSocket();
        // The WebSocket client instead sends the fixed text "Mensaje desde Centro Control" as
        // str_desde_server.
        assertAlarmaDelServidor("7", 23, "Robo", "Mensaje desde Centro Control");
        Anfitrion.esperar(() -> false, 300);
        // Drains leftover services and their activities, so the final null check sees only what
        // the short message causes.
        while (siguienteServicio() != null) {
            shadowOf(app).getNextStartedActivity();
        }

        Field campo = Acliente_previoCambioFinal.class.getDeclaredField("listener");
        campo.setAccessible(true);
        Method onMessage = WebSocketListener.class.getMethod("onMessage", okhttp3.WebSocket.class, String.class);
        // The private listener is reached by reflection and called with a null socket. This
        // 12-field '*'-separated message must start no service.
        onMessage.invoke(campo.get(cliente), null, "1*7*11111111-1*0*SOS*fecha*hora*texto*0*0*0*servidor");
        assertNull(siguienteServicio());
    }
}
