/*
 * Shows one workout station inside a pager. The arguments carry a page position and the workout as
 * JSON, which onCreateView parses with Gson before filling the station number, page count,
 * exercise name and cues. The video URL is built from the matched exercise model. Glide shows a
 * thumbnail from it while VideoPreviewDownloader caches the file under the external
 * Movies/workouts directory, named by a hash of the URL, and on success swaps the thumbnail for a
 * looping VideoView. Playback errors fall back to the thumbnail and re-download up to three times,
 * while onResume and onPause start and pause the video.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.WorkoutVideoDownloader;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

public class StationItemFragment extends Fragment
{
    /**
     * Argument keys: POSITION is the zero-based index into the workout's exercise relations, and
     * WORKOUT_DATA_RAW is the workout serialized as JSON for Gson.
     */
    public static final String POSITION = "position";
    public static final String WORKOUT_DATA_RAW = "workout_data";

    //pager elements
    private TextView pagerStationNumber;
    private TextView pagerStationPage;
    private TextView pagerStationName;
    private ImageView pagerStationThumb;
    private ProgressBar progressBar;
    private VideoView pagerStationVid;
    private TextView pagerExerciseCue;

    /**
     * Parsed from the arguments in onCreateView and null until then; getWorkoutData returns it
     * exactly as parsed.
     */
    private WorkoutData workoutData;
    private LinearLayout view;

    /**
     * Number of exercise relations; it is the denominator of the page label.
     */
    private int pagerSize = 0;

    private String savePath = "";
    private final String TAG = this.getClass().getSimpleName();


    private boolean isFocused = true;

    public WorkoutData getWorkoutData() {
        return workoutData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();
        Log.d(TAG, "OnCreate()");
    }

    @Override
    public void onResume() {
        // The video view exists only after onCreateView has built it, so a page resumed without a
        // view only logs.
        if(pagerStationVid != null)
            pagerStationVid.start();
        else
            Log.w(TAG, "onPause: pagerStationVid is null!");

        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container the fragment is not placed in a layout, so it builds no view and skips
        // all loading.
        if(container == null)
        {
            return null;
        }

        final int position = getArguments().getInt(POSITION);
        final String workoutRaw = getArguments().getString(WORKOUT_DATA_RAW);
        // Gson returns null for a null argument string, which leaves the page with its default
        // labels and no downloads.
        workoutData = new Gson().fromJson(workoutRaw, WorkoutData.class);
        Log.e(TAG, "onCreateView: POSITION: " + position);

        // The layout root must be a LinearLayout for this cast to succeed.
        view = (LinearLayout) inflater
                .inflate(R.layout.station_carousel_item, container, false);

        pagerStationNumber = view.findViewById(R.id.pagerStatioNumber);
        pagerStationPage = view.findViewById(R.id.pagerStationPage);
        pagerStationName = view.findViewById(R.id.pagerStationName);

        pagerStationThumb = view.findViewById(R.id.pagerStationThumb);

        if(pagerStationThumb !=null)
            pagerStationThumb.setVisibility(View.VISIBLE);

        progressBar = view.findViewById(R.id.progressItemDownload);
        pagerStationVid = view.findViewById(R.id.pagerStationVid);

        pagerExerciseCue = view.findViewById(R.id.exerciseCues);

        // Without relations there is nothing to present or download.
        if(workoutData != null && workoutData.getExerciseRelations() != null)
        {
            pagerSize = workoutData.getExerciseRelations().data.size();
            presentElements(position);
            downloadMultipleVideos(workoutData.getExerciseRelations().data, position);
        }

        Log.e("StationItemFragment", "adding view: " + view);
        return view;
    }

    /**
     * Looks up the relation at position and matches it to an exercise in Constants.EXERCISES_LIST,
     * then fills the labels with 1-based numbers. For example, position 0 of 12 relations gives
     * "Station 1" and "1/12". Nothing is shown while the exercise list is unloaded, and only the
     * station labels are set when no exercise matches.
     */
    private void presentElements(int position)
    {
        ExercisesModel.ExerciseModel model;

        String url = "";
        ExercisesRelationModel.ExerciseRelation relation = workoutData.getExerciseRelations().data.get(position);
        if(Constants.EXERCISES_LIST !=null)
        {
            model = Utilities.getExerciseModel(relation, Constants.EXERCISES_LIST.data);

            pagerStationNumber.setText(String.format(Locale.getDefault(), "Station %1$d", position + 1));
            pagerStationPage.setText(String.format(Locale.getDefault(), "%1$d/%2$d", position + 1, pagerSize));
            Log.d(this.getClass().getName(), "presentElement: " + position + ", station page: " + pagerStationPage.getText());

            if(model != null)
            {
                pagerStationName.setText(model.exercise);
                pagerExerciseCue.setText(relation.notes);
                pagerExerciseCue.invalidate();

                try {
                    // A non-empty filename takes priority over newvideo; the name is URL-encoded
                    // so spaces (as %20) and symbols survive in the path.
                    if(model.filename != null && !model.filename.equals("")){
                        url = "https://media-bucket.example/videos/GYM_LOW_RES_2017/" + Utilities.encodePathSegment(model.filename);
                    }
                    else{
                        url = "http://cdn.example/" + Utilities.encodePathSegment(model.newvideo);
                    }
                    loadVideoThumbnail(url);

                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "presentElements: Unsupported Encoding Exception", e);
                    e.printStackTrace();
                }
                finally {

                    // Runs after the thumbnail request with renewCache true and retry count 0. An
                    // already cached file is therefore deleted and fetched again each time the
                    // page is built, unless the delete fails.
                    requestVideoDownload(url, Utilities.createMd5Hash(url), true, 0);

                }

            }
            else
            {
                Log.e(TAG, "NULL EXERCISE MODEL");
            }
        }
    }

    @Override
    public void onPause() {

        // Pausing keeps the VideoView's position, so the start() in onResume continues from there.
        if(pagerStationVid != null)
            pagerStationVid.pause();
        else
            Log.w(TAG, "onPause: pagerStationVid is null!");
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Puts the page in thumbnail mode (image visible, video gone) and asks Glide to load an image
     * from the video URL with automatic disk caching. It is also the view restored when playback
     * fails.
     */
    private void loadVideoThumbnail(String url)
    {
        //01 set defaults
        if(pagerStationThumb != null)
        {
            pagerStationThumb.setVisibility(View.VISIBLE);
            pagerStationThumb.invalidate();
            pagerStationVid.setVisibility(View.GONE);
            pagerStationVid.invalidate();

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // Both listener methods return false, so Glide still applies the loaded image, or its
            // own failure handling, to the target.
            Glide.with(getActivity())
                    .load(Uri.parse(url))
                    .listener(new RequestListener<Drawable>()
                    {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            Log.e(TAG, "onLoadFailed: " + e.getMessage(), e);
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            pagerStationThumb.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).apply(options).into(pagerStationThumb);

        }
    }

    /**
     * Starts a VideoPreviewDownloader for url, cached under hash in external Movies/workouts and
     * reporting to the page's progress bar. execute() places it on AsyncTask's serial executor.
     * renewCache and retryCount are passed through so the error listener can call this method
     * again with a higher count.
     */
    private void requestVideoDownload(final String url, final String hash, final boolean renewCache, final int retryCount)
    {
        Log.d(TAG, "requestVideoDownload: " + url + ", hash: " + hash);
        new VideoPreviewDownloader(new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "workouts"), url, hash, progressBar, renewCache, new VideoPreviewDownloader.PreviewDownloadCallback()
        {
            @Override
            public void onDownloadFinished(final File savePath)
            {
                try
                {
                    Log.d(TAG, "onDownloadFinished savePath: " + savePath.getPath());
                    // The video is shown only when the result is a regular file and both views
                    // exist. Otherwise the checks below log which view was missing; only a missing
                    // file with both views present shows a toast.
                    if(savePath.isFile() && pagerStationThumb !=null && pagerStationVid !=null)
                    {
                        pagerStationThumb.setVisibility(View.GONE);
                        pagerStationVid.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);

                        pagerStationVid.setVideoURI(Uri.fromFile(savePath));
                        // Loops the clip: each time playback finishes it rewinds to the start and
                        // plays again.
                        pagerStationVid.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    mp.pause();
                                    mp.seekTo(0);
                                    mp.start();
                                }
                            });

                        // Returning true marks the error as handled, so VideoView reports nothing
                        // of its own. Retries count from 0: failures at 0, 1 and 2 each trigger a
                        // fresh download with renewCache true, and a failure at 3 only logs. In
                        // this chain a file is therefore fetched at most four times.
                        pagerStationVid.setOnErrorListener(new MediaPlayer.OnErrorListener()
                        {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.e(TAG, "onDownloadFinished: error playing " + savePath.getPath() + ", what: " + what + ", extra: " + extra);
                                loadVideoThumbnail(url);
                                // The bar is reset to 0 of 0, so the coming download's updates
                                // start from an empty bar.
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setMax(0);
                                progressBar.setProgress(0);
                                if(retryCount < 3)
                                {
                                    Log.w(TAG, "failed to play " + url + " with hash: " + hash + ", refreshing file try: " + retryCount + "1");
                                    requestVideoDownload(url, hash, true, retryCount + 1);
                                }
                                else
                                {
                                    Log.e(TAG, "File: "+url+" with hash "+hash+" has trouble playing");
                                }
                                return true;
                            }
                        });

                        pagerStationVid.start();

                    }
                    else if(pagerStationThumb == null)
                    {
                        Log.e(TAG, "onDownloadFinished: pagerStationThumb is null!");
                    }
                    else if(pagerStationVid == null)
                    {
                        Log.e(TAG, "onDownloadFinished: pagerStationVid is null!");
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Unable to load video", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Unable to load video:" +
                                "\nsavePath.isFile(" + savePath.isFile() + ")" +
                                "\nsavePath(" + savePath.getPath() + ")" +
                                "\nfor file: " + url + "\nhash: " + hash);
                    }
                }
                catch (Exception e)
                {
                    // Any exception while switching to the video puts the page back in thumbnail
                    // mode with an empty progress bar.
                    pagerStationThumb.setVisibility(View.VISIBLE);
                    pagerStationVid.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(0);
                    progressBar.setProgress(0);

                    e.printStackTrace();
                }
            }
        }).execute();

    }

    private void getWidthAndHeight()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Only the relation at position is used from the list. It builds the same URL as
     * presentElements and starts a WorkoutVideoDownloader on the thread pool executor, so that
     * download runs alongside the serial preview download. If the exercise model is null, the
     * exception is caught, url stays empty and no download starts.
     */
    private void downloadMultipleVideos(List<ExercisesRelationModel.ExerciseRelation>data, int position)
    {
        ExercisesModel.ExerciseModel model;
        String url = "";

        if(Constants.EXERCISES_LIST !=null)
        {
            ExercisesRelationModel.ExerciseRelation relationModel = data.get(position);
            model = Utilities.getExerciseModel(relationModel,Constants.EXERCISES_LIST.data);

            try
            {
                if(model.filename != null && !model.filename.equals("")){
                    url = "https://media-bucket.example/videos/GYM_LOW_RES_2017/" + Utilities.encodePathSegment(model.filename);
                }
                else{
                    url = "http://cdn.example/" + Utilities.encodePathSegment(model.newvideo);
                }
                Log.d(TAG, "on position: " + position + "CREATED EXERCISE URL: " + url);

            }catch (UnsupportedEncodingException e){
                Log.e(TAG, "UNSUPPORTED ENCODING  EXCEPTION!");
            }catch (Exception e)
            {
                Log.e(TAG, "EXCEPTION " + e);
            }finally {

                if(url != null && !url.equals("")){
                    String save = Utilities.createMd5Hash(url);
                    new WorkoutVideoDownloader(new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "workouts"), url, save).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                }
            }

        }
    }

    /**
     * Downloads url into cacheDir as <hash>.<extension> on a background thread, reports progress
     * to the given bar, and hands the file to the callback on the main thread. Progress is
     * published as pairs: (0, 0) resets, (1, length) sets the maximum from the content length, and
     * (2, n) adds n bytes read.
     */
    private static class VideoPreviewDownloader extends AsyncTask<Void, Integer, File>
    {
        private static final String TAG = "VideoPreviewDownloader";

        private String url = null;
        private File cacheDir = null;
        private String hash = null;
        private boolean renewCache = false;
        private ProgressBar progressBar;
        private VideoPreviewDownloader.PreviewDownloadCallback listener;

        public VideoPreviewDownloader(File cacheDir, String url, String hash, ProgressBar progressBar, boolean renewCache, VideoPreviewDownloader.PreviewDownloadCallback listener)
        {
            this.listener = listener;
            this.cacheDir = cacheDir;
            this.hash = hash;
            this.renewCache = renewCache;
            this.progressBar = progressBar;
            this.url = url;
        }

        @Override
        protected File doInBackground(Void... params)
        {
            // mkdir creates only the last directory, so the parent returned by getExternalFilesDir
            // must already exist; its result is only logged.
            if(!cacheDir.exists())
            {
                Log.d(TAG, "doInBackground: cached dir created: " + cacheDir.mkdir());
            }
            else{
                Log.d(TAG, "doInBackground: " + cacheDir + " exist!");
            }

            // A null hash falls back to the hash of the URL, the same value the fragment passes
            // in.
            if(hash == null)
            {
                hash = Utilities.createMd5Hash(url);
            }

            // The extension is whatever follows the last dot of the last path segment, e.g.
            // "squat.v2.mp4" gives "mp4"; a segment with no dot is taken whole.
            String lastSegment = Uri.parse(url).getLastPathSegment();
            String extension = lastSegment.substring(lastSegment.lastIndexOf('.') + 1);
            File cachedFile = new File(cacheDir.getPath(), hash + "." + extension);

            Log.d(TAG, "cachedFile  isFile:" + cachedFile.isFile() + ", exists:" + cachedFile.exists());
            // isFile() is checked first, so delete() is attempted only for an existing file and
            // only when renewCache is true. A successful delete falls through to a fresh download.
            if(cachedFile.isFile() && cachedFile.exists() && (!renewCache || !cachedFile.delete()))
            {
                // happy path, the file is fine and we don't need to renew it
                // it either is on disk and we haven't been told to renew it, or it is on disk
                // and we were asked to renew it, but the file was unable to be deleted
                return cachedFile;
            }

            try
            {
                publishProgress(0, 0);
                // Callers already encode the path segment; any space still left in the URL is
                // replaced by %20 before the URL is opened.
                URL url = new URL(this.url.replace(" ", "%20"));
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and
                // onProgressUpdate then leaves the maximum unchanged.
                publishProgress(1, connection.getContentLength());

                // The data is read from the same connection, and the streams are closed however
                // the copy ends.
                try (InputStream inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream outputStream = new FileOutputStream(cachedFile))
                {
                    byte data[] = new byte[8192];
                    int count;
                    while ((count = inputStream.read(data)) != -1)
                    {
                        outputStream.write(data, 0, count);
                        // Each chunk adds its byte count. For example, a 20000-byte file read as
                        // 8192, 8192 and 3616 moves the bar to 8192, 16384 and 20000 of 20000.
                        publishProgress(2, count);
                    }

                    outputStream.flush();
                }
                publishProgress(0, 0);

                // A null result means no file, and onPostExecute then makes no callback.
                if (cachedFile.exists())
                {
                    return cachedFile;
                }
            }

            catch (MalformedURLException e)
            {
                // The URL is rejected before the output file is opened, so no partial file exists
                // to remove.
                Log.e(TAG, "exception on download: " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            catch (IOException e)
            {
                Log.e(TAG, "exception on download: " + e.getMessage());
                e.printStackTrace();
                // A download cut off midway is not kept as the cached video.
                cachedFile.delete();
                return null;
            }

            return null;
        }

        /**
         * Runs on the main thread for each publishProgress call; values[0] is the flag and
         * values[1] its amount. A flag of 0 with a non-zero amount falls through to the
         * unknown-flag log.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Update progressbar
            if(progressBar!=null)
            {
                if(values[0] == 0 && values[1] == 0)
                {
                    // reset
                    progressBar.setMax(values[1]);
                    progressBar.setProgress(values[0]);
                }
                else if(values[0] == 1)
                {
                    if(values[1] != -1)
                    { // We got content-length
                        // setting max
                        progressBar.setMax(values[1]);
                        progressBar.setProgress(0);
                    }
                    else
                    {
                        Log.w(TAG, "onProgressUpdate: header wasn't able to provide content-length...");
                    }
                }
                else if(values[0] == 2)
                {
                    if(values[1] != -1)
                    { // We got a byte count
                        progressBar.setProgress(progressBar.getProgress() + values[1]);
                    }
                }
                else
                {
                    Log.w(TAG, "onProgressUpdate, unknown progress flag[ " + values[0] + " ]");
                }
            }
            else{
                Log.w(TAG, "onProgressUpdate: progressBar is null!");
            }


        }

        /**
         * Runs on the main thread. The callback runs only for a non-null file that still exists,
         * so a failed download leaves the page in thumbnail mode with no further call.
         */
        @Override
        protected void onPostExecute(File resultPath)
        {
            super.onPostExecute(resultPath);

            if(resultPath != null)
            {
                Log.d(TAG, "returning: " + resultPath.getPath());
                Log.d(TAG, "resultPath: " + resultPath.exists() + ", " + resultPath.isFile());
                if(listener != null && resultPath.exists())
                {
                    listener.onDownloadFinished(resultPath);
                }
                else
                {
                    Log.d(TAG, "onPostExecute: ");
                }
            }
        }

        /**
         * Implemented in requestVideoDownload to swap the thumbnail for the downloaded video once
         * the file is ready.
         */
        public interface PreviewDownloadCallback
        {
            void onDownloadFinished(File localPath);
        }
    }

}
