// Stand-in for the Google Maps SDK class of this name: the real map needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    TextView view;
    final StringBuilder titles = new StringBuilder();

    public void setMinZoomPreference(float zoom) {
    }

    public void setMaxZoomPreference(float zoom) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void addMarker(MarkerOptions options) {
        titles.append(options.getTitle()).append('\n');
        if (view != null) {
            view.setText(titles);
        }
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
