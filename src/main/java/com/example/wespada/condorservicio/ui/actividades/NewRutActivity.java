/*
 * Lets the logged-in user set a new password. onClick checks that the new password is not empty
 * and that both fields match, then calls cambiarClave. cambiarClave posts the user from
 * obtenerUsuario as "dame" and the encoded password as "toma" to Constantes.simonCamb. The
 * server's "mensaje" is shown as a toast, and the screen closes only when estado is "1".
 * obtenerUsuario is the single point a subclass overrides to name the user another way.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.web.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cambio de clave del usuario logueado, nombrado por su RUT. NewMailActivity solo cambia como se
 * nombra al usuario.
 */
public class NewRutActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etNuevaPass, etRepitePass;
    public static String TAG = "tag_newpass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pass);

        etNuevaPass = findViewById(R.id.etNuevaPass);
        etRepitePass = findViewById(R.id.etRepitePass);
        // The activity is the listener for this single button, so onClick needs no view check.
        findViewById(R.id.bCambiarPass).setOnClickListener(this);
        // These extras are only logged here; nothing else in this class reads them.
        Log.d(TAG, "onCreate cuenta: " + getIntent().getStringExtra("cuenta") + " mail: " + getIntent().getStringExtra("mail") + " idcuen: " + getIntent().getStringExtra("idcuen"));
    }

    /** RUT del usuario logueado (registro 1 de la base local). */
    protected String obtenerUsuario() {
        return new DaoUserApp(this).getPersona(1L).getRut();
    }

    @Override
    public void onClick(View v) {
        String str_nueva = etNuevaPass.getText().toString();
        String str_repite = etRepitePass.getText().toString();
        // Emptiness is checked before equality, e.g. "abc" and "abd" show "Las claves no
        // coinciden" and move focus to the repeat field; spaces count as content.
        if (str_nueva.isEmpty()) {
            Toast.makeText(getApplication(), "Ingresa la nueva clave", Toast.LENGTH_LONG).show();
            etNuevaPass.requestFocus();
        } else if (!str_nueva.equals(str_repite)) {
            Toast.makeText(getApplication(), "Las claves no coinciden", Toast.LENGTH_LONG).show();
            etRepitePass.requestFocus();
        } else {
            // obtenerUsuario is called at click time, so an override decides the user; only the
            // value from Utilidades.codificarClave is sent, never the typed text.
            cambiarClave(obtenerUsuario(), Utilidades.codificarClave(str_nueva));
        }
    }

    private void cambiarClave(String dame, String toma) {
        Log.d(TAG, "cambiarClave dame: " + dame);
        Map<String, String> params = new HashMap<>();
        params.put("dame", dame);
        params.put("toma", toma);

        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constantes.simonCamb,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If "mensaje" is missing, the JSONException comes before finish, so
                            // the screen stays open.
                            String estado = response.getString("estado");
                            Toast.makeText(getApplication(), response.getString("mensaje"), Toast.LENGTH_LONG).show();
                            // Any other estado keeps the screen open so the user can try again
                            // after reading the toast.
                            if (estado.equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; the user sees no message.
                        Log.d(TAG, "onErrorResponse cambiarClave: " + error);
                    }
                }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }
}
