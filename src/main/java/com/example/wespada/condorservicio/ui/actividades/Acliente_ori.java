/*
 * Runs a background TCP client that connects to a configured host and port, sends the logged-in
 * user's send identifier plus a fixed suffix, then reads server messages until the stream ends.
 * Each received chunk is split into '*'-separated fields. When the first field contains the stored
 * user's rut and the second is a positive numeric alarm code with a known description, it starts
 * AServicioNotificacion with the alarm data and brings MainMenu forward. The socket is a static
 * field shared by all instances: the constructor's connectivity check closes any socket still
 * connected, and doInBackground replaces it and closes it when reading stops.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.StringTools;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Acliente_ori extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "NEW_socke";
    private static final String TAGO = "NEW_socko";
    private String host;
    private int puerto;
    /**
     * Shared by every instance: doInBackground stores its connection here, and verificaConexion
     * closes whatever is connected, so constructing a new client ends an earlier client's
     * connection.
     */
    private static Socket socket = null;
    private Context context;
    /**
     * Rut of local user 1; usuarioSistema matches incoming messages against it.
     */
    private String strRut = null;

    /**
     * Holds the decoded text of the current chunk only while it is processed, then null; after a
     * connection error it keeps the exception text.
     */
    String response = null;

    public Acliente_ori(Context context) {
        this.context = context;
        DaoUserApp daoUserApp =  new DaoUserApp(this.context);
        // User 1 must exist in local storage, because the rut is read before anything else and
        // every received message is matched against it.
        this.strRut = daoUserApp.getPersona(1L).getRut();


        Log.d(TAG, "Acliente.java this.strRut: " + this.strRut);
        // Host and port are copied from Constantes at construction, so later changes there do not
        // affect this instance.
        this.puerto = Constantes.getPuerto();
        this.host = Constantes.getHost();

        Log.d(TAG, "Antes de validar conexion context: " + context);
        // This call also closes any socket an earlier client left connected; with no network, only
        // a log line results and the task can still be executed.
        if(!verificaConexion(context)) {
            Log.d(TAG, "Mostrar alerta sin conexion a datos: ");
            showAlertDialog(context, "Conexion a Internet", "Tu Dispositivo no tiene Conexion a Internet.", false);
        }
    }

    // Solo registra en el log la falta de conexion
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        // Title, message and status are ignored.
        Log.d(TAG, "Error.... No tienes conexión a Internet!!!");
    }

    /**
     * Tests only whether the shared socket has been closed; a socket must already have been
     * created, since the static field is dereferenced directly.
     */
    public boolean socketEstaConectado() {
        if (!Acliente_ori.socket.isClosed()) {
            Log.d(TAG, "**** Socket OK ONLINE: " + Acliente_ori.socket.getLocalSocketAddress().toString());
            return true; // todo: EVALUO socket ABIERTO
        } else {
            Log.d(TAG, "**** Socket SIN CONEXION: " + Acliente_ori.socket.getLocalSocketAddress().toString());
            return false; // todo: EVALUO socket CERRADO
        }
    }


    /**
     * Returns true when any network reported by ConnectivityManager is CONNECTED; one connected
     * network among several is enough. As a side effect, if the shared socket exists and has ever
     * connected, its details are logged and it is closed while holding a lock on that socket
     * object.
     */
    public boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getAllNetworkInfo lists every network type the device knows, including disconnected
        // ones, which is why each state is checked.
        NetworkInfo[] redes = connec.getAllNetworkInfo();

        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }

        /* todo: ************************************************** */
        /* todo: VALIDA SI ESTA CONECTADO A INTERNET                 */
        /* todo: ************************************************** */
        Log.d(TAG, "*************************************");
        Log.d(TAGO, "**** Validar conexion: " + bConectado);
        Log.d(TAGO, "**** Validar socket: " + Acliente_ori.socket);

        /* todo: ************************************************** */
        /* todo: VALIDA CONEXION ACTIVA DEL SOCKET  OO          */
        /* todo: ************************************************** */
        if(Acliente_ori.socket != null  ) {
            // Socket.isConnected stays true after close, so this branch is taken for any socket
            // that ever connected.
            if (Acliente_ori.socket.isConnected() ) {
                Log.d(TAG, "**** Socket conectado: " + Acliente_ori.socket.isConnected());

                synchronized (Acliente_ori.socket) {
                    Log.d(TAG, "**** Socket getChanel: " + Acliente_ori.socket.getChannel());
                    Log.d(TAG, "**** Socket getChanel: " + Acliente_ori.socket.getLocalSocketAddress());

                    Log.d(TAG, "**** Socket Acliente.socket.getInetAddress(): " + Acliente_ori.socket.getInetAddress());
                    Log.d(TAG, "**** Socket Acliente.socket.getLocalAddress(): " + Acliente_ori.socket.getLocalAddress());

                    Log.d(TAG, "**** Socket Acliente.socket.getLocalPort(): " + Acliente_ori.socket.getLocalPort());
                    Log.d(TAG, "**** Socket Acliente.socket.getLocalSocketAddress(): " + Acliente_ori.socket.getLocalSocketAddress());
                    Log.d(TAG, "**** Socket Acliente.socket.getRemoteSocketAddress(): " + Acliente_ori.socket.getRemoteSocketAddress());
                    Log.d(TAG, "**** Socket Acliente.socket.getPort(): " + Acliente_ori.socket.getPort());
                    this.socketEstaConectado(); // todo: VALIDA SI EL SOCKET ESTA CERRADO >>>>>>>>>>



                    try {
                        // todo: ESTE CODIGO SIEMPRE CIERRA EL SOCKET,
                        // todo: DURANTE LA SESION
                        Acliente_ori.socket.close();
                        Log.d(TAG, "**** Socket Acliente.socket.close(): OK");
                    } catch (IOException e) {
                        Log.d(TAG, "**** Socket Acliente.socket.close(): ERROR");
                        e.printStackTrace();
                    }

                }
            }
        }
        Log.d(TAG, "*************************************");

        // Only network state decides the result; the socket handling above never changes it.
        return bConectado;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute ======== Acliente ====" );
    }

    @Override
    protected Void doInBackground(Void... params) { //  LANZA EL HILO DE EJECUCION
        int bytesRead;
        ByteArrayOutputStream arrByteArrayOS = null; // Flujo de bytes RAW
        String mensaje_a_enviar = null;
        DataOutputStream dataOutputStream = null;
        // Each read of at most 1024 bytes is decoded and parsed as one message by itself.
        int LONG_RX_BUFFER = 1024;

        try {

            // establecer el socket conexion
            socket = new Socket(host, puerto);
            Log.d(TAGO, "Se establece socket cliente puerto:" + puerto + "; IP: " + host + "; Socket:" + Acliente_ori.socket.toString());

            // buffers para recibir los datos del server
            arrByteArrayOS = new ByteArrayOutputStream(LONG_RX_BUFFER);
            byte[] arrBuffer = new byte[LONG_RX_BUFFER];

            // create a data output stream from the output channel of the socket
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            DaoUserApp daoUserApp =  new DaoUserApp(this.context);
            // The outgoing line is the send identifier followed by '*0*Desde la APP;'; writeBytes
            // keeps only the low byte of each char.
            mensaje_a_enviar = daoUserApp.getPersona(1L).getSendUser() + "*0*Desde la APP;";
            Log.d(TAG, "<><><><> Envia Chamaco TX_String al server:" + mensaje_a_enviar);
            dataOutputStream.writeBytes(mensaje_a_enviar);

            // mantiene abierto el canal receptor
            InputStream inputStream = socket.getInputStream();

            // read returns -1 only when the server closes its side; until then it blocks, keeping
            // the task alive for the whole session.
            while ( (bytesRead = inputStream.read(arrBuffer)) != -1) {
                arrByteArrayOS.write(arrBuffer, 0, bytesRead);

                response = "";
                response += arrByteArrayOS.toString("UTF-8");

                // todo: LIMPIAR MENSAJE RECIBIDO
                String mensaje_rx = response.trim();
                Log.d(TAGO, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><> ");
                Log.d(TAGO, "Recibe RX_Mensaje length:" + bytesRead + " llega;" + mensaje_rx);
                Log.d(TAGO, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><> ");
                response = null;

                // Empties the accumulator so the next read starts a new message instead of
                // appending to this one.
                arrByteArrayOS.reset();

                /* todo: DESCOMPONE MENSAJE RECIBIDO */
                String[] mensaje_split = StringTools.parseString(mensaje_rx, '*');
                String str_desde_server = "";
                boolean es_usuariosistema  = false;
                int _codalarma = 0;
                String _alarmadesc = "";

                es_usuariosistema = usuarioSistema(mensaje_split);
                Log.d(TAG, "es_userSistem: " + es_usuariosistema);
                // Without a rut match the code stays 0, so no description is looked up and nothing
                // is shown.
                if(es_usuariosistema){ // todo: ID de usuario del sistema
                    _codalarma = getCodAlarma(mensaje_split);
                    Log.d(TAG, "codalarma: " + _codalarma);
                }
                // Descriptions are fetched only for positive codes; a null description skips the
                // notification block.
                _alarmadesc = _codalarma > 0 ? Utilidades.GetAlarmaDesc(_codalarma) : null;
                Log.d(TAGO, "Descripcion alarma: " + _alarmadesc);


                if (_alarmadesc != null) {
                    str_desde_server = "Mensaje desde Centro Control";
                    // obteniendo mensaje desde el servidor
                    if (mensaje_split.length == 3) {
                        str_desde_server = mensaje_split[2];
                    }
                    Log.d(TAGO, "Mensaje desde server:" + str_desde_server);
                    // todo: LAZA SERVICIO QUE MUESTRA NOTIFICACION AL USUARIO
                    Intent intent = new Intent(context, AServicioNotificacion.class);
                    intent.putExtra("alarmadesc", _alarmadesc);
                    intent.putExtra("codalarma", _codalarma);
                    intent.putExtra("str_desde_server", str_desde_server);

                    context.startService(intent);

                    Log.d("tag_notificacion", "---  ****    --- INICIO CARGA DE ALARMAS  ---  ****    ---: " + str_desde_server);

                    Intent myIntent = new Intent(context, MainMenu.class);
                    // NEW_TASK is required to start an activity from a non-activity context;
                    // CLEAR_TOP removes activities above an existing MainMenu.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(myIntent);

                    Log.d("tag_notificacion", "---  ****    --- FIN CARGA DE ALARMAS  ---  ****    ---");

                }
            }
            // A normal end of stream leaves response null; the catch blocks store the exception
            // text instead.
            response = null;

        } catch (UnknownHostException e) {
            e.printStackTrace();
            response = "UnknownHostException: " + e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            response = "IOException: " + e.toString();
        } finally {
            // Closes the shared socket on every exit path, including a failed connection attempt.
            if (Acliente_ori.socket != null) {
                try {
                    Acliente_ori.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns field 1 as an int when there are at least two fields and it is non-empty and numeric
     * per Utilidades.isNumeric, otherwise 0; a NumberFormatException, such as a value beyond int
     * range, also yields 0, so 0 means no alarm.
     */
    private int getCodAlarma (String[] mensaje_split) {
        int _codalarma = 0;
        if (mensaje_split.length > 1) {
            if (mensaje_split[1].length() > 0) {
                if(Utilidades.isNumeric(mensaje_split[1])){
                    try {
                        _codalarma = Integer.parseInt(mensaje_split[1]);
                    } catch (NumberFormatException e) {
                        _codalarma = 0;
                    }
                }
            }
        }
        return _codalarma;
    }

    /**
     * True when there are at least two fields and the trimmed first field contains the stored rut
     * anywhere, e.g. 'ID R' matches R; field 0 is trimmed in place in the caller's array.
     */
    private boolean usuarioSistema (String[] _mensaje_split) {
        boolean _es_usuariosistema  = false;
        if (_mensaje_split.length > 1) {
            _mensaje_split[0] = _mensaje_split[0].trim();
            if (_mensaje_split[0].indexOf(this.strRut) != -1) { // todo: ID de usuario desde el servidor
                _es_usuariosistema = true;
            }
        }
        return _es_usuariosistema;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
