/*
 * Checks the SOS screen, which lists alert types and sends the tapped one with the phone's
 * position, along with the Ubicacion location helper and SonidoActivity's options menu. The public
 * helpers lista and tocar are shared with MenuPrincipalTest. lista walks the window's view tree
 * for the first shown ListView and waits until it holds the expected rows, and tocar clicks one
 * row as a user would. enviarSos taps a row, waits for the sent toast and returns the entry the
 * server added to sos_enviados.
 */
package com.example.wespada.condorservicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.wespada.condorservicio.ui.actividades.SonidoActivity;
import com.example.wespada.condorservicio.ui.actividades.SosActivity;
import com.example.wespada.condorservicio.ui.actividades.Ubicacion;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import arranque.Anfitrion;
import servidor.ServidorAlarmas;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private Application app;

    @Before
    public void preparar() {
        Anfitrion.preparar();
        app = RuntimeEnvironment.getApplication();
    }

    /** The first list on the screen, once it shows filas rows. */
    public static ListView lista(Activity actividad, int filas) {
        ListView[] hallada = new ListView[1];
        assertTrue("la lista no cargó " + filas + " filas", Anfitrion.esperar(() -> {
            // The tree is searched again on each poll, because the list may be added or filled
            // after the activity opens.
            hallada[0] = buscarLista(actividad.getWindow().getDecorView());
            return hallada[0] != null && hallada[0].getCount() == filas;
        }, 10000));
        return hallada[0];
    }

    private static ListView buscarLista(View vista) {
        // Hidden lists are skipped, so a ListView on a page that is not shown is not chosen.
        if (vista instanceof ListView && vista.isShown()) {
            return (ListView) vista;
        }
        if (vista instanceof ViewGroup) {
            // Depth-first, children in index order, so the first visible list in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                ListView lista = buscarLista(((ViewGroup) vista).getChildAt(i));
                if (lista != null) {
                    return lista;
                }
            }
        }
        return null;
    }

    public static void tocar(ListView lista, int fila) {
        // getView with a null convertView builds a fresh row view for the click; the position and
        // item id come from the same row.
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, lista.getItemIdAtPosition(fila));
    }

    private JsonObject enviarSos(ListView lista, int fila) {
        JsonArray enviados = ServidorAlarmas.datos().getAsJsonArray("sos_enviados");
        // The new entry is expected at index antes, the size before the tap.
        int antes = enviados.size();
        // Resetting toasts keeps the previous send's "Alerta enviada" from satisfying the wait.
        ShadowToast.reset();
        tocar(lista, fila);
        assertTrue(Anfitrion.esperar(() -> "Alerta enviada".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(antes + 1, enviados.size());
        return enviados.get(antes).getAsJsonObject();
    }

    @Test
    public void elSosSeEnviaConLaPosicionDelTelefono() {
        IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(500);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager ubicacion = shadowOf(app.getSystemService(LocationManager.class));
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(-33.45);
        posicion.setLongitude(-70.66);
        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the permission granted and a last known GPS fix set, the screen has a position to
        // send.
        ubicacion.setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion);

        SosActivity pantalla = Robolectric.buildActivity(SosActivity.class).setup().get();
        ListView tipos = lista(pantalla, 3);
        assertTrue(tipos.getAdapter().getItem(1).toString().contains("Policia"));
        // Row 1 (Policia) sends accion 22 for account 7 and user 42, using the fix set above.
        JsonObject enviado = enviarSos(tipos, 1);
        assertEquals("7", enviado.get("cuenta").getAsString());
        assertEquals("42", enviado.get("id_user").getAsString());
        assertEquals("22", enviado.get("accion").getAsString());
        assertEquals(-33.45, Double.parseDouble(enviado.get("latitud").getAsString()), 1e-9);
        assertEquals(-70.66, Double.parseDouble(enviado.get("longitud").getAsString()), 1e-9);
        // No location listener stays registered after the send.
        assertTrue(ubicacion.getLocationUpdateListeners().isEmpty());

        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ubicacion.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both GPS and network off, row 0 is sent with accion 24 and coordinates 0,0.
        enviado = enviarSos(tipos, 0);
        assertEquals("24", enviado.get("accion").getAsString());
        assertEquals(0.0, Double.parseDouble(enviado.get("latitud").getAsString()), 0);
        assertEquals(0.0, Double.parseDouble(enviado.get("longitud").getAsString()), 0);
    }

    @Test
    public void ubicacionTomaLaPosicionQueEnviaElGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager ubicacion = shadowOf(app.getSystemService(LocationManager.class));
        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ubicacion.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Ubicacion is created before the location is simulated. Idling the main looper then
        // delivers that location to it.
        Ubicacion ub = new Ubicacion(app);
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(-33.45);
        posicion.setLongitude(-70.66);
        ubicacion.simulateLocation(posicion);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-33.45, ub.getLatitud_Celu(), 1e-9);
        assertEquals(-70.66, ub.getLongitud_Celu(), 1e-9);
    }

    @Test
    public void sonidoActivityMuestraSuMenu() {
        SonidoActivity pantalla = Robolectric.buildActivity(SonidoActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(pantalla);
        assertTrue(pantalla.onCreateOptionsMenu(menu));
        MenuItem ajustes = menu.findItem(R.id.action_settings);
        assertEquals("Configuración", ajustes.getTitle().toString());
        // Selecting the settings item must report it as handled.
        assertTrue(pantalla.onOptionsItemSelected(ajustes));
    }
}
