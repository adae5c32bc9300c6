/*
 * Lets the user build or change an interval timer by working on a copy: the timer passed in, or a
 * fresh one, becomes newTimer, and every edit changes only that copy. The edits are renaming, the
 * rounds dialog, the end-sound spinner, adding, editing, duplicating, deleting or dragging
 * intervals, and editing the countdown header. After each edit, updateViewsFromTimer or a narrower
 * refresh redraws the screen, and handleDataChanges decides whether Save is enabled by comparing
 * newTimer against timer, the baseline. save persists newTimer, makes it the new baseline and
 * clones it again. Back and home ask whether to save when there are unsaved changes.
 */
package com.belveno.gymboss.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.mobeta.android.dslv.DragSortListView;
import com.belveno.gymboss.R;
import com.belveno.gymboss.adapters.IntervalsAdapter;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.utils.SimpleMultiChoiceModeListener;
import com.belveno.gymboss.utils.TextValidator;
import com.belveno.gymboss.views.DsListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens to its own interval list three ways: row clicks open the interval editor,
 * contextual-menu actions duplicate or delete the checked rows, and drag-sort drops reorder them.
 */
public class EditTimerActivity extends BaseActivity implements AdapterView.OnItemClickListener, SimpleMultiChoiceModeListener.ListViewActionListener, DragSortListView.DropListener {


    /**
     * Bundle keys used by onSaveInstanceState and read back under the same names by
     * onRestoreInstanceState, so the keys must stay in step.
     */
    private static final String STATE_KEY_TIMER = "timer";
    private static final String STATE_KEY_NEW_TIMER = "newTimer";
    private static final String STATE_KEY_COUNTDOWN_CHANGED = "countdownChanged";
    private static final String STATE_KEY_INTERVALS_CHANGED = "intervalsChanged";

    /**
     * Baseline for change detection, null while adding a timer that has never been saved; after
     * each save it points at the saved object.
     */
    protected Timer timer;

    protected DsListView listView;

    private ImageView countdownColor;
    private TextView countdownTitle;

    protected TextView saveBtn;
    protected EditText nameEditText;
    protected TextView intervalsCount;
    protected TextView greenRoundsTV;
    protected TextView time;

    protected Spinner soundSpinner;

    private IntervalsAdapter adapter;

    /**
     * Rounds value shown in greenRoundsTV; updateTimerFromViews copies it into newTimer, so it
     * must be kept equal to what the user chose.
     */
    private int roundsCount;

    /**
     * Working copy that every edit goes to; the list adapter and the countdown header always read
     * from it.
     */
    private Timer newTimer;

    /**
     * Interval and countdown edits are not compared field by field against the baseline, so these
     * flags record them; save clears them and the instance-state bundle keeps them across
     * recreation.
     */
    private boolean isCountdownChanged;
    private boolean isIntervalsChanged;

    /**
     * Upper bound of the rounds picker; MAX_TIMER_NAME caps the name field shown in the exit
     * dialog.
     */
    private static final int MAX_ROUNDS_COUNT = 99;
    private static final int MAX_TIMER_NAME = 32;

    /**
     * The order matters: initTimer must create newTimer before anything reads it. initList
     * inflates the countdown header whose views updateCountdownView writes to. The spinner needs
     * its adapter before updateViewsFromTimer selects in it. Listeners go on last, so the first
     * setText on the name field does not pass through the text watcher.
     */
    protected void init() {
        initTimer();
        initList();
        initSoundSpinner();

        updateViewsFromTimer();
        initViewsListeners();
    }

    @Override
    protected String getTitleString() {
        return timer == null ? getString(R.string.title_add_timer) : getString(R.string.title_edit_timer);
    }

    // Views events handlers
    protected void onSaveBtnClick() {
        // Name text and roundsCount are copied into newTimer first so the saved timer holds what
        // the screen shows.
        updateTimerFromViews();
        save();
    }

    protected void onStartBtnClick() {
        startRunTimerActivity();
    }

    protected void onCreateIntervalBtnClick() {
        startAddIntervalActivity();
    }

