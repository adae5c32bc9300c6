/*
 * Feeds a spinner the integers 0 through maxValue, where each row's value equals its position, so
 * a maxValue of 5 gives the six rows 0 to 5.
 */
package com.belveno.gymboss.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belveno.gymboss.R;

public class SpinnerNumbersAdapter extends ArrayAdapter<Integer> {

    private int maxValue;
    public SpinnerNumbersAdapter(Context context, int maxValue) {
        super(context, R.layout.item_spinner);
        this.maxValue = maxValue;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return maxValue + 1;
    }
}
