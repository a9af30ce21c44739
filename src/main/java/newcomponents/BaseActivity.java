/*
 * Runs the main controller screen: a bottom tab strip and a pager of fragments that can't be
 * swiped, fed by a timeline that BaseActivityPresenter loads and returns through its view
 * callbacks. When the timeline arrives, onTimelineSet rebuilds the tabs and installs the
 * fragments. It also starts a task that, every 15 seconds, polls the timeline API, finds the timer
 * screen's address and pushes the outcome to the shared Updates object. Between onResume and
 * onPause a background thread reads '|'-separated UDP state packets on port 9877 and forwards the
 * parsed fields to Updates on the UI thread. When the timeline enables it, the screen fetches
 * batches of tokens from an auth API and posts one token to each recently seen screen that is
 * asking for one.
 */
package newcomponents;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.F45Power;
import com.solmelin.f45powerandroid.LoginActivity;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.ViewPagerAdapter;
import com.solmelin.f45powerandroid.helper.AndroidRMigrationHelper;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.NetworkUtilities;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NetworkChangeReceiver;
import com.solmelin.f45powerandroid.helper.events.DataChangeEvent;
import com.solmelin.f45powerandroid.helper.interfaces.NanoHttpdCallback;
import com.solmelin.f45powerandroid.helper.services.NanoHttpdService;
import com.solmelin.f45powerandroid.helper.services.UDPListener;
import com.solmelin.f45powerandroid.helper.services.multicast.MultiCast;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.f45powerdao.DaoSession;
import com.solmelin.f45powerandroid.model.timeline.ScreenTimestampModel;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.solmelin.f45powerandroid.view.fragment.FMFragment;
import com.solmelin.f45powerandroid.view.fragment.HotlineIoFragment;
import com.solmelin.f45powerandroid.view.fragment.RemoteFragment;
import com.solmelin.f45powerandroid.view.fragment.SettingsFragment;
import com.solmelin.f45powerandroid.view.fragment.WorkoutFragment;
import com.solmelin.f45powerandroid.view.ui.CustomViewPager;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import newcomponents.presenter.BaseActivityPresenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as the presenter's view and as the network-change listener; both callback paths write
 * shared state that the tab strip, the snackbar and Updates read.
 */
public class BaseActivity extends FragmentActivity implements BaseActivityPresenter.BaseActivityView, NetworkChangeReceiver.OnNetworkChange {
    public static String TAG = BaseActivity.class.getSimpleName();
    /**
     * The one request code used for the combined storage, contacts and camera request;
     * onRequestPermissionsResult handles only this code in its switch.
     */
    private final static int ID_STORAGE_REQUEST_PERMISSION = 1001;
    private final static int READ_CONTACTS_REQUEST_PERMISSION = 1002;

    /**
     * Static so that the static stopScheduledExecutorService can cancel the 15-second contact task
     * from anywhere; startContactTimer assigns it.
     */
    public static Future<?> future;
    private BaseActivityPresenter presenter;
    private SharedPreferences sharedPreferences;
    public static ScheduledExecutorService scheduledExecutorService;
    /**
     * Set on the first startContactTimer call, so later onTimelineSet calls never schedule a
     * second repeating task.
     */
    private boolean hasStartedContactTask = false;
    /**
     * Result of shouldRestoreSession for the latest timeline, passed on to
     * Updates.showRestoreNotice.
     */
    private boolean notifyRestoreSession = false;
    private boolean isFmEnabled = false;

    /**
     * Shared with every fragment through setUpdateListener; the UDP listener, ContactTimerTask and
     * presenter callbacks all push state into this single instance.
     */
    private Updates updates;
    private CustomViewPager viewPager;
    private LinearLayout tabHolderLayout;
    private FrameLayout splashScreen;
    /**
     * Index into both the pager and tabMap's insertion order; showConnectionSuggestion and
     * ContactTimerTask use it to look up the string id of the tab being shown.
     */
    private int CURRENT_TAB = 0;
    private int GYM_WEEK = 0;
    private int DAY = 0;
    private int WEEK = 0;

    /**
     * Static connection state, written by onCreate, onNetworkChange and setConnectionState and
     * read by showConnectionSuggestion.
     */
    public static String CONNECTION_STATE_STR = "";
    public static int CONNECTION_STATE_INT = 0;
    private Snackbar snackbar;
    private NetworkChangeReceiver networkChangeReceiver;

    private TextView debuggerView;

    //for udp listener
    private UDPListener.UDPMessaging udpMessagingCallback;
    /**
     * Bound on the listener thread but closed from the main thread by stopTimerStateUDP; closing
     * it is what unblocks the waiting receive call.
     */
    private DatagramSocket stateSocket;
    private Thread listeningThread;

    private Intent nanoHttpdIntent;
    private MultiCast multiCast;
    private Intent udpService;
    /**
     * Maps a tab label string id to its icon drawable id, in display order; pager position n maps
     * to the n-th key, so this order has to match fragmentList as built in setupTabs.
     */
    private LinkedHashMap<Integer, Integer> tabMap = new LinkedHashMap<>();

    /**
     * Filled once by setupTabs; once it holds any entries, later setupTabs calls return early and
     * the pager keeps its first adapter.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    // For stopping UDP messaging in this activity
    private volatile boolean doListenUDP = false;

    // Auto-auth stuff
    private List<String> tokenList = new ArrayList<>();
    /**
     * Index-aligned with tokenList: batchTokenCallback appends to both together, and sendAutoAuth
     * removes from the head of both together.
     */
    private List<String> refreshTokenList = new ArrayList<>();
    /**
     * Candidate screen addresses collected by attemptAutoAuth; sendAutoAuth waits until the token
     * count equals this list's size.
     */
    private List<String> ipList = new ArrayList<>();
    /**
     * Starting at -1 lets the first attemptAutoAuth pass the one-minute throttle, because now
     * minus -1 is far larger than 60000 ms.
     */
    private long lastAuthAttemptTs = -1;

    public Updates getUpdates() {
        return updates;
    }

    public void setUpdates(Updates updatesBase) {
        updates = updatesBase;
    }

    public int getGYM_WEEK() {
        return GYM_WEEK;
    }

    public void setGYM_WEEK(int gYM_WEEK) {
        GYM_WEEK = gYM_WEEK;
    }

    public int getDAY() {
        return DAY;
    }

    public void setDAY(int dAY) {
        DAY = dAY;
    }

    public int getWEEK() {
        return WEEK;
    }

    public void setWEEK(int wEEK) {
        WEEK = wEEK;
    }

    public boolean workoutsValue = false;

