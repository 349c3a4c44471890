/*
 * Lists the SOS types of the logged-in user's account and sends the one tapped. onCreateView reads
 * the user from DaoUserApp and calls cargarSos. cargarSos posts the account to Constantes.SAMPA
 * and parses the reply's "sos" array with Gson into Sos objects, whose names fill the list.
 * Tapping item i passes the matching Sos to enviarSos. enviarSos reads the phone's position
 * through Ubicacion, stops its updates, and posts the account, user, SOS id, action and
 * coordinates to Constantes.PATA. It then shows the server's mensaje. userlogin and ctx are set in
 * onCreateView and used by both requests.
 */
package com.example.wespada.condorservicio.ui.fragmentos;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.Sos;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.ui.actividades.Ubicacion;
import com.example.wespada.condorservicio.web.VolleySingleton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Tipos de SOS de la cuenta; al tocar uno se envia la alerta con la ubicacion actual. */
public class SosFragment extends Fragment {
    private Gson gson = new Gson();
    private UserApp userlogin;
    private Context ctx;
    public static String TAG = "sos";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.lista, container, false);
        ctx = getContext();
        // Read once per view creation; both requests take the account and user id from this
        // object.
        userlogin = new DaoUserApp(ctx).getPersona(1L);
        // findViewById is generic, so the view is passed straight in as the ListView the method
        // expects.
        cargarSos(vista.findViewById(R.id.lvLista));
        return vista;
    }

    private void cargarSos(final ListView lvSos) {
        Log.d(TAG, "cargarSos cuenta: " + userlogin.getIdcuenta());
        Map<String, String> params = new HashMap<>();
        params.put("cuenta", userlogin.getIdcuenta());

        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constantes.SAMPA,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On any estado other than "1", the list gets no items and no click
                            // listener, so nothing can be sent.
                            if (response.getString("estado").equals("1")) {
                                // final so the click listener can read it; names are built in the
                                // same order, so list position i is arraySos[i].
                                final Sos[] arraySos = gson.fromJson(response.getJSONArray("sos").toString(), Sos[].class);
                                String[] nombres = new String[arraySos.length];
                                for (int i = 0; i < arraySos.length; i++) {
                                    nombres[i] = arraySos[i].getNom_Sos();
                                }
                                lvSos.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, nombres));
                                // Set only after the array exists, so every click index has a
                                // matching Sos.
                                lvSos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        enviarSos(arraySos[i]);
                                    }
                                });
                            } else {
                                Log.d(TAG, "cargarSos estado: " + response.getString("estado"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse cargarSos: " + error);
                    }
                }
        );
        VolleySingleton.getInstance(ctx).addToRequestQueue(jsonRequest);
    }

    private void enviarSos(Sos sos) {
        // 0.0, 0.0 cuando la ubicacion esta apagada
        Ubicacion ub = new Ubicacion(getActivity());
        // Coordinates are read here, before updates stop below, and go into the parameters as
        // text, e.g. -33.45 becomes "-33.45".
        Log.d(TAG, "enviarSos id_sos: " + sos.getId_Sos() + " (" + ub.getLatitud_Celu() + "," + ub.getLongitud_Celu() + ")");

        Map<String, String> params = new HashMap<>();
        // The account and user come from the user read in onCreateView, not from the tapped Sos.
        params.put("cuenta", userlogin.getIdcuenta());
        params.put("id_user", String.valueOf(userlogin.getId_externa()));
        params.put("id_sos", String.valueOf(sos.getId_Sos()));
        // The action comes from the tapped Sos and is sent as text alongside its id.
        params.put("accion", String.valueOf(sos.getAccion()));
        params.put("latitud", String.valueOf(ub.getLatitud_Celu()));
        params.put("longitud", String.valueOf(ub.getLongitud_Celu()));
        // la posición se lee una sola vez: Ubicacion deja de recibir actualizaciones
        ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(ub);

        // The body is built from the map, so it already holds the coordinates read before updates
        // stopped.
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constantes.PATA,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the server's mensaje is shown; estado is not checked, so
                            // success and failure look alike apart from the text.
                            Toast.makeText(ctx, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; no toast is shown.
                        Log.d(TAG, "onErrorResponse enviarSos: " + error);
                    }
                }
        );
        VolleySingleton.getInstance(ctx).addToRequestQueue(jsonRequest);
    }
}
