/*
 * Drives the login screen under Robolectric and checks what the user sees and what gets stored,
 * with ServidorAlarmas answering the requests; tests read its per-endpoint request counts and add
 * endpoints to its down list. Each test starts from Anfitrion.preparar in @Before. The public
 * static helpers ingresar, ingresarAlMenu and assertMoviles type credentials into a fresh
 * LoginActivity, wait for MainMenu and read its vehicle spinner. MenuPrincipalTest and AlertasTest
 * also call these helpers, so changing them changes those tests too.
 */
package com.example.wespada.condorservicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoCboMovil;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.ui.actividades.AloginCorbata;
import com.example.wespada.condorservicio.ui.actividades.LoginActivity;
import com.example.wespada.condorservicio.ui.actividades.MainMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import arranque.Anfitrion;
import servidor.ServidorAlarmas;

@RunWith(RobolectricTestRunner.class)
public class IngresoTest {
    private Application app;

    @Before
    public void preparar() {
        Anfitrion.preparar();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the new activity through create, start and resume before the fields are
     * filled. The method returns right after the click and waits for nothing, so callers must wait
     * for any toast, dialog or next activity themselves.
     */
    public static LoginActivity ingresar(String usuario, String clave) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(usuario);
        ((EditText) login.findViewById(R.id.etPassword)).setText(clave);
        login.findViewById(R.id.bLogin).performClick();
        return login;
    }

    public static MainMenu ingresarAlMenu(String usuario, String clave) {
        ingresar(usuario, clave);
        // Fails the calling test unless MainMenu is the next activity started within the 15000
        // limit.
        MainMenu menu = Anfitrion.abrirSiguiente(MainMenu.class, 15000);
        assertNotNull("el menú no se abrió", menu);
        return menu;
    }

    public static void assertMoviles(MainMenu menu, String... moviles) {
        Spinner combo = menu.findViewById(R.id.CmbToolbar);
        // Spinner item 0 is not a vehicle, so the expected count is moviles.length + 1 and name i
        // is compared with item i + 1. For example, two names expect a count of 3 and items 1 and
        // 2.
        assertEquals(moviles.length + 1, combo.getAdapter().getCount());
        for (int i = 0; i < moviles.length; i++) {
            assertEquals(moviles[i], combo.getAdapter().getItem(i + 1));
        }
    }

