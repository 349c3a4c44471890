/*
 * Holds the logged-in user's account profile. The full constructor fills it, or the no-argument
 * one leaves it empty, and there are no setters. DaoUserApp maps each field to a column of the
 * usuario table in the same order as the constructor parameters. Adding a field therefore means
 * updating the constructor, the table schema, COLUMNAS and both mapping methods there. getSendUser
 * joins three of the fields into a single star-separated identity string.
 */
package com.example.wespada.condorservicio.modelo;

public class UserApp {
    private static final String TAG = UserApp.class.getSimpleName();
    private int Id_externa;
    private String Rut;
    private String Idcuenta;
    private String Nombre;
    private String Email;
    private String Pass;
    private String Fono;
    private int Nivel_acceso;
    private int Activo;
    private String Direccion;
    private int Cliente_pago;
    private int Check_activa_sonora;
    private int Cod_grupo;
    private int Cod_vehiculos;
    private int Cod_familia;
    private int Tot_contactos;
    private int Cod_comunal;
    private int Cod_regional;
    private String Nom_icono;
    private int Config_origen;

    public UserApp(int id_externa, String rut, String idcuenta, String nombre, String email, String pass, String fono,
                   int nivel_acceso, int activo, String direccion, int cliente_pago, int check_activa_sonora,
                   int cod_grupo, int cod_vehiculos, int cod_familia, int tot_contactos, int cod_comunal,
                   int cod_regional, String nom_icono, int config_origen) {
        Id_externa = id_externa;
        Rut = rut;
        Idcuenta = idcuenta;
        Nombre = nombre;
        Email = email;
        Pass = pass;
        Fono = fono;
        Nivel_acceso = nivel_acceso;
        Activo = activo;
        Direccion = direccion;
        Cliente_pago = cliente_pago;
        Check_activa_sonora = check_activa_sonora;
        Cod_grupo = cod_grupo;
        Cod_vehiculos = cod_vehiculos;
        Cod_familia = cod_familia;
        Tot_contactos = tot_contactos;
        Cod_comunal = cod_comunal;
        Cod_regional = cod_regional;
        Nom_icono = nom_icono;
        Config_origen = config_origen;
    }

    /**
     * Leaves every int at 0 and every String at null. DaoUserApp.getPersona returns such an
     * instance when no stored row matches, so an id_externa of 0 reads as no user.
     */
    public UserApp() {

    }

    public int getId_externa() { return Id_externa; }
    public String getRut() { return Rut; }
    public String getIdcuenta() { return Idcuenta; }
    public String getNombre() { return Nombre; }
    public String getEmail() { return Email; }
    public String getPass() { return Pass; }
    public String getFono() { return Fono; }
    public int getNivel_acceso() { return Nivel_acceso; }
    public int getActivo() { return Activo; }
    public String getDireccion() { return Direccion; }
    public int getCliente_pago() { return Cliente_pago; }
    public int getCheck_activa_sonora() { return Check_activa_sonora; }
    public int getCod_grupo() { return Cod_grupo; }
    public int getCod_vehiculos() { return Cod_vehiculos; }
    public int getCod_familia() { return Cod_familia; }
    public int getTot_contactos() { return Tot_contactos; }
    public int getCod_comunal() { return Cod_comunal; }
    public int getCod_regional() { return Cod_regional; }
    public String getNom_icono() { return Nom_icono; }
    public int getConfig_origen() { return Config_origen; }

    // cadena de identificacion que se envia al servidor: rut*id_externa*idcuenta
    public String getSendUser() {
        // For Rut "12", Id_externa 7 and Idcuenta "A" the result is "12*7*A". A null Rut or
        // Idcuenta appears as the text "null", and the int part is never empty.
        return Rut + "*" + Id_externa + "*" + Idcuenta;
    }
}
