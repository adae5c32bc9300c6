/*
 * Interval for a timer's countdown phase: isCountDown returns true, save goes to the model's
 * countdown store, and the constructor takes its name and color from resources through SharedApp,
 * so it can only be built after SharedApp.onCreate.
 */
package com.belveno.gymboss.shared.model.database.current;

import com.belveno.gymboss.shared.R;
import com.belveno.gymboss.shared.app.SharedApp;
import com.belveno.gymboss.shared.utils.Model;

public class CountDown  extends Interval {

    private static final long serialVersionUID = 1L;

    public CountDown(){
        super();

        name  = SharedApp.getInstance().getString(R.string.countdown_name);
        color = SharedApp.getInstance().getResources().getColor(R.color.default_countdown_color);
    }

    @Override
    public void save() {
        new Model().createOrUpdateCountdown(this);
    }

    @Override
    public boolean isCountDown() {
        return true;
    }
}
