/*
 * A started service that runs one server task per start, chosen by the "ejecutar_accion" extra.
 * That extra is matched against the five action constants at the end of the class. Three actions
 * send a JSON POST through the shared VolleySingleton queue: registering a new push token,
 * resetting the notification counter, and fetching the user's vehicle list. The other two only
 * log. Each reply is judged by its "estado" field, where "1" means success. For the vehicle list,
 * a successful reply builds the combo arrays, launches MainMenu with them, and stores the parsed
 * Movil objects through DaoCboMovil. Replies arrive later on Volley callbacks, while
 * onStartCommand returns START_NOT_STICKY at once.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.modelo.Movil;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.ui.DAO.DaoCboMovil;
import com.example.wespada.condorservicio.web.VolleySingleton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AServicioTxExterno extends Service {
    /**
     * Reused to map the "moviles" JSON array into Movil objects in procesarRespuesta.
     */
    private Gson gson = new Gson();
    public String TAG = "tag_notificacion";
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can only be used by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null){
            // The value must equal one of the action constants; any other value reaches default
            // and is only logged.
            String str_accion = intent.getStringExtra("ejecutar_accion");

            switch (str_accion) {
                case REG_NUEVO_TOKEN:
                    //Se obtienen todos los strings
                    String Wsid_user = intent.getStringExtra("id_user");
                    String Wstr_imei_serial = intent.getStringExtra("imei_serial");
                    String Wstr_new_token = intent.getStringExtra("new_token");
                    // All three extras are required; if any is missing, no request is sent and the
                    // service returns normally.
                    if(Wsid_user != null && Wstr_imei_serial != null && Wstr_new_token != null)
                        txTokenServidorExterno(Wsid_user, Wstr_new_token, Wstr_imei_serial);

                    break;
                case SETEARCONTNOTIFICACIONES:
                    String str_id_user = intent.getStringExtra("id_user");
                    String str_imei_serial = intent.getStringExtra("imei_serial");
                    Log.e("tag_notificacion"," ### SETEARCONTNOTIFICACIONES id_user:" + str_id_user + " imei_serial: " + str_imei_serial);
                    // A missing extra returns early, with the same START_NOT_STICKY result that
                    // the normal path gives.
                    if(str_id_user != null && str_imei_serial != null)
                        setearContadorServidorExternoHttp(str_id_user, str_imei_serial);
                    else
                        return Service.START_NOT_STICKY;
                    break;
                case COUNT_NOTIFICACIONES:
                    String ss_id_user = intent.getStringExtra("id_user");
                    String sstr_cont_bage = intent.getStringExtra("cont_bage");
                    Log.d(TAG, "Case-> COUNT_NOTIFICACIONES id_user: " + ss_id_user + " cont_bage: " + sstr_cont_bage);
                    // Only logs the received values; no request is sent for this action.
                    break;
                case REG_LISTAMOVILES_EXTERNA:
                    String id_user = intent.getStringExtra("id_user");
                    String cuenta = intent.getStringExtra("cuenta");
                    String str_mail = intent.getStringExtra("mail");
                    Log.d("serv_listamoviles", " ### REG_LISTAMOVILES_EXTERNA id_user:" + id_user + " cuenta: " + cuenta + " str_mail: " + str_mail);
                    // "mail" is not sent to the server. It is only carried through to the MainMenu
                    // extras once the reply arrives.
                    if(id_user != null && cuenta != null && str_mail != null)
                        obtenerListaMovilesExternoHttp(id_user, cuenta, str_mail);
                    else
                        return Service.START_NOT_STICKY;
                    break;

                case REG_RECEPCION_NOTIFICACION:
                    String id_user_recibe = intent.getStringExtra("id_user_recibe");
                    Log.d(TAG, "Case-> REG_RECEPCION_NOTIFICACION id_user_recibe: " + id_user_recibe + " FechaHoraRecepcion: " + "FechaHoraRecepcion");
                    // Only logs; the "FechaHoraRecepcion" printed is the fixed text, not a
                    // timestamp.
                    break;
                default:
                    Log.d(TAG, "Case-> default.. ");
            }

        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Posts id_user and cuenta as a JSON body to Constantes.WISEL. A reply with estado "1" goes to
     * procesarRespuesta along with cuenta and mail. Other estado values, a missing "estado" key
     * (caught as JSONException) and network errors are only logged.
     */
    private void obtenerListaMovilesExternoHttp(final String str_id_user, final String str_cuenta, final String str_mail) {

        Map<String, String> params = new HashMap();
        params.put("id_user", str_id_user);
        params.put("cuenta", str_cuenta);

        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsArrayRequest =
                new JsonObjectRequest(
                        Request.Method.POST,
                        Constantes.WISEL,
                        parameters,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String codigoRespuesta = response.getString("estado");
                                    //Dependiendo del retorno de la respuesta, se produce la accion:
                                    if (codigoRespuesta.equals("1")) {
                                        procesarRespuesta(response, str_cuenta, str_mail);
                                    } else {
                                        Log.e(TAG, "-- Error obtenerListaMovilesExternoHttp estado: "+ codigoRespuesta);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG,"onErrorResponse servidor externo : " + error);
                            }
                        }
                );
        //añade a la cola.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsArrayRequest);
    }

    /**
     * estado is checked again here. From obtenerListaMovilesExternoHttp it is always "1", so the
     * "2" branch, which reads "mensaje" and discards it, is not reached on that path. On "1",
     * MainMenu is started first and then the vehicles are written via DaoCboMovil. If building the
     * arrays throws JSONException, the catch below skips both steps.
     */
    private void procesarRespuesta(JSONObject response, String str_cuenta, String str_mail) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONArray jsonArrayDatosMoviles = response.getJSONArray("moviles");
                    obtenerArrayMoviles(jsonArrayDatosMoviles,str_cuenta, str_mail);
                    // Gson fills each Movil from the JSON object fields that match its field
                    // names.
                    Movil[] arrayMoviles = gson.fromJson(jsonArrayDatosMoviles.toString(), Movil[].class);

                    DaoCboMovil daocb = new DaoCboMovil(this);

                    daocb.poblarAllComboMovil(arrayMoviles);
                    break;
                case "2":
                    response.getString("mensaje");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds parallel arrays one longer than the vehicle list, with index 0 reserved for the
     * general entry. For example, 2 vehicles give arrays of length 3. Slot 0 holds "Empresa
     * Ejemplo ©" with code "0", and slots 1 and 2 hold JSON elements 0 and 1. An empty list yields
     * just the general entry. A missing "EquipoDesc", "Id" or "CodCuenta" throws JSONException to
     * the caller.
     */
    private void obtenerArrayMoviles(JSONArray jsonArrayDatosMoviles, String str_cuenta, String str_mail) throws JSONException {
        Log.e("serv_listamoviles", "------ INI obtenerArrayMoviles ------");
        int moviles = jsonArrayDatosMoviles.length();

        String[] arr_moviles = new String[moviles + 1];
        String[] arr_codequimoviles = new String[moviles + 1];
        // la primera posición es la entrada general del combo
        arr_moviles[0] = "Empresa Ejemplo ©";
        arr_codequimoviles[0] = "0";
        for (int i = 1; i < moviles + 1; i++) {
            //Antes de colocar las descripciones del equipo, se cambian los caracteres "_" por " " (espacio).
            arr_moviles[i] = jsonArrayDatosMoviles.getJSONObject(i - 1).getString("EquipoDesc").replace("_", " ");
            arr_codequimoviles[i] = jsonArrayDatosMoviles.getJSONObject(i - 1).getString("Id");
        }

        String idCuenta = "0";
        if (moviles > 0) {
            // The account id is taken from the first vehicle, so every vehicle in the reply is
            // treated as belonging to that account.
            idCuenta = jsonArrayDatosMoviles.getJSONObject(0).getString("CodCuenta");
        }

        Intent mainActivity_intent = new Intent(this, MainMenu.class);
        // A Service context has no task of its own, so NEW_TASK is needed to start an activity
        // from here.
        mainActivity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Se envían por extras el listado de moviles y sus id`s de equipo:
        mainActivity_intent.putExtra("cuenta", str_cuenta);
        mainActivity_intent.putExtra("mail", str_mail);
        mainActivity_intent.putExtra("idCuenta", idCuenta);
        // "0" matches the code of the general entry at index 0 of arrCodEqui.
        mainActivity_intent.putExtra("idEquipo", "0"); //id equipo
        mainActivity_intent.putExtra("arrMoviles", arr_moviles);
        mainActivity_intent.putExtra("arrCodEqui", arr_codequimoviles);

        startActivity(mainActivity_intent);
    }

    /**
     * Posts id_user and imei_serial to GET_SETEARCONTNOTIFICACIONES. The outcome, whether estado
     * "1", another value or an error, is only logged; nothing else in the app changes.
     */
    private void setearContadorServidorExternoHttp(final String str_id_user, final String str_imei_serial) {

        Map<String, String> params = new HashMap();
        params.put("id_user", str_id_user);
        params.put("imei_serial", str_imei_serial);

        Log.e(TAG, "setearContadorServidorExternoHttp id_user: " + str_id_user + " " + "\n imei_serial: " + str_imei_serial);

        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsArrayRequest =
                new JsonObjectRequest(
                        Request.Method.POST,
                        Constantes.GET_SETEARCONTNOTIFICACIONES,
                        parameters,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String codigoRespuesta = response.getString("estado");
                                    Log.e(TAG, "Respuesta servidor externo estado: " + codigoRespuesta);
                                    //Dependiendo del retorno de la respuesta, se produce la accion:
                                    if (codigoRespuesta.equals("1")) {
                                        Log.e(TAG,"-- RETORNO SERV EXTERNO -- setearContadorServidorExternoHttp estado: " + codigoRespuesta);
                                    } else {
                                        Log.e(TAG,"-- Error setearContadorServidorExternoHttp estado: " + codigoRespuesta);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG,"onErrorResponse servidor externo : " + error);
                            }
                        }
                );
        //añade a la cola.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsArrayRequest);
    }

    /**
     * Posts id_user, imei_serial and the new token to GET_REGISTRONUEVOTOKENUSER. Success or
     * failure is only logged, and no retry is made here.
     */
    private void txTokenServidorExterno(final String str_id_user, final String str_new_token, final String str_imei_serial) {

        Map<String, String> params = new HashMap();
        params.put("id_user", str_id_user);
        params.put("imei_serial", str_imei_serial);
        params.put("token", str_new_token);

        Log.e(TAG, "txTokenServidorExterno id_user: " + str_id_user + " " + "\n imei_serial: " + str_imei_serial);

        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsArrayRequest =
                new JsonObjectRequest(
                        Request.Method.POST,
                        Constantes.GET_REGISTRONUEVOTOKENUSER,
                        parameters,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String codigoRespuesta = response.getString("estado");
                                    Log.e(TAG, "Respuesta servidor externo estado: " + codigoRespuesta);
                                    //Dependiendo del retorno de la respuesta, se produce la accion:
                                    if (codigoRespuesta.equals("1")) {
                                        Log.e(TAG,"-- RETORNO SERV EXTERNO -- Token registrado correctamente: " + codigoRespuesta);
                                    } else {
                                        Log.e(TAG,"-- RETORNO SERV EXTERNO -- Error al registrar token: " + codigoRespuesta);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG,"onErrorResponse servidor externo : " + error);
                            }
                        }
                );
        //añade a la cola.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsArrayRequest);
    }

    //Nombre de las acciones enrutadas a traves de sus respectivos case en el mismo servicio.
    static final String REG_NUEVO_TOKEN = "registrarNuevoTokenDDBBExterna";
    /**
     * Senders must put these exact strings in "ejecutar_accion", since the switch in
     * onStartCommand compares them by string equality.
     */
    static final String REG_LISTAMOVILES_EXTERNA = "cargarListaMovilesExterna";
    static final String REG_RECEPCION_NOTIFICACION = "registraRecepcionNotificacion";
    static final String COUNT_NOTIFICACIONES = "registrarCountNotificacionesPendientes";
    static final String SETEARCONTNOTIFICACIONES = "setearContNotificaciones";
}
