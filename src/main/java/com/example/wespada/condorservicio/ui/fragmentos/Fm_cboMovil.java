package com.example.wespada.condorservicio.ui.fragmentos;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.example.wespada.condorservicio.modelo.Movil;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.ui.DAO.DaoCboMovil;
import com.example.wespada.condorservicio.ui.actividades.AServicioTxExterno;
import com.example.wespada.condorservicio.ui.actividades.MainMenu;

import java.util.List;

/**
 * Combo de moviles del MainMenu. Se usa como objeto simple (nunca se adjunta): la actividad
 * recibida en Setear es su contexto.
 */
public class Fm_cboMovil extends Fragment {

    private Activity actividad;
    private String strcuenta;
    private String strmail;

    public void Setear(Activity activity, String cuenta, String mail) {
        actividad = activity;
        strcuenta = cuenta;
        strmail = mail;
        Log.d("login_reg", "Fm_cboMovil Setear cuenta: " + cuenta + " mail: " + mail);
    }

    /**
     * Arma el combo con los moviles guardados localmente y abre MainMenu con los mismos extras
     * que envia AServicioTxExterno.
     */
    public void cargarListaMovilesLocal(String cuenta, String idUser) {
        Log.d("login_reg", "Fm_cboMovil cargarListaMovilesLocal cuenta: " + cuenta + " idUser: " + idUser);
        List<Movil> allIMovil = new DaoCboMovil(actividad).getAllComboMovil();

        // la primera posición es la entrada general del combo
        String[] Moviles = new String[allIMovil.size() + 1];
        String[] CodEqui = new String[allIMovil.size() + 1];
        Moviles[0] = "Empresa Ejemplo ©";
        CodEqui[0] = "0";
        for (int i = 1; i < Moviles.length; i++) {
            Moviles[i] = allIMovil.get(i - 1).getEquipoDesc().replace("_", " ");
            CodEqui[i] = String.valueOf(allIMovil.get(i - 1).getId());
        }
        String idCuenta = allIMovil.isEmpty() ? "0" : String.valueOf(allIMovil.get(0).getCodCuenta());

        Intent intent = new Intent(actividad, MainMenu.class);
        intent.putExtra("cuenta", cuenta);
        intent.putExtra("mail", strmail);
        intent.putExtra("idCuenta", idCuenta);
        intent.putExtra("idEquipo", "0");
        intent.putExtra("arrMoviles", Moviles);
        intent.putExtra("arrCodEqui", CodEqui);
        actividad.startActivity(intent);
    }

    /** El servicio trae los moviles (WISEL), los guarda y abre MainMenu. */
    public void cargarListaMovilesExterna() {
        Log.d("login_reg", "Fm_cboMovil cargarListaMovilesExterna cuenta: " + strcuenta + " idUser: " + Constantes.getIdUser());
        Intent service = new Intent(actividad, AServicioTxExterno.class);
        service.putExtra("ejecutar_accion", "cargarListaMovilesExterna");
        service.putExtra("id_user", Constantes.getIdUser());
        service.putExtra("cuenta", strcuenta);
        service.putExtra("mail", strmail);
        actividad.startService(service);
    }
}
