/*
 * Sets up the editor activity: onCreate reads preferences and the timer extra, then sets the
 * layout. Setting the layout calls onViewChanged, which binds the view fields, hooks the buttons
 * to the base class's handlers, and only then runs baseInit and init. It also sends activity
 * results to the three result handlers by request code and maps the toolbar home item to
 * onHomeClick. IntentBuilder_ starts this activity and puts the timer under the same extra key
 * that injectExtras_ reads.
 */
package com.belveno.gymboss.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.utils.Prefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditTimerActivity_ extends EditTimerActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String TIMER_EXTRA = "timer";
    /**
     * Notifier that onViewChanged is registered with during init_ and that each setContentView
     * variant fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ registers its listener and restored
        // after super.onCreate; setContentView follows, so fields are bound and init runs only
        // after the extras are read.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_edit_timer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // prefs must be set before init, since initSoundSpinner reads purchase state from it.
        prefs = Prefs_.getInstance_(this);
        // Must precede init, because initTimer clones the timer taken from the extras.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so onViewChanged runs after any layout is set.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the id is absent from the layout; listeners are
        // attached only to views that were found.
        saveBtn = hasViews.internalFindViewById(R.id.saveBtn);
        listView = hasViews.internalFindViewById(R.id.listView);
        nameEditText = hasViews.internalFindViewById(R.id.nameEditText);
        intervalsCount = hasViews.internalFindViewById(R.id.intervalsCount);
        greenRoundsTV = hasViews.internalFindViewById(R.id.roundsCount);
        time = hasViews.internalFindViewById(R.id.time);
        soundSpinner = hasViews.internalFindViewById(R.id.soundSpinner);
        View view_startBtn = hasViews.internalFindViewById(R.id.startBtn);
        View view_createIntervalBtn = hasViews.internalFindViewById(R.id.createIntervalBtn);
        View view_roundsBtn = hasViews.internalFindViewById(R.id.roundsBtn);
        View view_greenRoundsLayout = hasViews.internalFindViewById(R.id.greenRoundsLayout);
        if (saveBtn != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditTimerActivity_.this.onSaveBtnClick();
                }
            });
        }
        if (view_startBtn != null) {
            view_startBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditTimerActivity_.this.onStartBtnClick();
                }
            });
        }
        if (view_createIntervalBtn != null) {
            view_createIntervalBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditTimerActivity_.this.onCreateIntervalBtnClick();
                }
            });
        }
        // The rounds button and the rounds layout both open the same rounds dialog.
        if (view_roundsBtn != null) {
            view_roundsBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditTimerActivity_.this.setRounds();
                }
            });
        }
        if (view_greenRoundsLayout != null) {
            view_greenRoundsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditTimerActivity_.this.setRounds();
                }
            });
        }
        // Runs last so init sees every bound field.
        baseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onHomeClick, which asks to save just like the back button.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras or no timer key, timer stays null and the screen works in add mode.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TIMER_EXTRA)) {
                timer = ((Timer) extras_.getSerializable(TIMER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the timer extra into timer.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes are ignored; each known code maps to the handler whose start
        // method used it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_ADD_INTERVAL:
                onAddIntervalResult(resultCode, data);
                break;
            case RC_EDIT_INTERVAL:
                onEditIntervalResult(resultCode, data);
                break;
            case RC_EDIT_COUNTDOWN:
                onEditCountdownResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditTimerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditTimerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditTimerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment, else the platform fragment, else an Activity context;
         * a non-Activity context uses plain startActivity, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ timer(Timer timer) {
            // Stores the timer under TIMER_EXTRA, the key injectExtras_ reads.
            return super.extra(TIMER_EXTRA, timer);
        }
    }
}
