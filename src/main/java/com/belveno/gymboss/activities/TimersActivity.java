/*
 * Manages the timers list. init builds the adapter and attaches the item-click, multi-choice and
 * drop listeners to the list. It then asks for permission to read audio, showing an explaining
 * dialog first on the first launch only. onResume reloads every timer from Model, so edits made on
 * other screens show on return. Deleting passes through a confirm dialog, then Model and a reload.
 * A drop moves the row in the adapter. The permission result is kept in prefs.
 */
package com.belveno.gymboss.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import com.mobeta.android.dslv.DragSortListView;
import com.belveno.gymboss.R;
import com.belveno.gymboss.adapters.TimersAdapter;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.dialogs.MessageDialog;
import com.belveno.gymboss.dialogs.OptionsDialog;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.Model;
import com.belveno.gymboss.utils.SimpleMultiChoiceModeListener;
import com.belveno.gymboss.views.DsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the saved timers, newest first. A tap edits one, a drop reorders them, a long
 * press selects rows to delete; the menu adds a timer, opens the stopwatch and the settings, and
 * syncs with the watch.
 */
public class TimersActivity extends BaseActivity implements AdapterView.OnItemClickListener, SimpleMultiChoiceModeListener.ListViewActionListener, DragSortListView.DropListener {

    /**
     * The request code matched in onRequestPermissionsResult; results of other requests pass
     * through untouched.
     */
    private static final int RC_READ_AUDIO = 1005;
    /**
     * From API 33 the broad storage read permission no longer covers audio files, so the per-media
     * audio permission is asked for instead.
     */
    private static final String READ_AUDIO_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    protected DsListView listView;

    private TimersAdapter adapter;

    protected void init() {
        adapter = new TimersAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new SimpleMultiChoiceModeListener(this, adapter, R.menu.contextual_menu_timers));
        listView.setDropListener(this);

        // The first launch tells why audio files are asked for before asking.
        if (prefs.isFirstLaunch()) {
            // Marked before the dialog shows, so the explanation appears once; if it is dismissed
            // without OK, no permission request is made on this launch.
            prefs.updateFirstLaunch();
            new MessageDialog().message(R.string.permission_message).okListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAudioPermission();
                }
            }).show(getFragmentManager());
        } else {
            requestAudioPermission();
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_timers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditTimerActivity_.intent(this).timer(adapter.getItem(id)).start();
    }

    @Override
    public void onListItemsAction(List<Object> selectedItems, int actionId) {
        // Only the delete action is handled; any other contextual action does nothing here.
        if (actionId != R.id.actionDelete) {
            return;
        }
        // The listener clears its list after this call, so the selection is copied.
        final List<Timer> timers = new ArrayList<>((List<Timer>) (Object) selectedItems);
        // Nothing is deleted until OK is pressed; cancelling leaves every selected timer in place.
        new OptionsDialog().message(R.string.delete_timers_message).okListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the copied selection, then refresh reads storage again so the list shows
                // what remains.
                new Model().deleteTimers(timers);
                refresh();
            }
        }).show(getFragmentManager());
    }

    @Override
    public void drop(int from, int to) {
        // A drop back onto its own row is not a move.
        if (from != to) {
            adapter.moveItem(from, to);
        }
    }

    protected void onAddClick() {
        EditTimerActivity_.intent(this).start();
    }

    protected void onStopwatchClick() {
        StopWatchActivity_.intent(this).start();
    }

    protected void onSettingsClick() {
        SettingsActivity_.intent(this).start();
    }

    protected void onSyncClick() {
        App.getWearSyncManager().sync(true, true, true, this);
    }

    private void refresh() {
        // Reads every timer again instead of patching the current list.
        adapter.setItems(new Model().getAllTimers());
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{READ_AUDIO_PERMISSION}, RC_READ_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (requestCode == RC_READ_AUDIO) {
            // Settings list the playlists only while this is true.
            prefs.setPermissionsGranted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
