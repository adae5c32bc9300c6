/*
 * Collects the adapter items a user checks in a list's multi-choice action mode and shows a given
 * menu resource for the mode. When a menu item is tapped, it hands the collected items and that
 * item's id to a listener, after which the mode closes.
 */
package com.belveno.gymboss.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    private BaseAdapter adapter;
    /**
     * Holds items in check order. An unchecked item is removed by equality, which takes out its
     * first equal entry.
     */
    private List<Object> selectedItems = new ArrayList<Object>();
    private ListViewActionListener listener;
    private int menuResId;

    public SimpleMultiChoiceModeListener(ListViewActionListener listener, BaseAdapter adapter,
                                         int menuResId) {
        this.listener = listener;
        this.adapter = adapter;
        this.menuResId = menuResId;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (adapter == null) {
            return;
        }
        if (checked) {
            // pos is kept in id field
            selectedItems.add(adapter.getItem((int) id));
        } else {
            // pos is kept in id field
            selectedItems.remove(adapter.getItem((int) id));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (listener == null) {
            return false;
        }
        // The listener receives this same list, which is cleared right after, so it must copy
        // anything it keeps beyond the call.
        listener.onListItemsAction(selectedItems, item.getItemId());

        selectedItems.clear();
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving the mode unchecks every row, so the selection starts again empty.
        selectedItems.clear();
    }

    public interface ListViewActionListener {
        void onListItemsAction(List<Object> selectedItems, int action);
    }
}
