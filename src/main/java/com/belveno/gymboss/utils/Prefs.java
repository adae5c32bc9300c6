/*
 * Stores app settings, purchase flags, usage counters and small bits of state in one private
 * SharedPreferences file, opened through the application instance rather than a passed context.
 * Private typed helpers do every read and write. Each write opens its own editor and commits with
 * apply, which updates memory at once and writes to disk in the background. Public accessors pair
 * a key with a default, so a value never written reads as that default. Several pairs model
 * one-way flags that start true and are switched off once.
 */
package com.belveno.gymboss.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belveno.gymboss.app.App;

public class Prefs {

    public static final String PREFS_NAME = "PREFS";
    /**
     * The key strings are what persist: a constant's name can change freely, but changing its
     * string orphans values already saved under the old one.
     */
    private static final String KEY_PREVENT_SLEEP = "PREVENT_SLEEP";
    private static final String KEY_SOCIAL_SHARING = "SOCIAL_SHARING";
    private static final String KEY_VIBRATE = "VIBRATE";
    private static final String KEY_VISUAL_CUE = "VISUAL_CUE";
    private static final String KEY_MOVING_BACKGROUND = "MOVING_BACKGROUND";
    private static final String KEY_SHOW_MUSIC_CONTROLS = "SHOW_MUSIC_CONTROLS";
    private static final String KEY_ALARM_VOLUME = "ALARM_VOLUME";
    private static final String KEY_MUSIC_VOLUME = "MUSIC_VOLUME";
    private static final String KEY_ALARM_VOLUME_UI = "KEY_ALARM_VOLUME_UI";
    private static final String KEY_MUSIC_VOLUME_UI = "KEY_MUSIC_VOLUME_UI";
    /**
     * Default for float keys read without an explicit default, giving the alarm and music volumes
     * 0.5 until they are set.
     */
    private static final float FLOAT_DEFAULT_VALUE = 0.5f;
    /**
     * Default for int keys read without an explicit default, so both warning types read 0 until
     * set.
     */
    private static final int INT_DEFAULT_VALUE = 0;
    private static final String KEY_ROUNDS_SCALE = "KEY_ROUNDS_SCALE";
    private static final String KEY_ROUNDS_POSITION = "KEY_ROUNDS_POSITION";
    /**
     * Returned by getRoundsPosition when no position is stored, so callers can tell an unset
     * position from a saved one.
     */
    public static final int POSITION_INVALID_VALUE = Integer.MIN_VALUE + 1;
    private static final String KEY_COLORS_SOUNDS_PURCHASED = "SOUNDS_AND_COLORS";
    private static final String KEY_REMOVE_ADS_PURCHASED = "REMOVE_ADS";
    private static final String KEY_YEARLY_SUBSCRIPTION_PURCHASED = "YEARLY_SUBSCRIPTION";
    private static final String KEY_SHOW_HUNDREDTHS_IN_STOPWATCH = "SHOW_HUNDRETHS";
    private static final String KEY_USER_PLAYLIST = "DEFAULT_PLAYLIST";
    private static final String KEY_COUNTDOWN_WARNING_CUE = "COUNTDOWN_AUDIO_CUE";
    private static final String KEY_INTERVAL_WARNING_CUE = "AUDIO_CUE";
    private static final String KEY_BACKUP = "BACKUP";
    private static final String KEY_FIRST_LAUNCH = "FIRST_LAUNCH";
    private static final String KEY_MESSAGE = "KEY_BACKUP_MESSAGE";
    private static final String KEY_TIMESTAMP_STRING = "TIME_STAMP_STRING";
    private static final String KEY_PERMISSIONS_GRANTED = "KEY_PERMISSIONS_GRANTED";
    /**
     * Bound once in the constructor to the file named by PREFS_NAME; every helper reads and writes
     * through it.
     */
    private SharedPreferences prefs;
    private static final String KEY_NUMBER_USAGES = "KEY_NUMBER_USAGES";
    private static final String KEY_NUMBER_WORKOUTS = "KEY_NUMBER_WORKS";
    private static final String KEY_REVIEWED_VERSION = "KEY_REVIEWED_VERSION";


    /**
     * Takes the application from App rather than from a parameter, so App's instance must already
     * be set when this runs.
     */
    public Prefs() {
        prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each setter call is its own edit and apply, so a method that sets several keys issues
     * several separate writes.
     */
    private void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key yields the caller's default rather than an error.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private void setFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private float getFloat(String key) {
        return prefs.getFloat(key, FLOAT_DEFAULT_VALUE);
    }

