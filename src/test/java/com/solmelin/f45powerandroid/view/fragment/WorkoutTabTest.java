/*
 * Robolectric tests of the workout tab covering the day list, prefetching, variations, day
 * selection, loading a day to the TV, the news inbox, the timeline thumbnails and the playoffs
 * layout. open logs in and waits until the day list is filled and today's stations are known.
 * adapter and todayIndex look the list up again on each call, so they work only after main is set.
 * A day is selected by calling onClick on a new WorkoutFragment with a null view and the day's
 * position. Results are then checked in the views, in Constants and on the backend or TV screens.
 */
package com.solmelin.f45powerandroid.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.adapter.WorkoutAdapter;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.view.ui.WebViewWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;
import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTabTest extends StandInCase {

    /**
     * Logs in and returns the activity after the day list has rows and today's stations have
     * arrived.
     */
    private BaseActivity open(String email, String password) {
        main = Hosting.openLoaded(email, password);
        Waits.until(() -> adapter() != null && adapter().getItemCount() > 0);
        // The first day's answers are in, so they cannot overtake a day the test selects.
        Waits.until(() -> adapter().getWorkoutDataList().get(todayIndex()).getExerciseRelations() != null);
        return main.get();
    }

    private WorkoutAdapter adapter() {
        return (WorkoutAdapter) ((RecyclerView) main.get().findViewById(R.id.workoutRecyclerView)).getAdapter();
    }

    /**
     * Today's position in the day list, taken from the adapter's active configuration.
     */
    private int todayIndex() {
        return adapter().getActiveConfiguration();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day list's cell dated today. */
    private int todayCell() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            java.util.Calendar day = adapter().getWorkoutDataList().get(i).getDayConfig().getCalendar();
            if (day.get(java.util.Calendar.YEAR) == now.get(java.util.Calendar.YEAR)
                    && day.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void nonAdminsSeeTenDaysWithTodaysWorkoutHighlightedUnderToday() {
        BaseActivity activity = open("coach@studio.example", "studio-coach");

        assertEquals(10, adapter().getItemCount());
        // The highlighted day must be the one dated today, must be labeled "TODAY" and must share
        // the studio's weekday.
        assertEquals(todayIndex(), todayCell());
        RecyclerView list = activity.findViewById(R.id.workoutRecyclerView);
        View today = list.getLayoutManager().findViewByPosition(todayIndex());
        assertEquals("TODAY", text(today, R.id.day));
        assertEquals(Constants.TIMELINE_MODEL.json.franchisee.weekday, adapter().getWorkoutDataList().get(todayIndex()).weekday);

        // Weeks start on Monday: a Sunday (weekday 7) is dated between its Saturday and Monday.
        java.util.List<WorkoutData> days = adapter().getWorkoutDataList();
        // The search starts at index 1, so sunday - 1 is always a valid index.
        int sunday = 1;
        while (!"7".equals(days.get(sunday).weekday)) {
            sunday++;
        }
        assertTrue(days.get(sunday - 1).getDayConfig().getCalendar().before(days.get(sunday).getDayConfig().getCalendar())
                && days.get(sunday + 1).getDayConfig().getCalendar().after(days.get(sunday).getDayConfig().getCalendar()));
    }

    @Test
    public void adminsSeeAllWeeksShiftedByTheirDaysInAdvance() {
        open("admin@studio.example", "studio-admin");

        assertTrue(adapter().getItemCount() > 10);
        // The day dated today must carry the next weekday. For example, weekday 3 gives 4, and
        // weekday 7 gives 7 % 7 + 1 = 1.
        int today = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.weekday);
        assertEquals(String.valueOf(today % 7 + 1), adapter().getWorkoutDataList().get(todayCell()).weekday);
    }

    @Test
    public void visibleDaysArePrefetchedUpToTheirStations() {
        open("coach@studio.example", "studio-coach");

        // The gif arrives after the stations, so both are awaited before reading them.
        Waits.until(() -> adapter().getWorkoutDataList().get(todayIndex()).getExerciseRelations() != null
                && !adapter().getWorkoutDataList().get(todayIndex()).getSmall_workout_movement_gif().isEmpty());
        WorkoutData today = adapter().getWorkoutDataList().get(todayIndex());
        assertEquals(4, today.getExerciseRelations().data.size());
        assertNotNull(today.getTimelineSummary());
        // The gif name must end with the lower-cased workout name plus ".gif".
        assertTrue(today.getSmall_workout_movement_gif().endsWith(today.workout_name.toLowerCase() + ".gif"));
    }

    @Test
    public void variationTabsFollowTheirOrderAndPickingOneShowsThatVariation() {
        BaseActivity activity = open("admin@studio.example", "studio-admin");
        LinearLayout tabs = activity.findViewById(R.id.franchiseeTypeSelector);
        // The three variation tabs appear only after loading, in their order.
        Waits.until(() -> tabs.getChildCount() == 3);
        assertEquals("Classic|Express|Hybrid", text(tabs.getChildAt(0), R.id.franchiseeTypeName) + "|"
                + text(tabs.getChildAt(1), R.id.franchiseeTypeName) + "|" + text(tabs.getChildAt(2), R.id.franchiseeTypeName));

        tabs.getChildAt(2).performClick();
        WorkoutData day = adapter().getWorkoutDataList().get(todayIndex());
        // The hybrid variation is stored on the selected day under the key "hyb", and its name
        // must show in the info panel.
        WorkoutData hybrid = day.getOtherFranchiseeTypeWorkoutData().get("hyb");
        Waits.until(() -> hybrid.getExerciseRelations() != null);
        assertEquals(hybrid.workout_name, text(activity.findViewById(R.id.videohighlight_root), R.id.currentWorkoutName));
    }

    @Test
    public void theExpressVariationGetsTheStationsOfTheDayItself() {
        BaseActivity activity = open("admin@studio.example", "studio-admin");
        LinearLayout tabs = activity.findViewById(R.id.franchiseeTypeSelector);
        Waits.until(() -> tabs.getChildCount() == 3);
        // Three days after today is the day used here. The Express tab is picked, the list is
        // scrolled to that day, and then the day is selected.
        WorkoutData tomorrow = adapter().getWorkoutDataList().get(todayIndex() + 3);

        tabs.getChildAt(1).performClick();
        ((RecyclerView) activity.findViewById(R.id.workoutRecyclerView)).scrollToPosition(todayIndex() + 3);
        WorkoutFragment.newInstance(false).onClick(null, todayIndex() + 3);

        Waits.until(() -> tomorrow.getExerciseRelations() != null);
        // The day itself must receive its four stations.
        assertEquals(4, tomorrow.getExerciseRelations().data.size());
    }

    @Test
    public void selectingADayFillsTheInfoPanelHighlightsAndStations() {
        BaseActivity activity = open("coach@studio.example", "studio-coach");
        int next = todayIndex() + 1;
        WorkoutData day = adapter().getWorkoutDataList().get(next);

        WorkoutFragment.newInstance(false).onClick(null, next);

        // Selecting the next day must load its stations and show its workout name in the info
        // panel.
        Waits.until(() -> day.getExerciseRelations() != null && text(activity.findViewById(R.id.videohighlight_root), R.id.currentWorkoutName).equals(day.workout_name));
        ViewGroup pager = activity.findViewById(R.id.stationPager);
        // The station pager must then hold that day's four pages.
        Waits.until(() -> ((androidx.viewpager.widget.ViewPager) pager).getAdapter() != null
                && ((androidx.viewpager.widget.ViewPager) pager).getAdapter().getCount() == 4);
        Waits.until(() -> activity.findViewById(R.id.root).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loadToTvChangesTheStudiosDayAndReloadsTheTimeline() throws Exception {
        // The TV is started before login, so loading can send commands to it.
        tvs = Tvs.start(backend, "COACH02");
        BaseActivity activity = open("coach@studio.example", "studio-coach");
        int next = todayIndex() + 1;
        WorkoutData day = adapter().getWorkoutDataList().get(next);
        WorkoutFragment.newInstance(false).onClick(null, next);
        Waits.until(() -> activity.findViewById(R.id.loadTv).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.loadTv).performClick();
        // Another day is looked at before the server answers: the loaded day is the one sent.
        WorkoutFragment.newInstance(false).onClick(null, next + 1);

        // The studio's weekday must become the sent day's, and screen "4" must get both the server
        // and the local change commands for that day's id.
        Waits.until(() -> day.weekday.equals(Constants.TIMELINE_MODEL.json.franchisee.weekday)
                && tvs.screen("4").commands().contains("changedtimelineserver|" + day.id));
        assertTrue(tvs.screen("4").commands().contains("changedtimelinelocal|" + day.id));
        assertEquals(day.weekday, backend.studio("COACH02").getAsJsonObject("franchisee").get("weekday").getAsString());
    }

    @Test
    public void aRejectedLoadToTvSaysSo() {
        BaseActivity activity = open("coach@studio.example", "studio-coach");
        WorkoutFragment.newInstance(false).onClick(null, todayIndex() + 1);
        Waits.until(() -> activity.findViewById(R.id.loadTv).getVisibility() == View.VISIBLE);
        // The coach's password is changed after login, so the load request is rejected.
        backend.setPassword("coach@studio.example", "changed");

        activity.findViewById(R.id.loadTv).performClick();

        Waits.until(() -> "Failed to set week and day".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected load leaves the studio's weekday on the server unchanged.
        assertEquals(String.valueOf(Constants.TIMELINE_MODEL.json.franchisee.weekday),
                backend.studio("COACH02").getAsJsonObject("franchisee").get("weekday").getAsString());
        // The day can be loaded again.
        assertEquals(View.GONE, activity.findViewById(R.id.loadTVIndicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadTv).getVisibility());
    }

    @Test
    public void aNonAdminOnTheFirstIntroDaySeesThatDayAndTheWeekAfter() {
        JsonObject studio = backend.studio("COACH02").getAsJsonObject("franchisee");
        // The studio is set to week 200, weekday 1 before login.
        studio.addProperty("week", "200");
        studio.addProperty("weekday", "1");
        open("coach@studio.example", "studio-coach");

        // A non-admin then sees days from "200 1" to "200 7", with today first.
        assertEquals("200 1|200 7", days(0) + "|" + days(adapter().getItemCount() - 1));
        assertEquals(0, todayIndex());
    }

    /**
     * Formats a day as "week weekday" for compact comparisons.
     */
    private String days(int index) {
        WorkoutData day = adapter().getWorkoutDataList().get(index);
        return day.week + " " + day.weekday;
    }

    @Test
    public void theInboxShowsTheNewsDotAndOpensTheNews() {
        BaseActivity activity = open("coach@studio.example", "studio-coach");
        // The news dot must show once the inbox has loaded, and the inbox URL constant is checked
        // as well.
        Waits.until(() -> activity.findViewById(R.id.beamerCircle).getVisibility() == View.VISIBLE);
        assertEquals("https://api.getbeamer.com/v0/messages", Constants.BEAMER_URL);

        activity.findViewById(R.id.beamerInbox).performClick();
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.timelineFrame) instanceof BeamerFragment);
    }

    @Test
    public void theTimelineThumbnailListsTheSummaryAndTheGifOpensFullScreen() {
        BaseActivity activity = open("coach@studio.example", "studio-coach");
        // Both the summary and the gif must be loaded before today is selected, so the thumbnails
        // have click listeners to wait for.
        Waits.until(() -> adapter().getWorkoutDataList().get(todayIndex()).getTimelineSummary() != null
                && !adapter().getWorkoutDataList().get(todayIndex()).getSmall_workout_movement_gif().isEmpty());
        WorkoutFragment.newInstance(false).onClick(null, todayIndex());
        Waits.until(() -> activity.findViewById(R.id.timelineThumb).hasOnClickListeners()
                && activity.findViewById(R.id.movementDiagramThumb).hasOnClickListeners());

        activity.findViewById(R.id.timelineThumb).performClick();
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.timelineFrame) instanceof TimelineFragment);
        ListView rows = activity.findViewById(R.id.timelineListView);
        // The timeline lists the four stations plus two more rows.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4 + 2);

        activity.findViewById(R.id.movementDiagramThumb).performClick();
        // Tapping the gif starts WebViewWrapperActivity with session type "gif" instead of opening
        // a fragment.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewWrapperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("gif", started.getStringExtra("SESSION_TYPE"));
    }

    @Test
    public void aPlayoffsStudioHidesTheDayListAndTabs() {
        main = Hosting.openLoaded("playoffs@studio.example", "studio-playoffs");
        BaseActivity activity = main.get();

        assertEquals("Playoffs", Constants.PROGRAM);
        // A playoffs studio hides the day list and the tabs as INVISIBLE, not GONE.
        Waits.until(() -> activity.findViewById(R.id.workoutRecyclerView).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.franchiseeTypeSelector).getVisibility());
    }
}
