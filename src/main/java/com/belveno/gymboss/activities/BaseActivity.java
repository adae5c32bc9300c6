/*
 * Common base for the app's screens. baseInit resets the restart and restore flags, shows the up
 * arrow, builds the title from the app name plus a subclass suffix, sends an analytics screen view
 * and routes the volume keys to the music stream. Subclasses supply the title suffix and screen
 * name, both empty here. stateHandler is paused in onPause and resumed in onPostResume, and back
 * presses are ignored while isRestoring is true.
 */
package com.belveno.gymboss.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.belveno.gymboss.R;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.utils.StateHandler;

/**
 * A common implementation for all activities.
 */


public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to true just before the process restart is triggered; baseInit clears it again.
     */
    protected boolean isRestarted;
    protected Prefs prefs;
    protected ProgressDialog progressDialog;
    protected StateHandler stateHandler = new StateHandler();

    protected final static String EXTRA_ROUNDS = "rounds";
    protected final static String EXTRA_INTERVAL = "interval";
    protected final static String EXTRA_ROUNDS_SCALE = "scale";
    protected final static String EXTRA_LOCKED = "locked";
    protected final static String EXTRA_TOGGLE_ICON = "icon";

    protected final static int RC_ADD_EDIT_TIMER = 1001;
    protected final static int RC_ADD_INTERVAL = 1002;
    protected final static int RC_EDIT_INTERVAL = 1003;
    protected final static int RC_EDIT_COUNTDOWN = 1004;
    protected boolean isRestoring = false;

    protected final void baseInit() {
        isRestarted = false;
        isRestoring = false;

        // Show back button.
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up title.
        setTitle(getAppName() + getTitleString());

        // Send GA screen view hit.
        Tracker t = App.getInstance().getTracker();
        // The screen name comes from the subclass override, which is an empty string by default.
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Set content volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    protected void onHomeClick() {
        finish();
    }


    protected String getTitleString() {
        return "";
    }


    protected String getScreenName() {
        return "";
    }


    protected String getAppName() {
        return getString(R.string.app_name);
    }

    protected void showNextMilestoneMessage() {
        showMessage(R.string.next_milestone_message);
    }

    /**
     * Posted through runOnUiThread so callers on other threads can use it; the keyboard is closed
     * before the snackbar appears.
     */
    public void showMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
                showSnackBar(resId);
            }
        });
    }


    protected void restartApplication() {
        isRestarted = true;
        // ProcessPhoenix restarts the whole process, starting again from the application context.
        ProcessPhoenix.triggerRebirth(App.getInstance());
    }


    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard
        // window to hide.
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }


    private void showSnackBar(int resId) {
        // The snackbar is attached to the window's content view that getRootView returns.
        final Snackbar bar = Snackbar.make(getRootView(), resId, Snackbar.LENGTH_LONG);

        bar.setAction(R.string.hide_snackbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bar is final so that the click listener can dismiss the same snackbar.
                bar.dismiss();
            }
        }).setActionTextColor(getResources().getColor(R.color.color_positive)).show();
    }


    private View getRootView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stateHandler.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This pairs with the pause in onPause, and runs only after the activity has fully
        // resumed.
        stateHandler.resume(this);
    }

    @Override
    public void onBackPressed() {
    // While a restore is in progress, back presses are swallowed instead of closing the activity.
    if (isRestoring == false) super.onBackPressed();
}
}
