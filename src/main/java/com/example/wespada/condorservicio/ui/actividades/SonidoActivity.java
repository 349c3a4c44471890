package com.example.wespada.condorservicio.ui.actividades;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wespada.condorservicio.R;

/**
 * No content view is set, so the activity only provides its options menu.
 */
public class SonidoActivity extends AppCompatActivity {
    private boolean ya_alerto = false;
    private Bundle estadoGuardado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so this field is null until the activity
        // is recreated.
        this.estadoGuardado = savedInstanceState;
    }
    /**
     * The aviso argument is ignored; this always returns true.
     */
    public boolean ProcesarAlarma(String aviso) {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sonido, menu);
        Log.d("carnaza", "Sonido onCreateOptionsMenu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("carnaza", "Sonido onOptionsItemSelected");
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
