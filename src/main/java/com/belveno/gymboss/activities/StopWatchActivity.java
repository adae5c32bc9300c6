/*
 * Runs the stopwatch screen by driving the shared StopWatchManager singleton from the start/pause
 * and reset buttons and repainting the elapsed time whenever progress arrives. Progress callbacks
 * are handed to the UI thread through runOnUiThread, and updateTime splits the formatted string
 * into a main part and its last three characters. The listener is attached in onResume and removed
 * in onPause, so updates arrive only while the screen is in the foreground. A LockButton listener
 * hides or restores the controls, and the lock state is saved and restored under EXTRA_LOCKED.
 * Opening settings pauses the stopwatch, and onSettingsResult reapplies the preferences on return.
 */
package com.belveno.gymboss.activities;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.utils.TimeFormatter;
import com.belveno.gymboss.shared.utils.timing.StopWatchManager;
import com.belveno.gymboss.shared.views.ExtendedSLAFTextView;
import com.belveno.gymboss.views.LockButton;

import java.util.Arrays;
import java.util.List;

public class StopWatchActivity extends BaseTimingActivity implements LockButton.StateListener, StopWatchManager.ProgressListener {

    /**
     * Delay in milliseconds before onResetBtnClick writes zero to the display, so the zero is
     * drawn after any update onProgressUpdate has already posted to the UI thread.
     */
    private static final int DELAY_FOR_STOPWATCH_VALUE_UPDATE = 10;

    /**
     * Mirrors the LockButton state so onSettingsResult keeps the music drawer hidden while the
     * screen is locked.
     */
    private boolean isUiLocked;
    protected ViewGroup timerControls;
    protected TextView timeLand;
    protected ExtendedSLAFTextView secondsPortrait;
    protected TextView millisecondsPortrait;
    protected ImageView timerResumePauseBtn;
    protected ImageView timerResetBtn;
    protected AdView adView;
    protected LockButton lockButton;
    protected TextView lockedLabel;

    /**
     * Cached by updateHundredths; only the landscape branch of updateTime reads it, because
     * portrait toggles a separate view instead.
     */
    private boolean isShowHundredths;

    /**
     * Taken from the singleton, so the running time survives this activity being recreated; it is
     * fetched again in onRestoreInstanceState.
     */
    private StopWatchManager stopWatchManager;

