/*
 * Queries the device's MediaStore images for one bucket on a background thread and hands the list
 * of file paths to an AlbumPhotosActivity on the UI thread. The task holds the activity only
 * weakly, so an activity that has been collected is skipped when results arrive. Rows are ordered
 * by bucket, then newest modification time, then highest id.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.baidu.wear.app.WearApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumPhotoQueryTask extends AsyncTask<Void, Void, ArrayList<String>> {

    /**
     * Weak so the running task does not keep a destroyed activity alive; deliverPaths checks it
     * again before use.
     */
    private WeakReference<AlbumPhotosActivity> activityRef;
    private String bucketId;

    /**
     * Only the DATA column is read back, through PROJECTION[3], so its position here must stay in
     * step with that lookup.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    public AlbumPhotoQueryTask(AlbumPhotosActivity activity, String bucketId) {
        activityRef = new WeakReference<>(activity);
        this.bucketId = bucketId;
    }

    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> paths = new ArrayList<>();
        String[] selectionArgs = {bucketId};
        ContentResolver resolver = WearApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            // The bucket id is bound to the single "?" argument rather than joined into the
            // selection text; a null cursor leaves the list empty.
            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, MediaStore.Images.Media.BUCKET_ID + "=?",
                    selectionArgs, MediaStore.Images.Media.BUCKET_ID
                            + "," + MediaStore.Images.Media.DATE_MODIFIED + " DESC,"
                            + MediaStore.Images.Media._ID + " DESC");
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(PROJECTION[3]));
                    paths.add(filePath);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if(cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        deliverPaths(paths);
    }

    protected void deliverPaths(ArrayList<String> paths) {
        // Returns without a callback when the activity has already been collected.
        AlbumPhotosActivity activity = activityRef.get();
        if(activity != null) {
            activity.onPhotosLoaded(paths);
        }
    }
}
