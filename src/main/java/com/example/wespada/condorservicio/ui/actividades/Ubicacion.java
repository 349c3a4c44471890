/*
 * Obtains the phone's latitude and longitude from the platform location providers and keeps them
 * for the two getters. The constructor checks permission and provider state, then calls
 * newgetLocation. That method registers this object for GPS updates, and for network updates when
 * GPS has no cached fix, and returns a last-known fix. getMejorLocation then re-reads that fix's
 * provider into the coordinate fields. Afterwards each onLocationChanged callback stores the
 * sending provider in proveedor, and getLocation refreshes the fields from that provider's
 * last-known fix.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.text.DateFormat;
import java.util.Date;

/**
 * The Context must be an Activity whenever location permission is missing, because the constructor
 * casts it to request that permission.
 */
public class Ubicacion implements LocationListener {


    /**
     * Both coordinates start at 0.0 and are overwritten only by a non-null last-known fix. Since
     * 0.0 also means no position, a real fix at 0,0 cannot be told apart from having none.
     */
    private Double Latitud_Celu = 0.0;
    private Double Longitud_Celu = 0.0;
    private boolean locationEnabled;
    private boolean networkOn;
    /**
     * Starts as the network provider and is replaced by the provider of each incoming update, and
     * getLocation reads whatever value is stored here.
     */
    String proveedor;
    LocationManager locationManager;
    private Context ctx;



    public Ubicacion( Context context){

        Log.d("mi_ubicacion", "Latitud,Carga Ubicacion");

        this.ctx = context;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        proveedor = LocationManager.NETWORK_PROVIDER;

        networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locationEnabled = false;
        // When neither fine nor coarse permission is held, fine location is requested through the
        // Activity with request code 1. The answer arrives later in that Activity's permission
        // callback, so the constructor carries on without waiting for the user.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            locationEnabled = true;
            Log.d("mi_ubicacion", "Atento 1 SI Existe Permiso de Ubicacion");
            ActivityCompat.requestPermissions( (Activity)ctx , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }else{
            Log.d("mi_ubicacion", "Atento 2 No Existe Permiso de Ubicacion..");
        }

        // With both GPS and network disabled, a short toast asks the user to turn location on. The
        // rest of the constructor runs in either case.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            locationEnabled = false;
            Toast.makeText(context, "Por favor, Activar servicio de ubicación", Toast.LENGTH_SHORT).show();
        }else{
            locationEnabled = true;
        }

        // Example: with GPS on and a cached GPS fix, that fix is returned and its provider name
        // "gps" makes getMejorLocation read the same provider's last fix into the fields. A null
        // result sets both coordinates to 0.0.
        Location location = newgetLocation();
        if (location != null) {
            getMejorLocation(location.getProvider());
        } else {
            Latitud_Celu = 0.0;
            Longitud_Celu = 0.0;

            Log.d("mi_ubicacion", "Error, Por favor, Activar servicio de ubicación!! "+Latitud_Celu+" <-> "+Longitud_Celu);

        }


    }

    private void getMejorLocation(String provider_disponible){

        Log.d("mi_ubicacion", "1.- proveedor_disponible: "+provider_disponible);
        Location ubicacionConocida = null;

        if (ActivityCompat.checkSelfPermission(this.ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d("mi_ubicacion", "1.1.- Ubicacion conocida: "+ubicacionConocida);
        }

        // Reads the provider's cached fix again instead of using the Location the caller already
        // had. A null result leaves the fields unchanged.
        Location locacion = locationManager.getLastKnownLocation(provider_disponible);
        Log.d("mi_ubicacion", "1.2.- Ubicacion conocida: "+locacion);
        if (locacion != null) {

            Log.d("mi_ubicacion", "2.- Exito en ubicacion");

            Latitud_Celu = locacion.getLatitude();
            Longitud_Celu = locacion.getLongitude();

            String fechaHora = java.text.DateFormat.getDateTimeInstance().format(new Date());

            Log.d("mi_ubicacion", "getMejorLocation Latitud,longitud: ("+locacion.getLatitude()+","+locacion.getLongitude()+") Hora: "+fechaHora);

        }
    }


    /**
     * Returns a cached fix or null. Any exception thrown by the provider calls is printed, and
     * null is returned.
     */
    public Location newgetLocation() {
        Location location = null;
        if (ActivityCompat.checkSelfPermission(this.ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        }
        try
        {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled)
            {
                // A minimum time and distance of zero ask for updates as often as the provider
                // produces them, and each one is delivered to this object's onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);

                if (locationManager != null)
                {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            // The network provider is consulted only when GPS gave no fix, either because GPS is
            // off or because it has nothing cached. Example: with GPS on but no cached fix and
            // network on, the object registers with both providers and the network fix is
            // returned.
            if (isNetworkEnabled && location == null)
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
                if (locationManager != null)
                {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return location;
    }

    /**
     * Reads the last fix of proveedor, the provider of the latest update. When that provider is
     * off, the coordinates reset to 0.0. When it is on but there is no fix, they keep their old
     * values.
     */
    private void getLocation() {

        locationEnabled = false;
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            locationEnabled = true;

        }

        // Only onLocationChanged calls this method, and it sets proveedor just before the call, so
        // this check applies to the provider that delivered that update.
        if(locationManager.isProviderEnabled(proveedor)){
            Log.d("mi_ubicacion", "1.- getLocation");

            Log.d("mi_ubicacion", "2.- getLocation");
            Location locacion = locationManager.getLastKnownLocation(proveedor);
            if (locacion != null) {

                Log.d("mi_ubicacion", "3.- getLocation");
                Log.d("sos", "carga 1 Latitud,longitud");
                Latitud_Celu = locacion.getLatitude();
                Longitud_Celu = locacion.getLongitude();

                String fechaHora = java.text.DateFormat.getDateTimeInstance().format(new Date());

                Log.d("mi_ubicacion", "Latitud,longitud: ("+locacion.getLatitude()+","+locacion.getLongitude()+") Hora: "+fechaHora);

            }

        }else{
            Log.d("mi_ubicacion", "carga 3 Latitud,longitud");
            Latitud_Celu = 0.0;

            Longitud_Celu = 0.0;
            Log.d("mi_ubicacion", "carga 4 Latitud,longitu: "+Latitud_Celu+" <-> "+Longitud_Celu);

        }

    }

    /**
     * Both getters return the last stored values, or 0.0 when no fix has been read, without
     * querying the providers.
     */
    public Double getLatitud_Celu() {
        return Latitud_Celu;

    }

    public Double getLongitud_Celu() {

        return Longitud_Celu;
    }



    /**
     * The coordinates come from getLocation's last-known read of the provider that sent the update.
     */
    @Override
    public void onLocationChanged(Location location) {
        MainActivity mainActivity = new MainActivity();
        FragmentManager manager = mainActivity.getFragmentManager();
        Log.d("milog","llamada a MainActivity");
        // vuelve a leer la última ubicación conocida del proveedor que envió la actualización
        proveedor = location.getProvider();
        getLocation();
    }

    /**
     * A provider being disabled does not change the fields, and getLocation runs only on an
     * update. The coordinates therefore keep their last values until another update arrives.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


}
