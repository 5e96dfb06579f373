/*
 * Checks both branches of the login click in one Robolectric test: an empty id only reddens the
 * hint, then "7" is saved, MapsActivity is started and the screen finishes.
 */
package com.garnovo.bigbosscash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInSavesTheIdAndOpensMapsActivity() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText agentId = activity.findViewById(R.id.agentId);

        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(Color.RED, agentId.getCurrentHintTextColor());
        assertFalse(activity.isFinishing());
        // getNextStartedActivity pops the queue of started intents, so null proves the empty click
        // launched nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        agentId.setText("7");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals("7", activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("uid", ""));
        // This pops the intent queued by the second click, since the first check left the queue
        // empty.
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
