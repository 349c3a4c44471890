/*
 * Main screen with a tabbed ViewPager and a toolbar spinner of mobiles. onCreate copies the
 * account, mail, ids and two parallel arrays from the intent extras into static fields. If no
 * account is available, it rebuilds them from the local user record 1L, hands off to Fm_cboMovil
 * through procesarComboMovilLocal and returns before building the UI. Otherwise it fills the
 * spinner from Moviles, rebuilds the tab adapter with the matching CodEqui entry on each
 * selection, requests READ_PHONE_STATE, registers the Firebase token with the device ANDROID_ID
 * and starts the notification service. The menu reloads the tabs or opens other activities,
 * passing the account values.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.UserApp;
import com.example.wespada.condorservicio.tools.Constantes;
import com.example.wespada.condorservicio.ui.DAO.DaoUserApp;
import com.example.wespada.condorservicio.ui.fragmentos.Fm_cboMovil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MainMenu extends AppCompatActivity {

    private Menu menu;
    private Context context;
    /**
     * Stays 0 within this class, so the selection handler always asks for the first tab.
     */
    private static int IdTab = 0;
    private static Activity myactivity;
    private static final int FLAG_ACTIVITY_NEW_TASK = 1;

    /**
     * These are static, so they outlive this instance. Because an extra only overwrites its field
     * when present, a launch missing an extra keeps the value from an earlier launch.
     */
    private static String strcuenta, strmail, CodCuen, idequipo;
    /**
     * Parallel arrays: the spinner position that shows Moviles[i] selects CodEqui[i].
     */
    private static String[] Moviles, CodEqui;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("chamberleko", "MainMenu onRestart: " );
    }

    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
    }

    /**
     * Returns the pager to its first page; the adapter is left as it is.
     */
    private void recargaTabs() {

        ViewPager objViewPager = findViewById(R.id.viewpager);
        TabLayout objTabLayout = findViewById(R.id.appbartabs);

        //******Mostrar siempre pestaña 1
        objViewPager.setCurrentItem(0);
    }

    /**
     * Starts the notification service with codalarma -1 and the device id; any exception from
     * startService is only logged, so the screen keeps loading.
     */
    private void  setearGloboNotificacion(String imei_dispositivo){
        Intent service = new Intent(context, AguaitameServInterfazNotificacion.class);
        service.putExtra("codalarma",-1);
        service.putExtra("imei_dispositivo",imei_dispositivo);

        try{
            context.startService(service);
        }catch(Exception e){
            Log.d("tag_notificacion_CRE","0.- eRRor al ejecutar servicio notificacion ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);

        // Each extra is read only if present, leaving the static value otherwise.
        if (getIntent().hasExtra("cuenta"))
            strcuenta = getIntent().getStringExtra("cuenta");
        if (getIntent().hasExtra("mail"))
            strmail = getIntent().getStringExtra("mail");
        if (getIntent().hasExtra("idCuenta"))
            CodCuen = getIntent().getStringExtra("idCuenta");
        if (getIntent().hasExtra("idEquipo"))
            idequipo = getIntent().getStringExtra("idEquipo");
        if (getIntent().hasExtra("arrMoviles"))
            Moviles = getIntent().getStringArrayExtra("arrMoviles");
        if (getIntent().hasExtra("arrCodEqui"))
            CodEqui = getIntent().getStringArrayExtra("arrCodEqui");

        Log.d("tag_notificacion_CRE", "cuenta ---- : " + strcuenta);
        Log.d("tag_notificacion_CRE", "strmail ---- : " + strmail);
        Log.d("tag_notificacion_CRE", "CodCuen ---- : " + CodCuen);
        Log.d("tag_notificacion_CRE", "idequipo ---- : " + idequipo);
        Log.d("tag_notificacion_CRE", "Moviles ---- : " + Moviles);
        Log.d("tag_notificacion_CRE", "CodEqui ---- : " + CodEqui);

        context = getApplicationContext();
        // A null account means neither these extras nor an earlier launch supplied one, so the
        // stored local user is used.
        if (strcuenta == null) {
            DaoUserApp objusr = new DaoUserApp(context);
            UserApp userlogin = objusr.getPersona(1L);

            strcuenta = userlogin.getIdcuenta();
            strmail = userlogin.getEmail();
            idequipo = "0";
            try {
                // If reading the group code throws, onCreate returns with only the content view
                // set and the Constantes values untouched.
                CodCuen = Integer.toString(userlogin.getCod_grupo());
            }catch (Exception ex)
            {
                return;
            }

            Constantes.setIdUser(String.valueOf(userlogin.getId_externa()));
            Constantes.setemailUser(userlogin.getEmail());

            // This finishes the activity and loads the local mobile list; the return below skips
            // the toolbar, tabs and notification setup.
            procesarComboMovilLocal(userlogin);

            Log.d("mho_socke", "MainMenu nueva carga strcuenta: " + strcuenta +" \n strmail: " + strmail + " \n CodCuen: " + CodCuen + "\n idequipo: " + idequipo);
            new MainActivity().getFragmentManager();
            return;
        }

        //********COMBO BOX MOVILES APPBAR****************
        Toolbar tool = findViewById(R.id.appbar);
        setSupportActionBar(tool);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        Spinner spin = findViewById(R.id.CmbToolbar);
        ArrayAdapter<String> adapterSpinner =
                new ArrayAdapter<>(ab.getThemedContext(), R.layout.appbar_filter_title, Moviles);
        adapterSpinner.setDropDownViewResource(R.layout.appbar_filter_list);

        spin.setAdapter(adapterSpinner);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Setear is also called on the class at 520, so it is static. The codes stored
                // here for the chosen equipment are in place before the new adapter is created and
                // set on the pager.
                MiFragmentCargaPestanas objPestana = new MiFragmentCargaPestanas(getSupportFragmentManager());
                objPestana.Setear(MainMenu.this, strcuenta, CodCuen, CodEqui[i]); // activitty, cuenta, codusuario, codequipo
                objPestana.getItem(IdTab);
                TabLayout objTabLayout = findViewById(R.id.appbartabs);
                ViewPager objViewPager = findViewById(R.id.viewpager);
                objTabLayout.setupWithViewPager(objViewPager);

                MiFragmentCargaPestanas adaptador = new MiFragmentCargaPestanas(getSupportFragmentManager());
                objViewPager.setAdapter(adaptador);
                // Keeps the chosen equipment code in the static field.
                idequipo = CodEqui[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Seeds the account with "0" codes for the first adapter; Android normally fires
        // onItemSelected once for the spinner's initial position after layout, which then replaces
        // them.
        MiFragmentCargaPestanas.Setear(this, strcuenta, "0", "0");
//------------------.setupWithViewPager(objViewPager)---------------
        ViewPager objViewPager = findViewById(R.id.viewpager);
        MiFragmentCargaPestanas adaptador = new MiFragmentCargaPestanas(getSupportFragmentManager());
        objViewPager.setAdapter(adaptador);

//-----------------Preparación TABS--------------------
        TabLayout objTabLayout = findViewById(R.id.appbartabs);
        // Scrollable mode lets tabs overflow the screen width instead of being squeezed.
        objTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        objTabLayout.setupWithViewPager(objViewPager);

//------------INICIO NOTIFICACION-------------
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("tag_notificacion", "No se tiene permiso.");
            // The permission request is asynchronous; setup continues without waiting for the
            // answer, and 225 is the request code.
            ActivityCompat.requestPermissions(MainMenu.this, new String[]{
                    android.Manifest.permission.READ_PHONE_STATE}, 225);
        } else {
            Log.i("tag_notificacion", "Se tiene permiso!");
        }

        //*******Obtener identificador del dispositivo (ANDROID_ID)*****
        String imei_dispositivo = obtenerSerialAndroid();

        // Passing the activity ties the success listener to its lifecycle. The token handed on is
        // read again through getToken inside the callback rather than taken from instanceIdResult.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(MainMenu.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Log.i("tag_notificacion", "1.- newToken recibido, imei_dispositivo: " + imei_dispositivo);
                        AguaitameInterfazNotificacion obj = new AguaitameInterfazNotificacion();
                        obj.confirmarTokenLocal_y_Externa(FirebaseInstanceId.getInstance().getToken(), context, imei_dispositivo);
                    }
                });
        // The notification service starts right away and does not wait for the token callback
        // above.
        setearGloboNotificacion(imei_dispositivo);
    }

    /**
     *
     * @return hex identificador del telefono
     */
    private String obtenerSerialAndroid(){
        return Settings.Secure.getString(
            getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }


    /**
     * Same sequence as in LoginActivity: sets RESULT_OK, finishes, then configures Fm_cboMovil and
     * loads the account's mobiles from local data.
     */
    private String procesarComboMovilLocal(UserApp userlogin) {

        Log.d("login_reg", "procesarComboMovilLocal: " + userlogin.getIdcuenta() + " meil: " + userlogin.getEmail());
        setResult(RESULT_OK);//se esta logeando correctamente
        finish();

        Fm_cboMovil obj = new Fm_cboMovil();
        obj.Setear(this, userlogin.getIdcuenta(), userlogin.getEmail());
        Log.d("login_reg", "procesarComboMovilLocal userlogin.getIdcuenta(): " + userlogin.getIdcuenta() + " userlogin.getEmail(): " + userlogin.getEmail());

        obj.cargarListaMovilesLocal(userlogin.getIdcuenta(), String.valueOf(userlogin.getId_externa()));

        return userlogin.getIdcuenta();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // The refresh item only resets the pager page. The two password items pass the same three
        // account extras to different activities.
        switch (item.getItemId()) {
            case R.id.mnu_actualizar:
                recargaTabs();
                Toast.makeText(MainMenu.this, "[ Listado Actualizado ]", Toast.LENGTH_SHORT).show();
                break;
            case R.id.mnu_newpassInye:
                intent = new Intent(MainMenu.this, NewRutActivity.class);
                intent.putExtra("cuenta", strcuenta);
                intent.putExtra("mail", strmail);
                intent.putExtra("idcuen", CodCuen);
                startActivity(intent);
                Log.d("chamberleko", "$$$$$$   Nueva Password  Rut=>> cuena:" + strcuenta + " mail:" + strmail + " idcuenta:" + CodCuen);
                break;
            case R.id.mnu_newpassMail:
                intent = new Intent(MainMenu.this, NewMailActivity.class);
                intent.putExtra("cuenta", strcuenta);
                intent.putExtra("mail", strmail);
                intent.putExtra("idcuen", CodCuen);
                startActivity(intent);
                Log.d("chamberleko", "$$$$$$   Nueva Password Mail =>> Item del menu->" + item + " item.getItemId()->" + item.getItemId());
                break;

            case R.id.mnu_contactos:
                intent = new Intent(MainMenu.this, Agenda.class);
                startActivity(intent);
                break;
            case R.id.mnu_acerca:
                intent = new Intent(MainMenu.this, Acerca.class);
                startActivity(intent);
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
