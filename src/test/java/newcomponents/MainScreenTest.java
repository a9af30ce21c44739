/*
 * Logs in through the login form and checks the main screen it opens. A studio with a timeline
 * gets four labelled tabs, its access code, name, timer address and workouts, and closing the
 * screen shuts the executor that contacts the timer TV. A studio without a timeline keeps the
 * splash screen and shows the server's error as a toast.
 */
package newcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solmelin.f45powerandroid.Waits;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandInCase {

    @Test
    public void loginOpensTheMainScreenWithItsTabsAndTheStudiosTimeline() {
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        BaseActivity activity = main.get();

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

        // Closing the screen ends its contact with the timer TV.
        main.pause().stop().destroy();
        // Cleared so the after-method does not close the screen again.
        main = null;
        assertTrue(BaseActivity.scheduledExecutorService.isShutdown());
    }

    @Test
    public void aStudioWithoutTimelineShowsTheServersError() {
        main = Hosting.logInAndOpenMain("closed@studio.example", "studio-closed");

        // The splash stays visible because no timeline arrived to replace it.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No studio with access code CLOSED03", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().findViewById(R.id.splashScreen).getVisibility() == View.VISIBLE);
    }
}
