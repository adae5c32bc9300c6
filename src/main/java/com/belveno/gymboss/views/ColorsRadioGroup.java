/*
 * Keeps one SelectableColorView among its children checked, like a radio group of colour swatches.
 * Each swatch added through addView(View) reports to onChecked, which unchecks the previous
 * swatch, records the new one and notifies the listener. The first swatch added starts out
 * checked, so the group begins with a selection.
 */
package com.belveno.gymboss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ColorsRadioGroup extends LinearLayout implements SelectableColorView.OnCheckedListener {

    public static interface OnCheckedItemChangedListener {
        public void onCheckedItemChanged();
    }

    private SelectableColorView checkedView;
    private OnCheckedItemChangedListener onCheckedItemChangedListener;

    public ColorsRadioGroup(Context context) {
        super(context);
    }

    public ColorsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorsRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        // Children of other types are added but take no part in selection.
        if (child instanceof SelectableColorView) {
            ((SelectableColorView) child).setOnCheckedListener(this);

            // Only the first swatch is pre-checked; later ones keep their own checked state.
            if (checkedView == null) {
                ((SelectableColorView) child).setChecked(true);
                checkedView = (SelectableColorView) child;
            }
        }
    }

    @Override
    public void onChecked(SelectableColorView view) {
        // checkedView is null only before any swatch has been added.
        if (checkedView != null) {
            checkedView.setChecked(false);
        }
        checkedView = view;

        if (onCheckedItemChangedListener != null) {
            onCheckedItemChangedListener.onCheckedItemChanged();
        }
    }

    public boolean checkItemByColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SelectableColorView) {
                SelectableColorView colorView = (SelectableColorView) child;
                Integer viewColor = colorView.getColor();
                // Swatches with a null colour are skipped, and the Integer is unboxed and compared
                // by value with color.
                if (viewColor != null && viewColor == color) {
                    // Does not set checkedView itself; that happens only if the swatch reports the
                    // change through onChecked. When no swatch has the colour, the method returns
                    // false and the current selection stays.
                    colorView.setChecked(true);
                    return true;
                }
            }
        }
        return false;
    }

    public SelectableColorView getCheckedView() {
        return checkedView;
    }

    public void setOnCheckedItemChangedListener(OnCheckedItemChangedListener onCheckedItemChangedListener) {
        this.onCheckedItemChangedListener = onCheckedItemChangedListener;
    }
}
