/*
 * Logs in through IngresoTest.ingresarAlMenu and checks what MainMenu does when it opens and the
 * screens reached from its menu. These cover the push token upload, the notification counter
 * reset, reloading after its static account is lost, the two list tabs, the alarm map, both
 * password-change screens, contacts and about. Server effects are read from ServidorAlarmas: its
 * stored JSON through datos() and its per-endpoint request counts through peticiones(), compared
 * before and after an action. Waits poll a condition through Anfitrion.esperar. Some conditions
 * also call Anfitrion.correrServicios on each pass, so the app's queued service work runs while
 * polling.
 */
package com.example.wespada.condorservicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.example.wespada.condorservicio.ui.DAO.DaoAlarmas;
import com.example.wespada.condorservicio.ui.actividades.AMainMapOpenstreet;
import com.example.wespada.condorservicio.ui.actividades.Acerca;
import com.example.wespada.condorservicio.ui.actividades.Agenda;
import com.example.wespada.condorservicio.ui.actividades.NewMailActivity;
import com.example.wespada.condorservicio.ui.actividades.NewRutActivity;
import com.google.android.material.tabs.TabLayout;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MinimapOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import android.provider.Settings;

import com.example.wespada.condorservicio.ui.DAO.DaoContadorNotificaciones;
import com.example.wespada.condorservicio.ui.DAO.DaoToken;
import com.example.wespada.condorservicio.ui.actividades.MainMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import arranque.Anfitrion;
import servidor.ServidorAlarmas;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {
    private Application app;

    @Before
    public void preparar() {
        Anfitrion.preparar();
        app = RuntimeEnvironment.getApplication();
    }

    /** The server's record of this device for user 42. */
    private JsonObject dispositivo() {
        // The device is matched on ANDROID_ID, compared with imei_serial, together with user id
        // 42. A null result means the server holds no such record yet.
        String imei = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        for (JsonElement e : ServidorAlarmas.datos().getAsJsonArray("tokens")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("id_user").getAsString().equals("42") && d.get("imei_serial").getAsString().equals(imei)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void alAbrirElMenuElTokenLlegaAlServidorUnaSolaVez() {
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        // The token the app is expected to upload is the one FirebaseInstanceId reports.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Anfitrion.esperar(() -> {
            // Pending services run on each poll; the upload is done by that work, and the record
            // appears only after it runs.
            Anfitrion.correrServicios();
            return dispositivo() != null && dispositivo().get("token").getAsString().equals(token);
        }, 10000));
        assertTrue(new DaoToken(app).ExisteTokenDDBBLocal("42", token));

        // With the token stored both locally and on the server, reopening the menu with the same
        // intent must not add a nuevotoken.php request.
        int enviados = ServidorAlarmas.peticiones("nuevotoken.php");
        Anfitrion.abrir(menu.getIntent());
        Anfitrion.asentar(1000);
        assertEquals(enviados, ServidorAlarmas.peticiones("nuevotoken.php"));
    }

    @Test
    public void alAbrirElMenuSeLimpiaElContadorDeNotificaciones() {
        int reinicios = ServidorAlarmas.peticiones("setearcontnotificaciones_android.php");
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        // A fresh login with nothing pending sends no counter reset.
        Anfitrion.asentar(1000);
        assertEquals(reinicios, ServidorAlarmas.peticiones("setearcontnotificaciones_android.php"));

        // Emitting an alarm for account 7 raises this device's pending count on the server, giving
        // the reopen below something to clear.
        ServidorAlarmas.emitirAlarma("7", 24, "Pánico");
        assertTrue(dispositivo().get("pendientes").getAsInt() > 0);
        // Adds a local counter row, so the zero read at the end shows the local counter was
        // cleared too.
        new DaoContadorNotificaciones(app).InsertarRegistroTablaContadorNotificaciones(24, 1);
        Anfitrion.abrir(menu.getIntent());
        assertTrue(Anfitrion.esperar(() -> {
            Anfitrion.correrServicios();
            return dispositivo().get("pendientes").getAsInt() == 0;
        }, 10000));
        // Exactly one reset request, sent by the reopen.
        assertEquals(reinicios + 1, ServidorAlarmas.peticiones("setearcontnotificaciones_android.php"));
        assertEquals(0, new DaoContadorNotificaciones(app).getValorContador());
    }

    @Test
    public void elMenuSinExtrasRecargaElUsuarioGuardadoYSusMoviles() throws Exception {
        IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(500);
        // A notification opens MainMenu in a new process, where its static account is still unset.
        Field cuenta = MainMenu.class.getDeclaredField("strcuenta");
        cuenta.setAccessible(true);
        // strcuenta is a private static field; clearing it by reflection puts MainMenu in the
        // state the comment above describes.
        cuenta.set(null, null);

        // With no account and no extras, the new MainMenu finishes at once and starts another
        // MainMenu. That one must show the stored user's two vehicles.
        assertTrue(Robolectric.buildActivity(MainMenu.class).setup().get().isFinishing());
        MainMenu recargado = Anfitrion.abrirSiguiente(MainMenu.class, 5000);
        assertNotNull(recargado);
        IngresoTest.assertMoviles(recargado, "Camioneta Roja", "Furgon Azul");
    }

    /** The list of a tab (0 Alarmas, 1 Estados), once it shows filas rows. */
    private static ListView pestana(MainMenu menu, int numero, int filas) {
        // One-element array, so the polling lambda can hand out the list it found.
        ListView[] lista = new ListView[1];
        assertTrue("la pestaña " + numero + " no mostró " + filas + " filas", Anfitrion.esperar(() -> {
            androidx.fragment.app.Fragment f = menu.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + numero);
            // Until the pager has built the page, the fragment or its view is null and the poll
            // simply retries.
            lista[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.lvLista);
            return lista[0] != null && lista[0].getCount() == filas;
        }, 10000));
        return lista[0];
    }

    @Test
    public void lasPestanasListanAlarmasYEstadosDelMovilElegido() {
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        TabLayout pestanas = menu.findViewById(R.id.appbartabs);
        assertEquals("Alarmas", pestanas.getTabAt(0).getText().toString());
        assertEquals("Estados", pestanas.getTabAt(1).getText().toString());
        pestana(menu, 0, 3);
        pestana(menu, 1, 3);
        assertEquals(3, new DaoAlarmas(app).getAllAlarmas().size());

        ((Spinner) menu.findViewById(R.id.CmbToolbar)).setSelection(2);
        Anfitrion.textoPantalla(menu);
        // In row text the vehicle name appears with an underscore in place of the space.
        assertTrue(pestana(menu, 0, 1).getAdapter().getItem(0).toString().startsWith("Furgon_Azul - Proto Incendio"));
        pestana(menu, 1, 1);

        ViewPager paginas = menu.findViewById(R.id.viewpager);
        paginas.setCurrentItem(1);
        shadowOf(menu).clickMenuItem(R.id.mnu_actualizar);
        // The refresh item sends the pager back to page 0 and shows a confirmation toast.
        assertEquals(0, paginas.getCurrentItem());
        assertEquals("[ Listado Actualizado ]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tocarUnaAlarmaAbreSuMapaYTocarElMarcadorLaMuestra() {
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        // Tapping the first alarm row of the Alarmas tab opens the map activity.
        SosTest.tocar(pestana(menu, 0, 3), 0);
        AMainMapOpenstreet mapa = Anfitrion.abrirSiguiente(AMainMapOpenstreet.class, 5000);
        MapView osm = mapa.findViewById(R.id.openmapview);
        Anfitrion.textoPantalla(mapa);
        // Idles the main looper for three seconds before the map's center and zoom are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-33.4372, osm.getMapCenter().getLatitude(), 1e-4);
        assertEquals(-70.6506, osm.getMapCenter().getLongitude(), 1e-4);
        assertEquals(17, osm.getZoomLevelDouble(), 0);
        // Overlay 0 is the item overlay with the alarm marker, and overlay 1 is the minimap.
        assertTrue(osm.getOverlays().get(1) instanceof MinimapOverlay);

        @SuppressWarnings("unchecked")
        ItemizedOverlayWithFocus<OverlayItem> marcador = (ItemizedOverlayWithFocus<OverlayItem>) osm.getOverlays().get(0);
        // The marker's geographic point is projected to screen pixels. The tap lands 5 pixels
        // above it, and the overlay answers with a toast giving the alarm type, device and
        // coordinates.
        Point punto = osm.getProjection().toPixels(marcador.getItem(0).getPoint(), null);
        long ahora = SystemClock.uptimeMillis();
        marcador.onSingleTapConfirmed(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, punto.x, punto.y - 5, 0), osm);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Alerta: Pánico"));
        assertTrue(toast, toast.contains("Dispositivo: Camioneta_Roja\nCoordenadas: -33.4372,-70.6506"));
    }

    /**
     * Also takes NewMailActivity, which therefore extends NewRutActivity and uses the same field
     * and button ids.
     */
    private static void cambiarClave(NewRutActivity pantalla, String nueva, String repetida) {
        ((EditText) pantalla.findViewById(R.id.etNuevaPass)).setText(nueva);
        ((EditText) pantalla.findViewById(R.id.etRepitePass)).setText(repetida);
        pantalla.findViewById(R.id.bCambiarPass).performClick();
    }

    private static void esperarToast(String texto) {
        assertTrue(texto, Anfitrion.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void laNuevaClavePorRutOCorreoSirveParaIngresar() {
        MainMenu menu = IngresoTest.ingresarAlMenu("luis@ejemplo.cl", "cambiame");
        int cambios = ServidorAlarmas.peticiones("simonCam.php");
        shadowOf(menu).clickMenuItem(R.id.mnu_newpassInye);
        NewRutActivity porRut = Anfitrion.abrirSiguiente(NewRutActivity.class, 2000);
        cambiarClave(porRut, "", "");
        assertEquals("Ingresa la nueva clave", ShadowToast.getTextOfLatestToast());
        cambiarClave(porRut, "nueva1", "nueva2");
        assertEquals("Las claves no coinciden", ShadowToast.getTextOfLatestToast());
        // Empty and mismatched entries are rejected without any simonCam.php request.
        assertEquals(cambios, ServidorAlarmas.peticiones("simonCam.php"));
        cambiarClave(porRut, "nueva1", "nueva1");
        esperarToast("Clave actualizada");
        assertTrue(porRut.isFinishing());

        shadowOf(menu).clickMenuItem(R.id.mnu_newpassMail);
        NewMailActivity porCorreo = Anfitrion.abrirSiguiente(NewMailActivity.class, 2000);
        cambiarClave(porCorreo, "nueva2", "nueva2");
        esperarToast("Clave actualizada");
        // Logging in with the new password shows the change reached the server.
        IngresoTest.ingresarAlMenu("luis@ejemplo.cl", "nueva2");

        // The mail extra names an address the server does not know; the screen shows the error and
        // stays open.
        NewMailActivity desconocido = Robolectric.buildActivity(NewMailActivity.class,
                new Intent().putExtra("mail", "nadie@ejemplo.cl")).setup().get();
        cambiarClave(desconocido, "otra", "otra");
        esperarToast("Usuario no registrado");
        assertFalse(desconocido.isFinishing());
    }

    @Test
    public void agendaListaLosContactosYAcercaMuestraLaVersion() {
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        shadowOf(menu).clickMenuItem(R.id.mnu_contactos);
        Agenda agenda = Anfitrion.abrirSiguiente(Agenda.class, 2000);
        // Waits for the contacts list to hold 2 rows before reading its first entry.
        assertTrue(SosTest.lista(agenda, 2).getAdapter().getItem(0).toString().startsWith("Marta Rojas"));

        shadowOf(menu).clickMenuItem(R.id.mnu_acerca);
        String texto = Anfitrion.textoPantalla(Anfitrion.abrirSiguiente(Acerca.class, 2000));
        assertTrue(texto, texto.contains("AlertaSos") && texto.contains(BuildConfig.VERSION_NAME));
    }
}
