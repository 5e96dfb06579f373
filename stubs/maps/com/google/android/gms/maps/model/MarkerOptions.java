// Stand-in for the Google Maps SDK class of this name: the real map needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