    /**
     * Order matters: initViews sets isShowHundredths through updateHundredths before initTimer
     * calls updateTime, which reads that flag.
     */
    protected void init() {
        setKeepScreenOn();
        hideActionBar();
        initViews();
        initTimer();
        initLockButton();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_run_stopwatch);
    }

    private void initViews() {
        lockButton.setColorFilter(getResources().getColor(R.color.white));
        updateHundredths();

        if (prefs.isShowMusicControls()){
            musicDrawer.setVisibility(View.VISIBLE);
        }

        // Only the portrait layout uses secondsPortrait and millisecondsPortrait, so the size link
        // is set up only there.
        if (!isLandScape()) {
            secondsPortrait.setPaintUpdateListener(new ExtendedSLAFTextView.PaintUpdateListener() {
                @Override
                public void onSizeChanged(final float newSize) {
                    // newSize comes in pixels, so COMPLEX_UNIT_PX keeps the hundredths text
                    // exactly as large as the seconds text after every resize.
                    millisecondsPortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                }
            });
        }
    }

    private void initTimer() {
        stopWatchManager = StopWatchManager.getInstance();
        // Shows the manager's current value at once, so a stopwatch that is running or paused
        // reappears with its elapsed time instead of blank text.
        long progress = stopWatchManager.getProgress();
        updateTime(progress);
    }

    private void initLockButton() {
        lockButton.registerStateListener(this);
    }


    // <editor-fold desc="LockButton state logic">

    @Override
    public void onLockButtonStateChanged(LockButton.State state) {
        // Only ACTIVE and LOCKED change the UI; any other state is ignored.
        switch (state) {
            case ACTIVE:
                unlockUI();
                break;
            case LOCKED:
                lockUI();
                break;
        }
    }

    private void lockUI() {
        isUiLocked = true;
        // INVISIBLE rather than GONE keeps the controls' space in the layout, so the time display
        // does not shift while locked.
        timerControls.setVisibility(View.INVISIBLE);
        musicDrawer.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        settingsBtn.setVisibility(View.GONE);
        musicDrawer.setVisibility(View.GONE);
        lockedLabel.setVisibility(View.VISIBLE);
    }

    private void unlockUI() {
        isUiLocked = false;
        timerControls.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        settingsBtn.setVisibility(View.VISIBLE);
        // The drawer comes back only when the preference allows it, matching initViews.
        if (prefs.isShowMusicControls()) {
            musicDrawer.setVisibility(View.VISIBLE);
        }
        lockedLabel.setVisibility(View.INVISIBLE);
    }

    private void setKeepScreenOn() {
        // The flag is only ever added here, never cleared, and it lasts as long as this window.
        if (prefs.isPreventSleep()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    // </editor-fold>

    // <editor-fold desc="Ad Logic">

    private void initAds() {
        // Either purchase hides the ad view completely; otherwise an ad is requested on every
        // onResume.
        if (prefs.isRemoveAdsPurchased() || prefs.isYearlySubscriptionPurchased()) {
            adView.setVisibility(View.GONE);
        } else {
            String[] testDeviceIdsArray = {Build.SERIAL};
            List<String> testDeviceIds = Arrays.asList(testDeviceIdsArray);
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Visibility follows the load outcome: shown on success, removed on failure.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(final LoadAdError loadAdError) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        }
    }

    // </editor-fold>

    private void updateHundredths() {
        isShowHundredths = prefs.isShowHundredthsInStopwatch();
        // In landscape only the flag is stored; updateTime trims the string there instead.
        if (!isLandScape()) {
            millisecondsPortrait.setVisibility(isShowHundredths ? View.VISIBLE : View.GONE);
            secondsPortrait.setGravity(isShowHundredths ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        }
    }

    // <editor-fold desc="UI Click Callbacks">

    protected void toggleStopWatch() {
        // A reset stopwatch is started fresh; otherwise the same button alternates between pause
        // and resume.
        if (stopWatchManager.isReset()) {
            startTask();
        } else {
            toggleTask();
        }
    }

    protected void onResetBtnClick() {
        // The reset button remains enabled here, since it could only be clicked after pauseTask
        // enabled it.
        stopWatchManager.reset();
        timerResumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);

        // Clear the displayed value shortly after the reset has been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTime(0);
            }
        }, DELAY_FOR_STOPWATCH_VALUE_UPDATE);
    }

    // </editor-fold>

    // <editor-fold desc="UI Updater">

    private void updateTime(long time) {
        // For a formatted string of length 8, portrait shows characters 0–4 in secondsPortrait and
        // the last 3 in millisecondsPortrait; landscape without hundredths shows just those first
        // 5.
        String elapsedTimeString = TimeFormatter.formatForStopwatch(time);

        if (isLandScape()) {
            // The null checks cover views that are not present in the layout inflated for the
            // current orientation.
            if (timeLand != null){
                String formattedTime = isShowHundredths ? elapsedTimeString : elapsedTimeString.substring(0, elapsedTimeString.length() - 3);
                timeLand.setText(formattedTime);
            }
        } else {
            if (secondsPortrait != null && millisecondsPortrait != null) {
                secondsPortrait.setText(elapsedTimeString.substring(0, elapsedTimeString.length() - 3));
                millisecondsPortrait.setText(elapsedTimeString.substring(elapsedTimeString.length() - 3, elapsedTimeString.length()));
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Timer Controls">

    private void startTask() {
        // Passing this makes the activity the progress listener for the new run.
        stopWatchManager.startStopWatch(this);
        timerResumePauseBtn.setImageResource(R.drawable.ic_pause_white_48dp);
        // Reset stays disabled while the stopwatch runs and is enabled only by pauseTask.
        setResetBtnEnabled(false);
    }

    private void toggleTask() {
        if (stopWatchManager.isActive()) {
            pauseTask();
        } else {
            resumeTask();
        }
    }

    private void pauseTask() {
        stopWatchManager.pause();
        timerResumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        setResetBtnEnabled(true);
    }

    private void resumeTask() {
        stopWatchManager.resume();
        timerResumePauseBtn.setImageResource(R.drawable.ic_pause_white_48dp);
        setResetBtnEnabled(false);
    }

    private void setResetBtnEnabled(boolean enabled) {
        timerResetBtn.setEnabled(enabled);
        Resources res = getResources();
        // Besides disabling clicks, the tint shows the state: black_a when enabled, grey_middle
        // when disabled.
        int color = enabled ? res.getColor(R.color.black_a) : res.getColor(R.color.grey_middle);
        timerResetBtn.setColorFilter(color);
    }

    @Override
    public void onProgressUpdate(final long millis) {
        // The manager may call this off the main thread, and setText must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTime(millis);
            }
        });
    }

    //<editor-fold desc="Lifecycle and Navigation">

    @Override
    public void onSaveInstanceState(Bundle outState){
        // The locked key has to match the key read in onRestoreInstanceState.
        outState.putBoolean(EXTRA_LOCKED, lockButton.getState() == LockButton.State.LOCKED);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring runs after the views are bound, so the button icon, reset state and lock are
        // rebuilt from the singleton's live state.
        stopWatchManager = StopWatchManager.getInstance();
        updateHundredths();

        timerResumePauseBtn.setImageResource(stopWatchManager.isActive()
                ? R.drawable.ic_pause_white_48dp
                : R.drawable.ic_play_arrow_white_48dp);
        // Reset is disabled only while running; when paused it keeps whatever state the layout
        // gives it.
        if (stopWatchManager.isActive()){
            setResetBtnEnabled(false);
        }
        boolean isLocked = savedInstanceState.getBoolean(EXTRA_LOCKED);
        // lockUI is called directly as well as setting the button state, so the hidden controls do
        // not depend on the listener firing.
        if (isLocked){
            lockUI();
            lockButton.setState(LockButton.State.LOCKED);
        }
    }

    protected void close() {
        // Goes through the overridden finish, which also finishes the shared manager.
        finish();
    }

    protected void showSettings() {
        // The stopwatch is paused before settings open. The request code has to match the case
        // handled in onActivityResult.
        if (stopWatchManager.isActive()) {
            // Pausing through pauseTask also updates the icon and enables reset, so the UI matches
            // the paused stopwatch when the user returns.
            pauseTask();
        }
        pause();
        SettingsActivity_.intent(this).startForResult(RC_SHOW_SETTINGS);
    }

    /**
     * Runs when settings returns with RC_SHOW_SETTINGS and reapplies every preference that
     * settings can change, then repaints the current time in the new format.
     */
    protected void onSettingsResult() {
        updateVolume();
        updatePlaylist();
        updateHundredths();
        updateTime(stopWatchManager.getProgress());

        // The drawer may be shown only when the preference allows it and the screen is unlocked.
        if(prefs.isShowMusicControls() && !isUiLocked){
            musicDrawer.setVisibility(View.VISIBLE);
        }else{
            musicDrawer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Detaching before the activity pauses stops progress callbacks from reaching views that
        // are off screen.
        stopWatchManager.unregisterListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        stopWatchManager.registerListener(this);
        super.onResume();
        initAds();
    }

    @Override
    public void finish() {
        // Tells the shared manager to finish before the activity is torn down.
        stopWatchManager.finish();
        super.finish();
    }
    // </editor-fold>
}
