package com.example.wespada.condorservicio.ui.actividades;

import android.app.Activity;

/** Solo se instancia para pedir getFragmentManager() (MainMenu, Ubicacion). */
public class MainActivity extends Activity {
}
