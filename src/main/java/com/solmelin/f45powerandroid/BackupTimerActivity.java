/*
 * Runs a fallback class timer from the shared timeline model. Once a second, a single background
 * ticker compares the current epoch seconds with each class start time. Within the timeline's
 * length after the latest start, it shows the workout layout, looks up the timeline entry for the
 * elapsed second, and updates the countdown, the coloured tile and a strip of segment bars.
 * Otherwise it shows the schedule layout with a countdown to the next future class. All view work
 * is posted to the main thread, and the layout is replaced only when the mode flips, tracked by
 * timerMode and nextClassMode. onResume builds the sorted schedule list before starting the
 * ticker, and onDestroy cancels it.
 */
package com.solmelin.f45powerandroid;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.timeline.Schedule;
import com.solmelin.f45powerandroid.model.timeline.TimelineEntryModel;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.solmelin.f45powerandroid.view.ui.ProgressBarSegment;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Also acts as the click listener for the back button of both layouts, which switchToLayout wires
 * up each time a layout is inflated.
 */
public class BackupTimerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "BackupTimerActivity";

    private Typeface proxima, openSans, openSansBold;

    private TextView mTimeText;
    private ProgressBar mProgressFg;
    private FrameLayout timerTile;
    private LinearLayout parentLayout;

    /**
     * Taken from Constants.TIMELINE_MODEL in onCreate; its json supplies the schedules, the
     * per-second timeline, the workout name and the franchisee time zone used below.
     */
    private TimelineModel timelineHelper;

    private ImageView backBtn;
    private ImageView bgLogo;

    private TextView workoutName;
    private TextView nextClassLabel;
    private TextView setsToGo;

    /**
     * Single-threaded, so ticks never overlap and the fields below are only written from one
     * background thread, apart from the posted UI runnables.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Static, so a ticker left by an earlier instance of this activity is cancelled by the next
     * onResume and at most one ticker keeps running.
     */
    private static ScheduledFuture<?> nextClassFuture;

    /**
     * Holds one bar per workoutSegments entry, added in the same ascending tick order, so position
     * n in this list belongs to the n-th entry of workoutSegments.
     */
    private List<ProgressBarSegment> progressBarSegments = new ArrayList<>();
    private TreeMap<Integer, TimelineEntryModel> workoutSegments = new TreeMap<>();
    private ProgressBarSegment currentWorkSegment;

    /**
     * Long.MAX_VALUE means no offset; any other value is taken as milliseconds, and its whole
     * seconds are added to each countdown in setNextClassTime.
     */
    private Long timerdiff = Long.MAX_VALUE;
    private long lastscreen7Check = 0;
    /**
     * Start time of the schedule just before the one selected by setNextClassTime, or 0 when the
     * first schedule is selected.
     */
    private long prevSched = 0;
    /**
     * Seconds from now to the latest class start that is not in the future, so it is zero or
     * negative; shouldRestoreSession resets it to -Long.MAX_VALUE when no start has passed.
     */
    private long mostRecentsched = 1;
    /**
     * Elapsed seconds since the latest class start, used directly as a key into the timeline map;
     * it is reset to 0 while counting down to a class.
     */
    private int currentTimeTick = 0;
    /**
     * Stays 0 until setNextClassTime has found a future class; the schedule layout only loads the
     * class logo once it is non-zero.
     */
    private long nextClassTimeStamp = 0;
    private long currentTimestamp;
    private ImageView classLogo;
    /**
     * Same entries as timelineHelper.json.schedules, re-inserted in ascending key order so that
     * iteration is chronological.
     */
    private LinkedHashMap<Long, String> schedData;
    private long[] schedules;
    private ArrayList<Schedule> scheduleList;

    /**
     * Record which layout is currently inflated, so setContentView and the logo loads run once per
     * mode change instead of on every tick.
     */
    private boolean timerMode = false;
    private boolean nextClassMode = false;

    /**
     * Converts the timeline's second-based durations to the millisecond scale used for bar
     * progress, e.g. a 40 second interval gives a maximum of 40000.
     */
    private final int FACTOR_DURATION = 1000;

    /**
     * Modes understood by switchToLayout; SWITCH_TO_SCHED is also passed through updateProgress to
     * fitTimerText.
     */
    private final String SWITCH_TO_SCHED = "sched";
    private final String SWITCH_TO_WORK = "work";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        proxima = Typeface.createFromAsset(getAssets(), "ProximaNovaCond-Semibold.otf");
        openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular-webfont.ttf");
        openSansBold = Typeface.createFromAsset(getAssets(), "OpenSans-Bold-webfont.ttf");

        // This model must already be loaded, because onResume reads its schedules right away.
        timelineHelper = Constants.TIMELINE_MODEL;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Created lazily and reused across resumes; onDestroy shuts it down.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        // Stops any earlier ticker first, so a pause and resume does not leave two tickers driving
        // the same views.
        if (nextClassFuture != null) {
            nextClassFuture.cancel(true);
            nextClassFuture = null;
        }

        /* Prepares list of schedules */
        /* ------------------------- */
        scheduleList = new ArrayList<>();
        // Fills schedData in ascending time order; the loop below therefore produces scheduleList
        // sorted by start time, which setNextClassTime relies on to pick the first future class.
        sortSchedule(timelineHelper.json.schedules);
        for (Map.Entry<Long, String> entry : schedData.entrySet()) {
            // Each value must hold at least three '|'-separated fields, read as time, workout and
            // date.
            String[] schedDataArray = entry.getValue().split("\\|");

            Schedule sched = new Schedule();
            sched.timeStamp = entry.getKey();
            sched.time = schedDataArray[0];
            sched.workout = schedDataArray[1];
            sched.date = schedDataArray[2];

            scheduleList.add(sched);
        }
        /* ------------------------- */


        nextClassFuture = scheduledExecutorService.scheduleAtFixedRate(
                new Runnable() {
                    // Runs every 1000 ms after a 100 ms delay on the executor thread. In the
                    // restore branch, the elapsed seconds since the latest start become the tick,
                    // e.g. a start 30 seconds ago gives tick 30. The restore branch is only taken
                    // when that value is at most the timeline size, so the intValueExact
                    // conversion stays in range.
                    public void run() {
                        Log.i(TAG, "central ticker is ticking...");

                        if (shouldRestoreSession(timelineHelper.json.schedules)) {
                            /* Update time */

                            if (!timerMode)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted before the runnable that updateToBackupTimer
                                        // posts, and the main thread runs them in that order, so
                                        // the workout layout and its segments exist before the
                                        // first update reads them.
                                        switchToLayout(SWITCH_TO_WORK);

                                        Log.d(TAG, "downloading: " + Utilities.getLogoUrlFromTimeline(timelineHelper, timelineHelper.json.workout_config.workoutName));

                                        workoutName.setText(timelineHelper.json.workout_config.workoutName);
                                    }
                                });

                            /* Find where we left off subsegment item info. in the Timeline model */
                            currentTimeTick = new BigDecimal(Math.abs(mostRecentsched)).intValueExact();
                            /* Update Progress bar */
                            updateToBackupTimer(timelineHelper.json.timeline);

                            // Set after posting, so the layout switch is posted only on the first
                            // tick of a session.
                            timerMode = true;

                            nextClassMode = false;
                        } else {
                            /* Update time to next class */

                            currentTimeTick = 0;
                            // In the schedule branch, the layout is switched only when coming from
                            // the workout mode or on the first tick after resume.
                            if (!nextClassMode)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchToLayout(SWITCH_TO_SCHED);
                                        // On the first tick nextClassTimeStamp may still be 0,
                                        // because setNextClassTime runs after this is posted; in
                                        // that case the class logo is left unloaded.
                                        if (nextClassTimeStamp != 0) {
                                            Log.d(TAG, "downloading: " + Utilities.getLogoUrlFromTimeline(timelineHelper, timelineHelper.json.workout_config.workoutName));

                                            Picasso.get().load(Utilities.getLogoUrlFromTimeline(timelineHelper, timelineHelper.json.workout_config.workoutName)).into(classLogo);
                                        }


                                        // The background shows the workout logo with a blur radius
                                        // of 25.
                                        Picasso.get().load(Uri.parse(Utilities.getLogoPath(Constants.TIMELINE_MODEL.json.workout_config.workoutName))).transform(new BlurTransformation(getApplicationContext(), 25)).into(bgLogo);

                                        workoutName.setText(timelineHelper.json.workout_config.workoutName);
                                    }
                                });

                            /* Find where we left off mainsegment item info. in the Scheduler model */
                            setNextClassTime();

                            // Together with clearing timerMode, this makes the next restore tick
                            // rebuild the workout layout and its segments.
                            nextClassMode = true;

                            timerMode = false;
                        }
                    }
                },
                100,
                1000,
                TimeUnit.MILLISECONDS
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticker so it no longer touches the views of a destroyed activity, and ends the
        // executor's thread.
        if (nextClassFuture != null) {
            nextClassFuture.cancel(true);
            nextClassFuture = null;
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars in sticky immersive mode. This is reapplied whenever the window
        // regains focus, because the system can clear these flags while other windows are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Each call inflates a fresh layout, so every view field used by later updates must be looked
     * up again here; fields not found in the inflated layout keep their earlier references.
     */
    private void switchToLayout(String mode) {
        switch (mode) {
            case SWITCH_TO_SCHED:
                // Countdown to the next class: time text, label, class logo, blurred background
                // and back button.
                setContentView(R.layout.activity_backup_timer_schedule);
                mTimeText = (TextView) findViewById(R.id.tvTimeText);
                nextClassLabel = (TextView) findViewById(R.id.nextClassLabel);
                classLogo = (ImageView) findViewById(R.id.classLogo);

                timerTile = (FrameLayout) findViewById(R.id.timerTile);

                workoutName = (TextView) findViewById(R.id.workoutName);
                bgLogo = (ImageView) findViewById(R.id.bgLogo);
                backBtn = (ImageView) findViewById(R.id.backBtn);
                backBtn.setOnClickListener(this);

                mTimeText.setTypeface(proxima);
                nextClassLabel.setTypeface(proxima);
                workoutName.setTypeface(proxima);

                break;

            case SWITCH_TO_WORK:
                // Workout view: time text, mode label, sets counter and a LinearLayout that
                // receives one bar or icon per workout segment.
                setContentView(R.layout.activity_backup_timer_workout);
                mTimeText = (TextView) findViewById(R.id.tvTimeText);
                nextClassLabel = (TextView) findViewById(R.id.nextClassLabel);
                mProgressFg = (ProgressBar) findViewById(R.id.circular_progress_workout_fg);

                timerTile = (FrameLayout) findViewById(R.id.timerTile);

                parentLayout = (LinearLayout) findViewById(R.id.rootView);

                workoutName = (TextView) findViewById(R.id.workoutName);
                backBtn = (ImageView) findViewById(R.id.backBtn);
                setsToGo = (TextView) findViewById(R.id.setsToGo);
                backBtn.setOnClickListener(this);

                mTimeText.setTypeface(proxima);
                workoutName.setTypeface(proxima);

                // add timer segments; segments of a previous layout no longer belong to the screen
                progressBarSegments.clear();
                // Segments are rebuilt from the timeline on every switch into this mode, so the
                // bar list always matches the views just added to rootView.
                workoutSegments = prepareWorkoutSegments(timelineHelper);
                makeSegmentLayouts(workoutSegments);

                break;

        }
    }

    /**
     * Called from the ticker thread; view changes are posted to the main thread. A missing entry
     * for the current tick is only logged. The catch keeps an exception from escaping into the
     * ticker, whose later runs would otherwise be suppressed.
     */
    private void updateToBackupTimer(final Map<Integer, TimelineEntryModel> timeline) {
        try {

            // Timeline keys are elapsed seconds, so this fetches the entry for the current second
            // of the class.
            final TimelineEntryModel timelineEntry = timeline.get(currentTimeTick);

            if (timelineEntry != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((timelineEntry.key != null)) {
                            // Bars are only driven for timer entries and hydrate image entries;
                            // other keys still update the text through updateProgress below.
                            if (timelineEntry.key.equalsIgnoreCase("timer") || (timelineEntry.landscape_image != null && timelineEntry.landscape_image.contains("hydrate"))) {
                                // start and stop act on currentWorkSegment as it was left by the
                                // previous getSegmentProgressBar call, since the call on the next
                                // line replaces it afterwards.
                                if (timelineEntry.mode != null && timelineEntry.mode.equalsIgnoreCase("work"))
                                    start();
                                else
                                    stop();

                                // Refills all bars for the current tick, then sets the partial
                                // progress of the returned bar.
                                setupSelectedProgressBar(getSegmentProgressBar(currentTimeTick), timelineHelper.json.timeline.get(currentTimeTick));

                            } else {
                                Log.w(TAG, "disregarding item at index " + currentTimeTick + " with key: " + timelineEntry.key);
                            }

                            // Called for any entry with a key, including ones skipped above.
                            updateProgress(timelineHelper.json.timeline.get(currentTimeTick));
                        }
                    }
                });


                Log.e(TAG, "TIMELINE: tick:" + currentTimeTick + "-key:" + timelineEntry.key + "-mode:" + timelineEntry.mode + "-set:" + timelineEntry.set + "-value:" + timelineEntry.value + "-cdown:" + timelineEntry.countdown + "/" + timelineEntry.countdown_duration);
            } else {
                Log.e(TAG, "timelineEntry is null!");
            }

        } catch(Exception e) {
            // The failure is only printed, and the next tick retries with a newly computed tick.
            e.printStackTrace();
        }
    }

    /**
     * Walks the ascending scheduleList and stops at the first class whose start lies in the
     * future. It posts that class's remaining time to the time text and records it in
     * nextClassTimeStamp. If no class lies ahead, nothing is updated.
     */
    private void setNextClassTime() {
        if (scheduleList != null) {
            // getTimeInMillis gives epoch milliseconds whatever the time zone, so the comparison
            // below is in epoch seconds, like the schedule keys.
            long currentTimestamp = (Calendar.getInstance(TimeZone.getTimeZone(timelineHelper.json.franchisee.timezone)).getTimeInMillis());

            if (scheduleList.size() > 0) {
                for (int i = 0; i < scheduleList.size(); i++) {

                    final Schedule schedule = scheduleList.get(i);

                    long schedTime = schedule.timeStamp;
                    // Schedule timestamps are in seconds and the clock is in milliseconds, hence
                    // the division.
                    long timeToNext = schedTime - (currentTimestamp / 1000);

                    // Long.MAX_VALUE means no offset is applied.
                    if (timerdiff != Long.MAX_VALUE) {
                        timeToNext = (timeToNext + (timerdiff / 1000));
                    }

                    // A start exactly now gives 0 and is skipped, so the next class is taken
                    // instead.
                    if (timeToNext > 0) {
                        Log.e(TAG, "selected till next class " + timeToNext + " timestamp: " + schedTime);

                        // Splits the seconds into clock fields, e.g. 3725 gives 1 hour, 2 minutes
                        // and 5 seconds, shown as 1:02:05.
                        final int hours = ((int) timeToNext / 3600);
                        final int minutes = (((int) timeToNext % 3600) / 60);
                        final int seconds = ((int) timeToNext % 60);

                        // Keeps the previous schedule's start, or 0 when the selected class is the
                        // first in the list.
                        prevSched = (i == 0) ? 0 : scheduleList.get(i - 1).timeStamp;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(hours, minutes, seconds, SWITCH_TO_SCHED);
                            }
                        });

                        // Written on the ticker thread; the schedule layout reads it when deciding
                        // whether to load the class logo.
                        nextClassTimeStamp = schedTime;

                        break;
                    }
                }

            }
        } else {
            Log.w(TAG, "scheduleList is NULL!");
        }
    }

    /**
     * Copies the keys into the schedules array, sorts them numerically, and re-inserts each key
     * with its value into a new LinkedHashMap, whose insertion order then is ascending. An empty
     * input gives an empty array and map.
     */
    private void sortSchedule(LinkedHashMap<Long, String> timestamps) {
        schedules = new long[timestamps.size()];

        int idx = 0;
        Iterator<Map.Entry<Long, String>> it = timestamps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, String> pairs = it.next();
            schedules[idx++] = pairs.getKey();
        }

        // Sorting is needed because the incoming map keeps whatever order its entries were
        // inserted in.
        Arrays.sort(schedules);

        schedData = new LinkedHashMap<>();
        for (int x = 0; x < schedules.length; x++) {
            schedData.put(schedules[x], timestamps.get(schedules[x]));
        }
    }

    /**
     * Updates the timer text with approriate format (depending on the time) - Timeline stuff
     *
     * @param timelineEntryModel timeline entry to display
     */
    private void updateProgress(TimelineEntryModel timelineEntryModel) {
        // The countdown is passed as seconds with no hours or minutes, so fitTimerText always
        // shows it as a bare number, e.g. a countdown of 75 displays "75".
        fitTimerText(0, 0, timelineEntryModel.countdown, mTimeText, timelineEntryModel.mode);

        if (timelineEntryModel.mode != null) {
            nextClassLabel.setText(timelineEntryModel.mode.toUpperCase(Locale.getDefault()));

            // Uses the singular for 1 and below, e.g. "1 SET TO GO", and the plural for anything
            // else, e.g. "3 SETS TO GO".
            if (timelineEntryModel.set <= 1) {
                setsToGo.setText(timelineEntryModel.set+" SET TO GO");
            }
            else {
                setsToGo.setText(timelineEntryModel.set+" SETS TO GO");
            }

            // Matching is case-sensitive. Modes other than these three keep the upper-cased label
            // set above and leave the tile background as it was.
            switch (timelineEntryModel.mode) {
                case "work":
                    if (timerTile != null) {
                        timerTile.setBackground(ContextCompat.getDrawable(BackupTimerActivity.this, R.drawable.green_timer));
                        timerTile.invalidate();
                    }
                    break;

                case "rest":
                    if (timerTile != null) {
                        timerTile.setBackground(ContextCompat.getDrawable(BackupTimerActivity.this, R.drawable.red_timer));
                        timerTile.invalidate();
                    }
                    nextClassLabel.setText("STAY IN STATION");
                    break;

                case "move":
                    if (timerTile != null) {
                        timerTile.setBackground(ContextCompat.getDrawable(BackupTimerActivity.this, R.drawable.red_timer));
                        timerTile.invalidate();
                    }
                    nextClassLabel.setText("MOVE");
                    break;
            }

        }
    }

    /**
     * Updates the timer text with approriate format (depending on the time) - Scheduler stuff
     *
     * @param hours    Hours value
     * @param minutes  Minutes value
     * @param seconds  Seconds value
     * @param mode     Mode value
     */
    private void updateProgress(int hours, int minutes, int seconds, String mode) {
            fitTimerText(hours, minutes, seconds, mTimeText, mode);
    }

    /**
     * Displays the countdown timer based on the time passed
     *
     * @param hours          Hours UI input
     * @param minutes        Minutes UI input
     * @param seconds        Seconds UI input
     * @param timerTextField {@link TextView}
     */
    private void fitTimerText(int hours, int minutes, int seconds, TextView timerTextField, String mode) {
        // Chooses the format by the largest non-zero unit and shrinks the text as it grows, e.g. 0
        // h 2 m 5 s shows "2:05" at size 60, and 0 h 0 m 9 s shows "9" at size 90.
        if (hours >= 1) {
            timerTextField.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            timerTextField.setTextSize(40);
        } else if (minutes >= 1) {
            timerTextField.setText(String.format("%d:%02d", minutes, seconds));
            timerTextField.setTextSize(60);
        } else {
            timerTextField.setText(String.format("%d", seconds));
            timerTextField.setTextSize(90);
        }
    }

    /**
     * Finds the most recent class start that is not in the future and reports whether the seconds
     * since then still fall inside the timeline. The timeline is treated as one entry per second,
     * e.g. a start 30 seconds ago and 2700 entries gives true, and mostRecentsched ends as -30.
     */
    private boolean shouldRestoreSession(LinkedHashMap<Long, String> schedules) {
        // Reset on every call. If no start has passed, it stays at -Long.MAX_VALUE, whose absolute
        // value exceeds any timeline size, so the method returns false.
        mostRecentsched = -Long.MAX_VALUE;
        for (Map.Entry<Long, String> entry : schedules.entrySet()) {
            long utcTimestamp = (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()/1000);
            long remainingTime = entry.getKey() - utcTimestamp;

            // Among past or current starts, the one closest to zero is the latest, e.g. between
            // -500 and -30 it keeps -30.
            if (remainingTime > mostRecentsched && remainingTime <= 0) {
                mostRecentsched = remainingTime;
            }
        }

        Log.e(TAG, "recent class happened last "+Math.abs(mostRecentsched)+" ago");

        // An elapsed time equal to the timeline size still counts as inside it.
        if ((Math.abs(mostRecentsched) <= timelineHelper.json.timeline.size())) {
            Log.e(TAG, "you should restore session here..." + Math.abs(mostRecentsched) + "|" + timelineHelper.json.timeline.size());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the timeline entries that get a bar, keyed by their tick in ascending order. For each
     * work interval, that is the timer entry in work mode whose countdown equals 1. For each
     * hydrate break, it is the image countdown entry with progress 0. Any exception, e.g. an entry
     * without a key or mode, discards all results and returns an empty map.
     */
    private synchronized TreeMap<Integer, TimelineEntryModel> prepareWorkoutSegments(TimelineModel timelineModel) {

        TreeMap<Integer, TimelineEntryModel> classTimeline = new TreeMap<>();

        if (timelineModel != null) {

            try {
                int timerCount = 0;
                int hydrateCount = 0;

                for (Map.Entry<Integer, TimelineEntryModel> entry : timelineModel.json.timeline.entrySet()) {

                    TimelineEntryModel entryModel = entry.getValue();

                    if (entryModel.key.equals("timer")) {
                        // Only one tick per work interval matches both conditions, which keeps one
                        // bar per interval.
                        if (entryModel.mode.equals("work") && (entryModel.countdown == 1)) {
                            ++timerCount;
                            classTimeline.put(entry.getKey(), entry.getValue());
                            Log.e(TAG, "Entry: " + entry.getKey() + " " + entryModel.mode);
                        }
                    } else if (entryModel.key.equals("image_countdown")) {
                        if (entryModel.landscape_image != null && !entryModel.landscape_image.isEmpty()) {
                            // Takes the text after the last slash, i.e. the file name; without a
                            // slash lastIndexOf returns -1, so the whole string is used.
                            String landscapeFilename = entryModel.landscape_image.substring(entryModel.landscape_image.lastIndexOf("/") + 1, entryModel.landscape_image.length());

                            if (landscapeFilename.contains("hydrate")) {
                                // Progress 0 is required, so each hydrate break adds only one
                                // entry.
                                if (entryModel.progress == 0) {
                                    ++hydrateCount;
                                    classTimeline.put(entry.getKey(), entry.getValue());
                                    Log.e(TAG, "Entry: " + entry.getKey() + " " + entryModel.mode);
                                }
                            }
                        }
                    }
                }

                Log.e(TAG, "SEGMENT MODELS: " + classTimeline.size() + ", " + timerCount + " WORKS, " + hydrateCount + " DRINKS");

            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, "SEGMENT MODEL ERROR: " + e.getMessage());
                // Clearing avoids building segments from a partly filled map.
                classTimeline.clear();
            }

        }

        return classTimeline;
    }

    /**
     * Adds exactly one ProgressBarSegment to progressBarSegments for each entry made by
     * prepareWorkoutSegments, keeping the list aligned with workoutSegments. Timer bars are also
     * added to the layout. A hydrate bar is only kept in the list, and a hydrate icon is shown in
     * its place.
     */
    private void makeSegmentLayouts(Map<Integer, TimelineEntryModel> timelineModel) {

        for (Map.Entry<Integer, TimelineEntryModel> entry : timelineModel.entrySet()) {

            TimelineEntryModel entryModel = entry.getValue();

            if (entryModel.key.equalsIgnoreCase("timer")) {
                ProgressBarSegment sampleSegment = new ProgressBarSegment(BackupTimerActivity.this);
                sampleSegment.setMaxProgress(entryModel.countdown_duration * FACTOR_DURATION);
                sampleSegment.setProgress(0);
                sampleSegment.setDuration(entryModel.countdown_duration * FACTOR_DURATION);

                // A zero width with weight 1 gives every timer bar the same width, whatever the
                // interval's duration.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                layoutParams.setMargins(0, 0, 3, 0);
                parentLayout.addView(sampleSegment, layoutParams);

                if (progressBarSegments != null)
                    progressBarSegments.add(sampleSegment);
            } else if (entryModel.key.equalsIgnoreCase("image_countdown")) {
                String landscapeFilename = entryModel.landscape_image.substring(entryModel.landscape_image.lastIndexOf("/") + 1, entryModel.landscape_image.length());

                if (landscapeFilename.contains("hydrate")) {
                    ProgressBarSegment sampleSegment = new ProgressBarSegment(BackupTimerActivity.this);
                    sampleSegment.setMaxProgress(entryModel.countdown_duration * FACTOR_DURATION);
                    sampleSegment.setProgress(0);
                    sampleSegment.setDuration(entryModel.countdown_duration * FACTOR_DURATION);

                    // This bar is never added to the layout; it only keeps the list index aligned
                    // with workoutSegments.
                    if (progressBarSegments != null) {
                        progressBarSegments.add(sampleSegment);
                    }

                    ImageView iconSegment = new ImageView(BackupTimerActivity.this);
                    iconSegment.setImageDrawable(getResources().getDrawable(R.drawable.hydrate_icon));
                    iconSegment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iconSegment.setAdjustViewBounds(true);

                    // Weight 3 makes each hydrate icon three times as wide as a timer bar.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f);
                    layoutParams.setMargins(4, 0, 7, 0);
                    parentLayout.addView(iconSegment, layoutParams);
                }
            }
        }

    }

    /**
     * Fills every segment that starts before nextTicks and returns the first one that does not, or
     * null once the tick is past the last segment start.
     */
    private ProgressBarSegment getSegmentProgressBar(int nextTicks) {
        int index = 0;

        clearAllProgressSegments();

        for (Map.Entry<Integer, TimelineEntryModel> entry : workoutSegments.entrySet()) {
            Log.e(TAG, "Key:" + entry.getKey());

            // Segment ticks below nextTicks are filled. For example, segments at ticks 10, 50 and
            // 90 with nextTicks 60 fill the first two and return the bar at tick 90.
            if (entry.getKey() >= nextTicks) {
                break;
            }

            fillProgressSegment(index);

            ++index;
        }

        Log.e(TAG, "returning progressSegmentBar #"+(index + 1));

        // When the tick is past every segment start, index equals the list size and null is
        // returned.
        currentWorkSegment = index < progressBarSegments.size() ? progressBarSegments.get(index) : null;

        return currentWorkSegment;
    }

    /**
     * Stops animations and empties every bar, so the refill in getSegmentProgressBar always starts
     * from a blank strip.
     */
    private void clearAllProgressSegments() {
        for (ProgressBarSegment segment : progressBarSegments) {
            segment.stopAnimation();
            segment.setProgress(0);
            segment.invalidate();
        }
    }

    private void fillProgressSegment(int index) {
        ProgressBarSegment segment = progressBarSegments.get(index);
        // A full bar marks a segment as already reached.
        segment.setProgress(segment.getMax());
        segment.invalidate();
    }

    /**
     * Only acts in work mode. Progress is the elapsed part of the interval in milliseconds, e.g. a
     * duration of 40 and a countdown of 15 give 25000 of 40000.
     */
    private void setupSelectedProgressBar(ProgressBarSegment currentProgressbar, TimelineEntryModel segmentItem) {

        if (segmentItem.mode != null && segmentItem.mode.equalsIgnoreCase("work")) {
            currentProgressbar.setProgress((segmentItem.countdown_duration * FACTOR_DURATION) - ((segmentItem.countdown) * FACTOR_DURATION));
            currentProgressbar.invalidate();

        }
    }

    /**
     * Each of these four helpers does nothing while no current segment is selected.
     */
    private void start() {
        if (currentWorkSegment != null)
            currentWorkSegment.startAnimation();
    }

    private void pause() {
        if (currentWorkSegment != null)
            currentWorkSegment.pauseAnimation();
    }

    private void resume() {
        if (currentWorkSegment != null)
            currentWorkSegment.resumeAnimation();
    }

    private void stop() {
        if (currentWorkSegment != null)
            currentWorkSegment.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Framework fragments on the back stack are popped first. Only when the back stack is
        // empty is the activity finished by the default handling.
        Log.d(this.getClass().getSimpleName(), "backstack: " + getFragmentManager().getBackStackEntryCount());

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both layouts use the same id for the back button, so one case serves both.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;

            default:
                Log.e(TAG, "Default - no action.");
                break;
        }
    }
}
