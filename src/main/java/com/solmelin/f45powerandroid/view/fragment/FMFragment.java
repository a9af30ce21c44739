/*
 * Shows the album cover listed for today's date in the shared timeline model and keeps a volume
 * seek bar in step with a timer device on the local network. Observer callbacks drive it: update()
 * finds today's entry in the timeline's audio map and loads its cover with Picasso, then draws a
 * shadowed copy and a blurred backdrop, while UDPMessages() moves the bar to the volume the device
 * reports. User input flows the other way, as seek bar drags and the up and down buttons send GET
 * requests to the device on background threads. The isUserChangingVolume flag is set while a
 * finger is on the bar and makes incoming volume reports wait until the drag ends.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.timeline.AudioData;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Observer - shows today's album art on timeline updates and keeps the
 * volume bar in sync with the volume reported in UDP messages.
 */
public class FMFragment extends Observer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Shared instance handed out by newInstance; volatile so the double-checked lock there
     * publishes a fully built object to other threads.
     */
    private static volatile FMFragment _instance = null; // singleton instance
    private ImageView mAlbumCover;
    private ImageView volumeUp, volumeDown;
    private SeekBar volumeSeekbar;
    /**
     * Last volume taken from a device report, compared with each new report and with user seek bar
     * moves so that equal values cause no update and no request.
     */
    int tvStateVolume = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, UDPMessages
     * drops volume changes.
     */
    boolean isUserChangingVolume = false;
    private SharedPreferences sharedPreferences;
    private View view;
    private ImageView backDropAlbumArt;
    private ImageView f45fmbadgeLogo;

    public FMFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the shared instance, creating one with an empty argument bundle when none exists or
     * when refresh is true; refresh replaces the stored instance, so callers holding the old one
     * keep a separate object. The second check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static FMFragment newInstance(boolean refresh) {
        if (_instance == null || refresh) {
            synchronized (FMFragment.class) {
                if (_instance == null || refresh) {
                    Bundle args = new Bundle();
                    _instance = new FMFragment();
                    _instance.setArguments(args);
                    return _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * Stores the Updates source in the inherited field and registers this fragment with it, so
     * update() and UDPMessages() start arriving; returns this so the call can be chained after
     * newInstance.
     */
    public FMFragment setUpdateListener(Updates updates) {
        this.updates = updates;
        this.updates.attach(this);
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fm, container, false);
        mAlbumCover = (ImageView) view.findViewById(R.id.albumCover);
        volumeDown = (ImageView) view.findViewById(R.id.volumeDown);
        volumeUp = (ImageView) view.findViewById(R.id.volumeUp);
        backDropAlbumArt = (ImageView) view.findViewById(R.id.albumBlurArt);
        volumeSeekbar = (SeekBar) view.findViewById(R.id.volumeBar);
        f45fmbadgeLogo = (ImageView) view.findViewById(R.id.fmLogo);
        // Fetched here because onViewCreated, which runs after this method, reads the saved volume
        // from it.
        sharedPreferences = getActivity().getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        volumeDown.setOnClickListener(this);
        volumeUp.setOnClickListener(this);


        // Starts the bar at the last saved volume, or 0 when nothing was stored.
        volumeSeekbar.setProgress(sharedPreferences.getInt("LAST_VOLUME_SET", 0));

        // Tints both the thumb and the track with the same color through SRC_IN.
        Drawable progressBarThumb = volumeSeekbar.getThumb();
        progressBarThumb.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_6),
                PorterDuff.Mode.SRC_IN);
        Drawable progressBar = volumeSeekbar.getProgressDrawable();
        progressBar.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_6),
                PorterDuff.Mode.SRC_IN);

        // Attached last, so the setProgress above never reaches onProgressChanged and sends no
        // request.
        volumeSeekbar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        // Handles only the two volume buttons registered in onViewCreated; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.volumeDown:
                volumeDown(v);
                break;
            case R.id.volumeUp:
                volumeUp(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void update() {
        Calendar calendar = Calendar.getInstance();
        // Today's date in the device's default time zone, formatted yyyy-MM-dd, is the form the
        // audio map keys are compared against.
        String dateToCompare = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        boolean found = false;
        if (Constants.TIMELINE_MODEL != null &&
                Constants.TIMELINE_MODEL.json.audioData != null &&
                Constants.TIMELINE_MODEL.json.audioData.size() > 0) {
            Map<?, ?> audioData = Constants.TIMELINE_MODEL.json.audioData;
            for (Map.Entry<?, ?> entry : audioData.entrySet()) {
                if (entry.getKey().equals(dateToCompare)) {
                    // The map values have no fixed type, so the matched value is turned back into
                    // JSON and parsed as an AudioData array, and only its first element is used.
                    String json = new Gson().toJson(entry.getValue());
                    // the day's list: its first entry is shown
                    final AudioData data = new Gson().fromJson(json, AudioData[].class)[0];
                    final String imageUrl = data.cover;
                    // The Picasso load and the blur happen only for a non-empty cover.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        // Loads the cover into the main image with the logo as placeholder; the
                        // callback runs once the load ends.
                        Picasso.get()
                                .load(imageUrl)
                                .placeholder(R.drawable.f45fm_logo)
                                .into(mAlbumCover, new Callback() {
                                    // color it
                                    @Override
                                    public void onSuccess() {
                                        // The page may have left its activity while the cover loaded.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Loads the same URL a second time, blurred with radius
                                        // 20, into the backdrop behind the cover.
                                        Picasso.get().load(Uri.parse(data.cover))
                                                .transform(new BlurTransformation(getActivity(), 20))
                                                .into(backDropAlbumArt);
                                        // Replaces the loaded cover with a copy that carries a
                                        // soft dark shadow; the cast expects Picasso to have left
                                        // a BitmapDrawable in the view.
                                        mAlbumCover.setImageBitmap(highlightImage(((BitmapDrawable) mAlbumCover.getDrawable()).getBitmap()));
                                        mAlbumCover.invalidate();
                                        // Shows the badge again after a success, undoing an
                                        // earlier failure that hid it.
                                        if (f45fmbadgeLogo != null) {
                                            if (f45fmbadgeLogo.getVisibility() == View.INVISIBLE) {
                                                f45fmbadgeLogo.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            Log.e(getClass().getSimpleName(), "Picasso onPresenterError; f45fmbadgeLogo is null");
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Log.e(getClass().getSimpleName(), "Picasso Error: " + (!imageUrl.isEmpty() ? imageUrl + " wasn't able to load!" : "no album art!"));
                                        if (f45fmbadgeLogo != null) {
                                            // A failed cover load hides the badge.
                                            f45fmbadgeLogo.setVisibility(View.INVISIBLE);
                                        } else {
                                            Log.w(getClass().getSimpleName(), "Picasso generic error! cant find " + imageUrl);
                                        }
                                    }
                                });
                    }
                    // Only the first key equal to today is used, and the loop stops here whether
                    // or not that entry had a cover to load.
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e(getClass().getSimpleName(), "no audio data for today");
            }
        } else {
            // With no timeline or an empty audio map, the logo is shown in place of a cover and
            // the badge is hidden.
            Log.e(getClass().getSimpleName(), "no audio data listed");
            Picasso.get()
                    .load(R.drawable.f45fm_logo)
                    .into(mAlbumCover);
            if (f45fmbadgeLogo != null) {
                f45fmbadgeLogo.setVisibility(View.INVISIBLE);
            } else {
                Log.w(getClass().getSimpleName(), "Picasso onPresenterError; f45fmbadgeLogo is null");
            }
        }
    }

    @Override
    public void UDPMessages(String command, String sampleRate, String songName, String thumbnail, String forceHub, String anonymousMesh, String volume, String lastActivity) {
        // volume must be a decimal integer string, because parseInt throws NumberFormatException
        // otherwise. Repeated reports of the same value do nothing. For example, a report of 35
        // while tvStateVolume is 30 stores 35 and animates the bar, but during a drag
        // tvStateVolume stays 30 and the report is dropped.
        if (tvStateVolume != Integer.parseInt(volume)) {
            if (!isUserChangingVolume) {
                tvStateVolume = Integer.parseInt(volume);
                updateVolume(tvStateVolume);
            } else {
                Log.d(getClass().getSimpleName(), "suspend change from UDP");
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // Only user moves that differ from the last reported volume send a request; the animator
        // in updateVolume sets progress with isFromUser false, so device reports are not sent
        // back. Each step of a drag sends its own request.
        if (isFromUser && progress != tvStateVolume) {
            changeVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUserChangingVolume = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUserChangingVolume = false;
    }

    private void changeVolume(final int userVolume) {
        // For progress 42 this becomes ?message=setvolume|42, sent to port 12345 of
        // Constants.TIMER_IP.
        final String params = "?message=setvolume|" + userVolume;
        Utilities.postLogs("Volume Change", "TimerActivity.java");
        // The request runs on a new thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/" + params, false, null,
                        "GET", null, false, null, null);
            }
        }).start();
    }

    private void updateVolume(int value) {
        // Reports that arrive before onCreateView has set the bar are skipped, although the caller
        // has already stored the value in tvStateVolume.
        if (volumeSeekbar != null) {
            // Animates progress from its current value to the target over 250 ms with
            // acceleration; older platforms set it at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator anim = ObjectAnimator.ofInt(volumeSeekbar, "progress", value);
                anim.setDuration(250);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.start();
            } else {
                volumeSeekbar.setProgress(value);
            }
        }
    }

    /**
     * For volume up button.
     */
    public void volumeUp(View v) {
        // Only sends a relative step; the bar is not changed here and follows the next volume
        // report in UDPMessages.
        Utilities.postLogs("Music Volume Up", "TimerActivity.java");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=volumeup", false, null,
                        "GET", null, false, null, null);
            }
        }).start();
    }

    /**
     * For volume down button.
     */
    public void volumeDown(View v) {
        // Like volumeUp, it only sends the step and leaves the bar to the next volume report.
        Utilities.postLogs("Music Volume Down", "TimerActivity.java");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=volumedown", false, null,
                        "GET", null, false, null, null);
            }
        }).start();
    }

    /**
     * Returns a new bitmap 10 px larger in each dimension, holding a blurred black silhouette of
     * src's alpha at the offset extractAlpha reports, with src drawn over it at the top-left
     * corner. A 300x300 cover gives a 310x310 result. src itself is not recycled.
     */
    public Bitmap highlightImage(Bitmap src) {
        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 10, src.getHeight() + 10, Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);

        // setup default color
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        // The radius-10 blur widens the extracted alpha, and offsetXY receives where that widened
        // mask sits relative to src.
        ptBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setColor(0xFF000000);
        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
        // free memory
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, 0, 0, null);

        // return out final image
        return bmOut;
    }
}