    /** With servicio answering 503, runs accion and waits for the dialog it shows; returns its message. */
    private static String dialogoConServicioCaido(String servicio, Runnable accion) {
        // Clearing the last dialog first keeps a dialog left from an earlier step from satisfying
        // the wait below.
        ShadowAlertDialog.reset();
        ServidorAlarmas.caidos.add(servicio);
        try {
            accion.run();
            assertTrue(Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        } finally {
            // Runs in finally, so the endpoint answers normally again even if accion or the wait
            // fails.
            ServidorAlarmas.caidos.remove(servicio);
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void elLanzadorAbreLaPantallaDeIngreso() {
        // The launcher intent declared in the manifest must resolve to LoginActivity with all
        // three inputs visible.
        Activity pantalla = Anfitrion.abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(pantalla instanceof LoginActivity);
        assertTrue(pantalla.findViewById(R.id.etUsername).isShown());
        assertTrue(pantalla.findViewById(R.id.etPassword).isShown());
        assertTrue(pantalla.findViewById(R.id.bLogin).isShown());
    }

    @Test
    public void ingresoConRutGuardaElUsuarioYAbreElMenuConSusMoviles() {
        MainMenu menu = ingresarAlMenu("11111111-1", "clave123");
        assertMoviles(menu, "Camioneta Roja", "Furgon Azul");
        // Row 1 holds the single logged-in user, and 42 is the external id stored for this RUT.
        assertEquals(42, new DaoUserApp(app).getPersona(1L).getId_externa());
        assertEquals(2, new DaoCboMovil(app).getAllComboMovil().size());
        // The send-user string joins the RUT, the external id 42 and a third value with '*'.
        assertEquals("11111111-1*42*7", Constantes.getSendUser());

        // Another user replaces the stored one: a single logged-in user stays as row 1.
        assertMoviles(ingresarAlMenu("pedro@ejemplo.cl", "clave123"), "Moto Verde");
        assertEquals(1, new DaoUserApp(app).getAllUserLoginList().size());
        assertEquals(50, new DaoUserApp(app).getPersona(1L).getId_externa());
    }

    @Test
    public void erroresDeIngresoDejanLaPantallaConSuMensaje() {
        // The empty-field checks show their toast at once, so no wait is needed before reading it.
        ingresar("", "clave123");
        assertEquals("Ingresa tu RUT", ShadowToast.getTextOfLatestToast());
        ingresar("11111111-1", "");
        assertEquals("Ingresa Clave", ShadowToast.getTextOfLatestToast());

        // Each row holds the RUT, the password and the exact toast expected.
        String[][] casos = {
                {"00000000-0", "clave123", "Usuario no registrado\nIngresa nuevamente"},
                {"11111111-1", "otra", "Clave incorrecta\nIngresa nuevamente"},
                {"33333333-3", "clave123", "Usuario bloqueado, comuníquese con la central\nContacta al proveedor Acmesoft"}};
        for (String[] caso : casos) {
            LoginActivity login = ingresar(caso[0], caso[1]);
            // The wait matches this case's exact text, because the previous case's toast is still
            // the latest one until the new one shows.
            assertTrue(caso[2], Anfitrion.esperar(() -> caso[2].equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(login.isFinishing());
            assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        }
        assertNull(Anfitrion.abrirSiguiente(MainMenu.class, 500));
        // Failed logins store no user row.
        assertFalse(new DaoUserApp(app).ExisteUnRegistro());

        // One-element array, so the lambda can hand back the activity it created.
        LoginActivity[] login = new LoginActivity[1];
        assertEquals("Error de conexión con el servidor\nIngresa nuevamente",
                dialogoConServicioCaido("sewa.php", () -> login[0] = ingresar("11111111-1", "clave123")));
        assertFalse(login[0].isFinishing());
    }

    @Test
    public void elUsuarioGuardadoIngresaSinServidor() {
        ingresarAlMenu("ana@ejemplo.cl", "clave123");
        int antes = ServidorAlarmas.peticiones("sewa.php");

        // With a user already stored, both empty fields and the same credentials open the menu.
        // The unchanged sewa.php count checked below shows that neither login sent a request.
        assertMoviles(ingresarAlMenu("", ""), "Camioneta Roja", "Furgon Azul");
        assertMoviles(ingresarAlMenu("ana@ejemplo.cl", "clave123"), "Camioneta Roja", "Furgon Azul");
        assertEquals(antes, ServidorAlarmas.peticiones("sewa.php"));
    }

    @Test
    public void aloginCorbataIngresaConLasCredencialesDeConstantes() {
        // AloginCorbata takes its credentials from Constantes when it is set up and checks the
        // empty RUT before the empty password.
        Constantes.setUser("");
        Constantes.setPassUser("clave123");
        Robolectric.buildActivity(AloginCorbata.class).setup();
        assertEquals("Ingresa tu RUT", ShadowToast.getTextOfLatestToast());
        Constantes.setUser("99999999-9");
        Constantes.setPassUser("");
        Robolectric.buildActivity(AloginCorbata.class).setup();
        assertEquals("Ingresa password", ShadowToast.getTextOfLatestToast());

        Constantes.setPassUser("clave123");
        // cargarAdaptador receives the password already encoded by Utilidades.codificarClave.
        String toma = Utilidades.codificarClave(Constantes.getStrPassUser());
        assertEquals("Error de conexión con el servidor\nIngresa nuevamente", dialogoConServicioCaido("sewa.php",
                () -> Robolectric.buildActivity(AloginCorbata.class).setup().get().cargarAdaptador("99999999-9", toma)));
        // With sewa.php up but wisel.php down, login passes and the vehicle list fails, giving its
        // own toast and no menu.
        ServidorAlarmas.caidos.add("wisel.php");
        Robolectric.buildActivity(AloginCorbata.class).setup().get().cargarAdaptador("99999999-9", toma);
        assertTrue(Anfitrion.esperar(() -> "No se pudo cargar la lista de móviles".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ServidorAlarmas.caidos.remove("wisel.php");
        assertNull(Anfitrion.abrirSiguiente(MainMenu.class, 500));

        AloginCorbata corbata = Robolectric.buildActivity(AloginCorbata.class).setup().get();
        corbata.cargarAdaptador(Constantes.getStrUser(), Utilidades.codificarClave(Constantes.getStrPassUser()));
        MainMenu menu = Anfitrion.abrirSiguiente(MainMenu.class, 15000);
        assertNotNull(menu);
        assertMoviles(menu, "Moto Verde");
        // Here the external id is 50, and the third '*'-separated value is 9.
        assertEquals("99999999-9*50*9", Constantes.getSendUser());
    }
}
