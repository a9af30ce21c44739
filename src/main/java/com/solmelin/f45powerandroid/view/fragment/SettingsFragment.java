/*
 * Shows the Settings list and carries out what its rows ask for. onCreateView wires the adapter to
 * the shared items list, builds the rows from Constants and the two cached strings, and asks the
 * server for the week and day. Server answers, dialog choices and the scoreboard switch store a
 * value and call refresh, which rebuilds every row. Any call that needs a view or an activity is
 * guarded by refresh's check on the adapter and isAdded. Choosing a program also tells the
 * observers registered through setUpdateListener.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.solmelin.f45powerandroid.BackupTimerActivity;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.LoginActivity;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.TVStatusFragment;
import com.solmelin.f45powerandroid.adapter.SettingsListViewAdapter;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.SettingItem;
import com.solmelin.f45powerandroid.model.WeekDayConfigModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newcomponents.BaseActivity;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Settings tab: the studio's values, the Concept2 scoreboard switch, audio playback, and the
 * ways into the TV status screen, offline mode, the backup timer and logging out.
 */
public class SettingsFragment extends Observer implements SettingsListViewAdapter.ItemInteractionCallback {
    private static final String API = "https://api.example/v2/";
    /** The programs whose days the Workout tab can list, as Constants.PROGRAM names them. */
    private static final String[] PROGRAMS = {"Workouts", "Introductory Weeks", "Playoffs", "Benchmark", "3 Peat"};
    /**
     * Volatile so that a thread which skips the lock in newInstance still sees a fully built
     * fragment.
     */
    private static volatile SettingsFragment instance;
    /**
     * The adapter holds this same list, so buildItems clears and refills it in place instead of
     * replacing it.
     */
    private final List<SettingItem> items = new ArrayList<>();
    private SettingsListViewAdapter adapter;
    /**
     * Empty until the week/day request succeeds; buildItems shows whatever is held at the time.
     */
    private String weekDayConfig = "";
    /**
     * Set only after the server accepts a choice, and emptied again on log out.
     */
    private String audioPlayback = "";

    /**
     * Double-checked locking: the first check avoids the lock once an instance exists, and the
     * second stops two threads from both creating one. With forceNew, both checks pass, so each
     * such call builds a new fragment.
     */
    public static SettingsFragment newInstance(boolean forceNew) {
        if (instance == null || forceNew) {
            synchronized (SettingsFragment.class) {
                if (instance == null || forceNew) {
                    instance = new SettingsFragment();
                }
            }
        }
        return instance;
    }

    /**
     * The updates field comes from Observer; attaching registers this fragment, and returning this
     * lets the call be chained onto newInstance.
     */
    public SettingsFragment setUpdateListener(Updates updates) {
        this.updates = updates;
        this.updates.attach(this);
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The adapter must exist before buildItems runs, because buildItems ends with
        // adapter.notifyDataSetChanged.
        adapter = new SettingsListViewAdapter(getActivity(), items, this);
        ListView list = view.findViewById(R.id.settingsListView);
        list.setAdapter(adapter);
        // The adapter's item for a row is its action string, which onRowClicked switches on.
        list.setOnItemClickListener((parent, row, position, id) -> onRowClicked(adapter.getItem(position)));
        buildItems();
        requestWeekDayConfig();
        return view;
    }

    /**
     * Builds a new service on each call from the manager's Retrofit for API; it needs an attached
     * activity.
     */
    private RestAPIService service() {
        return RestAPIManager.getInstance(getActivity()).getRetrofit(API).create(RestAPIService.class);
    }

    private String credentials() {
        // Yields an empty string when no credentials were ever saved.
        return requireActivity().getSharedPreferences("F45POWER", Context.MODE_PRIVATE).getString("ENCODED_CREDENTIALS", "");
    }

    private void buildItems() {
        // The order of the adds below is the order of the rows. Each value is read at call time,
        // so calling this again picks up changed Constants.
        items.clear();
        items.add(row(R.string.access_code, Constants.ACCESS_CODE, "info"));
        items.add(row(R.string.timerip, Constants.TIMER_IP, "info"));
        items.add(row(R.string.weekday_config, weekDayConfig, "info"));
        items.add(row(R.string.change_program, Constants.PROGRAM, "program"));
        items.add(row(R.string.select_audio_playback, audioPlayback, "audio"));
        // False when there is no timeline model or the flag is null; the null check keeps the
        // Boolean from being unboxed when null.
        boolean concept2 = Constants.TIMELINE_MODEL != null && Constants.TIMELINE_MODEL.json.franchisee.showConcept2Scoreboard != null
                && Constants.TIMELINE_MODEL.json.franchisee.showConcept2Scoreboard;
        items.add(row(R.string.concept2_scoreboard, String.valueOf(concept2), "concept2"));
        items.add(row(R.string.tv_status, "", "tv_status"));
        // The row shows the stored offline week and day only while offline mode is on.
        items.add(row(R.string.offline_mode, Constants.SET_OFFLINE_MODE ? Constants.SET_OFFLINE_WEEK_DAY : "", "offline"));
        items.add(row(R.string.backup_timer, "", "backup_timer"));
        items.add(row(R.string.log_out, "", "logout"));
        adapter.notifyDataSetChanged();
    }

    private SettingItem row(int title, String value, String action) {
        // The action string fills both of the item's last two fields.
        SettingItem item = new SettingItem(getString(title), value, action, action);
        item.enabled = true;
        return item;
    }

