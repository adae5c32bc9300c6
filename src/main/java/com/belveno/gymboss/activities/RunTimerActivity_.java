/*
 * Hosts the timer screen by extending RunTimerActivity with view binding, click wiring,
 * intent-extra injection and thread hand-offs. onCreate swaps in this activity's
 * OnViewChangedNotifier while init_ registers the activity, reads prefs and copies the "timer"
 * extra, then restores the previous notifier. setContentView then fires onViewChanged, which binds
 * the views, attaches listeners and only then runs the superclass init chain. Timer and playlist
 * callbacks are re-dispatched: UI updates are posted to the main thread and onCountDown runs on a
 * background thread. IntentBuilder_ builds the launch intent and picks how to start it.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdView;
import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.Song;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.views.RoundsTextView;
import com.belveno.gymboss.shared.views.TimerBackgroundView;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.utils.Prefs_;
import com.belveno.gymboss.views.LockButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunTimerActivity_
    extends RunTimerActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.timer and injectExtras_; both must use the same key or the
     * Timer never arrives.
     */
    public final static String TIMER_EXTRA = "timer";
    /**
     * Per-instance notifier; init_ registers this activity on it, and every setContentView
     * overload notifies it so views are rebound after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class key; putBean with an existing key replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this activity's notifier rather than
        // whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it triggers onViewChanged, so baseInit,
        // timingBaseInit and init run here, after super.onCreate has finished.
        setContentView(R.layout.activity_run_timer);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type only fails with ClassCastException where the
        // result is assigned to a typed field.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // prefs is set before super.onCreate, so it is already available when the superclass
        // onCreate runs.
        prefs = Prefs_.getInstance_(this);
        // The fullscreen flag is set before any content view exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static RunTimerActivity_.IntentBuilder_ intent(Context context) {
        return new RunTimerActivity_.IntentBuilder_(context);
    }

    public static RunTimerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RunTimerActivity_.IntentBuilder_(fragment);
    }

    public static RunTimerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RunTimerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; the button fields are null-checked
        // before listeners are attached below.
        songNameTV = hasViews.internalFindViewById(R.id.songName);
        resumePauseBtn = hasViews.internalFindViewById(R.id.resumePauseBtn);
        repeatBtn = hasViews.internalFindViewById(R.id.repeatBtn);
        shuffleBtn = hasViews.internalFindViewById(R.id.shuffleBtn);
        timerControls = hasViews.internalFindViewById(R.id.timerControls);
        musicDrawer = hasViews.internalFindViewById(R.id.musicDrawer);
        closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        settingsBtn = hasViews.internalFindViewById(R.id.settingsBtn);
        timerBackgroundView = hasViews.internalFindViewById(R.id.timerBackground);
        currentIntervalTime = hasViews.internalFindViewById(R.id.currentIntervalTime);
        nextIntervalTime = hasViews.internalFindViewById(R.id.nextIntervalTime);
        roundsTextView = hasViews.internalFindViewById(R.id.rounds);
        roundsPanel = hasViews.internalFindViewById(R.id.roundsPanel);
        currentIntervalName = hasViews.internalFindViewById(R.id.currentIntervalName);
        nextIntervalName = hasViews.internalFindViewById(R.id.nextIntervalName);
        timerResumePauseBtn = hasViews.internalFindViewById(R.id.timerResumePauseBtn);
        adView = hasViews.internalFindViewById(R.id.adView);
        lockButton = hasViews.internalFindViewById(R.id.lockButton);
        nextIntervalPanel = hasViews.internalFindViewById(R.id.nextIntervalPanel);
        lockedLabel = hasViews.internalFindViewById(R.id.lockedLabel);
        // These buttons are only given click listeners and are not kept in fields.
        View listBtn = hasViews.internalFindViewById(R.id.listBtn);
        View prevBtn = hasViews.internalFindViewById(R.id.prevBtn);
        View nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        View timerNextBtn = hasViews.internalFindViewById(R.id.timerNextBtn);
        View timerPrevBtn = hasViews.internalFindViewById(R.id.timerPrevBtn);
        if (listBtn!= null) {
            listBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    listBtnClick();
                }

            }
            );
        }
        if (repeatBtn!= null) {
            repeatBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    repeatBtnClick();
                }

            }
            );
        }
        if (shuffleBtn!= null) {
            shuffleBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    shuffleBtnClick();
                }

            }
            );
        }
        if (prevBtn!= null) {
            prevBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    prevBtnClick();
                }

            }
            );
        }
        if (resumePauseBtn!= null) {
            resumePauseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    resumePauseBtnClick();
                }

            }
            );
        }
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    nextBtnClick();
                }

            }
            );
        }
        if (timerNextBtn!= null) {
            timerNextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNextBtnClick();
                }

            }
            );
        }
        if (timerResumePauseBtn!= null) {
            timerResumePauseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleExecutor();
                }

            }
            );
        }
        if (timerPrevBtn!= null) {
            timerPrevBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPrevBtnClick();
                }

            }
            );
        }
        if (closeBtn!= null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    close();
                }

            }
            );
        }
        if (settingsBtn!= null) {
            settingsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showSettings();
                }

            }
            );
        }
        // Runs only after every view is bound and every listener is attached, in the order
        // baseInit, timingBaseInit, init.
        baseInit();
        timingBaseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home/up item is consumed here; every other item goes to the superclass.
            onHomeClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // With no extras or no "timer" key, timer is left unchanged rather than cleared.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TIMER_EXTRA)) {
                timer = ((Timer) extras_.getSerializable(TIMER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so timer follows whichever intent was set last.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request code is handled, and onSettingsResult runs whatever the
        // resultCode.
        if (requestCode == RC_SHOW_SETTINGS) {
            onSettingsResult();
        }
    }

    @Override
    public void onSongChanged(final Song song) {
        // The call to the superclass is posted to the main thread, so these callbacks can arrive
        // from any thread and still touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RunTimerActivity_.super.onSongChanged(song);
            }
        }, 0L);
    }

    @Override
    public void onStateChanged(final PlaylistManager.State state) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RunTimerActivity_.super.onStateChanged(state);
            }
        }, 0L);
    }

    @Override
    public void onTimerFinished() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RunTimerActivity_.super.onTimerFinished();
            }
        }
        , 0L);
    }

    @Override
    protected void setCurrentIntervalName(final String name) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RunTimerActivity_.super.setCurrentIntervalName(name);
            }
        }, 0L);
    }

    @Override
    protected void setNextIntervalName(final String name) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RunTimerActivity_.super.setNextIntervalName(name);
            }
        }, 0L);
    }

    @Override
    public void onCountDown(final int secsLeft) {
        // Unlike the UI callbacks, the countdown handler runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RunTimerActivity_.super.onCountDown(secsLeft);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler on the
                    // worker thread instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent launcher for this activity; the constructor used determines which object starts it in
     * startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RunTimerActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RunTimerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's host activity, while the fragment itself is
            // kept so the result is routed back to it.
            super(fragment.getActivity(), RunTimerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RunTimerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, platform fragment, Activity context, then any
            // other context. The support-fragment path passes no options, and the last path uses
            // startActivity, so the request code is dropped there.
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

        public RunTimerActivity_.IntentBuilder_ timer(Timer timer) {
            // Stores the Timer under TIMER_EXTRA, which injectExtras_ reads back through
            // getSerializable.
            return super.extra(TIMER_EXTRA, timer);
        }

    }

}
