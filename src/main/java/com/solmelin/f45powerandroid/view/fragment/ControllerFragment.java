/*
 * Drives the timer-control screen: it shows whether the timer TV and three other screens are up,
 * turns timer states into play, pause, stop and countdown views, and sends start, pause, resume,
 * restore and stop commands to the timer over HTTP on port 12345. Callbacks such as setUIState,
 * showTimer, setScreenStates and showUpdatingView update the views that onCreateView looks up.
 * Button taps reach onClick, which runs the network calls on new threads. The timer state lives in
 * the static Constants.TIMER_STATE, which setUIState and start both write and start also reads.
 * Schedules in Constants.TIMELINE_MODEL decide whether the restore option appears.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newcomponents.BaseActivity;

/**
 * Every view field is null until onCreateView runs, so the callbacks either check for null or the
 * activity before they touch the views, or rely on the layout being inflated.
 */
public class ControllerFragment extends Observer implements View.OnClickListener{


    /**
     * Kept as a field so the No button's listener can cancel the dialog that was built from
     * restartDialogBuilder.
     */
    private AlertDialog restartDialog;
    private AlertDialog.Builder restartDialogBuilder;
    private TextView mRestore, mResumeTime,complianceMessage;
    private ImageView mWorkoutLogo, screenState1, screenState2, screenState3,screenState4, allScreens,mTogglePlayPause;
    private LinearLayout mainTimerLayout, loadingView = null;
    private ImageButton mStopBtn;
    /**
     * Shared by stop, stopTimer and cancelStop; the confirm and cancel buttons dismiss whichever
     * dialog stop created last.
     */
    private Dialog mStopDialog;
    private View view;
    private TextView updatingMessage;
    /**
     * One Timer for the fragment's whole life; each pause schedules a fresh resumeTask on it, and
     * onDestroy cancels it.
     */
    private Timer resumeTimer = new Timer();
    private TimerTask resumeTask;
    /**
     * Set by showRestartDialog and read later by the Yes listener, so it holds the address of the
     * screen picked most recently.
     */
    private String ip = "";
    /**
     * resumeRunning makes sure only one countdown task is scheduled at a time; it is cleared
     * whenever resumeTask is cancelled.
     */
    private boolean resumeRunning = false,
            notifyRestoreSession = false;
    /**
     * Offset in seconds, from now, of the latest schedule found by shouldRestoreSession; zero or
     * negative when a past schedule exists.
     */
    private long mostRecentsched = 0L;
    /**
     * Seconds left in the countdown that is shown while paused; each tick lowers it by one and it
     * is reset to 20 on states 0 and 1.
     */
    private int resumeTime = 20;

    public ControllerFragment() {}

    /**
     * The Bundle passed as arguments is empty, so the fragment needs no arguments to be created.
     */
    public static ControllerFragment newInstance() {

        Bundle args = new Bundle();

        ControllerFragment fragment = new ControllerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the Updates object in the inherited updates field and registers this fragment with it
     * through attach; returns the fragment so the call can be chained after newInstance.
     */
    public ControllerFragment setUpdateListener(Updates updates){
        this.updates = updates;
        this.updates.attach(this);
        return ControllerFragment.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_controller, container, false);
        // The typeface is loaded from the app assets on every inflate and is applied only to the
        // countdown and restore labels.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "ProximaNovaCond-Semibold.otf");

        mWorkoutLogo =  view.findViewById(R.id.workoutLogo);
        mTogglePlayPause =  view.findViewById(R.id.start);
        mainTimerLayout =  view.findViewById(R.id.mainTimerPanel);
        loadingView =  view.findViewById(R.id.loadingView);
        updatingMessage =  view.findViewById(R.id.updatingMessage);
        mStopBtn =  view.findViewById(R.id.stop);
        screenState1 = (ImageView) view.findViewById(R.id.screenStatus1);
        screenState2 = (ImageView) view.findViewById(R.id.screenStatus2);
        screenState3 = (ImageView) view.findViewById(R.id.screenStatus3);
        screenState4 = (ImageView) view.findViewById(R.id.screenStatus4);
        allScreens = (ImageView) view.findViewById(R.id.allScreens);

        mResumeTime = (TextView) view.findViewById(R.id.resumeTime);
        mResumeTime.setTypeface(myTypeface);
        mRestore = (TextView) view.findViewById(R.id.restore);
        complianceMessage = view.findViewById(R.id.complianceMessage);
        mRestore.setTypeface(myTypeface);

        return view;
    }

