/*
 * Loads the data an activity needs at startup. It fetches the gym's timeline, the exercises and
 * the full workout list through RestAPICalls, parses the JSON with Gson or org.json, stores the
 * results in static fields on Constants and reports back through the BaseActivityView callbacks. A
 * timeline whose version matches Constants.TIMELINE_VERSION goes through setTimeline, which picks
 * the current program and week and then requests the matrix workout and the franchisee settings.
 * getExercises leads to setWorkouts, which sorts the workouts into intro and regular lists and
 * links them by franchisee type; it reads Constants.TIMELINE_MODEL and
 * Constants.FRANCHISEE_SETTINGS, so both must already be loaded. Each request is tracked so onStop
 * can cancel them together.
 */
package newcomponents.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.FranchiseeSetting;
import com.solmelin.f45powerandroid.model.FranchiseeType;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.solmelin.f45powerandroid.model.timeline.WorkoutAll;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivityPresenter {

    private static final String TAG = "BaseActivityPresenter";
    private final BaseActivityView viewCallback;
    private final Context context;
    /**
     * Maps the server weekday, used as the array index, to a java.util.Calendar day-of-week
     * string: server 1 gives "2" (Calendar.MONDAY) through server 6 giving "7", and server 7 gives
     * "1" (Calendar.SUNDAY). Index 0 is never read, because setWorkouts skips weekday "0", and
     * only weekdays 1 through 7 fit the array.
     */
    private final String[] weekdayIndex = {"0", "2", "3", "4", "5", "6", "7", "1"};
    /**
     * Filled by the Dagger component in the constructor and null until then. Field injection needs
     * a non-private field, and every request method below calls through it.
     */
    @Inject
    public RestAPICalls restAPICalls;
    public SharedPreferences preferences;
    /**
     * Holds each request subscription so onStop can cancel all in-flight calls at once. With
     * RxJava 1, a subscription added after unsubscribe is cancelled straight away, so the
     * presenter cannot be reused after onStop.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * Stores the view and context and opens the private "F45POWER" preferences. It then builds a
     * Dagger component whose RestAPIModule gets those preferences, the cache directory and the API
     * base URL, and injects restAPICalls into this instance. Every request method depends on that
     * injection.
     */
    public BaseActivityPresenter(BaseActivityView baseActivityView, Context context) {
        this.viewCallback = baseActivityView;
        this.context = context;
        // This is the same file the REST module reads from.
        preferences = context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        compositeSubscription = new CompositeSubscription();

        /** Instantiate dependencies to restAPICalls*/
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(preferences, context.getCacheDir(), "https://workouts.example/v2/"))
                .build()
                .inject(BaseActivityPresenter.this);
    }

    /**
     * Requests the timeline for the given week and weekday and decides from the body what
     * happened. A body without json.franchisee is treated as a server error. A version different
     * from Constants.TIMELINE_VERSION triggers an upgrade instead of a load. Only a matching
     * version is applied, through setTimeline. Transport failures go to onError.
     */
    public void getTimeline(String gymWeek, String gymWeekday) {
        Subscription subscription = restAPICalls.getTimeline(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                TimelineModel tempTimelineModel = new Gson().fromJson(response, TimelineModel.class);
                // A body lacking json or json.franchisee is read as an error payload, and its
                // "errors" array is joined with newlines, e.g. ["A","B"] becomes "A\nB". A body
                // with no "errors" array throws JSONException and reports "Parsing json error"
                // instead.
                if (tempTimelineModel.json == null || tempTimelineModel.json.franchisee == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errorMessage = "";
                        for (int index = 0; index < jsonObject.getJSONArray("errors").length(); index++) {
                            errorMessage = errorMessage + jsonObject.getJSONArray("errors").getString(index);
                            if (index + 1 < jsonObject.getJSONArray("errors").length()) {
                                errorMessage = errorMessage + "\n";
                            }
                        }
                        // Both callbacks fire, the generic one first, with the joined message. An
                        // empty "errors" array yields an empty message.
                        viewCallback.onPresenterError(new Throwable(errorMessage));
                        viewCallback.onTimelineRequestError(errorMessage, new Throwable("Error requesting timeline!"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewCallback.onPresenterError(new Throwable("Parsing json error"));
                        viewCallback.onTimelineRequestError("Parsing json error", new Throwable("Parsing json error"));
                    }
                } else if (!tempTimelineModel.json.franchisee.timeline_version.equals(Constants.TIMELINE_VERSION)) {
                    // On a mismatch the new version is kept in memory and saved under
                    // "USE_TIMELINE_VERSION" before the view is told. The timeline in this
                    // response is not applied, so setTimeline and the requests it starts do not
                    // run on this path.
                    Constants.TIMELINE_VERSION = tempTimelineModel.json.franchisee.timeline_version;
                    preferences.edit().putString("USE_TIMELINE_VERSION", Constants.TIMELINE_VERSION).apply();
                    viewCallback.onTimelineUpgrade(tempTimelineModel.json.franchisee.timeline_version, tempTimelineModel.json.franchisee.accessCode);
                } else {
                    // Reached only when the versions match. setTimeline parses the same response a
                    // second time, into Constants.TIMELINE_MODEL.
                    setTimeline(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Crashlytics is reported to only when Fabric has been initialized. The view
                // callbacks run either way.
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
                viewCallback.onPresenterError(e);
                viewCallback.onTimelineRequestError("Request error!", e);
            }
        }, gymWeek, gymWeekday, context);
        compositeSubscription.add(subscription);
    }

    /**
     * Exercises are fetched only while Constants.EXERCISES_LIST is null. setExercises stores them
     * and then calls getAllWorkouts, so in both branches the workout list is requested after the
     * exercises. A failed exercise request is only logged, and no workout request follows it.
     */
    public void getExercises() {
        if (Constants.EXERCISES_LIST == null) {
            Subscription subscription = restAPICalls.getExercises(new RestAPICalls.GenericResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    BaseActivityPresenter.this.setExercises(response);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError[getExercises]: ", e);
                }
            });
            compositeSubscription.add(subscription);
        } else {
            getAllWorkouts();
        }
    }

    /**
     * Fetches every workout and passes the raw body to setWorkouts. Failures are only logged, so
     * the view gets no onWorkoutsSet.
     */
    private void getAllWorkouts() {
        Subscription subscription = restAPICalls.getAllWorkouts(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                BaseActivityPresenter.this.setWorkouts(response);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError[getAllWorkouts]: ", e);
            }
        });
        compositeSubscription.add(subscription);
    }

    private void getRequestToken() {
        Subscription subscription = restAPICalls.getRequestToken(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                BaseActivityPresenter.this.setRequestToken(response);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        compositeSubscription.add(subscription);
    }

    /**
     * Requests the summary for the timeline's franchisee id, week and weekday, passing loadCount
     * through, and stores the parsed result in Constants.MATRIX_WORKOUT. Errors are ignored, which
     * leaves the previous value in place.
     */
    private void getWorkoutInfoVideoAndThumbnailVimeo(TimelineModel workout, int loadCount) {
        Subscription subscription = restAPICalls.getWorkoutSummary(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                BaseActivityPresenter.this.setMatrixWorkout(response);
            }

            @Override
            public void onError(Throwable e) {

            }
        }, workout.json.franchisee.id, workout.json.franchisee.week, workout.json.franchisee.weekday, loadCount);
        compositeSubscription.add(subscription);
    }

    /**
     * Cancels all tracked requests by unsubscribing the shared CompositeSubscription.
     */
    public void onStop() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Loads the settings for gymID and rebuilds Constants.FRANCHISEE_SETTINGS. The week, day and
     * FM values play no part in the request; they are handed to onTimelineSet. That callback runs
     * on the success path, the "success": false path, the JSON-parse path and the network-error
     * path, so the view moves on with the timeline even when settings fail.
     * onFranchiseeSettingConfig follows onTimelineSet only after a successful parse.
     */
    public void getFranchiseeSetting(int gymID, final int GYM_WEEK, final int WEEK, final int DAY, final boolean isFmEnabled) {
        Subscription subscription = restAPICalls.getFranchiseeSetting(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onSuccess: getFranchiseeSetting " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A false "success" skips all parsing and leaves the previous
                    // Constants.FRANCHISEE_SETTINGS as it was.
                    if (json.getBoolean("success")) {

                        // Only the first key under "data" is read, in the order JSONObject's key
                        // iterator yields. Any further entries are ignored.
                        Iterator<String> iterator = json.getJSONObject("data").keys();
                        String key = iterator.next();

                        JSONObject franchiseeSetting = json.getJSONObject("data").getJSONObject(key);

                        Constants.FRANCHISEE_SETTINGS = new Gson().fromJson(franchiseeSetting.toString(), FranchiseeSetting.class);
                        // The access list Gson built is replaced with an empty one and refilled
                        // below from the raw JSON. The accesses sit under dynamic keys, and each
                        // holds its type in a nested "franchisee_type" object.
                        Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses = new ArrayList<>();

                        JSONObject franchiseeTypeAccesses = franchiseeSetting.getJSONObject("franchisee_type_accesses");
                        Iterator<String> keys = franchiseeTypeAccesses.keys();

                        while (keys.hasNext()) {
                            String currentDynamicKey = keys.next();

                            Log.i(TAG, "getFranchiseeSetting key: " + currentDynamicKey);

                            // Entries whose value is not a JSON object are skipped without a log.
                            if (franchiseeTypeAccesses.get(currentDynamicKey) instanceof JSONObject) {
                                FranchiseeType currentFranchiseeType = new Gson().fromJson(
                                        franchiseeTypeAccesses.
                                                getJSONObject(currentDynamicKey).
                                                getJSONObject("franchisee_type").
                                                toString(),
                                        FranchiseeType.class
                                );

                                // A type is kept only if its name, abbr, slug and baseWeek are all
                                // present. assignFranchiseeTypeData later parses baseWeek as an
                                // int and files links under abbr.
                                if (currentFranchiseeType.typeName != null &&
                                        currentFranchiseeType.abbr != null &&
                                        currentFranchiseeType.slug != null &&
                                        currentFranchiseeType.baseWeek != null) {

                                    // display_tab is read from the access entry itself, not from
                                    // the nested franchisee_type object. If it is missing,
                                    // getString throws JSONException; the catch below still calls
                                    // onTimelineSet, with the settings only partly filled.
                                    currentFranchiseeType.displayTab = franchiseeTypeAccesses.
                                            getJSONObject(currentDynamicKey).
                                            getString("display_tab");
                                    Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses.add(currentFranchiseeType);

                                    Log.i(TAG,
                                            "getFranchiseeSetting key: " + currentFranchiseeType.abbr
                                                    + ", " + currentFranchiseeType.displayTab
                                                    + ", " + currentFranchiseeType.baseWeek);
                                } else {
                                    Log.e(TAG, "supplied primary information for franchisee type is all NULL!, ID: " + currentFranchiseeType.id);
                                }
                            }
                        }

                        Log.d(TAG, "franchisee setting: " + Constants.FRANCHISEE_SETTINGS.toString());

                        /**
                         * Init processes regarding differences or setting's verification.
                         */
                        viewCallback.onTimelineSet(GYM_WEEK, WEEK, DAY, isFmEnabled);
                        viewCallback.onFranchiseeSettingConfig();
                    } else {
                        viewCallback.onTimelineSet(GYM_WEEK, WEEK, DAY, isFmEnabled);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getFranchiseeSetting error: " + e.getMessage());
                    viewCallback.onTimelineSet(GYM_WEEK, WEEK, DAY, isFmEnabled);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures are reported and the timeline still goes ahead, leaving
                // Constants.FRANCHISEE_SETTINGS unchanged.
                viewCallback.onPresenterError(e);
                viewCallback.onTimelineSet(GYM_WEEK, WEEK, DAY, isFmEnabled);
            }
        }, gymID);
        compositeSubscription.add(subscription);
    }

    /**
     * Applies a timeline whose version already matches. It copies the version, access code, studio
     * name and notes into Constants, tags the push and crash services with the access code and
     * picks the current program. It then works out the week values and starts the matrix-workout
     * and franchisee-settings requests.
     */
    private void setTimeline(String data) {

        Constants.TIMELINE_MODEL = new Gson().fromJson(data, TimelineModel.class);
        Constants.TIMELINE_VERSION = Constants.TIMELINE_MODEL.json.franchisee.timeline_version;
        Constants.ACCESS_CODE = Constants.TIMELINE_MODEL.json.franchisee.accessCode;
        // Both services are keyed by the gym access code, so it is set just before these calls.
        OneSignal.sendTag("gym_access_code", Constants.ACCESS_CODE);
        FirebaseCrashlytics.getInstance().setUserId(Constants.ACCESS_CODE);
        Constants.STUDIO_NAME = Constants.TIMELINE_MODEL.json.franchisee.name;
        // Intro weeks are numbered from 200, so the upper bound is intro_weeks_max + 200; e.g.
        // "12" gives 212. A missing or non-numeric value throws NumberFormatException and falls
        // back to MAX_INTRO_WEEKS_DEFAULT + 200.
        int max_intro_weeks = 0;
        try {
            max_intro_weeks = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.intro_weeks_max) + 200;
        } catch (NumberFormatException e) {
            max_intro_weeks = Constants.MAX_INTRO_WEEKS_DEFAULT + 200;
            e.printStackTrace();
        }
        // Named programs win over week ranges. The workout name is compared case-insensitively
        // with "Playoffs", "Benchmark" and "3 Peat" before the week number is looked at.
        if (Constants.TIMELINE_MODEL.json.workout_config.workoutName.equalsIgnoreCase("Playoffs")) {
            Constants.PROGRAM = "Playoffs";
            Constants.TIMELINE_PROGRAM = "Playoffs";
        } else if (Constants.TIMELINE_MODEL.json.workout_config.workoutName.equalsIgnoreCase("Benchmark")) {
            Constants.PROGRAM = "Benchmark";
            Constants.TIMELINE_PROGRAM = "Benchmark";
        } else if (Constants.TIMELINE_MODEL.json.workout_config.workoutName.equalsIgnoreCase("3 Peat")) {
            Constants.PROGRAM = "3 Peat";
            Constants.TIMELINE_PROGRAM = "3 Peat";
        } else if (Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week) % 10000 >= 200 && Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week) % 10000 <= max_intro_weeks) {
            // Chosen when the last four digits of the week lie in 200..max. E.g. week "10205" with
            // max 212 gives 205 and this program, while week "35" falls through to "Workouts".
            Constants.PROGRAM = "Introductory Weeks";
            Constants.TIMELINE_PROGRAM = "Introductory Weeks";
        } else {
            Constants.PROGRAM = "Workouts";
            Constants.TIMELINE_PROGRAM = "Workouts";
        }

        Constants.TIMER_IP = Utilities.getScreenIp(0);
        if (Constants.TIMELINE_MODEL.json != null &&
                Constants.TIMELINE_MODEL.json.franchisee != null) {

            Constants.CACHE_NOTES = Constants.TIMELINE_MODEL.json.franchisee.notes;
            // GYM_WEEK keeps the full week value, including any digits above the last four, such
            // as the 1 in 10205.
            int GYM_WEEK = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week);
            int DAY = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.weekday);
            // WEEK is the franchisee week when that is 200 or more, e.g. 205. Otherwise it is the
            // top-level json.week, so a franchisee week of 35 uses json.week.
            int WEEK = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week) > 199 ? Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week) : Integer.parseInt(Constants.TIMELINE_MODEL.json.week);
            // Starts false and becomes true only when f45fmEnabled is exactly "1". A missing key
            // leaves it false and logs a warning.
            boolean isFmEnabled = false;

            if (Constants.TIMELINE_MODEL != null &&
                    Constants.TIMELINE_MODEL.json != null &&
                    Constants.TIMELINE_MODEL.json.franchisee != null) {
                if (Constants.TIMELINE_MODEL.json.franchisee.f45fmEnabled != null) {
                    if (Constants.TIMELINE_MODEL.json.franchisee.f45fmEnabled.equals("1")) {
                        Log.d(TAG, "setTimeline: showing radio");
                        isFmEnabled = true;
                    } else {
                        Log.d(TAG, "setTimeline: Radio is already hidden");
                        isFmEnabled = false;
                    }
                } else {
                    Log.w(TAG, "setTimeline: please check timeline for f45fm_enabled key");
                }
            } else {
                Log.w(TAG, "setTimeline: null fields on TIMELINE!");
            }

            // This is a plain call, so Constants.DAYS_IN_ADVANCE is updated before either request
            // starts. The matrix and settings requests are started one after the other, and
            // nothing here orders their responses.
            getCurrentDaysInAdvance();
            getWorkoutInfoVideoAndThumbnailVimeo(Constants.TIMELINE_MODEL, -1);

            // The franchisee id must parse as an int. The settings response then delivers the
            // values derived above to onTimelineSet.
            getFranchiseeSetting(Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.id), GYM_WEEK, WEEK, DAY, isFmEnabled);
        }
    }

    /**
     * Overwrites the shared matrix workout on every successful summary response.
     */
    private void setMatrixWorkout(String data) {
        Constants.MATRIX_WORKOUT = new Gson().fromJson(data, MatrixWorkout.class);
        Log.d(TAG, "matrix: " + Constants.MATRIX_WORKOUT);
    }

    /**
     * Stores the list only when the response reports success, and only then chains the workout
     * request. An unsuccessful response leaves EXERCISES_LIST null, so the next getExercises call
     * fetches again, and no workouts are requested this time.
     */
    private void setExercises(String data) {
        ExercisesModel exercisesModel = new Gson().fromJson(data, ExercisesModel.class);
        if (exercisesModel.success) {
            Constants.EXERCISES_LIST = exercisesModel;
            for (ExercisesModel.ExerciseModel modelEx : Constants.EXERCISES_LIST.data) {
                Log.d("exerciseNote", "note[" + modelEx.exercise + "]: " + modelEx.notes);
            }
            getAllWorkouts();
        }
    }

    /**
     * Builds the workout lists from the all-workouts body. Each entry with a nonzero weekday gets
     * a Calendar weekday, a logo path, an upper-cased day name and a date resolved from its week
     * number. It then goes to the intro list or to the four regular lists. The lists are sorted,
     * linked by franchisee type, and the view is notified.
     */
    private void setWorkouts(String data) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        int dayOneWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "workout-all: " + data);

        Constants.WORKOUT_ALL = new Gson().fromJson(data, WorkoutAll.class);

        /** Initialize and re-use workout data for several programs considering max intro weeks. */
        if (Constants.WORKOUT_ALL != null) {
            try {
                // All five lists are recreated on each call, so a refresh replaces the previous
                // results instead of appending to them.
                Constants.INTRODUCTORY_WEEKS = new ArrayList<WorkoutData>();
                Constants.WORKOUTS_WEEK = new ArrayList<WorkoutData>();
                Constants.PLAYOFFS_CONFIGS = new ArrayList<WorkoutData>();
                Constants.BENCHMARK_CONFIGS = new ArrayList<WorkoutData>();
                Constants._3PEAT_CONFIGS = new ArrayList<WorkoutData>();

                // NumberFormatException is an IllegalArgumentException, so one non-numeric week or
                // weekday ends the loop in the catch below. The lists then stay partly filled and
                // onWorkoutsSet is not called.
                for (WorkoutData workoutData : Constants.WORKOUT_ALL.data) {
                    if (!workoutData.weekday.equals("0")) {
                        // Example: server weekday "3" gives system weekday "4" through
                        // weekdayIndex, and the day name is then taken from index 3 of the
                        // day_of_the_week array.
                        workoutData.setSystemWeekday(weekdayIndex[Integer.parseInt(workoutData.weekday)]);
                        workoutData.setWorkoutUrl(Utilities.getLogoPath(workoutData.workout_name));
                        workoutData.setDayOfWeek(context.getResources().getStringArray(R.array.day_of_the_week)[Integer.parseInt(workoutData.getSystemWeekday()) - 1].toUpperCase());

                        // Only the last four digits act as the calendar or intro week: "10205"
                        // gives 205 and "35" gives 35.
                        int actualWeek = Integer.parseInt(workoutData.week) % 10000;
                        // Shifts the server weekday onto Calendar's numbering, where Sunday is 1.
                        // Server 1 becomes 2 (Monday), and server 7 becomes 8, which wraps to 1
                        // (Sunday); this agrees with weekdayIndex.
                        int actualWeekday = Integer.parseInt(workoutData.weekday) + 1;
                        if (actualWeekday == 8) {
                            actualWeekday = 1;
                        }
                        // Get year
                        int actualYear = Calendar.getInstance().get(Calendar.YEAR);

                        /**
                         * In February, weeks above 30 are taken as last year's.
                         */
                        if (actualWeek > 30 && Calendar.getInstance().get(Calendar.MONTH) == 1) {
                            // Calendar.MONTH is zero-based, so the value 1 in the check above is
                            // February.
                            actualYear = actualYear - 1;
                        }
                        // The week calendar starts from today, and only its week-of-year and
                        // day-of-week are replaced. The resulting day of year therefore follows
                        // the current year's week layout under this locale's rules, whichever year
                        // was chosen above.
                        Calendar weekCalendar = Calendar.getInstance(Locale.GERMAN);
                        weekCalendar.setTime(new Date());
                        weekCalendar.set(Calendar.WEEK_OF_YEAR, actualWeek);
                        weekCalendar.set(Calendar.DAY_OF_WEEK, actualWeekday);
                        int dayOfYear = weekCalendar.get(Calendar.DAY_OF_YEAR);

                        // Only the day of year comes from weekCalendar. The year is set separately
                        // afterwards, so the February adjustment above is not lost.
                        workoutData.getDayConfig().getCalendar().set(Calendar.DAY_OF_YEAR, weekCalendar.get(Calendar.DAY_OF_YEAR));
                        workoutData.getDayConfig().getCalendar().set(Calendar.YEAR, actualYear);

                        SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.getDefault());
                        String date = sdf.format(workoutData.getDayConfig().getCalendar().getTime());

                        // Recomputed for each entry from the timeline, with the same rule and
                        // fallback as setTimeline. Constants.TIMELINE_MODEL must already be set by
                        // setTimeline.
                        int max_intro_weeks = 0;
                        try {
                            max_intro_weeks = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.intro_weeks_max) + 200;
                        } catch (NumberFormatException e) {
                            max_intro_weeks = Constants.MAX_INTRO_WEEKS_DEFAULT + 200;
                            e.printStackTrace();
                        }

                        // The four-digit week decides: a prefixed week such as 10203 is an intro
                        // week of another franchisee type, which assignFranchiseeTypeData links to
                        // intro week 203.
                        if (actualWeek >= 200 && actualWeek <= max_intro_weeks) {
                            // Week 200 is the opening day. Other intro weeks show their week
                            // modulo 200, so "205" and "10205" both give 5, since 10000 is a
                            // multiple of 200. Both variants use the first three letters of the
                            // day name as the date label.
                            if (actualWeek == 200) {
                                workoutData.getDayConfig().setFormatted_day_label(context.getString(R.string.label_workout_opening_day));
                                workoutData.getDayConfig().setFormatted_date_label(workoutData.getDayOfWeek().substring(0, 3));
                            } else {
                                workoutData.getDayConfig().setFormatted_day_label(context.getString(R.string.label_week_abbrevation, String.valueOf(Integer.parseInt(workoutData.week) % 200)));
                                workoutData.getDayConfig().setFormatted_date_label(workoutData.getDayOfWeek().substring(0, 3));
                            }

                            Constants.INTRODUCTORY_WEEKS.add(workoutData);
                        } else if (workoutData.getWorkoutUrl() != null) {
                            // Regular entries need a logo path. An entry outside the intro range
                            // without one goes into no list.
                            workoutData.getDayConfig().setFormatted_day_label(workoutData.getDayOfWeek().substring(0, 3));
                            workoutData.getDayConfig().setFormatted_date_label(new SimpleDateFormat("MMM d", Locale.getDefault())
                                    .format(workoutData.getDayConfig().getCalendar().getTime()));

                            // The same WorkoutData object goes into all four lists. A change made
                            // through one list, such as the franchisee-type links added later to
                            // WORKOUTS_WEEK entries, shows through the others.
                            Constants.PLAYOFFS_CONFIGS.add(workoutData);
                            Constants.BENCHMARK_CONFIGS.add(workoutData);
                            Constants._3PEAT_CONFIGS.add(workoutData);
                            Constants.WORKOUTS_WEEK.add(workoutData);
                        }
                    } else {
                        Log.e(TAG, "Weekday cannot be zero.");
                    }
                }

                // Sort by week, then by weekday.
                Constants.INTRODUCTORY_WEEKS = sortList(Constants.INTRODUCTORY_WEEKS);
                // sortList sorts in place and returns the same list, or null if the comparator
                // raises IllegalArgumentException.
                Constants.WORKOUTS_WEEK = sortList(Constants.WORKOUTS_WEEK);

                /**
                 * Responsible for assigning franchiseeTypeData of the same destination weekday.
                 */
                if (Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses != null &&
                        Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses.size() > 0) {
                    // Runs only when at least one franchisee type passed the checks in
                    // getFranchiseeSetting. Constants.FRANCHISEE_SETTINGS is dereferenced above,
                    // so it must already be set.
                    assignFranchiseeTypeData();
                } else {
                    Log.e(TAG, "Either franchisee types are unavailable or has errors!");
                }

                /** Update view when logic has been set. */
                viewCallback.onWorkoutsSet();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // A null parse result, as Gson gives for an empty body, leaves the previous lists in
            // place and sends no callback.
            Log.w(TAG, "update: Constants.WORKOUT_ALL is null!");
        }
    }

    /**
     * Assigning franchiseeTypeData of the same destination weekday, either Intro or Workouts.
     */
    private void assignFranchiseeTypeData() {
        /** Parse intro configs */
        for (final WorkoutData weekData : Constants.INTRODUCTORY_WEEKS) {
            int weekValue = Integer.parseInt(weekData.week);
            // Each type is checked against each entry, so where base ranges overlap, one entry can
            // be linked under several abbrs.
            for (final FranchiseeType franchiseeType : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                int baseValue = Integer.parseInt(franchiseeType.baseWeek);
                // Example: a type with baseWeek 10000 matches week 10203, whose range is
                // 10000..19999. targetWeek is then 203 with the same weekday, and the intro entry
                // for week 203 gets the 10203 entry under the type's abbr. A baseWeek of 0 is
                // skipped, which keeps unprefixed entries from matching themselves.
                if (baseValue != 0
                        && weekValue >= baseValue
                        && weekValue <= (baseValue + 10000 - 1)) {

                    int targetWeek = weekValue - baseValue;
                    int targetDay = Integer.parseInt(weekData.weekday);

                    // Searches the same intro list and returns the first match in sorted order. It
                    // returns -1 when there is no entry for that week and day, and the prefixed
                    // entry then stays unlinked.
                    int index = getEquivalentIntroDataIndex(targetWeek, targetDay);

                    if (index != -1) {
                        Constants.INTRODUCTORY_WEEKS
                                .get(index)
                                .getOtherFranchiseeTypeWorkoutData()
                                .put(franchiseeType.abbr, weekData);
                    }
                }
            }
        }

        /** Parse workout configs */
        for (final WorkoutData weekData : Constants.WORKOUTS_WEEK) {
            // Same rule for regular weeks: with baseWeek 10000, week 10035 weekday 2 is linked
            // into the WORKOUTS_WEEK entry for week 35 weekday 2.
            int weekValue = Integer.parseInt(weekData.week);
            for (final FranchiseeType franchiseeType : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                int baseValue = Integer.parseInt(franchiseeType.baseWeek);
                if (baseValue != 0
                        && weekValue >= baseValue
                        && weekValue <= (baseValue + 10000 - 1)) {
                    int targetWeek = weekValue - baseValue;
                    int targetDay = Integer.parseInt(weekData.weekday);

                    int index = getEquivalentWorkoutDataIndex(targetWeek, targetDay);

                    if (index != -1) {
                        Constants.WORKOUTS_WEEK
                                .get(index)
                                .getOtherFranchiseeTypeWorkoutData()
                                .put(franchiseeType.abbr, weekData);
                    }
                }
            }
        }
    }

    /**
     * Linear scan comparing the parsed week and weekday with the target; it returns the first
     * matching index or -1. It runs once per matching entry and type, so the linking pass grows
     * with the square of the list size.
     */
    private int getEquivalentWorkoutDataIndex(int targetWeek, int targetDay) {
        for (int index = 0; index < Constants.WORKOUTS_WEEK.size(); index++) {
            WorkoutData workoutData = Constants.WORKOUTS_WEEK.get(index);
            if (Integer.parseInt(workoutData.week) == targetWeek &&
                    Integer.parseInt(workoutData.weekday) == targetDay) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Same lookup as getEquivalentWorkoutDataIndex, run over INTRODUCTORY_WEEKS.
     */
    private int getEquivalentIntroDataIndex(int targetWeek, int targetDay) {
        for (int index = 0; index < Constants.INTRODUCTORY_WEEKS.size(); index++) {
            WorkoutData workoutData = Constants.INTRODUCTORY_WEEKS.get(index);
            if (Integer.parseInt(workoutData.week) == targetWeek &&
                    Integer.parseInt(workoutData.weekday) == targetDay) {
                return index;
            }
        }
        return -1;
    }

    private void setRequestToken(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.getBoolean("success")) {
                json.getString("token");
                Log.e(TAG, "getRequestTokenResponse: Token Request is success");
            } else {
                Log.e(TAG, "getRequestTokenResponse: Token Request failure");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getRequestTokenResponse: Token Request failed " + e);
        }
    }

    /**
     * Any failure to read in_advance, such as a missing value or non-numeric text, is logged and
     * leaves Constants.DAYS_IN_ADVANCE at its previous value.
     */
    private void getCurrentDaysInAdvance() {
        try {
            Constants.DAYS_IN_ADVANCE = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.in_advance);
        } catch (Exception e) {
            Log.e(TAG, "onResponse: onResponse EXCEPTION WHILE PARSING days_in_advance");
        }
    }

    /**
     * Sorts ascending by the full numeric week, then by weekday, so unprefixed weeks come first:
     * 203 sorts before 10203.
     */
    private List<WorkoutData> sortList(List<WorkoutData> listToSort) {
        try {
            Collections.sort(listToSort, new Comparator<WorkoutData>() {
                @Override
                public int compare(WorkoutData o1, WorkoutData o2) {
                    // Weeks 35 and 36 compare as -1, so 35 comes first. When the weeks are equal,
                    // the weekday difference decides instead.
                    int result = Integer.parseInt(o1.week) - Integer.parseInt(o2.week);
                    if (result == 0) {
                        result = Integer.parseInt(o1.weekday) - Integer.parseInt(o2.weekday);
                    }
                    return result;
                }
            });

            return listToSort;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callbacks the presenter drives. onTimelineSet comes after the settings request, and
     * onTimelineUpgrade on a version mismatch. onTimelineRequestError comes alongside
     * onPresenterError for failed timelines, onWorkoutsSet once the workout lists are built, and
     * onFranchiseeSettingConfig after settings parse.
     */
    public interface BaseActivityView {

        /**
         * GYM_WEEK is the full franchisee week and WEEK the week chosen in setTimeline. DAY is the
         * franchisee weekday, and isFmEnabled is true only for f45fmEnabled "1".
         */
        void onTimelineSet(int GYM_WEEK, int WEEK, int DAY, boolean isFmEnabled);

        void onTimelineUpgrade(String timeline_version, String accessCode);

        void onTimelineRequestError(String message, Throwable e);

        void onWorkoutsSet();

        void onFranchiseeSettingConfig();

        void onPresenterError(Throwable throwable);

        void getWorkoutInfoVideoAndThumbnailVimeo(TimelineModel workout);
    }

}
