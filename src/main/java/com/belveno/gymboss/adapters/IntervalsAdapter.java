/*
 * Keeps its own copy of a timer's intervals and fills each row from view_countdown_header with the
 * interval's description and a colour tint. Positions double as ids, so getItem(long) maps an id
 * straight back to its row.
 */
package com.belveno.gymboss.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.database.current.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a timer's intervals, drawn like the countdown header above them.
 */
public class IntervalsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 until setItems runs.
     */
    private List<Interval> items = new ArrayList<>();

    public IntervalsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is used as a list position, matching getItemId, which returns the position.
     */
    public Object getItem(long id) {
        return items.get((int) id);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<Interval> items) {
        // The elements are copied into this list, so later changes to the caller's list don't
        // reach the adapter until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled: a non-null convertView keeps its inflated layout, and only its
            // text and tint are rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_countdown_header, parent, false);
        }
        Interval item = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getDescriptionText());
        ((ImageView) convertView.findViewById(R.id.color)).setColorFilter(item.getColor(), PorterDuff.Mode.DARKEN);
        return convertView;
    }
}
