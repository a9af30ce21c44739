/*
 * Shows a horizontal strip of workout days, builds that strip from the shared week lists in
 * Constants, and drives three child fragments (workout info, video highlights and station pager)
 * from whichever day and franchisee type is selected. setupWorkoutRecyclerView rotates the source
 * list by the franchisee's in_advance count and narrows it to nearby weeks. It then finds the
 * current day, creates the adapter and the type tabs, and simulates a click. Each click goes
 * through onClick and loadDataToFragments into the presenter's video request.
 * onVimeoVideoUrlSuccess then fills the info fragment and either fetches exercise relations or
 * inflates the pager straight away. The fields selectedWeek, selectedWeekDay, selectedDayIndex and
 * franchiseeTypeSet carry the selection between these steps. A Beamer inbox call runs separately
 * whenever the fragment becomes visible.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.WorkoutAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.DayConfig;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.FranchiseeSetting;
import com.solmelin.f45powerandroid.model.FranchiseeType;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import newcomponents.presenter.WorkoutFragmentPresenter;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single fragment instance is held in _instance and serves as the adapter's click listener, the
 * presenter's view and request callback, and the station pager's callback, so every asynchronous
 * result comes back through methods on this class.
 */
public class WorkoutFragment extends Observer
        implements WorkoutAdapter.ItemInteractionListener, WorkoutFragmentPresenter.WorkoutView, WorkoutFragmentPresenter.VimeoVideoRequest, WorkoutFragmentPresenter.ExerciseRelationRequest, StationPagerFragment.StationFragmentCallback {

    private static final String TAG = "WorkoutFragment";
    private static final String TAG_BEAMER = "BEAMERTEST";

    /**
     * Static, so it is shared by every instance; it is set when committing the child fragments
     * throws IllegalStateException, and onStart then retries the commits.
     */
    private static boolean awaitingTransaction = false;

    /**
     * Read once in onCreate, trimmed, and handed to WorkoutAdapter.initialize; it is an empty
     * string when the preference key is missing.
     */
    private String                encodedBase64FromPrefs;
    /**
     * Holds the abbreviation of the selected type. "f45" and "fs8" read a day's own WorkoutData,
     * while any other code reads the day's getOtherFranchiseeTypeWorkoutData map under that key.
     */
    private String                franchiseeTypeSet = "f45";
    private SharedPreferences     prefs;
    /**
     * volatile so that the double-checked locking in newInstance publishes a fully constructed
     * fragment to other threads.
     */
    private static volatile WorkoutFragment _instance;

    private WorkoutAdapter workoutAdapter;
    private WorkoutFragmentPresenter workoutFragmentPresenter;
    private WorkoutInfoFragment workoutInfoFragment;
    private VideoHighlightsFragment videoHighlightsFragment;
    private StationPagerFragment stationPagerFragment;

    private RecyclerView workoutRecyclerView;
    private LinearLayout franchiseeTypeLinearLayout;
    private HorizontalScrollView franchiseeTypeSlider;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView mainLogo;
    private ImageView beamerInboxView;
    private ImageView beamerInboxCircle;
    private RelativeLayout beamerContainerLayout;
    /**
     * Maps a type abbreviation to its tab view; it is cleared and refilled on each
     * setupWorkoutRecyclerView call, and onFranchiseeTypeSelected walks it to recolour the tabs.
     */
    private HashMap<String, View> franchiseeTypeViews;
    private FrameLayout noWorkoutLayout;

    /**
     * Stays -1 until setupWorkoutRecyclerView has run; loadCurrentDay does nothing while it is -1.
     */
    private int defaultActivePosition = -1;

    private View view;

    /**
     * selectedWeek and selectedWeekDay are the values sent to the presenter for exercise relations
     * and Playoffs data; selectedDayIndex is the adapter position of the chosen day.
     */
    private int selectedWeekDay;
    private int selectedWeek;
    private int selectedDayIndex;

    /**
     * Runs when the Beamer page opened from the inbox icon is detached, so that the unread marker
     * is recomputed after the user has viewed messages.
     */
    private final BeamerFragment.DetachListener beamerDetachListener = new BeamerFragment.DetachListener() {
        @Override
        public void onDetached(BeamerFragment fragment) {
            // Unhooks itself first so that the same fragment instance cannot trigger a second
            // refresh.
            fragment.setDetachListener(null);
            Log.e("BEAMERTEST", "Beamer frag detached, refeshing inbox");
            updateBeamer();
        }
    };

    /**
     * Parses a JSON body with "count" and "url" fields, toggles the unread circle and stores the
     * page URL that the inbox click handler opens.
     */
    private final Callback<ResponseBody> beamerMessageCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(@NonNull Call<ResponseBody> call,
                @NonNull Response<ResponseBody> response) {
            Log.d(TAG, "GET BEAMER response: " + response.raw().toString());

            if (response.isSuccessful()) {
                JSONObject rawJson;

                try {
                    // Reading the body and parsing it both sit in the try block, so a bad body, a
                    // missing key or a JSON error all end in the catch, which blanks BEAMER_URL
                    // and leaves the inbox click doing nothing.
                    rawJson = new JSONObject(response.body().string());

                    // A count of zero leaves both the circle's visibility and BEAMER_URL as they
                    // were.
                    if (rawJson.getInt("count") > 0) {
                        // Display the notification circle if the message count is different than the previous message count
                        int messageCount = rawJson.getInt("count");
                        // Example: stored 3 and received 5 means 5 is saved and the circle is
                        // shown; a following response of 5 matches the stored value, so the circle
                        // stays hidden.
                        int previousMessageCount = prefs.getInt("BEAMER_COUNT", 0);

                        // Set it to invisible by default, and only display it if the newest message count
                        // is different than the previous
                        beamerInboxCircle.setVisibility(View.GONE);

                        if (messageCount != previousMessageCount) {
                            prefs.edit()
                                    .putInt("BEAMER_COUNT", messageCount)
                                    .apply();

                            beamerInboxCircle.setVisibility(View.VISIBLE);
                        }

                        Log.e(TAG_BEAMER, "onResponse: unread beamer message count: " + messageCount);
                        // BEAMER_URL is a shared static field; the click listener set in
                        // initializeViews reads it when the inbox icon is tapped.
                        Constants.BEAMER_URL = rawJson.getString("url");
                        Log.e(TAG_BEAMER, "onResponse: beamer page url: " + Constants.BEAMER_URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Constants.BEAMER_URL = "";
                }
            } else {
                Log.e(TAG_BEAMER, "onResponse: GET BEAMER MESSAGES FAILED!");
                // A reply that arrives after the fragment is detached shows nothing.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to receive Beamer messages",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
            // Network or conversion failures end here; the context check skips the toast once the
            // fragment is no longer attached.
            if (getContext() != null) {
                Toast.makeText(getContext(), "Failed to receive Beamer messages",
                        Toast.LENGTH_LONG)
                        .show();
            }
            Log.e(TAG_BEAMER, "GET BEAMER MESSAGE EXCEPTION: " + t.getMessage() + " ");
        }
    };

    /**
     * Returns the shared instance, creating it on first use; reload=true replaces it with a new
     * fragment on every call, so callers that pass true always get a new object with an empty
     * argument bundle.
     */
    public static WorkoutFragment newInstance(boolean reload) {

        if (_instance == null || reload) {
            synchronized (WorkoutFragment.class) {
                if (_instance == null || reload) {
                    Bundle args = new Bundle();
                    _instance = new WorkoutFragment();
                    _instance.setArguments(args);
                }
            }
        }

        return _instance;
    }

    /**
     * Stores the session in the inherited updates field, registers this fragment with it and
     * returns this for chaining. update(), the Observer hook that builds the day strip, is the
     * path into setupWorkoutRecyclerView.
     */
    public WorkoutFragment setUpdateListener(Updates updateSession) {
        this.updates = updateSession;
        this.updates.attach(this);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() must be non-null here; the same "F45POWER" private preferences also hold
        // the BEAMER_COUNT used by the inbox callback.
        prefs = getActivity().getSharedPreferences("F45POWER",
                Context.MODE_PRIVATE);
        encodedBase64FromPrefs = prefs.getString("ENCODED_CREDENTIALS", "").trim();
        // The presenter gets the shared WORKOUTS_WEEK list and this fragment as its view; the
        // video callback is registered once here, while the exercise relation callback is
        // registered only when a relation request is made.
        workoutFragmentPresenter =
                new WorkoutFragmentPresenter(getActivity(), Constants.WORKOUTS_WEEK,
                        WorkoutFragment.this);
        workoutFragmentPresenter.setVimeoVideoRequestCallback(WorkoutFragment.this);
        Log.d(TAG, "onCreate: " + workoutFragmentPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_workout, null, false);

        // Must run before anything below, since the click listeners and setupWorkoutRecyclerView
        // use the view fields it assigns.
        initializeViews();

        // New child fragments are created on every onCreateView and committed by inflateFragment
        // into the three frames of the inflated layout.
        workoutInfoFragment = WorkoutInfoFragment.newInstance();
        videoHighlightsFragment = new VideoHighlightsFragment();
        stationPagerFragment = new StationPagerFragment();
        stationPagerFragment.setStationFragmentCallback(this);

        inflateFragment();

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the presenter's subscription; onCreate normally sets it, and the null branch only
        // logs.
        if (workoutFragmentPresenter != null) {
            workoutFragmentPresenter.onStop();
        } else {
            Log.w(TAG,
                    "onDestroy: Cannot stop subscription on WorkoutFragmentPresenter; WorkoutFragmentPresenter is null!");
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart WorkoutFragment");

        // Retries the child commits that failed earlier with IllegalStateException.
        if (awaitingTransaction) {
            inflateFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The inbox refresh needs both conditions; onResume covers the other order, where the
        // fragment becomes visible before it is resumed.
        if (isVisibleToUser && isResumed()) {
            updateBeamer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the Beamer call when the fragment is resumed but not the visible page.
        if (!getUserVisibleHint()) {
            return;
        }

        updateBeamer();
    }

    @Override
    public void update() {
        // Rebuilds the whole day strip, the adapter and the type tabs from the current Constants
        // data.
        setupWorkoutRecyclerView();
    }

    /**
     * The central selection path, reached from adapter taps, tabs, the logo and setup code. After
     * a bounds check it marks the day, starts the video request for the chosen type and records
     * week and weekday. It then shows the loader while the day has no exercise relations. A null
     * view is accepted because v is never read.
     */
    @Override
    public void onClick(View v, int position) {
        if (position >= 0 && workoutAdapter != null && workoutAdapter.getWorkoutDataList() != null
                && workoutAdapter.getWorkoutDataList().size() > position) {
            hideNoWorkoutAvailable();
            Log.d(TAG, "\n"
                    + "onClick\n"
                    + "POSITION: " + position + "\n"
                    + "franchiseeTypeLinearLayout: " + franchiseeTypeLinearLayout + "\n"
                    + "TYPE: " + franchiseeTypeSet);

            // Stored before the presenter call so that onNeedsUpdate and onFranchiseeTypeSelected
            // can compare against or reuse this position.
            selectedDayIndex = position;

            highlightSelection(position);
            // loadDataToFragments runs before selectedWeek and selectedWeekDay are assigned below,
            // so anything it reads from those fields still holds the earlier selection.
            loadDataToFragments(position, franchiseeTypeSet == null ? "f45" : franchiseeTypeSet);

            // For the base types, week and weekday come from the day entry itself; both strings
            // must parse as integers, or NumberFormatException is thrown.
            if (franchiseeTypeSet.equals("f45") | franchiseeTypeSet.equals("fs8")) {

                selectedWeek =
                        Integer.parseInt(workoutAdapter.getWorkoutDataList().get(position).week);

                selectedWeekDay = Integer.parseInt(
                        workoutAdapter.getWorkoutDataList().get(position)
                                .weekday);

                videoHighlightsFragment.setSessionInfo(workoutAdapter.getWorkoutDataList()
                        .get(position));
            } else if (workoutAdapter.getWorkoutDataList() != null
                    && workoutAdapter.getWorkoutDataList().get(position)
                    != null
                    && workoutAdapter.getWorkoutDataList().get(position)
                    .getOtherFranchiseeTypeWorkoutData()
                    .get(franchiseeTypeSet)
                    != null
            ) {
                // For any other type, the values come from that type's variation; if the day has
                // no variation for it, selectedWeek and selectedWeekDay keep their previous
                // values.
                selectedWeek =
                        Integer.parseInt(workoutAdapter.getWorkoutDataList().get(position)
                                .getOtherFranchiseeTypeWorkoutData()
                                .get(franchiseeTypeSet).week);
                selectedWeekDay =
                        Integer.parseInt(
                                workoutAdapter.getWorkoutDataList().get(position)
                                        .getOtherFranchiseeTypeWorkoutData()
                                        .get(franchiseeTypeSet).weekday);

                Log.d(TAG,
                        "franchisee type selected: " + franchiseeTypeSet + ", " + selectedWeek + ", " + selectedWeekDay);
                WorkoutData workoutData =
                        workoutAdapter.getWorkoutDataList().get(position);
                Log.d(TAG, "x1: setting session info");
                videoHighlightsFragment.setSessionInfo(workoutData);
            }

            // The loader state depends on the day entry's own exercise relations, not on the
            // variation's, even when a variation type is selected.
            if (workoutAdapter.getWorkoutDataList().get(position).getExerciseRelations() != null) {
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.invalidate();
            } else {
                loadingIndicator.setVisibility(View.VISIBLE);
                loadingIndicator.invalidate();
            }

            // Lets the adapter render the day cells for the type that is now selected.
            workoutAdapter.setWorkoutTypeSelected(franchiseeTypeSet);
        } else {
            Log.e(TAG, "Invalid position or no workout data found in onClick");
        }
    }

    @Override
    public void onWorkoutResetSuccess() {
        update();
    }

    /**
     * Looks up a tab by its view tag and shows or hides it. createFranchiseeTypeSelector tags each
     * tab with its label text, so accessCode must equal that text for a tab to be found.
     */
    private void showHideTab(boolean isVisible, String accessCode) {
        Log.d(TAG, "showHideTab: " + isVisible + ", " + accessCode);
        if (franchiseeTypeLinearLayout != null) {
            View viewGroup = franchiseeTypeLinearLayout.findViewWithTag(accessCode);
            if (viewGroup != null) {
                if (isVisible) {
                    viewGroup.setVisibility(View.VISIBLE);
                } else {
                    viewGroup.setVisibility(View.GONE);
                }
            }
            franchiseeTypeLinearLayout.invalidate();
        }
    }

    /**
     * Builds a Retrofit service for the Beamer base URL on each call and queues an asynchronous
     * request; the result is handled by beamerMessageCallback on the callback thread Retrofit
     * uses.
     */
    private void updateBeamer() {
        Log.e(TAG_BEAMER, "Making Beamer API call");

        RestAPIService beamerRestAPIService =
                RestAPIManager.getInstance(getActivity()).getRetrofit("https://api.getbeamer.com/v0/")
                        .create(RestAPIService.class);
        Call<ResponseBody> getBeamerMessages = beamerRestAPIService.getBeamerMessages();

        getBeamerMessages.enqueue(beamerMessageCallback);
    }

    /**
     * Tells the station pager to refresh and, if the updated position is the selected day, pushes
     * the matching session info to the video fragment. It then always hides the loader and shows
     * the Beamer container.
     */
    @Override
    public void onNeedsUpdate(int position) {
        if (stationPagerFragment != null) {
            stationPagerFragment.notifyUpdate();
        }

        WorkoutData workoutData;

        Log.d(TAG, "trace: onNeedsUpdate: " + position);

        if (position == selectedDayIndex) {
            Log.d(TAG, "position == selectedDayIndex " + selectedDayIndex);

            String type = "f45";
            // The type is the last setting with displayTab "1" whose range contains selectedWeek.
            // Example: baseWeek "20000" covers 20000 to 29999, so selectedWeek 20012 matches and
            // later matching settings overwrite earlier ones.
            for (FranchiseeType setting : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                if ((selectedWeek >= Integer.parseInt(setting.baseWeek)) && selectedWeek <= (
                        Integer.parseInt(setting.baseWeek) + 10000 - 1)) {
                    if (setting.displayTab.equals("1")) {
                        type = setting.abbr;
                    }
                }
            }
            // Base types use the day entry; any other type needs a variation entry, and without
            // one the child fragments are put back into their loading state.
            if (type.equals("f45") || type.equals("fs8")) {
                workoutData = workoutAdapter.getWorkoutDataList().get(position);
                videoHighlightsFragment.setSessionInfo(workoutData);
            } else {
                WorkoutData variationData =
                        workoutAdapter.getWorkoutDataList()
                                .get(position)
                                .getOtherFranchiseeTypeWorkoutData()
                                .get(type);
                Log.d(TAG, "onNeedsUpdate#workoutData: " + variationData);

                if (workoutAdapter.getWorkoutDataList().get(position)
                        .getOtherFranchiseeTypeWorkoutData()
                        .get(type) != null && variationData != null) {
                    videoHighlightsFragment.setSessionInfo(variationData);
                } else {
                    Log.d(TAG,
                            "onNeedsUpdate: Workout Data is null for " + type);
                    hideViews();
                }
            }
        }

        loadingIndicator.setVisibility(View.GONE);
        loadingIndicator.invalidate();
        beamerContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts all three child fragments into their loading or hidden state until the next data
     * callback fills them.
     */
    private void hideViews() {
        workoutInfoFragment.onDataCurrentLoading();
        videoHighlightsFragment.hideVideoHighLightsView();
        stationPagerFragment.onStationPagerFragmentLoadingdata();
    }

    /**
     * Shows the overlay that loadDataToFragments uses when a day exists but has no variation for
     * the chosen type.
     */
    private void showNoWorkoutAvailable() {
        noWorkoutLayout.setVisibility(View.VISIBLE);
        noWorkoutLayout.invalidate();
    }

    private void hideNoWorkoutAvailable() {
        noWorkoutLayout.setVisibility(View.GONE);
        noWorkoutLayout.invalidate();
    }

    @Override
    public void onWorkoutDataComplete(WorkoutData workoutData, int position) {
        // Only position -1 is acted on; it marks data from the Playoffs request, which is applied
        // to all child fragments at once.
        if (position == -1) {
            Log.e(TAG, "onWorkoutDataComplete");
            updateForPlayoffsData(workoutData);
        }
    }

    @Override
    public void onWorkoutPresenterError(Exception error) {
        Log.e(TAG, "onWorkoutPresenterError: ", error);
    }

    /**
     * Runs after the video request started by loadDataToFragments. For Playoffs, Benchmark and 3
     * Peat it requests the special program data. For every other program it fills the info
     * fragment for the day or its variation, then inflates the station pager or first fetches the
     * exercise relations.
     */
    @Override
    public void onVimeoVideoUrlSuccess(int position, String accessCode) {
        Log.d(TAG, "onVimeoVideoUrlSuccess: POSITION: " + position);
        loadingIndicator.setVisibility(View.GONE);

        if (Constants.PROGRAM.equals("Playoffs")) {
            Log.e(TAG,
                    "onVimeoVideoUrlSuccess: WORKOUT INFO: " + workoutAdapter.getWorkoutDataList()
                            .get(position).workout_name + " vs " + Constants.TIMELINE_PROGRAM);

            // When the timeline program is Workouts or Introductory Weeks, the fixed week and
            // weekday pair below is sent in place of the selected pair; the same pair is searched
            // for in getTimelineActiveConfigurationFromAlteredWorkouts.
            if (!Constants.TIMELINE_PROGRAM.equals("Workouts") && !Constants.TIMELINE_PROGRAM
                    .equals("Introductory Weeks")) {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, String.valueOf(selectedWeek),
                        String.valueOf(selectedWeekDay));
            } else {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, "309",
                        "5");
            }
        } else if (Constants.PROGRAM.equals("Benchmark")) {
            Log.e(TAG,
                    "onVimeoVideoUrlSuccess: WORKOUT INFO: " + workoutAdapter.getWorkoutDataList()
                            .get(position).workout_name + " vs " + Constants.TIMELINE_PROGRAM);

            // Same choice as the Playoffs branch, with the Benchmark program's fixed pair.
            if (!Constants.TIMELINE_PROGRAM.equals("Workouts") && !Constants.TIMELINE_PROGRAM
                    .equals("Introductory Weeks")) {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, String.valueOf(selectedWeek),
                        String.valueOf(selectedWeekDay));
            } else {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, "700",
                        "1");
            }
        } else if (Constants.PROGRAM.equals("3 Peat")) {
            Log.e(TAG,
                    "onVimeoVideoUrlSuccess: WORKOUT INFO: " + workoutAdapter.getWorkoutDataList()
                            .get(position).workout_name + " vs " + Constants.TIMELINE_PROGRAM);

            // Same choice as the Playoffs branch, with the 3 Peat program's fixed pair.
            if (!Constants.TIMELINE_PROGRAM.equals("Workouts") && !Constants.TIMELINE_PROGRAM
                    .equals("Introductory Weeks")) {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, String.valueOf(selectedWeek),
                        String.valueOf(selectedWeekDay));
            } else {
                workoutFragmentPresenter.getPlayoffsData(
                        Constants.TIMELINE_MODEL.json.franchisee.id, "800",
                        "1");
            }
        } else {
            // Cleared before any new pager content is requested or inflated for this selection.
            Constants.VIDEO_STATIONPAGER_DONE_DOWNLOADED = false;

            WorkoutData workoutData;

            if (accessCode.equals("f45") || accessCode.equals("fs8")) {
                workoutData = workoutAdapter.getWorkoutDataList().get(position);

                Log.e(TAG,
                        "loadDataToFragments: F45 WORKOUT INFO: " + workoutData + " vs "
                                + Constants.TIMELINE_PROGRAM);

                workoutInfoFragment.setViews(workoutData);
            } else {
                // accessCode must have a variation in the day's map here; loadDataToFragments only
                // starts the video request when the variation exists.
                workoutData =
                        workoutAdapter.getWorkoutDataList().get(position)
                                .getOtherFranchiseeTypeWorkoutData()
                                .get(accessCode);

                Log.e(TAG,
                        "loadDataToFragments: " + accessCode + " WORKOUT INFO: " + workoutData
                                .workout_name + " vs " + Constants.TIMELINE_PROGRAM);

                workoutInfoFragment.setViews(workoutData);
            }

            videoHighlightsFragment.getMatrixVimeoWorkoutInfo(Constants.MATRIX_WORKOUT);

            // Without cached relations the presenter fetches them using the current selectedWeek
            // and selectedWeekDay, and the result arrives in onExerciseRelationRequestSuccess;
            // with cached relations the pager is built right away.
            if (workoutData.getExerciseRelations() == null) {
                Log.e(TAG, "Values is null, requesting to the server POSITION: " + position + " type: " + accessCode);
                Log.d(TAG, "requesting " + selectedWeek + " " + selectedWeekDay);
                workoutFragmentPresenter.getExerciseRelationsData(position,
                        Constants.TIMELINE_MODEL.json.franchisee.id, String.valueOf(selectedWeek),
                        String.valueOf(selectedWeekDay), accessCode, workoutAdapter);
                workoutFragmentPresenter.setExerciseRelationRequestCallback(WorkoutFragment.this);
            } else {
                workoutAdapter.notifyDataSetChanged();
                stationPagerFragment.inflatePager(workoutData);
            }
        }
    }

    @Override
    public void onVimeoVideoRequestError() {
        Log.e(TAG, "Error: onVimeoVideoRequestError");
    }

    /**
     * Inflates the pager for the position returned by the request, using whatever
     * franchiseeTypeSet holds when the response arrives, not the type that was requested.
     */
    @Override
    public void onExerciseRelationRequestSuccess(String json, int position) {
        Log.d(TAG, "onExerciseRelationRequestSuccess POSITION: " + position + ", " + franchiseeTypeSet);
        workoutAdapter.notifyDataSetChanged();

        if (franchiseeTypeSet.equals("f45") || franchiseeTypeSet.equals("fs8")) {
            stationPagerFragment.inflatePager(
                    workoutAdapter.getWorkoutDataList().get(position));
        } else {
            stationPagerFragment.inflatePager(
                    workoutAdapter.getWorkoutDataList().get(position)
                            .getOtherFranchiseeTypeWorkoutData()
                            .get(franchiseeTypeSet));
        }
    }

    @Override
    public void onPlayoffsDataRetrieved(ExercisesRelationModel exercisesRelationModel) {
        // Only logs; Playoffs data reaches the screen through onWorkoutDataComplete with position
        // -1.
        Log.d(TAG, "onPlayoffsDataRetrieved FOR PLAYOFFS");
    }

    @Override
    public void onExerciseRelationRequestError(String error) {
        Log.e(TAG, "onExerciseRelationRequestError ERROR: " + error);
    }

    @Override
    public void onDuplicateWorkoutsFound(int position, String accessCode) {

    }

    @Override
    public void setFranchiseeSetting() {
        // Only delegates to the Observer implementation.
        super.setFranchiseeSetting();
    }

    /**
     * Binds view fields from the inflated layout and wires the inbox icon and the logo; it relies
     * on view being assigned by onCreateView first.
     */
    private void initializeViews() {
        workoutRecyclerView = view.findViewById(R.id.workoutRecyclerView);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        franchiseeTypeLinearLayout = view.findViewById(R.id.franchiseeTypeSelector);
        franchiseeTypeSlider = view.findViewById(R.id.franchiseeTypeSlider);
        noWorkoutLayout = view.findViewById(R.id.noWorkoutAvailable);
        beamerContainerLayout = view.findViewById(R.id.beamerContainer);

        beamerInboxView = view.findViewById(R.id.beamerInbox);
        beamerInboxCircle = view.findViewById(R.id.beamerCircle);

        beamerInboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL, left by a count of zero or by a parse error, makes the tap do
                // nothing.
                if (!Objects.equals(Constants.BEAMER_URL, "")) {
                    FragmentTransaction transaction =
                            getFragmentManager().beginTransaction();
                    // The Beamer page replaces the activity's timeline frame and is put on the
                    // back stack, so back returns here and its detach listener refreshes the
                    // inbox.
                    transaction.replace(R.id.timelineFrame,
                            new BeamerFragment(Constants.BEAMER_URL, beamerDetachListener));
                    transaction.addToBackStack("BeamerFragment");
                    transaction.commit();
                }
            }
        });

        mainLogo = view.findViewById(R.id.main_logo);
        mainLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo jumps back to the day found as current during setup.
                loadCurrentDay();
            }
        });
    }

    /**
     * Reselects and scrolls to the default day; it is a no-op before the first
     * setupWorkoutRecyclerView call, when the adapter is null or the position is still -1.
     */
    private void loadCurrentDay() {
        if (workoutAdapter != null && defaultActivePosition != -1) {
            onClick(null, defaultActivePosition);
            workoutRecyclerView.scrollToPosition(defaultActivePosition);
        }
    }

    /**
     * Picks the day or its variation for accessCode. Existing data starts the video request and
     * blanks the child views until the callbacks refill them. A missing variation on an existing
     * day shows the no-workout overlay instead.
     */
    private void loadDataToFragments(int position, String accessCode) {
        WorkoutData workoutData;

        if (accessCode.equals("f45") || accessCode.equals("fs8")) {
            workoutData = workoutAdapter.getWorkoutDataList().get(position);
        } else {
            workoutData =
                    workoutAdapter.getWorkoutDataList().get(position)
                            .getOtherFranchiseeTypeWorkoutData()
                            .get(accessCode);
        }

        if (workoutData != null) {
            workoutFragmentPresenter.getWorkoutInfoVideoAndThumbnailVimeo(
                    Constants.TIMELINE_MODEL.json.franchisee.id, workoutData, position, accessCode);

            hideViews();
        } else if (workoutAdapter.getWorkoutDataList().get(position) != null) {
            showNoWorkoutAvailable();
            hideViews();
        }
    }

    /**
     * Applies one WorkoutData to all three child fragments and the adapter directly, with no
     * further requests.
     */
    private void updateForPlayoffsData(WorkoutData workoutData) {
        workoutInfoFragment.setViews(workoutData);
        videoHighlightsFragment.setSessionInfo(workoutData);
        videoHighlightsFragment.getMatrixVimeoWorkoutInfo(Constants.MATRIX_WORKOUT);
        workoutAdapter.notifyDataSetChanged();
        stationPagerFragment.inflatePager(workoutData);
    }

    /**
     * Commits each child fragment in its own transaction. commit throws IllegalStateException once
     * the host state is saved, and the catch then defers the work to onStart through
     * awaitingTransaction.
     */
    private void inflateFragment() {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.workoutInfoFrame, workoutInfoFragment);
            fragmentTransaction.commit();

            FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
            fragmentTransaction2.replace(R.id.videoHighlightFrame, videoHighlightsFragment);
            fragmentTransaction2.commit();

            FragmentTransaction fragmentTransaction3 = getFragmentManager().beginTransaction();
            fragmentTransaction3.replace(R.id.stationPagerFrame, stationPagerFragment);
            fragmentTransaction3.commit();

            awaitingTransaction = false;
        } catch (IllegalStateException e) {
            Log.d(TAG, "Fragment transaction failed, flag for onStart", e);
            awaitingTransaction = true;
        }
    }

    /**
     * Builds the day strip: finds the current day in the raw list, rotates it by in_advance,
     * narrows it to nearby weeks, finds the current day again, then installs the adapter and
     * selects a day. It finally rebuilds the type tabs and hides the strip for Playoffs, Benchmark
     * and 3 Peat.
     */
    private void setupWorkoutRecyclerView() {
        Log.e(TAG, "setupWorkoutRecyclerView: INIT");

        List<WorkoutData> workoutWeeks;
        // This index is found in the unrotated source list and is then used as a position in the
        // rotated list inside getSurroundingWeeks.
        int activeConfigurationIndex = getTimelineActiveConfigurationIndex();

        workoutRecyclerView.setHasFixedSize(true);
        workoutRecyclerView.setNestedScrollingEnabled(true);

        LinearLayoutManager llm =
                new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);

        workoutRecyclerView.setLayoutManager(llm);

        // in_advance must be an integer string; it sets how far shiftWorkouts rotates the list
        // toward its start.
        int shifters = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.in_advance);
        int isAdmin = Constants.TIMELINE_MODEL.json.franchisee.isAdmin;

        if (Constants.PROGRAM.equals("Workouts") || Constants.PROGRAM.equals("Playoffs") ||
                Constants.PROGRAM.equals("Benchmark") ||
                Constants.PROGRAM.equals("3 Peat")) {
            // A new ArrayList copy is passed so that Collections.rotate inside shiftWorkouts does
            // not reorder the shared Constants list itself.
            workoutWeeks = getSurroundingWeeks(isAdmin, activeConfigurationIndex,
                    shiftWorkouts(shifters, new ArrayList<>(Constants.WORKOUTS_WEEK),
                            Constants.PROGRAM),
                    Constants.PROGRAM);
        } else if (Constants.PROGRAM.equals("Introductory Weeks")) {
            workoutWeeks = getSurroundingWeeks(isAdmin, activeConfigurationIndex,
                    shiftWorkouts(shifters, new ArrayList<>(Constants.INTRODUCTORY_WEEKS),
                            Constants.PROGRAM),
                    Constants.PROGRAM);
        } else {
            // Any other program uses the shared introductory list as it is, with no rotation or
            // narrowing.
            workoutWeeks = Constants.INTRODUCTORY_WEEKS;
        }

        // Searched again in the narrowed list, because positions change after rotation and
        // filtering; only the three special programs can yield -1 here.
        final int indexFromAlteredWorkouts = getTimelineActiveConfigurationFromAlteredWorkouts(workoutWeeks);

        defaultActivePosition = indexFromAlteredWorkouts;

        // Stored in defaultActivePosition above, so the logo tap later returns to this same
        // position.
        workoutAdapter =
                WorkoutAdapter.initialize(requireContext(), llm, workoutWeeks, indexFromAlteredWorkouts, encodedBase64FromPrefs);
        workoutAdapter.setWorkoutTypeSelected("f45");

        if (workoutAdapter != null) {
            workoutAdapter.setItemInteractionListener(this);

            workoutRecyclerView.setAdapter(workoutAdapter);
            selectedDayIndex = indexFromAlteredWorkouts;
            workoutRecyclerView.scrollToPosition(indexFromAlteredWorkouts);

            Log.d(TAG, "selectedDayIndex: " + selectedDayIndex + ", scrolled to: " + indexFromAlteredWorkouts);

            // Each call adds another scroll listener to the same RecyclerView, since earlier
            // listeners are not removed here.
            workoutRecyclerView.addOnScrollListener(workoutAdapter.new ScrollListener());
            workoutAdapter.notifyDataSetChanged();

            // -1 means the fixed Playoffs, Benchmark or 3 Peat day was not found; position 0 is
            // loaded instead.
            if (selectedDayIndex == -1) {
                Log.d(TAG, "calling on click for playoffs");
                onClick(workoutRecyclerView.getChildAt(indexFromAlteredWorkouts),
                        0);
            } else {
                // This local shadows the selectedWeek field; it is used only to pick
                // franchiseeTypeSet as the last displayed type whose range contains the
                // franchisee's week.
                int selectedWeek = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week);
                for (FranchiseeType setting : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                    if ((selectedWeek >= Integer.parseInt(setting.baseWeek)) && selectedWeek <= (
                            Integer.parseInt(setting.baseWeek) + 10000 - 1)) {
                        if (setting.displayTab.equals("1")) {
                            franchiseeTypeSet = setting.abbr;
                        }
                    }
                }

                Log.d(TAG, "franchiseeTypeSet: " + franchiseeTypeSet);
                Log.d(TAG,
                        "calling on click for workout: " + franchiseeTypeSet + ", " + indexFromAlteredWorkouts);

                // For Workouts no click is made here; createFranchiseeTypeSelector, reached
                // through checkCurrentProgram, selects the day through a tab click or a direct
                // onClick. Introductory Weeks gets a click here and again there.
                if (!Constants.PROGRAM.equals("Workouts")) {
                    onClick(workoutRecyclerView.getChildAt(indexFromAlteredWorkouts),
                            indexFromAlteredWorkouts);
                } else {
                    Log.w(TAG, "program type is " + Constants.PROGRAM);
                }
            }
        } else {
            Log.e(TAG, "setupWorkoutHeaderListView: workoutAdapter is null!");
        }

        Log.d(TAG,
                "setupWorkoutRecyclerView: "
                        + "\nTIMELINE PROGRAM: " + Constants.TIMELINE_PROGRAM
                        + "\nPROGRAM: " + Constants.PROGRAM);

        // clear the franchisee type tabs before they are rebuilt
        franchiseeTypeLinearLayout.removeAllViews();

        // The same map object is reused across rebuilds once it exists.
        if (franchiseeTypeViews == null) {
            franchiseeTypeViews = new HashMap<>();
        } else {
            franchiseeTypeViews.clear();
        }

        // Passes the selected adapter position as the active index that the tab builder compares
        // against the type ranges.
        checkCurrentProgram(selectedDayIndex);

        if (Constants.PROGRAM.equals("Playoffs") || Constants.PROGRAM
                .equals("Benchmark") ||
                Constants.PROGRAM.equals("3 Peat")) {
            workoutRecyclerView.setVisibility(View.INVISIBLE);
            franchiseeTypeLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            workoutRecyclerView.setVisibility(View.VISIBLE);
            franchiseeTypeLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds tabs only for Introductory Weeks and Workouts; the other programs get no tabs.
     */
    private void checkCurrentProgram(int activeIndex) {
        switch (Constants.PROGRAM) {
            case "Introductory Weeks":
                createFranchiseeTypeSelector(Constants.FRANCHISEE_SETTINGS, activeIndex);
                break;
            case "Workouts":
                createFranchiseeTypeSelector(Constants.FRANCHISEE_SETTINGS, activeIndex);
                break;
        }
    }

    /**
     * Builds one tab per displayed type in order of their order field, highlights the active type,
     * and clicks the tab for the loaded type or else selects the day directly. After layout it
     * scrolls the slider to the highlighted tab.
     */
    private void createFranchiseeTypeSelector(FranchiseeSetting settings, int activeIndex) {
        View activeFranchiseeTypeView = null;
        String activeType = "f45";

        for (FranchiseeType setting : settings.franchiseeTypeAccesses) {
            int baseWeek = Integer.parseInt(setting.baseWeek);
            int endWeek = Integer.parseInt(setting.baseWeek) + 10000 - 1;

            // activeIndex is checked against each setting's range in the same way the week is
            // checked elsewhere; the last matching displayed setting sets activeType.
            if ((activeIndex >= baseWeek) && (activeIndex <= endWeek)) {
                if (setting.displayTab.equals("1")) {
                    activeType = setting.abbr;
                }
            }
        }

        // With zero displayed tabs, no tab is built and no day is selected by this method.
        final int activeDisplayCount = checkHasManyActiveTypes();

        // view width determined by dividing the usable screen area by the number of active display tabs
        if (activeDisplayCount > 0) {
            // Example: a display width of 1080 px with 3 displayed tabs gives each tab 360 px, and
            // every tab shares one params object.
            int customWidth =
                    (int) Math.ceil(Constants.SCREEN_DISPLAY_WIDTH_PX / activeDisplayCount);
            Log.d(TAG, "calculated customWidth: " + customWidth);

            // if the calculated custom width is too large, we will force the view to match their content
            if (activeDisplayCount > 4) {
                customWidth = 0;
            }
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(customWidth, LinearLayout.LayoutParams.WRAP_CONTENT,
                            1);

            // The null check comes after checkHasManyActiveTypes, which has already handled a null
            // list by returning 0.
            if (settings.franchiseeTypeAccesses != null && !settings.franchiseeTypeAccesses
                    .isEmpty()) {
                boolean hasActiveTab = false;
                // Sort the franchisee type based on their order
                for (int i = 1;
                     i <= settings.franchiseeTypeAccesses
                             .size(); i++) {
                    for (int z = 0;
                         z < settings.franchiseeTypeAccesses
                                 .size(); z++) {
                        // Tabs are added in order of their order value, starting at 1 and ending
                        // at the list size. Example: orders "2" and "1" add the second setting on
                        // pass 1 and the first on pass 2. An order outside that range is never
                        // added, and two settings with the same order both appear.
                        if ((Integer.parseInt(
                                settings.franchiseeTypeAccesses
                                        .get(z).order) == i) && settings.franchiseeTypeAccesses
                                .get(z).displayTab
                                .equals("1")) {
                            FranchiseeType type = settings.franchiseeTypeAccesses.get(z);
                            View franchiseeTypeView = LayoutInflater.from(requireContext())
                                    .inflate(R.layout.workout_franchisee_type, null);
                            TextView franchiseeTypeLabel =
                                    franchiseeTypeView.findViewById(R.id.franchiseeTypeName);

                            franchiseeTypeLabel.setText(type.typeName);
                            franchiseeTypeView.setLayoutParams(params);
                            // Tags the tab with its label text rather than the abbreviation;
                            // showHideTab searches by this tag.
                            franchiseeTypeView.setTag(franchiseeTypeLabel.getText().toString());

                            // The active type's tab is painted red and remembered so that the
                            // posted runnable can scroll it into view.
                            if (type.abbr.equals(activeType)) {
                                franchiseeTypeSet = type.abbr;

                                franchiseeTypeView.findViewById(R.id.daySelector)
                                        .setBackgroundColor(
                                                ContextCompat.getColor(requireContext(), R.color.red));
                                franchiseeTypeView.invalidate();

                                activeFranchiseeTypeView = franchiseeTypeView;
                            }

                            franchiseeTypeView.setOnClickListener(createClickListener(type.abbr));
                            // A repeated abbreviation replaces the earlier map entry, but both
                            // views stay in the layout.
                            franchiseeTypeViews.put(type.abbr, franchiseeTypeView);

                            // callOnClick runs onFranchiseeTypeSelected at once, before this tab
                            // is added to the layout; the map already holds the tabs built so far.
                            if (checkLoadedWorkoutType().equalsIgnoreCase(type.abbr)) {
                                franchiseeTypeView.callOnClick();
                                hasActiveTab = true;
                            }

                            franchiseeTypeLinearLayout.addView(franchiseeTypeView);
                        }
                    }
                }

                // if no tab matched the loaded workout type, load the active day directly
                if (!hasActiveTab) {
                    // Loads the active position with the current franchiseeTypeSet when no tab was
                    // clicked above.
                    onClick(null, activeIndex);
                }

                franchiseeTypeLinearLayout.invalidate();

                final View selectedChildF = activeFranchiseeTypeView;
                // Posted so that it runs after layout, when getLeft() returns the tab's real
                // position.
                franchiseeTypeLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedChildF != null) {
                            // Expects the slider's first child to be the LinearLayout that holds
                            // the tabs.
                            int childCount =
                                    ((LinearLayout) franchiseeTypeSlider.getChildAt(0)).getChildCount();
                            int selectedChildLeftOffset = 0;

                            // The result is 0 when the selected tab is the first child, and
                            // otherwise the selected tab's own left edge.
                            for (int x = 0; x < childCount; x++) {
                                if (((LinearLayout) franchiseeTypeSlider.getChildAt(0)).getChildAt(
                                        x) == selectedChildF) {
                                    break;
                                }

                                selectedChildLeftOffset = selectedChildF.getLeft();
                            }

                            // move the scrollview to the selected view
                            franchiseeTypeSlider.scrollTo(selectedChildLeftOffset, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the first setting whose range contains selectedWeek, whether or not its tab is
     * displayed, and "f45" when none matches or the list is null.
     */
    private String checkLoadedWorkoutType() {
        if (Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses != null) {
            for (FranchiseeType setting : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                int baseWeek = Integer.parseInt(setting.baseWeek);
                int endWeek = Integer.parseInt(setting.baseWeek) + 10000 - 1;

                if (selectedWeek >= baseWeek && selectedWeek <= endWeek) {
                    return setting.abbr;
                }
            }
        }

        return "f45";
    }

    /**
     * Captures the abbreviation so that each tab reports its own type when clicked.
     */
    private View.OnClickListener createClickListener(final String franchiseeTypeSelected) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFranchiseeTypeSelected(franchiseeTypeSelected);
            }
        };
    }

    /**
     * Paints the chosen tab red and the others transparent, then recomputes the week for the
     * chosen type and reloads the selected day. Example: base week 20000 and franchisee week
     * "10012" give 20000 + 12 = 20012. A type with no displayed setting gets base 0, which gives
     * 12.
     */
    private void onFranchiseeTypeSelected(String selectedType) {
        if (franchiseeTypeViews != null && !franchiseeTypeViews.isEmpty()) {
            for (Map.Entry<String, View> viewEntry : franchiseeTypeViews.entrySet()) {
                if (viewEntry.getKey().equals(selectedType)) {
                    viewEntry.getValue()
                            .findViewById(R.id.daySelector)
                            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red));

                    franchiseeTypeSet = viewEntry.getKey();

                    if (Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses != null) {
                        selectedWeek = getFranchiseeTypeBaseWeekByAbbr(
                                franchiseeTypeSet)
                                + (Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week)
                                % 10000);
                        selectedWeekDay = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.weekday);

                        Log.d(TAG,
                                "onFranchiseeTypeSelected, " + selectedType + ", " + selectedWeek + ", " + selectedWeekDay + ", " + selectedDayIndex);
                    }
                    // Called inside the loop when the matching entry is reached, so tabs visited
                    // later in map order are recoloured after the day reload starts.
                    onClick(null, selectedDayIndex);
                } else {
                    viewEntry.getValue().findViewById(R.id.daySelector).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Returns the base week of the first displayed setting with this abbreviation, or 0 when none
     * exists or the list is null.
     */
    private int getFranchiseeTypeBaseWeekByAbbr(String type) {
        if (Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses != null) {
            for (FranchiseeType setting : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                if (setting.abbr.equals(type) && setting.displayTab.equals("1")) {
                    return Integer.parseInt(setting.baseWeek);
                }
            }
        }

        return 0;
    }

    /**
     * Counts settings whose displayTab is "1"; this count sets the tab width and whether any tabs
     * are built.
     */
    private int checkHasManyActiveTypes() {
        int displayTabCount = 0;

        if (Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses != null) {
            for (FranchiseeType setting : Constants.FRANCHISEE_SETTINGS.franchiseeTypeAccesses) {
                if (setting.displayTab.equals("1")) {
                    displayTabCount++;
                }
            }
        }

        return displayTabCount;
    }

    /**
     * Returns the list index of the current day. Playoffs, Benchmark and 3 Peat look for their fixed
     * week and weekday and return -1 when absent. Workouts and Introductory Weeks default to 0 when
     * there is no match, and so does any other program or null data.
     */
    private int getTimelineActiveConfigurationFromAlteredWorkouts(List<WorkoutData> dataList) {
        int activeIndex = 0;
        int currentWeek;
        int currentDay;

        if (dataList != null) {
            if (Constants.PROGRAM.equals("Playoffs") || Constants.PROGRAM
                    .equalsIgnoreCase("Benchmark") || Constants.PROGRAM.equals("3 Peat")) {
                int weekConstant = 0;
                int weekDayConstant = 0;

                if (Constants.PROGRAM.equals("Playoffs")) {
                    // Each special program searches for one fixed week and weekday pair; when no
                    // entry has that pair the method returns -1.
                    weekConstant = Integer.parseInt("309");
                    weekDayConstant = Integer.parseInt("5");
                } else if (Constants.PROGRAM.equals("Benchmark")) {
                    weekConstant = Integer.parseInt("700");
                    weekDayConstant = Integer.parseInt("1");
                } else if (Constants.PROGRAM.equals("3 Peat")) {
                    weekConstant = Integer.parseInt("800");
                    weekDayConstant = Integer.parseInt("1");
                }

                for (int x = 0; x < dataList.size(); x++) {
                    if ((weekConstant == Integer.parseInt(dataList.get(x).week)) && weekDayConstant == Integer
                            .parseInt(dataList
                                    .get(x).weekday)) {
                        activeIndex = x;
                        return activeIndex;
                    }
                }

                return -1;
            } else if (Constants.PROGRAM.equals("Workouts")) {
                // A franchisee with isAdmin 0 uses the timeline's own week and weekday; any other
                // value uses the franchisee's week and weekday.
                String timelineWeek =
                        Constants.TIMELINE_MODEL.json.franchisee.isAdmin == 0 ? Constants.TIMELINE_MODEL
                                .json.week
                                : Constants.TIMELINE_MODEL.json.franchisee.week;
                int timelineDay = Integer.parseInt(
                        (Constants.TIMELINE_MODEL.json.franchisee.isAdmin == 0
                                ? Constants.TIMELINE_MODEL.json.weekday
                                : Constants.TIMELINE_MODEL.json.franchisee.weekday));

                // Only the remainder is compared with each entry's week. Example: "20012" becomes
                // 12, so it matches an entry whose week is "12".
                currentWeek = Integer.parseInt(timelineWeek) % 10000;
                currentDay = timelineDay;

                // Keeps the first matching entry; with no match, activeIndex stays 0.
                for (int x = 0; x < dataList.size(); x++) {
                    if (currentWeek == Integer.parseInt(dataList.get(x).week) && currentDay == Integer
                            .parseInt(dataList.get(x).weekday)) {
                        activeIndex = x;

                        break;
                    }
                }
            } else if (Constants.PROGRAM.equals("Introductory Weeks")) {
                // Week is reduced the same way, but weekday is compared as raw strings rather than
                // parsed integers.
                currentWeek = Integer.parseInt(Constants.TIMELINE_MODEL.json.franchisee.week) % 10000;

                for (int x = 0; x < dataList.size(); x++) {
                    if (currentWeek == Integer.parseInt(dataList.get(x).week) && Constants.TIMELINE_MODEL
                            .json.franchisee.weekday
                            .equals(dataList.get(x).weekday)) {
                        activeIndex = x;

                        break;
                    }
                }
            }
        } else {
            Log.e(getClass().getName(), "data is null!" + "|" + Constants.USER_ACCOUNT_MODEL.email
                    + ","
                    + Constants.USER_ACCOUNT_MODEL.gymAccessCode
                    + ",WEEK: " + Constants.TIMELINE_MODEL.json.franchisee.week
                    + ",DAY: " + Constants.TIMELINE_MODEL.json.franchisee.weekday);
        }

        return activeIndex;
    }

    /**
     * Searches the introductory list for Introductory Weeks and the workout list for every other
     * program, in both cases before rotation.
     */
    private int getTimelineActiveConfigurationIndex() {
        int activeIndex = 0;

        switch (Constants.PROGRAM) {
            case "Introductory Weeks":
                activeIndex =
                        getTimelineActiveConfigurationFromAlteredWorkouts(Constants.INTRODUCTORY_WEEKS);
                break;
            default:
                activeIndex =
                        getTimelineActiveConfigurationFromAlteredWorkouts(Constants.WORKOUTS_WEEK);
                break;
        }

        return activeIndex;
    }

    /**
     * Sets the selected flag on the entry at position and clears it on every other non-null entry,
     * notifying the adapter on each pass of the loop.
     */
    private void highlightSelection(int position) {
        if (workoutAdapter.getWorkoutDataList() != null) {
            for (int x = 0; x < workoutAdapter.getWorkoutDataList().size(); x++) {
                if (workoutAdapter.getWorkoutDataList().get(x) != null) {
                    if (position == x) {
                        workoutAdapter.getWorkoutDataList().get(x).setSelected(true);
                    } else {
                        workoutAdapter.getWorkoutDataList().get(x).setSelected(false);
                    }
                }

                workoutAdapter.notifyDataSetChanged();
            }
        } else {
            Log.e(getClass().getName(), "workoutAdapter.getWorkoutDataList() is null!");
        }
    }

    @Nullable
    private WorkoutData getSubFranchiseeWorkoutData(int franchiseeWeek) {
        for (WorkoutData workoutData : workoutFragmentPresenter.getWorkoutDataList()) {
            if (Integer.parseInt(workoutData.week) == franchiseeWeek) {
                return workoutData;
            }
        }

        Log.e(TAG, "Workout data not found for week " + franchiseeWeek);

        return null;
    }

    /**
     * Rotates the given list in place and then builds a new WorkoutData for each position. Each
     * new entry gets the rotated workout's fields and the date and labels of the unrotated
     * Constants entry at the same index. Example: with in_advance 1, the workout from index 1
     * appears under the date of index 0.
     */
    private List<WorkoutData> shiftWorkouts(int repeatsDown, List<WorkoutData> workoutWeeks,
            String type) {
        List<WorkoutData> orderedDates = new ArrayList<>();

        // A negative distance moves elements toward the front: rotating [A, B, C] by -1 gives [B,
        // C, A].
        Collections.rotate(workoutWeeks, (repeatsDown * -1));

        for (int x = 0; x < workoutWeeks.size(); x++) {
            DayConfig config = new DayConfig();

            // The Constants list is indexed by the same x, so it must be at least as long as
            // workoutWeeks; callers pass a copy of that same list, which satisfies this.
            if (type.equals("Introductory Weeks")) {
                config.getCalendar()
                        .setTimeInMillis(Constants.INTRODUCTORY_WEEKS.get(x)
                                .getDayConfig()
                                .getCalendar()
                                .getTimeInMillis());
                config.setFormatted_day_label(Constants.INTRODUCTORY_WEEKS.get(x).getDayConfig()
                        .getFormatted_day_label());
                config.setFormatted_date_label(Constants.INTRODUCTORY_WEEKS.get(x).getDayConfig()
                        .getFormatted_date_label());
            } else {
                config.getCalendar()
                        .setTimeInMillis(Constants.WORKOUTS_WEEK.get(x)
                                .getDayConfig()
                                .getCalendar()
                                .getTimeInMillis());
                config.setFormatted_day_label(Constants.WORKOUTS_WEEK.get(x).getDayConfig()
                        .getFormatted_day_label());
                config.setFormatted_date_label(Constants.WORKOUTS_WEEK.get(x).getDayConfig()
                        .getFormatted_date_label());
            }

            WorkoutData workoutData = new WorkoutData();

            workoutData.setDayConfig(config);
            workoutData.id = workoutWeeks.get(x).id;
            workoutData.workout_name = workoutWeeks.get(x).workout_name;
            workoutData.week = workoutWeeks.get(x).week;
            workoutData.weekday = workoutWeeks.get(x).weekday;
            workoutData.timeline = workoutWeeks.get(x).timeline;
            workoutData.work = workoutWeeks.get(x).work;
            workoutData.rest = workoutWeeks.get(x).rest;
            workoutData.sets = workoutWeeks.get(x).sets;
            workoutData.rounds = workoutWeeks.get(x).rounds;

            workoutData.approved_by_name = workoutWeeks.get(x).approved_by_name;
            workoutData.workoutrounds = workoutWeeks.get(x).workoutrounds;
            workoutData.program_id = workoutWeeks.get(x).program_id;
            workoutData.setWorkoutUrl(workoutWeeks.get(x).getWorkoutUrl());
            workoutData.setDayOfWeek(workoutWeeks.get(x).getDayOfWeek());
            workoutData.setSystemWeekday(workoutWeeks.get(x).getSystemWeekday());

            // Null media fields become empty strings in the copy; the remaining fields are
            // assigned as they are.
            if (workoutWeeks.get(x).getThumb_sessionHighlight() != null) {
                workoutData.setThumb_sessionHighlight(workoutWeeks.get(x).getThumb_sessionHighlight());
            } else {
                workoutData.setThumb_sessionHighlight("");
            }

            if (workoutWeeks.get(x).getUrl_workoutInfo() != null) {
                workoutData.setUrl_workoutInfo(workoutWeeks.get(x).getUrl_workoutInfo());
            } else {
                workoutData.setUrl_workoutInfo("");
            }

            if (workoutWeeks.get(x).getThumb_workoutInfo() != null) {
                workoutData.setThumb_workoutInfo(workoutWeeks.get(x).getThumb_workoutInfo());
            } else {
                workoutData.setThumb_workoutInfo("");
            }

            if (workoutWeeks.get(x).getSmall_workout_movement_gif() != null) {
                workoutData.setSmall_workout_movement_gif(
                        workoutWeeks.get(x).getSmall_workout_movement_gif());
            } else {
                workoutData.setSmall_workout_movement_gif("");
            }

            if (workoutWeeks.get(x).getLarge_workout_movement_gif() != null) {
                workoutData.setLarge_workout_movement_gif(
                        workoutWeeks.get(x).getLarge_workout_movement_gif());
            } else {
                workoutData.setLarge_workout_movement_gif("");
            }

            workoutData.setWorkoutDescriptionList(
                    workoutWeeks.get(x).getWorkoutDescriptionList());
            workoutData.setExerciseRelations(
                    workoutWeeks.get(x).getExerciseRelations());
            workoutData.setTimelineSummary(workoutWeeks.get(x).getTimelineSummary());
            workoutData.setCurrentConfigSet(
                    workoutWeeks.get(x).isCurrentConfigSet());
            workoutData.setSelected(
                    workoutWeeks.get(x).isSelected());

            // setup other variation workout data
            if (workoutWeeks.get(x).getOtherFranchiseeTypeWorkoutData() != null
                    && !workoutWeeks
                    .get(x).getOtherFranchiseeTypeWorkoutData()
                    .isEmpty()) {
                // The variation objects are the same instances held by the shared Constants list,
                // since the caller's ArrayList copy is shallow, so setting their day config here
                // changes them there too.
                for (Map.Entry<String, WorkoutData> entry : workoutWeeks.get(x).getOtherFranchiseeTypeWorkoutData().entrySet()) {
                    workoutWeeks.get(x).getOtherFranchiseeTypeWorkoutData()
                            .get(entry.getKey())
                            .setDayConfig(workoutData.getDayConfig());
                }

                workoutData.setOtherFranchiseeTypeWorkoutData(
                        workoutWeeks.get(x).getOtherFranchiseeTypeWorkoutData());
            }

            orderedDates.add(workoutData);
        }

        return orderedDates;
    }

    /**
     * Collects every entry of up to six week numbers: one earlier week, the active week and up to
     * four later weeks. Admins (isAdmin 1) get the whole collection; others get the slice chosen
     * by getTabdaysByWeek.
     */
    private List<WorkoutData> getSurroundingWeeks(int isAdmin, int activeIndex,
            List<WorkoutData> workoutWeeks,
            String type) {
        final List<WorkoutData> surroundingWeeks = new ArrayList<>();

        int activeWeek;
        int activeFullWeek;
        int activeWorkoutWeekDay;
        int yesterdayWeek = 0;
        int advanceFirst = 0;
        int advanceSecond = 0;
        int advanceThird = 0;
        int advanceFourth = 0;

        // Reads index 1, so the list must hold at least two entries.
        Log.v(TAG,
                "isAdmin " + isAdmin + ", getSurroundingWeeks " + activeIndex + " ," + workoutWeeks.get(1).week
                        + ", "
                        + workoutWeeks.get(1).weekday);

        // If current position is failed to find, assign 1 to load by default workout week
        if (activeIndex == -1) {
            // A missing active index falls back to position 1.
            activeIndex = 1;
        }

        activeFullWeek = Integer.parseInt(workoutWeeks.get(activeIndex).week);
        activeWorkoutWeekDay = Integer.parseInt(workoutWeeks.get(activeIndex).weekday);
        // Example: week "20012" gives activeFullWeek 20012 and activeWeek 12; the today loop below
        // compares entries against the reduced value.
        activeWeek = activeFullWeek % 10000;

        // Walks down from activeIndex to 1 and keeps the first entry with a lower week, which is
        // the nearest lower one; index 0 is not visited.
        for (int i = activeIndex; i != 0; i--) {
            if (yesterdayWeek == 0
                    && (Integer.parseInt(workoutWeeks.get(i).week)
                    < Integer.parseInt(workoutWeeks
                    .get(activeIndex).week))) {
                yesterdayWeek = Integer.parseInt(workoutWeeks.get(i).week);
                Log.d(TAG, "Lower workout week: " + yesterdayWeek);
                Log.d(TAG, "Lower workout week INDEX: " + Integer.parseInt(
                        workoutWeeks.get(activeIndex).week));
            }
        }

        // Keeps the first entry after activeIndex with a higher week. Example: weeks [5, 5, 6, 6,
        // 7] with active index 1 give advanceFirst 6.
        for (int i = activeIndex; i != workoutWeeks.size(); i++) {
            if (advanceFirst == 0
                    && (Integer.parseInt(workoutWeeks.get(i).week)
                    > Integer.parseInt(workoutWeeks
                    .get(activeIndex).week))) {
                advanceFirst = Integer.parseInt(workoutWeeks.get(i).week);
                Log.d(TAG, "Advance first week: " + advanceFirst);
            }
        }

        // Scans from the start of the list and takes the first entry whose week exceeds
        // advanceFirst; continuing the example, this gives 7. A value stays 0 when no larger week
        // exists.
        for (WorkoutData workoutData : workoutWeeks) {
            if (Integer.parseInt(workoutData.week) > advanceFirst) {
                advanceSecond = Integer.parseInt(workoutData.week);
                Log.d(TAG, "Advance second week: " + advanceSecond);
                break;
            }
        }

        // Same scan, taking the first week above advanceSecond.
        for (WorkoutData workoutData : workoutWeeks) {
            if (Integer.parseInt(workoutData.week) > advanceSecond) {
                advanceThird = Integer.parseInt(workoutData.week);
                Log.d(TAG, "Advance third week: " + advanceThird);
                break;
            }
        }

        // Same scan, taking the first week above advanceThird.
        for (WorkoutData workoutData : workoutWeeks) {
            if (Integer.parseInt(workoutData.week) > advanceThird) {
                advanceFourth = Integer.parseInt(workoutData.week);
                Log.d(TAG, "Advance fourth week: " + advanceFourth);

                break;
            }
        }

        synchronized (surroundingWeeks) {
            // get yesterday week
            if (!type.equals("Introductory Weeks")) {
                for (int x = 0; x < workoutWeeks.size(); x++) {
                    if (Integer.parseInt(workoutWeeks.get(x).week) == yesterdayWeek) {
                        surroundingWeeks.add(workoutWeeks.get(x));
                    }
                }
            }

            // get today week
            for (int x = 0; x < workoutWeeks.size(); x++) {
                if (Integer.parseInt(workoutWeeks.get(x).week) == activeWeek) {
                    surroundingWeeks.add(workoutWeeks.get(x));
                }
            }

            // get advance first week
            for (int x = 0; x < workoutWeeks.size(); x++) {
                if (Integer.parseInt(workoutWeeks.get(x).week) == advanceFirst) {
                    surroundingWeeks.add(workoutWeeks.get(x));
                }
            }

            // get advance second week
            for (int x = 0; x < workoutWeeks.size(); x++) {
                if (Integer.parseInt(workoutWeeks.get(x).week) == advanceSecond) {
                    surroundingWeeks.add(workoutWeeks.get(x));
                }
            }

            // get advance third week
            for (int x = 0; x < workoutWeeks.size(); x++) {
                if (Integer.parseInt(workoutWeeks.get(x).week) == advanceThird) {
                    surroundingWeeks.add(workoutWeeks.get(x));
                }
            }

            // get advance fourth week
            for (int x = 0; x < workoutWeeks.size(); x++) {
                if (Integer.parseInt(workoutWeeks.get(x).week) == advanceFourth) {
                    surroundingWeeks.add(workoutWeeks.get(x));
                }
            }

            // Non-admins are trimmed around the active day, which is looked up by its full week
            // and weekday.
            return (isAdmin == 1) ? surroundingWeeks : getTabdaysByWeek(surroundingWeeks,
                    activeFullWeek,
                    activeWorkoutWeekDay);
        }
    }

    /**
     * Picks the tabs shown to non-admins: the active day plus up to three entries before it, then
     * up to six entries after it. If the active day is not found it falls back to index 0.
     */
    private List<WorkoutData> getTabdaysByWeek(List<WorkoutData> surroundingWeeks, int activeWeek,
                                               int activeWeekDay) {
        // The result holds at most ten entries: the active one, up to three before it and up to
        // six after it.
        List<WorkoutData> pickedWeekdays = new ArrayList<>();
        int spacingLimit = 3;
        // Stays 0 when no entry matches, so the slice then starts at the first entry.
        int activeSurroundingWeekDay = 0;

        for (int x = 0; x < surroundingWeeks.size(); x++) {
            if (Integer.parseInt(surroundingWeeks.get(x).week) == activeWeek
                    && Integer.parseInt(surroundingWeeks.get(x).weekday) == activeWeekDay) {
                activeSurroundingWeekDay = x;
                break;
            }
        }

        // get the active workout and up to 3 workouts backwards
        for (int i = activeSurroundingWeekDay; i >= 0; i--) {
            // Example: active index 5 adds 5, 4, 3 and 2 before the limit reaches 0 and stops the
            // loop; the reverse below turns this into 2, 3, 4, 5.
            pickedWeekdays.add(surroundingWeeks.get(i));

            if (spacingLimit == 0) {
                break;
            }

            spacingLimit--;
        }

        // reverse the list since the data is reverse
        Collections.reverse(pickedWeekdays);

        // get the next 6 workouts forwards
        for (int i = activeSurroundingWeekDay + 1; i < activeSurroundingWeekDay + 7 && i < surroundingWeeks.size(); i++) {
            // Continuing the example, entries 6 to 11 are added, or fewer if the list ends first.
            pickedWeekdays.add(surroundingWeeks.get(i));
        }

        return pickedWeekdays;
    }
}
