/*
 * Runs an interval workout on screen by starting a new IntervalsExecutor from the timer extra, or
 * reattaching to the one IntervalsExecutor.getInstance returns, and rendering its state. The
 * executor's callbacks (progress, interval change, rounds, state, countdown, finish) arrive here
 * and are mostly posted to the UI thread with runOnUiThread, where they update the background
 * progress view, interval labels, next-interval panel and rounds counter. A partial wake lock is
 * held from init until onDestroy, and the lock button hides or restores the controls. Closing or
 * going back cancels the executor, opening settings pauses it, and returning from settings
 * reapplies the preferences.
 */
package com.belveno.gymboss.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belveno.gymboss.BuildConfig;
import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.shared.utils.SharedUtil;
import com.belveno.gymboss.shared.utils.TimeFormatter;
import com.belveno.gymboss.shared.utils.timing.IntervalsExecutor;
import com.belveno.gymboss.shared.views.RoundsTextView;
import com.belveno.gymboss.shared.views.TimerBackgroundView;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.views.LockButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;

/**
 * The activity registers itself as the executor's event listener and as the lock button's state
 * listener, so both components call back into it.
 */
public class RunTimerActivity extends BaseTimingActivity implements IntervalsExecutor.EventListener, LockButton.StateListener {
    private static final String WAKE_LOCK_TAG = "RUNTIMERWAKELOCK";
    /**
     * Shared with IntervalsExecutor.getInstance, so a recreated activity can pick up a run that is
     * already in progress instead of starting over.
     */
    private IntervalsExecutor executor;
    /**
     * Set by lockUI and unlockUI and read in onSettingsResult, so returning from settings does not
     * show the music drawer on a locked screen.
     */
    private boolean isUiLocked;
    /**
     * Cached from prefs in initStuff and refreshed after settings, so onCountDown does not read
     * prefs on every warning tick.
     */
    private boolean isVibrationCueEnabled;
    private Vibrator vibrator;
    /**
     * Acquired in init and released in onDestroy; the null check there covers a destroy that
     * happens before init ran.
     */
    private PowerManager.WakeLock wakeLock;

    @ViewById(R.id.timerBackground)
    protected TimerBackgroundView timerBackgroundView;

    @ViewById(R.id.lockButton)
    protected LockButton lockButton;

    @ViewById(R.id.adView)
    protected AdView adView;

    @ViewById(R.id.currentIntervalName)
    protected TextView currentIntervalName;

    @ViewById(R.id.currentIntervalTime)
    protected TextView currentIntervalTime;

    @ViewById(R.id.closeBtn)
    protected ImageView closeBtn;

    @ViewById(R.id.settingsBtn)
    protected ImageView settingsBtn;

    @ViewById(R.id.lockedLabel)
    protected TextView lockedLabel;

    @ViewById(R.id.timerResumePauseBtn)
    protected ImageView timerResumePauseBtn;

    @ViewById(R.id.nextIntervalName)
    protected TextView nextIntervalName;

    @ViewById(R.id.nextIntervalTime)
    protected TextView nextIntervalTime;

    @ViewById(R.id.rounds)
    protected RoundsTextView roundsTextView;

    @ViewById(R.id.nextIntervalPanel)
    protected LinearLayout nextIntervalPanel;

    @ViewById(R.id.roundsPanel)
    protected FrameLayout roundsPanel;

    @ViewById(R.id.musicDrawer)
    protected ViewGroup musicDrawer;

    @Extra("timer")
    protected Timer timer;

    @AfterViews
    protected void init() {
        setWakeLock();
        setKeepScreenOn();
        initIntervalsExecutor();
        initBackground();
        initStuff();
        initLockButton();
    }

