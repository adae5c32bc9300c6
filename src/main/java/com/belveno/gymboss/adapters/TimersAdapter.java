/*
 * Keeps its own list of Timer objects and renders each one as a row with a title and a
 * description. A ViewHolder is stored as the tag of each inflated view so recycled rows skip the
 * lookups. moveItem reorders the timers while each list position keeps its id, saves every changed
 * timer through saveAll, then rearranges the list and refreshes the view. getItemId returns the
 * position, and getItem(long) indexes by that same value.
 */
package com.belveno.gymboss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.database.current.Timer;

import java.util.ArrayList;
import java.util.List;

public class TimersAdapter extends ArrayAdapter<Timer> {

    /**
     * Owned by the adapter; setItems copies the caller's contents into it rather than keeping the
     * caller's list.
     */
    private List<Timer> items = new ArrayList<>();

    public TimersAdapter(Context context) {
        super(context, R.layout.item_timer);
    }

    @Override
    public Timer getItem(int position) {
        return items.get(position);
    }

    /**
     * Expects the value produced by getItemId, which is the row position.
     */
    public Timer getItem(long id) {
        return items.get((int) id);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<Timer> items) {
        // Clears and then refills the list, so later changes to the caller's list are not
        // reflected here.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the views only when no recycled view is passed in; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_timer, parent, false);

            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.description = convertView.findViewById(R.id.description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Timer item = getItem(position);
        holder.title.setText(item.getName());
        holder.description.setText(item.getDescriptionText());

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView description;
    }

    /**
     * Ids act as the stored order: every timer between the two positions takes the id held by its
     * neighbour. For example, ids [10,20,30] moved from 0 to 2: timer0 gets 30, timer1 gets 10 and
     * timer2 gets 20. After the list is reordered it reads [timer1(10), timer2(20), timer0(30)],
     * with the ids still ascending. When the two positions are equal, nothing changes.
     */
    public void moveItem(int srcPosition, int targetPosition) {
        Timer timer;
        if (srcPosition < targetPosition) {
            int prevId = items.get(srcPosition).getId();
            items.get(srcPosition).setId(items.get(targetPosition).getId());
            items.get(srcPosition).saveAll();

            for (int i = srcPosition + 1; i < targetPosition + 1; i++) {
                timer = items.get(i);
                int id = timer.getId();

                timer.setId(prevId);
                timer.saveAll();
                prevId = id;
            }
        } else {
            int prevId = items.get(srcPosition).getId();
            items.get(srcPosition).setId(items.get(targetPosition).getId());
            items.get(srcPosition).saveAll();

            for (int i = srcPosition - 1; i > targetPosition - 1; i--) {
                timer = items.get(i);
                int id = timer.getId();

                timer.setId(prevId);
                timer.saveAll();
                prevId = id;
            }
        }

        // Once the ids are rotated, the list itself is rearranged to match the new order.
        timer = items.get(srcPosition);
        items.remove(timer);
        items.add(targetPosition, timer);

        notifyDataSetChanged();
    }
}
