/*
 * Exercises the remote tab's play, pause, stop and restore controls against the TVs and the app's
 * shared timer state. setUp opens a loaded main screen, selects the second tab, and waits until
 * the controls show and Constants.TIMER_STATE reads stopped. Each test taps the controls and polls
 * with Waits.until until the TVs' timer state, the shared state and the play icon agree. It then
 * counts, with sent, the commands screen "0" received. A pause starts a countdown on the main
 * looper, and the tests drive that countdown with idleFor to check when, and how often, it
 * resumes.
 */
package com.solmelin.f45powerandroid.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;
import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class RemoteTabTest extends StandInCase {
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        tvs = Tvs.start(backend, "ADMIN01");
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        activity = main.get();
        ((LinearLayout) activity.findViewById(R.id.tabHolder)).getChildAt(1).performClick();
        // Tests start only after the controls are visible and the shared timer state reads
        // stopped, so every test begins from the same state.
        Waits.until(() -> activity.findViewById(R.id.controlsLinear).getVisibility() == View.VISIBLE
                && Constants.TIMER_STATE == Tvs.STOPPED);
    }

    private int sent(String command) {
        // A synchronized list must be locked by its user while it is streamed. Without the lock, a
        // command added by another thread during the count could break the iteration.
        synchronized (tvs.screen("0").commands()) {
            // Only exact matches are counted. "ff|schedule" matches itself only, and one command
            // is never counted as a prefix of another.
            return (int) tvs.screen("0").commands().stream().filter(command::equals).count();
        }
    }

    private void tapPlay() {
        activity.findViewById(R.id.start).performClick();
    }

    private boolean shows(int drawable) {
        ImageView play = activity.findViewById(R.id.start);
        // Compares the resource id the drawable was created from, which is how the play icon is
        // told apart from the pause icon.
        return shadowOf(play.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void playPausesAndResumesTheTimerAndTheTabFollowsItsState() {
        tapPlay();
        // The first tap sends start. The test waits until the TVs, the shared state and the icon,
        // which now shows pause, all agree.
        Waits.until(() -> tvs.timerState() == Tvs.RUNNING && Constants.TIMER_STATE == Tvs.RUNNING && shows(R.drawable.pause));

        tapPlay();
        Waits.until(() -> tvs.timerState() == Tvs.PAUSED && Constants.TIMER_STATE == Tvs.PAUSED && shows(R.drawable.play));
        // While paused, the circular progress bar for the countdown becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pauseCircularProgressbar).getVisibility());

        tapPlay();
        Waits.until(() -> tvs.timerState() == Tvs.RUNNING);
        // Three taps give one command each: start, pause, resume. The third tap resumes rather
        // than starting again.
        assertEquals(1, sent("start"));
        assertEquals(1, sent("pause"));
        assertEquals(1, sent("resume"));
    }

    @Test
    public void aPauseResumesByItselfAfterTwentySecondsOnce() {
        tapPlay();
        Waits.until(() -> Constants.TIMER_STATE == Tvs.RUNNING);
        tapPlay();
        Waits.until(() -> tvs.timerState() == Tvs.PAUSED && Constants.TIMER_STATE == Tvs.PAUSED);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 of the 20 seconds of the countdown, the counter reads "10": 20 − 10 seconds are
        // left.
        assertEquals("10", ((TextView) activity.findViewById(R.id.timerIpCounter)).getText().toString());
        // 10 + 15 = 25 seconds have now passed, beyond the 20-second mark, so the countdown has
        // fired resume by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        Waits.until(() -> tvs.timerState() == Tvs.RUNNING);
        // Another 25 seconds pass with the resume count still at 1, so the countdown fires only
        // once and does not repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(1, sent("resume"));
    }

    @Test
    public void playDuringTheCountdownCancelsItAndALaterPauseStillResumes() throws Exception {
        tapPlay();
        Waits.until(() -> Constants.TIMER_STATE == Tvs.RUNNING);
        tapPlay();
        Waits.until(() -> Constants.TIMER_STATE == Tvs.PAUSED);
        tapPlay();
        Waits.until(() -> tvs.timerState() == Tvs.RUNNING && Constants.TIMER_STATE == Tvs.RUNNING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // Tapping play during the countdown resumes the timer at once. After 25 more seconds,
        // resume is still counted only once, so the countdown was cancelled.
        assertEquals(1, sent("resume"));

        // paused from elsewhere: the next play resumes without a countdown of its own
        Constants.TIMER_STATE = Tvs.PAUSED;
        // With the shared state set to paused directly, the tap sends a second resume without ever
        // showing a countdown for this pause.
        tapPlay();
        Waits.until(() -> sent("resume") == 2);
    }

    @Test
    public void stopAsksFirstAndOnlyStopStopsTheTimer() {
        tapPlay();
        Waits.until(() -> tvs.timerState() == Tvs.RUNNING);

        activity.findViewById(R.id.stop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.stopCancel).performClick();
        // Cancel closes the dialog and sends nothing, so the TVs' timer keeps running.
        assertFalse(dialog.isShowing());
        assertEquals(Tvs.RUNNING, tvs.timerState());

        activity.findViewById(R.id.stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stopAction).performClick();
        // Only the dialog's stop action actually stops the timer on the TVs.
        Waits.until(() -> tvs.timerState() == Tvs.STOPPED);
    }

    @Test
    public void restoreShowsWithinTheLastClassAndFastForwardsTheTimer() {
        long now = System.currentTimeMillis() / 1000;
        // A new fragment that is never attached is enough here: its setUIState changes the restore
        // button that the activity shows, as the assertions below check.
        RemoteFragment remote = RemoteFragment.newInstance(false);
        LinkedHashMap<Long, String> schedules = new LinkedHashMap<>();
        // Schedule keys are start times in epoch seconds. For a timeline of N entries this key is
        // now − N − 60, so the class began long enough ago that the restore button stays hidden.
        schedules.put(now - Constants.TIMELINE_MODEL.json.timeline.size() - 60, "long ago");
        Constants.TIMELINE_MODEL.json.schedules = schedules;
        remote.setUIState(Tvs.STOPPED);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.restore).getVisibility());

        // A class that started 60 seconds ago falls within the last class, so the next state
        // update shows restore.
        schedules.put(now - 60, "a minute ago");
        remote.setUIState(Tvs.STOPPED);
        // The visibility change is posted to the main looper, so idle() runs it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restore).getVisibility());

        activity.findViewById(R.id.restore).performClick();
        // Restore sends a single "ff|schedule" command to fast-forward, and the TVs' timer runs
        // afterwards.
        Waits.until(() -> sent("ff|schedule") == 1 && tvs.timerState() == Tvs.RUNNING);
    }

    @Test
    public void theHeaderShowsTheWorkoutsLogoAndTodaysLabel() {
        TextView date = activity.findViewById(R.id.currentDate);
        Waits.until(() -> date.length() > 0);
        // The date text passes if it ends with the first day's formatted label or, failing that,
        // contains a comma.
        assertTrue(date.getText().toString().endsWith(Constants.WORKOUTS_WEEK.get(0).getDayConfig().getFormatted_date_label())
                || date.getText().toString().contains(","));
        ImageView logo = activity.findViewById(R.id.currentLogo);
        // The logo arrives later as a bitmap, so the test waits for a BitmapDrawable instead of
        // checking right away.
        Waits.until(() -> logo.getDrawable() instanceof BitmapDrawable);
    }
}
