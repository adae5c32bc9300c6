package com.belveno.gymboss.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

/**
 * A text view that can be scaled.
 */
public class RoundsTextView extends ExtendedSLAFTextView {
    /** Value used to represent an invalid pointer ID. */
    private static final int INVALID_VALUE = -1;

    /** The scale detector. */
    private ScaleGestureDetector scaleDetector;
    /** The double tap listener. */
    private GestureDetector gestureDetector;

    /** Whether zoom/scaling is enabled. */
    private boolean zoomEnabled;
    /** Whether dragging is enabled. */
    private boolean dragEnabled;
    /** The last position of a dragged view. */
    private int lastTouchX;
    /** The active drag pointer ID. */
    private int activeDragPointerId = INVALID_VALUE;
    /** The maximum position of the right edge. */
    private int maxLeft = Integer.MAX_VALUE / 2;
    /** The minimum left position. */
    private int minLeft = 0;

    /** The minimum allowed scale factor. */
    private float minScale = .8f;
    /** The maximum allowed scale factor. */
    private float maxScale = 1.5f;
    /** The current scale factor. */
    private float currentScale = 1f;

    /**
     * Constructor.
     *
     * @param context The current context.
     */
    public RoundsTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param attrs The attributes.
     */
    public RoundsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param attrs The attributes.
     * @param defStyle The style to use.
     */
    public RoundsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize the objects necessary for scaling.
     * @param context The current context.
     */
    public void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new DoubleTapListener());
    }

    /** {@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // moveView(0, true) pulls the view back inside minLeft..maxLeft after a layout.
        // scaleView(currentScale) gives a ratio of 1, so the size is kept while the scale is
        // re-clamped and the view re-centred.
        super.onLayout(changed, left, top, right, bottom);

        // Keep the view within its limits
        moveView (0, true);
        // Scale
        scaleView (currentScale);
    }

    /**
     * Set whether zooming is enabled.
     * @param zoomEnabled True if zoom enabled.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Set whether dragging is enabled.
     * @param dragEnabled True if dragging enabled.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Get the left margin.
     * @return The left margin.
     */
    public int getLeftMargin () {
        ViewGroup.LayoutParams params = this.getLayoutParams();

        // Only FrameLayout and RelativeLayout params carry a margin that is read here; any other
        // parent reports 0.
        if (params instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) params).leftMargin;
        }

        if (params instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) params).leftMargin;
        }
        return 0;
    }

    /**
     * Set the left margin.
     * @param margin The left margin.
     */
    public void setLeftMargin (int margin) {
        ViewGroup.LayoutParams params = this.getLayoutParams();

        if (params instanceof FrameLayout.LayoutParams) {
           ((FrameLayout.LayoutParams) params).leftMargin = margin;
        }

        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).leftMargin = margin;
        }

        // The params are set again even when they were not changed, which requests a new layout.
        this.setLayoutParams(params);
    }

    /**
     * Set the maximum position of the right edge of the view.
     * @param maxLeft The maximum position of the right edge.
     */
    public void setMaxLeft (int maxLeft) {
        this.maxLeft = maxLeft;
    }

    /**
     * Set the minimum left position of the view.
     * @param minLeft The minimum left position.
     */
    public void setMinLeft (int minLeft) {
        this.minLeft = minLeft;
    }

    /**
     * Set the scale factor of the view.
     * @param scaleFactor The factor to set the scale to.
     */
    public void setScale (float scaleFactor) {
        // Scale view will check if scaleFactor is in range
        scaleView (scaleFactor);
    }

    /**
     * Set the minimum scale factor.
     * @param scaleFactor The factor to set the minimum scale to.
     */
    public void setMinScale (float scaleFactor) {
        minScale = scaleFactor;

        // If below, scale to it
        if (currentScale < minScale) {
            this.scaleView(minScale);
        }
    }

    /**
     * Set the maximum scale factor.
     * @param scaleFactor The factor to set the maximum scale to.
     */
    public void setMaxScale (float scaleFactor) {
        maxScale = scaleFactor;

        // If above, scale to it
        if (currentScale > maxScale) {
            this.scaleView(maxScale);
        }
    }

    /**
     * Get the current scale factor.
     * @return The current scaling factor.
     */
    public float getCurrentScale () {
        return currentScale;
    }

    /**
     * Check whether dragging is enabled.
     * @return True if dragging enabled.
     */
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Scale the view to the minimum factor.
     */
    public void scaleToMin () {
        scaleView(minScale);
    }

    /**
     * Scale the view to the maximum factor.
     */
    public void scaleToMax () {
        scaleView(maxScale);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event. Dragging is handled independently, so a pinch can also
        // move the view when both are enabled.
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(ev);
            gestureDetector.onTouchEvent(ev);
        }

        if (dragEnabled) {
            handleDragEvent(ev);
        }

        // Always consuming the event keeps MOVE and UP events coming to this view after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Performs the drag event.
     * @param ev The touch event.
     */
    private void handleDragEvent(MotionEvent ev) {
        // Raw screen X is used because the view itself moves under the finger; a view-relative X
        // would shift with each step.
        final int motionEventX = (int) ev.getRawX();
        final int currentActiveDragPointerId = MotionEventCompat.getPointerId(ev, 0);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                this.lastTouchX = motionEventX;

                // Save the ID of this pointer
                activeDragPointerId = currentActiveDragPointerId;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Only move for the active pointer
                if (currentActiveDragPointerId != activeDragPointerId) {
                    break;
                }

                // Calculate the distance moved
                final int dx = motionEventX - lastTouchX;

                moveView(dx, true);

                // Remember this touch position for the next move event
                lastTouchX = motionEventX;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer going up is the one at the action index, not always the first.
                if (MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev)) == activeDragPointerId) {
                    // This was our active pointer going up.
                    activeDragPointerId = INVALID_VALUE;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchX = motionEventX;

                // Save the ID of this pointer
                activeDragPointerId = currentActiveDragPointerId;
                break;
        }
    }

    /**
     * Move the view by a certain number of pixels.
     * @param diffX The x-pixels to move.
     * @param checkLimit True if the limit should be taken into account.
     */
    private void moveView (int diffX, boolean checkLimit) {
        int dx = diffX;

        // Restrict to the appropriate limits
        if (checkLimit) {
            // Both checks use the position from the original dx. Example: left 10, minLeft 0, dx
            // -30 gives newLeft -20, so dx becomes -10 and the view stops at 0.
            int newLeft = getLeft() + dx;
            int difference;
            if ( (difference = newLeft - minLeft ) < 0) {
                dx -= difference;
            }

            // Example: width 100, maxLeft 500, left 380, dx 50 gives 530 - 500 = 30 over, so dx
            // becomes 20 and the right edge lands at 500.
            if ( (difference = newLeft + width - maxLeft) > 0) {
                dx -= difference;
            }
        }

        // The view is moved through its left margin, so only FrameLayout and RelativeLayout
        // parents move it.
        ViewGroup.LayoutParams params = this.getLayoutParams();

        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).leftMargin += dx;
        }

        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).leftMargin += dx;
        }

        this.setLayoutParams(params);
    }

    /**
     * Apply the scaling factor to the view.
     * @param scaleFactor The factor to apply.
     */
    private void scaleView (float scaleFactor) {
        // Clamp to min and max
        scaleFactor = Math.max(minScale, Math.min(maxScale, scaleFactor));

        // Calculate difference and set as current scale factor
        float diff = scaleFactor / currentScale;
        // diff is relative to the previous scale. Going from 1.0 to 1.5 gives 1.5, so a width of
        // 200 becomes 300. Rounding keeps many small steps from each losing a pixel.
        currentScale = scaleFactor;

        // Scale the view
        ViewGroup.LayoutParams params = this.getLayoutParams();

        params.width = Math.round(params.width * diff);
        params.height = Math.round(params.height * diff);

        this.setLayoutParams(params);

        // Reposition the view, unless inside a relative layout
        if (!(this.getParent() instanceof RelativeLayout)) {
            // width is still the last laid-out width, because the new params are not applied until
            // the next layout.
            int centerPoint = width / 2;

            // Keeps the centre fixed. Example: left 100, width 200, diff 1.5 gives 100 + 100 - 150
            // = 50, with a new width of 300.
            int newLeft = (int) (this.getLeft() + centerPoint - diff * centerPoint);
            int newWidth = (int) (width * diff);
            int distanceOut = 0;

            // A positive distance moves the view right and a negative one moves it left. If both
            // edges are out, the right-edge correction wins. The left bound checked here is 0, not
            // minLeft.
            if (newLeft < 0) {
                distanceOut = -newLeft;
            }
            if (newLeft + newWidth > maxLeft) {
                distanceOut = maxLeft - (newLeft + newWidth);
            }

            // Limits are skipped because the correction was already computed against 0 and
            // maxLeft.
            moveView(distanceOut, false);
        }
    }

    /**
     * Used to detect scaling events.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Determine the scale factor
            float factor = currentScale * detector.getScaleFactor();

            // Scale
            scaleView(factor);

            return true;
        }
    }

    /**
     * Used to detect double tap event.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // At exactly 1 the view goes to the maximum scale; only a scale above 1 goes back to
            // the minimum.
            if (currentScale> 1) {
                scaleToMin();
            } else {
                scaleToMax();
            }
            return true;
        }
    }
}