    /**
     * Listeners are attached here, after onCreateView has filled the fields; the stop dialog's
     * buttons get their listeners in stop instead.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTogglePlayPause.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mRestore.setOnClickListener(this);
        screenState1.setOnClickListener(this);
        screenState2.setOnClickListener(this);
        screenState3.setOnClickListener(this);
        screenState4.setOnClickListener(this);
        allScreens.setOnClickListener(this);
    }

    /**
     * stopAction and stopCancel belong to the stop dialog's layout, not this fragment's, and reach
     * this switch because stop registers this fragment on them; start and restore share one path,
     * and start tells them apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
            case R.id.restore:
                start(v);
                break;

            case R.id.stop:
                stop(v);
                break;

            case R.id.stopAction:
                stopTimer(v);
                break;

            case R.id.stopCancel:
                cancelStop(v);
                break;

            case R.id.screenStatus1:
            case R.id.screenStatus2:
            case R.id.screenStatus3:
            case R.id.screenStatus4:
            case R.id.allScreens:
                showRestartDialog(v);
                break;
        }
    }

    /**
     * The timer TV's status dot follows the timer panel: green when it is shown, red when it is
     * hidden.
     */
    @Override
    public void showTimer(final boolean show) {//set whether timer layout is shown or not
        if (mainTimerLayout != null) {
            if (show) {
                if(getActivity() != null && screenState4 != null){
                    screenState4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.greendot));
                }
            } else {
                if(getActivity() != null && screenState4 != null){
                    screenState4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.reddot));
                }
            }

            // On newer versions the panel is made visible, then faded to full or zero alpha over
            // 1000 ms, and its visibility is set again when the fade ends, so a hide ends as GONE.
            // On older versions no fade runs and loadingView is switched the same way as show
            // while the panel is switched the other way.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                mainTimerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                mainTimerLayout.animate()
                        .setDuration(1000)
                        .alpha(show ? 1.0f : 0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mainTimerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        });
            }
            else{
                loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                mainTimerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }

        }

    }

    /**
     * Posted to the UI thread so callers on other threads can use it. INVISIBLE keeps the label's
     * space in the layout, so the other views do not shift.
     */
    @Override
    public void showRestoreNotice(final boolean restore) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (restore) {
                    mRestore.setVisibility(View.VISIBLE);
                }
                else {
                    mRestore.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Uses the large logo of the first workout_info entry whose name equals the configured
     * workoutName. With no match the url stays empty and nothing is loaded. Picasso loads the
     * image asynchronously; on success the preload placeholder is hidden, and on error it stays
     * visible.
     */
    @Override
    public void setImageBitmap() {
        String url = "";
        for (TimelineModel.Json.WorkOutInfo info : Constants.TIMELINE_MODEL.json.workout_info) {
            if (info.name.equals(Constants.TIMELINE_MODEL.json.workout_config.workoutName)) {
                url = info.logo.large;
                break;
            }
        }

        if (!url.isEmpty()) {
            Picasso.get().load(url).into(mWorkoutLogo, new Callback() {
                @Override
                public void onSuccess() {
                    view.findViewById(R.id.wlPreload).setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The countdown's timer thread ends with the fragment.
        resumeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void setComplianceMessage() {
        // When the view or the compliance data is missing, only a warning is logged and the
        // message view keeps its previous state.
        if (complianceMessage != null && Constants.COMPLIANCE_ISSUES != null) {
            if (Constants.COMPLIANCE_ISSUES.data != null) {
                complianceMessage.setVisibility(View.VISIBLE);
                // Only the first data entry is read, and its count must be a numeric string or
                // parseInt throws. The last argument fills the template's plural suffix: "" for
                // one issue, "s" for any other count.
                int numberOfIssues = Integer.parseInt(Constants.COMPLIANCE_ISSUES.data[0].number_of_issues);

                //dynamic string
                String newText = MessageFormat.format(getResources().getString(R.string.compliance_template),
                        numberOfIssues,
                        numberOfIssues != 1 ? "s" : "");

                complianceMessage.setText(newText);
            } else {
                complianceMessage.setVisibility(View.GONE);
            }
            // Requests a redraw after the text or visibility change.
            complianceMessage.invalidate();
        } else Log.w(this.getClass().getSimpleName(), "no compliance messages OR app is running on Offline Mode");
    }

    /**
     * loadingView fades in or out over 1000 ms, while mainTimerLayout switches at once to the
     * opposite visibility with no fade.
     */
    @Override
    public void showUpdatingView(final boolean show, String message) {//show a loading view indicating updating
        if (loadingView != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                loadingView.animate()
                        .setDuration(1000)
                        .alpha(show ? 1.0f : 0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        });
                mainTimerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            } else {
                loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                mainTimerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }

            // A null message keeps the text shown before, so callers that only hide the view pass
            // null.
            if (message != null) {
                updatingMessage.setText(message);
                updatingMessage.invalidate();
            }
        } else Log.w(this.getClass().getSimpleName(), "loadingView is null...");
    }

    /**
     * Each screen is matched by substring, so "13" turns screens 1 and 3 green and screen 2 red.
     * The timer TV's dot is not set here; showTimer sets it.
     */
    @Override
    public void setScreenStates(String screenStatus) {
        if(getActivity() != null) {
            if (screenStatus.contains("1")) {
                screenState1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.greendot));
            } else {
                screenState1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.reddot));
            }

            if (screenStatus.contains("2")) {
                screenState2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.greendot));
            } else {
                screenState2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.reddot));
            }

            if (screenStatus.contains("3")) {
                screenState3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.greendot));
            } else {
                screenState3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.reddot));
            }
        }else
            Log.w(this.getClass().getSimpleName(), "activity is null...");
    }

    /**
     * The new state is stored first, then the views change only when the timer panel is visible,
     * except that state 1 also needs the activity. State 0 shows play, hides stop and the
     * countdown, and checks whether a restore should be offered. State 2 shows play and stop and
     * starts the countdown. State 1 shows pause and clears the countdown and restore label. Other
     * states only store the value.
     */
    @Override
    public void setUIState(int state) {//set the UI state for the main TV screen
        if(getActivity() != null) {
            setState(state);
                if (mainTimerLayout.getVisibility() == View.VISIBLE && state == 0) {
                    mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_96));
                    mStopBtn.setVisibility(View.GONE);
                    mResumeTime.setVisibility(View.INVISIBLE);
                    if (resumeTimer != null && resumeRunning == true) {
                        resumeTask.cancel();
                        resumeRunning = false;
                        // The next pause counts down from 20 again.
                        resumeTime = 20;
                    }
                    // The restore check needs the timeline and its schedules, so with no timeline
                    // loaded the restore label keeps its current visibility.
                    if (Constants.TIMELINE_MODEL != null && Constants.TIMELINE_MODEL.json.schedules != null) {
                        notifyRestoreSession = shouldRestoreSession(Constants.TIMELINE_MODEL.json.schedules);
                        showRestoreNotice(notifyRestoreSession);
                    }
                } else if (mainTimerLayout.getVisibility() == View.VISIBLE && state == 2) {
                        showUpdatingView(false, null);
                        mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_96));
                        if (mStopBtn.getVisibility() == View.GONE) {
                            mStopBtn.setVisibility(View.VISIBLE);
                        }
                    // Guarded so repeated state-2 updates do not stack several tasks that each
                    // lower resumeTime.
                    if (resumeRunning == false) {
                        resumeTask = new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer thread, so the UI change is posted to the
                                // main thread, unless the fragment has detached.
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        mResumeTime.setVisibility(View.VISIBLE);
                                        mResumeTime.setText("Timer will resume in " + resumeTime + " seconds.");
                                        // resumeTime is set back to 20 when state 1 or 0 arrives.
                                        if (resumeTime > 0) {
                                            resumeTime--;
                                        }
                                    }
                                });
                            }
                        };
                        // Ticks every second after a 100 ms delay. Each tick shows the current
                        // resumeTime value and then lowers it, so the text reads 20, 19, 18 and so
                        // on, and stays at 0.
                        resumeTimer.scheduleAtFixedRate(resumeTask, 100, 1000);
                        resumeRunning = true;

                        // Restore is hidden while paused, so the button on screen only sends
                        // resume or pause.
                        mRestore.setVisibility(View.INVISIBLE);

                    }

                } else if (state == 1) {
                        showUpdatingView(false, null);
                        if (getActivity() != null && mainTimerLayout.getVisibility() == View.VISIBLE) {
                            if (mTogglePlayPause != null && mStopBtn != null && mResumeTime != null && mRestore != null) {
                                mTogglePlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_96));
                                mStopBtn.setVisibility(View.VISIBLE);
                                resumeTime = 20;
                                mResumeTime.setVisibility(View.INVISIBLE);
                                if (resumeTimer != null && resumeRunning == true) {
                                    resumeTask.cancel();
                                    resumeRunning = false;
                                }
                                mRestore.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
        } else
            Log.w(this.getClass().getSimpleName(), "activity is null...");
    }

    /**
     * The command is chosen from Constants.TIMER_STATE and sent on a new thread. States 0 and 3
     * send start, 2 sends resume, 4 sends ff|schedule, and any other value, 1 included, sends
     * pause. The restore button first sets state 4, so it always sends ff|schedule.
     */
    public void start(final View view) {//start, pause, or restore
        Runnable startStopThread = new Runnable() {
            @Override
            public void run() {
                if (view.getId() == R.id.restore) {
                    // Runs on the background thread before the state check below, which is why
                    // restore always reaches the state-4 branch.
                    setState(4);
                }

                if (Constants.TIMER_STATE == 0 || Constants.TIMER_STATE == 3)
                {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=start", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Start", "TimerActivity.java");
                }
                else if (Constants.TIMER_STATE == 2) {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=resume", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Resume", "TimerActivity.java");
                }
                else if (Constants.TIMER_STATE == 4) {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=ff|schedule", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("RESTORE", "TimerActivity.java");
                }
                else {
                    Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=pause", false, null, "GET", null, false, null, null);
                    Utilities.postLogs("Pause", "TimerActivity.java");
                }
            }
        };

        Thread pause = new Thread(startStopThread);
        pause.start();
    }

    /**
     * The dialog is shown before its content view is set. Its confirm and cancel buttons report
     * back through onClick, which calls stopTimer or cancelStop.
     */
    public void stop(View view) {// stop button wait for user confirmation before stoping
        View dialogView = android.view.View.inflate(getActivity(), R.layout.dialog_stop, null);
        dialogView.findViewById(R.id.stopAction).setOnClickListener(this);
        dialogView.findViewById(R.id.stopCancel).setOnClickListener(this);

        mStopDialog = new Dialog(getActivity());
        mStopDialog.show();
        mStopDialog.setContentView(dialogView);
        mStopDialog.setTitle("STOP");
    }

    /**
     * The stop request runs on its own thread, and the dialog is dismissed and the log posted
     * right away, without waiting for the timer to reply.
     */
    public void stopTimer(View v) {// stop the timer
        new Thread(new Runnable() {
            public void run() {
                Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=stop", false, null, "GET", null, false, null, null);
            }
        }).start();
        mStopDialog.dismiss();
        Utilities.postLogs("Timer Stop", "TimerActivity.java");
    }

    public void cancelStop(View v) {
        mStopDialog.dismiss();
    }

    /**
     * Writes the shared static state that start reads and that later setUIState calls overwrite.
     */
    public void setState(int newState) {
        Constants.TIMER_STATE = newState;
    }

    /**
     * Finds the latest schedule key at or before now and returns true when it started no more
     * seconds ago than the timeline has entries. Example: now 1000 and keys 900, 980, 1200 give
     * offsets -100, -20, 200. The latest past one is -20, and with 30 timeline entries 20 <= 30
     * gives true. With no past key the start value stays, its absolute value is Long.MAX_VALUE,
     * and the result is false.
     */
    private boolean shouldRestoreSession(LinkedHashMap<Long, String> schedules) {
        mostRecentsched = -9223372036854775807L;// set to -inf so any value will be larger than it

        for (Map.Entry<Long, String> entry : schedules.entrySet()) {
            // Seconds since the Unix epoch; the current time is read again for every entry.
            long epoch = (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L);
            long newSched = Long.valueOf(entry.getKey()) - epoch;

            // If a schedule event is in the past and is a more recent schedule event.
            if (newSched > mostRecentsched && newSched <= 0) {
                mostRecentsched = newSched;
            }
        }
        // Reads the timeline size from Constants.TIMELINE_MODEL, which setUIState has checked for
        // null before calling here.
        return (Math.abs(mostRecentsched) <= Constants.TIMELINE_MODEL.json.timeline.size()) ? true : false;
    }

    /**
     * Maps the tapped dot to a screen index for Utilities.getScreenIp: 1 to 3 for the screens, and
     * 0 for both the timer TV dot and the all-screens button. Any other view leaves ip from the
     * last call and an empty title.
     */
    public void showRestartDialog(View view) {
        String title = "";
        switch (view.getId()) {
            case R.id.screenStatus1:
                //attempt restart SCREEN 1
                ip = Utilities.getScreenIp(1);
                title = "Screen 1";
                break;

            case R.id.screenStatus2:
                //attempt restart SCREEN 2
                ip = Utilities.getScreenIp(2);
                title = "Screen 2";
                break;

            case R.id.screenStatus3:
                //attempt restart SCREEN 3
                ip = Utilities.getScreenIp(3);
                title = "Screen 3";
                break;

            case R.id.screenStatus4:
                //attempt restart SCREEN 4 (TIMER)
                ip = Utilities.getScreenIp(0);
                title = "Timer TV";
                break;

            case R.id.allScreens:
                //attempt restart SCREEN 4 (TIMER)
                ip = Utilities.getScreenIp(0);
                title = "Timer TV";
                break;

            default:
                //do nothing
                break;
        }

        // A new builder and dialog are made on every tap. Yes passes the stored ip to the host
        // activity's refresh, which needs the host to be a BaseActivity; No cancels the dialog.
        restartDialogBuilder = new AlertDialog.Builder(getActivity());
        restartDialogBuilder.setMessage("Attempt to restart " + title + "?");
        restartDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseActivity) getActivity()).refresh(ip);
                    }
                });

        restartDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartDialog.cancel();
                    }
                });
        restartDialog = restartDialogBuilder.create();
        restartDialog.show();
    }
}
