/*
 * Shows an About screen made of a single TextView built in code, with no layout resource.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wespada.condorservicio.BuildConfig;
import com.example.wespada.condorservicio.R;

public class Acerca extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvAcerca = new TextView(this);
        // The version text comes from BuildConfig.VERSION_NAME, so it follows the build settings
        // rather than a string resource.
        tvAcerca.setText(getString(R.string.app_name) + "\nVersión: " + BuildConfig.VERSION_NAME);
        setContentView(tvAcerca);
    }
}
