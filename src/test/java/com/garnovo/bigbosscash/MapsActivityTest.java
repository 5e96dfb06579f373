/*
 * Runs MapsActivity and BgService under Robolectric against a new backend process per test,
 * feeding simulated GPS fixes and pressing the buttons of the order dialogs they raise, then
 * checks the backend's state through the same AsyncTasks the app uses. start seeds the uid and
 * optionally fine location before launching, moveTo posts a fix and returns the showing dialog,
 * and click presses a button and drains the looper; they are static so MyOrdersTest can import
 * them.
 */
package com.garnovo.bigbosscash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Each test gets its own backend process, so picks, deliveries and payments from one test are
     * gone in the next.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    static <T extends android.app.Activity> T start(Class<T> activityClass, String uid, boolean locationPermitted) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the uid is in place before setupActivity runs
        // onCreate; Robolectric grants no permission unless told, so locationPermitted false
        // leaves fine location denied.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
        if (locationPermitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Robolectric.setupActivity(activityClass);
    }

    /** Moves the agent to lat, lng and answers the dialog that the position brought, or null. */
    static AlertDialog moveTo(MapsActivity activity, double lat, double lng) {
        // Advances the paused main looper's clock by 20 seconds, running whatever the activity
        // scheduled in that span, before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog left from an earlier fix that has since been dismissed gives null here.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The stand-in map's view: the title of each marker, one line each. */
    static String markers(androidx.fragment.app.FragmentActivity activity) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    static String get(android.os.AsyncTask<String, Void, String> task, String... params) throws Exception {
        return task.execute(params).get();
    }

    @Test
    public void paymentReportListsOnlyTheAgentsPayments() throws Exception {
        // Agent 7 picks 101 and agent 8 picks 102, then both are delivered, so the backend books
        // one payment for each agent.
        assertEquals("1", get(new DbReadActivity(), "7", "101"));
        assertEquals("1", get(new DbReadActivity(), "8", "102"));
        assertEquals("1", get(new ComfirmDeliveryOrder(), "101"));
        assertEquals("1", get(new ComfirmDeliveryOrder(), "102"));

        // Launched without location permission; the first row must be 7's payment for 101 and the
        // next "fetching..", so 8's payment for 102 is not listed.
        ListView list = start(MapsActivity.class, "7", false).findViewById(R.id.simpleListView);
        // The backend stamps each delivery with the current time, and the row is expected to start
        // with just its date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + " ZUX 5 Order Id  101", list.getItemAtPosition(0));
        assertEquals("fetching..", list.getItemAtPosition(1));
    }

    @Test
    public void locationPermissionIsAskedThenShown() {
        MapsActivity activity = start(MapsActivity.class, "7", false);
        TextView text = activity.findViewById(R.id.textview1);
        assertTrue(text.getText().toString().endsWith("NOT PERMITTED"));

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("fine location NOT PERMITTED", text.getText().toString());
        // The grant goes into the shadow first, since the callback's arguments alone don't change
        // what a permission check reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the label reads 0,0 before any fix, and the next fix at order 103's spot
        // still raises the pickup dialog.
        assertEquals("Latitude:0, Longitude:0", text.getText().toString());
        assertEquals("NEW TASK PICKUP", title(moveTo(activity, -17.6510, 31.0990)));
    }

    @Test
    public void nearbyOrderBringsItsDialogAndAFartherOneNone() {
        MapsActivity activity = start(MapsActivity.class, "7", true);
        AlertDialog dialog = moveTo(activity, -17.6510, 31.0990);

        // At this spot the dialog offers order 103 with its order list as the message, and 101,
        // which the fifth-dialog test reaches at -17.83, 31.045, gets no marker.
        assertEquals("NEW TASK PICKUP", title(dialog));
        assertEquals("1 x Gas refill 9kg", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        String markers = markers(activity);
        assertTrue(markers.startsWith("order id= 103----"));
        assertFalse(markers.contains("order id= 101"));
        assertTrue(markers.endsWith("I M HERE\n"));
        // Back must leave the dialog showing, so the agent has to answer with a button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickAssignsTheOrderAndRestartsBgService() throws Exception {
        MapsActivity activity = start(MapsActivity.class, "7", true);
        click(moveTo(activity, -17.6510, 31.0990), AlertDialog.BUTTON_POSITIVE);

        // The positive button picks 103 for agent 7, so a later pick by agent 8 fails with "0".
        assertTrue(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"103\""));
        assertEquals("0", get(new DbReadActivity(), "8", "103"));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BgService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void pickOnTheFifthDialogAssignsItsOrder() throws Exception {
        MapsActivity activity = start(MapsActivity.class, "7", true);
        // Each of the five fixes here must raise a dialog, or click fails on null; four rejections
        // still leave 101 pickable on the fifth.
        for (int i = 0; i < 4; i++) {
            click(moveTo(activity, -17.8300, 31.0450), AlertDialog.BUTTON_NEGATIVE);
        }
        click(moveTo(activity, -17.8300, 31.0450), AlertDialog.BUTTON_POSITIVE);
        assertTrue(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"101\""));
    }

    @Test
    public void takenOrderCantBePicked() throws Exception {
        MapsActivity activity = start(MapsActivity.class, "7", true);
        AlertDialog dialog = moveTo(activity, -17.6510, 31.0990);
        // Agent 8 takes 103 while 7's dialog for it is open, so 7's later press must not win it.
        assertEquals("1", get(new DbReadActivity(), "8", "103"));

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(get(new FetchMyOrders(activity), "7", "Test").contains("\"orderid\":\"103\""));
    }

    @Test
    public void rejectedOrderBringsNoDialogAgain() {
        MapsActivity activity = start(MapsActivity.class, "7", true);
        click(moveTo(activity, -17.6510, 31.0990), AlertDialog.BUTTON_NEGATIVE);
        // Rejecting starts BgService too, and a second fix at the same spot must raise no dialog
        // for the order turned down.
        assertEquals(BgService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        assertNull(moveTo(activity, -17.6510, 31.0990));
    }

    @Test
    public void myOrdersButtonOpensMyOrders() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No uid is stored in this test; buildActivity keeps the controller so the activity can be
        // destroyed later.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        activity.findViewById(R.id.button).performClick();
        assertEquals(MyOrders.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // After destroy(), a fix must raise no dialog, so the activity must stop reacting to
        // location updates once destroyed.
        assertNull(moveTo(activity, -17.6510, 31.0990));
    }

    @Test
    public void bgServiceRunsInTheForeground() {
        BgService service = Robolectric.buildService(BgService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(shadowOf(service).isForegroundStopped());
    }
}
