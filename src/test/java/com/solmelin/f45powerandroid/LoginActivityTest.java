/*
 * Checks the login screen's four paths against a local backend: a good account, a saved login, a
 * refused password and an unreachable server. Each test reads the same preferences file the app
 * uses. Success is judged by the activity finishing, BaseActivity being the next activity started,
 * and the values left in Constants.
 */
package com.solmelin.f45powerandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;

/**
 * The backend field used in the last test is inherited from StandInCase.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInCase {
    private static SharedPreferences prefs() {
        // The same preferences file and mode that the app writes its login state to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
    }

    private static String errorText(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.loginError)).getText().toString();
    }

    @Test
    public void loginWithAnAccountOfTheServerOpensTheMainScreen() {
        LoginActivity activity = Hosting.logIn("admin@studio.example", "studio-admin");

        // Login runs asynchronously, so the test waits for the activity to finish before reading
        // what it started.
        Waits.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ADMIN01", Constants.USER_ACCOUNT_MODEL.gymAccessCode);
        assertTrue(prefs().getBoolean("LOGGED_IN", false));
    }

    @Test
    public void savedLoginGoesStraightToTheMainScreen() {
        // commit rather than apply, so the values are written before the activity below reads them
        // in onCreate.
        prefs().edit().putBoolean("LOGGED_IN", true)
                .putString("FRANCHISEE_RAW_INFO", "{\"name\":\"Casey\",\"gym_access_code\":\"COACH02\",\"franchisee_id\":\"102\"}")
                .putString("USE_TIMELINE_VERSION", "8").commit();

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        // No wait is needed here: a saved login finishes the activity during setup without asking
        // the server.
        assertTrue(controller.get().isFinishing());
        assertEquals(BaseActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("COACH02", Constants.USER_ACCOUNT_MODEL.gymAccessCode);
        assertEquals("8", Constants.TIMELINE_VERSION);
    }

    @Test
    public void rejectedLoginShowsTheServersMessage() {
        LoginActivity activity = Hosting.logIn("admin@studio.example", "wrong");

        // The wait ends once the error text is filled, which happens only after the refusal has
        // been answered.
        Waits.until(() -> !errorText(activity).isEmpty());
        assertEquals("The e-mail or password is incorrect.", errorText(activity));
        // A refused login must neither finish the screen nor mark the user as logged in.
        assertTrue(!activity.isFinishing() && !prefs().getBoolean("LOGGED_IN", false));
    }

    @Test
    public void unreachableServerShowsTheGeneralMessage() {
        // Stopping the backend before logging in leaves nothing to answer the request.
        backend.stop();
        backend = null;
        LoginActivity activity = Hosting.logIn("admin@studio.example", "studio-admin");

        Waits.until(() -> !errorText(activity).isEmpty());
        // Only the start of the message is fixed.
        assertTrue(errorText(activity).startsWith("Login failed"));
    }
}
