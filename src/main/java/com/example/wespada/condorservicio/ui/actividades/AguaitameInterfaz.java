/*
 * Receives Firebase Cloud Messaging data messages and, for recognised alarm codes, relaunches
 * MainMenu as a new task carrying the user's account data and the locally stored vehicle list.
 * onMessageReceived parses 'cod_alarma' and drops messages whose description is 'Indeterminada'.
 * For positive codes it loads user 1 and the vehicle combo from the local database into instance
 * fields, and cargarNuevoListadoAlarmas builds the launch intent from them. New registration
 * tokens only trigger a subscription to the 'dispositivos' topic.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.content.Intent;
import android.util.Log;

import com.example.wespada.condorservicio.modelo.Movil;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoCboMovil;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONException;

public class AguaitameInterfaz extends FirebaseMessagingService {

    private String idCuent = null;
    private String strcuenta = null;
    private String strmail = null;

    /**
     * Parallel arrays filled by getCargaMovilesLocalmente; index 0 is a fixed placeholder with
     * code "0", and index i describes list item i-1.
     */
    private String Moviles[];
    private String CodEqui[];

    public String TAG = "aguaitame";

    // todo: Carga combo CBO_MOVIL DESDE LA BASE DE DATOS LOCAL
    private List<Movil> procesarComboMovilLocal(UserApp userApp) {
        // Returns every Movil row in the local combo table.
        DaoCboMovil daoCboMovil = new DaoCboMovil(this);

        return daoCboMovil.getAllComboMovil();
    }

    // todo: CARGAR LOS ARREGLOS DE MOVILES, Y CODIGOS DE EQUIPOS
    private void getCargaMovilesLocalmente(List<Movil> allIMovil) throws JSONException {
        // Ciclos para guardar en los arreglos a mostrar

        Moviles = new String[allIMovil.size() + 1];
        // One slot longer than the list so the placeholder fits at 0; an empty list gives
        // one-element arrays, and underscores in descriptions become spaces.
        CodEqui = new String[allIMovil.size() + 1];
        Moviles[0] = "DemoSoft © Tecnología";
        CodEqui[0] = "0";
        for (int elemento = 1; elemento < Moviles.length; elemento++) {
            Moviles[elemento] = allIMovil.get(elemento - 1).getEquipoDesc().replace("_", " ");
            CodEqui[elemento] = String.valueOf(allIMovil.get(elemento - 1).getId());
        }
    }

    private void getCargaParametrosUser() {
        DaoUserApp dao = new DaoUserApp(this);
        // todo: Existe un solo user logueado
        UserApp allI = dao.getPersona(1L);

        // The group code becomes the idCuenta extra, while getIdcuenta is sent as cuenta.
        idCuent = Integer.toString(allI.getCod_grupo());
        strcuenta = allI.getIdcuenta();
        strmail = allI.getEmail();

        // todo: Carga combo CBO_MOVIL DESDE LA BASE DE DATOS LOCAL
        List<Movil> allIMovil = procesarComboMovilLocal(allI);

        // todo: CARGAR LOS ARREGLOS DE MOVILES, Y CODIGOS DE EQUIPOS
        try {
            getCargaMovilesLocalmente (allIMovil);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*TAB_USUARIO*/
        Constantes.setIdUser(String.valueOf(allI.getId_externa()));
        Constantes.setemailUser(allI.getEmail());

    }

    /**
     * Método en que se recoge el mensaje que envía el servidor
     * cuando se recibe un mensaje se recibe un mapa con el par correspondiente
     * uno como clave y el otro como valor*
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        super.onMessageReceived(remoteMessage);

        int codalarma = 0;

        // A missing key leaves the code at 0; a present but non-numeric value drops the message.
        if (remoteMessage.getData().get("cod_alarma") != null) {
            try {
                codalarma = Integer.parseInt(remoteMessage.getData().get("cod_alarma").trim());
            } catch (NumberFormatException e) {
                return;
            }
        }

        String strNombre = null;

        if (remoteMessage.getData().get("cod_grupo") != null) {
            strNombre = remoteMessage.getData().get("cod_grupo");
        }

        // Code 0 is looked up as well; a description exactly equal to 'Indeterminada' ends
        // processing here.
        String _alarmadesc = Utilidades.GetAlarmaDesc(codalarma);

        if (_alarmadesc.equals("Indeterminada")) {
            return;
        }

        Log.e(TAG, "------- -------     ------- -------     ------- ------- -------");
        Log.e(TAG, "------- -------     ACTUALIZAR VISTA USUARIO    ------- -------");
        Log.e(TAG, "------- -------     ------- -------     ------- ------- -------");

        if (codalarma > 0) {
            // User data and arrays are reloaded on each alarm so the launch intent carries current
            // values.
            getCargaParametrosUser();
            cargarNuevoListadoAlarmas(codalarma);
        }

    }

    /**
     * Returns true only when MainMenu was started; codes 3, 7, 8, 17 and 18 never relaunch the UI
     * and return false.
     */
    private boolean cargarNuevoListadoAlarmas(int codalarma) {

        // Cierra todas las demás actividades
        if (codalarma != 3
                && codalarma != 7
                && codalarma != 8
                && codalarma != 17
                && codalarma != 18
        ) {
            Intent LaunchIntent = new Intent(this, MainMenu.class);
            // NEW_TASK is required when starting from a service, and with CLEAR_TASK it wipes the
            // existing task so MainMenu becomes its only activity.
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            LaunchIntent.putExtra("cuenta", strcuenta);
            LaunchIntent.putExtra("mail", strmail);
            LaunchIntent.putExtra("idCuenta", idCuent);
            // "0" matches the placeholder entry at index 0 of arrCodEqui.
            LaunchIntent.putExtra("idEquipo", "0");
            LaunchIntent.putExtra("arrMoviles", Moviles);
            LaunchIntent.putExtra("arrCodEqui", CodEqui);


            try {
                // Any exception from startActivity is caught and reported as false.
                getApplication().startActivity(LaunchIntent);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken: " + token);
        // The token is only logged; each new token re-subscribes this device to the topic.
        FirebaseMessaging.getInstance().subscribeToTopic("dispositivos");
    }


}
