/*
 * Lets the user create or edit one Interval: a name, a background color from a preset palette or a
 * custom picker, an optional font color, a duration set on three pickers, and an alarm sound.
 * init() must run once the view fields are assigned. It builds the color groups, picker ranges and
 * spinner entries, copies the interval (or a new default one) into the views, and attaches
 * listeners last. Every listener calls handleDataChanges, which enables save only for a nonzero
 * duration that differs in some field from the interval. Saving copies the views back into the
 * interval and returns it in the launching intent with RESULT_OK.
 */
package com.belveno.gymboss.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.views.ColorsRadioGroup;
import com.belveno.gymboss.views.SelectableColorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditIntervalActivity extends BaseActivity {
    private static final String STATE_KEY_NAME = "name";
    private static final String STATE_KEY_COLOR = "color";
    private static final String STATE_KEY_FONT_COLOR = "font_color";
    private static final String STATE_KEY_H = "h";
    private static final String STATE_KEY_M = "m";
    private static final String STATE_KEY_S = "s";
    private static final String STATE_KEY_ALARM_TYPE = "alarm";

    /**
     * Upper bounds for the pickers, so the longest interval that can be entered is 9 h 59 m 59 s.
     */
    private static final int MAX_HOURS_COUNT = 9;
    private static final int MAX_MINUTES_COUNT = 59;
    private static final int MAX_SECONDS_COUNT = 59;

    /**
     * Null means add mode until updateViewsFromInterval replaces it with a new Interval; the
     * screen name and title checks only tell add from edit before that happens.
     */
    protected Interval interval;

    /**
     * In count-down mode the name cannot be edited and a zero duration still counts as valid.
     */
    protected boolean isCountDown;

    protected EditText nameEditText;

    protected NumberPicker hoursPicker;

    protected NumberPicker minutesPicker;

    protected NumberPicker secondsPicker;

    protected TextView saveBtn;

    protected TextView fontColorsTitle;

    protected LinearLayout fontColorsLayout;

    protected ColorsRadioGroup colorsGroup;

    protected ColorsRadioGroup fontColorsGroup;

    protected AppCompatSpinner alarmTypeSpinner;

    protected SelectableColorView advancedColorsBtn;

    /**
     * True while the spinner selection differs from previousAlarmType, the alarm type the screen
     * opened with; isDataValid falls back on it when nothing else changed.
     */
    private boolean isAlarmTypeChanged;
    private int previousAlarmType;

    /**
     * Order matters: the preset color views must exist before checkItemByColor, picker ranges must
     * be set before setValue because NumberPicker clamps to its range, and the spinner needs its
     * adapter before setSelection. Listeners come last so the initial setText is not handled as an
     * edit.
     */
    protected void init() {
        initColors();
        initPickers();
        initEditText();
        initSpinner();
        updateViewsFromInterval();
        initViewListeners();
    }

    @Override
    protected String getScreenName() {
        return interval == null ? getString(R.string.screen_name_add_interval) : getString(R.string.screen_name_edit_interval);
    }

    @Override
    protected String getTitleString() {
        return interval == null ? getString(R.string.title_add_interval) : getString(R.string.title_edit_interval);
    }

    protected void onAdvancedColorsBtnClick() {
        // Custom colors are only available with the purchased pack or subscription
        if (!prefs.isSoundsColorsPackPurchased() && !prefs.isYearlySubscriptionPurchased()) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.dialog_title_custom_colos)
                    .setMessage(R.string.dialog_message_custom_colors)
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.label_visit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PurchasesActivity_.intent(EditIntervalActivity.this).start();
                        }
                    })
                    .show();
        } else {
            // The colour picker opens on the custom color if one was chosen, otherwise on the
            // checked preset color.
            int currentColor = advancedColorsBtn.getColor() != null ? advancedColorsBtn.getColor() : colorsGroup.getCheckedView().getColor();
            AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this,
                    currentColor,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            // Checking the custom button makes it the current selection;
                            // colorsGroup listens to its checked state (see initColors).
                            advancedColorsBtn.setColor(color);
                            advancedColorsBtn.setChecked(true);
                        }
                    });
            colorPicker.show();
            // The positive button is relabelled only after show(), because the dialog's buttons
            // exist only once it is shown.
            colorPicker.getDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                    .setText(R.string.save);
        }
    }

    protected void onSaveBtnClick() {
        updateIntervalFromViews();
        saveAndFinish();
    }

    protected void onCancelBtnClick() {
        finish();
    }

    private void initEditText() {
        nameEditText.setEnabled(!isCountDown);
    }

    private void initColors() {
        // colorsGroup becomes the listener of the custom button's checked state, which ties that
        // button into the group's selection alongside the preset views added below.
        advancedColorsBtn.setOnCheckedListener(colorsGroup);
        TypedArray preset = getResources().obtainTypedArray(R.array.colors_preset);
        for(int i = 0; i < preset.length(); i++) {
            SelectableColorView view = new SelectableColorView(this);
            // getResourceId returns 0 for an entry that is not a resource reference.
            view.setColorResource(preset.getResourceId(i, 0));
            colorsGroup.addView(view);
        }
        preset.recycle();
        // Font colors are built only for purchasers. Otherwise fontColorsGroup stays empty, even
        // after a purchase made while the screen is open, which is why every later font-color
        // access repeats this purchase check and checks for a checked view.
        if (prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) {
            initFontColors();
        }
    }

    private void initFontColors() {
        fontColorsLayout.setVisibility(View.VISIBLE);
        TypedArray preset = getResources().obtainTypedArray(R.array.font_colors_preset);
        for(int i = 0; i < preset.length(); i++) {
            SelectableColorView view = new SelectableColorView(this);
            view.setColorResource(preset.getResourceId(i, 0));
            fontColorsGroup.addView(view);
        }
        preset.recycle();
    }

    private void initSpinner() {
        List<String> names = new ArrayList<>();
        // Stock alarm names come first and purchased ones are appended, so a spinner position
        // doubles as the alarm type stored on the interval (see onItemSelected).
        names.addAll(Arrays.asList(getResources().getStringArray(R.array.stock_interval_alarm_names)));

        if (prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) {
            names.addAll(Arrays.asList(getResources().getStringArray(R.array.purchased_alarm_names)));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmTypeSpinner.setAdapter(adapter);
    }

    private void initPickers() {
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(MAX_HOURS_COUNT);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(MAX_MINUTES_COUNT);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(MAX_SECONDS_COUNT);
    }

    private void initViewListeners() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleDataChanges();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        colorsGroup.setOnCheckedItemChangedListener(new ColorsRadioGroup.OnCheckedItemChangedListener() {
            @Override
            public void onCheckedItemChanged() {
                handleDataChanges();
            }
        });

        fontColorsGroup.setOnCheckedItemChangedListener(new ColorsRadioGroup.OnCheckedItemChangedListener() {
            @Override
            public void onCheckedItemChanged() {
                handleDataChanges();
            }
        });

        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                handleDataChanges();
            }
        };

        hoursPicker.setOnValueChangedListener(valueChangeListener);
        minutesPicker.setOnValueChangedListener(valueChangeListener);
        secondsPicker.setOnValueChangedListener(valueChangeListener);

        alarmTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A preview sounds only when the selection differs from the interval's current
                // type. Example: opened with type 2, choosing 3 plays alarm 3 and sets the flag;
                // choosing 2 again plays alarm 2 and clears the flag, since the interval now holds
                // 3.
                if (interval.getAlarmType() != position) {
                    AlarmManager.playAlarm(position);
                }
                // The interval's alarm type changes immediately, before saving; the other fields
                // are copied only in updateIntervalFromViews.
                interval.setAlarmType(position);
                isAlarmTypeChanged = previousAlarmType != position;
                handleDataChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void updateViewsFromInterval() {
        // In add mode only the alarm type gets a value; name, colors and pickers keep their layout
        // defaults.
        if (interval == null) {
            interval = new Interval();
            interval.setAlarmType(Interval.DEFAULT_ALARM_TYPE);
            alarmTypeSpinner.setSelection(interval.getAlarmType());
            previousAlarmType = interval.getAlarmType();
            saveBtn.setText(getString(R.string.add));
        } else {
            nameEditText.setText(interval.getName());

            // checkItemByColor returns false when no preset matches, so an interval saved with a
            // custom color reopens with that color on the custom button.
            if(!colorsGroup.checkItemByColor(interval.getColor())) {
                advancedColorsBtn.setColor(interval.getColor());
                advancedColorsBtn.setChecked(true);
            }

            if (prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) {
                fontColorsGroup.checkItemByColor(interval.getFontColor());
            }

            hoursPicker.setValue(interval.getHours());
            minutesPicker.setValue(interval.getMinutes());
            secondsPicker.setValue(interval.getSeconds());

            alarmTypeSpinner.setSelection(interval.getAlarmType());
            // Remembered as the baseline that spinner selections are compared against for
            // isAlarmTypeChanged.
            previousAlarmType = interval.getAlarmType();
        }
    }

    private void updateIntervalFromViews() {
        interval.setName(nameEditText.getText().toString());
        interval.setColor(colorsGroup.getCheckedView().getColor());
        // A font color is taken from the group only for purchasers who checked one; otherwise the
        // interval derives it from the background color via calculateFontColor.
        if ((prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) && fontColorsGroup.getCheckedView() != null) {
            interval.setFontColor(fontColorsGroup.getCheckedView().getColor());
        } else {
            interval.calculateFontColor(interval.getColor());
        }
        interval.setPeriod(calculatePeriodFromPickers());
    }

    // Period in milliseconds
    private int calculatePeriodFromPickers() {
        return hoursPicker.getValue() * Interval.MILLISECONDS_IN_HOURS + minutesPicker.getValue() * Interval.MILLISECONDS_IN_MINUTES + secondsPicker.getValue() * Interval.MILLISECONDS_IN_SECONDS;
    }

    private void saveAndFinish() {
        // The launching intent is reused as the result, so its original extras travel back
        // together with the updated interval.
        Intent result = getIntent();
        result.putExtra(EXTRA_INTERVAL, interval);
        setResult(RESULT_OK, result);
        finish();
    }

    private void handleDataChanges() {
        saveBtn.setEnabled(isDataValid());
    }

    private boolean isDataValid() {
        // Checked first, so a zero duration outside count-down mode disables save even when other
        // fields changed.
        if (hoursPicker.getValue() + minutesPicker.getValue() + secondsPicker.getValue() <= 0 && !isCountDown) {
            return false;
        }

        // Each remaining check compares a view with the interval as loaded; if all match, only an
        // alarm change enables save. Example: reopening a 30 s interval and touching nothing
        // leaves save disabled.
        if (calculatePeriodFromPickers() != interval.getPeriod()) {
            return true;
        }

        if (colorsGroup.getCheckedView().getColor() != interval.getColor()) {
            return true;
        }

        if ((prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) && fontColorsGroup.getCheckedView() != null && fontColorsGroup.getCheckedView().getColor() != interval.getFontColor()) {
            return true;
        }

        // In add mode a name the interval does not have yet (for example null) never equals the
        // text, so this returns true.
        if (!nameEditText.getText().toString().equals(interval.getName())) {
            return true;
        }

        return isAlarmTypeChanged;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The alarm type comes from the interval, which the spinner listener keeps current.
        outState.putString(STATE_KEY_NAME, nameEditText.getText().toString());
        outState.putInt(STATE_KEY_COLOR, colorsGroup.getCheckedView().getColor());
        // The font color is stored only when that group was built and has a checked view.
        if ((prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) && fontColorsGroup.getCheckedView() != null) {
            outState.putInt(STATE_KEY_FONT_COLOR, fontColorsGroup.getCheckedView().getColor());
        }
        outState.putInt(STATE_KEY_H, hoursPicker.getValue());
        outState.putInt(STATE_KEY_M, minutesPicker.getValue());
        outState.putInt(STATE_KEY_S, secondsPicker.getValue());
        outState.putInt(STATE_KEY_ALARM_TYPE, interval.getAlarmType());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        nameEditText.setText(savedInstanceState.getString(STATE_KEY_NAME));
        int color = savedInstanceState.getInt(STATE_KEY_COLOR);
        if (!colorsGroup.checkItemByColor(color)) {
            advancedColorsBtn.setColor(color);
            advancedColorsBtn.setChecked(true);
        }
        if (prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) {
            // If no font color was saved, getInt yields 0 for the missing key.
            fontColorsGroup.checkItemByColor(savedInstanceState.getInt(STATE_KEY_FONT_COLOR));
        }
        hoursPicker.setValue(savedInstanceState.getInt(STATE_KEY_H));
        minutesPicker.setValue(savedInstanceState.getInt(STATE_KEY_M));
        secondsPicker.setValue(savedInstanceState.getInt(STATE_KEY_S));

        // Needed because setValue and setText here change the views, so save must be re-evaluated
        // against the interval.
        handleDataChanges();
        super.onRestoreInstanceState(savedInstanceState);
    }
}
