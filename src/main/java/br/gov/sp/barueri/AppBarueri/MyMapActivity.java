package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map centred on the city. A tap marks the place and the confirm button answers it to
 * FormActivity in the extras "location" (a Location) and "endereco" (its address, or the
 * coordinates when the Geocoder gives none).
 */
public class MyMapActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static final LatLng BARUERI = new LatLng(-23.511361, -46.87355);
    private GoogleMap mapa;
    // Starts at the centre of the map, so a confirm without a tap answers the city's centre.
    private LatLng ponto = BARUERI;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        geocoder = new Geocoder(this, new Locale("pt", "BR"));

        MapFragment mapFragment = MapFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.mapa, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(BARUERI, 14));
        mapa.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        ponto = latLng;
        if (mapa != null) {
            mapa.clear();
            mapa.addMarker(new MarkerOptions().position(latLng));
        }
    }

    public void confirmar(View v) {
        Location location = new Location("mapa");
        location.setLatitude(ponto.latitude);
        location.setLongitude(ponto.longitude);

        String endereco = ponto.latitude + ", " + ponto.longitude;
        try {
            List<Address> enderecos = geocoder.getFromLocation(ponto.latitude, ponto.longitude, 1);
            if (enderecos != null && !enderecos.isEmpty()) {
                endereco = enderecos.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // Sem rede: fica com as coordenadas
        }

        Intent data = new Intent();
        data.putExtra("location", location);
        data.putExtra("endereco", endereco);
        setResult(RESULT_OK, data);
        finish();
    }
}
