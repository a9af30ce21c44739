/*
 * Downloads a video into the app cache and plays it on a loop in a full-screen preview, showing
 * download progress in a circular bar and a percentage label. onCreateView builds a single
 * AsyncTask: doInBackground fetches the file, or reuses the cached copy when its MD5 matches the
 * server's ETag. onProgressUpdate updates the bar from byte counts, and onPostExecute swaps the
 * progress views for the VideoView. The close button and the download loop share the interrupt
 * flag, so closing stops the copy at the next chunk. The URL comes only from the arguments bundle
 * set by getInstance.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPreviewFragment extends Fragment {

    private static int RESPONSE_CODE_OK = 200;

    private static String URL_STRING = "URL";
    private static String TAG = "VideoPreviewFragment";
    private VideoView videoView;
    private Button closeBtn;
    private TextView progressPercent;
    private CircularProgressBar circularProgressBar;
    private String videoUrl = "";
    private AVLoadingIndicatorView waitingProgress;
    /**
     * Set only by the close button and read by the worker thread on each chunk, so it has to be
     * thread-safe.
     */
    private AtomicBoolean interrupt = new AtomicBoolean(false);

    public VideoPreviewFragment() {
    }

    /**
     * The URL travels in the arguments bundle so it is still there when the fragment is recreated;
     * onCreateView reads it back under the same key.
     */
    public static VideoPreviewFragment getInstance(String videoUrl) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString(URL_STRING, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        videoUrl = getArguments().getString(URL_STRING);
        // Computed from the same URL string as in doInBackground, so onPostExecute opens exactly
        // the cache file the download wrote.
        final String filename = Uri.parse(videoUrl).getLastPathSegment();

        videoView = (VideoView) view.findViewById(R.id.previewVideo);
        progressPercent = (TextView) view.findViewById(R.id.downloadProgress);
        closeBtn = (Button) view.findViewById(R.id.closePreview);
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circularProgress);
        waitingProgress = (AVLoadingIndicatorView) view.findViewById(R.id.waitingProgress);


        final AsyncTask<String, Float, Boolean> videoPreload = new AsyncTask<String, Float, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    // Only the last segment is re-encoded; everything up to and including the
                    // final "/" is kept verbatim.
                    String filename = Uri.parse(strings[0]).getLastPathSegment();
                    // A space is sent as %20: the form encoding's "+" would name another file.
                    String videoURL = strings[0].substring(0, strings[0].lastIndexOf("/") + 1) + Utilities.encodePathSegment(filename);

                    Log.e(TAG, "videoURL: " + videoURL);
                    URL url = new URL(videoURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(30 * 1000);

                    // Any other status, such as 304 or 404, skips both the cache check and the
                    // download and falls through to return false.
                    if (connection.getResponseCode() == RESPONSE_CODE_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream(), 4096);
                        // The cache file is named only by the last path segment, so two URLs
                        // ending in the same file name share one cache entry.
                        File f = new File(Utilities.getCacheFolder(getActivity()), filename);
                        String eTag = connection.getHeaderField("ETag");

                        // found file in cache; without an ETag the copy cannot be checked and is
                        // downloaded again
                        if ((f.isFile() || f.exists()) && eTag != null && Utilities.MD5.checkMD5(eTag.replace("\"", ""), f)) {
                            // found file in cache, stop the preload
                            inputStream.close();
                            connection.disconnect();
                            return true;
                        }

                        // The streams and the connection are closed however the copy ends.
                        try (InputStream in = inputStream; FileOutputStream outputStream = new FileOutputStream(f)) {
                            byte data[] = new byte[4096];
                            int count;
                            int prog = 0;
                            int size = connection.getContentLength();

                            // Each pass reports the running total against the Content-Length; for
                            // example, after 256 chunks of 4096 bytes, prog is 1048576.
                            while ((count = in.read(data)) != -1) {
                                // Returning from inside the try still runs the resource closing
                                // and the finally disconnect, and the result is false.
                                if(interrupt.get()) return false;
                                Log.e(TAG, "downloading " + videoURL + " " + count);
                                prog += count;
                                publishProgress((float) prog, (float) size);
                                outputStream.write(data, 0, count);
                            }
                        } finally {
                            connection.disconnect();
                        }
                        return true;
                    }

                } catch (IOException ex) {
                    Log.e(TAG, "download failed: " + ex.getMessage());
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                super.onProgressUpdate(values);
                // The waiting spinner is hidden as soon as the first bytes arrive, so it only
                // covers the connection phase.
                waitingProgress.setVisibility(View.GONE);
                waitingProgress.invalidate();

                // For example, 1048576 of 4194304 bytes gives 25.0, which is shown as "25.0%".
                float progress = (values[0] / values[1]) * 100;
                circularProgressBar.setProgressWithAnimation(progress, 100);
                progressPercent.setText(String.format("%.1f", progress) + "%");
            }

            @Override
            protected void onCancelled(Boolean s) {
                Log.e(TAG, "video preview is cancelled... " + s);
                super.onCancelled(s);
            }

            @Override
            protected void onPostExecute(Boolean status) {
                super.onPostExecute(status);
                // A false status leaves the spinner and progress views as they are, so the user
                // sees no playback.
                if (status) {
                    waitingProgress.setVisibility(View.GONE);
                    waitingProgress.invalidate();

                    videoView.setVisibility(View.VISIBLE);
                    circularProgressBar.setVisibility(View.GONE);
                    circularProgressBar.invalidate();
                    progressPercent.setVisibility(View.GONE);
                    progressPercent.invalidate();

                    File filePath = new File(Utilities.getCacheFolder(getActivity()), filename);

                    videoView.setVideoPath(filePath.getAbsolutePath());
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.pause();
                            mp.seekTo(0);
                            mp.start();
                        }
                    });
                    videoView.start();
                    Log.e(TAG, "started playing " + filename);
                } else {
                    Log.e(TAG, "something went wrong!");
                }
            }
        };

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before cancel so the copy loop stops at the next chunk even if
                // the blocking read ignores the thread interrupt.
                interrupt.set(true);
                videoPreload.cancel(true);
                getFragmentManager().popBackStack();
            }
        });

        // With no URL, the task never runs and the waiting spinner stays visible.
        if(videoUrl != null && !videoUrl.isEmpty()) videoPreload.execute(videoUrl);
        else Log.e(TAG, "video URL passed is null");

        return view;
    }
}
