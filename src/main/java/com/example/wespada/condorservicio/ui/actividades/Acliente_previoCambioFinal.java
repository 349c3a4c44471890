/*
 * Keeps one WebSocket connection to the alert server for the logged-in email and turns incoming
 * text frames into alarm notifications. IniciarSocket reads the email of local user 1 into a
 * static field and calls start only when the shared OkHttpClient's connection pool is empty. start
 * builds the URL from that email and opens the socket with the single listener instance. Text
 * frames are parsed by Utilidades.ParseaCadena and field 12 goes to output, which looks up an
 * alarm description and, when one exists, starts AServicioNotificacion and brings MainMenu
 * forward.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class Acliente_previoCambioFinal {

    private Context context;

    /**
     * Static, so the value set by IniciarSocket is what start uses in any instance.
     */
    private static String mailuser;

    /**
     * One client for all instances; its connection pool count is what SocketDesconectado tests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private WebSocket ws = null;
    private Request request = null;
    private final EchoWebSocketListener listener = new EchoWebSocketListener();

    public Acliente_previoCambioFinal(Context context) {
        this.context = context;
    }

    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        // todo: Abre socket desde receptor
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("mho_socke", "onOpen response : " + response);
        }

        // todo: Llega mensaje txt (String) desde socket server
        @Override
        public void onMessage(WebSocket webSocket, String text  ) {
            String[] mensaje_split = Utilidades.ParseaCadena(text);

            // At least 13 fields are needed because index 12 holds the alarm code; null or shorter
            // results are only logged.
            if (mensaje_split == null || mensaje_split.length <= 12) {
                Log.d("mho_socke", "onMessage cadena incompleta : " + text);
                return;
            }

            String cadena_debug = "cadena: " + mensaje_split[7] + " cod_alarma: " + mensaje_split[12];
            Log.d("mho_socke", "onMessage gettxt : " + cadena_debug );

            output(mensaje_split[12]); // variable cod_alarma
        }

        // todo: Llega mensaje ByteArray desde socket server
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes_text) {
            Log.d("mho_socke", "onMessage bytes_text : " + bytes_text);
            // This string is not an integer, so output's parse fails and it returns without
            // notifying.
            output("recibiendo bytes_text: " + bytes_text);
        }

        // todo: Cierra de socket desde receptor
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d("mho_socke", "onClosing reason : " + reason );
            // Answers the server's close with a normal closure; the status text passed to output
            // fails to parse, so no notification follows.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            output("Cierra socket: " + code + " / " + reason);
        }

        // todo: Captura errores de operacion Web Socket
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d("mho_socke", "onFailure response : " + response);
            // Likewise the error text sent to output never parses as a code, so failures only
            // close and log.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            output("Error socket : " + t.getMessage());
        }
    }

    private void start() {
        // mailuser must have been set by IniciarSocket before this runs.
        request = new Request.Builder().url("ws://alertas.example:8080/Websockalertas/chat/"+ mailuser /*El usuario logeado*/).build();

        // Only logged; it does not decide whether a new socket is opened.
        boolean socketLimpio = client.dispatcher().runningCalls().isEmpty();
        Log.d("mho_socke", "Socket LIMPIO: " + socketLimpio);

        try {
            // Inicia nueva conexion aWebServer
            ws = client.newWebSocket(request, listener);
            Log.d("mho_socke", "INICIO CORRECTO DEL SOCKET TOT_CONEXIONES: " + client.connectionPool().connectionCount());
        }catch(Exception e){
            Log.d("mho_socke", "ERROR!! INICIO DEL SOCKET TOT_CONEXIONES: " + client.connectionPool().connectionCount());
        }
    }

    /**
     * A null code leaves codalarma at 0, so no description is found; any other non-integer string
     * returns early. Example: '5' parses to 5, and if GetAlarmaDesc(5) is non-null the service
     * receives it with the fixed label as its text.
     */
    private void output(String _codAlarma) {

        int codalarma = 0;

        Log.d("mho_socke", "output strCodalarma : " + _codAlarma );

        if(_codAlarma != null) {
            try {
                codalarma = Integer.parseInt(_codAlarma);
            }catch(Exception e) {
                return;
            }
        }

        String _alarmadesc = null;
        String str_desde_server = "Mensaje desde Centro Control";

        if (codalarma > 0) {
            _alarmadesc = Utilidades.GetAlarmaDesc(codalarma);
        }

        if (_alarmadesc != null) {
            // todo: LAZA SERVICIO QUE MUESTRA NOTIFICACION AL USUARIO
            Intent intent = new Intent(context, AServicioNotificacion.class);
            intent.putExtra("alarmadesc", _alarmadesc);
            intent.putExtra("codalarma", codalarma);
            intent.putExtra("str_desde_server", str_desde_server);

            context.startService(intent);

            Log.d("mho_socke", "---  ****    --- INICIO CARGA DE ALARMAS  ---  ****    ---: " + str_desde_server);
            Intent myIntent = new Intent(context, MainMenu.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(myIntent);
            Log.d("mho_socke", "---  ****    --- FIN CARGA DE ALARMAS  ---  ****    ---");
        }
    }

    /**
     * True when the shared client's pool holds zero connections; IniciarSocket relies on this
     * alone before opening a socket.
     */
    public boolean SocketDesconectado() {
        Log.d("mho_socke", "---  ****    this.client.connectionPool().connectionCount():" + client.connectionPool().connectionCount());
        return client.connectionPool().connectionCount() == 0;
    }

    public void IniciarSocket() {

        DaoUserApp daoUserApp =  new DaoUserApp(context);
        // Refreshes the static email on every call, even when no new socket is started.
        mailuser = daoUserApp.getPersona(1L).getEmail();

        if (SocketDesconectado()) {
            Log.d("mho_socke", "IniciarSocket: ");
            start();
        }
    }
}
