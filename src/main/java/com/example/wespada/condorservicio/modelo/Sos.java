/*
 * Record for one Sos entry. All fields except CuentaDesc are set only by the constructor and then
 * exposed read-only through getters.
 */
package com.example.wespada.condorservicio.modelo;

public class Sos {

        private static final String TAG = Sos.class.getSimpleName();
        private int Id_Sos;
        private String Nom_Sos;
        private int Cod_Cuenta;
        private String CuentaDesc;
        private String Desc_Sos;
        private String Comentarios;
        private int Accion;
        private int Estado;

        /**
         * CuentaDesc is not a parameter, so it stays null until setCuentaDesc is called; with no
         * empty constructor, every Sos gets all seven values at creation.
         */
        public Sos(int id_Sos, String nom_Sos, int cod_Cuenta, String desc_Sos, String comentarios, int accion, int estado){

            Id_Sos = id_Sos;
            Nom_Sos = nom_Sos;
            Cod_Cuenta = cod_Cuenta;
            Desc_Sos= desc_Sos;
            Comentarios = comentarios;
            Accion = accion;
            Estado= estado;
        }

        public int getId_Sos() {
            return Id_Sos;
        }
        public String getNom_Sos() {
            return Nom_Sos;
        }
        public int getCod_Cuenta() {
            return Cod_Cuenta;
        }
        public String getCuentaDesc() { return CuentaDesc; }

        /**
         * The only mutator in the class, letting a caller attach CuentaDesc after construction.
         */
        public void setCuentaDesc(String cuentadesc) {
            CuentaDesc = cuentadesc;
        }
        public String getDesc_Sos() {
            return Desc_Sos;
        }

        public String getComentarios() { return Comentarios; }

        public int getAccion() {
            return Accion;
        }

        public int getEstado() {
            return Estado;
        }
}
