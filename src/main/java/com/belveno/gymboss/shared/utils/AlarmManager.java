/*
 * Plays alarm and countdown sounds from raw resources through two reusable MediaPlayer instances
 * owned by one lazily created shared instance. The constructor reads three resource arrays of
 * sound ids. It also gives both players a prepared listener that starts playback. The static play
 * methods turn a 1-based index into a resource id and pass it to playWithInterrupt, which resets a
 * player, loads the sound and prepares it. Interval and end-of-program alarms share one player, so
 * a new alarm cuts off the last one; countdown warnings use the other player.
 */
package com.belveno.gymboss.shared.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;

import com.belveno.gymboss.shared.R;
import com.belveno.gymboss.shared.app.SharedApp;

public class AlarmManager {
    private static AlarmManager instance;

    private static final int WARNING_TYPES_COUNT = 3;

    /**
     * Read only when a sound is loaded, so a change takes effect from the next play call.
     */
    private float volume = 1f;
    private TypedArray alarmIds;
    private TypedArray warningIds;
    private TypedArray endProgramIds;

    private MediaPlayer countdownMp;
    private MediaPlayer alarmMp;

    public AlarmManager() {
        Resources res = SharedApp.getInstance().getResources();
        alarmIds = res.obtainTypedArray(R.array.interval_alarm_ids);
        warningIds = res.obtainTypedArray(R.array.warning_ids);
        endProgramIds = res.obtainTypedArray(R.array.timer_alarm_ids);


        alarmMp = new MediaPlayer();
        countdownMp = new MediaPlayer();

        alarmMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        countdownMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * Builds the instance on first use; the constructor needs SharedApp to supply resources by
     * then.
     */
    public static AlarmManager getInstance() {
        AlarmManager localInstance = instance;
        if (localInstance == null) {
            instance = localInstance = new AlarmManager();
        }
        return localInstance;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Stops both players but never creates the manager, so this does nothing before the first
     * play.
     */
    public static void reset() {
        AlarmManager manager = instance;
        if (manager == null)
            return;

        manager.alarmMp.reset();
        manager.countdownMp.reset();
    }

    public static void playAlarm(int alarmIndex) {
        // Index 0 means no sound; index n reads array element n-1, so index 2 plays element 1.
        if (alarmIndex == 0)
            return;

        AlarmManager manager = getInstance();
        int id = manager.alarmIds.getResourceId(alarmIndex - 1, 0);
        manager.playWithInterrupt(manager.alarmMp, id);
    }

    public static void playEndProgramAlarm(int alarmIndex) {
        if (alarmIndex == 0)
            return;

        AlarmManager manager = getInstance();
        int id = manager.endProgramIds.getResourceId(alarmIndex - 1, 0);
        manager.playWithInterrupt(manager.alarmMp, id);
    }

    public static void playCountdownWarning(int countDownSecond, int warningType) {
        if (warningType == 0 || countDownSecond > 3 || countDownSecond < 1)
            return;

        AlarmManager manager = getInstance();
        // The warning array holds one block of WARNING_TYPES_COUNT ids per second: second 2 with
        // type 3 reads (2-1)*3 + (3-1) = 5.
        int id = manager.warningIds.getResourceId((countDownSecond - 1) * WARNING_TYPES_COUNT + (warningType - 1), 0);
        manager.playWithInterrupt(manager.countdownMp, id);
    }

    /**
     * Resetting first cuts off any sound still on this player, and the completion listener resets
     * it again when the sound ends. Any failure while loading is printed and dropped, so nothing
     * plays and the caller is not told.
     */
    private void playWithInterrupt(MediaPlayer currentMp, int resId) {
        currentMp.reset();
        currentMp.setVolume(volume, volume);

        currentMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
            }
        });

        AssetFileDescriptor afd = SharedApp.getInstance().getResources().openRawResourceFd(resId);

        try {
            currentMp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player holds its own copy of the descriptor.
            afd.close();
            currentMp.prepare();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
