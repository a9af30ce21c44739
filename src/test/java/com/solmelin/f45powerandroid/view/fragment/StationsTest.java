/*
 * Robolectric tests of the station pager and the station editor, each checking both the views and
 * the station rows that the inherited backend holds. Every test logs in through open, which must
 * run first because it sets activity and today, and stationsOnServer and openEditor read both.
 * Several tests change the backend's exercise or station data before logging in, so the app loads
 * the altered rows. Edits made in the editor are then checked by polling the server's rows until
 * they change, because saves finish asynchronously.
 */
package com.solmelin.f45powerandroid.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.adapter.WorkoutAdapter;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.view.ui.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;

@RunWith(RobolectricTestRunner.class)
public class StationsTest extends StandInCase {
    /**
     * Set by open. The other helpers and assertions look up every view through this activity.
     */
    private BaseActivity activity;
    /**
     * The adapter's active configuration entry. This is the day whose four stations the pager
     * shows and whose server rows stationsOnServer reads.
     */
    private WorkoutData today;

    /**
     * Logs in, then takes today's WorkoutData from the adapter at its active configuration. It
     * then waits until that day's exercise relations, the global exercise list and a four-page
     * pager all exist. Tests touch pages and exercise models right after this returns, so each of
     * these must already be loaded.
     */
    private void open(String email, String password) {
        main = Hosting.openLoaded(email, password);
        activity = main.get();
        RecyclerView list = activity.findViewById(R.id.workoutRecyclerView);
        // Until the timeline arrives, the adapter may be null or empty. Reading an index before
        // that would fail.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        WorkoutAdapter adapter = (WorkoutAdapter) list.getAdapter();
        today = adapter.getWorkoutDataList().get(adapter.getActiveConfiguration());
        ViewPager pager = activity.findViewById(R.id.stationPager);
        Waits.until(() -> today.getExerciseRelations() != null && Constants.EXERCISES_LIST != null
                && pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
    }

    /** The studio's stations for today on the stand-in. */
    private JsonArray stationsOnServer() {
        // Keyed by the studio's franchisee id and today's week and weekday, so these are the rows
        // the editor changes. Tests also edit the returned array in place to change what the
        // server holds.
        return backend.stations(Constants.TIMELINE_MODEL.json.franchisee.id, today.week, today.weekday);
    }

    /**
     * Opens the editor and waits until the EditStationFragment fills timelineFrame. It then waits
     * until every adapter row has a child view, so that getChildAt(i) matches adapter position i
     * in the callers.
     */
    private DynamicListView openEditor() {
        View edit = activity.findViewById(R.id.editStations);
        Waits.until(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.timelineFrame) instanceof EditStationFragment);
        DynamicListView list = activity.findViewById(R.id.listStations);
        Waits.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount() && list.getChildCount() > 0);
        return list;
    }

    /**
     * Clicks the positive button of the newest dialog. The cast limits it to
     * android.app.AlertDialog; the badge test casts the androidx type itself instead.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eachStationPageShowsItsExerciseAndPlaysItsDownloadedVideo() {
        // A file name with more than one dot keeps its last part as the extension.
        for (com.google.gson.JsonElement exercise : backend.exercises()) {
            // Every exercise's file name ending in ".mp4" becomes ".v2.mp4" before login, so the
            // app sees the renamed files.
            JsonObject model = exercise.getAsJsonObject();
            model.addProperty("filename", model.get("filename").getAsString().replace(".mp4", ".v2.mp4"));
        }
        open("coach@studio.example", "studio-coach");
        ExercisesRelationModel.ExerciseRelation first = today.getExerciseRelations().data.get(0);
        String name = Utilities.getExerciseName(first, Constants.EXERCISES_LIST.data);

        ViewPager pager = activity.findViewById(R.id.stationPager);
        // A one-element array lets the lambda hand back the page it found, because a lambda can
        // only capture effectively final locals.
        View[] page = new View[1];
        Waits.until(() -> {
            // The pager's child order is not relied on. The first page is found by its "1/4" label
            // instead.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if ("1/4".equals(((TextView) pager.getChildAt(i).findViewById(R.id.pagerStationPage)).getText().toString())) {
                    page[0] = pager.getChildAt(i);
                }
            }
            // The wait ends only once the found page also shows the first station's exercise name,
            // so the text assertions below read a bound page.
            return page[0] != null && ((TextView) page[0].findViewById(R.id.pagerStationName)).getText().toString().equals(name);
        });
        assertEquals("1/4", ((TextView) page[0].findViewById(R.id.pagerStationPage)).getText().toString());
        assertEquals(first.notes, ((TextView) page[0].findViewById(R.id.exerciseCues)).getText().toString());
        // The URL is the fixed video path plus the exercise's file name. Its MD5 then names the
        // local copy.
        String url = "https://media-bucket.example/videos/GYM_LOW_RES_2017/" + Utilities.getExerciseModel(first, Constants.EXERCISES_LIST.data).filename;
        // The cache name is the hash of the whole URL plus ".mp4", so the extra dot in the file
        // name does not change the stored extension.
        File video = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "workouts/" + Utilities.createMd5Hash(url) + ".mp4");
        // The download runs in the background. The test passes once the file appears.
        Waits.until(video::isFile);
    }

    @Test
    public void repeatedExercisesShowTheBadgeAndResetBringsBackTheMastersStations() {
        // The studio's week and weekday pick the day whose stations are edited before login.
        // Station 1 is given station 0's exercise, so two stations repeat one exercise.
        JsonObject studio = backend.studio("ADMIN01").getAsJsonObject("franchisee");
        JsonArray stations = backend.stations("101", studio.get("week").getAsString(), studio.get("weekday").getAsString());
        String repeated = stations.get(0).getAsJsonObject().get("exercise_id").getAsString();
        stations.get(1).getAsJsonObject().addProperty("exercise_id", repeated);
        open("admin@studio.example", "studio-admin");

        Waits.until(() -> activity.findViewById(R.id.genericBadgeView).getVisibility() == View.VISIBLE);
        // This dialog is the androidx AlertDialog, so confirm(), which casts to the framework
        // class, is not used here.
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog must replace station 1's repeated exercise on the server.
        Waits.until(() -> !stationsOnServer().get(1).getAsJsonObject().get("exercise_id").getAsString().equals(repeated));
        // The replacement is expected to equal station 1 of the rows kept under id "0" for the
        // same week and day.
        assertEquals(backend.stations("0", today.week, today.weekday).get(1).getAsJsonObject().get("exercise_id"),
                stationsOnServer().get(1).getAsJsonObject().get("exercise_id"));
    }

    @Test
    public void theEditorDeletesAStationAndClosingResumesContact() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        // While the editor is open the contact screen is paused, and closing it must clear the
        // flag again.
        assertTrue(Constants.PAUSE_CONTACT_SCREEN);

        list.getChildAt(0).findViewById(R.id.deleteWorkout).performClick();
        confirm();
        // Both counts must drop from four to three, so the adapter is known to be rebuilt from the
        // saved state.
        Waits.until(() -> stationsOnServer().size() == 3 && list.getAdapter().getCount() == 3);

        activity.findViewById(R.id.closeEdit).performClick();
        Waits.until(() -> !Constants.PAUSE_CONTACT_SCREEN);
    }

    @Test
    public void resetAfterDeletingEveryStationBringsBackTheMastersStations() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        // Deletes the first row four times, waiting after each for three, two, one and then zero
        // rows. count copies left because the lambda needs an effectively final value.
        for (int left = 3; left >= 0; left--) {
            final int count = left;
            list.getChildAt(0).findViewById(R.id.deleteWorkout).performClick();
            confirm();
            Waits.until(() -> stationsOnServer().size() == count && list.getAdapter().getCount() == count);
        }

        // Reset is pressed with the list empty. Confirming must bring all four stations back on
        // the server and in the adapter.
        activity.findViewById(R.id.reset).performClick();
        confirm();
        Waits.until(() -> stationsOnServer().size() == 4 && list.getAdapter().getCount() == 4);
    }

    @Test
    public void aDeleteThatCannotReachTheServerSaysSoAndShowsTheListAgain() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        // The backend is stopped, so the delete request cannot be answered.
        backend.stop();
        backend = null;

        list.getChildAt(0).findViewById(R.id.deleteWorkout).performClick();
        confirm();
        // The failure must show a "Failed" toast, and the list must be visible again afterwards.
        Waits.until(() -> org.robolectric.shadows.ShadowToast.showedToast("Failed") && list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAlternatesButtonCyclesThroughTheAlternativeAndBackToTheOriginal() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        // -1 means that no row with a visible alternates button has been found yet. The loop stops
        // at the first such row.
        int row = -1;
        for (int i = 0; i < list.getChildCount() && row < 0; i++) {
            if (list.getChildAt(i).findViewById(R.id.altExercises).getVisibility() == View.VISIBLE) {
                row = i;
            }
        }
        // station is a final copy of row for the lambdas below.
        final int station = row;
        assertTrue(station >= 0);
        JsonObject relation = stationsOnServer().get(station).getAsJsonObject();
        // The first alternate on the server is the one the first press is expected to choose.
        String alternative = relation.getAsJsonArray("alternate_exercises").get(0).getAsJsonObject().get("exercise_id").getAsString();

        list.getChildAt(station).findViewById(R.id.altExercises).performClick();
        // The first press sets use_alternative_exercise to "1" and stores that alternate's id.
        Waits.until(() -> "1".equals(stationsOnServer().get(station).getAsJsonObject().get("use_alternative_exercise").getAsString()));
        assertEquals(alternative, stationsOnServer().get(station).getAsJsonObject().get("alternative_exercise_id").getAsString());

        // The list may be rebuilt after a save, so the row is looked up again once it exists.
        Waits.until(() -> list.getChildCount() > station);
        list.getChildAt(station).findViewById(R.id.altExercises).performClick();
        // A second press turns the alternative off again.
        Waits.until(() -> "0".equals(stationsOnServer().get(station).getAsJsonObject().get("use_alternative_exercise").getAsString()));

        // The server no longer has the station: the save fails and the list shows the server's.
        stationsOnServer().remove(station);
        Waits.until(() -> list.getChildCount() > station);
        list.getChildAt(station).findViewById(R.id.altExercises).performClick();
        // The save is expected to fail with a toast, and the adapter is expected to reload the
        // server's three rows.
        Waits.until(() -> org.robolectric.shadows.ShadowToast.showedToast("Failed") && list.getAdapter().getCount() == 3);
    }

    @Test
    public void draggingAStationRenumbersTheListAndTellsTheServer() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        // The id of the first server row is recorded here, so the drag can be tracked to its new
        // place.
        String moved = stationsOnServer().get(0).getAsJsonObject().get("id").getAsString();
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);

        // A long click starts the drag. The move and up events then drop the row at the vertical
        // middle of the third row.
        first.performLongClick();
        long time = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5, third.getTop() + third.getHeight() / 2f, 0));
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, third.getTop() + third.getHeight() / 2f, 0));

        // The dragged row must reach server index 2.
        Waits.until(() -> moved.equals(stationsOnServer().get(2).getAsJsonObject().get("id").getAsString()));
        // Every server row's order must equal its index, from "0" to "3", after the renumbering.
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i), stationsOnServer().get(i).getAsJsonObject().get("order").getAsString());
        }
    }

    @Test
    public void searchReplacesAStationsExercise() {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        String before = stationsOnServer().get(0).getAsJsonObject().get("exercise_id").getAsString();

        list.getChildAt(0).findViewById(R.id.searchWorkout).performClick();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ListView exercises = search.findViewById(R.id.exerciseListView);
        int pick = 0;
        // Skips the first exercise if it is already station 0's, so the chosen id always differs
        // from the current one.
        while (String.valueOf(Constants.EXERCISES_LIST.data.get(pick).id).equals(before)) {
            pick++;
        }
        final String chosen = String.valueOf(Constants.EXERCISES_LIST.data.get(pick).id);
        // A row view built by the adapter is passed, because performItemClick takes the clicked
        // view along with its position.
        exercises.performItemClick(exercises.getAdapter().getView(pick, null, exercises), pick, pick);
        search.findViewById(R.id.select).performClick();

        Waits.until(() -> chosen.equals(stationsOnServer().get(0).getAsJsonObject().get("exercise_id").getAsString()));

        // A change the server cannot take is reported.
        Waits.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.searchWorkout).performClick();
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        ListView choices = again.findViewById(R.id.exerciseListView);
        String second = stationsOnServer().get(1).getAsJsonObject().get("exercise_id").getAsString();
        // Index 0 is used unless it is station 1's current exercise, in which case index 1 is
        // used, so the choice is a real change.
        int other = String.valueOf(Constants.EXERCISES_LIST.data.get(0).id).equals(second) ? 1 : 0;
        // The backend stops before the choice is made, so the update must fail with the toast
        // below.
        backend.stop();
        backend = null;
        choices.performItemClick(choices.getAdapter().getView(other, null, choices), other, other);
        again.findViewById(R.id.select).performClick();
        Waits.until(() -> org.robolectric.shadows.ShadowToast.showedToast("Failed to update the exercise."));
    }

    /** Puts a stale copy of the first station's video in the cache, plays its preview and reads the copy after. */
    private String previewOverAStaleCopy() throws Exception {
        open("admin@studio.example", "studio-admin");
        DynamicListView list = openEditor();
        String file = Utilities.getExerciseModel(today.getExerciseRelations().data.get(0), Constants.EXERCISES_LIST.data).filename;
        File cached = new File(Utilities.getCacheFolder(activity), file);
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("stale copy".getBytes(StandardCharsets.UTF_8));
        }

        list.getChildAt(0).findViewById(R.id.playWorkout).performClick();
        Waits.until(() -> activity.findViewById(R.id.previewVideo) != null
                && activity.findViewById(R.id.previewVideo).getVisibility() == View.VISIBLE);
        return new String(java.nio.file.Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void thePreviewReusesACachedVideoOnlyWhenItsMd5MatchesTheETag() throws Exception {
        String fresh = previewOverAStaleCopy();
        // The stale bytes cannot hash to the served ETag, so the preview must replace them with
        // the served video body.
        assertTrue(fresh.startsWith("stand-in video videos.example"));
        assertFalse(fresh.contains("stale copy"));
    }

    @Test
    public void thePreviewOfANameWithASpaceFetchesThatFileAndRenewsACopyWithoutAnETag() throws Exception {
        // Every underscore in the file names becomes a space, and the backend stops sending ETags.
        for (com.google.gson.JsonElement exercise : backend.exercises()) {
            JsonObject model = exercise.getAsJsonObject();
            model.addProperty("filename", model.get("filename").getAsString().replace("_", " "));
        }
        backend.eTags = false;

        String fresh = previewOverAStaleCopy();
        String file = Utilities.getExerciseModel(today.getExerciseRelations().data.get(0), Constants.EXERCISES_LIST.data).filename;
        // The body names the requested path, so the file was fetched under its spaced name and
        // renewed even without an ETag to compare.
        assertTrue(fresh.startsWith("stand-in video videos.example/videos/GYM_LOW_RES_2017/" + file + "\n"));
    }
}
