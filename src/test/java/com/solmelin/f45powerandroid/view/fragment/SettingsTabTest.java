/*
 * Drives the settings tab of the main screen: its list rows, the choosers and dialogs those rows
 * open, and the screens and activities they launch. Each test checks both the views and the
 * backend's stored studio data. openSettings starts the TVs for a studio and opens a loaded main
 * screen, and settingsTab selects the fourth tab and waits for rows. position, row and value find
 * a row by its title by building each row's view from the adapter. tap and choose click a row or a
 * chooser entry and then idle the main looper so posted work runs before the assertions. The
 * activity field is refreshed on every settingsTab call, so after main is replaced the helpers act
 * on the new screen.
 */
package com.solmelin.f45powerandroid.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmelin.f45powerandroid.BackupTimerActivity;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.F45Power;
import com.solmelin.f45powerandroid.LoginActivity;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.TVStatusFragment;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.adapter.WorkoutAdapter;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;
import com.solmelin.f45powerandroid.model.TVStatusItem;
import com.solmelin.f45powerandroid.model.WorkoutData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;
import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends StandInCase {
    /**
     * Main screen the helpers act on. It is set only by settingsTab, so it is null until a test
     * has opened the tab.
     */
    private BaseActivity activity;

    /**
     * Sets the base case's tvs and main fields for the given login and studio before opening the
     * tab, because settingsTab reads main.
     */
    private ListView openSettings(String email, String password, String studio) throws Exception {
        tvs = Tvs.start(backend, studio);
        main = Hosting.openLoaded(email, password);
        return settingsTab();
    }

    private ListView settingsTab() {
        activity = main.get();
        ((LinearLayout) activity.findViewById(R.id.tabHolder)).getChildAt(3).performClick();
        ListView rows = activity.findViewById(R.id.settingsListView);
        // Rows are filled after the tab opens, so the test waits for a non-empty adapter before
        // any title lookup.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return rows;
    }

    private static int position(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row on every call. The lookup
            // therefore reads the adapter's current data rather than what is on screen, at the
            // cost of one inflation per row checked.
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(R.id.titleText)).getText().toString())) {
                return i;
            }
        }
        // A title that matches no row fails the test with that title in the message, rather than
        // returning a bad index.
        throw new AssertionError("no row " + title);
    }

    private static View row(ListView rows, String title) {
        // Builds the row a second time once its position is found, so what comes back reflects the
        // adapter's data at this moment.
        return rows.getAdapter().getView(position(rows, title), null, rows);
    }

    private static String value(ListView rows, String title) {
        return ((TextView) row(rows, title).findViewById(R.id.valueText)).getText().toString();
    }

    private void tap(ListView rows, int title) {
        // The click passes a null view and id 0, so only the position tells the list's handler
        // which row was tapped.
        rows.performItemClick(null, position(rows, activity.getString(title)), 0);
        // Runs the work the row click posted, such as opening a chooser or a dialog, before the
        // caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsTheStudiosValuesAndTheScoreboardSwitchReachesTheServer() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");

        assertEquals("ADMIN01", value(rows, "Access code"));
        assertEquals("127.0.0.2", value(rows, "Timer IP"));
        assertEquals("Workouts", value(rows, "Change program"));
        // The weekday row reads "Week <week> Day <weekday>" from the loaded timeline. It is filled
        // in later, so the test polls until it appears.
        Waits.until(() -> value(rows, "Weekday config").startsWith("Week " + Constants.TIMELINE_MODEL.json.franchisee.week
                + " Day " + Constants.TIMELINE_MODEL.json.franchisee.weekday));
        // A row that shows a value keeps its switch hidden.
        assertEquals(View.GONE, row(rows, "Timer IP").findViewById(R.id.toggle).getVisibility());

        // The studio moves to another day; the page asks again when it is shown anew.
        String weekday = Constants.TIMELINE_MODEL.json.franchisee.weekday.equals("1") ? "2" : "1";
        // Gson's addProperty replaces the studio's existing weekday, and the next fetch returns
        // that value. The weekday chosen above is 2 if the day was 1 and 1 otherwise, so it always
        // differs from the current day.
        backend.studio("ADMIN01").getAsJsonObject("franchisee").addProperty("weekday", weekday);
        ((LinearLayout) activity.findViewById(R.id.tabHolder)).getChildAt(0).performClick();
        ((LinearLayout) activity.findViewById(R.id.tabHolder)).getChildAt(3).performClick();
        Waits.until(() -> value(rows, "Weekday config").startsWith("Week " + Constants.TIMELINE_MODEL.json.franchisee.week + " Day " + weekday));

        ((Switch) row(rows, "Concept2 scoreboard").findViewById(R.id.toggle)).setChecked(true);
        // The test waits for both the backend flag and the app's model, so turning the switch on
        // must reach the server and also update the local copy.
        Waits.until(() -> backend.studio("ADMIN01").getAsJsonObject("franchisee").get("is_concept2_scoreboard").getAsBoolean()
                && Constants.TIMELINE_MODEL.json.franchisee.showConcept2Scoreboard);
        assertEquals("true", value(rows, "Concept2 scoreboard"));

        // With the shared timer address empty, updateTimerIp on a fresh fragment makes the row
        // read "Offline". The row therefore takes its value from that shared field whenever it is
        // built.
        Constants.TIMER_IP = "";
        SettingsFragment.newInstance(false).updateTimerIp();
        assertEquals("Offline", value(rows, "Timer IP"));
    }

    @Test
    public void theSwitchRowsViewReusedForAnotherRowShowsThatRowsValue() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");

        // The scoreboard row, which shows its switch, is passed in as convertView for the TV
        // status row. getView must undo the switch state when it reuses a view: switch hidden,
        // value text shown.
        View recycled = rows.getAdapter().getView(position(rows, "TV status"), row(rows, "Concept2 scoreboard"), rows);
        assertEquals(View.GONE, recycled.findViewById(R.id.toggle).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.valueText).getVisibility());
    }

    private static androidx.appcompat.app.AlertDialog dialog() {
        // The latest dialog is cast to the AndroidX AlertDialog so that its list view and buttons
        // can be reached.
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the chooser that a row opened. */
    private static void choose(int which) {
        // which is the entry's index in the chooser's list, clicked with a null view and id 0.
        dialog().getListView().performItemClick(null, which, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAProgramRebuildsTheWorkoutTabsDayList() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        RecyclerView days = activity.findViewById(R.id.workoutRecyclerView);
        // The adapter is kept to check later that choosing a program installs a new adapter rather
        // than changing this one.
        WorkoutAdapter before = (WorkoutAdapter) days.getAdapter();

        tap(rows, R.string.change_program);
        // Entry 1 of the program chooser is the introductory program, which the row's value
        // confirms.
        choose(1);

        assertEquals("Introductory Weeks", value(rows, "Change program"));
        List<WorkoutData> listed = ((WorkoutAdapter) days.getAdapter()).getWorkoutDataList();
        assertTrue(days.getAdapter() != before && !listed.isEmpty());
        for (WorkoutData day : listed) {
            // Every listed day must match the week and weekday of an entry in the introductory
            // list, so no ordinary day is left over from the previous program.
            assertTrue(Constants.INTRODUCTORY_WEEKS.stream().anyMatch(intro -> intro.week.equals(day.week) && intro.weekday.equals(day.weekday)));
        }
    }

    @Test
    public void playoffsAnd3PeatShowTheirFixedDayInTheWorkoutTab() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        // Entry 2 leads to week 309 day 5, and entry 4 to week 800 day 1. The second call reopens
        // settings through settingsTab because the first call left the Workout tab selected.
        showsFixedDay(rows, 2, "309", "5");
        showsFixedDay(settingsTab(), 4, "800", "1");
    }

    /** Chooses a program, opens the Workout tab and waits for the program's day in its panels. */
    private void showsFixedDay(ListView rows, int program, String week, String weekday) {
        tap(rows, R.string.change_program);
        choose(program);
        ((LinearLayout) activity.findViewById(R.id.tabHolder)).getChildAt(0).performClick();

        WorkoutAdapter days = (WorkoutAdapter) ((RecyclerView) activity.findViewById(R.id.workoutRecyclerView)).getAdapter();
        // getActiveConfiguration is an index into the day list. The entry it selects must be the
        // program's fixed day.
        WorkoutData selected = days.getWorkoutDataList().get(days.getActiveConfiguration());
        assertEquals(week + " " + weekday, selected.week + " " + selected.weekday);
        // Both fixed days are looked up in PLAYOFFS_CONFIGS. get() throws if a day is missing
        // there, which fails the test.
        WorkoutData fixed = Constants.PLAYOFFS_CONFIGS.stream().filter(day -> day.week.equals(week) && day.weekday.equals(weekday)).findFirst().get();
        androidx.viewpager.widget.ViewPager stations = activity.findViewById(R.id.stationPager);
        // The test waits until the fixed day's exercises have loaded, the station pager holds 4
        // pages, and the highlight panel shows that day's workout name.
        Waits.until(() -> fixed.getExerciseRelations() != null && stations.getAdapter() != null && stations.getAdapter().getCount() == 4
                && fixed.workout_name.equals(((TextView) activity.findViewById(R.id.videohighlight_root).findViewById(R.id.currentWorkoutName)).getText().toString()));
    }

    @Test
    public void loggingOutForgetsTheLoginAndShowsTheForm() throws Exception {
        // The hook is a static field, so it carries over between tests unless it is cleared here
        // before the screen opens.
        BaseActivity.onUserInteraction = null;
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");

        tap(rows, R.string.log_out);

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means a missing key fails this check, so only a stored false passes.
        assertFalse(activity.getSharedPreferences("F45POWER", Context.MODE_PRIVATE).getBoolean("LOGGED_IN", true));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A login screen built from the next intent stays open rather than finishing at once,
        // meaning it shows the form instead of moving straight on.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theNextAccountStartsWithoutTheAudioChoiceAndItsLogoutClosesItsOwnScreen() throws Exception {
        BaseActivity.onUserInteraction = null;
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        tap(rows, R.string.select_audio_playback);
        choose(1);
        Waits.until(() -> "All TVs".equals(value(rows, "Audio playback")));
        // Audio entry 1 reads "All TVs" in the row and is stored on the server as the value 1.
        assertEquals(1, backend.studio("ADMIN01").getAsJsonObject("franchisee").get("play_audio_all_tvs").getAsInt());
        tap(rows, R.string.log_out);
        // The first main screen is closed before the next login, so only one main screen is left
        // alive.
        Hosting.close(main);

        // Logged in again through the form, the app's pages are the same ones.
        LoginActivity login = Hosting.logIn("coach@studio.example", "studio-coach");
        // A successful login finishes the form and starts the main screen, which is built below
        // from the form's next started intent.
        Waits.until(login::isFinishing);
        main = Robolectric.buildActivity(BaseActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Waits.until(() -> main.get().findViewById(R.id.splashScreen).getVisibility() == View.GONE);
        ListView again = settingsTab();
        // The new account's audio row is empty, so the first account's choice does not carry over.
        assertEquals("", value(again, "Audio playback"));

        tap(again, R.string.log_out);
        // settingsTab replaced activity with the new main screen, so this checks that logout
        // closes that screen and not the old one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMainScreenOpenedAgainWithoutLoggingOutIsTheOneItsLogoutCloses() throws Exception {
        openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        Hosting.close(main);

        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        tap(settingsTab(), R.string.log_out);
        // After main was closed and opened again without logging out, logout finishes the newly
        // opened screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tvStatusListsTheScreensAndATapRelaunchesOne() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        tap(rows, R.string.tv_status);
        // TV status opens its fragment in the timeline frame, so the test waits for that fragment
        // to be attached.
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.timelineFrame) instanceof TVStatusFragment);
        ListView tvRows = activity.findViewById(R.id.tvstatus_listview);
        // The test waits for 9 rows in the adapter and at least one laid-out child, because the
        // status text is read from a child view.
        Waits.until(() -> tvRows.getAdapter() != null && tvRows.getAdapter().getCount() == 9 && tvRows.getChildCount() > 0);
        TextView status = tvRows.getChildAt(0).findViewById(R.id.tvStatus_stringStatus);
        assertTrue(status.getText().toString().startsWith("Online"));

        tvRows.performItemClick(tvRows.getChildAt(0), 0, 0);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming on the first row sends reboot to screen "1", so in this studio row 0 belongs
        // to screen "1".
        Waits.until(() -> tvs.screen("1").commands().contains("reboot"));
    }

    @Test
    public void aStudioWithScreensPastThreeListsEachAndRelaunchAllRebootsTheTimer() throws Exception {
        ListView rows = openSettings("tvs@studio.example", "studio-tvs", "AUTH04");
        tap(rows, R.string.tv_status);
        ListView tvRows = activity.findViewById(R.id.tvstatus_listview);
        Waits.until(() -> tvRows.getAdapter() != null && ((TVStatusItem) tvRows.getAdapter().getItem(0)).isActive());
        assertEquals(9, tvRows.getAdapter().getCount());
        TVStatusItem last = (TVStatusItem) tvRows.getAdapter().getItem(8);
        // The ninth row is active and named "Screen 9", with its own address, so screens past the
        // third are all listed.
        assertTrue(last.isActive() && "Screen 9".equals(last.name) && "127.0.0.11".equals(last.ip));

        activity.findViewById(R.id.relaunch_parentLayout).performClick();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Relaunch all sends reboot to screen "0", the timer.
        Waits.until(() -> tvs.screen("0").commands().contains("reboot"));
    }

    /** The timer's row once the checker has filled the TV status screen. */
    private TVStatusItem timerRow(String email, String password, String studio) throws Exception {
        ListView rows = openSettings(email, password, studio);
        tap(rows, R.string.tv_status);
        ListView tvRows = activity.findViewById(R.id.tvstatus_listview);
        // The test waits for at least 4 rows, then searches them for screenId 0 instead of
        // assuming the timer's position.
        Waits.until(() -> tvRows.getAdapter() != null && tvRows.getAdapter().getCount() >= 4);
        for (int i = 0; i < tvRows.getAdapter().getCount(); i++) {
            TVStatusItem item = (TVStatusItem) tvRows.getAdapter().getItem(i);
            if (item.screenId == 0) {
                return item;
            }
        }
        throw new AssertionError("no timer row");
    }

    @Test
    public void theCheckerFindsTheTimerOnlineInTheScreenList() throws Exception {
        TVStatusItem timer = timerRow("admin@studio.example", "studio-admin", "ADMIN01");
        assertTrue(timer.isActive() && "127.0.0.2".equals(timer.ip));
    }

    @Test
    public void theCheckerFindsTheTimerOnlineInTheOlderIpList() throws Exception {
        // A screen past the rows the list has is passed over.
        backend.studio("COACH02").getAsJsonObject("screens").addProperty("12", "127.0.0.14");
        // The extra screen "12" is added to COACH02 before login. The timer row is still found
        // online with its usual address.
        TVStatusItem timer = timerRow("coach@studio.example", "studio-coach", "COACH02");
        assertTrue(timer.isActive() && "127.0.0.2".equals(timer.ip));
    }

    @Test
    public void offlineModeSavesTheTimelineAndServesTheChosenOne() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        tap(rows, R.string.offline_mode);
        // The offline dialog is found through the fragment manager by its tag, because the row tap
        // shows it as a fragment.
        OfflineTimelineFragment dialog = (OfflineTimelineFragment) activity.getSupportFragmentManager().findFragmentByTag("OfflineTimelineFragment");
        View view = dialog.getView();
        String label = "Week " + Constants.TIMELINE_MODEL.json.franchisee.week + " Day " + Constants.TIMELINE_MODEL.json.franchisee.weekday;

        ((Switch) view.findViewById(R.id.offlineModeSwitch)).setChecked(true);
        RadioGroup saved = view.findViewById(R.id.radioGroup);
        // Turning the switch on saves the current day, which appears as the only entry: enabled,
        // checked and labelled with the current week and day.
        assertEquals(1, saved.getChildCount());
        RadioButton entry = (RadioButton) saved.getChildAt(0);
        assertTrue(entry.isEnabled() && entry.isChecked() && label.equals(entry.getText().toString()));

        view.findViewById(R.id.okayBtn).performClick();
        // OK puts the saved timeline, with its hash, into the receiver's response, stores the
        // timer's address in the preferences, and reboots the timer.
        assertTrue(NanoHttpdBroadcastReceiver.getResponse().contains("\"hash\":\"" + Constants.TIMELINE_MODEL.hash + "\""));
        assertEquals("127.0.0.2", activity.getSharedPreferences("F45POWER", Context.MODE_PRIVATE).getString("OFFLINE_TIMER_IP", ""));
        Waits.until(() -> tvs.screen("0").commands().contains("reboot"));

        // The studio moves on to another day; opened again, the dialog keeps the day it serves.
        String weekday = Constants.TIMELINE_MODEL.json.franchisee.weekday.equals("1") ? "2" : "1";
        backend.studio("ADMIN01").getAsJsonObject("franchisee").addProperty("weekday", weekday);
        // The timeline is fetched again, and the test waits until the model shows the new weekday
        // before reopening the dialog.
        activity.updateTimeline();
        Waits.until(() -> weekday.equals(Constants.TIMELINE_MODEL.json.franchisee.weekday));
        tap(rows, R.string.offline_mode);
        RadioGroup again = ((OfflineTimelineFragment) activity.getSupportFragmentManager().findFragmentByTag("OfflineTimelineFragment")).getView().findViewById(R.id.radioGroup);
        // The dialog still offers and checks the day saved before, so it keeps the day it serves
        // rather than the studio's new day.
        assertEquals(label, Constants.SET_OFFLINE_WEEK_DAY);
        assertEquals(1, again.getChildCount());
        assertTrue(((RadioButton) again.getChildAt(0)).isChecked());
    }

    @Test
    public void savingTheSameDayAgainReplacesItAndALongPressDeletesIt() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        tap(rows, R.string.offline_mode);
        View view = ((OfflineTimelineFragment) activity.getSupportFragmentManager().findFragmentByTag("OfflineTimelineFragment")).getView();
        Switch offline = view.findViewById(R.id.offlineModeSwitch);

        offline.setChecked(true);
        offline.setChecked(false);
        offline.setChecked(true);
        // Turning the switch on twice saves the same day twice, yet the table holds 1 row, so the
        // second save replaces the first.
        assertEquals(1, ((F45Power) activity.getApplication()).getDaoSession().getTimelinesDao().count());

        RadioGroup saved = view.findViewById(R.id.radioGroup);
        saved.getChildAt(0).performLongClick();
        assertEquals(0, ((F45Power) activity.getApplication()).getDaoSession().getTimelinesDao().count());
        // A long press deletes the entry from both the database and the radio group.
        assertEquals(0, saved.getChildCount());
    }

    @Test
    public void theBackupTimerCountsDownToTheNextClassAndShowsSegmentsDuringOne() throws Exception {
        ListView rows = openSettings("admin@studio.example", "studio-admin", "ADMIN01");
        tap(rows, R.string.backup_timer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The backup timer row starts the backup timer activity. Each build below reuses the
        // started intent with a different schedule.
        assertEquals(BackupTimerActivity.class.getName(), started.getComponent().getClassName());

        long now = System.currentTimeMillis() / 1000;
        LinkedHashMap<Long, String> schedules = new LinkedHashMap<>();
        // A class starting 3600 seconds from now means no class is running yet.
        schedules.put(now + 3600, "10:00|Mumbai|2026-12-12");
        Constants.TIMELINE_MODEL.json.schedules = schedules;
        ActivityController<BackupTimerActivity> later = Robolectric.buildActivity(BackupTimerActivity.class, started).setup();
        // With no class running, the screen shows the next-class label and no sets-to-go view, and
        // the time text is filled in.
        Waits.until(() -> later.get().findViewById(R.id.nextClassLabel) != null && later.get().findViewById(R.id.setsToGo) == null
                && ((TextView) later.get().findViewById(R.id.tvTimeText)).length() > 0);
        // Each activity is torn down before the next is built, so only one instance runs at a
        // time.
        later.pause().stop().destroy();

        schedules.clear();
        // A class that began 30 seconds ago is in progress, so the root view fills with segments.
        schedules.put(now - 30, "09:00|Mumbai|2026-12-12");
        ActivityController<BackupTimerActivity> during = Robolectric.buildActivity(BackupTimerActivity.class, started).setup();
        Waits.until(() -> during.get().findViewById(R.id.rootView) != null
                && ((LinearLayout) during.get().findViewById(R.id.rootView)).getChildCount() > 0);
        during.pause().stop().destroy();

        // In the cool-down after the last work segment, every segment shows full.
        schedules.clear();
        // For a timeline of N entries, this key is now − N + 5, so the class ends 5 seconds from
        // now, in the cool-down after the work segments.
        schedules.put(now - Constants.TIMELINE_MODEL.json.timeline.size() + 5, "09:00|Mumbai|2026-12-12");
        ActivityController<BackupTimerActivity> after = Robolectric.buildActivity(BackupTimerActivity.class, started).setup();
        Waits.until(() -> after.get().findViewById(R.id.rootView) != null
                && ((LinearLayout) after.get().findViewById(R.id.rootView)).getChildCount() > 0);
        LinearLayout segments = after.get().findViewById(R.id.rootView);
        Waits.until(() -> {
            android.widget.ProgressBar last = (android.widget.ProgressBar) segments.getChildAt(segments.getChildCount() - 1);
            // The last segment's bar must reach its maximum. The test polls for this because the
            // bars are filled after the views appear.
            return last.getProgress() == last.getMax();
        });
        after.pause().stop().destroy();
    }
}
