/*
 * Places one marker at the coordinates passed in the starting intent. onCreate inflates the layout
 * and asks the map fragment for its map asynchronously. onMapReady then runs later, parses the
 * extras, adds a marker titled with the app name and centres the camera on it. The back arrow and
 * back key leave with the same slide-out animation.
 */
package com.misano.ebs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elnoro.varel.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the restaurant on a map, at the extras "lat" and "lng" (numbers as strings).
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maps);

		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// The cast only succeeds if the layout declares a SupportMapFragment with the id map.
		// getMapAsync calls onMapReady on this activity once the map exists.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// If an extra is missing, parseDouble throws NullPointerException; if it is not numeric,
		// it throws NumberFormatException. For example, "48.1" becomes 48.1.
		LatLng restaurant = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lng")));
		googleMap.addMarker(new MarkerOptions().position(restaurant).title(getString(R.string.app_name)));
		// Moves the camera instantly, without animation, to the marker at zoom level 15, which is
		// street scale on Google Maps.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurant, 15));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This keeps the back key's exit animation the same as the back arrow's.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