    /**
     * Builds the screen and starts the background machinery; the timeline itself arrives later
     * through onTimelineSet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ONCREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f45_newskin);

        // Seeds the static connection state before any broadcast arrives, so the first tab change
        // already has a value to test.
        CONNECTION_STATE_INT = NetworkUtilities.getConnectivityStatus(this);
        CONNECTION_STATE_STR = NetworkUtilities.getConnectivityStatusString(this);

        viewPager = findViewById(R.id.mainPager);
        debuggerView = findViewById(R.id.debuggerView);
        tabHolderLayout = findViewById(R.id.tabHolder);
        splashScreen = findViewById(R.id.splashScreen);
        // Kept visible until onTimelineSet hides it, so the placeholder tabs sit behind it while
        // the timeline loads.
        splashScreen.setVisibility(View.VISIBLE);
        sharedPreferences = getSharedPreferences("F45POWER", Context.MODE_PRIVATE);

        presenter = new BaseActivityPresenter(this, this);
        updates = new Updates();

        // Generate loading tabs/images
        createTabButtons(true, true, isFmEnabled, true, true);
        // Marks tab 0 on the placeholder strip; the pager has no adapter yet, so only the strip's
        // selector and the snackbar logic react.
        setCurrentTab(CURRENT_TAB);

        // Each main screen takes the logout listener over, so a logout closes the screen on show.
        onUserInteraction = new OnUserInteraction() {
            @Override
            public void onUserLogout() {
                // Stops mDNS first, then the UDP listener service; a failure to stop is logged and
                // reported, and the activity still finishes.
                stopMulticast();
                try {
                    if (!stopService(udpService)) {
                        Log.w(getClass().getSimpleName(), "wasn't able to stop/disable UDP Listener...");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "Error on stopping UDP Service!", e);
                }
                finish();
            }
        };

        // May call updateTimeline at once when all three grants already exist, which is why the
        // presenter is created above this call.
        doCheckPermissions();
        initializeNanoHttpdManager();
        // Sets doListenUDP, so the startTimerStateUDP call in the onResume that follows returns
        // early and only one thread binds the port.
        startTimerStateUDP();
        // Built from this device's current IP address; stopMulticast, ContactTimerTask and the
        // logout listener all use this instance.
        multiCast = new MultiCast(Utilities.getIPAddress(this));
        initFreshChat();
        registerNetworkConnectionReceiver();
        getScreenDimensionProfile();
    }

    /**
     * Subscribes to DataChangeEvent only while the screen is in the foreground; the unregister in
     * onPause keeps the pair balanced.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: " + "ONRESUME");
        EventBus.getDefault().register(this);
        super.onResume();

        // Mobile data alone triggers the check here; showConnectionSuggestion itself only shows
        // the snackbar while the remote tab is current.
        if (CONNECTION_STATE_INT == NetworkUtilities.TYPE_MOBILE) {
            showConnectionSuggestion();
        }
        // Restarts the listener that onPause stopped; right after onCreate it returns at once
        // because the flag is still set.
        startTimerStateUDP();
        new AndroidRMigrationHelper(this).startMigration();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: " + "ONPAUSE");
        EventBus.getDefault().unregister(this);
        // Resets to the first tab each time the screen leaves the foreground, so it comes back on
        // the first tab of the strip.
        setCurrentTab(0);
        // Frees the UDP port while paused; onResume binds it again.
        stopTimerStateUDP();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate started: the presenter, the static contact task, mDNS, the HTTP
        // server service and both receivers. The NanoHttpd receiver is unregistered without a
        // check because onCreate always registers it.
        presenter.onStop();
        stopScheduledExecutorService();
        stopMulticast();
        if (!stopService(nanoHttpdIntent)) {
            Log.w(TAG, "onDestroy: wasn't able to stop/disable NanoHTTP Server Service...");
        }
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        unregisterReceiver(NanoHttpdBroadcastReceiver.getInstance());

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(getClass().getSimpleName(), "backstack: " + getFragmentManager().getBackStackEntryCount());
        // Pops one entry from the framework fragment manager's back stack when it has any; only an
        // empty stack lets the activity's default back handling run.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Walks the parallel permissions and grantResults arrays and records each outcome in a static
     * Constants flag. A denied storage permission opens the settings dialog, a denied contacts
     * permission shows a toast, and the camera result is recorded silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(getClass().getSimpleName(), "PERMISSION RESULT: " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
        switch (requestCode) {
            case ID_STORAGE_REQUEST_PERMISSION:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            showSettingsAlert(permission);
                            Constants.PERMISSION_STORAGE_GRANTED = false;
                        } else {
                            Constants.PERMISSION_STORAGE_GRANTED = true;
                        }
                    } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            Constants.PERMISSION_READ_CONTACTS = false;
                            createToast("Read Contacts permission not granted. Some functions may not work properly");
                        } else {
                            Constants.PERMISSION_READ_CONTACTS = true;
                        }
                    } else if (permission.equals(Manifest.permission.CAMERA)) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            Constants.PERMISSION_CAMERA = false;
                        } else {
                            Constants.PERMISSION_CAMERA = true;
                        }
                    }
                }
                break;
        }
        // Runs for every request code and every outcome, so the first timeline load happens here
        // whenever doCheckPermissions had to ask.
        updateTimeline();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called by the presenter with a loaded timeline, possibly more than once; each call reruns
     * these steps, but setupTabs and startContactTimer act only on the first one.
     */
    @Override
    public void onTimelineSet(int gymVersion, int week, int day, boolean fmEnabled) {
        if (splashScreen != null) {
            splashScreen.setVisibility(View.GONE);
        }

        setGYM_WEEK(gymVersion);
        setWEEK(week);
        setDAY(day);

        presenter.getExercises();

        // Reads schedules from the timeline held in Constants.TIMELINE_MODEL, which has to be set
        // by this point; shouldRestoreSession explains the time window.
        notifyRestoreSession = shouldRestoreSession(Constants.TIMELINE_MODEL.json.schedules);
        updates.showRestoreNotice(notifyRestoreSession);

        // Recomputes Constants.SHOW_AUTH_BUTTON from the timeline each time; auto-auth runs only
        // when it comes out true, and attemptAutoAuth throttles itself to one try per minute.
        checkAuthEnabled();
        if (Constants.SHOW_AUTH_BUTTON) {
            attemptAutoAuth();
        }

        isFmEnabled = fmEnabled;

        isFmEnabled = false;

        // Re-generate the tab buttons now the data has been loaded
        createTabButtons(true, true, isFmEnabled, true, true);
        // Comes after createTabButtons because the page listener maps pager positions to keys of
        // the freshly built tabMap.
        setupTabs();
        setCurrentTab(CURRENT_TAB);
        // Starts the 15-second polling only now, since ContactTimerTask reads the timeline hash
        // and the account's access code.
        startContactTimer();

        //To test if Crashlytics is working
        if (Fabric.isInitialized()) {
            Crashlytics.logException(new Throwable("This is sample logged throwable"));
        }
    }

