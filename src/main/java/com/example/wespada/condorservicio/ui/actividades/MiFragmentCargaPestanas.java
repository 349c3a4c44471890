/*
 * Feeds a two-tab pager whose tabs list alarms and states for one account and device. Setear
 * writes the account, user and device codes into static fields shared by every adapter and
 * fragment. getItem only gives each PestanaFragment its tab index. Each fragment reads those
 * static values when its view is built, posts them to Constantes.GET or Constantes.EVE, and stores
 * the reply through DaoAlarmas or DaoEstado. It then lists the stored rows, and a tap opens the
 * map for that row. Setear must therefore run before the fragments build their views, or they send
 * whatever values were set last.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.Alarma;
import com.example.wespada.condorservicio.modelo.Estado;
import com.example.wespada.condorservicio.modelo.Evento;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.tools.Utilidades;
import com.example.wespada.condorservicio.ui.DAO.DaoAlarmas;
import com.example.wespada.condorservicio.ui.DAO.DaoEstado;
import com.example.wespada.condorservicio.web.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pestañas del MainMenu: 0 = Alarmas (Constantes.GET), 1 = Estados (Constantes.EVE).
 * MainMenu crea un adaptador nuevo con el mismo FragmentManager cada vez que cambia el movil, asi
 * que los fragmentos se vuelven a adjuntar: leen cuenta/equipo del ultimo Setear en onCreateView.
 */
public class MiFragmentCargaPestanas extends FragmentPagerAdapter {
    /**
     * Its length fixes the tab count at 2, and the pager asks only for positions 0 and 1, so
     * getPageTitle and the log lookup stay in range.
     */
    private static final String[] TITULOS = {"Alarmas", "Estados"};
    /**
     * Static, so a single set of values serves every tab and adapter instance; the last Setear
     * overwrites the previous ones.
     */
    private static String strcuenta, strcodusuario, strcodequipo;

    public MiFragmentCargaPestanas(FragmentManager fm) {
        super(fm);
    }

    /** activity no se usa. */
    public static void Setear(Activity activity, String cuenta, String codusuario, String codequipo) {
        Log.d("chamberleko", "MiFragmentCargaPestanas Setear cuenta: " + cuenta + " codusuario: " + codusuario + " codequipo: " + codequipo);
        // Tabs already showing keep their old list; only views built after this call use the new
        // codes.
        strcuenta = cuenta;
        strcodusuario = codusuario;
        strcodequipo = codequipo;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The tab index travels in the fragment arguments, which the FragmentManager keeps when it
        // recreates the fragment.
        args.putInt("pestana", position);
        PestanaFragment fragment = new PestanaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITULOS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITULOS[position];
    }

    /** Lista de alarmas (pestaña 0) o de estados (pestaña 1) de la cuenta/equipo actuales. */
    public static class PestanaFragment extends Fragment {
        private Gson gson = new Gson();
        // por fila: movil, codigo alarma, velocidad, fecha, latitud, longitud
        private List<String[]> filas = new ArrayList<>();
        private Context ctx;
        private int pestana;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View vista = inflater.inflate(R.layout.lista, container, false);
            ctx = getContext();
            // This index picks the endpoint, the DAO and the JSON key used for this tab.
            pestana = getArguments().getInt("pestana");
            final ListView lvLista = vista.findViewById(R.id.lvLista);
            // Clicks can only reach rows after an adapter is set, and the adapter is built from
            // filas, so filas.get(i) always exists for a visible item.
            lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    abrirMapa(filas.get(i));
                }
            });
            cargarLista(lvLista);
            return vista;
        }

        private void cargarLista(final ListView lvLista) {
            Log.d("chamberleko", "PestanaFragment " + TITULOS[pestana] + " cuenta: " + strcuenta + " codequipo: " + strcodequipo);
            Map<String, String> params = new HashMap<>();
            params.put("cuenta", strcuenta);
            params.put("codusuario", strcodusuario);
            params.put("codequipo", strcodequipo);

            JSONObject parameters = new JSONObject(params);
            // Tab 0 posts to Constantes.GET; any other index posts to Constantes.EVE.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    pestana == 0 ? Constantes.GET : Constantes.EVE,
                    parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("estado").equals("1")) {
                                    // Must come before the loop below, which reads the filas this
                                    // call has just rebuilt.
                                    guardarFilas(response);
                                    List<String> textos = new ArrayList<>();
                                    for (String[] fila : filas) {
                                        // Each line is movil, alarm description and date, e.g.
                                        // {"M1","5",…,"X"} shows "M1 - " + GetAlarmaDesc(5) + " -
                                        // X"; the code in fila[1] must parse as an int.
                                        textos.add(fila[0] + " - " + Utilidades.GetAlarmaDesc(Integer.parseInt(fila[1])) + " - " + fila[3]);
                                    }
                                    // ctx is the context captured in onCreateView.
                                    lvLista.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, textos));
                                } else {
                                    Log.d("chamberleko", "PestanaFragment estado: " + response.getString("estado"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("chamberleko", "onErrorResponse PestanaFragment: " + error);
                        }
                    }
            );
            VolleySingleton.getInstance(ctx).addToRequestQueue(jsonRequest);
        }

        /** Guarda la respuesta en la base local y deja en filas lo que el DAO devuelve. */
        private void guardarFilas(JSONObject response) throws JSONException {
            // Cleared first so rows from an earlier reply never mix with the new ones.
            filas.clear();
            if (pestana == 0) {
                DaoAlarmas dao = new DaoAlarmas(ctx);
                dao.eliminaRegistros();
                // Gson turns the "alarmas" array into Alarma objects for the DAO, and the rows are
                // then read back from the DAO after it has stored them.
                dao.poblarAlarmas(gson.fromJson(response.getJSONArray("alarmas").toString(), Alarma[].class));
                for (Alarma a : dao.getAllAlarmas()) {
                    filas.add(new String[]{a.getStrMovil(), a.getCodAlarma(), a.getVelocidad(), a.getFecAlerta(), a.getLatitud(), a.getLongitud()});
                }
            } else {
                DaoEstado dao = new DaoEstado(ctx);
                dao.eliminaRegistros();
                // The states tab reads its array from the key "eventos".
                dao.poblarEstados(gson.fromJson(response.getJSONArray("eventos").toString(), Estado[].class));
                for (Estado e : dao.getAllEstados()) {
                    filas.add(new String[]{e.getStrMovil(), e.getCodAlarma(), e.getVelocidad(), e.getFecAlerta(), e.getLatitud(), e.getLongitud()});
                }
            }
        }

        private void abrirMapa(String[] fila) {
            // The map receives the alarm description rather than its numeric code, and latitude
            // and longitude as doubles parsed from the stored text.
            Evento evento = new Evento(fila[0], Utilidades.GetAlarmaDesc(Integer.parseInt(fila[1])), fila[2], fila[3],
                    Double.parseDouble(fila[4]), Double.parseDouble(fila[5]));
            Intent intent = new Intent(ctx, AMainMapOpenstreet.class);
            // AMainMapOpenstreet receives the Evento under the extra key "evento".
            intent.putExtra("evento", evento);
            startActivity(intent);
        }
    }
}
