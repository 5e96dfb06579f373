/*
 * Checks MyOrders with agent 7 holding orders 101 and 102 on a fresh backend: button2 and button3
 * step through the orders, button1 calls, button4 confirms delivery by code and button5 cancels
 * with a reason, with the backend's state read back through FetchMyOrders.
 */
package com.garnovo.bigbosscash;

import static com.garnovo.bigbosscash.MapsActivityTest.get;
import static com.garnovo.bigbosscash.MapsActivityTest.markers;
import static com.garnovo.bigbosscash.MapsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Rule
    public BackendRule backend = new BackendRule();

    MyOrders activity;

    @Before
    public void agentPickedTwoOrders() throws Exception {
        assertEquals("1", get(new DbReadActivity(), "7", "101"));
        assertEquals("1", get(new DbReadActivity(), "7", "102"));
        // The picks come before launch so the screen's first load finds both orders.
        activity = start(MyOrders.class, "7", true);
    }

    void click(int button) {
        activity.findViewById(button).performClick();
    }

    String label() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void nextAndPreviousStepThroughThePickedOrders() {
        // One button2 press shows 101, and a third press stays on 102, so stepping stops at the
        // last order instead of wrapping.
        click(R.id.button2);
        assertEquals("Order Id:101 | Tariro Moyo", label());
        assertEquals("2 x Maize meal 10kg, 1 x Cooking oil 2L", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        click(R.id.button2);
        assertEquals("Order Id:102 | Farai Ncube", label());
        click(R.id.button2);
        assertEquals("Order Id:102 | Farai Ncube", label());
        click(R.id.button3);
        // Two presses back from 102 stop at 101, the first order.
        click(R.id.button3);
        assertEquals("Order Id:101 | Tariro Moyo", label());
        assertTrue(markers(activity).contains("order id= 102\norder id= 101\n"));

        click(R.id.button2);
        // With fine location denied, a new MyOrders still starts from the beginning and shows 101,
        // so loading the orders does not need that permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.setupActivity(MyOrders.class);
        click(R.id.button2);
        assertEquals("Order Id:101 | Tariro Moyo", label());
    }

    @Test
    public void ordersThatFailToLoadLeaveTheScreenAsItIs() {
        // Nothing listens on loopback port 1, so every server call answers "" and the label stays
        // empty; BackendRule's before() sets baseUrl again for the next test.
        ServerRequest.baseUrl = "http://127.0.0.1:1/";
        activity = Robolectric.setupActivity(MyOrders.class);
        click(R.id.button2);
        click(R.id.button3);
        assertEquals("", label());
    }

    @Test
    public void callAsksForThePermissionThenCallsTheShownCustomer() {
        click(R.id.button2);
        click(R.id.button1);
        // Without CALL_PHONE the press must not dial and must ask for it; with a rationale
        // flagged, a second press must still make a new request.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        click(R.id.button1);
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.button1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once granted, the press dials the phone of the shown order, 101.
        assertEquals("tel:0771000101", call.getDataString());
    }

    @Test
    public void deliveryIsConfirmedByTheShownOrdersOtpAndBooksItsFee() throws Exception {
        click(R.id.button2);
        click(R.id.button2);
        click(R.id.button3);
        // Two forward and two back leave 101 shown, so the code entered is checked against 101's;
        // a different code keeps the screen open.
        click(R.id.button3);
        EditText otp = activity.findViewById(R.id.textView3);
        otp.setText("7305");
        click(R.id.button4);
        assertFalse(activity.isFinishing());

        otp.setText("4821");
        click(R.id.button4);
        assertTrue(activity.isFinishing());
        // The right code delivers 101, removing it from 7's orders, and its booked payment is the
        // first row in the MapsActivity that MyOrders started.
        assertFalse(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"101\""));
        Intent main = shadowOf(activity).getNextStartedActivity();
        ListView payments = Robolectric.buildActivity(MapsActivity.class, main).setup().get().findViewById(R.id.simpleListView);
        assertTrue(((String) payments.getItemAtPosition(0)).endsWith(" ZUX 5 Order Id  101"));
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        click(R.id.button2);
        EditText reason = activity.findViewById(R.id.editText3);
        click(R.id.button5);
        // An empty reason reddens the field, sets its hint and leaves 101 picked.
        assertEquals(Color.RED, reason.getCurrentTextColor());
        assertEquals("ENTER VALID CANCEL REASON ", reason.getHint().toString());
        assertTrue(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"101\""));

        reason.setText("customer not at home");
        click(R.id.button5);
        // With a reason the label reads the cancel message, 101 leaves 7's orders and MapsActivity
        // is opened.
        assertEquals("ORDER CANCELLED AFTER PICKUP", label());
        assertFalse(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"101\""));
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
