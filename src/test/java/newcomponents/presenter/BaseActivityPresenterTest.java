/*
 * Drives BaseActivityPresenter directly, without a screen, against a backend started for each
 * test. The view passed to it records each callback as a string in calls, and each test waits for
 * the string it needs before checking the static results in Constants. The tests check that
 * franchisee types are built from the dynamic keys, that workouts are sorted into programs with
 * variations linked, that another timeline version is stored and asked for, and that summary
 * entries are parsed into the class named by their key.
 */
package newcomponents.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.model.FranchiseeType;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.solmelin.f45powerandroid.model.timelinesummary.TimerKey;
import com.solmelin.f45powerandroid.model.timelinesummary.VideoKey;
import com.solmelin.f45powerandroid.model.timelinesummary.WorkoutsKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPresenterTest {
    private Backend backend;
    /**
     * Callback names in arrival order, such as "settings" or "upgrade 7 ADMIN01"; the tests read
     * this list from the test thread while waiting.
     */
    private final List<String> calls = new ArrayList<>();
    private BaseActivityPresenter presenter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The presenter and the tests read these statics, so each test starts from version 7 and
        // no exercise list.
        Constants.TIMELINE_VERSION = "7";
        Constants.EXERCISES_LIST = null;
        presenter = new BaseActivityPresenter(new BaseActivityPresenter.BaseActivityView() {
            @Override
            public void onTimelineSet(int gymWeek, int week, int day, boolean fmEnabled) {
                calls.add("timelineSet");
            }

            @Override
            public void onTimelineUpgrade(String version, String accessCode) {
                calls.add("upgrade " + version + " " + accessCode);
            }

            @Override
            public void onTimelineRequestError(String message, Throwable e) {
                calls.add("error " + message);
            }

            @Override
            public void onWorkoutsSet() {
                calls.add("workoutsSet");
            }

            @Override
            public void onFranchiseeSettingConfig() {
                calls.add("settings");
            }

            @Override
            public void onPresenterError(Throwable throwable) {
            }

            @Override
            public void getWorkoutInfoVideoAndThumbnailVimeo(TimelineModel workout) {
            }
        }, RuntimeEnvironment.getApplication());
    }

    /**
     * The presenter is stopped before the backend so that no request is left running against a
     * stopped server.
     */
    @After
    public void tearDown() {
        presenter.onStop();
        backend.stop();
    }

    @Test
    public void franchiseeTypesComeFromTheDynamicKeysAndIncompleteTypesAreSkipped() {
        presenter.getTimeline("7", "ADMIN01");
        // The settings callback comes once the franchisee settings are in
        // Constants.FRANCHISEE_SETTINGS.
        Waits.until(() -> calls.contains("settings"));

        List<String> abbrs = new ArrayList<>();
        for (FranchiseeType type : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
            abbrs.add(type.abbr + ":" + type.displayTab);
        }
        // Each entry is abbreviation and tab flag, in order; incomplete types from the dynamic
        // keys are left out.
        assertEquals("[f45:1, fs8:1, hyb:1]", abbrs.toString());
    }

    @Test
    public void workoutsAreSortedIntoProgramsAndVariationsLinkedToTheirDay() {
        presenter.getTimeline("7", "ADMIN01");
        Waits.until(() -> calls.contains("settings"));
        // Exercises are asked for only after the timeline has loaded.
        presenter.getExercises();
        Waits.until(() -> calls.contains("workoutsSet"));

        for (WorkoutData intro : Constants.INTRODUCTORY_WEEKS) {
            // The modulo removes the 10000 offset of another type's variation, for example 10201
            // becomes 201, so it must fall within 200 to 204.
            int week = Integer.parseInt(intro.week) % 10000;
            assertTrue(week >= 200 && week <= 204);
        }
        assertSorted(Constants.INTRODUCTORY_WEEKS);
        // An intro week of another franchisee type is that type's variation of the intro day.
        WorkoutData intro = Constants.INTRODUCTORY_WEEKS.get(0);
        // The hyb variation's week is the intro week plus 10000, for example 200 becomes 10200.
        assertEquals(String.valueOf(10000 + Integer.parseInt(intro.week)), intro.getOtherFranchiseeTypeWorkoutData().get("hyb").week);
        assertSorted(Constants.WORKOUTS_WEEK);
        WorkoutData day = Constants.WORKOUTS_WEEK.get(0);
        WorkoutData variation = day.getOtherFranchiseeTypeWorkoutData().get("hyb");
        assertEquals(String.valueOf(10000 + Integer.parseInt(day.week)), variation.week);
        assertEquals(day.weekday, variation.weekday);
        assertEquals("6", Constants.EXERCISES_LIST.data.size() + "");
    }

    @Test
    public void anotherTimelineVersionIsStoredAndAskedFor() {
        // The app asks for version 6 while the backend serves 7, so the only callback is an
        // upgrade naming 7 and the access code.
        Constants.TIMELINE_VERSION = "6";
        presenter.getTimeline("6", "ADMIN01");
        Waits.until(() -> !calls.isEmpty());

        assertEquals("[upgrade 7 ADMIN01]", calls.toString());
        assertEquals("7", RuntimeEnvironment.getApplication().getSharedPreferences("F45POWER", Context.MODE_PRIVATE)
                .getString("USE_TIMELINE_VERSION", ""));
    }

    @Test
    public void summaryEntriesBecomeTheClassTheirKeyNames() {
        String json = "[{\"key\":\"timer\",\"work\":\"45\"},{\"key\":\"workouts\"},{\"key\":\"videos\"}]";
        // The factory in Constants picks the subclass from each entry's "key" value.
        List<BaseSummaryModel> summary = new GsonBuilder().registerTypeAdapterFactory(Constants.RUNTIME_TYPE_ADAPTER_FACTORY).create()
                .fromJson(json, new TypeToken<List<BaseSummaryModel>>() {}.getType());

        assertSame(TimerKey.class, summary.get(0).getClass());
        assertEquals("45", ((TimerKey) summary.get(0)).work);
        assertSame(WorkoutsKey.class, summary.get(1).getClass());
        assertSame(VideoKey.class, summary.get(2).getClass());
        assertEquals("videos", summary.get(2).key);
        // A key with no registered class makes Gson throw a JsonParseException whose message names
        // the key.
        try {
            new GsonBuilder().registerTypeAdapterFactory(Constants.RUNTIME_TYPE_ADAPTER_FACTORY).create()
                    .fromJson("[{\"key\":\"unknown\"}]", new TypeToken<List<BaseSummaryModel>>() {}.getType());
            throw new AssertionError("an unknown key was accepted");
        } catch (JsonParseException expected) {
            assertTrue(expected.getMessage().contains("unknown"));
        }
    }

    /**
     * Checks ascending order by week, with ties ordered by weekday; weeks 3 and 3 with weekdays 1
     * and 2 pass, while weeks 3 and 2 fail.
     */
    private static void assertSorted(List<WorkoutData> weeks) {
        for (int i = 1; i < weeks.size(); i++) {
            WorkoutData a = weeks.get(i - 1);
            WorkoutData b = weeks.get(i);
            int order = Integer.compare(Integer.parseInt(a.week), Integer.parseInt(b.week));
            assertTrue(order < 0 || order == 0 && Integer.parseInt(a.weekday) <= Integer.parseInt(b.weekday));
        }
    }
}
