package com.example.wespada.condorservicio.ui.actividades;

/** Cambio de clave nombrando al usuario por el correo recibido en el extra "mail". */
public class NewMailActivity extends NewRutActivity {

    @Override
    protected String obtenerUsuario() {
        return getIntent().getStringExtra("mail");
    }
}
