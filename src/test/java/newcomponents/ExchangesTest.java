/*
 * Robolectric tests of what the main screen exchanges with the studio's backend and TVs once
 * logged in. They cover contact with the player TV and the timeline reload when the backend's hash
 * changes, and the multicast request and reply. They also cover broadcasts relayed to
 * NanoHttpdBroadcastReceiver, timer-state datagrams on UDP port 9877, token batches for screens
 * awaiting authentication, the connection hint and the permission request. The tests share static
 * state in Constants with the app and assign the inherited backend, tvs and main fields, which the
 * base class's after-method closes.
 */
package newcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class ExchangesTest extends StandInCase {

    /**
     * Holds the monitor of the TV's command list while streaming it, so any writer that locks the
     * same list cannot change it mid-scan; a null entry counts as no match.
     */
    private static boolean asked(Tvs.Tv tv, String command) {
        synchronized (tv.commands()) {
            return tv.commands().stream().anyMatch(c -> c != null && c.startsWith(command));
        }
    }

    @Test
    public void contactAsksThePlayerAndReloadsTheTimelineWhenItsHashChanges() throws Exception {
        // The TVs are started before login so the player screen is there for the app's first
        // contact.
        tvs = Tvs.start(backend, "ADMIN01");
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");

        Waits.until(() -> asked(tvs.screen("4"), "controller"));
        // The backend's hash equals the app's Constants.HASH only once the app holds the studio's
        // current data.
        Waits.until(() -> backend.hash("ADMIN01").equals(Constants.HASH));
        // Changing the franchisee notes changes the studio data, so the backend's hash moves away
        // from the one the app holds.
        backend.studio("ADMIN01").getAsJsonObject("franchisee").addProperty("notes", "Bring towels");
        String changed = backend.hash("ADMIN01");

        // Passes only once a later contact has noticed the new hash and the reloaded timeline
        // model carries it.
        Waits.until(() -> changed.equals(Constants.TIMELINE_MODEL.hash), 25000);
        assertEquals("Bring towels", Constants.TIMELINE_MODEL.json.franchisee.notes);
        assertEquals("127.0.0.2", Constants.TIMER_IP);
    }

    @Test
    public void afterEachContactTheTvsHearTheRequestAndTheReplyOnTheMulticastGroup() throws Exception {
        tvs = Tvs.start(backend, "ADMIN01");
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");

        // Both messages must name the studio's access code, ADMIN01, after their "request" or
        // "reply" prefix.
        Waits.until(() -> has(tvs.multicastReceived(), "request|ADMIN01|") && has(tvs.multicastReceived(), "reply|ADMIN01|"), 20000);
    }

    private static boolean has(List<String> messages, String prefix) {
        synchronized (messages) {
            return messages.stream().anyMatch(m -> m.startsWith(prefix));
        }
    }

    /**
     * Relayed messages reach the callback while the screen is open; after the screen closes, the
     * same broadcast reaches no one.
     */
    @Test
    public void messagesRelayedByTheAppsServerReachTheReceiverUntilTheScreenCloses() {
        main = Hosting.logInAndOpenMain("admin@studio.example", "studio-admin");
        List<String> received = new ArrayList<>();
        NanoHttpdBroadcastReceiver.getInstance().setCallback(received::add);
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("NanoHttpdBroadcastReceiver").putExtra("MESSAGE", "hello"));
        // Idling the main looper delivers the pending broadcast before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[hello]", received.toString());

        Hosting.close(main);
        // Cleared so the after-method does not close the screen a second time.
        main = null;
        app.sendBroadcast(new Intent("NanoHttpdBroadcastReceiver").putExtra("MESSAGE", "late"));
        shadowOf(Looper.getMainLooper()).idle();
        // The late message never reaches the list, which still holds only the first one.
        assertEquals("[hello]", received.toString());
    }

    @Test
    public void timerStatesOfTheStudioReachTheTabsAndOthersAreIgnored() throws Exception {
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        List<Integer> states = new ArrayList<>();
        main.get().getUpdates().attach(new Observer() {
            @Override
            public void setUIState(int uiState) {
                states.add(uiState);
            }
        });

        try (DatagramSocket socket = new DatagramSocket()) {
            // Short and non-numeric datagrams are passed over; the listener hears the next one.
            for (String datagram : new String[]{"F45|1|0", "F45|x|0|0|h|3.10.9|0123|0|ADMIN01|50|0|0|4",
                    "F45|1|0|0|h|3.10.9|0123|0|OTHER99|50|0|0|4", "F45|2|0|0|h|3.10.9|0123|0|ADMIN01|50|0|0|4"}) {
                byte[] data = datagram.getBytes(StandardCharsets.UTF_8);
                // The third datagram carries another access code, OTHER99, and the fourth carries
                // state 2 for ADMIN01.
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9877));
            }
        }

        Waits.until(() -> !states.isEmpty());
        // The pause lets any later datagram be handled and the idle runs UI work posted to the
        // main thread, so a wrongly accepted state would also show in the list.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the ADMIN01 datagram with state 2 reached the observer.
        assertEquals("[2]", states.toString());
        assertEquals(2, Constants.TIMER_STATE);
        assertEquals(View.GONE, main.get().findViewById(R.id.debuggerView).getVisibility());
    }

    @Test
    public void screensAskingForAuthenticationGetTokensInBatchesOfFive() throws Exception {
        tvs = Tvs.start(backend, "AUTH04");
        main = Hosting.openLoaded("tvs@studio.example", "studio-tvs");

        String[] waiting = {"1", "2", "5", "6", "7", "8", "9"};
        Waits.until(() -> {
            for (String screen : waiting) {
                if (tvs.screen(screen).auth() == null) {
                    return false;
                }
            }
            return true;
        });
        // Batches are sorted because the order they arrive in is not fixed; seven waiting screens
        // make one batch of 5 and one of 2.
        List<Integer> batches = backend.tokenBatches();
        batches.sort(null);
        assertEquals("[2, 5]", batches.toString());
        // Screen 0, screen 3 (last seen 20 minutes ago) and the player screen 4 get no token.
        assertNull(tvs.screen("0").auth());
        assertNull("seen 20 minutes ago", tvs.screen("3").auth());
        assertNull("the player", tvs.screen("4").auth());
        assertEquals("authed", backend.authStatus("AUTH04", "1"));
    }

    @Test
    public void onTheRemoteTabLeavingWifiShowsTheConnectionHint() {
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        ((LinearLayout) main.get().findViewById(R.id.tabHolder)).getChildAt(1).performClick();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Mobile data becomes the active network, and the connectivity broadcast makes the
        // screen's listeners react to it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        String hint = main.get().getString(R.string.connection_suggestion);
        assertTrue(shows(main.get().findViewById(R.id.pagerCoordinator), hint));
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given one exactly. A
     * match returns whether that view is shown, which also needs every ancestor to be visible. A
     * hidden match makes that branch false, and the search goes on to the next sibling.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anyMissingPermissionIsAskedForAndDeniedStorageLeadsToTheSettingsAlert() {
        // Only storage is granted here; contacts and camera stay denied.
        Hosting.freshInstall(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Hosting.logInAndOpenMain("admin@studio.example", "studio-admin");
        BaseActivity activity = main.get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The last request lists three permissions.
        assertEquals(3, asked.length);
        // No timeline is loaded while the request is unanswered.
        assertTrue(Constants.TIMELINE_MODEL == null);

        // Request code 1001 with the first permission denied leads to the alert that points to the
        // settings.
        activity.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        // The timeline still loads after the answer, even with one denial.
        Waits.until(() -> Constants.TIMELINE_MODEL != null);
    }
}
