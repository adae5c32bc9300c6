/*
 * Checks the timers list screen: adding, editing, deleting and reordering timers, the menu
 * entries, and the first-launch audio permission flow. The fields build a new TimersActivity_ for
 * each test. The list starts with six timers, and the tests compare what the list shows with what
 * Model loads from the database.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class TimersActivityTest extends RoboTest {

    private ActivityController<TimersActivity_> controller = Robolectric.buildActivity(TimersActivity_.class).setup();
    private TimersActivity_ activity = controller.get();
    private ListView list = activity.findViewById(R.id.listView);

    @Test
    public void addedTimerIsListedOnReturn() {
        // The list starts with six timers.
        assertEquals(6, list.getAdapter().getCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionAdd));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTimerActivity_.class.getName(), add.getComponent().getClassName());
        EditTimerActivity_ editor = TestSupport.start(EditTimerActivity_.class, add);
        ((EditText) editor.findViewById(R.id.nameEditText)).setText("Legs");
        editor.findViewById(R.id.saveBtn).performClick();
        // The editor is finished by hand because the test drives it outside the list's own
        // lifecycle.
        editor.finish();

        // Pausing and resuming reloads the list: seven timers, with the new one at the top.
        controller.pause().resume();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Legs", ((Timer) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void tappingATimerEditsIt() {
        shadowOf(list).performItemClick(1);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The row at position 1 is sent to the editor as a serialised extra.
        assertEquals("20 Sets in 30 Minutes", ((Timer) edit.getSerializableExtra(EditTimerActivity_.TIMER_EXTRA)).getName());
    }

    @Test
    public void menuOpensStopwatchAndSettings() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionStopwatch));
        assertEquals(StopWatchActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionSettings));
        assertEquals(SettingsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletesTheSelectedTimersAfterConfirming() {
        List<Object> selected = Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(2));
        activity.onListItemsAction(new java.util.ArrayList<>(selected), R.id.actionDelete);
        // Nothing is deleted until the confirmation dialog is answered.
        assertEquals(6, new Model().getAllTimers().size());

        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, list.getAdapter().getCount());
        List<Timer> left = new Model().getAllTimers();
        // Rows 0 and 2 are gone, and the other four keep their order.
        assertEquals(Arrays.asList("20 Sets in 30 Minutes", "Run, Walk, Run", "HIIT", "Every Minute on the Minute"),
                Arrays.asList(left.get(0).getName(), left.get(1).getName(), left.get(2).getName(), left.get(3).getName()));
    }

    @Test
    public void theFirstLaunchExplanationOutlivesARotation() {
        controller.recreate();
        // After the rotation the first-launch explanation dialog is shown again.
        assertEquals(activity.getString(R.string.permission_message),
                ((TextView) TestSupport.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rowsCheckedAndLeftWithoutAnActionAreNotDeletedLater() {
        list.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
        list.setItemChecked(2, true);
        AbsListView.MultiChoiceModeListener choices = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        // Delete is chosen in a new action mode that has only row 2 checked.
        choices.onActionItemClicked(ReflectionHelpers.getField(list, "mChoiceActionMode"), new RoboMenuItem(R.id.actionDelete));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        List<Timer> left = new Model().getAllTimers();
        assertEquals(5, left.size());
        // Only row 2 was deleted, so five timers remain and row 0, Tabata, is still first.
        assertEquals("Tabata", left.get(0).getName());
    }

    @Test
    public void dropReordersAndTheOrderHoldsAfterAReload() {
        // Moves Tabata from position 0 to position 2, and the two timers after it each move up one
        // place.
        activity.drop(0, 2);

        assertEquals("Tabata", ((Timer) list.getAdapter().getItem(2)).getName());
        List<Timer> reloaded = new Model().getAllTimers();
        assertEquals(Arrays.asList("20 Sets in 30 Minutes", "1 Minute Rest Between Sets", "Tabata", "Run, Walk, Run"),
                Arrays.asList(reloaded.get(0).getName(), reloaded.get(1).getName(), reloaded.get(2).getName(), reloaded.get(3).getName()));
        assertEquals(2, reloaded.get(2).getIntervals().size());
        // The moved timer keeps its two intervals, the first one 20000 ms long, after it is saved
        // and loaded again.
        assertEquals(20000, reloaded.get(2).getIntervals().get(0).getPeriod());
    }

    @Test
    public void firstLaunchExplainsThenStoresTheAnswerToTheAudioRequest() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowLooper.idleMainLooper();
        // Setting up the first launch already clears the first-launch flag.
        assertFalse(App.getPrefs().isFirstLaunch());
        // Confirming the explanation dialog requests READ_MEDIA_AUDIO.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);

        // Both answers are stored: first a denial, then a grant on the same request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(App.getPrefs().getPermissionsGranted());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(App.getPrefs().getPermissionsGranted());

        // Later launches ask at once.
        Activity next = Robolectric.buildActivity(TimersActivity_.class).setup().get();
        // A later launch requests the same permission straight away, with no explanation dialog.
        assertEquals(request.requestedPermissions[0], shadowOf(next).getLastRequestedPermission().requestedPermissions[0]);
    }
}
