// Stand-in for the Google Maps SDK class of this name: the real map needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
