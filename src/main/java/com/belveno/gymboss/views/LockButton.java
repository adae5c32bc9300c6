/*
 * A round press-and-hold toggle: holding it fills an arc over a set time, and when the time runs
 * out the state flips between ACTIVE and LOCKED. A touch down starts a CountDown from the
 * remaining time; its ticks grow the arc sweep and redraw, and its finish calls changeState, which
 * swaps the centred image and notifies the StateListener. Lifting the finger or a cancelled
 * gesture calls reset, which stops the countdown and restores the full duration, so a short press
 * never toggles. The arc geometry in oval and the paint in arcPaint are kept in step with the view
 * size and the setters.
 */
package com.belveno.gymboss.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belveno.gymboss.R;

public class LockButton extends View {

    public enum State {
        ACTIVE, LOCKED
    }

    public interface StateListener {

        void onLockButtonStateChanged(State state);

    }

    private final static float DEFAULT_MIN_HEIGHT = 64f;

    private final static float DEFAULT_MIN_WIDTH = 64f;

    private final static float DEFAULT_STROKE_WIDTH = 5f;

    private final static float DEFAULT_START_ANGLE = -90f;

    private final static float DEFAULT_SWEEP_ANGLE = 0f;

    private final static int DEFAULT_ARC_COLOR = Color.WHITE;

    private final static float DEFAULT_SRC_SCALE_FACTOR = 0.8F;

    /**
     * Tick period of the countdown in milliseconds, about 30 redraws per second.
     */
    private final static long TIME_INTERVAL = 33;

    /**
     * Hold time in milliseconds used when timeToLock is not set.
     */
    private final static int DEFAULT_DURATION = 1000;

    private final Paint arcPaint = new Paint();

    private final RectF oval = new RectF();

    private StateListener stateListener;

    private Drawable activeImage;

    private Drawable lockedImage;

    private float arcStrokeWidth;

    private int arcColor;

    private float startAngle;

    private float sweepAngle;

    private long duration;

    /**
     * Non-null while a countdown runs, and isInProgress tests exactly this.
     */
    private CountDown countDown;

    /**
     * Milliseconds still needed; kept across pause so that start resumes rather than restarts.
     */
    private long timeRemaining;

    /**
     * Arc length drawn now, in degrees, grown by onTick.
     */
    private float currentSweepAngle;

    private float currentAngle;

    private float srcScaleFactor;

    private State state = State.ACTIVE;

    public LockButton(Context context) {
        this(context, null);
    }

    public LockButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When built from code, the minimum size is set and every attribute below takes its
        // default.
        if (attrs == null) {
            setMinimumWidth((int) dpToPx(DEFAULT_MIN_WIDTH));
            setMinimumHeight((int) dpToPx(DEFAULT_MIN_HEIGHT));
        }

