package com.belveno.gymboss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The music panel of the timing screens. The screens show and hide it as a whole.
 */
public class SlidingDrawer extends LinearLayout {

    public SlidingDrawer(Context context) {
        super(context);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
