/*
 * Fits one line of text to the view by computing a text size from its laid-out width and height,
 * then draws that text itself, placed by the view's gravity. onLayout stores the size and refits
 * the current text, and setText refits after each text change; both read the width and height
 * fields that onLayout last stored. onDraw shifts the canvas so the tallest glyph touches the top,
 * adds the gravity offsets, and draws at the new origin.
 */
package com.belveno.gymboss.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A simple subclass of {@link TextView} that resizes its text to fit
 * a single line within itself.
 */
public class SingleLineAutoFitTextView extends TypefaceTextView {
    /**
     * Set only in onLayout; both stay 0 before the first layout.
     */
    private int height, width;

    public SingleLineAutoFitTextView(Context context) {
        super(context);
        init();
    }

    public SingleLineAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleLineAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * No ellipsis, single line and no font padding, so the full string sits on one baseline and
     * only the text size limits its extent.
     */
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

        // Refit after every layout so the size follows the new bounds.
        getPaint().setTextSize(calculateMaxTextSize(this.getText()));
    }

    @Override
    protected void onDraw(Canvas c) {
        TextPaint textPaint = getPaint();
        textPaint.drawableState = this.getDrawableState();
        // Color is read from the current text color on each draw, so state-dependent colors apply.
        textPaint.setColor(getCurrentTextColor());

        // Make sure the matrix is reset
        c.setMatrix(null);

        // Align to top
        c.translate(0, getYOffsetToTop());
        // Gravity offsets are added after the top alignment, relative to the top of the glyphs
        // rather than the baseline.
        c.translate(getXOffset(), getYOffset());

        drawTextOnCanvasV1(c);
    }

    protected void drawTextOnCanvasV1 (Canvas canvas) {
        canvas.drawText(getText().toString(), 0, 0, getPaint());
    }

    /**
     * Fills the glyph outline path with the text paint instead of drawing the string directly.
     */
    protected void drawTextOnCanvasV2 (Canvas canvas) {
        TextPaint textPaint = getPaint();
        Path path = new Path();
        textPaint.getTextPath(getText().toString(), 0, getText().length(), 0, 0, path);
        canvas.drawPath(path, textPaint);
    }

    private float getYOffsetToTop () {
        Path path = new Path();
        RectF bounds = new RectF();
        getPaint().getTextPath(getText().toString(), 0, getText().length(), 0, 0, path);
        path.computeBounds(bounds, true);
        // Path bounds above the baseline are negative; for a glyph top at -70 this returns 70,
        // moving the baseline down so the ink starts at y = 0.
        return -bounds.top;
    }

    private float getYOffset() {
        Rect bounds = getTextBounds(getText(), getPaint());
        // Matches the whole gravity value, so only the listed combinations center or bottom-align;
        // anything else is treated as top.
        switch (getGravity()) {
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER:
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
            case Gravity.START | Gravity.CENTER_VERTICAL:
            case Gravity.END | Gravity.CENTER_VERTICAL:
                return (height - bounds.height()) / 2;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.START:
            case Gravity.BOTTOM | Gravity.END:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                return height - bounds.height();
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.TOP | Gravity.START:
            case Gravity.TOP | Gravity.END:
            default:
                return 0;
        }
    }

    private float getXOffset() {
        float textWidth = getPaint().measureText(getText().toString());
        // Only the horizontal part of the gravity places the text across.
        switch (getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER:
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                // For a width of 300 and text 200 wide, the text starts at 50.
                return (width - textWidth) / 2;
            case Gravity.RIGHT:
            case Gravity.END:
                // Right and end both put the text flush with the right edge.
                return width - textWidth;
            case Gravity.LEFT:
            default:
                return 0;
        }
    }

    /**
     * Sets the text and fits the text size to it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The text is set before the fit, so getText() already returns the new value when the next
        // draw reads it.
        super.setText(text, type);
        getPaint().setTextSize(calculateMaxTextSize(text));
    }

    /**
     * Use a copy of the paint to determine the maximum text size.
     */
    private float calculateMaxTextSize(CharSequence text) {
        if (text == null || text.length() == 0) {
            // Null or empty text gets size 0.
            return 0;
        }

        String strText = text.toString();

        TextPaint textPaint = new TextPaint(getPaint());

        // Measure at a reference size
        textPaint.setTextSize(200);

        // Determine appropriate size for width
        float textWidth = textPaint.measureText(strText);
        // Text size scales linearly with width: if the text is 600 wide at size 200 and the view
        // is 300 wide, this gives 100. Before layout the width is 0, so the result is 0 until
        // onLayout refits.
        float widthRatio = (width / textWidth) * textPaint.getTextSize();
        textPaint.setTextSize(widthRatio);

        // check height constraints
        int targetHeight = height;
        Rect bounds = getTextBounds(strText, textPaint);

        // If the text at size 100 is 100 tall but the view is 80 tall, the height branch returns
        // 80 / 100 * 100 = 80.
        float textHeight = bounds.height();
        // Determine if there is any reduction to be made
        if (textHeight <= targetHeight) {
            // Return with width
            return widthRatio;
        } else {
            // Return with height
            return (targetHeight / textHeight) * textPaint.getTextSize();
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
}