    private float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    private void setInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void setString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * A missing long reads as -1, which is what the user playlist reads as when nothing was ever
     * chosen.
     */
    private long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    private void setLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * The one-argument int read falls back to INT_DEFAULT_VALUE, while the counters and the
     * reviewed version pass 0 explicitly instead.
     */
    private int getInt(String key) {
        return prefs.getInt(key, INT_DEFAULT_VALUE);
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setPreventSleep(boolean preventSleep) {
        setBoolean(KEY_PREVENT_SLEEP, preventSleep);
    }

    public void setSocialSharingEnabled(boolean socialSharingEnabled) {
        setBoolean(KEY_SOCIAL_SHARING, socialSharingEnabled);
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        setBoolean(KEY_VIBRATE, vibrationEnabled);
    }

    public void setVisualCueEnabled(boolean visualCueEnabled) {
        setBoolean(KEY_VISUAL_CUE, visualCueEnabled);
    }

    public void setMovingBackgroundEnabled(boolean movingBackgroundEnabled) {
        setBoolean(KEY_MOVING_BACKGROUND, movingBackgroundEnabled);
    }

    public void setShowMusicControls(boolean showMusicControls) {
        setBoolean(KEY_SHOW_MUSIC_CONTROLS, showMusicControls);
    }

    public void setAlarmVolumePercent(float alarmVolumePercent) {
        setFloat(KEY_ALARM_VOLUME, alarmVolumePercent);
    }

    public void setMusicVolumePercent(float musicVolumePercent) {
        setFloat(KEY_MUSIC_VOLUME, musicVolumePercent);
    }

    public void setAlarmVolumePercentUi(float alarmVolumePercentUi) {
        setFloat(KEY_ALARM_VOLUME_UI, alarmVolumePercentUi);
    }

    public void setMusicVolumePercentUi(float musicVolumePercentUi) {
        setFloat(KEY_MUSIC_VOLUME_UI, musicVolumePercentUi);
    }

    /**
     * Preventing sleep, vibration, the moving background and music controls default to on; social
     * sharing and the visual cue default to off.
     */
    public boolean isPreventSleep() {
        return getBoolean(KEY_PREVENT_SLEEP, true);
    }

    public boolean isSocialSharingEnabled() {
        return getBoolean(KEY_SOCIAL_SHARING, false);
    }

    public boolean isVibrationEnabled() {
        return getBoolean(KEY_VIBRATE, true);
    }

    public boolean isVisualCueEnabled() {
        return getBoolean(KEY_VISUAL_CUE, false);
    }

    public boolean isMovingBackgroundEnabled() {
        return getBoolean(KEY_MOVING_BACKGROUND, true);
    }

    public boolean isShowMusicControls() {
        return getBoolean(KEY_SHOW_MUSIC_CONTROLS, true);
    }

    public float getAlarmVolumePercent() {
        return getFloat(KEY_ALARM_VOLUME);
    }

    public float getMusicVolumePercent() {
        return getFloat(KEY_MUSIC_VOLUME);
    }

    /**
     * The UI volumes are kept under their own keys, apart from the playback volumes, and also fall
     * back to 0.5.
     */
    public float getAlarmVolumePercentUi() {
        return getFloat(KEY_ALARM_VOLUME_UI);
    }

    public float getMusicVolumePercentUi() {
        return getFloat(KEY_MUSIC_VOLUME_UI);
    }

    public void setRoundsScale(float scale) {
        setFloat(KEY_ROUNDS_SCALE, scale);
    }

    /**
     * An unset scale reads as 1, unlike the other floats here.
     */
    public float getRoundsScale() {
        return getFloat(KEY_ROUNDS_SCALE, 1f);
    }

    public void setRoundsPosition(int position) {
        setInt(KEY_ROUNDS_POSITION, position);
    }

    public int getRoundsPosition() {
        return getInt(KEY_ROUNDS_POSITION, POSITION_INVALID_VALUE);
    }

    public boolean isSoundsColorsPackPurchased() {
        return getBoolean(KEY_COLORS_SOUNDS_PURCHASED, false);
    }

    public void setSoundsColorsPackPurchased(boolean purchased) {
        setBoolean(KEY_COLORS_SOUNDS_PURCHASED, purchased);
    }

    public boolean isRemoveAdsPurchased() {
        return getBoolean(KEY_REMOVE_ADS_PURCHASED, false);
    }

    public void setRemoveAdsPurchased(boolean purchased) {
        setBoolean(KEY_REMOVE_ADS_PURCHASED, purchased);
    }

    public boolean isYearlySubscriptionPurchased() {
        return getBoolean(KEY_YEARLY_SUBSCRIPTION_PURCHASED, false);
    }

    public void setYearlySubscriptionPurchased(boolean purchased) {
        setBoolean(KEY_YEARLY_SUBSCRIPTION_PURCHASED, purchased);
    }

    public boolean isShowHundredthsInStopwatch() {
        return getBoolean(KEY_SHOW_HUNDREDTHS_IN_STOPWATCH, true);
    }

    public void setShowHundredthsInStopwatch(boolean showHundredths) {
        setBoolean(KEY_SHOW_HUNDREDTHS_IN_STOPWATCH, showHundredths);
    }

    public void setUserPlaylist(long id) {
        setLong(KEY_USER_PLAYLIST, id);
    }

    public long getUserPlaylist() {
        return getLong(KEY_USER_PLAYLIST);
    }

    /**
     * Writes -1, the same value getUserPlaylist returns when the key is missing, so a reset reads
     * as if no choice had ever been made.
     */
    public void resetUserPlaylist() {
        setLong(KEY_USER_PLAYLIST, -1);
    }

    public void setCountdownWarningType(int type) {
        setInt(KEY_COUNTDOWN_WARNING_CUE, type);
    }

    public int getCountdownWarningType() {
        return getInt(KEY_COUNTDOWN_WARNING_CUE);
    }

    public void setIntervalWarningType(int type) {
        setInt(KEY_INTERVAL_WARNING_CUE, type);
    }

    public int getIntervalWarningType() {
        return getInt(KEY_INTERVAL_WARNING_CUE);
    }

    public void setBackup(boolean value) {
        setBoolean(KEY_BACKUP, value);
    }

    public boolean isBackup() {
        return getBoolean(KEY_BACKUP, false);
    }

    /**
     * The first-launch and first-message flags read true until their update method writes false;
     * nothing here sets them back to true.
     */
    public void updateFirstLaunch() {
        setBoolean(KEY_FIRST_LAUNCH, false);
    }

    public boolean isFirstLaunch() {
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void updateMessage() {
        setBoolean(KEY_MESSAGE, false);
    }

    public boolean isFirstMessage() {
        return getBoolean(KEY_MESSAGE, true);
    }

    public void setTimestampString(String value) {
        setString(KEY_TIMESTAMP_STRING, value);
    }

    public String getTimestampString() {
        return getString(KEY_TIMESTAMP_STRING, "");
    }

    public void setPermissionsGranted(boolean value) {
        setBoolean(KEY_PERMISSIONS_GRANTED, value);
    }

    public boolean getPermissionsGranted() {
        return getBoolean(KEY_PERMISSIONS_GRANTED, false);
    }

    /**
     * Reads the stored count, defaulting to 0, and stores it plus one. For a stored 4 the next
     * read gives 5, and a first call stores 1.
     */
    public void incrementNumberOfUsages() {
        int numberOfUsages = getInt(KEY_NUMBER_USAGES, 0);
        setInt(KEY_NUMBER_USAGES, ++numberOfUsages);
    }

    public void incrementNumberOfWorkouts() {
        int numberOfWorkouts = getInt(KEY_NUMBER_WORKOUTS, 0);
        setInt(KEY_NUMBER_WORKOUTS, ++numberOfWorkouts);
    }

    public int getNumberOfUsages() {
        return getInt(KEY_NUMBER_USAGES, 0);
    }

    public int getNumberOfWorkouts() {
        return getInt(KEY_NUMBER_WORKOUTS, 0);
    }

    public void setReviewedVersion(int versionCode) {
        setInt(KEY_REVIEWED_VERSION, versionCode);
    }

    /**
     * Compares the stored code with the given one. With nothing stored, the stored side reads 0,
     * so any nonzero code is reported as not reviewed.
     */
    public boolean isReviewedVersion(int versionCode) {
        return getInt(KEY_REVIEWED_VERSION, 0) == versionCode;
    }

    /**
     * Resets both counters to 0, the same value an absent key reads as.
     */
    public void clearUsageStats() {
        setInt(KEY_NUMBER_USAGES, 0);
        setInt(KEY_NUMBER_WORKOUTS, 0);
    }

    /**
     * Clears the three purchase flags through their setters, one write each, and leaves the other
     * settings unchanged.
     */
    public void clearPurchases() {
        setSoundsColorsPackPurchased(false);
        setRemoveAdsPurchased(false);
        setYearlySubscriptionPurchased(false);
    }

}
