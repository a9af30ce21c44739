package newcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.LoginActivity;
import com.solmelin.f45powerandroid.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.solmelin.f45powerandroid.Waits;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Backend backend;
    private ActivityController<BaseActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solmelin.f45powerandroid.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("F45POWER", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        Constants.USER_ACCOUNT_MODEL = null;
        Constants.TIMELINE_MODEL = null;
        Constants.EXERCISES_LIST = null;
        Constants.TIMELINE_VERSION = "7";
    }

    @After
    public void tearDown() {
        backend.stop();
        BaseActivity.stopScheduledExecutorService();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Logs in through the login form and opens the screen it starts. */
    static ActivityController<BaseActivity> logInAndOpenMain(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Waits.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, next).setup();
    }

    @Test
    public void loginOpensTheMainScreenWithItsTabsAndTheStudiosTimeline() {
        main = logInAndOpenMain("admin@studio.example", "studio-admin");
        BaseActivity activity = main.get();

        Waits.until(() -> !Constants.WORKOUTS_WEEK.isEmpty() && activity.findViewById(R.id.splashScreen).getVisibility() == View.GONE);
        LinearLayout tabs = activity.findViewById(R.id.tabHolder);
        assertEquals(4, tabs.getChildCount());
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            labels[i] = ((TextView) tabs.getChildAt(i).findViewById(R.id.tabText)).getText().toString();
        }
        assertEquals("Workout|Remote|Support|Settings", String.join("|", labels));
        assertEquals("ADMIN01", Constants.ACCESS_CODE);
        assertEquals("Harbour Studio", Constants.STUDIO_NAME);
        assertEquals("127.0.0.2", Constants.TIMER_IP);
        assertNotNull(Constants.EXERCISES_LIST);
        assertFalse(Constants.INTRODUCTORY_WEEKS.isEmpty());
    }

    @Test
    public void aStudioWithoutTimelineShowsTheServersError() {
        main = logInAndOpenMain("closed@studio.example", "studio-closed");

        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No studio with access code CLOSED03", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().findViewById(R.id.splashScreen).getVisibility() == View.VISIBLE);
    }
}
