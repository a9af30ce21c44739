/*
 * Robolectric tests for the support tab, chat message loading, the radio page, liking tracks and
 * music feedback. Most tests log in through Hosting.openLoaded into the inherited main field. They
 * then check the SDK's recorded state, the TV volume from tvs, or the likes and feedback that the
 * backend stored. The radio tests attach their fragment to the main screen's timelineFrame and its
 * update source, so data changes reach it as they would under its tab.
 */
package com.solmelin.f45powerandroid.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;


import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.l.c;
import com.google.gson.Gson;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.Waits;
import com.solmelin.f45powerandroid.adapter.FMRadioMusicListAdapter;
import com.solmelin.f45powerandroid.model.f45fm.FMRadioRequestResponse;
import com.solmelin.f45powerandroid.model.f45fm.PlaylistContentV2;
import com.solmelin.f45powerandroid.model.timeline.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;
import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class SupportAndRadioTest extends StandInCase {

    @Test
    public void theSupportTabOpensTheFaqsWithTheLoggedInUser() {
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        // The FAQ count is read first, so the assertion needs exactly one more request from the
        // tab click, whatever ran earlier.
        int asked = Freshchat.getFaqRequests();

        ((LinearLayout) main.get().findViewById(R.id.tabHolder)).getChildAt(2).performClick();

        // The third child of the tab holder is the support tab.
        assertEquals(asked + 1, Freshchat.getFaqRequests());
        Freshchat chat = Freshchat.getInstance(main.get());
        assertEquals(main.get().getString(R.string.freshchat_appid), chat.getConfig().getAppId());
        assertTrue(chat.getConfig().isCameraCaptureEnabled() && chat.getConfig().isGallerySelectionEnabled());
        FreshchatUser user = chat.getUser();
        // The user's fields are joined with "|", so one assertion checks name, email, country code
        // and phone together.
        assertEquals("Alex Admin|admin@studio.example|+61|400111222",
                user.getFirstName() + "|" + user.getEmail() + "|" + user.getPhoneCountryCode() + "|" + user.getPhone());
    }

    @Test
    public void chatMessagesLoadByIdAndUnknownOrInvalidIdsFail() {
        // Only id 7 is stored, so 8 names an unknown message and 0 an invalid one.
        com.freshchat.consumer.sdk.c.g.store(new Message(7, "Your TV is linked"));
        // The list is synchronized because the callbacks add to it while the waits below read it.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        c.b callback = new c.b() {
            @Override
            public void hu() {
                results.add("failed");
            }

            @Override
            public void o(Message message) {
                results.add(message.getText());
            }
        };
        c loader = new c();

        // Each load is awaited before the next starts, so results follow call order: stored id,
        // unknown id, zero.
        loader.a(RuntimeEnvironment.getApplication(), 7, callback);
        Waits.until(() -> results.size() == 1);
        loader.a(RuntimeEnvironment.getApplication(), 8, callback);
        Waits.until(() -> results.size() == 2);
        loader.a(RuntimeEnvironment.getApplication(), 0, callback);
        Waits.until(() -> results.size() == 3);
        assertEquals("[Your TV is linked, failed, failed]", results.toString());
    }

    /** The radio page, hosted on the main screen the way its tab would host it. */
    private FMFragment hostRadio() throws Exception {
        tvs = Tvs.start(backend, "ADMIN01");
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        FMFragment radio = FMFragment.newInstance(true).setUpdateListener(main.get().getUpdates());
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.timelineFrame, radio).commitNow();
        return radio;
    }

    @Test
    public void nowPlayingShowsTodaysAlbumAndTheVolumeFollowsTheTimer() throws Exception {
        hostRadio();
        BaseActivity activity = main.get();
        SeekBar volume = activity.findViewById(R.id.volumeBar);

        // The page is expected to start at volume 50, and to show today's album cover once it has
        // loaded.
        Waits.until(() -> volume.getProgress() == 50);
        Waits.until(() -> ((ImageView) activity.findViewById(R.id.albumCover)).getDrawable() != null);

        activity.findViewById(R.id.volumeUp).performClick();
        // One press on volume up moves both the TV and the bar from 50 to 60. Volume down then
        // returns the TV to 50.
        Waits.until(() -> tvs.volume() == 60 && volume.getProgress() == 60);
        activity.findViewById(R.id.volumeDown).performClick();
        Waits.until(() -> tvs.volume() == 50);
        // The seek bar's listener is called directly with fromUser true, as a drag would, and both
        // sides must end at 35.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 35, true);
        Waits.until(() -> tvs.volume() == 35 && volume.getProgress() == 35);

        // Today's list with a second track, then with a first track that has no cover.
        List<AudioData> today = Constants.TIMELINE_MODEL.json.audioData.get(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        // Only music is set on this track, so it has no cover.
        AudioData bare = new AudioData();
        bare.music = "Warm-up mix";
        today.add(bare);
        activity.getUpdates().updateObservers();
        today.add(0, bare);
        activity.getUpdates().updateObservers();
        // Idling the main looper runs the queued UI work. No assertion follows, so this step
        // passes if both updates run without throwing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theHeartLikesATrackAndASecondTapUnlikesIt() {
        main = Hosting.openLoaded("admin@studio.example", "studio-admin");
        List<PlaylistContentV2> tracks = new ArrayList<>();
        for (String music : new String[]{"Harbour mix", "Dock mix"}) {
            PlaylistContentV2 track = new PlaylistContentV2();
            track.music = music;
            track.dateCreated = "2026-12-01";
            track.playlistContentWorkout = "Mumbai";
            tracks.add(track);
        }
        // The user starts with no liked tracks, so the first tap on a heart likes.
        FMRadioRequestResponse liked = new Gson().fromJson("{\"data\":[]}", FMRadioRequestResponse.class);
        FMRadioMusicListAdapter adapter = new FMRadioMusicListAdapter(main.get(), tracks, liked);
        List<String> events = new ArrayList<>();
        adapter.setMusicListCallbaclListener(new FMRadioMusicListAdapter.MusicListFeedbackAndLikeListener() {
            @Override
            public void onClickFeedbackIcon(String musicName) {
            }

            @Override
            public void onClickHeartIcon(String musicName) {
            }

            @Override
            public void onSuccessLikingTrack(List<PlaylistContentV2> model) {
                events.add("liked");
            }

            @Override
            public void onSuccessUnlikingTrack(List<PlaylistContentV2> model) {
                events.add("unliked");
            }
        });
        ListView list = new ListView(main.get());
        list.setAdapter(adapter);
        // One row-0 heart view is built once and reused for all of its taps.
        ImageView heart = adapter.getView(0, null, list).findViewById(R.id.fmradio_imageviewHeart);

        heart.performClick();
        Waits.until(() -> events.contains("liked"));
        // A like stores the track's music name under the user.
        assertEquals("[Harbour mix]", backend.likedTracks("admin@studio.example").toString());

        heart.performClick();
        Waits.until(() -> events.contains("unliked"));
        assertTrue(backend.likedTracks("admin@studio.example").isEmpty());

        // A second row tapped before the first row's reply: each reply acts on its own track.
        heart.performClick();
        Waits.until(() -> events.size() == 3);
        // The unlike for row 0 and the like for row 1 are both sent before either reply. Five
        // events and only "Dock mix" liked show that each reply acted on its own track.
        heart.performClick();
        adapter.getView(1, null, list).findViewById(R.id.fmradio_imageviewHeart).performClick();
        Waits.until(() -> events.size() == 5);
        assertEquals("[Dock mix]", backend.likedTracks("admin@studio.example").toString());
    }

    @Test
    public void emptyFeedbackIsRefusedAndOtherFeedbackReachesTheServer() {
        main = Hosting.openLoaded("coach@studio.example", "studio-coach");
        FMRadioFeedbackFragment feedback = new FMRadioFeedbackFragment();
        Bundle arguments = new Bundle();
        // The fragment reads the account under "obj" and the track name under "music".
        arguments.putSerializable("obj", Constants.USER_ACCOUNT_MODEL);
        arguments.putString("music", "Harbour mix");
        feedback.setArguments(arguments);
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.timelineFrame, feedback).commitNow();
        FrameLayout frame = main.get().findViewById(R.id.timelineFrame);

        frame.findViewById(R.id.fmradio_feedback_send).performClick();
        // The empty check runs at once, without a wait, and sends nothing.
        assertEquals("Feedback empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.feedback().size());

        ((EditText) frame.findViewById(R.id.fmradio_feedback_editext)).setText("More bass please");
        frame.findViewById(R.id.fmradio_feedback_send).performClick();
        // ProgressDialog extends AlertDialog, so it is excluded. Only the result dialog shown
        // after the send ends the wait.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("More bass please", backend.feedback().get(0).getAsJsonObject().get("message").getAsString());
        assertEquals("Harbour mix", backend.feedback().get(0).getAsJsonObject().get("music").getAsString());
    }
}