    /** The studio's current week and day, from the week/day timeline. */
    private void requestWeekDayConfig() {
        // Only the first entry of the answer is used. For week 3, weekday 2 and workout name Arms,
        // the row reads "Week 3 Day 2 - Arms". An answer that is not successful, or whose data is
        // null or empty, leaves the row as it was and shows no message.
        service().getWeekDayConfig(Constants.ACCESS_CODE).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    WeekDayConfigModel config = new Gson().fromJson(response.body().string(), WeekDayConfigModel.class);
                    if (config.success && config.data != null && !config.data.isEmpty()) {
                        WeekDayConfigModel.WeekDayModel day = config.data.get(0);
                        weekDayConfig = "Week " + day.week + " Day " + day.weekday + " - " + day.workoutName;
                        refresh();
                    }
                } catch (IOException | RuntimeException e) {
                    Toast.makeText(getActivity(), "Failed to get the weekday config", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(getActivity(), "Failed to get the weekday config", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refresh() {
        // The adapter is null before onCreateView has run, and isAdded is false after the fragment
        // leaves its activity. This lets late network callbacks return without rebuilding.
        if (adapter != null && isAdded()) {
            buildItems();
        }
    }

    /** Shows the current timer address and asks again for the week and day; safe to call before the page has a view. */
    public void updateTimerIp() {
        refresh();
        // service() and the callback toasts need the activity, so the request is only made while
        // attached.
        if (isAdded()) {
            requestWeekDayConfig();
        }
    }

    private void onRowClicked(String action) {
        // Rows with the info or concept2 action, and any unknown action, do nothing here; the
        // switch row reports through onToggleChanged instead.
        switch (action) {
            case "program":
                chooseProgram();
                break;
            case "audio":
                chooseAudioPlayback();
                break;
            case "tv_status":
                // Added to the back stack so Back returns from the TV status screen to this page.
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.timelineFrame, new TVStatusFragment()).addToBackStack("TVStatusFragment").commit();
                break;
            case "offline":
                OfflineTimelineFragment.newInstance().show(requireActivity().getSupportFragmentManager(), "OfflineTimelineFragment");
                break;
            case "backup_timer":
                startActivity(new Intent(getActivity(), BackupTimerActivity.class));
                break;
            case "logout":
                logOut();
                break;
            default:
                break;
        }
    }

    /** Sets the program whose days the Workout tab lists; the tab rebuilds its day list. */
    private void chooseProgram() {
        // The index picked indexes PROGRAMS; for example, which = 2 sets Constants.PROGRAM to
        // "Playoffs". The row is rebuilt, then every attached observer is told.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.change_program)
                .setItems(PROGRAMS, (dialog, which) -> {
                    Constants.PROGRAM = PROGRAMS[which];
                    refresh();
                    updates.updateObservers();
                })
                .show();
    }

    private void chooseAudioPlayback() {
        // The index of the choice is what the server receives as play_audio_all_tvs: 0 for the
        // first label and 1 for the second.
        final String[] choices = {getString(R.string.audio_timer_only), getString(R.string.audio_all_tvs)};
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.select_audio_playback)
                .setItems(choices, (dialog, which) -> service()
                        .setTVPlayAudio(Constants.USER_ACCOUNT_MODEL.franchiseeId, Collections.singletonMap("play_audio_all_tvs", which), credentials())
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (accepted(response)) {
                                    // The label is kept only once the server confirms, so a
                                    // refused change leaves the row as it was.
                                    audioPlayback = choices[which];
                                    refresh();
                                } else {
                                    // A refusal is sent through onFailure so both cases show the
                                    // same toast.
                                    onFailure(call, new IOException("refused"));
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(getActivity(), "Failed to set audio playback", Toast.LENGTH_LONG).show();
                            }
                        }))
                .show();
    }

    /**
     * True only when the HTTP status is successful and the JSON body's success field is true. The
     * && means the body is not read for an error status. Unreadable, non-JSON or missing-field
     * bodies give false.
     */
    private static boolean accepted(Response<ResponseBody> response) {
        try {
            return response.isSuccessful() && new org.json.JSONObject(response.body().string()).getBoolean("success");
        } catch (IOException | org.json.JSONException e) {
            return false;
        }
    }

    @Override
    public void onToggleChanged(String tag, final boolean isChecked) {
        // The switch sends 1 when on and 0 when off. The local flag changes only when the server
        // accepts, and refresh runs in every outcome, so after a failure the switch redraws at the
        // stored value.
        service().setConcept2Visible(Constants.TIMELINE_MODEL.json.franchisee.id,
                Collections.singletonMap("is_concept2_scoreboard", isChecked ? 1 : 0), credentials())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (accepted(response)) {
                            Constants.TIMELINE_MODEL.json.franchisee.showConcept2Scoreboard = isChecked;
                        } else {
                            Toast.makeText(getActivity(), "Failed to change the Concept2 scoreboard", Toast.LENGTH_LONG).show();
                        }
                        refresh();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(getActivity(), "Failed to change the Concept2 scoreboard", Toast.LENGTH_LONG).show();
                        refresh();
                    }
                });
    }

    /** Forgets the saved login, closes the main screen and shows the login form. */
    private void logOut() {
        // Only LOGGED_IN is cleared, and apply writes it in the background.
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("F45POWER", Context.MODE_PRIVATE).edit();
        editor.putBoolean("LOGGED_IN", false).apply();
        audioPlayback = "";
        // The login screen is started before the main screen's listener is told of the logout, and
        // that listener is then dropped below.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        BaseActivity.onUserInteraction.onUserLogout();
        // The next main screen sets its own listener.
        BaseActivity.onUserInteraction = null;
    }
}
