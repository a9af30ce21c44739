/*
 * Runs the app end to end under Robolectric for manual inspection, not as an assertion test. It
 * starts a local backend and a studio's TVs, builds the login activity, and can fill in and submit
 * the form from system properties. If the login screen starts another activity, it builds that
 * main screen from the same intent, creates each service the screen started, and waits for the
 * splash to go. Each screen's visible text is printed, and the finally block shuts down services,
 * TVs and backend whether or not a step throws.
 */
package com.solmelin.f45powerandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import newcomponents.BaseActivity;
import newcomponents.Hosting;

import standin.Backend;
import standin.Tvs;

/**
 * Starts the app here: the stand-ins from stubs/ (the backend, and the TVs of the studio named by
 * -Dstudio, ADMIN01 unless given), then the launcher activity under Robolectric,
 * and prints what the screen shows. With -Dlogin.email and -Dlogin.password it also logs in and
 * prints the main screen once its timeline has loaded, with the services it starts running.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The backend starts first because the TVs are started against it.
        Backend backend = Backend.start();
        Tvs tvs = Tvs.start(backend, System.getProperty("studio", "ADMIN01"));
        Hosting.freshInstall();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        try {
            // setup drives the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            print(activity);
            String email = System.getProperty("login.email");
            // A login screen that is already finishing went straight on with a saved login, so the
            // form is left alone.
            if (email != null && !activity.isFinishing()) {
                ((EditText) activity.findViewById(R.id.email)).setText(email);
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("login.password", ""));
                activity.findViewById(R.id.loginButton).performClick();
                // The wait ends on either outcome: success finishes the activity, and a refusal
                // fills the error text.
                Waits.until(() -> activity.isFinishing() || ((TextView) activity.findViewById(R.id.loginError)).length() > 0);
                print(activity);
            }
            // Null when login failed or was not tried and nothing was saved, in which case only
            // the login screen is printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Activity main = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
                // Android would create the services that the main screen starts; here the host does.
                for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; ) {
                    Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    services.add(Robolectric.buildService(type, started).create().startCommand(0, services.size() + 1));
                }
                View splash = main.findViewById(R.id.splashScreen);
                // The 20-second cap lets the screen print even if the timeline never loads.
                long end = System.currentTimeMillis() + 20000;
                Waits.until(() -> splash.getVisibility() != View.VISIBLE || System.currentTimeMillis() > end);
                print(main);
                // Stops the main screen's scheduled executor so its tasks do not keep running
                // after the test.
                BaseActivity.stopScheduledExecutorService();
            }
        } finally {
            // Shuts down in the reverse order of start-up: services, then TVs, then the backend.
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
            tvs.stop();
            backend.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; a view with neither is not
            // printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