    private void setWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running when the screen turns off; keeping the screen
        // itself on is handled separately by setKeepScreenOn.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        wakeLock.acquire();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_run_timer);
    }

    @Click(R.id.timerNextBtn)
    protected void onNextBtnClick() {
        startNextInterval();
    }

    @Click(R.id.timerResumePauseBtn)
    protected void toggleExecutor() {
        toggleIntervalState();
    }

    @Click(R.id.timerPrevBtn)
    protected void onPrevBtnClick() {
        startPreviousInterval();
    }

    @Override
    public void onLockButtonStateChanged(LockButton.State state) {
        // LOCKED hides the controls and ACTIVE restores them; any other state leaves the UI as it
        // is.
        switch (state) {
            case LOCKED:
                lockUI();
                break;
            case ACTIVE:
                unlockUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressUpdate(final long millisElapsed, final long millisRemaining, final long totalMillisElapsed) {
        // The executor can call back off the main thread, so view updates are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(millisElapsed, millisRemaining, totalMillisElapsed);
            }
        });
    }

    @Override
    public void onIntervalChanged(boolean playAlarm, Interval from, final Interval to, final int nextIntervalPeriod) {
        if (playAlarm) {
            if (from != null && prefs.getAlarmVolumePercent() != 0) {
                AlarmManager.playAlarm(from.getAlarmType());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A nextIntervalPeriod of 0 makes updateInterval hide the next-interval time and
                // name.
                updateInterval(to, nextIntervalPeriod);
                setCurrentIntervalName(to.getName().toUpperCase());
                timerResumePauseBtn.setColorFilter(to.getColor());

                // The next interval is read from the executor when the runnable runs, not when the
                // callback fired.
                Interval nextInterval = executor.getNextInterval();
                setFontColors(to, nextInterval);

                if (nextInterval != null) {
                    setNextIntervalName(nextInterval.getName().toUpperCase());
                }
            }
        });
    }

    /**
     * Applies the current interval's font color to the close, settings and lock buttons, the
     * labels and the total indicator so they stay readable on that interval's background.
     */
    private void setFontColors(Interval currInterval, Interval nextInterval) {
        final int fontColor = currInterval.getFontColor();
        closeBtn.setColorFilter(fontColor);
        settingsBtn.setColorFilter(fontColor);
        currentIntervalName.setTextColor(fontColor);
        currentIntervalTime.setTextColor(fontColor);
        timerBackgroundView.setTotalColor(fontColor);

        // In landscape the next-interval panel is painted in the next interval's color by
        // updateNextIntervalPanelColor, so its labels take the next interval's font color. In
        // portrait, or when there is no next interval, they use the current font color.
        if (isLandScape() && nextInterval != null) {
            int nextFontColor = nextInterval.getFontColor();
            nextIntervalName.setTextColor(nextFontColor);
            nextIntervalTime.setTextColor(nextFontColor);
        } else {
            nextIntervalName.setTextColor(fontColor);
            nextIntervalTime.setTextColor(fontColor);
        }

        lockButton.setColorFilter(fontColor);
        // The dark rounds background is chosen only when the font color is exactly Color.BLACK;
        // any other color gets the default background.
        roundsTextView.setBackgroundResource(fontColor == Color.BLACK ? R.drawable.rounds_bg_dark : R.drawable.rounds_bg);
    }

    @Override
    public void handleRound(final int round) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRoundText(round);
            }
        });
    }

    @Override
    public void onStateChanged(final IntervalsExecutor.State state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState(state);
            }
        });
    }

    @Override
    public void onTimerFinished() {
        // Fills both progress bars to their maximums and asks for a redraw from any thread with
        // postInvalidate, then replaces the time with the done label.
        timerBackgroundView.setLocalProgress(timerBackgroundView.getLocalMaximum());
        timerBackgroundView.setTotalProgress(timerBackgroundView.getTotalMaximum());
        timerBackgroundView.postInvalidate();
        currentIntervalName.setText(null);
        currentIntervalTime.setText(R.string.label_done);

        prefs.incrementNumberOfWorkouts();
        // The review prompt needs three things: this version code has not been marked reviewed,
        // usages are at least 2 and workouts are at least 1, counted after the increment above.
        // For example, a second launch that finishes its first workout qualifies.
        if (!prefs.isReviewedVersion(BuildConfig.VERSION_CODE) &&
                prefs.getNumberOfUsages() >= 2
                && prefs.getNumberOfWorkouts() >= 1) {

            // The version is marked reviewed before the dialog shows, so each version code asks at
            // most once whatever the user answers.
            prefs.setReviewedVersion(BuildConfig.VERSION_CODE);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.alert_message_ask_review)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        ReviewManager manager = ReviewManagerFactory.create(RunTimerActivity.this);
                        // requestReviewFlow is asynchronous; the in-app review launches only when
                        // the task succeeds, and a failure just prints its stack trace.
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                manager.launchReviewFlow(RunTimerActivity.this, reviewInfo);
                            } else {
                                task.getException().printStackTrace();
                            }
                        });
                        // The dialog closes right away without waiting for the review request to
                        // complete.
                        dialog.dismiss();
                    })

                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    })

                    .show();
        }

        // Checked whether or not the review dialog was shown, so both can appear one after the
        // other.
        if (prefs.isSocialSharingEnabled()) {
            ShareActivity_.intent(this).start();
        }
    }

    @Override
    public void onCountDown(int secsLeft) {
        // A countdown interval uses the countdown warning type from prefs; any other interval uses
        // the interval warning type.
        AlarmManager.playCountdownWarning(secsLeft, executor.getCurrentInterval().isCountDown()
                ? prefs.getCountdownWarningType()
                : prefs.getIntervalWarningType());
        if (isVibrationCueEnabled) {
            vibrator.vibrate(SharedUtil.CUES_DURATION);
        }
    }

    private void initAds() {
        // Ads load only when neither the remove-ads purchase nor the yearly subscription is
        // recorded; otherwise the ad view is hidden.
        if (!prefs.isRemoveAdsPurchased() && !prefs.isYearlySubscriptionPurchased()) {
            final String androidId = Build.SERIAL;
            // Registers the device's Build.SERIAL as a test device in the global MobileAds request
            // configuration before the request is built.
            RequestConfiguration requestConfiguration = new RequestConfiguration
                    .Builder()
                    .setTestDeviceIds(Arrays.asList(androidId))
                    .build();

            MobileAds.setRequestConfiguration(requestConfiguration);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The view is shown only after an ad loads and removed from layout when loading fails,
            // so an empty ad slot takes no space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(adError);
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void initIntervalsExecutor() {
        executor = IntervalsExecutor.getInstance();
        // When no shared executor exists, a new one is built from the timer's intervals, countdown
        // and rounds count, with this activity as its listener.
        if (executor == null) {
            executor = new IntervalsExecutor(timer.getIntervals(), timer.getCountdown(), timer.getRoundsCount(), this);

        } else {
            // When the executor is reused, this activity becomes its listener and the views are
            // redrawn from the executor's current state, because no change callback will arrive
            // for the interval already running.
            executor.registerListener(this);

            // 0 stands for no next interval, which updateInterval uses to hide the next-interval
            // labels.
            int nextIntervalPeriod = 0;
            if (executor.getNextInterval() != null) {
                nextIntervalPeriod = executor.getNextInterval().getPeriod();
            }

            updateInterval(executor.getCurrentInterval(), nextIntervalPeriod);
            updateProgress(executor.getElapsedTime(), executor.getRemainingTime(), executor.getTotalProgress());
            updateRoundText(executor.getRemainingRounds(false));
        }
    }

    private void initBackground() {
        Resources res = getResources();
        Interval currInterval = executor.getCurrentInterval();
        // The moving background is off during a countdown interval whatever the preference says;
        // updateInterval and refreshBackgroundSettings apply the same rule.
        timerBackgroundView.setMovingBackgroundEnabled(!currInterval.isCountDown() && prefs.isMovingBackgroundEnabled());
        timerBackgroundView.setVisualCueEnabled(prefs.isVisualCueEnabled());
        timerBackgroundView.setTotalColor(Color.WHITE);
        timerBackgroundView.setPrimaryColor(currInterval.getColor());
        timerBackgroundView.setSecondaryColor(res.getColor(R.color.grey_middle));
        timerBackgroundView.setLocalMaximum(currInterval.getPeriod());
        timerBackgroundView.setTotalMaximum(timer.getTotalDuration());
        timerBackgroundView.setLocalProgress(executor.getElapsedTime());
        // Total progress on a fresh draw is the executor's total progress plus the elapsed time in
        // the current interval.
        timerBackgroundView.setTotalProgress(executor.getTotalProgress() + executor.getElapsedTime());
        timerBackgroundView.setTotalIndicatorStyle(TimerBackgroundView.TotalIndicatorStyle.ARROW);
        // With a rounds count of 0 the total progress indicator is disabled.
        timerBackgroundView.setTotalProgressEnabled(timer.getRoundsCount() != 0);
        timerBackgroundView.invalidate();
    }

    private void initStuff() {
        AlarmManager.getInstance().setVolume(prefs.getAlarmVolumePercent());

        roundsTextView.setZoomEnabled(true);
        roundsTextView.setScale(prefs.getRoundsScale());

        if (!isLandScape()) {
            // Portrait only: each layout pass limits how far the rounds counter can be dragged to
            // the rounds panel's width, for example 720 when the panel spans left 0 to right 720.
            roundsPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    roundsTextView.setMaxLeft(right - left);
                }
            });

            roundsTextView.setDragEnabled(true);
            int roundsPosition = prefs.getRoundsPosition();
            // A saved drag position is restored unless it equals Prefs.POSITION_INVALID_VALUE,
            // which means none was stored.
            if (roundsPosition != Prefs.POSITION_INVALID_VALUE) {
                roundsTextView.setLeftMargin(roundsPosition);
            }
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        isVibrationCueEnabled = prefs.isVibrationEnabled();

        Interval currInterval = executor.getCurrentInterval();

        currentIntervalTime.setText(TimeFormatter.formatForTimer(executor.getRemainingTime()));
        setCurrentIntervalName(currInterval.getName().toUpperCase());

        Interval nextInterval = executor.getNextInterval();
        // With no next interval both next labels become INVISIBLE, so they keep their layout
        // space.
        if (nextInterval != null) {
            final int time = nextInterval.getPeriod();
            nextIntervalTime.setText(TimeFormatter.formatForTimer(time));
            setNextIntervalName(nextInterval.getName().toUpperCase());
        } else {
            nextIntervalName.setVisibility(View.INVISIBLE);
            nextIntervalTime.setVisibility(View.INVISIBLE);
        }

        updateRoundText(executor.getRemainingRounds(false));

        // The rounds counter and the play/pause icon take the current interval's color;
        // updateInterval and onResume keep them in step on later changes.
        roundsTextView.setTextColor(currInterval.getColor());
        timerResumePauseBtn.setColorFilter(currInterval.getColor());

        updateNextIntervalPanelColor();

        if (prefs.isShowMusicControls()) {
            musicDrawer.setVisibility(View.VISIBLE);
        }
    }

    private void updateNextIntervalPanelColor() {
        // nextIntervalPanel is checked for null as well as orientation, and the panel takes the
        // next interval's color, or the current one's when there is no next interval.
        if (isLandScape() && nextIntervalPanel != null) {
            Interval nextInterval = executor.getNextInterval();
            if (nextInterval != null) {
                nextIntervalPanel.setBackgroundColor(nextInterval.getColor());
            } else {
                nextIntervalPanel.setBackgroundColor(executor.getCurrentInterval().getColor());
            }
        }
    }

    /**
     * Callers already pass upper-case names; a null name clears the label, and nothing happens if
     * the view is not bound.
     */
    protected void setCurrentIntervalName(String name) {
        if (currentIntervalName != null) {
            if (name != null) {
                currentIntervalName.setText(name.toUpperCase());
            } else {
                currentIntervalName.setText(null);
            }
        }
    }

    protected void setNextIntervalName(String name) {
        if (nextIntervalName != null) {
            // A null or empty name hides the label: GONE in landscape removes it from the layout,
            // INVISIBLE in portrait keeps its space.
            if (name != null && !TextUtils.isEmpty(name)) {
                nextIntervalName.setText(name.toUpperCase());
                nextIntervalName.setVisibility(View.VISIBLE);
            } else if (isLandScape()) {
                nextIntervalName.setVisibility(View.GONE);
            } else {
                nextIntervalName.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initLockButton() {
        lockButton.registerStateListener(this);
    }

    /**
     * The background view is redrawn here only when the moving background is on; otherwise the new
     * progress values are stored but not redrawn by this method. The big time label shows the
     * remaining milliseconds.
     */
    private void updateProgress(long millisElapsed, long remaining, long totalCompleted) {
        timerBackgroundView.setLocalProgress(millisElapsed);
        timerBackgroundView.setTotalProgress(totalCompleted);
        if (timerBackgroundView.isMovingBackgroundEnabled()) {
            timerBackgroundView.postInvalidate();
        }

        currentIntervalTime.setText(TimeFormatter.formatForTimer(remaining));
    }

    private void updateInterval(Interval to, int nextIntervalPeriod) {
        timerBackgroundView.setMovingBackgroundEnabled(!to.isCountDown() && prefs.isMovingBackgroundEnabled());
        // Local progress restarts at 0 and its maximum becomes the new interval's period, so the
        // bar fills over that interval alone.
        timerBackgroundView.setLocalProgress(0L);

        timerBackgroundView.setPrimaryColor(to.getColor());
        timerBackgroundView.setLocalMaximum(to.getPeriod());

        roundsTextView.setTextColor(to.getColor());

        // A nonzero period means a next interval exists; its name is read from the executor at
        // this point.
        if (nextIntervalPeriod != 0) {
            nextIntervalTime.setVisibility(View.VISIBLE);
            nextIntervalTime.setText(TimeFormatter.formatForTimer(nextIntervalPeriod));
            setNextIntervalName(executor.getNextInterval().getName().toUpperCase());
        } else {
            nextIntervalTime.setVisibility(View.INVISIBLE);
            nextIntervalName.setVisibility(View.INVISIBLE);
        }

        updateNextIntervalPanelColor();
    }

    private void updateRoundText(int avail) {
        roundsTextView.setText(String.valueOf(avail));
    }

    private void updateState(IntervalsExecutor.State state) {
        // The play/pause button shows an icon matching the state before the finish sound is
        // handled.
        timerResumePauseBtn.setImageResource(getIconByState(state));
        if (state == IntervalsExecutor.State.FINISHED) {
            // The end-of-program sound plays only when the timer has more than one round and an
            // end sound type other than 0; otherwise the current interval's own alarm plays.
            if (timer.getRoundsCount() > 1 && timer.getEndSoundType() != 0) {
                AlarmManager.playEndProgramAlarm(timer.getEndSoundType());

            } else {
                int alarmType = executor.getCurrentInterval().getAlarmType();
                AlarmManager.playAlarm(alarmType);
            }
        }
    }

    private void startNextInterval() {
        // Advances the executor; the interval change then comes back through onIntervalChanged,
        // which redraws the screen.
        executor.executeNext(false);
    }

    private void toggleIntervalState() {
        executor.toggleResumePause();
    }

    private void startPreviousInterval() {
        executor.executePrevious();
    }

    private void lockUI() {
        // Locking hides every control except the lock button and stops the rounds counter from
        // being dragged or zoomed, so touches during a workout cannot change the timer.
        isUiLocked = true;

        musicDrawer.setVisibility(View.GONE);
        timerControls.setVisibility(View.INVISIBLE);
        closeBtn.setVisibility(View.GONE);
        settingsBtn.setVisibility(View.GONE);
        lockedLabel.setVisibility(View.VISIBLE);

        roundsTextView.setDragEnabled(false);
        roundsTextView.setZoomEnabled(false);
    }

    private void unlockUI() {
        isUiLocked = false;

        // The music drawer comes back only if the preference still asks for it.
        if (prefs.isShowMusicControls()) {
            musicDrawer.setVisibility(View.VISIBLE);
        }

        timerControls.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        settingsBtn.setVisibility(View.VISIBLE);
        lockedLabel.setVisibility(View.INVISIBLE);

        // Dragging is re-enabled here in any orientation, and onDestroy saves the rounds position
        // whenever dragging is enabled.
        roundsTextView.setDragEnabled(true);
        roundsTextView.setZoomEnabled(true);
    }

    private void setKeepScreenOn() {
        // The preference is applied both ways, so turning it off in settings clears a flag set
        // earlier.
        if (prefs.isPreventSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private int getIconByState(IntervalsExecutor.State state) {
        // IN_PROGRESS shows pause, FINISHED shows replay and any other state shows play;
        // onSaveInstanceState stores the result of this mapping.
        switch (state) {
            case IN_PROGRESS:
                return R.drawable.ic_pause_white_48dp;
            case FINISHED:
                return R.drawable.ic_replay_white_48dp;
            default:
                return R.drawable.ic_play_arrow_white_48dp;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A saved locked state is applied to the UI and to the lock button, so the two stay in
        // agreement after recreation.
        if (savedInstanceState.getBoolean(EXTRA_LOCKED)) {
            lockUI();
            lockButton.setState(LockButton.State.LOCKED);
        }

        timerResumePauseBtn.setImageResource(savedInstanceState.getInt(EXTRA_TOGGLE_ICON));

        // The time label is rebuilt from the background view as maximum minus progress; for
        // example a maximum of 60000 and progress of 15000 show 15000 ms remaining.
        long localOffset = timerBackgroundView.getLocalMaximum() - timerBackgroundView.getLocalProgress();
        currentIntervalTime.setText(TimeFormatter.formatForTimer(localOffset));
        roundsTextView.setText(savedInstanceState.getString(EXTRA_ROUNDS));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the lock state, the icon resource for the executor's current state and the
        // displayed rounds text; onRestoreInstanceState reads back the same keys.
        outState.putBoolean(EXTRA_LOCKED, lockButton.getState() == LockButton.State.LOCKED);
        outState.putInt(EXTRA_TOGGLE_ICON, getIconByState(executor.getState()));
        outState.putString(EXTRA_ROUNDS, roundsTextView.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The rounds scale is always saved; the position is saved only while dragging is enabled.
        prefs.setRoundsScale(roundsTextView.getCurrentScale());
        if (roundsTextView.isDragEnabled()) {
            prefs.setRoundsPosition(roundsTextView.getLeftMargin());
        }

        // onDestroy does not cancel the executor, so a run can outlive this activity instance;
        // only close and back go through freeExecutorStuff.
        if (wakeLock != null) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancels the run and resets alarms before the default back handling finishes the
        // activity.
        freeExecutorStuff();
        super.onBackPressed();
    }

    @Click(R.id.closeBtn)
    protected void close() {
        // The close button stops the run the same way as back and then finishes the activity.
        freeExecutorStuff();
        finish();
    }

    @Click(R.id.settingsBtn)
    protected void showSettings() {
        // The run is paused before settings open. The request code must match onSettingsResult.
        executor.pauseAnyWay();
        pause();
        SettingsActivity_.intent(this).startForResult(RC_SHOW_SETTINGS);
    }

    @OnActivityResult(RC_SHOW_SETTINGS)
    protected void onSettingsResult() {
        // Each setting that can change in the settings screen is applied again: screen-on flag,
        // background and vibration, volume and playlist.
        setKeepScreenOn();
        refreshBackgroundSettings();
        updateVolume();
        updatePlaylist();

        // A locked UI keeps the music drawer hidden even if the preference now shows it.
        if (prefs.isShowMusicControls() && !isUiLocked) {
            musicDrawer.setVisibility(View.VISIBLE);
        } else {
            musicDrawer.setVisibility(View.GONE);
        }
    }

    private void refreshBackgroundSettings() {
        // When there is no executor or current interval, the interval is treated as a countdown,
        // which turns the moving background off.
        boolean isCurrentCountdown = IntervalsExecutor.getInstance() == null ||
                IntervalsExecutor.getInstance().getCurrentInterval() == null ||
                IntervalsExecutor.getInstance().getCurrentInterval().isCountDown();
        timerBackgroundView.setMovingBackgroundEnabled(!isCurrentCountdown && prefs.isMovingBackgroundEnabled());
        timerBackgroundView.setVisualCueEnabled(prefs.isVisualCueEnabled());
        isVibrationCueEnabled = prefs.isVibrationEnabled();
    }

    @Override
    protected void onResume() {
        // Colors are reapplied from the executor on every resume, since the interval may have
        // changed while the activity was not visible.
        Interval currentInterval = executor.getCurrentInterval();
        timerBackgroundView.setPrimaryColor(currentInterval.getColor());
        timerBackgroundView.setLocalMaximum(currentInterval.getPeriod());
        roundsTextView.setTextColor(currentInterval.getColor());
        timerResumePauseBtn.setColorFilter(currentInterval.getColor());
        setFontColors(currentInterval, executor.getNextInterval());

        // A finished run is redrawn as complete: full bars, the done label, hidden next-interval
        // labels and the replay icon.
        if (executor.getState() == IntervalsExecutor.State.FINISHED) {
            timerBackgroundView.setLocalProgress(timerBackgroundView.getLocalMaximum());
            timerBackgroundView.setTotalProgress(timerBackgroundView.getTotalMaximum());
            currentIntervalTime.setText(R.string.label_done);
            currentIntervalName.setText(null);
            nextIntervalName.setVisibility(View.INVISIBLE);
            nextIntervalTime.setVisibility(View.INVISIBLE);
            timerResumePauseBtn.setImageResource(R.drawable.ic_replay_white_48dp);
        }

        super.onResume();
        // Ads are set up on each resume, after super.onResume.
        initAds();
    }

    private void freeExecutorStuff() {
        // Cancels the executor and resets the AlarmManager; called only from the close button and
        // the back button.
        executor.cancel();
        AlarmManager.reset();
    }
}
