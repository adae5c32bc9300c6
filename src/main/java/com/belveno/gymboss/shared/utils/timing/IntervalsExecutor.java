/*
 * Runs a list of timed intervals, optionally preceded by a countdown and repeated for a number of
 * rounds, on one java.util.Timer, and reports progress, countdown seconds, interval changes and
 * state to an EventListener. IntervalsIterator tracks which interval is current. For each interval
 * an IntervalTask ticks every TIMER_PERIOD ms and schedules a one-shot task that fires when the
 * period runs out and advances through executeNext(true). totalProgress holds the summed periods
 * of the non-countdown intervals already passed, so adding the current task's past time gives
 * overall progress. Callbacks from ticks and interval ends run on the timer's background thread.
 */
package com.belveno.gymboss.shared.utils.timing;

import com.belveno.gymboss.shared.model.database.current.CountDown;
import com.belveno.gymboss.shared.model.database.current.Interval;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IntervalsExecutor {

    /**
     * Milliseconds between progress ticks of an IntervalTask.
     */
    public static final int TIMER_PERIOD = 50;
    /**
     * Going back within the first 500 ms of a running interval moves to the previous interval;
     * after that, executePrevious restarts the current one instead.
     */
    private static final int ELAPSED_TIME_THRESHOLD = 500;
    /**
     * Divides System.nanoTime() into milliseconds.
     */
    private static final long MILLISECOND_IN_NANOSECONDS = 1000000;

    public interface EventListener {
        void onProgressUpdate(long currentElapsedTime, long remainingTime, long totalProgress);
        void onIntervalChanged(boolean isForward,Interval previousInterval, Interval currentInterval, int nextIntervalMargin);
        void handleRound(int rounds);
        void onStateChanged(State newState);
        void onCountDown(int seconds);
        void onTimerFinished();
    }

    public enum State {
        NONE,
        IN_PROGRESS,
        PAUSED,
        FINISHED
    }

    private IntervalsIterator iterator;

    private IntervalTask currentTask;
    /**
     * Shared by every IntervalTask and its finish task. Once cancel() cancels it, java.util.Timer
     * rejects any further schedule, so this executor can't be started again.
     */
    private Timer timer = new Timer();
    private State state = State.NONE;
    /**
     * Sum, in ms, of the periods of the non-countdown intervals before the current one; raised in
     * getCurrent and executeNext and lowered in executePrevious.
     */
    private long totalProgress;
    private int rounds;

    private EventListener eventListener;

    // Elapsed time of the current task at the moment it was paused
    private long pausedTaskPastTime;

    /**
     * Last constructed executor, cleared by cancel(); a later constructor call replaces it.
     */
    private static IntervalsExecutor instance;

    private void setState(State state) {
        this.state = state;
        if(eventListener != null)
            eventListener.onStateChanged(state);
    }

    /**
     * Starts in State.NONE with no task scheduled; the first toggleResumePause() begins the
     * current interval through resume().
     */
    public IntervalsExecutor(List<Interval> intervals, CountDown countDown, int rounds, EventListener eventListener) {
        instance = this;
        this.eventListener = eventListener;
        iterator = new IntervalsIterator(intervals, countDown, rounds);
        this.rounds = rounds;
    }

    public static IntervalsExecutor getInstance() {
        return instance;
    }



    public void registerListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void unregisterListener() {
        this.eventListener = null;
    }

    /**
     * FINISHED restarts from the beginning of the list (the countdown if there is one) with zero
     * progress; NONE and PAUSED continue the current interval from pausedTaskPastTime.
     */
    public void toggleResumePause() {
        switch (state) {
            case PAUSED:
            case NONE:
                resume();
                break;
            case IN_PROGRESS:
                pause();
                break;
            case FINISHED:
                start();
                break;
        }
    }


    public void pauseAnyWay() {
        if(state == State.IN_PROGRESS) pause();
    }

    /**
     * getCurrent() leaves the state PAUSED, so execute() must follow to set IN_PROGRESS again and
     * schedule the first task.
     */
    private void start() {
        setState(State.IN_PROGRESS);
        totalProgress = 0;
        iterator.reset();
        getCurrent();
        execute();
    }

    /**
     * The past time must be read before cancel(), because IntervalTask.cancel() zeroes its carried
     * elapsedTime; resume() continues from the saved value.
     */
    private void pause() {
        if(currentTask == null)
            return;
        this.pausedTaskPastTime = currentTask.getPastTime();
        currentTask.cancel();
        setState(State.PAUSED);
    }

    /**
     * pausedTaskPastTime must not exceed the interval's period, because the IntervalTask
     * constructor schedules its finish task after period minus that time and Timer rejects a
     * negative delay.
     */
    private void resume() {
        this.currentTask = new IntervalTask(iterator.getCurrent(), pausedTaskPastTime);
        timer.schedule(currentTask, 0, TIMER_PERIOD);
        setState(State.IN_PROGRESS);
    }

    public void cancel() {
        if(currentTask != null)
            currentTask.cancel();
        if(timer != null)
            timer.cancel();
        instance = null;
    }

    /**
     * Enters the iterator's current interval without advancing. It clears the reset flag, adds the
     * previous interval to totalProgress when there is one, notifies the listener and leaves the
     * executor PAUSED.
     */
    private void getCurrent() {
        iterator.getCurrent();
        iterator.setIsReset(false);
        if(iterator.hasPrevious() && !iterator.getPrevious().isCountDown())
            totalProgress += iterator.getPrevious().getPeriod();
        preExecute(false);
        setState(State.PAUSED);
    }

    /**
     * isTimerFinish is true when called from a finish task and is passed on as onIntervalChanged's
     * isForward. After iterator.reset(), the first call enters the current interval instead of
     * moving past it. At the last interval of the last round it does nothing. Otherwise it
     * advances, adds the interval just left to totalProgress unless that interval is the
     * countdown, and schedules the new interval only if the executor is running.
     */
    public void executeNext(boolean isTimerFinish) {
        if(iterator.isReset()) {
            getCurrent();
            if(state == State.IN_PROGRESS) execute();
            return;
        }
        if(!iterator.hasNext()) return;
        iterator.moveToNext();

        if(iterator.hasPrevious() && !iterator.getPrevious().isCountDown())
            totalProgress += iterator.getPrevious().getPeriod();
        preExecute(isTimerFinish);
        if(state == State.IN_PROGRESS) execute();
    }

    public Interval getCurrentInterval() {
        return iterator.getCurrent();
    }

    public Interval getNextInterval() {
        return iterator.getNext();
    }

    /**
     * Example: a running interval 300 ms in, or a paused one, steps back and subtracts the earlier
     * interval's period from totalProgress. A running interval 2000 ms in keeps its position, and
     * preExecute makes it start over from zero. The same happens when there is no previous
     * interval.
     */
    public void executePrevious() {
        if(iterator.hasPrevious() && (currentTask == null || currentTask.getPastTime() < ELAPSED_TIME_THRESHOLD || state == State.PAUSED)) {
            Interval interval = iterator.moveToPrevious();
            if(!interval.isCountDown())
                totalProgress -= interval.getPeriod();
        }
        preExecute(false);

        // Leaves a NONE or FINISHED executor PAUSED on the chosen interval, so the next toggle
        // resumes it instead of restarting.
        if(state == State.NONE || state == State.FINISHED )
            setState(State.PAUSED);
        if(state == State.IN_PROGRESS) execute();
    }


    /**
     * Runs before entering any interval. pausedTaskPastTime is zeroed so a later resume() starts
     * the interval from its beginning, and the old task and its finish task are cancelled so they
     * can't advance again.
     */
    private void preExecute(boolean isTimerFinish) {
        pausedTaskPastTime = 0;
        if(eventListener != null)
            eventListener.handleRound(getRemainingRounds(iterator.hasPrevious()));

        // Gives the listener the next interval's period, or 0 when the current interval is the
        // last.
        int nextIntervalMargin = iterator.hasNext() ? iterator.getNext().getPeriod() : 0;

        if(eventListener != null) {
            eventListener.onIntervalChanged(isTimerFinish, iterator.getPrevious(), iterator.getCurrent(), nextIntervalMargin);
            eventListener.onProgressUpdate(0, iterator.getCurrent().getPeriod(), totalProgress);
        }

        if(currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    public State getState() {
        return state;
    }


    /**
     * A new IntervalTask starts at zero elapsed time, unlike the one built in resume().
     */
    private void execute() {
        setState(State.IN_PROGRESS);
        Interval currentInterval = iterator.getCurrent();
        this.currentTask = new IntervalTask(currentInterval);
        timer.schedule(currentTask, 0, TIMER_PERIOD);
    }

    public long getTotalProgress() {
        return totalProgress;
    }

    /**
     * rounds == 0 means unlimited, and the completed round count is returned instead. Example with
     * rounds = 3 and iterator round 0: 3 without a previous interval, 2 with one.
     */
    public int getRemainingRounds(boolean hasPrevious) {
        if(rounds == 0)
            return iterator.getRound();
        return hasPrevious ? rounds - iterator.getRound() - 1 : rounds - iterator.getRound() ;
    }


    /**
     * Ticks on the executor's timer and also schedules a one-shot finishTask on it after the
     * remaining time. cancel() stops both.
     */
    private class IntervalTask extends TimerTask {
        /**
         * Start moment in ms from System.nanoTime(), which doesn't jump when the wall clock is
         * changed.
         */
        long startTime;
        Interval interval;
        /**
         * Each flag lets its onCountDown fire at most once per task; the new task built on resume
         * starts with all flags clear.
         */
        private boolean[] countDownCalled = new boolean[3]; // 0 for 3s, 1 for 2s, 2 for 1s

        private long[] countDownThresholds = new long[] {3000, 2000, 1000}; // 3s, 2s, 1s

        long elapsedTime;
        private IntervalTask self = this;

        /**
         * Fires once, on the same timer thread as the ticks, when the remaining time has run out.
         * It hands over to the next interval or finishes the whole run.
         */
        private TimerTask finishTask = new TimerTask() {
            @Override
            public void run() {
                // Read before cancel(), which zeroes the time carried over from a pause.
                long totalPastTime = getTotalPastTime();
                self.cancel();
                if(eventListener != null)
                    eventListener.onProgressUpdate(interval.getPeriod(), 0, totalPastTime);
                if(iterator.hasNext()) {
                    executeNext(true);
                } else {
                    setState(State.FINISHED);
                    if(eventListener != null)
                        eventListener.onTimerFinished();
                }
            }
        };

        private long getRemainingTime() {
            return interval.getPeriod() - getPastTime();
        }

        /**
         * Countdown time is left out of overall progress, so during the countdown this stays at
         * totalProgress.
         */
        private long getTotalPastTime() {
            if(interval.isCountDown())
                return totalProgress;
            else
                return totalProgress + getPastTime();
        }

        public IntervalTask(Interval interval) {
            this(interval, 0);
        }

        /**
         * elapsedTime is the time carried over from a pause; round info is sent only on a fresh
         * start (0), not on a resume.
         */
        public IntervalTask(Interval interval, long elapsedTime) {
            startTime = System.nanoTime() / MILLISECOND_IN_NANOSECONDS;
            this.interval = interval;
            this.elapsedTime = elapsedTime;
            if(eventListener != null && elapsedTime == 0)
                eventListener.handleRound(getRemainingRounds(true));

            // Example: a period of 30000 and an elapsedTime of 12000 schedule the finish 18000 ms
            // from now.
            timer.schedule(finishTask, getRemainingTime());
        }

        /**
         * Set by the first tick and cleared by cancel(), so before the first tick getElapsedTime()
         * falls back to pausedTaskPastTime.
         */
        boolean isActive;

        @Override
        public void run() {
            // Ticks that land at or after the period do nothing; finishTask handles the end.
            if(getPastTime() >= interval.getPeriod()) return;
            isActive = true;
            for (int i = 0; i < countDownThresholds.length; i++) {
                // Example: resumed with 1500 ms left, the first tick fires onCountDown(3) and
                // onCountDown(2) together, since both thresholds have already passed. The (int)
                // cast applies before the division: 3000 / 1000 = 3.
                if (getRemainingTime() < countDownThresholds[i] && !countDownCalled[i]) {
                    countDownCalled[i] = true;
                    if(eventListener != null)
                        eventListener.onCountDown((int) countDownThresholds[i] / 1000);
                }
            }
            handleProgress();
        }

        private void handleProgress() {
            if(eventListener != null)
                eventListener.onProgressUpdate(getPastTime(), getRemainingTime(), getTotalPastTime());
        }

        public long getPastTime() {
            return (System.nanoTime() / MILLISECOND_IN_NANOSECONDS) - startTime + elapsedTime;
        }

        @Override
        public boolean cancel() {
            finishTask.cancel(); // Cancel the finishTask
            elapsedTime = 0;
            isActive = false;
            return super.cancel();
        }
    }

    /**
     * Returns the live time once the task has ticked; otherwise the time saved by pause(), which
     * preExecute resets to 0.
     */
    public long getElapsedTime() {
        if(currentTask == null)
            return 0;
        if(currentTask.isActive)
            return currentTask.getPastTime();
        else
            return pausedTaskPastTime;
    }

    // Remaining time
    public long getRemainingTime() {
        // No task means the interval hasn't started yet or was just switched, so the full period
        // remains.
        if(currentTask == null )
            return iterator.getCurrent().getPeriod();
        if(currentTask.isActive)
            return currentTask.getRemainingTime();
        return iterator.getCurrent().getPeriod() - getElapsedTime();
    }
}
