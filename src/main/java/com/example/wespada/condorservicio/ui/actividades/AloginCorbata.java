/*
 * Login screen that works from credentials held in Constantes. onCreate only checks that the user
 * and password are non-empty and passes the password to Utilidades.codificarClave. cargarAdaptador
 * posts credentials to Constantes.SEWA; on estado "1" the reply handler stores the account, access
 * level and ids in Constantes and the static fields. It then calls cargarListaMoviles, which posts
 * the account and local user id to Constantes.WISEL. That reply becomes vehicle name and id arrays
 * handed to MainMenu as it starts. Both requests go through the shared VolleySingleton queue and
 * complete asynchronously.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.web.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloginCorbata extends AppCompatActivity {

    /**
     * Static, so values set by the login reply are still readable when the vehicle-list reply
     * arrives after finish(); each successful login overwrites them.
     */
    private static String strcuenta;
    private static String strmail;

    public AloginCorbata() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("login_mho", "AloginCorbata.java user: onCreate" + Constantes.getStrUser());

        String mail = Constantes.getStrUser();
        String password = Constantes.getStrPassUser();
        Log.d("sos", "Llama a getLocation -> LoginActivity");
        // An empty user or password shows a toast and stops before any encoding.
        if (mail.isEmpty()) {
            Toast.makeText(getApplication(), "Ingresa tu RUT", Toast.LENGTH_LONG).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(getApplication(), "Ingresa password", Toast.LENGTH_LONG).show();
            return;
        }
        Utilidades.codificarClave(password);
        Log.d("sos", "Llama a getLocation -> LoginActivity");

    }

    /**
     * Posts name and toma to Constantes.SEWA; the reply is handled asynchronously, so this always
     * returns null, and an error response shows a message.
     */
    public String cargarAdaptador(final String name, String toma){

        Log.d("login_mho", "AloginCorbata.java cargarAdaptador: " + name);
        // The request body is a JSON object with the name under "dame" and the second argument
        // under "toma".
        Map<String, String> mapparams = new HashMap<>();
        mapparams.put("dame", name);
        mapparams.put("toma", toma);

        Log.d("login_mho", "despues: " + name);
        JSONObject postData = new JSONObject(mapparams);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,Constantes.SEWA,postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("login_mho", "AloginCorbata.java antes del retorno: ");
                Log.d("login_mho", " AloginCorbata.java retorno: "+procesarRespuesta(response,name));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage("Error de conexión con el servidor\nIngresa nuevamente");
            }
        }) {
            // The headers mark the body as JSON and ask for a JSON reply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }

            // The charset comes from Volley's params encoding, which is UTF-8 unless overridden.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
        };

        // Returns before the reply arrives; Volley later calls the listeners on the main thread.
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(jsonRequest);
        return null;
    }

    /**
     * estado "1" stores the user data and requests the vehicle list; "2" sets RESULT_CANCELED; any
     * other value sets no result. A missing key throws JSONException, which is logged and shown, and
     * null is returned.
     */
    private String procesarRespuesta(JSONObject response, String strmail){
        Log.d("login_mho", "AloginCorbata.java procesarRespuesta: " + response);
        try {
            String estado  = response.getString("estado");
            String mensaje = response.getString("mensaje");

            // rut is read before the switch, so a reply without it throws even when estado is "2".
            Constantes.setRutUser(response.getString("rut"));

            switch(estado){
                case "1":
                    setResult(RESULT_OK);
                    // finish() only asks for the activity to close. The rest of this branch still
                    // runs, and cargarListaMoviles still uses this activity as its context.
                    finish();
                    String cuenta = response.getString("cuenta");

                    strcuenta = cuenta;
                    AloginCorbata.strmail = strmail;

                    int cliente_pago = Integer.parseInt(response.getString("cliente_pago"));
                    int nivel = Integer.parseInt(response.getString("nivel"));
                    String idUser = response.getString("id_user");
                    // Builds a combined string: rut "111", id_user "5" and cuenta "C1" give
                    // "111*5*C1".
                    Constantes.setSendUser(Constantes.getRutUser() + "*" + idUser + "*" + cuenta);

                    Constantes.setIdUser(idUser);
                    Constantes.setUserClientePago(cliente_pago);

                    Constantes.setNivelAcceso(nivel);

                    cargarListaMoviles();
                    return cuenta;
                case "2":
                    setResult(RESULT_CANCELED);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorMessage("Respuesta no válida del servidor\nIngresa nuevamente");
        }


        return null;
    }


    private void showErrorMessage(String mensaje) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }


    /**
     * Relies on strcuenta having been set by a successful login reply, and sends it with the local
     * user's id to Constantes.WISEL.
     */
    public void cargarListaMoviles() {
        final String user_dinamico;

        DaoUserApp daoUserApp = new DaoUserApp(this);
        UserApp personaUserApp = daoUserApp.getPersona(1L);
        // The id sent is the external id of local user row 1, not the id_user from the login
        // reply.
        user_dinamico = String.valueOf(personaUserApp.getId_externa());

        Log.d("login_mho", "MovilFragment Cargar ACTOVAR lista Constantes.getIdUser(): " + user_dinamico);

        Map<String, String> mapparams = new HashMap<>();
        mapparams.put("cuenta", strcuenta);
        mapparams.put("id_user", user_dinamico);

        JSONObject postData = new JSONObject(mapparams);
        Log.d("login_mho", "AloginCorbata.java cargarListaMoviles: " + strcuenta);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constantes.WISEL,
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuesta(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplication(), "No se pudo cargar la lista de móviles", Toast.LENGTH_LONG).show();
            }
        }
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Only estado "1" leads to building the vehicle arrays. Any other value, or any JSON error,
     * ends with nothing started and nothing shown.
     */
    private void procesarRespuesta(JSONObject response) {
        try {
            Log.d("login_mho", "AloginCorbata.java procesarRespuesta: " + response);
            String estado    = response.getString("estado");
            int valorEstado = -1;

            if(estado.equals("1")) valorEstado = 0;
            switch (valorEstado){
                case 0:
                    JSONArray moviles = response.getJSONArray("moviles");
                    obtenerArrayMoviles(moviles);
                    break;
                case -1:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Index 0 holds a placeholder and index i holds vehicle i-1, so two vehicles give arrays of
     * length 3. idCuent comes from the first vehicle's CodCuenta, or is "0" when the list is
     * empty. A missing EquipoDesc, Id or CodCuenta throws before MainMenu starts.
     */
    private void obtenerArrayMoviles(JSONArray moviles) throws JSONException {

        Log.d("login_mho", "AloginCorbata.java obtenerArrayMoviles: " + this+" cuenta: "+ strcuenta+" strmail: "+ strmail);
        String Moviles[] = new String[moviles.length()+1];
        String CodEqui[] = new String[moviles.length()+1];
        String idCuent;
        Moviles[0] = "InterfazChile Tecnología";
        CodEqui[0] = "0";
        for (int i = 1; i < Moviles.length; i ++) {
            Moviles[i] = moviles.getJSONObject(i-1).getString("EquipoDesc").replace("_", " ");
            CodEqui[i] = moviles.getJSONObject(i-1).getString("Id");
        }
        if (Moviles.length > 1) {
            idCuent = moviles.getJSONObject(0).getString("CodCuenta");

        } else {
            idCuent = "0";
        }

        // These extras use the same keys as the MainMenu intent built by
        // AguaitameServInterfazNotificacion, so MainMenu gets the same shape from either path.
        Intent intent = new Intent(this, MainMenu.class);
        intent.putExtra("cuenta", strcuenta);
        intent.putExtra("mail", strmail);
        intent.putExtra("idCuenta", idCuent);
        intent.putExtra("idEquipo","0");
        intent.putExtra("arrMoviles", Moviles);
        intent.putExtra("arrCodEqui", CodEqui);

        Log.d("login_mho", "AloginCorbata.java ComboMoviles this: " + this + " cuenta: " + strcuenta + " strmail: "+strmail+" idCuent: "+idCuent + " Moviles.length"+Moviles.length+" CodEqui:"+CodEqui.toString());
        startActivity(intent);


    }

}
