/*
 * Loads and lists the contacts of the account of the user stored locally. onCreate reads that user
 * through DaoUserApp and passes its account and external id to cargarContactos. cargarContactos
 * posts them to Constantes.CONTAC_REG on the shared Volley queue. When the reply has estado "1",
 * the local contact table is replaced with the reply's "contactos" array, and the list shows what
 * DaoContacto then returns.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.ui.DAO.DaoContacto;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.web.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Contactos de la cuenta del usuario logueado. */
public class Agenda extends AppCompatActivity {
    /**
     * Stays empty until a successful reply sets its adapter; a failed or rejected request leaves
     * it with no items.
     */
    private ListView lvContactos;
    public static String TAG = "tag_agenda";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista);
        lvContactos = findViewById(R.id.lvLista);

        UserApp userlogin = new DaoUserApp(this).getPersona(1L);
        // The external id is turned into text because the request parameters are a
        // String-to-String map.
        cargarContactos(userlogin.getIdcuenta(), String.valueOf(userlogin.getId_externa()));
    }

    private void cargarContactos(String cuenta, String id_user) {
        Log.d(TAG, "cargarContactos cuenta: " + cuenta + " id_user: " + id_user);
        Map<String, String> params = new HashMap<>();
        params.put("cuenta", cuenta);
        params.put("id_user", id_user);

        // The map becomes the JSON body, e.g. cuenta "7" and id_user "42" give
        // {"cuenta":"7","id_user":"42"}.
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constantes.CONTAC_REG,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any estado other than "1" is only logged and the list is left
                            // untouched; a missing "estado" or "contactos" key throws
                            // JSONException, which is caught below.
                            if (response.getString("estado").equals("1")) {
                                DaoContacto dao = new DaoContacto(Agenda.this);
                                dao.eliminaRegistros();
                                dao.poblarContactos(response.getJSONArray("contactos"));
                                // The adapter is built from what the DAO reads back after storing,
                                // not from the JSON itself.
                                lvContactos.setAdapter(new ArrayAdapter<>(Agenda.this,
                                        android.R.layout.simple_list_item_1, dao.getAllContactos()));
                            } else {
                                Log.d(TAG, "cargarContactos estado: " + response.getString("estado"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse cargarContactos: " + error);
                    }
                }
        );
        // The request runs asynchronously and Volley calls the listeners on the main thread, so
        // the adapter can be set there directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }
}
