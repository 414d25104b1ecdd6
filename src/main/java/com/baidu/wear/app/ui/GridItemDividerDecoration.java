/*
 * Draws grid dividers for a RecyclerView and reserves space for them. onDraw first paints, under
 * every visible child, a horizontal strip one drawable-height tall that spans the child's margins
 * plus one divider width. It then paints a vertical strip one drawable-width wide to the right of
 * each child. getItemOffsets uses isLastRow and isLastColumn, which rely on lastGroupStart for
 * trailing-group checks, to drop the bottom offset on the last row or the right offset on the last
 * column. Drawing itself ignores row and column and covers every visible child.
 */
package com.baidu.wear.app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView.ItemDecoration的实现类，用来模拟实现ListView控件有的分割线
 */
public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Its intrinsic width and height set both the strip thickness when drawing and the offsets
     * reserved per item.
     */
    private Drawable divider;

    public GridItemDividerDecoration(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Vertical strips are drawn second, so they paint over horizontal ones where the two
        // overlap.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * 获取列数
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // For any other layout manager the -1 is passed on, but isLastRow and isLastColumn use it
        // only inside grid branches, so both return false there.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // Adding the divider width makes the horizontal strip also fill the corner under the
            // vertical strip to the right.
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The vertical strip spans the child's full height including margins but not the
            // horizontal strip below it.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The first position of the last row (or column): the count rounded down to whole groups of
     * spanCount, one group less when it is already a multiple. 10 items in 3 give 9, 9 give 6.
     */
    private static int lastGroupStart(int childCount, int spanCount) {
        // spanCount must be non-zero or the modulo throws ArithmeticException; it is reached only
        // from grid branches where the layout manager supplies the count.
        int remainder = childCount % spanCount;
        return childCount - (remainder == 0 ? spanCount : remainder);
    }

    /**
     * 是否是最后一列
     *
     * @param spanCount     列数
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            // Every spanCount-th position ends a row; with 3 spans, positions 2, 5 and 8 are
            // last-column items.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Positions from the last group's start on are in the trailing group.
                childCount = lastGroupStart(childCount, spanCount);
                // With 9 items and 3 spans the start is 6, so positions 6, 7 and 8 count.
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    /**
     * 是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 10 items and 3 columns, only position 9 counts as the last row.
            childCount = lastGroupStart(childCount, spanCount);
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                // With 7 items and 2 spans, 7 % 2 = 1 gives a start of 6, so only position 6 is in
                // the last row.
                childCount = lastGroupStart(childCount, spanCount);
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // The adapter's total item count, not the visible child count, decides the last row and
        // column.
        int childCount = parent.getAdapter().getItemCount();
        // Last row is tested first, so an item in both keeps its right offset: 9 items in 3
        // columns give position 8 the offsets (0, 0, width, 0).
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Interior items reserve room on the right and bottom only; left and top come from the
            // neighbour's offsets.
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }
}
