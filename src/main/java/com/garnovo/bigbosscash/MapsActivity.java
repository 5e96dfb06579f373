/*
 * Shows the logged-in user's position on a map, lists up to ten payment rows, and offers each
 * order within 5 km in a PICK/REJECT dialog. onCreate reads "uid" from the "login" preferences,
 * fills paymentArray through getReport, and starts GPS updates if either location permission is
 * held. Each location update runs DbEntryActivity with the coordinates and uid, waits for its
 * JSON, places markers and passes near orders to confirmOrder. confirmOrder and its button
 * handlers share dialogOpen, taskIndex and lastRejectedId, so only one dialog shows at a time, at
 * most five are shown, and the last rejected order is skipped. Either button restarts BgService.
 */
package com.garnovo.bigbosscash;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    TextView txtLat;
    TextView txtLng;
    String[] rejectlist;
    private GoogleMap mMap;
    private double lat = 0;
    private double lng = 0;
    /**
     * 1 while a confirmOrder dialog is on screen. The PICK and REJECT handlers set it back to 0.
     */
    private int dialogOpen = 0;
    /**
     * Counts the dialogs shown. confirmOrder stops showing dialogs at 5, which matches the length
     * of task. The PICK handler uses slot taskIndex - 1, which is the slot of the dialog just
     * shown.
     */
    private int taskIndex = 0;
    /**
     * The orderid of the most recent REJECT, or 0 before any rejection. confirmOrder skips an
     * order whose id equals it, so only the latest rejection is remembered.
     */
    int lastRejectedId = 0;

    /**
     * Ten placeholder rows. getReport overwrites row i with payment i. If a reply has an eleventh
     * payment, writing index 10 throws, and getReport's catch ends the loop with the first ten
     * rows kept.
     */
    String[] paymentArray = {"fetching..", "fetching..", "fetching..", "fetching..", "fetching..", "fetching..", "fetching..", "fetching..", "fetching..", "fetching.."};

    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Context context;
    DbReadActivity[] task;
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 0;
    SharedPreferences sp;
    String useridl;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Five slots, matching the taskIndex >= 5 limit in confirmOrder.
        task = new DbReadActivity[5];

        sp = this.getSharedPreferences("login", MODE_PRIVATE);
        useridl = sp.getString("uid", "");
        System.out.println("LOGGED IN AS" + useridl);
        // Blocks until the payment report returns, so paymentArray is already filled when the
        // adapter below is built.
        getReport(useridl);

        if (paymentArray.length > 0) {
            // The adapter wraps paymentArray, so the rows written by getReport appear in the list.
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.sample_listview, R.id.label, paymentArray);
            ListView lView = findViewById(R.id.simpleListView);
            lView.setAdapter(adapter);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
        txtLat = findViewById(R.id.textview1);
        Button myOrdersButton = findViewById(R.id.button);

        myOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyOrdersActivity();
            }
        });

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Runs only when neither fine nor coarse permission is held. It asks for both and returns
        // before updates are registered. onRequestPermissionsResult registers them once fine
        // location is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            txtLat = findViewById(R.id.textview1);
            txtLat.setText("NOT PERMITTED");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
            return;
        }

		// GPS updates at least 20000 ms apart, with no minimum distance between them.
		this.locationManager.requestLocationUpdates(
		LocationManager.GPS_PROVIDER, 20000, 0, this);

        getReport(useridl);

    }

    /**
     * Walks the running services and returns true on the first one whose class name equals
     * serviceClass's name. Otherwise it returns false.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs PaymentReportTask with the uid and blocks on get() for its reply. It expects a
     * "payments" array whose entries have orderid, da, payment and paystatus. Any exception, such
     * as non-JSON text, a missing key, or a da shorter than 10 characters for substring, is
     * printed, and rows already written stay in place.
     */
    private void getReport(String useridl) {

        try {
            PaymentReportTask reportTask = new PaymentReportTask();
            reportTask.execute(useridl);

            String orderDetail = reportTask.get();
            System.out.println("ORDERS FETCHED TO MAIN");
            JSONObject jsonObject = new JSONObject(orderDetail);
            JSONArray jsonArray = jsonObject.getJSONArray("payments");
            System.out.println("jsonObject array");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String orderid = jsonObject.getString("orderid");
                String da = jsonObject.getString("da");
                String payment = jsonObject.getString("payment");
                String paystatus = jsonObject.getString("paystatus");
                String paymentLine = da.substring(0, 10) + " ZUX " + payment + " Order Id  " + orderid;
                paymentArray[i] = paymentLine;
            }

        } catch (Exception e) {
            System.out.println("Payement Report Error" + e.getMessage());
        }

    }

    /**
     * Formats with "%1$-ns", which left-justifies s and pads spaces on the right up to n
     * characters. For example, padRight("ab", 4) gives "ab  ".
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * finish() removes this activity, and its onDestroy stops the location updates while MyOrders
     * is open.
     */
    public void openMyOrdersActivity() {
        Intent intent = new Intent(this, MyOrders.class);
        startActivity(intent);
        finish();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The request codes match those used in onCreate. A fine-location grant registers the
            // same 20-second GPS updates that onCreate would have set up.
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    txtLat.setText("Latitude:0, Longitude:0");
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 0, this);
                } else {
                    txtLat.setText("fine location NOT PERMITTED");
                }
                return;
            }
            // A coarse result only reports a denial. It never registers updates.
            case MY_PERMISSIONS_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    txtLat.setText("COARSE location NOT PERMITTED");
                }
                return;
            }
        }
    }

    /**
     * Sends the new position and uid to DbEntryActivity and blocks for a JSON object with an
     * "orders" array. Each order is measured against the current position, and those within 5 km
     * get a red marker and a confirmOrder call. The user's own green marker is added last, so the
     * camera ends centred on the user. mMap is assigned in onMapReady, and any exception here,
     * including one from mMap before that, is caught and printed.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(),
                location.getLongitude());

        Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
        Location orderLocation = new Location(LocationManager.GPS_PROVIDER);

        currentLocation.setLatitude(latLng.latitude);
        currentLocation.setLongitude(latLng.longitude);

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(useridl);

         /** nearby call **/
        DbEntryActivity nearbyTask = new DbEntryActivity(MapsActivity.this);
        try {
            nearbyTask.execute(location.getLatitude(), location.getLongitude(), useridl);

            String orderDetail = nearbyTask.get();
            System.out.println("ORDERS FETCHED TO MAIN");
            JSONObject jsonObject = new JSONObject(orderDetail);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("orders");
                System.out.println("jsonObject array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String orderid = jsonObject.getString("orderid");
                    String phone = jsonObject.getString("phone");
                    String orderList = jsonObject.getString("orderlist");
                    String lat = jsonObject.getString("lat");
                    String lng = jsonObject.getString("lng");
                    String jobType = jsonObject.getString("jobtype");
                    String deliveryFees = jsonObject.getString("deliveryfees");

                    LatLng toPosition2 = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    orderLocation.setLatitude(toPosition2.latitude);
                    orderLocation.setLongitude(toPosition2.longitude);
                    // distanceTo returns metres, and dividing by 1000 gives kilometres. For
                    // example, 3200 m becomes 3.2 km, which passes the 5 km test.
                    float distatnce = currentLocation.distanceTo(orderLocation);
                    distatnce = distatnce / 1000;

                    if (distatnce <= 5) {
                        System.out.println("ORDER RECORD " + orderid + "----Distance=" + distatnce + "----" + orderList);

                        // Markers are only ever added and never removed, so each update adds more
                        // of them.
                        mMap.addMarker(new MarkerOptions().position(toPosition2).title("order id= " + orderid + "----" + distatnce + " km").icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(toPosition2));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                        // This is called for every near order. Because only one dialog may be
                        // open, usually the first eligible order in the list is the one shown.
                        confirmOrder(useridl, orderid, jobType, deliveryFees, orderList);
                    }
                }

                mMap.addMarker(new MarkerOptions().position(latLng).title("I M HERE").icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            } catch (JSONException ex) {
                System.out.println("JSON ERROR" + ex.getMessage());
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Returns -1 when a dialog is already open or orderid equals lastRejectedId, and 0 otherwise,
     * including when the five-dialog limit stops the dialog from showing. Integer.parseInt throws
     * on a non-numeric orderid, and onLocationChanged's catch handles that.
     */
    private int confirmOrder(final String uid, final String orderid, String jobType, String deliveryFees, String orderList) {
        if (dialogOpen == 1) {
            return -1;
        }


        if (lastRejectedId == Integer.parseInt(orderid)) {
            return -1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NEW TASK " + jobType);
        builder.setMessage(orderList);
        builder.setCancelable(false);
        builder.setPositiveButton("PICK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.out.println("PICKING ORDER");
                // taskIndex is incremented right after show(), so the first dialog's PICK uses
                // slot 0 and the fifth uses slot 4.
                task[taskIndex - 1] = new DbReadActivity();
                try {
                    task[taskIndex - 1].execute(uid, orderid);
                    // Blocks until the pick request finishes. Only then is the dialog flag cleared
                    // and BgService restarted.
                    task[taskIndex - 1].get();
                    dialogOpen = 0;
                    System.out.println("PICK ORDER CHANGE dialog1=" + dialogOpen);
                    // Stopping and then starting BgService restarts it. From API 26 (O) onward,
                    // startForegroundService is the form used to start it.
                    MapsActivity.this.stopService(new Intent(MapsActivity.this, BgService.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(MapsActivity.this, BgService.class));
                    } else {
                        startService(new Intent(MapsActivity.this, BgService.class));
                    }
                } catch (ExecutionException e1) {
                    System.out.println("PICK ORDER ERROR" + e1.getMessage());
                } catch (InterruptedException e2) {
                    System.out.println("PICK ORDER ERROR 1" + e2.getMessage());

                }
            }
        });

        builder.setNegativeButton("REJECT", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogOpen = 0;
                // Stored so that later location updates do not offer this order again.
                lastRejectedId = Integer.parseInt(orderid);
                System.out.println("rejected last order id " + lastRejectedId);
                MapsActivity.this.stopService(new Intent(MapsActivity.this, BgService.class));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MapsActivity.this, BgService.class));
                } else {
                    startService(new Intent(MapsActivity.this, BgService.class));
                }

            }
        });

        // create alert dialog

        if (dialogOpen == 1 || taskIndex >= 5) {
            // Reached when the dialog limit is hit. After five dialogs, this activity instance
            // shows no more.
            return 0;
        }

        AlertDialog alertDialog = builder.create();
        // Places the dialog at the bottom of the screen, leaving the upper map area visible.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        // show alert dialog
        alertDialog.show();
        // Set only after show(), so a second near order in the same update returns -1 at the top.
        dialogOpen = 1;
        taskIndex++;
        System.out.println("PICK ORDER ERROR I=" + taskIndex);
        System.out.println("PICK ORDER ERROR dialog1=" + dialogOpen);

        return 0;

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Latitude", "disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude", "enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude", "status");
    }

    /**
     * Keeps the zoom between 8 and 14. The my-location layer is enabled only when a location
     * permission is held.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setMinZoomPreference(8);
        mMap.setMaxZoomPreference(14);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the GPS callbacks registered in onCreate or onRequestPermissionsResult.
        locationManager.removeUpdates(this);
    }

    /**
     * Ignores both arguments and always returns 0.
     */
    private int insertLocation(double lat, double lng) {
        return 0;
    }


}
