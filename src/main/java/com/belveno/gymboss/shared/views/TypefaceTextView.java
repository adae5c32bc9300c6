/*
 * Extends the platform text view so a layout can name a font file from the app's assets through a
 * custom attribute. Both attribute-taking constructors read it after the superclass has set up the
 * view, while the context-only constructor keeps the default typeface.
 */
package com.belveno.gymboss.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belveno.gymboss.shared.R;

public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        String typefacePath = typedArray.getString(R.styleable.TypefaceTextView_custom_typeface);

        // With the attribute absent the default typeface stays, and the typed array is still
        // recycled before returning.
        if (typefacePath == null) {
            typedArray.recycle();
            return;
        }

        Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
        if (customTypeface != null) {
            setTypeface(customTypeface);
        }
        typedArray.recycle();
    }
}
