/*
 * Subclass of EditIntervalActivity that wires it up through AndroidAnnotations. onCreate registers
 * the activity for view-changed notifications, loads Prefs_ and reads the interval and isCountDown
 * extras. setContentView then triggers onViewChanged, which finds the views, attaches the click
 * handlers and calls baseInit and init. Static intent(...) builders start the screen from a
 * context or a fragment with those two extras.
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
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.utils.Prefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditIntervalActivity_
    extends EditIntervalActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys; IntentBuilder_ writes them and injectExtras_ reads them back.
     */
    public static final String INTERVAL_EXTRA = "interval";
    public static final String IS_COUNT_DOWN_EXTRA = "isCountDown";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is made current only while init_ registers the listener,
        // then the previous one is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, so onViewChanged runs after
        // super.onCreate with prefs and extras already in place.
        setContentView(R.layout.activity_edit_interval);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Prefs and extras are set before super.onCreate, so they are ready for the parent's
        // onCreate and later for init().
        prefs = Prefs_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is attached, so onViewChanged
        // only looks up views that exist.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points: start from a Context, a platform Fragment or an AndroidX Fragment; fragment
     * variants let the fragment receive the result.
     */
    public static EditIntervalActivity_ .IntentBuilder_ intent(Context context) {
        return new EditIntervalActivity_ .IntentBuilder_(context);
    }

    public static EditIntervalActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new EditIntervalActivity_ .IntentBuilder_(supportFragment);
    }

    public static EditIntervalActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new EditIntervalActivity_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns a field declared in EditIntervalActivity; the spinner comes from the
        // soundSpinner id.
        nameEditText = hasViews.internalFindViewById(R.id.nameEditText);
        hoursPicker = hasViews.internalFindViewById(R.id.hoursPicker);
        minutesPicker = hasViews.internalFindViewById(R.id.minutesPicker);
        secondsPicker = hasViews.internalFindViewById(R.id.secondsPicker);
        saveBtn = hasViews.internalFindViewById(R.id.saveBtn);
        fontColorsTitle = hasViews.internalFindViewById(R.id.fontColorsTitle);
        fontColorsLayout = hasViews.internalFindViewById(R.id.fontColorsLayout);
        colorsGroup = hasViews.internalFindViewById(R.id.colorsGroup);
        fontColorsGroup = hasViews.internalFindViewById(R.id.fontColorsGroup);
        alarmTypeSpinner = hasViews.internalFindViewById(R.id.soundSpinner);
        advancedColorsBtn = hasViews.internalFindViewById(R.id.advancedColorsBtn);
        View view_cancelBtn = hasViews.internalFindViewById(R.id.cancelBtn);

        // A view absent from the layout simply gets no click listener instead of failing here.
        if (advancedColorsBtn!= null) {
            advancedColorsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditIntervalActivity_.this.onAdvancedColorsBtnClick();
                }

            });
        }

        if (saveBtn!= null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditIntervalActivity_.this.onSaveBtnClick();
                }

            });
        }

        if (view_cancelBtn!= null) {
            view_cancelBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditIntervalActivity_.this.onCancelBtnClick();
                }

            });
        }

        // Called only after every field is assigned, because init() reads all the view fields.
        baseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home item goes to onHomeClick and is reported as handled.
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fields are only overwritten for keys that are present; an intent without the interval extra
     * leaves interval null, which puts the screen in add mode.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INTERVAL_EXTRA)) {
                interval = ((Interval) extras_.getSerializable(INTERVAL_EXTRA));
            }
            if (extras_.containsKey(IS_COUNT_DOWN_EXTRA)) {
                isCountDown = (extras_.getBoolean(IS_COUNT_DOWN_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extras into the fields, but init() is not run again, so the
        // views keep their contents.
        injectExtras_();
    }

    /**
     * Builds the launch intent and starts it with whichever caller it was created from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditIntervalActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditIntervalActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditIntervalActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditIntervalActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an Activity; a
            // plain Context can only start the screen without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public EditIntervalActivity_ .IntentBuilder_ interval(Interval interval) {
            // The interval is stored as a Serializable extra, the form injectExtras_ reads back
            // with getSerializable.
            return super.extra(INTERVAL_EXTRA, interval);
        }

        public EditIntervalActivity_ .IntentBuilder_ isCountDown(boolean isCountDown) {
            return super.extra(IS_COUNT_DOWN_EXTRA, isCountDown);
        }

    }

}
