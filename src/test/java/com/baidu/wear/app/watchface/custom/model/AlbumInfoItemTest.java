/*
 * Checks AlbumInfoItem's natural ordering: the camera bucket sorts first, the screenshots bucket
 * second, and the other albums follow by display name.
 */
package com.baidu.wear.app.watchface.custom.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumInfoItemTest {

    @Test
    public void knownFoldersFirstThenByName() {
        ArrayList<AlbumInfoItem> albums = new ArrayList<AlbumInfoItem>();
        // Items are added out of order, with "b" before "a" and the special buckets between them,
        // so the expected order cannot come from insertion order.
        albums.add(new AlbumInfoItem("b", "1", "/b", "/b/1.jpg"));
        albums.add(new AlbumInfoItem("Screenshots", AlbumInfoItem.SNAPSHOT_BUCKET_ID, "/s", "/s/1.png"));
        albums.add(new AlbumInfoItem("a", "2", "/a", "/a/1.jpg"));
        albums.add(new AlbumInfoItem("Camera", AlbumInfoItem.CAMERA_BUCKET_ID, "/c", "/c/1.jpg"));
        Collections.sort(albums);
        assertEquals("Camera", albums.get(0).getBucketDisplayName());
        assertEquals("Screenshots", albums.get(1).getBucketDisplayName());
        assertEquals("a", albums.get(2).getBucketDisplayName());
        assertEquals("b", albums.get(3).getBucketDisplayName());
    }
}
