// Stand-in for the app's alarm server, written for the tests and the start command.
// HTTP on :80, TCP listeners on :8575, WebSocket on :8080; data from stubs/server/datos.json, kept in memory.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorAlarmas {

    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    private static final Map<String, Integer> conteo = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<Oyente> oyentesTcp = new CopyOnWriteArrayList<>();
    private static JsonObject datos;
    private static SocketAlertas socketAlertas;
    private static int numeroAlarma;
    /** Services (e.g. "sewa.php") that answer 503, as when the server is down. */
    public static final Set<String> caidos = ConcurrentHashMap.newKeySet();

    /** A TCP listener: the app's socket, registered with its rut and account. */
    private static class Oyente {
        final Socket socket;
        volatile String rut, cuenta;

        Oyente(Socket socket) { this.socket = socket; }
    }

    public static synchronized void iniciar() {
        if (datos != null) return;
        try {
            String ruta = System.getProperty("servidor.datos", "stubs/server/datos.json");
            datos = JsonParser.parseString(Files.readString(Path.of(ruta))).getAsJsonObject();

            HttpServer http = HttpServer.create(new InetSocketAddress(LOCAL, 80), 0);
            http.createContext("/", ServidorAlarmas::atender);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();

            ServerSocket tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(LOCAL, 8575));
            hilo(() -> aceptarTcp(tcp));

            socketAlertas = new SocketAlertas();
            socketAlertas.start();
            if (!socketAlertas.listo.await(10, TimeUnit.SECONDS)) {
                throw new IOException("El WebSocket no abrió el puerto 8080");
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("No se pudo iniciar el servidor de alarmas", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        iniciar();
        System.out.println("Servidor de alarmas escuchando en 80 (HTTP), 8575 (TCP) y 8080 (WebSocket)");
        Thread.currentThread().join();
    }

    public static int peticiones(String servicio) { return conteo.getOrDefault(servicio, 0); }

    public static JsonObject datos() { return datos; }

    public static synchronized void emitirAlarma(String cuenta, int codigo, String mensaje) {
        String texto = mensaje.replace('*', ' ');
        for (Oyente o : oyentesTcp) {
            if (!cuenta.equals(o.cuenta)) continue;
            try {
                OutputStream salida = o.socket.getOutputStream();
                salida.write((o.rut + "*" + codigo + "*" + texto).getBytes(UTF_8));
                salida.flush();
            } catch (IOException e) {
                oyentesTcp.remove(o);
                cerrar(o.socket);
            }
        }

        int numero = ++numeroAlarma;
        LocalDateTime ahora = LocalDateTime.now();
        String fecha = ahora.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String hora = ahora.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if (socketAlertas != null) {
            for (WebSocket ws : socketAlertas.getConnections()) {
                JsonObject u = ws.getAttachment();
                if (u != null && ws.isOpen() && cuenta.equals(u.get("cuenta").getAsString())) {
                    ws.send(String.join("*", String.valueOf(numero), cuenta, u.get("rut").getAsString(), "0",
                            "SOS", fecha, hora, texto, "0", "0", "0", "servidor", String.valueOf(codigo)));
                }
            }
        }

        if (datos != null) {
            for (JsonElement e : datos.getAsJsonArray("tokens")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject u = usuarioPorId(d.get("id_user").getAsString());
                if (u != null && cuenta.equals(u.get("cuenta").getAsString())) {
                    d.addProperty("pendientes", d.get("pendientes").getAsInt() + 1);
                }
            }
        }
    }

    // ---- HTTP ----

    private static void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        String servicio = ruta.substring(ruta.lastIndexOf('/') + 1);
        conteo.merge(servicio, 1, Integer::sum);
        if (caidos.contains(servicio)) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        JsonObject pedido;
        try {
            pedido = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            pedido = new JsonObject();
        }
        JsonObject respuesta;
        synchronized (ServidorAlarmas.class) {
            respuesta = responder(ruta, pedido);
        }
        if (respuesta == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] cuerpo = respuesta.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static JsonObject responder(String ruta, JsonObject p) {
        switch (ruta) {
            case "/medelys/ws_login/sewa.php": return iniciarSesion(p);
            case "/medelys/ws_login/simonCam.php": return cambiarClave(p);
            case "/medelys/ws/wisel.php": return listar(p, "moviles", null);
            case "/medelys/ws/obtener_alarmas.php": return listar(p, "alarmas", texto(p, "codequipo"));
            case "/medelys/ws/obtener_eventos.php": return listar(p, "eventos", texto(p, "codequipo"));
            case "/medelys/ws/contacto_reg.php": return listar(p, "contactos", null);
            case "/medelys/ws_sampa/pacha.php": return listar(p, "sos", null);
            case "/medelys/ws_sampa/pata.php": return enviarSos(p);
            case "/medelys/ws/nuevotoken.php": return guardarToken(p);
            case "/medelys/ws/setearcontnotificaciones_android.php": return reiniciarContador(p);
            default: return null;
        }
    }

    private static JsonObject iniciarSesion(JsonObject p) {
        String dame = texto(p, "dame");
        JsonObject u = usuario(dame);
        JsonObject r;
        if (u == null) {
            r = respuesta("2", "Usuario no registrado");
        } else if (!u.get("clave").getAsString().equalsIgnoreCase(texto(p, "toma"))) {
            r = respuesta("3", "Clave incorrecta");
        } else if (u.get("bloqueado").getAsBoolean()) {
            r = respuesta("4", "Usuario bloqueado, comuníquese con la central");
        } else {
            r = respuesta("1", "Bienvenido " + u.get("nomcompleto").getAsString());
            for (Map.Entry<String, JsonElement> campo : u.entrySet()) {
                if (!campo.getKey().equals("clave") && !campo.getKey().equals("bloqueado")) {
                    r.add(campo.getKey(), campo.getValue());
                }
            }
            r.add("idexterno", u.get("id"));
            r.add("id_user", u.get("id"));
        }
        r.addProperty("rut", u == null ? dame : u.get("rut").getAsString());
        return r;
    }

    private static JsonObject cambiarClave(JsonObject p) {
        JsonObject u = usuario(texto(p, "dame"));
        if (u == null) return respuesta("2", "Usuario no registrado");
        String toma = texto(p, "toma");
        if (toma.isEmpty()) return respuesta("3", "La clave no puede estar vacía");
        u.addProperty("clave", toma);
        return respuesta("1", "Clave actualizada");
    }

    /** Replies with one of the account's lists, filtered by vehicle when equipo is given and not "0". */
    private static JsonObject listar(JsonObject p, String lista, String equipo) {
        JsonObject cuenta = cuenta(texto(p, "cuenta"));
        if (cuenta == null) return respuesta("2", "Cuenta no encontrada");
        JsonArray items = new JsonArray();
        for (JsonElement e : cuenta.getAsJsonArray(lista)) {
            if (equipo == null || equipo.equals("0")
                    || e.getAsJsonObject().get("CodEquipo").getAsString().equals(equipo)) {
                items.add(e);
            }
        }
        JsonObject r = respuesta("1", "OK");
        r.add(lista, items);
        return r;
    }

    private static JsonObject enviarSos(JsonObject p) {
        String numCuenta = texto(p, "cuenta");
        JsonObject cuenta = cuenta(numCuenta);
        JsonObject sos = null;
        if (cuenta != null) {
            for (JsonElement e : cuenta.getAsJsonArray("sos")) {
                if (e.getAsJsonObject().get("Id_Sos").getAsString().equals(texto(p, "id_sos"))) {
                    sos = e.getAsJsonObject();
                }
            }
        }
        if (sos == null) return respuesta("2", "Cuenta o SOS no encontrado");
        JsonObject enviado = new JsonObject();
        for (String campo : new String[] {"cuenta", "id_user", "id_sos", "accion", "latitud", "longitud"}) {
            enviado.addProperty(campo, texto(p, campo));
        }
        datos.getAsJsonArray("sos_enviados").add(enviado);
        int accion;
        try {
            accion = Integer.parseInt(texto(p, "accion"));
        } catch (NumberFormatException e) {
            accion = sos.get("Accion").getAsInt();
        }
        emitirAlarma(numCuenta, accion, "SOS " + sos.get("Nom_Sos").getAsString() + " "
                + texto(p, "latitud") + "," + texto(p, "longitud"));
        return respuesta("1", "Alerta enviada");
    }

    private static JsonObject guardarToken(JsonObject p) {
        String idUser = texto(p, "id_user");
        String imei = texto(p, "imei_serial");
        String token = texto(p, "token");
        if (idUser.isEmpty() || imei.isEmpty() || token.isEmpty()) {
            return respuesta("2", "Faltan datos del dispositivo");
        }
        JsonObject d = dispositivo(idUser, imei);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id_user", idUser);
            d.addProperty("imei_serial", imei);
            d.addProperty("pendientes", 0);
            datos.getAsJsonArray("tokens").add(d);
        }
        d.addProperty("token", token);
        return respuesta("1", "Token registrado");
    }

    private static JsonObject reiniciarContador(JsonObject p) {
        JsonObject d = dispositivo(texto(p, "id_user"), texto(p, "imei_serial"));
        if (d != null) d.addProperty("pendientes", 0);
        return respuesta("1", "Notificaciones en cero");
    }

    // ---- Data look-ups ----

    private static JsonObject respuesta(String estado, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("estado", estado);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The user whose rut or mail is the given name. */
    private static JsonObject usuario(String nombre) {
        for (JsonElement e : datos.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (nombre.equalsIgnoreCase(texto(u, "rut")) || nombre.equalsIgnoreCase(texto(u, "mail"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject usuarioPorId(String id) {
        for (JsonElement e : datos.getAsJsonArray("usuarios")) {
            if (texto(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject cuenta(String cuenta) {
        JsonObject cuentas = datos.getAsJsonObject("cuentas");
        return cuentas.has(cuenta) ? cuentas.getAsJsonObject(cuenta) : null;
    }

    private static JsonObject dispositivo(String idUser, String imei) {
        for (JsonElement e : datos.getAsJsonArray("tokens")) {
            JsonObject d = e.getAsJsonObject();
            if (texto(d, "id_user").equals(idUser) && texto(d, "imei_serial").equals(imei)) {
                return d;
            }
        }
        return null;
    }

    // ---- TCP ----

    private static void aceptarTcp(ServerSocket servidor) {
        while (true) {
            try {
                Socket socket = servidor.accept();
                hilo(() -> atenderTcp(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads "rut*id_user*cuenta*0*Desde la APP;" messages; keeps the socket as a listener until it closes. */
    private static void atenderTcp(Socket socket) {
        Oyente oyente = new Oyente(socket);
        try (Reader entrada = new InputStreamReader(socket.getInputStream(), UTF_8)) {
            StringBuilder linea = new StringBuilder();
            for (int c; (c = entrada.read()) != -1; ) {
                if (c != ';') {
                    linea.append((char) c);
                    continue;
                }
                String[] campos = linea.toString().trim().split("\\*");
                linea.setLength(0);
                if (campos.length >= 3) {
                    oyente.rut = campos[0];
                    oyente.cuenta = campos[2];
                    oyentesTcp.addIfAbsent(oyente);
                }
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            oyentesTcp.remove(oyente);
            cerrar(socket);
        }
    }

    private static void hilo(Runnable tarea) {
        Thread t = new Thread(tarea, "servidor-alarmas");
        t.setDaemon(true);
        t.start();
    }

    private static void cerrar(Socket socket) {
        try { socket.close(); } catch (IOException e) { /* already closed */ }
    }

    // ---- WebSocket ----

    /** Connections to /Websockalertas/chat/<mail>; each listens for its user's account. */
    private static class SocketAlertas extends WebSocketServer {
        final CountDownLatch listo = new CountDownLatch(1);

        SocketAlertas() {
            super(new InetSocketAddress(LOCAL, 8080));
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override public void onStart() { listo.countDown(); }

        @Override
        public void onOpen(WebSocket ws, ClientHandshake saludo) {
            String ruta = saludo.getResourceDescriptor();
            String nombre = URLDecoder.decode(ruta.substring(ruta.lastIndexOf('/') + 1), UTF_8);
            JsonObject u;
            synchronized (ServidorAlarmas.class) {
                u = usuario(nombre.trim());
            }
            if (u == null) {
                ws.close();
            } else {
                ws.setAttachment(u);
            }
        }

        @Override public void onClose(WebSocket ws, int codigo, String razon, boolean remoto) { }

        @Override public void onMessage(WebSocket ws, String mensaje) { }

        @Override public void onError(WebSocket ws, Exception e) { System.err.println("WebSocket: " + e); }
    }
}
