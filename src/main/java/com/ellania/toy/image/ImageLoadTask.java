/*
 * doInBackground queries the media store for image file paths, newest first, and groups them by
 * the name of their parent folder; onPostExecute hands the outcome to the listener on the main
 * thread. The result map's single key is an ImageGroup with no name that holds every path, and its
 * value lists the folder groups. A failure returns null, and the message kept in the error field
 * is reported with it.
 */
package com.ellania.toy.image;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ellania.toy.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store, newest first, and reports a map of one entry:
 * the group of all images, mapped to one group per folder (named after the folder).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Object> {

    private final Context context;
    private final OnTaskResultListener listener;
    private String error;

    public ImageLoadTask(Context context, OnTaskResultListener listener) {
        // The application context keeps the running task from holding a screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            List<String> all = new ArrayList<>();
            // LinkedHashMap keeps folders in order of first appearance, so the folder of the
            // newest image comes first, and each folder's list stays newest first.
            Map<String, List<String>> folders = new LinkedHashMap<>();
            // A null cursor leaves both lists empty, and an empty store still reports success with
            // no images.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped.
                if (path == null) {
                    continue;
                }
                all.add(path);
                // Folders are keyed by name only, so /a/Camera and /b/Camera merge into one group
                // named Camera.
                String folder = new File(path).getParentFile().getName();
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new ArrayList<String>());
                }
                folders.get(folder).add(path);
            }
            List<ImageGroup> groups = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : folders.entrySet()) {
                groups.add(new ImageGroup(entry.getKey(), entry.getValue()));
            }
            Map<ImageGroup, List<ImageGroup>> result = new HashMap<>();
            result.put(new ImageGroup(null, all), groups);
            return result;
        } catch (Exception e) {
            // Kept for onPostExecute, which AsyncTask runs after this returns, so the message is
            // visible there.
            error = e.getMessage();
            return null;
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Success means a result was built; on failure the result is null and error carries the
        // message.
        listener.onResult(result != null, error, result);
    }
}
