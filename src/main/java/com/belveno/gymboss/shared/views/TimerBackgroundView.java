package com.belveno.gymboss.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.belveno.gymboss.shared.R;
import com.belveno.gymboss.shared.utils.SharedUtil;

/**
 * A view that shows local countdown progress and total progress.
 */
public class TimerBackgroundView extends View {
    /**
     * An enum of total progress indicator styles.
     */
    public enum TotalIndicatorStyle {
        /** The indicator is a line. */
        LINE,
        /** The indicator is an arrow. */
        ARROW
    }

    /** The width and height of the view. */
    private int width, height;

    /** The style of total indicator. */
    private TotalIndicatorStyle totalIndicatorStyle;

    /** The total progress rectangle. */
    private Rect totalProgressRect;
    /** The size of the total line to be drawn. */
    private int totalLineWidth;

    /** The total progress arrow when used. */
    private Path totalProgressArrowPath;
    /** The size of the arrow side when used. */
    private int totalArrowSide;

    /** The rectangles for showing local progress. */
    private Rect backgroundRect, localProgressRect;

    /**
     * bg fills the area above the split and top fills the area below it. top also fills the whole
     * view when the moving background is off.
     */
    private Paint bg = new Paint ();
    private Paint top = new Paint();

    private Paint total = new Paint();

    /**
     * Progress and maxima are in milliseconds. Their setters do not invalidate, so callers must
     * redraw for a change to show.
     */
    private long localProgress;

    private long totalProgress;

    private long localMaximum;

    private long totalMaximum;

    private boolean movingBackgroundEnabled;

    private boolean totalProgressEnabled = true;

    private boolean visualCueEnabled;

    public TimerBackgroundView(Context context) {
        super(context);
        totalIndicatorStyle = TotalIndicatorStyle.LINE;
        init();
    }

