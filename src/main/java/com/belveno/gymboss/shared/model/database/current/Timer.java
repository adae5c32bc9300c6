/*
 * Workout timer made of a countdown, a collection of intervals repeated for roundsCount rounds,
 * and a stopwatch flag. Edits happen in memory: addInterval, updateInterval, deleteIntervals,
 * duplicateIntervals and moveInterval change the intervals, with deletions queued in
 * intervalsToDelete. saveAll then writes the timer, its countdown and each interval through Model
 * and deletes the queued intervals. Durations are summed from interval periods in milliseconds.
 * The countdown object is made in the constructor and not reassigned; setCountdown copies values
 * into it.
 */
package com.belveno.gymboss.shared.model.database.current;

import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.belveno.gymboss.shared.R;
import com.belveno.gymboss.shared.app.SharedApp;
import com.belveno.gymboss.shared.utils.Model;
import com.belveno.gymboss.shared.utils.TimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Timer implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_ROUNDS_COUNT = 10;
    public static final int DEFAULT_ALARM_TYPE = 1;
    public static final int NO_ALARM = 0;

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Model.COLUMN_NAME_ID)
    private int id;

    /**
     * Loaded eagerly with the timer; null for a new timer until addInterval creates a list.
     */
    @ForeignCollectionField(eager = true, columnName = Model.COLUMN_NAME_TIMER_INTERVALS)
    private Collection<Interval> intervals;

    /**
     * Not a database field; filled by deleteIntervals and emptied by saveAll after the rows are
     * deleted.
     */
    private List<Interval> intervalsToDelete = new ArrayList<>();

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = Model.COLUMN_NAME_TIMER_COUNTDOWN)
    private CountDown countdown;

    @DatabaseField(columnName = Model.COLUMN_NAME_TIMER_ROUNDS)
    private int roundsCount;

    @DatabaseField(columnName = Model.COLUMN_NAME_NAME)
    private String name;

    @DatabaseField(columnName = Model.COLUMN_NAME_TIMER_END_SOUND)
    private int endSoundType;

    /**
     * Not stored in the database; set by the constructor or setIsStopWatch.
     */
    private boolean isStopWatch;

    /**
     * Every timer gets its own countdown with the default alarm type and a link back to this
     * timer; building one needs SharedApp to be running, because CountDown reads resources.
     */
    public Timer() {
        this.countdown = new CountDown();
        this.countdown.setAlarmType(DEFAULT_ALARM_TYPE);
        this.countdown.setTimer(this);
    }

    /**
     * Only stopwatches get a name from resources; other timers start with a null name.
     */
    public Timer(boolean isStopwatch) {
        this();
        this.isStopWatch = isStopwatch;

        if (isStopwatch) {
            this.name = SharedApp.getInstance().getString(R.string.stopwatch_header_title);
        }
    }

    /**
     * The first write gives the timer its generated id for the children's timer column; the second
     * write runs after the countdown is saved so the countdown reference is stored too. Queued
     * deletions run only when intervals is not null.
     */
    public void saveAll() {
        Model model = new Model();

        model.createOrUpdateTimer(this);
        countdown.save();

        if (intervals != null) {
            for (Interval interval : intervals) {
                interval.save();
            }

            model.deleteIntervals(intervalsToDelete);
            intervalsToDelete.clear();
        }

        model.createOrUpdateTimer(this);
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    /**
     * Returns a new list, so adding or removing entries does not change the timer, though the
     * elements are the same objects.
     */
    public List<Interval> getIntervals() {
        if (intervals == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(intervals);
    }

    public void addInterval(Interval interval) {
        if (intervals == null) {
            intervals = new ArrayList<>();
        }

        intervals.add(interval);
        interval.setTimer(this);
    }

    /**
     * Matches entries by UUID and copies the edited values into each match; no match changes
     * nothing, and a null collection is only created.
     */
    public void updateInterval(Interval interval) {
        if (intervals == null) {
            intervals = new ArrayList<>();
            return;
        }

        for (Interval currentInterval : intervals) {
            if (currentInterval.equals(interval)) {
                currentInterval.copy(interval);
            }
        }
    }

    public boolean isStopWatch() {
        return isStopWatch;
    }

    public void setIsStopWatch(boolean isStopWatch) {
        this.isStopWatch = isStopWatch;
    }

    public int getRoundsCount() {
        return roundsCount;
    }

    public void setRoundsCount(int roundsCount) {
        this.roundsCount = roundsCount;
    }

    public int getEndSoundType() {
        return endSoundType;
    }

    public void setEndSoundType(int endSoundType) {
        this.endSoundType = endSoundType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntervalsCount() {
        return intervals == null ? 0 : intervals.size();
    }

    /**
     * In milliseconds; intervals of 30,000 and 10,000 ms over 10 rounds give 400,000.
     */
    public long getTotalDuration() {
        return getRoundPeriod() * getRoundsCount();
    }

    public long getRoundPeriod() {
        long roundPeriod = 0;

        for (Interval interval : getIntervals()) {
            roundPeriod += interval.getPeriod();
        }

        return roundPeriod;
    }

    /**
     * Converts to whole seconds before multiplying, and counts zero rounds as one: a round of
     * 40,500 ms over 3 rounds gives 40 × 3 = 120 seconds.
     */
    public String getTime() {
        long period = getRoundPeriod() / 1000 * (roundsCount != 0 ? roundsCount : 1);

        return TimeFormatter.formatToFullHoursMinutesSeconds(period);
    }

    /**
     * Joins interval count and its plural word, round count and its plural word, and the total
     * time, separated by " | ".
     */
    public String getDescriptionText() {
        Resources resources = SharedApp.getInstance().getResources();

        StringBuilder stringBuilder = new StringBuilder();

        int intervalsCount = getIntervalsCount();
        stringBuilder
                .append(intervalsCount)
                .append(" ")
                .append(resources.getQuantityString(R.plurals.intervalPlurals, intervalsCount))
                .append(" | ");

        int roundsCount = getRoundsCount();
        stringBuilder
                .append(roundsCount)
                .append(" ")
                .append(resources.getQuantityString(R.plurals.roundPlurals, roundsCount))
                .append(" | ")
                .append(getTime());

        return stringBuilder.toString();
    }

    /**
     * Shallow copy: the clone shares the intervals collection, countdown and pending-deletion list
     * with this timer.
     */
    @Override
    public Timer clone() {
        try {
            return (Timer)super.clone();
        } catch (CloneNotSupportedException e) {
            return new Timer();
        }
    }

    /**
     * Queues the given intervals for saveAll and removes them from the collection by UUID;
     * intervals must not be null here.
     */
    public void deleteIntervals(List<Interval> intervalsToDelete) {
        this.intervalsToDelete.addAll(intervalsToDelete);
        this.intervals.removeAll(intervalsToDelete);
    }

    /**
     * Each copy gets id 0 and a new UUID so it is stored as a new row and does not equal its
     * source; it keeps the source's timer reference.
     */
    public void duplicateIntervals(List<Interval> intervals) {
        for (Interval interval : intervals) {
            Interval clonedInterval = interval.clone();
            clonedInterval.setId(0);
            clonedInterval.generateUUID();
            this.intervals.add(clonedInterval);
        }
    }

    public CountDown getCountdown() {
        return countdown;
    }

    /**
     * Copies only period, colors and alarm type, so the timer's own countdown keeps its id, uuid,
     * name and timer link.
     */
    public void setCountdown(Interval countdown) {
        this.countdown.setPeriod(countdown.getPeriod());
        this.countdown.setColor(countdown.getColor());
        this.countdown.setFontColor(countdown.getFontColor());
        this.countdown.setAlarmType(countdown.getAlarmType());
    }

    /**
     * With ids [10,11,12,13] and from 0, to 2, the id loop gives A 12, B 10, C 11; after the move
     * the list is [B10, C11, A12, D13]. With ids [10,11,12], from 2, to 0: C 10, A 11, B 12,
     * giving [C10, A11, B12]. from and to must be valid indexes.
     */
    public void moveInterval(int from, int to) {
        List<Interval> intervalsList = new ArrayList<>(intervals);

        // Shift ids along the moved range so stored order follows the new positions
        if (from < to) {
            int tempId = intervalsList.get(from).getId();
            intervalsList.get(from).setId(intervalsList.get(to).getId());
            for (int i = from+1; i < to+1; i++) {
                int currentId = intervalsList.get(i).getId();
                intervalsList.get(i).setId(tempId);
                tempId = currentId;
            }
        } else {
            int tempId = intervalsList.get(from).getId();
            intervalsList.get(from).setId(intervalsList.get(to).getId());
            for (int i = from-1; i > to - 1; i--) {
                int currentId = intervalsList.get(i).getId();
                intervalsList.get(i).setId(tempId);
                tempId = currentId;
            }
        }

        // Removes the moved entry and reinserts it at to; intervals then becomes this plain
        // ArrayList in the new order.
        Interval intervalToInsert = intervalsList.get(from);
        intervalsList.remove(intervalToInsert);
        intervalsList.add(to, intervalToInsert);

        intervals = intervalsList;
    }
}
