/*
 * Signs a user in either from the single stored local user record or through a JSON POST to a
 * remote endpoint, then hands the account to Fm_cboMovil to load its mobile list. onClick chooses
 * the path. With both fields empty and a stored record, that record is reused as is. With both
 * fields filled, the input is first checked against the stored record by
 * validaUltimoUserLocalregistrado; only when there is no record or no match are the local alarm,
 * state and contact tables emptied and cargarAdaptador sends the encoded credentials. The
 * asynchronous reply is handled by procesarRespuestaLogin, which on estado "1" stores the user,
 * fills the shared Constantes values and finishes, while other states clear fields and set
 * RESULT_CANCELED.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoAlarmas;
import com.example.wespada.condorservicio.ui.DAO.DaoContacto;
import com.example.wespada.condorservicio.ui.DAO.DaoEstado;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.ui.fragmentos.Fm_cboMovil;
import com.example.wespada.condorservicio.web.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etUsername, etPassword;
    Button bLogin;
    public static String TAG = "tag_login";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        bLogin = findViewById(R.id.bLogin);

        // The activity is its own click listener; onClick dispatches on the view id.
        bLogin.setOnClickListener(this);
    }

    /**
     * Metodo escucha click
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only bLogin is handled; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.bLogin:
                String str_username = etUsername.getText().toString();
                String str_password = etPassword.getText().toString();
                /*Instancia base datos local */
                DaoUserApp daoUserApp = new DaoUserApp(this);
                // isReg gates both the credential-free path and the comparison with the stored
                // user.
                boolean isReg = daoUserApp.ExisteUnRegistro();

                // All three conditions must hold; a filled password with an empty username, or two
                // empty fields with no stored record, skips both branches and reaches the prompt
                // checks at the end.
                if( str_username.isEmpty() && str_password.isEmpty() && isReg ){
                    /*INGRESA SIN CREDENCIALES Y EXISTE UN USUARIO REGISTRADO*/
                    Log.d("esta_registrado","No ingresa Credenciales y existe usuario local logeado previamente ");

                    // The stored user is always read with key 1L, so this path relies on the
                    // record being kept under that id.
                    UserApp userlogin = daoUserApp.getPersona(1L);

                    // Copying the stored values into the local variables lets the empty-field
                    // checks at the end pass without a prompt, as long as the stored email and
                    // password are non-empty.
                    str_username = userlogin.getEmail();
                    str_password = userlogin.getPass();

                    Log.d("esta_registrado","Carga Parametros DDBB Local");
                    // This ends the activity with RESULT_OK before the Constantes values below are
                    // set; finish only schedules the close, so the next lines still run.
                    procesarComboMovilLocal(userlogin);

                    Log.d("esta_registrado"," 1 useron");

                    Constantes.setIdUser(String.valueOf(userlogin.getId_externa()));
                    Constantes.setemailUser(userlogin.getEmail());

                }else if( !str_username.isEmpty() && !str_password.isEmpty() ){
                    /*USUARIO INGRESA CREDENCIALES */
                    Log.d("login_reg", "Ingresa Credenciales, luego valida cargar usuario desde DDBB Local o DDBB Externa ");
                    // Stays true unless a stored record matches the typed credentials, which sends
                    // the login to the server.
                    boolean PrimerIngresousuario = true;
                    if( isReg ) {
                        UserApp userlogin = daoUserApp.getPersona(1L);
                        Log.d("login_reg", "1");
                        // The typed password is encoded before comparison while the stored one is
                        // used as is, so the local record must hold the encoded form written by
                        // registraUserDDBBLocal.
                        if( validaUltimoUserLocalregistrado( userlogin, str_username, str_password) ) {
                            Log.d("login_reg", "2");
                            Log.d("login_reg", "Carga Parametros DDBB Local");
                            procesarComboMovilLocal(userlogin);

                            Constantes.setIdUser(String.valueOf(userlogin.getId_externa()));
                            Constantes.setemailUser(userlogin.getEmail());

                            PrimerIngresousuario = false;
                        }
                    }
                    // Emptying the three config tables happens before the request is sent; the
                    // server reply arrives later in procesarRespuestaLogin.
                    if (PrimerIngresousuario) {
                        /*NO HAY PARAMETROS EN LA DDBB LOCAL, SE SETEAN PARAMETROS DDBB EXTERNA*/
                        Log.e("login_reg", "------ SETEAR TABLAS CONFIG ------");
                        DaoAlarmas dao = new DaoAlarmas(getApplication());
                        dao.eliminaRegistros();
                        DaoEstado dao1 = new DaoEstado(getApplication());
                        dao1.eliminaRegistros();
                        DaoContacto dao2 = new DaoContacto(getApplication());
                        dao2.eliminaRegistros();
                        //cargar DDBB EXTERNA
                        str_password = Utilidades.codificarClave(str_password);

                        cargarAdaptador(str_username, str_password);
                    }
                }
                // Runs after every path. For example, username "" with password "x" skips both
                // branches and prompts for the RUT, and username "abc" with password "" prompts
                // for the password.
                if(str_username.isEmpty()){
                    Toast.makeText(getApplication(), "Ingresa tu RUT", Toast.LENGTH_LONG).show();
                    etUsername.requestFocus();
                }else if (str_password.isEmpty()) {
                    Toast.makeText(getApplication(), "Ingresa Clave", Toast.LENGTH_LONG).show();
                    etPassword.requestFocus();
                }
                break;
        }
    }

    /**
     * Sets RESULT_OK and finishes first, then configures Fm_cboMovil with the account and email
     * and loads its list from local data; the returned account id is ignored by the callers in
     * onClick.
     */
    private String procesarComboMovilLocal(UserApp userlogin) {

        Log.d("login_reg", "procesarComboMovilLocal: " + userlogin.getIdcuenta() + " meil: " + userlogin.getEmail());
        setResult(RESULT_OK);//se esta logeando correctamente
        finish();

        Fm_cboMovil obj = new Fm_cboMovil();
        obj.Setear(this, userlogin.getIdcuenta(), userlogin.getEmail());
        Log.d("login_reg", "procesarComboMovilLocal userlogin.getIdcuenta(): " + userlogin.getIdcuenta() + " userlogin.getEmail(): " + userlogin.getEmail());

        obj.cargarListaMovilesLocal(userlogin.getIdcuenta(), String.valueOf(userlogin.getId_externa()));

        return userlogin.getIdcuenta();

    }

    /***
     * validaUltimoUserLocalregistrado, valida si el usuario registrado en la ddbb local es el mismo usuario que ingresa ahora
     * @param str_password clave usuario sin codificar, se codifica con Utilidades.codificarClave antes de comparar
     * @return true si es el mismo usuario, false si no
     */
    public boolean validaUltimoUserLocalregistrado(UserApp userlogin, String str_username, String str_password){
        //FUNCION VALIDA ULTIMO USUARIO
        String str_ppe =  Utilidades.codificarClave(str_password);
        // Both checks use exact String.equals, so any difference in case or spacing in the
        // username returns false and the login goes to the server.
        if(userlogin.getEmail().equals(str_username) && userlogin.getPass().equals(str_ppe) ){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Wraps the username and encoded password under the keys "dame" and "toma" in a JSON body and
     * queues a POST to Constantes.SEWA on the shared Volley queue. The call returns at once with
     * null; the outcome is handled only by the listeners.
     */
    public String cargarAdaptador( final String str_username, final String str_ppe) {
        Map<String, String> params = new HashMap<>();
        params.put("dame", str_username);
        params.put("toma", str_ppe);
        JSONObject dameParametrosCapt= new JSONObject(params);
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(new JsonObjectRequest
                (Request.Method.POST, Constantes.SEWA, dameParametrosCapt, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // procesarRespuestaLogin runs inside the log call, so it executes on every
                        // successful response and its result is only logged.
                        Log.d("login_reg", "LoginActivity.java retorno: " + procesarRespuestaLogin(response, str_username, str_ppe ));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error only shows a dialog; both fields keep their
                        // text so the user can retry.
                        showErrorMessage("Error de conexión con el servidor\nIngresa nuevamente");
                    }
                }) {

            // Headers are replaced with a JSON content type and Accept value for this request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                // getParamsEncoding is Volley's default params encoding, UTF-8 unless overridden.
                return "application/json; charset=" + getParamsEncoding();
            }
        });
        return null;
    }

    /**
     * Builds a UserApp from the reply; a missing key or wrong type throws JSONException, which
     * leaves ban at 0 so nothing is stored. The method returns true in every case.
     */
    private boolean registraUserDDBBLocal(JSONObject response, String str_username, String str_ppe){
        Log.d(TAG, "registraUserDDBBLocal: "+ response);

        Integer ban = 0;
        UserApp mUserApp;
        try {
            int ug_id = response.getInt("idexterno");
            String ug_rut = response.getString("rut");
            String ug_idcuenta =response.getString("cuenta");
            String ug_nombre=response.getString("nomcompleto");

            // The username and encoded password come from the typed input rather than the reply,
            // so a later local login compares against exactly what was sent.
            String ug_email = str_username;
            String ug_pass = str_ppe;

            String ug_fono = response.getString("fono");
            int ug_nivel_acceso = response.getInt("nivel");

            int ug_activo = response.getInt("estado");
            String ug_direccion = response.getString("direccion");
            int ug_cliente_pago = response.getInt("cliente_pago");
            int ug_check_activa_sonora = response.getInt("activasonora");

            int ug_cod_grupo = response.getInt("cod_grupo");
            int ug_cod_vehiculos = response.getInt("cod_vehiculos");
            int ug_cod_familia = response.getInt("cod_familia");
            int ug_tot_contactos = response.getInt("tot_contactos");
            int ug_cod_comunal = response.getInt("cod_comunal");
            int ug_cod_regional = response.getInt("cod_regional");

            String ug_nom_icono = response.getString("nom_icono");
            // Origin 1 marks the configuration as loaded from the external source.
            int ug_config_origen = 1;//EXTERNA
            mUserApp = new UserApp(ug_id,ug_rut,ug_idcuenta,ug_nombre,ug_email, ug_pass, ug_fono, ug_nivel_acceso, ug_activo, ug_direccion, ug_cliente_pago,
                    ug_check_activa_sonora,ug_cod_grupo, ug_cod_vehiculos, ug_cod_familia, ug_tot_contactos, ug_cod_comunal, ug_cod_regional, ug_nom_icono,  ug_config_origen);
            ban=1;
        }catch (JSONException e) {
            e.printStackTrace();
            mUserApp = null;
        }

        // Whether or not the table already holds rows, poblarUserApp receives the parsed user; how
        // an existing row is treated is up to DaoUserApp.
        if(ban!= 0){
            DaoUserApp daoUserApp = new DaoUserApp(this);
            List<UserApp> userAppList = daoUserApp.getAllUserLoginList();
            if(userAppList.size() == 0 ){
                daoUserApp.poblarUserApp(mUserApp);
                Log.d("login_reg", "DAO vacia se inserta un registro UserApp:" );
            }else if(userAppList.size() > 0){
                daoUserApp.poblarUserApp(mUserApp);
                Log.d("login_reg", "DAO con registro se inserta un nuevo registro UserApp:"  );
            }else
                Log.d("login_reg", "DAO POR DEFECTO:"  );

        }
        return true;
    }

    /*FUNCION PROCESA RESPUESTA USUARIO*/
    private String procesarRespuestaLogin(JSONObject response, String str_username, String str_ppe) {
        Log.d("login_reg", "procesarRespuesta: " + response);
        String estado;
        String mensaje;

        try {
            estado = response.getString("estado");
            mensaje = response.getString("mensaje");

            Constantes.setRutUser(response.getString("rut"));

            Log.d("login_reg","Estado: " + estado);
            int numest= -1;
            switch (estado) {
                case "1":
                    numest = 0;
                    break;
                case "2":
                    numest = 1;
                    break;
                case "3":
                    numest = 2;
                    break;
                case "4":
                    numest = 3;
                    break;
            }
            switch (numest){
                case 0:
                    //******REGISTRA USUARIO**********//
                    registraUserDDBBLocal(response,str_username, str_ppe);
                    //************************

                    Log.e("login_reg", "------ INI cargarAdaptador Tablas CONFIG DDBB EXTERNA ------");
                    // Success path: the user is already stored, and RESULT_OK is set before the
                    // Fm_cboMovil setup and the Constantes values.
                    setResult(RESULT_OK);
                    String strIdcuenta1 = response.getString("cuenta");

                    Fm_cboMovil obj = new Fm_cboMovil();
                    obj.Setear(this,strIdcuenta1, str_username);
                    int pago = Integer.parseInt(response.getString("cliente_pago"));
                    int nivel = Integer.parseInt(response.getString("nivel"));
                    String idUser = response.getString("idexterno");
                    String rut = Constantes.getRutUser();
                    // SendUser joins rut, external id and account with "*", for example rut
                    // "11-1", id "42" and account "7" give "11-1*42*7".
                    Constantes.setSendUser(rut + "*" + idUser + "*" + strIdcuenta1);
                    Constantes.setIdUser(idUser);
                    Constantes.setemailUser(str_username);
                    Log.d("login_reg", "procesarRespuestaLogin DDBB Externa idUser: " + Constantes.getIdUser() + " email: " + Constantes.getemailUser());

                    Constantes.setUserClientePago(pago);
                    Constantes.setNivelAcceso(nivel);

                    // Called only after Setear and every Constantes value above are set, so the
                    // load runs with this user's account and ids in place.
                    obj.cargarListaMovilesExterna();

                    Toast.makeText(getApplication(), mensaje, Toast.LENGTH_LONG).show();

                    // Unlike the local path, finish comes at the very end here, after the toast.
                    finish();
                    return strIdcuenta1;
                // estado "2" clears both fields, "3" below clears only the password, and "4"
                // clears both and adds a contact note to the message.
                case 1:
                    mensaje += "\nIngresa nuevamente";
                    Toast.makeText(getApplication(), mensaje, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);//NO ha logeadp correctamente
                    etUsername.setText("");
                    etPassword.setText("");
                    etUsername.requestFocus();
                    break;
                case 2:
                    mensaje += "\nIngresa nuevamente";
                    Toast.makeText(getApplication(), mensaje, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);//NO ha logeadp correctamente
                    etPassword.setText("");
                    etPassword.requestFocus();
                    break;
                case 3:
                    mensaje += "\nContacta al proveedor Acmesoft";
                    Log.d("login_reg","Case 4 "+mensaje);
                    Toast.makeText(getApplication(), mensaje, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);//NO ha logeadp correctamente
                    etUsername.setText("");
                    etPassword.setText("");
                    etUsername.requestFocus();
                    break;
            }


        }
        catch (JSONException e) {
            e.printStackTrace();
            // A reply missing any key read above lands here and shows a dialog instead of a toast.
            showErrorMessage("Respuesta no válida del servidor\nIngresa nuevamente");
        }
        return null;
    }





    /**
     * Shows a modal message whose single Ok button has no listener, so it only dismisses the
     * dialog.
     */
    private void showErrorMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

}
