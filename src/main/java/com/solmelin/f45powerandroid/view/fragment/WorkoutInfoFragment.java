/*
 * Shows a selected workout day in a blurred panel with one swipeable page per description, and
 * lets the user push that day to a screen device. A host calls setViews with a WorkoutData, which
 * stores it as selectedDate, decides whether the load button shows by comparing it with the shared
 * timeline model, loads a background image and builds the pager. Pressing the load button sends a
 * local change message to the screen, then saveAndRefresh posts week and weekday to the REST
 * service. On an accepted answer the shared timeline model is updated, a server change message is
 * sent and a DataChangeEvent is posted. The load button and its indicator are looked up in the
 * host activity's layout, so initialize needs that layout to be in place.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.WorkoutConfigAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.events.DataChangeEvent;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkoutInfoFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private View view;
    private FrameLayout rootLayout;
    private BlurView blurView;
    private ImageView backgroundLogo;
    private LinearLayout workoutList;
    private WorkoutConfigAdapter adapter;
    private ViewPager workoutInfoPager;
    private TabLayout tabDots;
    /**
     * The day on screen and the one the load button sends; it starts as an empty WorkoutData from
     * the constructor and each setViews call replaces it.
     */
    private WorkoutData selectedDate;
    /**
     * Read once in onCreate and sent with every week/day request; it is empty when nothing is
     * stored under the key.
     */
    private String encodedBase64String;
    private SharedPreferences prefs;
    private boolean scrolled = false;

    private Button loadTv;
    private AVLoadingIndicatorView loadTVIndicator;


    /**
     * The argument bundle stays empty and nothing in this class reads it.
     */
    public static WorkoutInfoFragment newInstance() {
        Bundle args = new Bundle();
        WorkoutInfoFragment fragment = new WorkoutInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public WorkoutInfoFragment() {
        selectedDate = new WorkoutData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only once per fragment creation, so credentials stored later are not seen until the
        // fragment is created again.
        prefs = getActivity().getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        encodedBase64String = prefs.getString("ENCODED_CREDENTIALS", "").trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's parameters are not resolved against the
        // container; initialize follows at once because it needs this view.
        view = inflater.inflate(R.layout.fragment_workout_info, null);
        initialize();

        return view;
    }

    private void initialize() {
        rootLayout = (FrameLayout) view.findViewById(R.id.root);
        backgroundLogo = (ImageView) view.findViewById(R.id.backgroundLogo);
        workoutList = (LinearLayout) view.findViewById(R.id.workoutList);
        workoutInfoPager = (ViewPager) view.findViewById(R.id.workoutInfoPager);
        tabDots = (TabLayout) view.findViewById(R.id.tabDots);
        // Both views come from the activity, not the fragment's own layout; if the activity lacks
        // them these lookups return null and the listener setup below throws.
        loadTv = (Button) getActivity().findViewById(R.id.loadTv);
        loadTVIndicator = (AVLoadingIndicatorView) getActivity().findViewById(R.id.loadTVIndicator);
        loadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load workout
                loadTVIndicator.setVisibility(View.VISIBLE);
                loadTVIndicator.invalidate();

                // Week and weekday are stored as strings and parsed here. For example, week "3"
                // and weekday "2" reach Utilities as 3 and 2, and a non-numeric value throws
                // before any message is sent.
                String dateName = Utilities.getDateFromWeekAndDay(
                        Integer.parseInt(selectedDate.week), Integer.parseInt(selectedDate.weekday)
                );

                Calendar workoutCalendar = Utilities.getCalendarFromWeekAndDay(
                        Integer.parseInt(selectedDate.week), Integer.parseInt(selectedDate.weekday)
                );

                long timeInMillis = workoutCalendar.getTimeInMillis();
                // The screen is told right away, before the server answers; a confirmed answer
                // later sends a second message with the server text.
                sendUpdateChangeToTv("changedtimelinelocal", dateName, timeInMillis, selectedDate.getFranchisee_type(), selectedDate.id);
                saveAndRefresh();
            }
        });
        rootLayout= (FrameLayout)view.findViewById(R.id.root);
        blurView =  (BlurView) view.findViewById(R.id.blurView);
    }

    /**
     * The load button is hidden first so the request can't be sent twice; only the failure paths
     * show it again.
     */
    private void saveAndRefresh() {

        if (loadTv != null) {

            loadTv.setVisibility(View.GONE);
            loadTv.invalidate();
        }

        if (selectedDate != null) {
            RestAPIService service = RestAPIManager.getInstance(getActivity()).getRetrofit("https://api.example/v2/").create(RestAPIService.class);
            try {
                // Only week and weekday travel in the body; the franchisee id is taken from the
                // shared user account model and passed separately.
                Map<String, String> postData = new HashMap<>();
                postData.put("weekday", selectedDate.weekday);
                postData.put("week", selectedDate.week);

                // Computed here so the callback can reuse dateName and timeInMillis when it sends
                // the confirmation message.
                String dateName = Utilities.getDateFromWeekAndDay(
                        Integer.parseInt(selectedDate.week), Integer.parseInt(selectedDate.weekday)
                );

                Calendar workoutCalendar = Utilities.getCalendarFromWeekAndDay(
                        Integer.parseInt(selectedDate.week), Integer.parseInt(selectedDate.weekday)
                );

                long timeInMillis = workoutCalendar.getTimeInMillis();
                // The day sent: another day may be selected before the answer comes.
                final WorkoutData requested = selectedDate;

                // The call runs asynchronously; Retrofit on Android delivers the callbacks on the
                // main thread, so they may update views directly.
                service.setWorkoutWeekAndDay(Constants.USER_ACCOUNT_MODEL.franchiseeId, postData, encodedBase64String).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The body can be read only once, so it is parsed a single time
                                // here.
                                JSONObject responseJSON = new JSONObject(response.body().string());
                                boolean success = responseJSON.getBoolean("success");

                                // Success needs both the "success" flag and an empty "errors"
                                // array; a missing "errors" key throws and lands in the catch
                                // below, which reports it as a failure.
                                if (success && responseJSON.getJSONArray("errors").length() == 0) {

                                    Log.d(TAG, "onResponse: LOAD TO TV SUCCESS");


                                    // Writing the requested day into the shared timeline model
                                    // makes later setViews calls for the same day hide the load
                                    // button.
                                    Constants.TIMELINE_MODEL.json.franchisee.weekday = requested.weekday;
                                    Constants.TIMELINE_MODEL.json.franchisee.week = requested.week;
                                    Constants.TIMELINE_MODEL.json.workout_config.workoutName = requested.workout_name;
                                    Constants.TIMELINE_MODEL.json.current_workout_id = requested.id;


                                    // The second message tells the screen that the server accepted
                                    // the day.
                                    sendUpdateChangeToTv("changedtimelineserver", dateName, timeInMillis, requested.getFranchisee_type(),requested.id);
                                    // Lets any EventBus subscriber react to the changed timeline.
                                    DataChangeEvent event = DataChangeEvent.initialize(true);
                                    EventBus.getDefault().post(event);

                                    loadTVIndicator.setVisibility(View.GONE);
                                    loadTVIndicator.invalidate();


                                } else {
                                    // Reuses the failure path so a rejected response shows the
                                    // same toast and crash log as a network error.
                                    onFailure(call, new Throwable("Response is invalid or false. Please re-try"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        } else {
                            // A non-2xx answer restores the button and indicator but, unlike
                            // onFailure, shows no toast and logs nothing to Crashlytics.
                            Log.d(TAG, "onResponse: failed!");
                            loadTVIndicator.setVisibility(View.GONE);
                            loadTVIndicator.invalidate();
                            loadTv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached from network errors and also from onResponse when the answer is
                        // rejected or can't be parsed.
                        Toast.makeText(getActivity(), "Failed to set week and day", Toast.LENGTH_LONG).show();
                        // The day can be loaded again.
                        loadTVIndicator.setVisibility(View.GONE);
                        loadTv.setVisibility(View.VISIBLE);

                        // Crashlytics logging is skipped when Fabric has not been initialized.
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(t);
                        }
                        com.solmelin.f45powerandroid.helper.Log.e(TAG,"ERROR LOAD TO TV " + t + " ");

                    }
                });
            } catch (Exception e) {
                // Errors while building the request, such as a failed parse of week, are only
                // printed; the button hidden above is not shown again on this path.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "saveAndRefresh: selectedDate is null!");
        }
    }

    /**
     * Sets the blur view to draw a blurred copy of the activity's content view at radius 20, with
     * the window background drawn under each frame.
     */
    private void blurBackground() {

        float radius = 20f;

        View root = getActivity().getWindow().getDecorView();
        ViewGroup rootView = root.findViewById(android.R.id.content);
        Drawable windowBackground = root.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getActivity()))
                .setBlurRadius(radius);
    }

    private void setBackgroundLogo(final String workoutUrl) {
        // Only a non-empty URL is loaded; an empty one leaves the current logo in place.
        if (!workoutUrl.equalsIgnoreCase("") || !workoutUrl.isEmpty()) {
            blurBackground();
            // Picasso loads asynchronously; both callbacks are empty, so a failed load keeps the
            // previous image.
            Picasso.get().load(Uri.parse(workoutUrl))
                    .into(backgroundLogo, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }

    /**
     * Needs onCreateView to have run, since it uses the views found in initialize.
     */
    public void setViews(WorkoutData workoutData) {
        Log.d(TAG, "setViews: " + workoutData.toString());

        // Shows the panel again after onDataCurrentLoading made it invisible.
        if (rootLayout.getVisibility() == View.GONE || rootLayout.getVisibility() == View.INVISIBLE) {

            rootLayout.setVisibility(View.VISIBLE);
            loadTv.setVisibility(View.VISIBLE);
        }

        selectedDate = workoutData;

        // The strings must match exactly: a timeline at week "3", weekday "2" hides the button for
        // a day with week "3", weekday "2", but "03" would count as different.
        if (Constants.TIMELINE_MODEL.json.franchisee.week.equals(workoutData.week) && Constants.TIMELINE_MODEL.json.franchisee.weekday.equals(workoutData.weekday)) {
            loadTv.setVisibility(View.GONE);
        } else {
            loadTv.setVisibility(View.VISIBLE);
        }

        loadTv.invalidate();

          blurBackground();
          // With no description list nothing below runs, so the pager keeps the previous day's
          // pages.
          if (workoutData.getWorkoutDescriptionList() != null) {

              // In the Playoffs program the bundled drawable replaces the workout image, and the
              // load button is decided again by the current timeline workout name, overriding the
              // week/day check above.
              if (!Constants.PROGRAM.equals("Playoffs")) {
                  setBackgroundLogo(workoutData.getWorkoutUrl());
              }else{
                  Picasso.get().load(R.drawable.playoffs)
                          .into(backgroundLogo, new com.squareup.picasso.Callback() {
                              @Override
                              public void onSuccess() {
                              }

                              @Override
                              public void onError(Exception e) {

                              }
                          });
                  if(Constants.TIMELINE_MODEL.json.workout_config.workoutName.equalsIgnoreCase("Playoffs")){
                      loadTv.setVisibility(View.GONE);
                  }else{
                      loadTv.setVisibility(View.VISIBLE);
                  }


              }

                if (tabDots != null) {
                    tabDots.setVisibility(View.VISIBLE);
                }
                // A new adapter is built on each call, with one page more than the number of
                // non-null descriptions.
                adapter = new WorkoutConfigAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), getDescriptionPageCount(workoutData),workoutData);

                workoutInfoPager.setAdapter(adapter);
                // Dots appear only when there is more than one page; setupWithViewPager ties each
                // tab to a pager page.
                if (adapter.getCount() > 1) {
                    tabDots.setVisibility(View.VISIBLE);
                    tabDots.setupWithViewPager(workoutInfoPager);
                } else {
                    tabDots.setVisibility(View.GONE);
                }
                tabDots.invalidate();

        } else {
            Log.e(TAG, "setViews: Constants.PLAYBOOK_DESCRIPTION is null!");
        }
    }

    /**
     * Notifies the screen device over plain HTTP on port 12345 with "text|id", off the main thread
     * like the other TV messages; only the message text and workout id are sent, while day, time
     * and type are accepted but not used.
     */
    private void sendUpdateChangeToTv(String text, String day,  long time, String type,int id) {
        // Each message gets its own thread, so two messages sent close together may reach the
        // screen in either order.
        final String ip = Utilities.getScreenIp(4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Text and id are joined into the query as they stand; for example
                // "changedtimelinelocal" and id 42 give ?message=changedtimelinelocal|42.
                Utilities.sendHttpRequest("http://" + ip + ":12345/" + "?message=" + text + "|" + id, false, null, "GET", null, false, null, null);
            }
        }).start();
    }



    /**
     * Counts one default page plus each non-null description: a list of "A", null and "B" gives 3
     * pages. The list must not be null, which setViews checks before calling.
     */
    private int getDescriptionPageCount(WorkoutData workoutData) {
        int pageCount = 1;    // always have a default page

        for (String desc : workoutData.getWorkoutDescriptionList()) {
            if (desc != null) {
                pageCount++;
            }
        }

        return pageCount;
    }

    /**
     * INVISIBLE keeps the panel's layout space while data loads; the load button is hidden only
     * when the panel was visible, and setViews shows both again.
     */
    public void onDataCurrentLoading() {
        if (rootLayout.getVisibility() == View.VISIBLE){
            rootLayout.setVisibility(View.INVISIBLE);
            loadTv.setVisibility(View.GONE);
        }
    }

}
