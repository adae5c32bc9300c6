/*
 * Walks a list of intervals forward and back across rounds, with an optional countdown at position
 * -1 that comes only once, before round 0. position is the index into the list and round is the
 * number of completed passes. Moving past the last index wraps to 0 and raises round; moving back
 * from 0 wraps to the last index and lowers round. A rounds value of 0 means there is no end.
 */
package com.belveno.gymboss.shared.utils.timing;

import com.belveno.gymboss.shared.model.database.current.CountDown;
import com.belveno.gymboss.shared.model.database.current.Interval;

import java.util.List;

public class IntervalsIterator {
    private int position;
    private int lastIndex;
    private int round;
    private boolean isReset;

    private List<Interval> intervals;

    private int rounds;

    private CountDown countDown;

    private boolean includeCountdown;

    /**
     * intervals must be non-empty and countDown non-null, since getCurrent() reads
     * intervals.get(0) and this constructor calls countDown.getPeriod(); a countdown period above
     * 0 enables it.
     */
    public IntervalsIterator(List<Interval> intervals, CountDown countDown, int rounds) { // Start at -1 when a countdown precedes the intervals
        this.intervals = intervals;
        this.rounds = rounds;
        this.countDown = countDown;

        includeCountdown = countDown.getPeriod() > 0;
        position = includeCountdown ? -1 : 0;
        lastIndex = intervals.size() - 1;
    }

    public boolean hasNext() {
        // Example with 3 intervals and rounds = 2: this is false only at position 2 in round 1.
        // With rounds = 0 it is always true.
        return !(position >= lastIndex && round >= rounds - 1 && rounds != 0);
    }

    public Interval getNext() {
        if (!hasNext()) {
            return null;
        }
        if (position < lastIndex) {
            return intervals.get(position + 1);
        } else {
            // Loop back to the first element
            return intervals.get(0);
        }
    }

    public Interval moveToNext() {
        if (!hasNext()) return null;
        isReset = false;
        if (position < lastIndex) {
            return intervals.get(++position);
        } else {
            // Loop back to the first element
            position = 0;
            round++;
            return intervals.get(0);
        }
    }

    public Interval getCurrent() {
        if(position == -1) {
            return countDown;
        }
        return intervals.get(position);
    }

    public boolean hasPrevious() {
        // False only at the very start: position -1, or position 0 in round 0 when there is no
        // countdown.
        return position > 0 || round > 0 || (includeCountdown && position == 0);
    }

    public Interval getPrevious() {
        if(!hasPrevious()) {
            return null;
        }
        if(round == 0 && position == 0 && includeCountdown) {
            return countDown;
        }

        if (position > 0) {
            return intervals.get(position - 1);
        } else {
            // Loop back to the last element
            return intervals.get(lastIndex);
        }
    }

    public Interval moveToPrevious() {
        if (!hasPrevious()) return null;
        isReset = false;
        if(round == 0 && position == 0 && includeCountdown) {
            position = -1;
            return countDown;
        } else if (position > 0) {
            return intervals.get(--position);
        } else {
            // Loop back to the last element
            position = lastIndex;
            round--;
            return intervals.get(position);
        }
    }

    public int getRound() {
        return round;
    }

    /**
     * Marks the reset so that IntervalsExecutor.executeNext enters the current interval rather
     * than advancing; any move clears the mark.
     */
    public void reset() {
        position = includeCountdown ? -1 : 0;
        round = 0;
        isReset = true;
    }

    public boolean isReset() {
        return isReset;
    }

    public void setIsReset(boolean isReset) {
        this.isReset = isReset;
    }

    public int getPosition() {
        return position;
    }
}
