/*
 * Counts elapsed milliseconds as a stopwatch that can be started, paused, resumed and reset,
 * pushing the time to one ProgressListener every 10 ms from a java.util.Timer thread. Each run is
 * a StopWatchTask that measures from its own start plus any time carried over from a pause.
 * getProgress() answers 0 after a reset, the live time once a task has ticked, and the saved pause
 * time otherwise.
 */
package com.belveno.gymboss.shared.utils.timing;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchManager {
    /**
     * Cancelling an older task first keeps only one task ticking; the new task starts from zero.
     */
    public void startStopWatch(ProgressListener progressListener) {
        this.progressListener = progressListener;
        if(stopWatchTask != null)
            stopWatchTask.cancel();
        stopWatchTask = new StopWatchTask();
        timer.schedule(stopWatchTask, TASK_DELAY, TASK_PERIOD);
        isReset = false;
    }

    /**
     * The task's time is left in place; getProgress() reports 0 until startStopWatch() clears
     * isReset.
     */
    public synchronized void reset() {
        isReset = true;
        if(stopWatchTask != null)
            stopWatchTask.cancel();
    }

    /**
     * Needs a task from startStopWatch() or resume(), since stopWatchTask is dereferenced.
     */
    public synchronized void pause() {
        stopWatchTask.cancel();
        pausedTaskPastTime = stopWatchTask.getPastTime();
    }

    /**
     * Continues from the time saved by pause(); isReset is left unchanged.
     */
    public void resume() {
        stopWatchTask = new StopWatchTask(pausedTaskPastTime);
        timer.schedule(stopWatchTask, TASK_DELAY, TASK_PERIOD);
    }

    public long getProgress() {
        if(isReset) return 0;
        if(stopWatchTask != null && isActive) {
            return stopWatchTask.getPastTime();
        }
        return pausedTaskPastTime;
    }

    private boolean isActive;
    public boolean isActive() {
        return isActive;
    }

    public interface ProgressListener {
        void onProgressUpdate(long elapsedTime);
    }

    private static final int TASK_DELAY = 0, TASK_PERIOD = 10;
    private static StopWatchManager instance;
    private Timer timer = new Timer();

    private ProgressListener progressListener;

    private StopWatchTask stopWatchTask;

    private long pausedTaskPastTime;

    private boolean isReset = true;

    public boolean isReset() {
        return isReset;
    }

    private class StopWatchTask extends TimerTask {

        private long startTime = System.currentTimeMillis(), elapsedTime;

        public StopWatchTask() {
            super();
        }

        public StopWatchTask(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        @Override
        public void run() {
            // Holds the manager's lock, so a pause or reset waits for a running tick and then
            // clears isActive after it.
            synchronized (StopWatchManager.this) {
                if(progressListener != null && !isReset)
                    progressListener.onProgressUpdate(getPastTime());
                isActive = true;
            }
        }

        public long getPastTime() {
            return System.currentTimeMillis() - startTime + elapsedTime;
        }

        @Override
        public boolean cancel() {
            isActive = false;
            return super.cancel();
        }
    }

    public static StopWatchManager getInstance() {
        if (instance == null) {
            instance = new StopWatchManager();
        }
        return instance;
    }

    public void unregisterListener() {
        progressListener = null;
    }

    public void registerListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * After Timer.cancel() this manager can't schedule again; clearing instance lets getInstance()
     * build a new one.
     */
    public void finish() {
        isReset = true;
        timer.cancel();
        progressListener = null;
        instance = null;
    }

}
