/*
 * Shows one tracking event on an OpenStreetMap map. onCreate loads the osmdroid configuration and
 * inflates the layout. It sets up the MapView with Mapnik tiles at zoom 17 and reads the Evento
 * passed under the extra "evento". It then pans to the event's coordinates and adds two overlays:
 * a tappable item for the event and a minimap. The event is kept in a field so that
 * addMarcadorPersonalizado, called after it is read, can build the item from it.
 */
package com.example.wespada.condorservicio.ui.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.example.wespada.condorservicio.R;
import com.example.wespada.condorservicio.modelo.Evento;

import java.util.ArrayList;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MinimapOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class AMainMapOpenstreet extends Activity {
    private MapView osm;
    private LocationManager locationManager;
    private MapController mc;
    /**
     * Set from the launching intent in onCreate; addMarcadorPersonalizado reads it, so it must be
     * assigned before that call.
     */
    private Evento evento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //carga la configuracion de preferencias
        Context ctx = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The configuration is loaded before setContentView so that the MapView inflated from the
        // layout already sees these settings.
        org.osmdroid.config.Configuration.getInstance().load(ctx, prefs);

        setContentView(R.layout.activity_amain_map_openstreet);

        // vincula el MapView del layout
        osm = findViewById(R.id.openmapview);
        osm.setTileSource(TileSourceFactory.MAPNIK);
        osm.setBuiltInZoomControls(true);
        osm.setMultiTouchControls(true);
        // getController returns osmdroid's controller interface; the cast narrows it to
        // MapController, which is then used for zoom and animateTo.
        mc = (MapController) osm.getController();
        mc.setZoom(17);

        Intent i = getIntent();
        // The caller must put a Parcelable Evento under the key "evento"; every later step in
        // onCreate reads it.
        evento = i.getParcelableExtra("evento");
        Log.d("logopenmap", "2.002.- Cargar punto con parametros ****** movil = " + evento.getMovil() + "\n " +
                "alarma = " + evento.getAlarma() + "\n" +
                " velocidad = " + evento.getVelocidad() + "\n" +
                " fecha= " + evento.getFecha() + "\n" +
                " Latitud= " + evento.getLatitud() + "\n" +
                " Longitud=" + evento.getLongitud());


        GeoPoint startPoint = new GeoPoint(evento.getLatitud(), evento.getLongitud());
        // Pans with animation to the event position, keeping the zoom level set above.
        mc.animateTo(startPoint);

        /*************************************************** Añadir marcador personalizado*/
        addMarcadorPersonalizado();

        /******************************************************** mapa minipreview*/
        getMarcadorMiniatura();
    }

    /**
     * Wraps the event in a one-item list. The title is the vehicle from getMovil, the snippet is
     * the alarm plus the date on a new line, and the point is the event's latitude and longitude.
     * The list goes into a focus overlay wired to myOnItemGestureListener.
     */
    private void addMarcadorPersonalizado() {
        String descripcion = evento.getAlarma() + " \n " + evento.getFecha();
        ArrayList<OverlayItem> equipos = new ArrayList<>();
        equipos.add(
                new OverlayItem(
                        evento.getMovil(), descripcion,
                        new GeoPoint(evento.getLatitud(), evento.getLongitud())
                )
        );

        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this, equipos, myOnItemGestureListener);
        osm.getOverlays().add(mOverlay);
        // With focus on tap, a tap also draws the item's focus box showing its title and snippet,
        // besides firing the listener.
        mOverlay.setFocusItemsOnTap(true);
    }

    /**
     * This field is initialised when the activity object is constructed, before onCreate, so it is
     * non-null when addMarcadorPersonalizado passes it to the overlay.
     */
    ItemizedIconOverlay.OnItemGestureListener<OverlayItem> myOnItemGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {
            Toast.makeText(AMainMapOpenstreet.this.getApplication(),
                    "Alerta: " + item.getSnippet() + "\n" + "Dispositivo: " + item.getTitle() + "\n" + "Coordenadas: " + item.getPoint(), Toast.LENGTH_LONG
            ).show();
            // Returning true consumes the tap so it does not reach overlays below or the map.
            return true;
        }

        @Override
        public boolean onItemLongPress(int index, OverlayItem item) {
            // Returning false leaves long presses unhandled, so they pass on to other overlays and
            // the map.
            return false;
        }
    };

    private void getMarcadorMiniatura() {
        // Shares the main map's tile-request handler so the minimap redraws when tiles finish
        // loading.
        MinimapOverlay minimapOverlay = new MinimapOverlay(this, osm.getTileRequestCompleteHandler());
        // The minimap is drawn 5 zoom levels out from the main map: at zoom 17 it shows level 12.
        minimapOverlay.setZoomDifference(5);
        minimapOverlay.setHeight(200);
        minimapOverlay.setWidth(200);
        osm.getOverlays().add(minimapOverlay);
    }

    /**
     * Places a single standard marker at p, replacing everything on the map.
     */
    public void addMarcador(GeoPoint p) {
        Marker startMarker = new Marker(osm);
        startMarker.setPosition(p);
        // The anchor is centred horizontally and at the bottom edge vertically, so the tip of the
        // pin sits on p.
        startMarker.setAnchor(Marker.ANCHOR_CENTER, 1.0f);
        // Clearing removes every overlay, including the event item and the minimap added in
        // onCreate.
        osm.getOverlays().clear();
        osm.getOverlays().add(startMarker);
        // Forces a redraw so the new overlay list appears at once.
        osm.invalidate();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_amain_map_openstreet, menu);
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
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