    // List view handler
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The interval is looked up by row id; position would also count the countdown header row
        // added in initList.
        startEditIntervalActivity((Interval) adapter.getItem(id));
    }

    // List multi choice mode handlers
    @Override
    public void onListItemsAction(List<Object> selectedItems, int actionId) {
        // The checked rows are the adapter's Interval items, so the double cast only changes the
        // static type; either action is followed by a full redraw from newTimer.
        switch (actionId) {
            case R.id.actionDuplicate:
                newTimer.duplicateIntervals((List<Interval>) (Object) selectedItems);
                updateViewsFromTimer();
                break;
            case R.id.actionDelete:
                newTimer.deleteIntervals((List<Interval>) (Object) selectedItems);
                updateViewsFromTimer();
                break;
        }
        isIntervalsChanged = true;
        handleDataChanges();
    }

    @Override
    public void drop(int from, int to) {
        // A drop onto its own slot changes nothing, so it returns before marking the intervals as
        // changed.
        if (from == to)
            return;

        newTimer.moveInterval(from, to);
        // Only the list and count are refreshed, since a move changes order and not how many
        // intervals there are.
        updateList();
        isIntervalsChanged = true;
        handleDataChanges();
    }

    // Start another activities and get a result from them
    protected void onAddIntervalResult(int resultCode, Intent data) {
        // A cancelled editor leaves newTimer and the change flags untouched; the other two result
        // handlers follow the same rule.
        if (resultCode != Activity.RESULT_OK)
            return;

        Interval interval = (Interval) data.getSerializableExtra(EXTRA_INTERVAL);
        newTimer.addInterval(interval);
        updateViewsFromTimer();
        isIntervalsChanged = true;
        handleDataChanges();
    }

    protected void onEditIntervalResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        Interval interval = (Interval) data.getSerializableExtra(EXTRA_INTERVAL);
        // The editor was sent the interval without a timer, so the returned one is attached to
        // newTimer again before updateInterval puts it in place.
        interval.setTimer(newTimer);
        newTimer.updateInterval(interval);
        updateViewsFromTimer();
        isIntervalsChanged = true;
        handleDataChanges();
    }

    protected void onEditCountdownResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        Interval countdownInterval = (Interval) data.getSerializableExtra(EXTRA_INTERVAL);
        newTimer.setCountdown(countdownInterval);

        // Only the header row shows the countdown, so the list itself is not rebuilt.
        updateCountdownView();
        isCountdownChanged = true;
        handleDataChanges();
    }

    // Start activities
    private void startAddIntervalActivity() {
        // The request codes must match the cases in onActivityResult.
        EditIntervalActivity_.intent(this).startForResult(RC_ADD_INTERVAL);
    }

    private void startEditIntervalActivity(Interval interval) {
        // The back-reference is cleared only while the intent is sent, so the interval in the list
        // keeps newTimer whatever the editor answers. onEditIntervalResult reattaches the returned
        // interval to newTimer.
        interval.setTimer(null);
        EditIntervalActivity_.intent(this).interval(interval).startForResult(RC_EDIT_INTERVAL);
        interval.setTimer(newTimer);
    }

    private void startEditCountDownActivity(Interval interval) {
        // isCountDown(true) marks the editor as editing the countdown, and its result comes back
        // under RC_EDIT_COUNTDOWN to onEditCountdownResult.
        EditIntervalActivity_.intent(this).interval(interval).isCountDown(true).startForResult(RC_EDIT_COUNTDOWN);
    }

    private void startRunTimerActivity() {
        // The run screen receives newTimer with the current name and rounds, saved or not; a timer
        // without intervals is refused with a toast.
        updateTimerFromViews();
        if (newTimer.getIntervalsCount() == 0) {
            showMessage(R.string.activity_edit_timer_no_intervals_toast);
            return;
        }

        RunTimerActivity_.intent(this).timer(newTimer).start();
    }

    // Init stuff
    private void initTimer() {
        // Cloning means edits never touch the passed timer until save() runs. A new timer starts
        // with the default end sound type and rounds.
        if(timer != null)
            newTimer = timer.clone();
        else {
            newTimer = new Timer();
            newTimer.setEndSoundType(Timer.DEFAULT_ALARM_TYPE);
            newTimer.setRoundsCount(Timer.DEFAULT_ROUNDS_COUNT);
        }
    }

    private void initList() {
        // The header becomes the first row, so interval rows sit one position below their index in
        // newTimer.
        listView.addHeaderView(getCountDownView());
        listView.setNestedScrollingEnabled(true);

        adapter = new IntervalsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Passing this routes the contextual menu's actions to onListItemsAction.
        SimpleMultiChoiceModeListener multiChoiceModeListener = new SimpleMultiChoiceModeListener(this, adapter, R.menu.contextual_menu_intervals);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
        listView.setDropListener(this);
    }

    private View getCountDownView() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against listView without attaching, so list layout params apply while
        // addHeaderView does the attaching.
        View view = inflater.inflate(R.layout.view_countdown_header, listView, false);

        countdownTitle = view.findViewById(R.id.title);
        countdownColor = view.findViewById(R.id.color);

        // Fills the header as soon as its views are bound; newTimer must already exist here.
        updateCountdownView();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is read at click time, so a countdown replaced by setCountdown is
                // the one opened next.
                startEditCountDownActivity(newTimer.getCountdown());
            }
        });

        return view;
    }

    private void updateCountdownView() {
        countdownTitle.setText(newTimer.getCountdown().getDescriptionText());
        // DARKEN tints the header icon with the countdown's color.
        countdownColor.setColorFilter(newTimer.getCountdown().getColor(), PorterDuff.Mode.DARKEN);
    }

    private void initSoundSpinner() {
        List<String> soundNames = new ArrayList<>();

        // A spinner position is the end-sound type: stock names take the first slots, and
        // purchased names follow only when the sound pack or the yearly subscription is owned.
        List<String> stockNames = Arrays.asList(getResources().getStringArray(R.array.stock_timer_alarm_names));
        List<String> purchasedNames = Arrays.asList(getResources().getStringArray(R.array.purchased_alarm_names));

        soundNames.addAll(stockNames);
        if (prefs.isSoundsColorsPackPurchased() || prefs.isYearlySubscriptionPurchased()) {
            soundNames.addAll(purchasedNames);
        }

        ArrayAdapter<String> soundSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, soundNames);
        soundSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundSpinner.setAdapter(soundSpinnerAdapter);
        // Initial selection; updateViewsFromTimer may override it based on the rounds count.
        soundSpinner.setSelection(newTimer.getEndSoundType());
    }

    private void initViewsListeners() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke copies the name and re-checks Save, because the name is compared
                // with the baseline's name.
                newTimer.setName(s.toString());
                handleDataChanges();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A sound is previewed only when the chosen position differs from the stored type.
                if(position != newTimer.getEndSoundType()) {
                    AlarmManager.playEndProgramAlarm(position);
                }
                // When rounds are 0 or 1 the spinner is disabled and forced to position 0;
                // skipping the store here keeps the stored choice so it comes back once rounds
                // exceed 1.
                if (soundSpinner.isEnabled()) {
                    newTimer.setEndSoundType(position);
                    handleDataChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The picker runs 0 to 99 and starts at roundsCount; blocking descendant focus keeps the
     * keyboard from opening over the picker's edit field. Apply writes both roundsCount and
     * newTimer so getTime reflects the new rounds.
     */
    protected void setRounds() {
        final NumberPicker numberPicker = new NumberPicker(this );
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(MAX_ROUNDS_COUNT);
        numberPicker.setValue(roundsCount);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        new AlertDialog.Builder(this ).setIcon(R.mipmap.ic_launcher).setTitle(R.string.alert_title_set_rounds)
                .setView(numberPicker).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                roundsCount = numberPicker.getValue();
                newTimer.setRoundsCount(roundsCount);
                greenRoundsTV.setText(String.valueOf(roundsCount));
                time.setText(newTimer.getTime());
                // Same rule as in updateViewsFromTimer: 0 or 1 rounds disables the end sound
                // choice.
                if(roundsCount == 1 || roundsCount == 0) {
                    soundSpinner.setEnabled(false);
                    soundSpinner.setSelection(0);
                }
                else {
                    soundSpinner.setEnabled(true);
                    soundSpinner.setSelection(newTimer.getEndSoundType());
                }
                handleDataChanges();
            }
        }).show();
    }

    // Update views stuff
    private void updateList() {
        intervalsCount.setText(String.valueOf(newTimer.getIntervalsCount()));
        adapter.setItems(newTimer.getIntervals());
    }

    // Update and save timer stuff
    private void updateTimerFromViews() {
        newTimer.setName(nameEditText.getText().toString());
        newTimer.setRoundsCount(roundsCount);
    }

    private void updateViewsFromTimer() {
        // Once listeners are attached, this setText fires the name watcher again with the same
        // name, which only re-runs handleDataChanges.
        nameEditText.setText(newTimer.getName());
        intervalsCount.setText(String.valueOf(newTimer.getIntervalsCount()));
        greenRoundsTV.setText(String.valueOf(newTimer.getRoundsCount()));
        time.setText(newTimer.getTime());

        // roundsCount is resynced here so a later updateTimerFromViews does not write back an
        // older value.
        roundsCount = newTimer.getRoundsCount();
        if(roundsCount == 1 || roundsCount == 0) {
            soundSpinner.setEnabled(false);
            soundSpinner.setSelection(0);
        }
        else {
            soundSpinner.setEnabled(true);
            soundSpinner.setSelection(newTimer.getEndSoundType());
        }

        updateList();
        updateCountdownView();
    }

    /**
     * When an existing timer was renamed, the timer, each interval and the countdown get id 0, and
     * the intervals get fresh UUIDs and are linked to newTimer, so the renamed timer does not
     * carry the original's identifiers.
     */
    private void save() {
        if (timer != null) { // if editing an existing timer
            if(!newTimer.getName().equals(timer.getName())) {
                newTimer.setId(0);
                for (Interval interval : newTimer.getIntervals()) {
                    interval.setId(0);
                    interval.generateUUID();
                    interval.setTimer(newTimer);
                }
                newTimer.getCountdown().setId(0);
            }
        }

        // After saving, newTimer becomes the baseline and is cloned again so further edits leave
        // the saved object alone; clearing the flags and disabling Save means isDataValid sees no
        // changes until the next edit.
        newTimer.saveAll();
        timer = newTimer;
        newTimer = timer.clone();

        // reset data changes flags
        isCountdownChanged = false;
        isIntervalsChanged = false;

        saveBtn.setEnabled(false);
        showMessage(R.string.activity_edit_timer_timer_saved_toast);
    }

    // Update ui state
    private void handleDataChanges() {
        saveBtn.setEnabled(isDataValid(true));
    }

    /**
     * Despite the name, it answers whether Save should be offered. With showError true, an empty
     * name blocks Save. With false, the exit path, it is ignored so the dialog can ask for one. A
     * null baseline always counts as changed. Otherwise any difference in name, rounds or sound
     * type, or a set flag, counts; for example rounds 3 on the baseline and 5 in newTimer returns
     * true.
     */
    private boolean isDataValid(boolean showError) {
        if (showError && nameEditText.getText().length() == 0)
            return false;
        if (timer == null)
            return true;
        if (!newTimer.getName().equals(timer.getName()))
            return true;
        if (isIntervalsChanged)
            return true;
        if (isCountdownChanged)
            return true;
        if (newTimer.getRoundsCount() != timer.getRoundsCount())
            return true;
        if (newTimer.getEndSoundType() != timer.getEndSoundType())
            return true;
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both timers and both flags are kept so recreation preserves unsaved edits and the
        // comparison baseline.
        outState.putSerializable(STATE_KEY_TIMER, timer);
        outState.putSerializable(STATE_KEY_NEW_TIMER, newTimer);
        outState.putBoolean(STATE_KEY_COUNTDOWN_CHANGED, isCountdownChanged);
        outState.putBoolean(STATE_KEY_INTERVALS_CHANGED, isIntervalsChanged);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        timer = (Timer) savedInstanceState.getSerializable(STATE_KEY_TIMER);
        newTimer = (Timer) savedInstanceState.getSerializable(STATE_KEY_NEW_TIMER);
        isCountdownChanged = savedInstanceState.getBoolean(STATE_KEY_COUNTDOWN_CHANGED);
        isIntervalsChanged = savedInstanceState.getBoolean(STATE_KEY_INTERVALS_CHANGED);

        // The flags are restored before handleDataChanges so the Save button matches the restored
        // state.
        updateViewsFromTimer();
        handleDataChanges();
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Exit stuff
    @Override
    public void onBackPressed() {
        askForSavingOrExit();
    }

    @Override
    protected void onHomeClick() {
        askForSavingOrExit();
    }

    private void askForSavingOrExit() {
        // Nothing changed, so the activity closes without asking.
        if (!isDataValid(false)) {
            finish();
            return;
        }

        // An empty name adds a name field, capped at MAX_TIMER_NAME characters, to the dialog.
        final boolean enterName = nameEditText.getText().length() == 0;

        final EditText input = new EditText(this);
        final TextInputLayout inputLayout = new TextInputLayout(this);
        final int paddings = getResources().getDimensionPixelSize(R.dimen.dialog_padding);

        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TIMER_NAME)});
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputLayout.addView(input);
        inputLayout.setError(null);
        inputLayout.setHint(getString(R.string.activity_edit_timer_name_hint));

        final AlertDialog.Builder window = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_timer_changed)
                .setMessage(R.string.alert_message_timer_changed)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.dont_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });

        if (enterName)
            window.setView(inputLayout, paddings, 0, paddings, 0);

        // The positive button's listener is set after show() through getButton, so an empty name
        // can keep the dialog open; a listener given to the builder would dismiss it on any click.
        final AlertDialog dialog = window.show();
        Button btnAccept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enterName) {
                    if (TextValidator.checkForEmpty(inputLayout)) {
                        return;
                    }
                    // The typed name replaces newTimer's name before save compares it with the
                    // baseline.
                    newTimer.setName(input.getText().toString());
                }
                save();
                dialog.dismiss();
                finish();
            }
        });
    }
}
