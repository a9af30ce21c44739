package newcomponents;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.LoginActivity;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.view.fragment.FMFragment;
import com.solmelin.f45powerandroid.view.fragment.HotlineIoFragment;
import com.solmelin.f45powerandroid.view.fragment.RemoteFragment;
import com.solmelin.f45powerandroid.view.fragment.SettingsFragment;
import com.solmelin.f45powerandroid.view.fragment.WorkoutFragment;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the main screen the way the app does: the login form, then the screen it starts. */
public final class Hosting {
    private Hosting() {
    }

    /** A fresh install with the given permissions granted. */
    public static void freshInstall(String... granted) {
        // Animations off, as on a test device: Robolectric otherwise runs its clock ahead to finish them.
        ValueAnimator.setDurationScale(0f);
        // Picasso takes its context from this provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solmelin.f45powerandroid.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the preferences are already empty when the login reads them.
        app.getSharedPreferences("F45POWER", Context.MODE_PRIVATE).edit().clear().commit();
        // All three are denied first, so any one not in granted stays missing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(granted);
        // These statics outlive a test, so each one the tests depend on is reset.
        Constants.USER_ACCOUNT_MODEL = null;
        Constants.TIMELINE_MODEL = null;
        Constants.EXERCISES_LIST = null;
        Constants.ACCESS_CODE = "";
        // The version the backend serves, so logging in does not trigger an upgrade.
        Constants.TIMELINE_VERSION = "7";
        Constants.PAUSE_CONTACT_SCREEN = false;
        Constants.SET_OFFLINE_MODE = false;
        Constants.SET_OFFLINE_WEEK_DAY = "";
        Constants.ALTERNATE_BTN = false;
    }

    /**
     * All three are granted, so the app has no permission to ask for.
     */
    public static void freshInstall() {
        freshInstall(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
    }

    /**
     * Builds the main screen from the intent the login started, keeping whatever the login put in
     * it.
     */
    public static ActivityController<BaseActivity> logInAndOpenMain(String email, String password) {
        // The tab pages are the app's singletons; a new main screen gets new ones, as after a restart.
        WorkoutFragment.newInstance(true);
        RemoteFragment.newInstance(true);
        FMFragment.newInstance(true);
        HotlineIoFragment.newInstance(true);
        SettingsFragment.newInstance(true);
        LoginActivity login = logIn(email, password);
        // The login finishes itself once it has started the next screen.
        Waits.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, next).setup();
    }

    /** Opens the login form and sends it filled in. */
    public static LoginActivity logIn(String email, String password) {
        // setup runs create, start and resume, so the form's views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Logs in and waits until the studio's timeline and workouts are on the main screen. */
    public static ActivityController<BaseActivity> openLoaded(String email, String password) {
        ActivityController<BaseActivity> main = logInAndOpenMain(email, password);
        Waits.until(() -> !Constants.WORKOUTS_WEEK.isEmpty()
                && main.get().findViewById(R.id.splashScreen).getVisibility() == View.GONE);
        return main;
    }

    /** Closes the screen once the images it asked for have been delivered to it. */
    public static void close(ActivityController<BaseActivity> main) {
        // The executor is static, so it is stopped even when no screen was opened.
        BaseActivity.stopScheduledExecutorService();
        if (main != null) {
            // Gives the image deliveries already under way half a second before the screen is
            // destroyed.
            long end = System.currentTimeMillis() + 500;
            Waits.until(() -> System.currentTimeMillis() > end);
            main.pause().stop().destroy();
        }
    }
}
