/*
 * Copies video and image files from the fixed source directories in Constants into the app's
 * external storage, under "workouts" in Movies and "logos" in Pictures. startMigration runs the
 * video copy and then the image copy. Each of these creates its destination folder and hands off
 * to copyFileOrDirectory, which walks directories recursively and calls copyFile for each plain
 * file. Source files are left in place.
 */
package com.solmelin.f45powerandroid.helper;

import android.content.Context;
import android.os.Environment;

import com.solmelin.f45powerandroid.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AndroidRMigrationHelper {

    private Context context;

    public AndroidRMigrationHelper(Context context) {
        this.context = context;
    }

    public void startMigration() {
        migrateVideoFiles();
        migrateImageFiles();
    }

    private void migrateVideoFiles() {
        File src = new File(Constants.DIR_VIDEO);
        File dest = new File( context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "workouts");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        copyFileOrDirectory(src, dest);
    }

    private void migrateImageFiles() {
        File src = new File(Constants.DIR_IMAGE);
        File dest = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "logos");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        copyFileOrDirectory(src, dest);
    }

    /**
     * For a directory, each child name is added to both src and dest, so the tree is rebuilt under
     * dest; subfolders get created by copyFile's parent mkdirs. If src does not exist it takes the
     * file branch, and copyFile's failure to open it is caught here and printed.
     */
    public void copyFileOrDirectory(File src, File dest) {
        try {
            if (src.isDirectory()) {
                Log.d(getClass().getName(), src.getPath() + " is Dir");
                String files[] = src.list();
                int total = files.length;
                Log.d(getClass().getSimpleName(), "total files inside "+src.getPath() + ": " + total);
                for (int i = 0; i < total; i++) {
                    Log.d(getClass().getSimpleName(), "----> ");
                    // Example: src /a holding x.mp4, with dest /b, recurses with /a/x.mp4 and
                    // /b/x.mp4.
                    copyFileOrDirectory(new File(src, files[i]), new File(dest.getPath(), files[i]));
                    Log.d(getClass().getSimpleName(), "<---- ");
                }
            } else {
                // Here dest is the full target file path, not a folder to copy into.
                copyFile(src, dest);
            }
        }
        catch (Exception e) {
            // The catch sits outside the loop, so one failing child stops the copy of its
            // remaining siblings in that directory; nothing is reported to the caller.
            e.printStackTrace();
        }
    }



    /**
     * Ensures the parent folder exists, then copies all source.size() bytes through
     * FileChannel.transferFrom starting at position 0. FileOutputStream truncates an existing
     * target, so a rerun overwrites rather than appends. IOException goes to the caller.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        Log.d(getClass().getName(), "copying " + sourceFile.getPath() + " to " + destFile.getPath());
        // Create destination file if does not exists
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
