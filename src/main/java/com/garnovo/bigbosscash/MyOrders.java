/*
 * Lets the user step through their picked orders one at a time, showing each order's details and
 * map marker. The user can call the customer, confirm delivery by matching an OTP, or cancel with
 * a reason. onCreate wires the buttons, then runs FetchMyOrders and blocks for its JSON, which it
 * keeps in jsonObject. Next and Previous read the "orders" array through the shared cursor id and
 * copy the shown order's orderid, phone and otp into fields that the call, delivered and cancel
 * handlers read. Delivery or cancellation returns to MapsActivity when the server replies "1".
 */
package com.garnovo.bigbosscash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends FragmentActivity implements OnMapReadyCallback, LocationListener, View.OnClickListener {

    private GoogleMap mMap;
    TextView orderLabel;
    TextView statusText;
    EditText otpInput;
    EditText cancelReasonInput;
    TextView orderListText;
    FetchMyOrders task;
    MapView mapView;
    /**
     * Cursor into the "orders" array. showNextOrder shows entry id and then increments it.
     * showPrevOrder decrements it first and then shows that entry. For example, after Next twice
     * id is 2, and Previous shows entry 1.
     */
    int id;
    String cancelReason;
    Button nextOrderButton;
    Button prevOrderButton;
    Button callButton;
    Button cancelButton;
    Button deliveredButton;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Context context;
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 0;
    SharedPreferences sp;
    String useridl;
    private int recordno = 0;
    /**
     * Starts as an empty object, so if fetching or parsing fails, getJSONArray("orders") throws
     * and Next and Previous show nothing.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Null until an order is shown. String.equals(null) is false, so Delivered does nothing before
     * then.
     */
    private String otp = null;
    private String phoneno = null;
    private String orderno = null;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        sp = this.getSharedPreferences("login", MODE_PRIVATE);
        useridl = sp.getString("uid", "");
        System.out.println("FETCHING ORDER FOR" + useridl);

        orderLabel = findViewById(R.id.textView);
        otpInput = findViewById(R.id.textView3);
        statusText = findViewById(R.id.textView4);
        orderListText = findViewById(R.id.editText);
        orderListText.setMovementMethod(ScrollingMovementMethod.getInstance());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // Same permission check as MapsActivity. This update listener ignores locations, and the
        // updates are at least 100000 ms apart.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
        } else {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 100000, 0, this);
        }

        nextOrderButton = findViewById(R.id.button2);

        nextOrderButton.setOnClickListener(new Button.OnClickListener() {

            @Override

            public void onClick(View v) {
                System.out.println("Show Next Clicked");
                showNextOrder(jsonObject, recordno);

            }

        });

        prevOrderButton = findViewById(R.id.button3);

        prevOrderButton.setOnClickListener(new Button.OnClickListener() {

            @Override

            public void onClick(View v) {
                System.out.println("Show Previous Clicked");
                showPrevOrder(jsonObject, recordno);

            }

        });



        callButton = findViewById(R.id.button1);

        callButton.setOnClickListener(new Button.OnClickListener() {

            @Override

            public void onClick(View v) {
                // ACTION_CALL places the call directly and needs CALL_PHONE. Without it, the
                // permission is requested and this click ends, so the user has to tap again after
                // granting.
                Intent intent = new Intent(Intent.ACTION_CALL);

                intent.setData(Uri.parse("tel:" + phoneno));

                if (ActivityCompat.checkSelfPermission(MyOrders.this,
                        Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {

                    System.out.println("CALL PERMISSION NOT THERE");
//request permission from user if the app hasn't got the required permission
                    ActivityCompat.requestPermissions(MyOrders.this,
                            new String[]{Manifest.permission.CALL_PHONE},  //request specific permission from user
                            0);
                    System.out.println("PERMISSION REQUESTED" + 0);
                    return;
                } else {     //have got permission
                    startActivity(intent);
                }

            }

        });


        deliveredButton = findViewById(R.id.button4);

        deliveredButton.setOnClickListener(new Button.OnClickListener() {

            @Override

            public void onClick(View v) {

                System.out.println("checking otp");
                // The typed text must equal the shown order's otp exactly. No trimming is done.
                if (otpInput.getText().toString().equals(otp)) {
                    System.out.println("RIGHT OTP ENTERED");
                    ComfirmDeliveryOrder task = new ComfirmDeliveryOrder();

                    try {
                        // Sends the current orderno and blocks for the reply. Only a trimmed "1"
                        // leaves this screen, and any other reply keeps the user here.
                        task.execute(orderno);
                        String deliverystatus = task.get();
                        if (deliverystatus.trim().equals("1")) {
                            System.out.println("SET DELIVERED");
                            final Intent dmain = new Intent(MyOrders.this, MapsActivity.class);
                            startActivity(dmain);
                            finish();
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        });



        cancelButton = findViewById(R.id.button5);

        cancelButton.setOnClickListener(new Button.OnClickListener() {

            @Override

            public void onClick(View v) {

                cancelReasonInput = findViewById(R.id.editText3);
                cancelReason = cancelReasonInput.getText().toString();
                System.out.println("order cancel request for " + orderno);
                // An empty reason turns the field red, sets a hint and sends nothing.
                if (cancelReason.length() == 0) {
                    cancelReasonInput.setTextColor(Color.RED);
                    cancelReasonInput.setHint("ENTER VALID CANCEL REASON ");
                    return;
                }

                CancelOrder taskcancel = new CancelOrder();

                try {
                    // Sends uid, orderno and reason. On a trimmed "1" the label changes just
                    // before this activity finishes and MapsActivity opens.
                    taskcancel.execute(useridl, orderno, cancelReason);
                    String cancelStatus = taskcancel.get();
                    System.out.println("order cancel request status " + cancelStatus);

                    if (cancelStatus.trim().equals("1")) {
                        MyOrders.this.orderLabel.setText("ORDER CANCELLED AFTER PICKUP");
                        final Intent dmain = new Intent(MyOrders.this, MapsActivity.class);
                        startActivity(dmain);
                        finish();


                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });


        // If the task fails, orderDetail stays empty. new JSONObject("") then throws, and
        // jsonObject keeps its empty default.
        String orderDetail = "";
        try {
            FetchMyOrders fetchTask = new FetchMyOrders(MyOrders.this);
            fetchTask.execute(useridl, "Test");

            orderDetail = fetchTask.get();
        } catch (ExecutionException e) {
            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e);
        } catch (InterruptedException e) {
            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e);
        }

        System.out.println("ORDERS FETCHED TO SHOW");
        try {
            jsonObject = new JSONObject(orderDetail);
        } catch (JSONException e1) {

            System.out.println("ORDERS FETCHED TO SHOW ERROR" + e1);
        }

    }


    /**
     * The jsonObject parameter shadows the field, and recordno is not read. With three orders, id
     * 3 fails the guard, so Next at the end does nothing. A negative id left by Previous is reset
     * to 0. Each call adds a red marker without removing earlier ones.
     */
    private void showNextOrder(JSONObject jsonObject, int recordno) {

        try {

            JSONArray jsonArray = jsonObject.getJSONArray("orders");


            System.out.println("Show Next=" + id);


            if (id > jsonArray.length() - 1) {
                return;
            }
            if (id <= 0) {
                id = 0;
            }

            jsonObject = jsonArray.getJSONObject(id);
            System.out.println("Show Next reading=" + id);
            String orderno = jsonObject.getString("orderid");
            phoneno = jsonObject.getString("phone");

            String customername = jsonObject.getString("name");
            // The local orderno shadows the field, so this.orderno stores the value the delivered
            // and cancel handlers send.
            this.orderno = orderno;
            String orderList = jsonObject.getString("orderlist");
            String lat = jsonObject.getString("lat");
            String lng = jsonObject.getString("lng");
            otp = jsonObject.getString("otp");

            LatLng centralPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            orderLabel.setTextColor(Color.GRAY);
            orderLabel.setText("Order Id:" + orderno + " | " + customername);
            orderListText.setText(orderList);


            mMap.addMarker(new MarkerOptions().position(centralPoint).title("order id= " + orderno).icon(BitmapDescriptorFactory
                    .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(centralPoint));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            id++;
        } catch (JSONException e) {
            System.out.println("Show Next Error=" + e);

        }
    }


    /**
     * Before any order is shown, it sets the same zoom limits as MapsActivity, places an "ORDER"
     * marker at fixed coordinates and centres the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMinZoomPreference(8);
        mMap.setMaxZoomPreference(14);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        LatLng centralPoint = new LatLng(-34.7865645, 151.787878);
//Add location marker on fixed location
        mMap.addMarker(new MarkerOptions().position(centralPoint).title("ORDER"));

//Moving the camera to the fixed location.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(centralPoint));


    }


    /**
     * Decrements id before reading. When id drops to -1, nothing is shown, and the next Next
     * resets it to 0. Otherwise it fills the same fields and adds a marker exactly as
     * showNextOrder does, without changing id further.
     */
    private void showPrevOrder(JSONObject jsonObject, int recordno) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("orders");


            System.out.println("Show Prev=" + id);
            id--;
            if (id >= 0 && id <= jsonArray.length()) {

                jsonObject = jsonArray.getJSONObject(id);
                System.out.println("Show Prev reading=" + id);
                String orderno = jsonObject.getString("orderid");
                phoneno = jsonObject.getString("phone");
                String customername = jsonObject.getString("name");
                this.orderno = orderno;
                String orderList = jsonObject.getString("orderlist");
                String lat = jsonObject.getString("lat");
                String lng = jsonObject.getString("lng");
                otp = jsonObject.getString("otp");


                LatLng centralPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                orderLabel.setTextColor(Color.GRAY);
                orderLabel.setText("Order Id:" + orderno + " | " + customername);
                orderListText.setText(orderList);


                mMap.addMarker(new MarkerOptions().position(centralPoint).title("order id= " + orderno).icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(centralPoint));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            }
        } catch (JSONException e) {
            System.out.println("Show Prev Error=" + e);

        }
    }


    /**
     * Empty because each button has its own listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the update listener registered in onCreate.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
    }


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
