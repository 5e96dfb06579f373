// Stand-in for the Google Maps SDK class of this name: the real map needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
