// The start: Robolectric, as the phone, opens the manifest's launcher activity, prints what the screen
// shows and saves it as target/pantalla-N.png. Given -Dusuario (RUT or e-mail) and -Dclave, it types
// them, taps the login button and does Android's part until the main menu shows, printing each screen.
package arranque;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.ui.actividades.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    private int pantallas = 0;

    @Test
    public void iniciar() throws Exception {
        Anfitrion.preparar();
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity ingreso = Anfitrion.abrir(lanzador);
        mostrar(ingreso);

        String usuario = System.getProperty("usuario", "");
        if (usuario.isEmpty()) {
            return;
        }
        ((EditText) ingreso.findViewById(R.id.etUsername)).setText(usuario);
        ((EditText) ingreso.findViewById(R.id.etPassword)).setText(System.getProperty("clave", ""));
        ingreso.findViewById(R.id.bLogin).performClick();

        MainMenu menu = Anfitrion.abrirSiguiente(MainMenu.class, 20000);
        if (menu == null) {
            mostrar(ingreso);
            throw new AssertionError("No se abrió el menú principal: " + ShadowToast.getTextOfLatestToast());
        }
        Anfitrion.asentar(3000);
        mostrar(menu);
    }

    private void mostrar(Activity actividad) throws Exception {
        File png = new File("target/pantalla-" + (++pantallas) + ".png");
        System.out.println("== " + actividad.getClass().getSimpleName() + " ==");
        System.out.print(Anfitrion.textoPantalla(actividad));
        Anfitrion.guardarPng(actividad, png);
        System.out.println("(guardada en " + png.getPath() + ")");
    }
}
