package com.albinmathew.photocrop.cropoverlay.edge;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: the four
 * edges of the crop window, in the overlay's pixels.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