        // With null attrs, every lookup below returns its fallback value.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LockButton);
        // The default stroke is 5dp converted to pixels for this screen.
        float defaultStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, context.getResources().getDisplayMetrics());
        this.arcStrokeWidth = attributes.getDimension(R.styleable.LockButton_strokeWidth, defaultStrokeWidth);
        this.arcColor = attributes.getColor(R.styleable.LockButton_arcColor, DEFAULT_ARC_COLOR);
        // timeToLock is read as an integer number of milliseconds.
        this.duration = attributes.getInteger(R.styleable.LockButton_timeToLock, DEFAULT_DURATION);
        this.startAngle = attributes.getFloat(R.styleable.LockButton_startAngle, DEFAULT_START_ANGLE);
        this.sweepAngle = attributes.getFloat(R.styleable.LockButton_sweepAngle, DEFAULT_SWEEP_ANGLE);
        this.activeImage = attributes.getDrawable(R.styleable.LockButton_activeImage);
        this.lockedImage = attributes.getDrawable(R.styleable.LockButton_lockedImage);
        this.srcScaleFactor = attributes.getFloat(R.styleable.LockButton_imageScaleFactor, DEFAULT_SRC_SCALE_FACTOR);
        attributes.recycle();

        updatePaint();
        reset();
    }

    /**
     * Resolves one dimension. MATCH_PARENT takes the parent's size and WRAP_CONTENT takes the
     * minimum; then EXACTLY uses the parent's size, AT_MOST caps at it, and UNSPECIFIED keeps our
     * own. Example: WRAP_CONTENT with minimum 168 and AT_MOST 300 gives 168, a fixed 200 with
     * AT_MOST 150 gives 150, and EXACTLY 300 gives 300.
     */
    private static int getSize(int size, int minimumSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int requestedSize = MeasureSpec.getSize(measureSpec);
        int calculatedSize;
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            size = requestedSize;
        }
        else if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            size = minimumSize;
        }
        switch (mode) {
            case MeasureSpec.EXACTLY:
                calculatedSize = requestedSize;
                break;
            case MeasureSpec.AT_MOST:
                calculatedSize = Math.min(size, requestedSize);
                break;
            default:
                calculatedSize = size;
                break;
        }

        return calculatedSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reads the layout params directly, so the view needs params before it is measured.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;
        setMeasuredDimension(getSize(width, getSuggestedMinimumWidth(), widthMeasureSpec),
                getSize(height, getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Insets the oval by the stroke width on every side: a 200x200 view with a 10px stroke
        // gives the oval (10, 10, 190, 190).
        oval.set(arcStrokeWidth, arcStrokeWidth, width - arcStrokeWidth, height - arcStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is drawn first so the image sits over it; useCenter false draws a ring segment,
        // not a wedge.
        canvas.drawArc(oval, currentAngle, currentSweepAngle, false, arcPaint);
        drawImage(canvas);
    }

    /**
     * Flips the state; it is called only from CountDown.onFinish.
     */
    private void changeState() {
        switch (state) {
            case ACTIVE:
                state = State.LOCKED;
                break;
            case LOCKED:
                state = State.ACTIVE;
                break;
        }
        // Posts a redraw so that the image for the new state appears.
        postInvalidate();

        if (stateListener != null) {
            stateListener.onLockButtonStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so that the view receives the rest of the gesture, including the UP
        // that resets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            start();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            reset();
        }
        return true;
    }

    public void start() {
        // A second start while one runs is ignored. onFinish leaves countDown set, so after a
        // finish start does nothing until reset clears it.
        if (isInProgress()) return;
        countDown = new CountDown(timeRemaining);
        countDown.start();
    }

    /**
     * Cancels the countdown but keeps timeRemaining, so the next start continues from where this
     * one stopped.
     */
    public void pause() {
        if (isInProgress()) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Tints the arc and both images; the arc colour set here is not stored in arcColor.
     */
    public void setColorFilter(int color) {
        arcPaint.setColor(color);

        if (lockedImage != null) lockedImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        if (activeImage != null) activeImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        postInvalidate();
    }

    /**
     * Restores the full time and the initial angles, then stops any countdown; the state is left
     * as it is.
     */
    public void reset() {
        this.timeRemaining = this.duration;
        this.currentAngle = this.startAngle;
        this.currentSweepAngle = sweepAngle;

        if (isInProgress()) pause();
        postInvalidate();
    }

    private float dpToPx(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    private void updatePaint() {
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(arcStrokeWidth);
    }

    private void drawImage(Canvas canvas) {
        Drawable drawable;
        switch (state) {
            case LOCKED:
                drawable = lockedImage;
                break;
            case ACTIVE:
            default:
                drawable = activeImage;
                break;
        }
        if (drawable == null) {
            return;
        }

        // Integer halves of the canvas size, used to move the origin to the view centre.
        float translateX = canvas.getWidth() / 2;
        float translateY = canvas.getHeight() / 2;
        canvas.translate(translateX, translateY);

        // After the translate, the clip bounds are centred on the origin: a 200x200 view gives
        // (-100, -100, 100, 100), so the drawable is centred, and a scale of 0.8 draws it 160 px
        // across.
        Rect drawableRect = canvas.getClipBounds();
        canvas.save();
        canvas.scale(srcScaleFactor, srcScaleFactor);
        drawable.setBounds(drawableRect);
        drawable.draw(canvas);
        canvas.restore();
    }

    boolean isInProgress() {
        return countDown != null;
    }

    public float getArcStrokeWidth() {
        return arcStrokeWidth;
    }

    public void setArcStrokeWidth(float arcStrokeWidth) {
        this.arcStrokeWidth = arcStrokeWidth;
        arcPaint.setStrokeWidth(arcStrokeWidth);
        // Recomputes the oval from the current size, in the same way as onSizeChanged.
        oval.set(arcStrokeWidth, arcStrokeWidth, getWidth() - arcStrokeWidth, getHeight() - arcStrokeWidth);
        postInvalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        // reset applies the new angle at once and stops any running countdown.
        this.startAngle = startAngle;
        reset();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        reset();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        // Only sets the field: no redraw is posted and the listener is not called.
        this.state = state;
    }

    public int getArcColor() {
        return arcColor;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
        arcPaint.setColor(arcColor);
        postInvalidate();
    }

    public long getTimeStart() {
        return duration;
    }

    public void setTimeStart(long duration) {
        // The new hold time takes effect through reset, which discards any progress.
        this.duration = duration;
        reset();
    }

    public void registerStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void unregisterStateListener() {
        this.stateListener = null;
    }

    private class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture) {
            super(millisInFuture, TIME_INTERVAL);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LockButton.this.timeRemaining = millisUntilFinished;
            // Progress as a fraction of the full duration, scaled by 380 degrees. Example: with
            // duration 1000 and 250 ms left, 750 ms have passed, fill is 0.75 and the sweep is
            // 285.
            long passedTime = LockButton.this.duration - LockButton.this.timeRemaining;
            float fill = (float) passedTime / duration;
            LockButton.this.currentSweepAngle = fill * 380F;
            LockButton.this.postInvalidate();
        }

        @Override
        public void onFinish() {
            LockButton.this.changeState();
            // The arc is cleared after the toggle; the remaining time is restored only by reset.
            LockButton.this.currentSweepAngle = 0f;
            LockButton.this.postInvalidate();
        }
    }
}
