/*
 * Loads the device's photo albums off the main thread and hands them to an AlbumListActivity.
 * doInBackground queries the external image store with rows grouped by bucket and the newest image
 * first in each bucket. buildAlbumList collapses those rows into one AlbumInfoItem per bucket,
 * which carries the bucket's newest photo and its folder, and then sorts the list. onPostExecute
 * passes the result to the activity only if that activity is still reachable.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.watchface.custom.model.AlbumInfoItem;
import com.baidu.wear.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumQueryTask
        extends AsyncTask<Void, Object, ArrayList<AlbumInfoItem>> {
    /**
     * Columns fetched for each image row; buildAlbumList reads only the bucket name, bucket id and
     * data path, and DATE_MODIFIED and _ID matter only through the sort order.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * Held weakly so a pending task does not keep a finished activity in memory; showResult checks
     * for null before calling back.
     */
    private WeakReference<AlbumListActivity> activityRef;

    public AlbumQueryTask(AlbumListActivity activity) {
        this.activityRef = new WeakReference<AlbumListActivity>(activity);
    }

    @Override
    protected ArrayList<AlbumInfoItem> doInBackground(Void... params) {
        return queryAlbums(params);
    }

    /**
     * Returns null when the resolver gives no cursor, and otherwise a list that may be empty; the
     * cursor is closed in finally even if building the list throws.
     */
    protected ArrayList<AlbumInfoItem> queryAlbums(Void... params) {
        Cursor cursor = null;
        ArrayList<AlbumInfoItem> albums = null;

        try {
            // Groups rows by bucket and, inside a bucket, puts the most recently modified image
            // first, with ties broken by the higher _ID, so the first row seen for each bucket is
            // its newest photo.
            String orderClause = MediaStore.Images.Media.BUCKET_ID
                    + "," + MediaStore.Images.Media.DATE_MODIFIED
                    + " DESC," + MediaStore.Images.Media._ID
                    + " DESC";
            ContentResolver contentResolver = WearApplication.getInstance()
                    .getContentResolver();
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, orderClause);
            if (cursor != null) {
                albums = buildAlbumList(cursor);
                for (AlbumInfoItem album : albums) {
                    Logger.logDebug("WatchFace", album.toString());
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return albums;
    }

    // Rows are sorted by bucket id, so only the first row of each bucket creates an album
    private ArrayList<AlbumInfoItem> buildAlbumList(Cursor cursor) {
        AlbumInfoItem item = null;
        ArrayList<AlbumInfoItem> albums = new ArrayList<>();
        Logger.logDebug("WatchFace", "cursor count : " + cursor.getCount());
        while (cursor.moveToNext()) {
            String dataDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String dataBucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String dataDataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            boolean addNewItem;

            if (item == null) {
                addNewItem = true;
            } else {
                addNewItem = !TextUtils.equals(dataBucketId, item.getBucketId());
            }

            if (addNewItem) {
                // The first row of a bucket supplies the album: for the path
                // /sdcard/DCIM/Camera/a.jpg the album gets bucket path /sdcard/DCIM/Camera/ and
                // photo path /sdcard/DCIM/Camera/a.jpg.
                item = new AlbumInfoItem(dataDisplayName, dataBucketId, getParentPath(dataDataPath), dataDataPath);
                if (item != null) {
                    int index = 0;
                    Logger.logDebug("WatchFace", "bucketDisplayName="
                            + item.getBucketDisplayName() + ", index = " + " " + index);
                    albums.add(item);
                }
            }
        }

        // Reorders by AlbumInfoItem.compareTo: the well-known camera, screenshot and download
        // folders first, then the rest by display name.
        Collections.sort(albums);

        return albums;
    }

    /**
     * Keeps the trailing slash, and returns "" for a null, empty or slash-free path.
     */
    private String getParentPath(String path) {
        String parent = "";

        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                parent = path.substring(0, index + 1);
            }
        }

        return parent;
    }

    /**
     * Runs on the main thread once doInBackground finishes; the list may be null.
     */
    @Override
    protected void onPostExecute(ArrayList<AlbumInfoItem> albums) {

        showResult(albums);
    }

    protected void showResult(ArrayList<AlbumInfoItem> item) {
        AlbumListActivity activity = activityRef.get();
        if (activity != null) {
            activity.onAlbumsLoaded(item);
        }
    }

}
