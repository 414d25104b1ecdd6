package com.albinmathew.photocrop.photoview;

import android.graphics.Rect;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: the nested c
 * tells the photo view the area its image has to keep covering.
 */
public class d {
    public interface c {
        Rect getImageBounds();
    }
}
