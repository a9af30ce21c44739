/*
 * Shows a remote-control screen for a workout timer reached over HTTP at Constants.TIMER_IP. The
 * play/pause, stop and restore buttons each send a GET command from a background thread, chosen by
 * the shared Constants.TIMER_STATE. Pausing starts a 20-tick countdown on a main-thread Handler
 * that moves a circular progress bar and sends resume when it reaches zero; resuming or stopping
 * before then cancels it and brings the schedule indicator back. The overridden callbacks update,
 * setUIState, showUpdatingView and showRestoreNotice redraw the logo, date label, play/pause icon
 * and restore notice from the shared Constants timeline model. Views are bound in onViewCreated,
 * so the click handlers and most callbacks depend on it having run first.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFragment extends Observer implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private FrameLayout rootView;
    /**
     * Single shared instance handed out by newInstance; volatile so a thread passing the unlocked
     * null check there sees a fully built fragment.
     */
    private static volatile RemoteFragment _instance;
    private ImageView mTogglePlayPause, stop;
    private Dialog mStopDialog;
    private TextView mRestore;
    /**
     * One Timer serves the whole fragment; setUIState gives each countdown a fresh TimerTask
     * because java.util.Timer rejects a task that was already scheduled or cancelled.
     */
    private Timer resumeTimer = new Timer();
    private TimerTask resumeTask;
    /**
     * handlerRunning is true while pause-countdown ticks are pending; resumeRunning is true while
     * resumeTask is scheduled on resumeTimer, and it keeps a second task from being scheduled.
     */
    private boolean handlerRunning = false, resumeRunning = false;
    /**
     * Holds the parsed reply to the last stop command, written on the background thread in
     * stopTimer.
     */
    JSONObject pausedTimerJsonObject;
    /**
     * Offset in seconds from now to the most recent past schedule, filled by shouldRestoreSession.
     */
    private long mostRecentsched = 0;
    /**
     * Decremented once per second by resumeTask while the state is 2, and set back to 20 when
     * state 1 arrives.
     */
    private int resumeTime = 20;
    String stopTimerResponse;
    private boolean notifyRestoreSession = false;
    private BlurView blurView;
    private TextView connectingLabel;
    private LinearLayout controlsLinear, currentWorkoutParent;
    private CircularProgressBar pauseTimerIndicator;
    private TextView pauseTimerTextCounter;
    /**
     * Countdown state for startPauseTimer: pauseCount goes from 20 to 0 while percentage drops by
     * 5 from 100, and every cancel path resets both to 20 and 100.
     */
    int pauseCount = 20, percentage = 100;
    /**
     * Created on the main thread by startPauseTimer and set to null when the countdown ends or is
     * cancelled, so null means no countdown is scheduled.
     */
    Handler handler;
    Runnable pauseTimerRunnable;
    private View view;
    private LinearLayout scheduleIndicator;

    /**
     * Double-checked locking: the unlocked check skips the lock once an instance exists, and the
     * locked check stops two threads from creating two; forceNew true passes both checks and
     * always replaces the instance.
     */
    public static RemoteFragment newInstance(boolean forceNew) {
        if (_instance == null || forceNew) {
            synchronized (RemoteFragment.class) {
                if (_instance == null || forceNew) {
                    Bundle args = new Bundle();
                    _instance = new RemoteFragment();
                    _instance.setArguments(args);
                }
            }
        }
        return _instance;
    }

    /**
     * Registers this fragment with the given Updates through attach and returns this for chaining;
     * updates is a field inherited from Observer.
     */
    public RemoteFragment setUpdateListener(Updates updates) {
        this.updates = updates;
        this.updates.attach(this);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_remote, null, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view.findViewById(R.id.controlFrame);

        pauseTimerTextCounter = view.findViewById(R.id.timerIpCounter);
        pauseTimerIndicator = view.findViewById(R.id.currentlyPausedCircularPB);
        scheduleIndicator = view.findViewById(R.id.scheduleIndicator);
        currentWorkoutParent = view.findViewById(R.id.pauseCircularProgressbar);
        controlsLinear = view.findViewById(R.id.controlsLinear);
        connectingLabel = view.findViewById(R.id.connectingLabel);
        mTogglePlayPause = view.findViewById(R.id.start);
        blurView = view.findViewById(R.id.blurView);
        stop = view.findViewById(R.id.stop);
        // Stop starts disabled; start() enables it and stop() opens its dialog only when enabled,
        // so no stop dialog appears before a start, resume or restore has been sent.
        stop.setEnabled(false);
        mRestore = view.findViewById(R.id.restore);
        // All three buttons share this fragment as listener; onClick dispatches on the view id.
        mTogglePlayPause.setOnClickListener(this);
        stop.setOnClickListener(this);
        mRestore.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending countdown ticks when the fragment stops, so the runnable stops touching
        // views and cannot send resume while off screen; handler is null when no countdown was
        // started.
        if (handler != null) {
            handler.removeCallbacks(pauseTimerRunnable);
        }
    }

    @Override
    public void update() {
        // Nothing is drawn until the timeline has a franchisee, which
        // getTimelineActiveConfigurationIndex also dereferences.
        if (Constants.TIMELINE_MODEL.json.franchisee != null) {
            // Playoffs uses the bundled drawable for both logos; any other program loads the URI
            // Utilities.getLogoPath builds from the workout name, and only that path sets up the
            // blur, after the background logo has loaded.
            if (Constants.TIMELINE_PROGRAM.equals("Playoffs")) {
                Picasso.get().load(R.drawable.playoffs).into((ImageView) view.findViewById(R.id.currentLogo), new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "onSuccess loading playoffs currentLogo");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError loading playoffs logo");
                    }
                });
                Picasso.get().load(R.drawable.playoffs).into((ImageView) view.findViewById(R.id.backgroundLogo), new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "onSuccess loading playoffs background" + "Logo");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError loading playoffs logo");
                    }
                });
            } else {
                Picasso.get().load(Uri.parse(Utilities.getLogoPath(Constants.TIMELINE_MODEL.json.workout_config.workoutName))).into(((ImageView) view.findViewById(R.id.currentLogo)), new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "onSuccess loading current" + "Logo");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError loading current" + "Logo");

                    }
                });
                Picasso.get().load(Uri.parse(Utilities.getLogoPath(Constants.TIMELINE_MODEL.json.workout_config.workoutName))).into((ImageView) view.findViewById(R.id.backgroundLogo), new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "onSuccess loading background" + "Logo");
                        blurBackground();
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError loading background" + "Logo");
                    }
                });

            }
            // The date label reads the entry at the active configuration index, which falls back
            // to 0; on an empty week the label keeps its old text and only a log line is written.
            if (!Constants.WORKOUTS_WEEK.isEmpty()) {
                String currentDateString = Constants.WORKOUTS_WEEK.get(getTimelineActiveConfigurationIndex()).getDayConfig().getFormatted_day_label() + ", " + Constants.WORKOUTS_WEEK.get(getTimelineActiveConfigurationIndex()).getDayConfig().getFormatted_date_label();
                ((TextView) view.findViewById(R.id.currentDate)).setText(currentDateString);
            } else {
                Log.e(TAG, "update: Constants.WORKOUTS_WEEK is EMPTY. Please check!");
            }

        }
    }

    @Override
    public void showUpdatingView(boolean show, String message) {
        Log.d(this.getClass().getSimpleName(), "show: " + show + ", updating... " + message);
        // connectingLabel is null until onViewCreated binds it, so an earlier call only logs; the
        // label and the control row are shown alternately, show true hiding the controls and false
        // showing them.
        if (connectingLabel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                connectingLabel.setVisibility(show ? View.VISIBLE : View.GONE);
                controlsLinear.setVisibility(show ? View.GONE : View.VISIBLE);
            } else {
                connectingLabel.setVisibility(show ? View.VISIBLE : View.GONE);
                controlsLinear.setVisibility(show ? View.GONE : View.VISIBLE);
            }
            // A null message keeps the current text, which lets setUIState hide the label without
            // changing it.
            if (message != null) {
                connectingLabel.setText(message);
                connectingLabel.invalidate();
            }
        } else {
            Log.w(this.getClass().getSimpleName(), "loadingView is null...");
        }
    }

    @Override
    public void onClick(View view) {
        // Restore and start both go to start(view), which tells them apart by the view id and
        // moves restore to state 4 first; stopAction and stopCancel are the buttons of the dialog
        // built in stop().
        switch (view.getId()) {
            case R.id.stop: {
                stop();
                break;
            }
            case R.id.restore: {
                start(view);
                break;
            }
            case R.id.start: {
                start(view);
                break;
            }
            case R.id.stopAction: {
                stopTimer(view);
                break;
            }
            case R.id.stopCancel: {
                cancelStop(view);
                break;
            }
        }
    }

    @Override
    public void setUIState(int timerState) {
        Log.e(this.getClass().getSimpleName(), "setting ui state to " + timerState);
        if (getActivity() != null) {
            // The state goes into the shared Constants.TIMER_STATE before the UI changes, so the
            // next start() picks its command from it; branches 0 and 2 act only while the controls
            // are visible, not while the connecting label shows.
            setState(timerState);
            if (controlsLinear.getVisibility() == View.VISIBLE && timerState == 0) {
                mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                // Cancelling only the task keeps resumeTimer usable, and clearing resumeRunning
                // lets branch 2 schedule a new task later.
                if (resumeTimer != null && resumeRunning) {
                    resumeTask.cancel();
                    resumeRunning = false;
                }
                // Recomputes whether the restore notice shows from the schedule map, as traced in
                // shouldRestoreSession.
                if (Constants.TIMELINE_MODEL != null && Constants.TIMELINE_MODEL.json.schedules != null) {
                    notifyRestoreSession = shouldRestoreSession(Constants.TIMELINE_MODEL.json.schedules);
                    showRestoreNotice(notifyRestoreSession);
                }
            } else if (controlsLinear.getVisibility() == View.VISIBLE && timerState == 2) {
                showUpdatingView(false, null);
                mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                // The flag makes repeated state-2 updates keep one ticking task instead of
                // stacking one per call.
                if (!resumeRunning) {
                    resumeTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The fragment may have left its activity while the task ticks.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resumeTime--;
                                }
                            });
                        }
                    };
                    // First tick after 100 ms, then every 1000 ms; each tick moves resumeTime down
                    // on the UI thread, so it is only changed there.
                    resumeTimer.scheduleAtFixedRate(resumeTask, 100, 1000);
                    resumeRunning = true;

                    mRestore.setVisibility(View.INVISIBLE);

                }
            } else if (timerState == 1) {
                showUpdatingView(false, null);
                if (getActivity() != null && controlsLinear.getVisibility() == View.VISIBLE) {
                    if (mTogglePlayPause != null) {
                        mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                        // Entering state 1 resets the resume count to 20 and stops the ticking
                        // task.
                        resumeTime = 20;
                        if (resumeTimer != null && resumeRunning) {
                            resumeTask.cancel();
                            resumeRunning = false;
                        }
                        mRestore.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            Log.w(this.getClass().getSimpleName(), "activity is null...");
        }
    }

    /**
     * Enables the stop button on the calling thread, then sends one command on a new thread,
     * chosen by TIMER_STATE as read inside that thread: 0 or 3 send start, 2 cancels any pause
     * countdown and sends resume, 4 sends ff|schedule, and any other value sends pause and starts
     * the countdown. Example: restore clicked in state 0 sets state 4 first, so ff|schedule is
     * sent.
     */
    public void start(View v) {
        stop.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stop_enabled));
        stop.setEnabled(true);
        stop.invalidate();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (v.getId() == R.id.restore) {
                    setState(4);
                }
                if (Constants.TIMER_STATE == 0 || Constants.TIMER_STATE == 3) {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=start", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Start", "TimerActivity.java");
                } else if (Constants.TIMER_STATE == 2) {
                    if (handlerRunning) {
                        // The Handler belongs to the main thread, so its callbacks are removed and
                        // the views reset there rather than on this worker thread; the resume
                        // request below goes out without waiting for this post to run.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "run: Handler running, stopping the 20 secs timer");
                                handler.removeCallbacks(pauseTimerRunnable);
                                handler = null;
                                handlerRunning = false;
                                stop20Secstimer();
                                pauseCount = 20;
                                percentage = 100;
                            }
                        });
                    }
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=resume", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Resume", "TimerActivity.java");
                } else if (Constants.TIMER_STATE == 4
                ) {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=ff|schedule", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("RESTORE", "TimerActivity.java");
                } else {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=pause", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Pause", "TimerActivity.java");
                    Log.e(TAG, "run: Sending pause command");
                    // Called from this worker thread; init20SecsTimer moves the countdown onto the
                    // UI thread itself.
                    init20SecsTimer();
                }
            }
        };
        Thread newThread = new Thread(runnable);
        newThread.start();
    }

    /**
     * Writes the process-wide Constants.TIMER_STATE that start() and setUIState both read.
     */
    public void setState(int state) {
        Constants.TIMER_STATE = state;
    }

    /**
     * Opens the confirmation dialog, whose buttons route back through onClick to stopTimer or
     * cancelStop, so nothing is sent here; a running pause countdown is cancelled at once, even if
     * the dialog is then cancelled.
     */
    public void stop() {
        if (stop.isEnabled()) {
            View fiat = View.inflate(getActivity(), R.layout.dialog_stop, null);
            fiat.findViewById(R.id.stopAction).setOnClickListener(this);
            fiat.findViewById(R.id.stopCancel).setOnClickListener(this);
            mStopDialog = new Dialog(getActivity());
            mStopDialog.show();
            mStopDialog.setContentView(fiat);
            mStopDialog.setTitle("STOP");
            if (handlerRunning) {
                if (handler != null) {
                    handler.removeCallbacks(pauseTimerRunnable);
                    handler = null;
                    pauseCount = 20;
                    percentage = 100;
                }
                handlerRunning = false;
                stop20Secstimer();
            }
        }
    }

    /**
     * Sends stop on a new thread and parses the reply as JSON with message and result keys; a
     * missing key or a non-JSON body throws JSONException, which is logged. The dialog is
     * dismissed and the stop icon greyed at once on the calling thread, without waiting for the
     * reply.
     */
    public void stopTimer(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                stopTimerResponse = Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=stop", false, null, "GET", null, false, null, null);
                if (stopTimerResponse != null && !stopTimerResponse.isEmpty()) {
                    try {
                        pausedTimerJsonObject = new JSONObject(stopTimerResponse);
                        pausedTimerJsonObject.getString("message");
                        pausedTimerJsonObject.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "stopTimer: Error retrieving JSON Vale in Pausing Timer!");
                    }
                } else {
                    Log.e(TAG, "stopTimer: Pausing TIMER IP provides EMPTY RESPONSE!");
                }
            }
        }).start();
        mStopDialog.dismiss();

        Utilities.postLogs("Timer Stop", "TimerActivity.java");

        stop.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stop_disabled));

        stop.invalidate();
    }

    public void cancelStop(View view) {
        mStopDialog.dismiss();
    }

    /**
     * Sends ff|schedule on the calling thread; the restore button reaches the same command through
     * start() and state 4 instead.
     */
    public void restore(View view) {
        Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=ff|schedule", false, null, "GET", null, false, null, null);
    }

    /**
     * Blurs from the activity's content view, drawing the window background first in each frame,
     * with radius 10.
     */
    private void blurBackground() {
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame.
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getActivity()))
                .setBlurRadius(10f);
    }

    /**
     * Called from the worker thread in start(); posts to the UI thread because it changes views
     * and startPauseTimer must create its Handler on the main looper. Swaps the schedule indicator
     * for the countdown ring.
     */
    private void init20SecsTimer() {
        Log.e(TAG, "init20SecsTimer: init20SecsTimer");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scheduleIndicator.setVisibility(View.GONE);
                currentWorkoutParent.setVisibility(View.VISIBLE);
                startPauseTimer();
            }
        });
    }

    // Counts down 20 seconds once per second, then sends a resume command
    private synchronized void startPauseTimer() {
        Log.e(TAG, "startPauseTimer: startPauseTimer");
        // The no-argument Handler binds to the current thread's looper, the main thread when
        // reached through init20SecsTimer, so every tick's view update runs there.
        handler = new Handler();
        pauseTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: ticks show 20, 19 down to 1 with progress 100, 95 down to 5, one per
                // second; the 21st run finds 0, resets the counters, restores the layout and sends
                // resume, about 20 seconds after the pause.
                if (pauseCount != 0) {
                    handlerRunning = true;
                    pauseTimerIndicator.setProgressWithAnimation(percentage, 1500);
                    pauseTimerTextCounter.setText(String.valueOf(pauseCount));
                    pauseCount--;
                    percentage = percentage - 5;
                    handler.postDelayed(pauseTimerRunnable, 1000);
                } else {
                    // handler stays non-null until after this clear, so the null check below
                    // passes and resume is sent when a countdown completes.
                    handler.removeCallbacksAndMessages(null);
                    pauseCount = 20;
                    percentage = 100;
                    handlerRunning = false;
                    stop20Secstimer();
                    if (handler != null) {
                        handler.removeCallbacks(pauseTimerRunnable);
                        handler = null;
                        // Sent off the main thread, like every other command here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=resume", false, null, "GET", null, false, null, null);
                            }
                        }).start();
                    }
                }
            }
        };
        handler.post(pauseTimerRunnable);
    }

    /**
     * Swaps the countdown ring back for the schedule indicator, only when the ring is showing, so
     * a call without a countdown leaves the layout alone.
     */
    private void stop20Secstimer() {
        if ((scheduleIndicator.getVisibility() == View.GONE || scheduleIndicator.getVisibility() == View.INVISIBLE) && currentWorkoutParent.getVisibility() == View.VISIBLE) {
            scheduleIndicator.setVisibility(View.VISIBLE);
            currentWorkoutParent.setVisibility(View.GONE);
        }
    }

    /**
     * Treats keys as epoch seconds compared with now in GMT: each offset is key minus now, and the
     * largest offset at or below zero marks the most recent past schedule. Returns true when its
     * distance is at most the timeline size. Example: now 1000, keys 900, 980, 1050 give -100,
     * -20, 50; 50 is skipped, -20 kept, true for a timeline of 20 or more entries.
     */
    private boolean shouldRestoreSession(LinkedHashMap<Long, String> sched) {
        // With no past key this start value remains, and its absolute value is the largest
        // positive long, so the result is false for any realistic timeline size.
        mostRecentsched = -9223372036854775807L;
        for (Map.Entry<Long, String> machine : sched.entrySet()) {
            long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
            long secondsSinceSched = machine.getKey() - now;

            if (secondsSinceSched > mostRecentsched && secondsSinceSched <= 0) {
                mostRecentsched = secondsSinceSched;
            }
        }

        return Math.abs(mostRecentsched) <= Constants.TIMELINE_MODEL.json.timeline.size();
    }


    /**
     * Posts the visibility change to the UI thread so the notice can be set from a worker thread
     * too.
     */
    @Override
    public void showRestoreNotice(boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    mRestore.setVisibility(View.VISIBLE);
                } else {
                    mRestore.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns the index of the first WORKOUTS_WEEK entry whose week and weekday equal the timeline
     * franchisee's, searching only when TIMELINE_PROGRAM equals PROGRAM and both are non-empty. A
     * program mismatch, an empty value or no match returns 0, so the caller still reads a valid
     * entry of a non-empty week.
     */
    private int getTimelineActiveConfigurationIndex() {
        if (!Constants.TIMELINE_PROGRAM.isEmpty() && !Constants.PROGRAM.isEmpty()) {
            if (Constants.TIMELINE_PROGRAM.equals(Constants.PROGRAM)) {
                for (int i = 0; i < Constants.WORKOUTS_WEEK.size(); i++) {
                    WorkoutData workoutData = Constants.WORKOUTS_WEEK.get(i);
                    if (Constants.TIMELINE_MODEL.json.franchisee.week.equals(workoutData.week) && Constants.TIMELINE_MODEL.json.franchisee.weekday.equals(workoutData.weekday)) {
                        return i;
                    }
                }
            }
        } else {
            Log.e(TAG, "getTimelineActiveConfigurationIndex: Constants.TIMELINE_PROGRAM OR Constants.PROGRAM is EMPTY/NULL. Please check!");
        }
        return 0;
    }
}
