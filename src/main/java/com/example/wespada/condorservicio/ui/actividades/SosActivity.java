package com.example.wespada.condorservicio.ui.actividades;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.ui.fragmentos.SosFragment;

public class SosActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain R.id.soscontainer for the fragment transaction below.
        setContentView(R.layout.activity_movil);

        Log.d("maho", "onCreate MovilActivity");

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the one tagged "SosFragment", and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.soscontainer, new SosFragment(), "SosFragment")
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("maho", "onResume MovilActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("maho", "onPause MovilActivity");
        // finish() runs whenever the activity leaves the foreground. Coming back to it always
        // needs a fresh start.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("maho", "onDestroy MovilActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_movil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    }
