/*
 * Linear layout manager whose smooth-scroll time grows with the pixel distance to the target and
 * is capped at maxDuration for long distances. smoothScrollToPosition estimates that distance from
 * the first attached child and hands it to DistanceSmoothScroller, which spreads the scroll's time
 * evenly over that distance.
 */
package com.baidu.wear.app.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    private final int maxDuration;
    private int orientation;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int maxDuration) {
        super(context, orientation, reverseLayout);
        this.orientation = orientation;
        this.maxDuration = maxDuration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Without an attached child, the default smooth scroll is used. The distance assumes every
        // item is the size of the first visible one.
        View view = getChildAt(0);
        if (view == null) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        int childSize = orientation == LinearLayoutManager.HORIZONTAL ? view.getWidth() : view.getHeight();

        // With 120-pixel items, first visible position 2 and target 7, distance is 120 * 5 = 600;
        // when the target is the first visible item, the distance is instead how far that child
        // sits from the start.
        int distance = Math.abs(childSize * (findFirstVisibleItemPosition() - position));
        if (distance == 0) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                distance = (int) Math.abs(view.getX());
            } else {
                distance = (int) Math.abs(view.getY());
            }
        }
        DistanceSmoothScroller distanceSmoothScroller =
                new DistanceSmoothScroller(recyclerView.getContext(), distance, maxDuration);
        distanceSmoothScroller.setTargetPosition(position);
        startSmoothScroll(distanceSmoothScroller);
    }

    private class DistanceSmoothScroller extends LinearSmoothScroller {

        private final float distance;
        private final float timeFactor;

        public DistanceSmoothScroller(Context context, int distance, int maxDuration) {
            super(context);
            this.distance = distance;
            float speedPerPixel = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // calculateSpeedPerPixel gives milliseconds per pixel, so below 10000 pixels
            // timeFactor is the time for the whole scroll at that speed, truncated to whole
            // milliseconds; from 10000 up the whole scroll takes maxDuration.
            timeFactor = distance < 10000 ? (int) (speedPerPixel * Math.abs(distance)) : maxDuration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Each segment gets a share of timeFactor in proportion to its length: with distance
            // 600 and timeFactor 60, a dx of 300 takes 30 ms.
            return (int) ((dx / distance) * timeFactor);
        }
    }
}
