package com.solmelin.f45powerandroid.helper;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads url into cacheDir under the name hash.extension and reuses the file if it already
 * exists. Progress values are (0,0) for reset, (1,size) for total length, and (2,bytes) for each
 * chunk.
 */
public class WorkoutVideoDownloader extends AsyncTask<Void, Integer, File> {

    public static String TAG = WorkoutVideoDownloader.class.getSimpleName();

    private String url = null;

    private File cacheDir = null;

    private String hash = null;

    public WorkoutVideoDownloader(File cacheDir, String url, String hash ) {

        this.url = url;
        this.cacheDir = cacheDir;
        this.hash = hash;
    }
    @Override
    protected File doInBackground(Void... params) {

        // Make sure cache dir exists -- otherwise create it
        if (!cacheDir.exists()){
            // mkdir creates only the last path segment, so a missing parent makes it fail.
            boolean flag = cacheDir.mkdir();
            Log.d(TAG, "doInBackground: cached dir created: "+flag);

        } else {
            Log.d(TAG, "doInBackground: "+cacheDir + " exist!");
        }

        // When no hash is supplied, the MD5 of the url becomes the file name, giving the same URL
        // the same cache file.
        if(hash == null)
            hash = Utilities.createMd5Hash(url);

        // Takes the text after the last dot of the last segment; "clip.v2.mp4" gives "mp4", and a
        // name with no dot is taken whole.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        String extension = lastSegment.substring(lastSegment.lastIndexOf('.') + 1);


        // Instantiate empty file
        File cacheFile = new File(cacheDir.getPath(), hash+"."+extension);

        // Check to make sure file does not exist -- otherwise return existing file
        if(cacheFile.isFile() && cacheFile.exists()){
            return cacheFile;
        }

        File retCacheFile = null;
        try {
            // set progress 0
            publishProgress(0,0);

            // Download url
            URL downloadUrl = new URL(url.replace(" ","%20"));


            // One request gives the content length and the data. getContentLength is -1 when the
            // length is unknown.
            URLConnection conn = downloadUrl.openConnection();
            conn.connect();

            // set progress file size
            publishProgress(1,conn.getContentLength());


            // The streams are closed whether or not the copy completes.
            try (InputStream input = new BufferedInputStream(conn.getInputStream(),
                    1024 * 8);
                 OutputStream output = new FileOutputStream(cacheFile)) {
                byte data[] = new byte[1024 * 8];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    publishProgress(2,count);
                }

                output.flush();
            }

            publishProgress(0,0);

            // The file is returned on success, and null on failure.
            if(cacheFile.exists())
                retCacheFile = cacheFile;
        } catch (MalformedURLException e) {
            e.printStackTrace();

            return retCacheFile;
        } catch (IOException e) {
            e.printStackTrace();
            // A download cut off midway would otherwise be taken for a cached video next time.
            cacheFile.delete();

            return retCacheFile;
        }

        return retCacheFile;
    }
}
