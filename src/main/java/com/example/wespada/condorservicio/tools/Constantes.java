/*
 * Gathers server endpoints, host and port numbers, and the signed-in user's details as static
 * members for the rest of the app. Endpoint strings are built once at class load by prefixing a
 * base address to fixed paths, so changing urlBase or urlAndroId moves every endpoint built from
 * it. The user fields are public, static and mutable, so they act as process-wide shared state;
 * each has a plain setter and getter, and nothing here validates, clears or synchronizes them.
 */
package com.example.wespada.condorservicio.tools;

public class Constantes {

	/**
	 * The constants below read this field in their initializers, so it must stay declared above
	 * them, because a forward reference by simple name would not compile.
	 */
	private static String urlBase = "http://alarmserver.example:80";

	public static final String GET = urlBase+"/medelys/ws/obtener_alarmas.php";
	public static final String LAST_GET = urlBase+"/medelys/ws/obtener_ultimas_alarmas.php";
	public static final String EVE = urlBase+"/medelys/ws/obtener_eventos.php";
	public static final String LAST_EVE = urlBase+"/medelys/ws/obtener_ultimos_eventos.php";
	public static final String WISEL = urlBase+"/medelys/ws/wisel.php";
	public static final String CONTAC_REG = urlBase+"/medelys/ws/contacto_reg.php";
	public static final String WIMOV = urlBase+"/medelys/ws/wimov.php";
	public static final String SEWA = urlBase+"/medelys/ws_login/sewa.php";
	public static final String REG_CONTAC_FAMILIA = urlBase+"/medelys/ws_login/reg_contacto_familia.php";
	public static final String UPDATE_CONTAC_FAMILIA = urlBase+"/medelys/ws_login/update_contacto_familia.php";
	public static final String DEL_CONTAC_FAMILIA = urlBase+"/medelys/ws_login/del_contacto_familia.php";
	public static final String caskyApli = urlBase+"/medelys/ws_login/caskyApli.php";
	public static final String simonCamb = urlBase+"/medelys/ws_login/simonCam.php";

	public static final String wiselCamb = urlBase+"/medelys/ws_sampa/wiselCam.php";
	public static final String PATA = urlBase+"/medelys/ws_sampa/pata.php";
	public static final String SAMPA = urlBase+"/medelys/ws_sampa/pacha.php";
	public static final String SAMPA_DOG = urlBase+"/medelys/ws_sampa_dog/pacha.php";

	/**
	 * GET_BY_ID and INSERT hold the same string as GET, so all three point at one endpoint.
	 */
	public static final String GET_BY_ID = GET;
	public static final String INSERT = GET;	
	
	public static final String ALGORITMO_CLAVE = "sha512";
	public static final String URL_CHAT_ALERTAS = "http://sosalerts.example/alertas_chat.php/";
	public static final String URL_WSOCK_NOTIFICACION = "ws://alarmserver.example:8080/Websockalertas/chat/";

	/**
	 * These start as null for the strings and 0 for the ints, and any reader sees those defaults
	 * until a setter or direct assignment runs.
	 */
	public static String StrUser;
	public static String StrPassUser;
	public static String RutUser;
	public static String SendUser;
	public static String IdUser;
	public static String emailUser;
	public static int UserClientePago=0;
	public static int PermisoActivarSonora=0;
	public static int NivelAcceso=0;

	/**
	 * Second base address, used only by the two constants right after it and declared before them
	 * for the same ordering reason as urlBase.
	 */
	private static String urlAndroId = "http://andro.alarmserver.example";

	public static final String GET_REGISTRONUEVOTOKENUSER = urlAndroId+"/medelys/ws/nuevotoken.php";
	public static final String GET_SETEARCONTNOTIFICACIONES = urlAndroId+"/medelys/ws/setearcontnotificaciones_android.php";

	public static void setUser(String user){

		StrUser = user;
	}

	public static String getStrUser(){

		return StrUser;
	}

	public static void setPassUser(String pass){

		StrPassUser = pass;
	}

	public static String getStrPassUser(){

		return StrPassUser;
	}

	public static void setRutUser(String rut){

		RutUser = rut;
	}

	public static String getRutUser(){

		return RutUser;
	}

	public static void setSendUser(String send){

		SendUser = send;
	}

	public static String getSendUser(){

		return SendUser;
	}

	public static void setIdUser(String Id){

		IdUser = Id;
	}

	public static String getIdUser(){

		return IdUser;
	}

	public static void setemailUser(String email){

		emailUser = email;
	}

	public static String getemailUser(){

		return emailUser;
	}

	public static void setUserClientePago(int userClientePago){

		UserClientePago = userClientePago;
	}

	public static int getUserClientePago(){

		return UserClientePago;
	}

	public static void setPermisoActivarSonora(int permisoActivarSonora){

		PermisoActivarSonora = permisoActivarSonora;
	}

	public static int getPermisoActivarSonora(){

		return PermisoActivarSonora;
	}

	public static void setNivelAcceso(int nivelAcceso){

		NivelAcceso = nivelAcceso;
	}

	public static int getNivelAcceso()
	{

		return NivelAcceso;
	}

	// Host
	public static final String HOST = "alarmserver.example";

	private static final int PUERTO_HOST = 80;
	
	public static String getHost(){
		return HOST;
	}
	
	public static final int PUERTO = 8575;
	
	public static int getPuerto(){
		return PUERTO;
	}

	// HostComand
	public static final String HOST_COMAND = "alarmserver.example";

	/**
	 * HOST_COMAND holds the same host string as HOST but is a separate constant, so the two can be
	 * changed independently.
	 */
	public static String getHostCom(){
		return HOST_COMAND;
	}

	public static final int PUERTO_COMAND = 9779;

	public static int getPuertoCom(){
		return PUERTO_COMAND;
	}

	/**
	 * CODIGO_DETALLE and CODIGO_ACTUALIZACION are distinct ints, so code comparing against them
	 * can tell the two cases apart.
	 */
	public static final int CODIGO_DETALLE = 100;
	public static final int CODIGO_ACTUALIZACION = 101;
	public static final String EXTRA_ID = "IDEXTRA";
}