    @Override
    public void onTimelineRequestError(String message, Throwable e) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (Fabric.isInitialized()) Crashlytics.logException(e);
    }

    @Override
    public void onTimelineUpgrade(String version, String accessCode) {
        presenter.getTimeline(version, accessCode);
    }

    @Override
    public void onWorkoutsSet() {
        // Lets the observers registered on Updates refresh once workout data is in place.
        updates.updateObservers();
    }

    @Override
    public void onPresenterError(Throwable e) {
        Log.e(TAG, "onPresenterError: ", e);
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onNetworkChange(int state, int stateMapped, String status) {
        CONNECTION_STATE_INT = state;
        CONNECTION_STATE_STR = status;
        Log.d(TAG, "state changed: " + state + ", WiFi Radio: " + NetworkUtilities.isWifiOn(getApplicationContext()));
        showConnectionSuggestion();
    }

    @Override
    public void onFranchiseeSettingConfig() {
        updates.setFranchiseeSetting();
    }

    /**
     * Builds fragments in the same order as tabMap (workout, remote, optional radio, support,
     * settings) and attaches them to the pager. Runs once: an already filled list makes it return.
     */
    private void setupTabs() {
        if (fragmentList != null) {
            if (fragmentList.size() != 0) {
                Log.d(TAG, "==== TABS ALREADY SET, RETURNING ====");
                return;
            }
            fragmentList.clear();
        }

        //Adding the fragments for the screens
        fragmentList.add(WorkoutFragment.newInstance(false).setUpdateListener(updates));
        fragmentList.add(RemoteFragment.newInstance(false).setUpdateListener(updates));
        if (isFmEnabled) fragmentList.add(FMFragment.newInstance(false).setUpdateListener(updates));
        fragmentList.add(HotlineIoFragment.newInstance(false));
        fragmentList.add(SettingsFragment.newInstance(false).setUpdateListener(updates));

        // Uses the support fragment manager, which owns the pager's fragments, rather than the
        // framework manager that onBackPressed checks.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive: with four tabs the limit is 4, so no fragment is destroyed when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Page changes come only from setCurrentTab calls, such as tab taps, not from swipes.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the position to a tab id by insertion order; with the radio tab off,
                // position 2 is support, which opens the FAQ screen, and position 3 is settings.
                Integer currentTabId = new ArrayList<>(tabMap.keySet()).get(position);
                Log.d(TAG, "onPageSelected: " + position + ", " + getString(currentTabId));

                if (currentTabId == R.string.support) {
                    Freshchat.showFAQs(BaseActivity.this);
                }

                if (currentTabId == R.string.settings) {
                    SettingsFragment.newInstance(false).updateTimerIp();
                }

                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Asks for storage, contacts and camera in a single request if any of the three is missing;
     * otherwise it records storage as granted, clears aged files in the video directory and loads
     * the timeline right away. When it has to ask, the load waits for onRequestPermissionsResult.
     */
    private void doCheckPermissions() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
        {

            Constants.PERMISSION_STORAGE_GRANTED = false;

            Log.d(getClass().getSimpleName(), "requesting permission...");
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CAMERA},
                    ID_STORAGE_REQUEST_PERMISSION
            );
        } else {
            Log.d(getClass().getSimpleName(), "Storage Access Permitted...");
            Constants.PERMISSION_STORAGE_GRANTED = true;
            Utilities.processAgedFiles(Constants.DIR_VIDEO);
            updateTimeline();
        }
    }

    /**
     * Rebuilds tabMap and the strip from scratch; each flag adds one entry in a fixed order, so a
     * tab's index is its position among the enabled ones. With every flag set except showFM:
     * workout 0, remote 1, support 2, settings 3.
     */
    private void createTabButtons(boolean showWorkouts,
                                  boolean showRemote,
                                  boolean showFM,
                                  boolean showSupport,
                                  boolean showSettings) {
        tabMap = new LinkedHashMap<>();
        if (showWorkouts) tabMap.put(R.string.workout, R.drawable.ic_workout);
        if (showRemote) tabMap.put(R.string.remote, R.drawable.ic_remote);
        if (showFM) tabMap.put(R.string.radio, R.drawable.ic_fmradio);
        if (showSupport) tabMap.put(R.string.support, R.drawable.ic_support);
        if (showSettings) tabMap.put(R.string.settings, R.drawable.ic_settings);

        if (tabHolderLayout != null) tabHolderLayout.removeAllViews();
        if (tabMap != null) {
            int ndx = 0;
            for (Map.Entry<Integer, Integer> entry : tabMap.entrySet()) {
                View tabItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item, null);
                // Zero width with weight 1 gives every tab an equal share of the strip's width.
                tabItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                ImageView tabImage = tabItem.findViewById(R.id.tabImage);
                tabImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), entry.getValue()));

                TextView tabText = tabItem.findViewById(R.id.tabText);
                tabText.setText(entry.getKey());

                if (tabHolderLayout != null) tabHolderLayout.addView(tabItem);
                // The listener captures this final copy; capturing ndx itself would not compile,
                // since ndx keeps changing.
                final int tabNdx = ndx;
                tabItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setCurrentTab(tabNdx);
                    }
                });
                ndx++;
            }
        }
    }

    /**
     * Stores the default display's size in pixels in Constants so other classes can size their
     * layouts.
     */
    private void getScreenDimensionProfile() {
        //getting the screen dimension via Window Manager
        int width;
        int height;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        Log.e("Width", "" + width);
        Constants.SCREEN_DISPLAY_WIDTH_PX = width;
        Log.e("height", "" + height);
        Constants.SCREEN_DISPLAY_HEIGHT_PX = height;
    }

    /**
     * Listens for connectivity changes; NetworkChangeReceiver reports them back through
     * onNetworkChange.
     */
    private void registerNetworkConnectionReceiver() {
        Log.d(TAG, "register receiver...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Shows an indefinite snackbar suggesting a better connection only while the remote tab is
     * current and the state is mobile, not connected or -1. Wi-Fi dismisses it on that tab, and
     * any other tab dismisses it if shown.
     */
    private void showConnectionSuggestion() {
        final View v = findViewById(R.id.pagerCoordinator);
        // CURRENT_TAB has to be a valid index into tabMap, otherwise get throws
        // IndexOutOfBoundsException.
        if (new ArrayList<>(tabMap.keySet()).get(CURRENT_TAB) == R.string.remote) {
            // Created once and reused, so repeated calls re-show the same bar instead of stacking
            // new ones.
            if (snackbar == null) {
                snackbar = Snackbar.make(v, R.string.connection_suggestion, Snackbar.LENGTH_INDEFINITE);
            }

            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });

            // The isShown check stops a visible bar from being shown again on each network event.
            if (snackbar != null && !snackbar.isShown() && (CONNECTION_STATE_INT == NetworkUtilities.TYPE_MOBILE || CONNECTION_STATE_INT == NetworkUtilities.TYPE_NOT_CONNECTED || CONNECTION_STATE_INT == -1)) {
                Log.d(TAG, "show snackbar");
                snackbar.show();
            } else {
                if (CONNECTION_STATE_INT == NetworkUtilities.TYPE_WIFI) {
                    snackbar.dismiss();
                }
            }
        } else {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
    }

    /**
     * Moves the pager, records the index, and marks the matching strip child; the snackbar check
     * runs even when the pager is null.
     */
    private void setCurrentTab(int val) {
        if (viewPager != null) {
            Log.d("Debug", "setting current tab " + CURRENT_TAB + " -> " + val);
            viewPager.setCurrentItem(val, true);
            CURRENT_TAB = val;
            unselectAllTabs();
            // Makes only the child at val show its selector; an index past the last child leaves
            // every selector hidden.
            for (int btn = 0; btn < tabHolderLayout.getChildCount(); btn++) {
                if (btn == val) {
                    View tab = tabHolderLayout.getChildAt(btn);
                    View tabSelector = tab.findViewById(R.id.tabSelector);
                    tabSelector.setVisibility(View.VISIBLE);
                } else {
                    View tab = tabHolderLayout.getChildAt(btn);
                    View tabSelector = tab.findViewById(R.id.tabSelector);
                    tabSelector.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Log.w("Warning", "ViewPager is null!");
        }

        showConnectionSuggestion();
    }

    /**
     * Resets every tab's background to the normal drawable before setCurrentTab marks the chosen
     * one.
     */
    private void unselectAllTabs() {
        for (int i = 0; i < tabHolderLayout.getChildCount(); i++) {
            tabHolderLayout.getChildAt(i).setBackground(ContextCompat.getDrawable(this, R.drawable.tab_normal));
        }
    }

    /**
     * First run comes 1 second after start, then every 15 seconds; each run launches a
     * ContactTimerTask unless Constants.PAUSE_CONTACT_SCREEN is set. stopScheduledExecutorService
     * cancels it.
     */
    private void startContactTimer() {
        if (!hasStartedContactTask) {
            hasStartedContactTask = true;

            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            future = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!Constants.PAUSE_CONTACT_SCREEN) {
                        Log.d(getClass().getSimpleName(), "Contacting timer screen...");
                        new ContactTimerTask().execute();
                    } else {
                        Log.d(TAG, "run: PAUSE CONTACT SCREEN");
                    }
                }
            }, 1, 15, TimeUnit.SECONDS);
        }
    }

    /**
     * Starts the HTTP server service and registers its broadcast receiver, which only logs the
     * messages it gets; onDestroy stops and unregisters both.
     */
    private void initializeNanoHttpdManager() {
        nanoHttpdIntent = new Intent(this, NanoHttpdService.getInstance().getClass());
        startService(nanoHttpdIntent);

        NanoHttpdBroadcastReceiver nanoHttpdBroadcastReceiver = NanoHttpdBroadcastReceiver.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NanoHttpdBroadcastReceiver");
        nanoHttpdBroadcastReceiver.setCallback(new NanoHttpdCallback() {
            @Override
            public void onMessageReceived(String message) {
                Log.d(TAG, "NANO Rcv: " + message);
            }
        });
        // On API 33 and up, registration takes an export flag; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(nanoHttpdBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nanoHttpdBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Sets up the chat SDK with the app id and key from string resources, camera capture and
     * gallery picks enabled, then attaches the account's user details.
     */
    private void initFreshChat() {
        FreshchatConfig freshchatConfig = new FreshchatConfig(getResources().getString(R.string.freshchat_appid), getResources().getString(R.string.freshchat_appkey));
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
        initFreshChatUserInfo();
    }

    /**
     * Copies name, email and phone from Constants.USER_ACCOUNT_MODEL; if that model is missing,
     * the NullPointerException is printed and the SDK keeps its current user.
     */
    private void initFreshChatUserInfo() {
        try {
            FreshchatUser user = Freshchat.getInstance(this).getUser();
            user.setFirstName(Constants.USER_ACCOUNT_MODEL.name);
            user.setEmail(Constants.USER_ACCOUNT_MODEL.email);
            user.setPhone(Constants.USER_ACCOUNT_MODEL.phoneCode, Constants.USER_ACCOUNT_MODEL.contactNum);

            Freshchat.getInstance(getApplicationContext()).setUser(user);

        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * UDP connection
     */
    private void startTimerStateUDP() {
        if (doListenUDP) {
            // onCreate has started it and onResume follows: one listener holds the port.
            return;
        }
        Log.e("UDPTEST", "Starting UDP listening thread");
        try {
            // Set before the thread starts so its loop runs; stopTimerStateUDP clears it so the
            // loop ends once the socket closes.
            doListenUDP = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    DatagramSocket socket = null;
                    try {
                        // Keep a socket open to listen to all the UDP trafic that is destined for this port
                        socket = stateSocket = new DatagramSocket(9877);
                        // One 1024-byte buffer serves every packet; a longer datagram is cut to
                        // 1024 bytes, and getLength gives how much of the buffer this packet
                        // filled.
                        byte[] buf = new byte[1024];
                        while (doListenUDP) {
                            DatagramPacket udpPacket = new DatagramPacket(buf, buf.length);
                            // Blocks until a packet arrives; when stopTimerStateUDP closes the
                            // socket, this throws and the thread leaves through the IOException
                            // catch.
                            stateSocket.receive(udpPacket);
                            // Decodes the bytes with the platform's default charset.
                            String strReceived = new String(buf, 0, udpPacket.getLength());

                            // Null once stopTimerStateUDP has run, so a packet arriving during
                            // shutdown is read and then ignored.
                            if (udpMessagingCallback != null) {
                                Log.d(getClass().getSimpleName(), "RECEIVED UDP PACKET FROM " + udpPacket.getAddress());
                                try {
                                    udpMessagingCallback.onMessageReceived(strReceived, udpPacket.getAddress().toString());
                                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                                    // A packet with fewer than 13 fields, or with non-numeric
                                    // timer fields, is logged and dropped, and the loop keeps
                                    // listening.
                                    Log.w(TAG, "Malformed UDP message: " + strReceived);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Also catches the exception thrown when the socket closes or the port is
                        // already bound, which ends the thread.
                        e.printStackTrace();
                    } finally {
                        // A socket bound after stopTimerStateUDP ran is closed here, so the port is free again.
                        if (socket != null) {
                            socket.close();
                        }
                    }
                }
            };

            // Splits the message on '|'; field 0 is skipped and fields 1 to 12 are read, so at
            // least 13 fields are needed. Splitting "x|2|..." gives timer state 2 at index 1.
            udpMessagingCallback = new UDPListener.UDPMessaging() {
                @Override
                public void onMessageReceived(String message, String ipAddress) {
                    String[] data = message.split("\\|");
                    final String finalData = "UDP MESSAGE from ["+ipAddress+"]: \n" +
                            "[1]TIMER STATE: "+data[1]+ "\n" +
                            "[2]CURRENT TIME: "+data[2]+ "\n" +
                            "[3]SYSTEM TIME: "+data[3]+ "\n" +
                            "[4]TIMELINE HASH: "+data[4]+ "\n" +
                            "[5]APK VERSION: "+data[5] + "\n" +
                            "[6]IP SHORT LIST: " + data[6] + "\n" +
                            "[7]EXPECTED TIME: " + data[7] + "\n" +
                            "[8]GYM HASH: " + data[8] + "\n" +
                            "[9]CURRENT VOLUME: " + data[9] + "\n" +
                            "[10]SESSION ID: " + data[10] + "\n" +
                            "[11]SESSION LENGTH: " + data[11] + "\n" +
                            "[12]SCREEN PLAYER: " + data[12];

                    Log.e(TAG, "!!!!!! hello udp message : " + finalData);

                    // These parses run on the listener thread; a bad value throws back to the
                    // catch around the callback.
                    final int timerState = Integer.parseInt(data[1]);
                    final float currentTime = Float.parseFloat(data[2]);
                    final long systemTime = Long.parseLong(data[3]);
                    final String timelineHash = data[4];
                    final String apkVersion = data[5];
                    final String ipList = data[6];
                    final String volume = data[9];

                    // Field 8 has to equal the access code as well, so packets carrying another
                    // gym's code are dropped.
                    if (Constants.ACCESS_CODE.equals("") || !data[8].equals(Constants.ACCESS_CODE)) {
                        //Do nothing if gym has not been initialized yet. Typically the test params using initial showTimer values than will
                        // mess with the state variables
                        return;
                    }

                    // Views and Updates are touched only on the main thread; the parsed values go
                    // in as final locals.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the debug overlay only for a test studio; everywhere else it
                            // stays hidden.
                            if (Constants.TIMELINE_MODEL != null && Constants.TIMELINE_MODEL.json.franchisee.testStudio) {
                                debuggerView.setVisibility(View.VISIBLE);
                                debuggerView.setText(Utilities.getDebuggerInfo() + "\n" + finalData + "\n" + "IP ADDRESS: " + Utilities.getIPAddress(BaseActivity.this));
                            } else {
                                debuggerView.setVisibility(View.GONE);
                            }

                            // Order matters for observers: screen states, then UI state, then the
                            // full update as strings with the current screen player.
                            updates.setScreenStates(ipList);
                            updates.setUIState(timerState);
                            updates.onUDPUpdates(
                                    String.valueOf(timerState),
                                    String.valueOf(currentTime),
                                    String.valueOf(systemTime),
                                    timelineHash,
                                    apkVersion,
                                    ipList,
                                    volume,
                                    String.valueOf(Constants.SCREEN_PLAYER)
                            );
                        }
                    });
                }
            };

            // A new thread each time the listener starts; stopTimerStateUDP ends it by closing the
            // socket.
            listeningThread = new Thread(r);
            listeningThread.start();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Clears the flag, then closes the socket so the blocked receive throws and the thread ends;
     * interrupt alone doesn't unblock a DatagramSocket receive. If the thread or socket doesn't
     * exist yet, the thrown exception is only reported, and the flag is already false, so a later
     * start works.
     */
    private void stopTimerStateUDP() {
        Log.e("UDPTEST", "Closing UDP listening thread");
        try {
            doListenUDP = false;
            listeningThread.interrupt();
            udpMessagingCallback = null;
            stateSocket.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Stops mDNS if the helper exists; safe to call from both onDestroy and the logout listener.
     */
    private void stopMulticast() {
        if (multiCast != null) {
            multiCast.stopMDNS();
        }
    }

    /**
     * Signed offset in seconds from now to the latest schedule at or before now, as set by
     * shouldRestoreSession.
     */
    private long mostRecentsched = 0L;

    /**
     * Finds the schedule timestamp closest to now without being in the future and compares how
     * long ago it was with the timeline's size. With now = 10000 and keys 9000, 9800 and 10500,
     * the offsets are -1000, -200 and 500; -200 is kept, so with 300 timeline entries the result
     * is true (200 <= 300).
     */
    private boolean shouldRestoreSession(LinkedHashMap<Long, String> schedules) {
        // Marks that no past schedule has been found; its absolute value, Long.MAX_VALUE, fails
        // the size test, so an empty map or one with only future schedules returns false.
        mostRecentsched = -Long.MAX_VALUE;
        for (Map.Entry<Long, String> entry : schedules.entrySet()) {
            // Current time in seconds, to compare with the schedule timestamps
            long newDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;

            // Zero or below for schedules at or before now; only those can replace the current
            // best.
            long result = entry.getKey() - newDate;
            if (result > mostRecentsched && result <= 0) {
                mostRecentsched = result;
            }
        }

        Log.e(TAG, "recent class happened last " + Math.abs(mostRecentsched) + " ago");

        // Relies on Constants.TIMELINE_MODEL and its timeline list being set, as they are when
        // onTimelineSet calls this.
        if (Math.abs(mostRecentsched) <= Constants.TIMELINE_MODEL.json.timeline.size()) {
            Log.e(TAG, "you should restore session here..." + Math.abs(mostRecentsched) + "|" + Constants.TIMELINE_MODEL.json.timeline.size());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Auto-authentication stuff - START
     */

    private void checkAuthEnabled() {
        // Reset first, so a missing dependency block or any parse error leaves the button off.
        Constants.SHOW_AUTH_BUTTON = false;

        if (Constants.TIMELINE_MODEL.json.tv_dependencies != null &&
                Constants.TIMELINE_MODEL.json.tv_dependencies.exp_list != null &&
                Constants.TIMELINE_MODEL.json.tv_dependencies.exp_list.description != null) {
            try {
                // The description field holds a JSON document stored as a string, so it is parsed
                // on its own.
                JSONObject desc = new JSONObject(Constants.TIMELINE_MODEL.json.tv_dependencies.exp_list.description);
                if (!desc.isNull("tv_authentication")) {
                    // A missing inner object or key throws JSONException before the assignment,
                    // which leaves the flag false.
                    Constants.SHOW_AUTH_BUTTON = desc.getJSONObject("tv_authentication").getBoolean("tv_controller_show_authenticate");
                }
            } catch (JSONException e) {
                Log.e("AUTHTEST", "Error converting description to JSON");
            }
        }
    }

    /**
     * Collects screens that recently reported an "expiring" or "none" auth status, then requests
     * that many tokens in batches of up to five. The tokens come back through batchTokenCallback,
     * which calls sendAutoAuth.
     */
    private void attemptAutoAuth() {
        long timeNow = System.currentTimeMillis();
        // At most one attempt per 60000 ms; calls inside that window return without doing
        // anything.
        if (timeNow - this.lastAuthAttemptTs < 60000) {
            return;
        }

        lastAuthAttemptTs = timeNow;
        // Replaced on each attempt, so sendAutoAuth matches tokens against this attempt's
        // candidates only.
        ipList = new ArrayList<>();

        // Check all screen timestamps to see if any of them are making an authentication request
        if (Constants.TIMELINE_MODEL.ip_list != null) {
            for (String key : Constants.TIMELINE_MODEL.ip_list.keySet()) {
                // Each key's screen entries, from Utilities.getScreenData.
                TimelineModel.IpListScreen[] screens = Utilities.getScreenData(key);
                if (screens != null) {
                    long latestTs = -1;
                    String foundIp = null;
                    String foundAuthStatus = null;
                    for (TimelineModel.IpListScreen screen : screens) {
                        // Don't use timestamps from player
                        if (screen.id == 4) {
                            continue;
                        }

                        // Keeps the entry with the newest timestamp; the strict comparison means a
                        // tie keeps the first one seen.
                        if (screen.timestamp > latestTs) {
                            latestTs = screen.timestamp;
                            foundIp = screen.ip;
                            foundAuthStatus = screen.authStatus;
                        }
                    }

                    // The newest entry has to have an address, be less than 15 * 60 = 900 behind
                    // the timeline's current timestamp, and report "expiring" or "none".
                    if (foundIp != null &&
                            Constants.TIMELINE_MODEL.currenttimestamp - latestTs < 15 * 60L &&
                            foundAuthStatus != null &&
                            (foundAuthStatus.equals("expiring") || foundAuthStatus.equals("none"))) {
                        ipList.add(foundIp);
                        Log.e("AutoAuth", "Found candidate auto-auth TV: " + foundIp);
                    }
                }
            }
        }

        if (ipList.isEmpty()) {
            Log.d("AutoAuth", "No candidate IPs found");
            return;
        }

        // Logged with a new Exception so the log carries the call stack.
        Log.e(this.getClass().getName(), "Attempting Auto-Linking", new Exception("Attempting Auto-Linking"));

        // Expects exactly two parts, username then password; any other count stops the attempt.
        final String creds[] = Utilities.getCredentials(this);
        if (creds.length != 2) {
            Log.e("AutoAuth", "Error splitting creds");
            return;
        }

        // Splits the count into requests of at most 5. For 12 IPs the first batch is 5 with 7
        // left, then 5 with 2 left, then 2 with 0 left; 5 or fewer IPs mean a single request.
        int remainingCount = ipList.size();
        int batchSize = remainingCount;
        if (batchSize > 5) {
            remainingCount = batchSize - 5;
            batchSize = 5;
        } else {
            remainingCount = 0;
        }

        sendBatchRequest(creds, batchSize);

        // Break the request into batches of max 5 at a time
        while (remainingCount > 0) {
            batchSize = remainingCount;
            if (batchSize > 5) {
                remainingCount = batchSize - 5;
                batchSize = 5;
            } else {
                remainingCount = 0;
            }

            sendBatchRequest(creds, batchSize);
        }
    }

    // Auth API callbacks
    private final Callback<ResponseBody> batchTokenCallback = new Callback<ResponseBody>() {
        // Reads the JSON body, checks its own statusCode, and appends either the tokens array or a
        // single token and refresh-token pair, then tries to send. Parse errors are printed and
        // reported.
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                try {
                    // The body can be read only once, so it is turned into a string a single time
                    // here.
                    JSONObject result = new JSONObject(response.body().string());
                    // The statusCode inside the JSON body is checked apart from the HTTP status
                    // that isSuccessful already tested.
                    if (result.getInt("statusCode") == 200) {
                        Log.d("AutoAuth", "onResponse: BATCH TOKEN SUCCESS");

                        JSONObject data = result.getJSONObject("result");
                        JSONArray tokens = data.optJSONArray("tokens");
                        // Replies without a tokens array carry one token and refresh token
                        // directly under result.
                        if (tokens == null) {
                            Log.e("AutoAuth", "No tokens array");
                            String token = data.getString("token");
                            String refreshToken = data.getString("refreshToken");
                            tokenList.add(token);
                            refreshTokenList.add(refreshToken);
                        } else {
                            for (int i = 0; i < tokens.length(); ++i) {
                                JSONObject tokenData = (JSONObject)tokens.get(i);
                                tokenList.add(tokenData.getString("token"));
                                refreshTokenList.add(tokenData.getString("refreshToken"));
                            }
                        }

                        Log.e("AutoAuth", "We got this many tokens: " + tokenList.size());
                        // Sends only when the token count matches the number of candidate IPs, so
                        // earlier batch replies just accumulate.
                        sendAutoAuth();
                    } else {
                        // Routes an unexpected status code to onFailure so it gets the same
                        // reporting.
                        this.onFailure(call, new Throwable("Response is invalid or false. Please re-try"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) Crashlytics.logException(e);
                }
                Log.e("AutoAuth", "We got this many tokens: " + tokenList.size());
            } else {
                Log.e("AutoAuth", "onResponse: BATCH TOKEN FAILED");
            }
        }

        // Reports network or conversion failures; no retry is made and the collected tokens stay
        // as they are.
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (Fabric.isInitialized()) Crashlytics.logException(t);
            Log.e("AutoAuth", "BATCH TOKEN EXCEPTION: " + t.getMessage() + " ");
        }
    };

    // TV-side callbacks
    private static class PostJwtAsync extends AsyncTask<Void, Void, String> {
        private String ip;
        private JSONObject json;

        public PostJwtAsync(String ip, JSONObject json) {
            this.ip = ip;
            this.json = json;
        }

        /**
         * Posts the JSON to the screen's server on port 12345 and returns its reply text; only a
         * reply equal to "success", ignoring case, is logged as a successful push.
         */
        @Override
        protected String doInBackground(Void... strings) {
            String response = Utilities.sendHttpPostRequestJsonEntity("http://" + ip + ":12345",
                    false,
                    null,
                    "POST",
                    this.json,
                    null);
            Log.d("AutoAuth", "Response POST: " + response);

            if(response.equalsIgnoreCase("success")){
                Log.d("AutoAuth", "Token push success");
            }else{
                Log.d("AutoAuth", "Token push failed");
            }
            return response;
        }

        /**
         * Runs on the main thread once the post finishes and only logs the reply.
         */
        @Override
        protected void onPostExecute(String response){
            Log.e("AutoAuth", "Auto-Auth sent, result: " + response);
        }
    }

    /**
     * Pairs each candidate IP with one token and refresh-token pair and posts them to that screen.
     */
    private void sendAutoAuth() {
        // Waits until all three lists are the same size. With 7 IPs, the reply with 5 tokens
        // returns here; the 2-token reply, whichever order they arrive in, brings the count to 7
        // and everything is sent.
        if (ipList.size() != tokenList.size() || tokenList.size() != refreshTokenList.size()) {
            return;
        }

        for (String ip : ipList) {
            JSONObject authJson = new JSONObject();
            try {
                // Each IP takes the head pair, which is then removed, so the lists drain to empty;
                // IPs A and B with tokens t1 and t2 send t1 to A and t2 to B.
                if (tokenList.size() > 0 && refreshTokenList.size() > 0) {
                    authJson.put("auth", tokenList.get(0));
                    authJson.put("refresh", refreshTokenList.get(0));
                    tokenList.remove(0);
                    refreshTokenList.remove(0);
                }

                // Each post runs as its own AsyncTask, queued on AsyncTask's default executor.
                PostJwtAsync postTask = new PostJwtAsync(ip, authJson);
                postTask.execute();
            } catch (JSONException e) {
                Log.e("AutoAuth", "JSON exception when building auth request: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a password-grant body with the stored credentials, three scopes (one of them tied to
     * Constants.ACCESS_CODE) and the number of tokens wanted, then sends it asynchronously to the
     * auth API.
     */
    private void sendBatchRequest(String[] creds, int batchSize) {
        JSONObject body = new JSONObject();
        JSONArray scopes = new JSONArray();

        try {
            body.put("grant_type", "password");
            body.put("username", creds[0]);
            body.put("password", creds[1]);
            body.put("provider", "f45:matrix");

            scopes.put("lionheart:users:read");
            scopes.put("lionheart:sessions:write");
            scopes.put("studio:" + Constants.ACCESS_CODE);
            body.put("scopes", scopes);

            body.put("count", batchSize);
        } catch (JSONException e) {
            // no JSON exception in real life
        }

        final String apiBaseUrl = "https://auth.studio-api.example/";
        // The Retrofit instance comes from RestAPIManager for this base URL.
        Retrofit retrofit = RestAPIManager.getInstance(this).getRetrofit(apiBaseUrl);
        RestAPIService restAPIService = retrofit.create(RestAPIService.class);
        Call<ResponseBody> call = restAPIService.getBatchTokens(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
        // Asynchronous; all batches share one callback, which appends to the same token lists.
        call.enqueue(batchTokenCallback);
    }

    /**
     * Auto-authentication stuff - END
     */

    /**
     * EVENT-BUS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRequired(DataChangeEvent event) {
        // Delivered on the main thread, and only while the screen is in the foreground; an event
        // asking for a refresh reloads the timeline.
        if (event.isRequireFresh()) {
            Log.d(TAG, "DataChangeEvent UPDATE TIMELINE");
            updateTimeline();
        } else {
            Log.d(TAG, "onRefreshRequired is false BUT something is changed" );
        }
    }

    /**
     * Scheduled executor service instance
     */
    public static void stopScheduledExecutorService() {
        // Cancels with interruption and shuts the executor down; it does nothing unless a task was
        // scheduled, and a later startContactTimer on this activity won't reschedule because
        // hasStartedContactTask stays true.
        if (future != null) {
            future.cancel(true);
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
            }
        }
    }

    /**
     * Required by the view interface; this screen does no work for it.
     */
    @Override
    public void getWorkoutInfoVideoAndThumbnailVimeo(TimelineModel timelineObject) {
    }

    /**
     * Static so callers outside this activity can set the shared state; unlike onNetworkChange, it
     * doesn't re-check the snackbar.
     */
    public static void setConnectionState(int state, String status, int bandwidth) {
        CONNECTION_STATE_INT = state;
        CONNECTION_STATE_STR = status;
        Log.d(TAG, "connection changed: " + CONNECTION_STATE_STR + " - " + CONNECTION_STATE_INT);
    }

    /**
     * Refresh
     *
     * @param screenIp
     */
    public void refresh(final String screenIp) {
        // log user action
        Utilities.postLogs("Reboot", "TimerActivity.java");
        // Sends a reboot GET to the screen's port 12345 on a separate thread, since network calls
        // aren't allowed on the main thread; the reply is ignored.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.e(this.getClass().getSimpleName(), "http://" + screenIp + ":12345/?message=reboot");
                Utilities.sendHttpRequest("http://" + screenIp + ":12345/?message=reboot",
                        false, null, "GET", null, false, null, null);
            }
        });
        thread.start();
    }

    /**
     * ShowTimer alert if user click never ask again
     * on universal permission already not granted
     */
    public void showSettingsAlert(String type) {
        // Explains why storage is needed and offers to open this app's details page in system
        // settings; Ignore just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Permission");
        alertDialogBuilder.setMessage(getResources().getString(R.string.permission_storage_required));

        alertDialogBuilder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings screen at this app's own details page.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }
        });

        alertDialogBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Timer contact Asynchronous task
     */
    private class ContactTimerTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Returns 1 when the timeline is unchanged and the screen replied with a non-empty hash, 2
         * when the timeline hash changed, and 0 when contact failed, an exception was thrown, or
         * the reply hash was empty.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Get this device's IP address
                String ipAddress = Utilities.getIPAddress(BaseActivity.this);
                // Lower-cased network name; on Wi-Fi it gets extra network info after a colon
                // before being URL-encoded.
                String network = NetworkUtilities.getConnectivityStatusString(BaseActivity.this).toLowerCase();
                if (network.equalsIgnoreCase("wifi")) {
                    network += ":" + NetworkUtilities.getExtraNetworkInfo(BaseActivity.this);
                }

                //Get latest timeline by contacting the timeline api
                String json = Utilities.sendHttpRequest("https://timeline.studio-api.example/v" + Constants.TIMELINE_VERSION
                        + "/timeline/" + Constants.USER_ACCOUNT_MODEL.gymAccessCode
                        + "?hash=" + Constants.TIMELINE_MODEL.hash
                        + "&ipcontroller=" + NetworkUtilities.getNiceIPAddress(BaseActivity.this)
                        + "&uuid=" + URLEncoder.encode(Utilities.getCredentials(BaseActivity.this)[0], "utf-8")
                        + "&network=" + URLEncoder.encode(network, "utf-8")
                        + "&apk=" + URLEncoder.encode("3.10.9", "utf-8")
                        + "&dongleVersion=" + URLEncoder.encode(Build.MODEL, "utf-8")
                        + "&dongleRom=" + Build.VERSION.SDK_INT,
                        false, null, "GET", null, false, null, null);

                Gson gson = new Gson();
                // A null reply or parse result throws in the code below and ends in the catch,
                // which returns 0.
                TimelineModel timer = gson.fromJson(json, TimelineModel.class);
                // Two reply shapes: the older ip array or the ip_list map; either one updates
                // Constants.TIMER_IP.
                if (timer.ip_list == null) {
                    // Fallback when the response has no ip_list
                    Constants.TIMELINE_MODEL.ip = timer.ip;

                    for (ScreenTimestampModel screen : timer.ip) {
                        // The first entry with screen id "0" gives the timer IP; if none matches,
                        // the old value stays.
                        if (screen.screen_id.equals("0")) {
                            Constants.TIMER_IP = screen.screen_ip;
                            break;
                        }
                    }
                } else {
                    Constants.TIMELINE_MODEL.ip_list = timer.ip_list;

                    // Keeps the newest entry for screen "0"; the >= comparison means a tie takes
                    // the later entry.
                    TimelineModel.IpListScreen[] screens = Utilities.getScreenData("0");
                    if (screens != null) {
                        long latestTs = -1;
                        String foundIp = null;
                        for (TimelineModel.IpListScreen screen : screens) {
                            if (screen.timestamp >= latestTs) {
                                latestTs = screen.timestamp;
                                foundIp = screen.ip;
                            }
                        }

                        Constants.TIMER_IP = foundIp;
                    } else {
                        Log.d(TAG, "MASTER SCREEN DATA IS NULL!");
                    }
                }

                // A reply without a timeline body, or with an unchanged hash, counts as no update.
                // The controller then sends its own address to the screen from getScreenIp(4) and
                // stores that reply's message field in Constants.HASH.
                if (timer.json == null || timer.hash.equals(Constants.TIMELINE_MODEL.hash)) {
                    //Hash not changed therefore still valid timeline
                    String message = Utilities.sendHttpRequest("http://" + Utilities.getScreenIp(4) + ":12345/?message=controller&ip=/" + ipAddress, false, null, "GET", null, false, null, null);
                    JSONObject json_data = new JSONObject(message);
                    Constants.HASH = json_data.getString("message");
                    if (!TextUtils.isEmpty(Constants.HASH)) {
                        Log.e(TAG, "check showTimer");
                        return 1;
                    }
                } else {
                    // Hash changed, download new timeline
                    return 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Runs on the main thread after each contact attempt: it schedules two multicast steps,
         * then sets the timer view and the updating view from the result code.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Constants.DOWNLOADING = false;
            Log.i(TAG, "ContactTimerTask.onPostExecute" + Constants.SET_OFFLINE_MODE);
            // Created on the main thread, so both delayed runnables run there: the request after 1
            // second, then the offline or normal reply after 2 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "Sending request to known devices.");
                        if (multiCast != null) {
                            multiCast.sendRequest();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Constants.SET_OFFLINE_MODE) {
                            Log.i(TAG, "Sending offline request to known devices." + String.valueOf(multiCast));
                            if (multiCast != null) {
                                multiCast.replyOfflineRequest();
                            }
                        } else {
                            Log.i(TAG, "Sending request to known devices." + String.valueOf(multiCast));
                            if (multiCast != null) {
                                multiCast.replyRequest();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);

            // 1 shows the timer, 2 shows a download notice and reloads the timeline, and anything
            // else shows the connecting notice.
            if (result == 1) {
                // Contact successful
                updates.showTimer(true);
                updates.showUpdatingView(false, null);
            } else if (result == 2) {
                // New timeline
                updates.showTimer(false);
                updates.showUpdatingView(true, getString(R.string.download_timeline));
                updateTimeline();
            } else {
                // Contact failed
                updates.showTimer(false);
                updates.showUpdatingView(true, getString(R.string.connecting_to_timer));
            }

            // As in showConnectionSuggestion, CURRENT_TAB has to be a valid index into tabMap.
            int currentTabId = new ArrayList<>(tabMap.keySet()).get(CURRENT_TAB);
            if (currentTabId == R.string.settings) {
                SettingsFragment.newInstance(false).updateTimerIp();
            }
        }
    }


    /**
     * WEEKS
     */
    public void updateWeeks() {
        // Tells Updates observers to refresh; callable from fragments that change the shown week.
        updates.updateObservers();
    }


    /**
     * Update TIMELINE from the timeline api
     */
    public void updateTimeline() {
        // Asks the presenter for the timeline, whose result comes back through onTimelineSet or
        // onTimelineRequestError.
        Log.d(TAG, "-------------- updateTimeline --------------");

        if (Constants.USER_ACCOUNT_MODEL != null) {
            if (presenter != null) {
                presenter.getTimeline(Constants.TIMELINE_VERSION, Constants.USER_ACCOUNT_MODEL.gymAccessCode);
            } else {
                Log.e(TAG, "updateTimeline: PRESENTER IS NULL!");
            }
        } else {
            // With no account loaded: stops the contact task, opens the login screen and closes
            // this one.
            stopScheduledExecutorService();
            startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Requires the application class to be F45Power, otherwise the cast throws ClassCastException.
     */
    public DaoSession getF45PowerDaoSession() {
        F45Power app = (F45Power) getApplication();
        return app.getDaoSession();
    }

    /**
     * Long toast; used for the contacts-denied notice.
     */
    private void createToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Callback that lets other code close this screen on logout.
     */
    public interface OnUserInteraction {
        void onUserLogout();
    }

    /**
     * Static so other classes can reach the listener installed in onCreate; each new instance
     * replaces it.
     */
    public static OnUserInteraction onUserInteraction;
}
