/*
 * Adds nested scrolling to the drag-sort list by forwarding each NestedScrollingChild method to a
 * NestedScrollingChildHelper bound to this view. The helper finds the nested scrolling parent,
 * tracks whether nesting is on, and passes scroll and fling amounts up to that parent. The class
 * keeps no state of its own beyond the helper.
 */
package com.belveno.gymboss.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.mobeta.android.dslv.DragSortListView;

public class DsListView extends DragSortListView implements NestedScrollingChild {

    private final NestedScrollingChildHelper scrollingChildHelper;

    /**
     * This is the only constructor, so the view is built from a layout with attributes; the helper
     * is created after super() so that it wraps the finished view.
     */
    public DsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingChildHelper = new NestedScrollingChildHelper(this);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Until this is called with true, the helper's start and dispatch calls below report no
        // parent and consume nothing.
        scrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // When offsetInWindow is non-null, it receives how far this view moved on screen while the
        // parent scrolled.
        return scrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // consumed receives the part of dx and dy that the parent takes before the list scrolls
        // itself.
        return scrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
