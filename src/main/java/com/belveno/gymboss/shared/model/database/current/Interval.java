/*
 * One timed segment of a Timer, stored through ORMLite field annotations and saved with Model. The
 * period is kept in milliseconds and split into hours, minutes and seconds by the getters. equals
 * compares the random UUID set at construction, not the database id, which lets
 * Timer.updateInterval find the stored entry for an edited copy and copy values into it. clone
 * gives a shallow copy that Timer.duplicateIntervals then gives a zero id and a new UUID.
 */
package com.belveno.gymboss.shared.model.database.current;

import com.j256.ormlite.field.DatabaseField;
import com.belveno.gymboss.shared.utils.ColorUtil;
import com.belveno.gymboss.shared.utils.Model;
import com.belveno.gymboss.shared.utils.TimeFormatter;

import java.io.Serializable;
import java.util.UUID;

public class Interval implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * 3,600,000 ms per hour, which fits in an int.
     */
    public static final int MILLISECONDS_IN_HOURS = 1000 * 60 * 60;
    public static final int MILLISECONDS_IN_MINUTES = 1000 * 60;
    public static final int MILLISECONDS_IN_SECONDS = 1000;

    public static final int DEFAULT_ALARM_TYPE = 1;

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Model.COLUMN_NAME_ID)
    protected int id;

    @DatabaseField(columnName = Model.COLUMN_NAME_NAME)
    protected String name;

    /**
     * Stored as the owning timer's id column and reloaded automatically when the interval is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = Model.COLUMN_NAME_INTERVAL_TIMER)
    protected Timer timer;

    @DatabaseField(columnName = Model.COLUMN_NAME_INTERVAL_COLOR)
    protected int color;

    @DatabaseField(columnName = Model.COLUMN_NAME_INTERVAL_FONT_COLOR)
    protected int fontColor;

    @DatabaseField(columnName = Model.COLUMN_NAME_INTERVAL_PERIOD)
    protected int period;

    @DatabaseField(columnName = Model.COLUMN_NAME_INTERVAL_ALARM_TYPE)
    protected int alarmType;

    @DatabaseField(columnName = Model.COLUMN_NAME_INTERVAL_UUID)
    protected String uuid;

    public Interval() {
        generateUUID();
    }

    /**
     * Two intervals are equal when their UUID strings match, whatever their ids or other fields.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Interval) {
            Interval otherInterval = (Interval) other;
            return otherInterval.getUuid().equals(uuid);
        }
        return false;
    }

    /**
     * Copies every stored field except uuid, so the target keeps its identity and still equals the
     * source.
     */
    public void copy(Interval o) {
        this.id = o.id;
        this.name = o.name;
        this.timer = o.timer;
        this.color = o.color;
        this.fontColor = o.fontColor;
        this.period = o.period;
        this.alarmType = o.alarmType;
    }

    public void save() {
        new Model().createOrUpdateInterval(this);
    }

    /**
     * For period 3,725,000 ms: hours 1, minutes (3,725,000 − 3,600,000) / 60,000 = 2, seconds
     * (125,000 − 120,000) / 1,000 = 5; leftover milliseconds are dropped.
     */
    public int getHours() {
        return period / MILLISECONDS_IN_HOURS;
    }

    public int getMinutes() {
        return (period - getHours() * MILLISECONDS_IN_HOURS) / MILLISECONDS_IN_MINUTES;
    }

    public int getSeconds() {
        return (period - getHours() * MILLISECONDS_IN_HOURS - getMinutes() * MILLISECONDS_IN_MINUTES) / MILLISECONDS_IN_SECONDS;
    }

    public void generateUUID() {
        uuid = UUID.randomUUID().toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Timer getTimer() {
        return timer;
    }

    public int getColor() {
        return color;
    }

    public int getPeriod() {
        return period;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Derives the font color from the argument, not from the stored color field.
     */
    public void calculateFontColor(int color) {
        this.fontColor = ColorUtil.getContrastColor(color);
    }

    public String getStringPeriod() {
        return TimeFormatter.formatToHoursMinutesSeconds(getPeriod());
    }

    /**
     * Shallow copy: it shares the timer reference and keeps the same uuid, so it equals the
     * original until generateUUID is called.
     */
    @Override
    protected Interval clone() {
        try {
            return (Interval)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getDescriptionText() {
        return getStringPeriod() + " " + getName();
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isCountDown() {
        return false;
    }
}
