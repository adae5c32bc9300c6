/*
 * Draws a swatch at least 40dp on each side. Its background is the set colour and its text takes a
 * contrasting colour. A tap only ever checks it, and the listener hears only a change to checked,
 * so unchecking has to come from the caller through setChecked(false). While checked, onDraw adds
 * a 4dp ring just inside the edges.
 */
package com.belveno.gymboss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belveno.gymboss.shared.utils.ColorUtil;

/**
 * A colour swatch that can be checked. A tap checks it, and checking tells the listener, so a
 * ColorsRadioGroup can uncheck the one checked before. The colour stays null until one is set.
 */
public class SelectableColorView extends TextView {

    public interface OnCheckedListener {
        void onChecked(SelectableColorView view);
    }

    private static final int SIZE_DP = 40;
    private static final int RING_DP = 4;

    private final Paint ringPaint = new Paint();
    /**
     * Null until setColor runs; while null, onDraw falls back to the text colour for the ring.
     */
    private Integer color;
    private boolean checked;
    private OnCheckedListener onCheckedListener;

    public SelectableColorView(Context context) {
        this(context, null);
    }

    public SelectableColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, 40dp on an xxhdpi screen, where the density is 3, gives 120 px.
        int size = (int) dpToPx(SIZE_DP);
        setMinimumWidth(size);
        setMinimumHeight(size);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(RING_DP));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);
            }
        });
    }

    public void setColorResource(int resId) {
        setColor(getResources().getColor(resId));
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
        setTextColor(ColorUtil.getContrastColor(color));
        invalidate();
    }

    public Integer getColor() {
        return color;
    }

    public void setChecked(boolean checked) {
        // Setting the same state returns early, so a second tap on a checked swatch doesn't call
        // the listener again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (checked && onCheckedListener != null) {
            // The listener sees this view already checked and marked for redraw.
            onCheckedListener.onChecked(this);
        }
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The ring takes the colour that reads on this swatch.
            ringPaint.setColor(color != null ? ColorUtil.getContrastColor(color) : getCurrentTextColor());
            // The stroke is centred on the rect's edge, so insetting by half its width keeps the
            // whole ring inside the view. At xxhdpi, 4dp is 12 px, so the rect starts 6 px in.
            float inset = ringPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, ringPaint);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
