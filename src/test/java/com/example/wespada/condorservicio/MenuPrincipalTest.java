package com.example.wespada.condorservicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Anfitrion.esperar(() -> {
            Anfitrion.correrServicios();
            return dispositivo() != null && dispositivo().get("token").getAsString().equals(token);
        }, 10000));
        assertTrue(new DaoToken(app).ExisteTokenDDBBLocal("42", token));

        int enviados = ServidorAlarmas.peticiones("nuevotoken.php");
        Anfitrion.abrir(menu.getIntent());
        Anfitrion.asentar(1000);
        assertEquals(enviados, ServidorAlarmas.peticiones("nuevotoken.php"));
    }

    @Test
    public void alAbrirElMenuSeLimpiaElContadorDeNotificaciones() {
        int reinicios = ServidorAlarmas.peticiones("setearcontnotificaciones_android.php");
        MainMenu menu = IngresoTest.ingresarAlMenu("11111111-1", "clave123");
        Anfitrion.asentar(1000);
        assertEquals(reinicios, ServidorAlarmas.peticiones("setearcontnotificaciones_android.php"));

        ServidorAlarmas.emitirAlarma("7", 24, "Pánico");
        assertTrue(dispositivo().get("pendientes").getAsInt() > 0);
        new DaoContadorNotificaciones(app).InsertarRegistroTablaContadorNotificaciones(24, 1);
        Anfitrion.abrir(menu.getIntent());
        assertTrue(Anfitrion.esperar(() -> {
            Anfitrion.correrServicios();
            return dispositivo().get("pendientes").getAsInt() == 0;
        }, 10000));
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
        cuenta.set(null, null);

        assertTrue(Robolectric.buildActivity(MainMenu.class).setup().get().isFinishing());
        MainMenu recargado = Anfitrion.abrirSiguiente(MainMenu.class, 5000);
        assertNotNull(recargado);
        IngresoTest.assertMoviles(recargado, "Camioneta Roja", "Furgon Azul");
    }
}