    public TimerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalIndicatorStyle = TotalIndicatorStyle.LINE;
        init();
    }

    public TimerBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        totalIndicatorStyle = TotalIndicatorStyle.LINE;
        init();
    }

    private void init () {
        top.setStyle(Paint.Style.FILL);
        bg.setStyle(Paint.Style.FILL);

        total.setStyle(Paint.Style.FILL);

        totalLineWidth = getContext().getResources().
                getDimensionPixelSize(R.dimen.timer_background_view_total_line_width);

        totalArrowSide = getContext().getResources().
                getDimensionPixelSize(R.dimen.timer_background_view_total_arrow_side);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rectangles and arrow depend on the measured size and are rebuilt here. onDraw relies
        // on them existing, so it needs a measure pass first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Do tasks associated with the width and height.

        // Total progress
        initTotalProgressRect();
        initTotalProgressArrowPath();
        initLocalProgressRects();

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Anticipate flash and clear the screen
        if ( visualCueEnabled && isCueNeeded() ) {
            // The cue replaces the whole frame, including the total indicator.
            showVisualCue(canvas);
        }
        else {
            updateBackground(canvas);
        }
    }

    private void updateBackground (Canvas canvas) {
        if (movingBackgroundEnabled) {
            drawLocalProgress(canvas);
        } else {
            canvas.drawColor(top.getColor());
        }

        if (totalProgressEnabled) {
            switch (totalIndicatorStyle) {
                case ARROW:
                    drawTotalProgressArrowPath(canvas);
                    break;
                case LINE:
                default:
                    drawTotalProgressRect(canvas);
                    break;
            }
        }
    }

    /**
     * Determine if an imminent flash is anticipated.
     * @return True if flash is anticipated.
     */
    private boolean isCueNeeded () {
        long timeLeft = localMaximum - localProgress;

        // If the interval left is too far from the cue, return
        if (timeLeft > SharedUtil.CUES_THRESHOLD) {
            // A cue is only considered in the last CUES_THRESHOLD ms of the local interval.
            return false;
        }

        // Determine the mod value, and use as indicator of cue
        // It should not be too close to normal interval
        return SharedUtil.CUES_INTERVAL - SharedUtil.mod(timeLeft, SharedUtil.CUES_INTERVAL) < SharedUtil.CUES_DURATION;
    }

    /**
     * Shows a visual cue.
     * @param canvas The canvas to draw to.
     */
    private void showVisualCue (Canvas canvas) {
        // Make the screen go white
        canvas.drawColor(Color.WHITE);
    }

    private void initTotalProgressRect () {
        // The rectangle is one line high; its vertical position is set at draw time.
        totalProgressRect = new Rect(0, 0, width, totalLineWidth);
    }

    /**
     * Draw the progress line on the canvas.
     * @param canvas The canvas to draw to.
     */
    private void drawTotalProgressRect(Canvas canvas) {
        float fraction = 0;
        if (totalMaximum != 0) {
            fraction = (float) totalProgress / totalMaximum;
        }

        // Take into account the line width for the top (the part up, the bottom meets the end)
        int top = Math.round(Math.round(fraction * height) - totalLineWidth * fraction);
        totalProgressRect.offsetTo(totalProgressRect.left, top);
        canvas.drawRect(totalProgressRect, total);
    }

    private void initTotalProgressArrowPath () {
        Path trianglePath = new Path();
        // The vertical side lies on the right edge and the tip points left by side * sqrt(3) / 2.
        // A side of 20 gives a tip about 17.3px in. totalArrowSide / 2 is integer division.
        trianglePath.moveTo(width, 0);
        trianglePath.lineTo(width, totalArrowSide);
        trianglePath.lineTo(
        width - (float) Math.sqrt(totalArrowSide * totalArrowSide
                - Math.pow(totalArrowSide / 2, 2))
                , totalArrowSide / 2);
        trianglePath.close();
        totalProgressArrowPath = trianglePath;
    }

    /**
     * Draw the arrow path on the canvas.
     * @param canvas The canvas to draw to.
     */
    private void drawTotalProgressArrowPath(Canvas canvas) {
        // Subtracting half the side centres the arrow tip on the progress point.
        int top = (int) ((float) totalProgress / totalMaximum * height) - totalArrowSide / 2;

        canvas.save();
        canvas.translate(0, top);
        canvas.drawPath(totalProgressArrowPath, total);
        canvas.restore();
    }

    private void initLocalProgressRects () {
        // With localMaximum 0, the float division gives NaN for progress 0, which casts to 0, or
        // Infinity, which casts to Integer.MAX_VALUE.
        int splitY = (int) ((float) localProgress / localMaximum * height);
        backgroundRect = new Rect(0, 0, width, splitY);
        localProgressRect = new Rect(0, splitY, width, height);
    }

    /**
     * Draw the progress to the canvas.
     * @param canvas The canvas to draw to.
     */
    private void drawLocalProgress (Canvas canvas) {
        int splitY = (int) ((float) localProgress / localMaximum * height);
        // The rectangles from onMeasure are reused, and only the shared split edge is moved.
        backgroundRect.bottom = splitY;
        localProgressRect.top = splitY;

        // draw on the canvas
        canvas.drawRect(backgroundRect, bg);
        canvas.drawRect(localProgressRect, top);
    }

    /**
     * Set the local progress in milliseconds.
     *
     * @param progress The progress to show in milliseconds.
     */
    public void setLocalProgress (long progress) {
        this.localProgress = progress;
    }

    /**
     * Set the global progress in milliseconds.
     *
     * @param progress The progress to show in milliseconds.
     */
    public void setTotalProgress (long progress) {
        this.totalProgress = progress;
    }

    public void setTotalIndicatorStyle(TotalIndicatorStyle totalIndicatorStyle) {
        this.totalIndicatorStyle = totalIndicatorStyle;
        postInvalidate();
    }

    /**
     * Set the maximum in milliseconds.
     *
     * @param maximum The maximum in milliseconds.
     */
    public void setLocalMaximum (int maximum) {
        // The int argument is widened to the long field.
        localMaximum = maximum;
    }

    /**
     * Set the maximum in milliseconds.
     *
     * @param maximum The maximum in milliseconds.
     */
    public void setTotalMaximum (long maximum) {
        totalMaximum = maximum;
    }

    public void setPrimaryColor (@ColorInt int color) {
        top.setColor(color);
    }

    public void setSecondaryColor (@ColorInt int color) {
        bg.setColor(color);
    }

    public void setTotalColor (@ColorInt int color) {
        total.setColor(color);
    }

    public void setTotalProgressEnabled (boolean enable) {
        totalProgressEnabled = enable;
        postInvalidate();
    }

    public void setVisualCueEnabled (boolean enable) {
        visualCueEnabled = enable;
        postInvalidate();
    }

    public void setMovingBackgroundEnabled(boolean enable) {
        movingBackgroundEnabled = enable;
        postInvalidate();
    }

    public boolean isMovingBackgroundEnabled() {
        return movingBackgroundEnabled;
    }

    public long getLocalProgress() {
        return localProgress;
    }

    public long getTotalProgress() {
        return totalProgress;
    }

    public long getLocalMaximum() {
        return localMaximum;
    }

    public long getTotalMaximum() {
        return totalMaximum;
    }
}
