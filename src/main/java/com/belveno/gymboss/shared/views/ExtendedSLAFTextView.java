package com.belveno.gymboss.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.belveno.gymboss.shared.R;

/**
 * A text view which shrinks to fit a single line or bounds.
 *
 * Single line auto fit text view shrinks it's text size to fit a
 * single line, or shrinks to the bounds width of it's containing layout.
 */
public class ExtendedSLAFTextView extends TypefaceTextView {
    /**
     * maxTextSize of 0 means no upper limit. percentPadding is a fraction of the view size taken
     * off each side, so 0.1 leaves 80% of the width for text.
     */
    protected float maxTextSize, percentPadding;
    protected int width, height;
    protected boolean applyMaxSize, reuseSizeForSameLength, sizeOnceCalculated;

    private PaintUpdateListener paintUpdateListener;

    public ExtendedSLAFTextView(Context context) {
        super(context);
        init();
    }

    public ExtendedSLAFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        init();
    }

    public ExtendedSLAFTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        init();
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ExtendedSLAFTextView);
        maxTextSize = attr.getDimensionPixelSize(R.styleable.ExtendedSLAFTextView_maxTSize, 0);
        // The percent padding is clamped to 0..1 here. Only XML-inflated views get these
        // attributes; the one-argument constructor keeps all of them at 0 or false, so no fitting
        // is done.
        percentPadding = Math.max(0, Math.min(1, attr.getFloat(R.styleable.ExtendedSLAFTextView_percentPadding, 0)));
        applyMaxSize = attr.getBoolean(R.styleable.ExtendedSLAFTextView_applyMaxSize, false);
        reuseSizeForSameLength = attr.getBoolean(R.styleable.ExtendedSLAFTextView_reuseSizeForSameLength, false);
        attr.recycle();
    }

    private void init() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setEllipsize(null);
        this.setIncludeFontPadding(false);
        this.setSingleLine(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        height = bottom - top;
        width = right - left;

        // checkReuse is false so a change in bounds always refits, even when the text length is
        // unchanged.
        applyMaxTextSize(this.getText(), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is done here instead of by TextView. The matrix is reset, and the first
        // translate moves the baseline down by the glyphs' ascent so that the tallest glyph top
        // sits at y = 0.
        canvas.setMatrix(null);
        canvas.translate(0, getYOffsetToTop());
        canvas.translate(getXOffset(), getYOffset());

        TextPaint textPaint = getPaint();
        textPaint.drawableState = this.getDrawableState();
        textPaint.setColor(getCurrentTextColor());

        canvas.drawText(getText().toString(), 0, 0, getPaint());
    }

    private float getYOffsetToTop() {
        Path path = new Path();
        RectF bounds = new RectF();
        getPaint().getTextPath(getText().toString(), 0, getText().length(), 0, 0, path);
        path.computeBounds(bounds, true);
        return -bounds.top;
    }

    private float getYOffset() {
        Rect bounds = getTextBounds(getText(), getPaint());
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Both operands are ints, so the half is truncated to a whole pixel before it is
                // returned as a float.
                return (height - bounds.height()) / 2;
            case Gravity.BOTTOM:
                // With a height of 100 and percentPadding 0.1, the text ends 10px above the
                // bottom.
                return (height - bounds.height()) - (height * percentPadding);
            default:
                // Top
                return height * percentPadding;
        }
    }

    private float getXOffset() {
        float textWidth = getPaint().measureText(getText().toString());
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return (width - textWidth) / 2;
            case Gravity.RIGHT:
                return (width - textWidth) - (width * percentPadding);
            default:
                // Left
                return width * percentPadding;
        }
    }

    /**
     * Applies the fitted text size before setting the text.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The size is fitted before super.setText so that getText() still returns the old text for
        // the same-length reuse check.
        applyMaxTextSize(text, true);
        super.setText(text, type);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param prospectiveText The text to draw
     */
    private void applyMaxTextSize(CharSequence prospectiveText, boolean checkReuse) {
        // If size preserved, return early
        if (!applyMaxSize || prospectiveText == null
                || prospectiveText.length() == 0
                || (checkReuse && reuseSizeForSameLength && sizeOnceCalculated
                    && prospectiveText.length() == getText().length())) {
            // Leaves the current paint size untouched when fitting is off, the text is empty, or
            // the reuse check finds a text of the same length as the current one after a size was
            // already computed.
            return;
        }

        String text = prospectiveText.toString();

        // Example: a width of 300 with percentPadding 0.1 gives a target width of 240.
        float targetWidth = width * (1 - percentPadding * 2);

        TextPaint textPaint = new TextPaint(getPaint());
        // Measure at a reference size
        textPaint.setTextSize(200);

        // Determine appropriate size for width
        float textWidth = textPaint.measureText(text);
        // Text width scales linearly with size. Text 400px wide at size 200 gives 240 / 400 * 200
        // = 120.
        float newTextSize = (targetWidth / textWidth) * textPaint.getTextSize();
        textPaint.setTextSize(newTextSize);

        // check height constraints
        int targetHeight = height;
        Rect bounds = getTextBounds(text, textPaint);

        float textHeight = bounds.height();
        // Determine if there is any reduction to be made: the text must fit the padded height
        if (textHeight <= targetHeight * (1 - percentPadding * 2)) {
            // Return with width
            applyTextSize(newTextSize);
        } else {
            // Set to height size
            applyTextSize(targetHeight * (1 - percentPadding * 2) / textHeight * textPaint.getTextSize());
        }
    }

    private void applyTextSize(float size) {
        // Ensure that the text size does not go above the default max
        if (maxTextSize > 0 && size > maxTextSize) {
            size = maxTextSize;
        }

        getPaint().setTextSize(size);

        // This flag is only ever set, never cleared, so the reuse check stays armed once any size
        // has been applied.
        sizeOnceCalculated = true;

        if (paintUpdateListener != null) {
            // The listener receives the size after the maxTextSize clamp. It is called on every
            // fit, including each layout pass.
            paintUpdateListener.onSizeChanged(size);
        }
    }
    /**
     * Convenience function, due to repetition.
     */
    private Rect getTextBounds(CharSequence text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Add a size listener.
     *
     * @param listener The interface for a size change listener.
     */
    public void setPaintUpdateListener(PaintUpdateListener listener) {
        this.paintUpdateListener = listener;
    }

    /**
     * An interface for when the size changes.
     */
    public interface PaintUpdateListener {
        /**
         * Listener invoked when the size changes.
         * @param newSize The size the text view changed to.
         */
        void onSizeChanged (float newSize);
    }
}
