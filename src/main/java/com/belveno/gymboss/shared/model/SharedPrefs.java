/*
 * Serializable set of warning and display settings; each new instance gets a fresh random UUID
 * string, so separately created instances carry practically unique ids.
 */
package com.belveno.gymboss.shared.model;

import java.io.Serializable;
import java.util.UUID;

public class SharedPrefs implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uuid;
    public int intervalWarningType;
    public int countDownWarningType;
    public boolean showVisualCue;
    public boolean vibrate;
    public boolean showStopwatchHundredths;
    public boolean showMovingBackground;

    public SharedPrefs() {
        uuid = UUID.randomUUID().toString();
    }
}
