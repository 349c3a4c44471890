/*
 * Registers a push token for local user row 1. When that user's external id is not 0 and the token
 * is not yet stored locally for that id, the token is inserted locally and sent to the server with
 * the device identifier. In either case the stored tokens for that id are then listed.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.content.Context;

import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.ui.DAO.DaoToken;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;

public class AguaitameInterfazNotificacion {

    public void confirmarTokenLocal_y_Externa(String tokenNotificacion,Context context, String imeiDispositivo){

        DaoToken objDaoToken = new DaoToken(context);
        DaoUserApp daoUserApp = new DaoUserApp(context);
        UserApp noti_personaUserApp = daoUserApp.getPersona(1L);
        String strIDUserNoti = String.valueOf(noti_personaUserApp.getId_externa());

        if(!"0".equals(strIDUserNoti)){

            boolean ExisteToken = objDaoToken.ExisteTokenDDBBLocal(strIDUserNoti, tokenNotificacion);
            if(!ExisteToken){
                objDaoToken.InsertarRegistroTabla(strIDUserNoti, tokenNotificacion);
                objDaoToken.registrarNuevoTokenDDBBExternaHttp(strIDUserNoti, tokenNotificacion, imeiDispositivo);
            }
            objDaoToken.ListarToken(strIDUserNoti);
        }
    }
}
