/*
 * Describes one photo album: its display name, bucket id, folder path and a representative photo
 * path. Instances sort so that albums whose bucket id matches one of five well-known
 * external-storage folders come first, in a fixed order. All other albums follow, ordered by
 * display name.
 */
package com.baidu.wear.app.watchface.custom.model;

import android.os.Environment;
import android.text.TextUtils;

public class AlbumInfoItem
        implements Comparable<AlbumInfoItem> {
    /**
     * Bucket ids of the well-known folders are computed with getDefBucketId from the absolute
     * external-storage path, once, when the class loads.
     */
    public static final String DICM_BUCKET_ID = getDefBucketId(Environment.getExternalStorageDirectory().toString() + "/DCIM");
    public static final String CAMERA_BUCKET_ID = getDefBucketId(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");
    public static final String OLDCAMERA_BUCKET_ID = getDefBucketId(Environment.getExternalStorageDirectory().toString() + "/DCIM/100ANDRO");
    public static final String DOWNLOAD_BUCKET_ID = getDefBucketId(Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS);
    public static final String SNAPSHOT_BUCKET_ID = getDefBucketId(Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots");

    private String mBucketDisplayName;

    private String mBucketId;

    private String mBucketPath;

    private String mPhotoPath;

    /**
     * The path is lowercased and its String.hashCode() is rendered in decimal, so the result can
     * carry a leading minus sign.
     */
    private static String getDefBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public AlbumInfoItem(String bucketDisplayName, String bucketId, String buckPath, String photoPath) {
        this.mBucketDisplayName = bucketDisplayName;
        // A null name becomes "unkown" so that compareTo can compare names without a null check.
        if (mBucketDisplayName == null) {
            mBucketDisplayName = "unkown";
        }
        this.mBucketId = bucketId;

        this.mBucketPath = buckPath;

        this.mPhotoPath = photoPath;
    }

    public String getBucketDisplayName() {
        return mBucketDisplayName;
    }

    public void setBucketDisplayName(String mBucketDisplayName) {
        this.mBucketDisplayName = mBucketDisplayName;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String mBucketId) {
        this.mBucketId = mBucketId;
    }

    public String getBuckedPath() {
        return mBucketPath;
    }

    public void setBuckedPath(String mBuckedPath) {
        this.mBucketPath = mBuckedPath;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    /**
     * Rank used by compareTo: DCIM 0, Camera 1, 100ANDRO 2, Screenshots 3, Download 4, and any
     * other bucket 10000.
     */
    private int sortCode() { // bucketID

        if (TextUtils.equals(mBucketId, DICM_BUCKET_ID)) {
            return 0;
        }

        //Camera
        if (TextUtils.equals(mBucketId, CAMERA_BUCKET_ID)) {
            return 1;

        }
        if (TextUtils.equals(mBucketId, OLDCAMERA_BUCKET_ID)) {
            return 2;
        }

        //screenshot
        if (TextUtils.equals(mBucketId, SNAPSHOT_BUCKET_ID)) {
            return 3;
        }

        //Download

        if (TextUtils.equals(mBucketId, DOWNLOAD_BUCKET_ID)) {
            return 4;
        }
        return 10000;

    }

    @Override
    public int compareTo(AlbumInfoItem another) {

        int one = sortCode();
        int other = another.sortCode();
        if (one != other) {
            // Subtraction cannot overflow because ranks lie in 0..10000; Camera (1) against an
            // ordinary album (10000) gives -9999, so Camera sorts first.
            return one - other;
        }
        // Equal ranks, including all ordinary albums, fall back to case-sensitive display-name
        // order.
        return mBucketDisplayName.compareTo(another.mBucketDisplayName);
    }

    @Override
    public String toString() {
        return "mBucketDisplayName = " + mBucketDisplayName
                + ", mBucketId = " + mBucketId
                + ", mBucketPath = " + mBucketPath
                + ", mPhotoPath = " + mPhotoPath;
    }
}
