/*
 * The concrete stopwatch activity that is launched: it binds the layout's views to the inherited
 * fields, attaches click handlers and then runs the init chain. onCreate installs its own
 * OnViewChangedNotifier while init_ registers this activity and sets prefs. setContentView then
 * triggers onViewChanged, which looks up each view by id, wires buttons to the superclass
 * handlers, and calls baseInit, timingBaseInit and init in that order. IntentBuilder_ starts the
 * screen from a Context, a framework Fragment or an AndroidX Fragment. onActivityResult routes
 * settings results, and playlist callbacks are moved onto the UI thread.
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

import androidx.core.app.ActivityCompat;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.Song;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.utils.Prefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopWatchActivity_ extends StopWatchActivity
    implements
        BeanHolder,
        HasViews,
        OnViewChangedListener {

    /**
     * Keeps the fragment it was built from, so a result goes back to that fragment rather than to
     * its host activity.
     */
    public static class IntentBuilder_
        extends
            ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StopWatchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StopWatchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StopWatchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is AndroidX fragment, then framework fragment, then Activity; a plain Context
         * starts the activity with no result delivered. The AndroidX branch passes no lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

    }

    /**
     * Collects listeners registered during init_ and calls them each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Holds one bean per class; putBean with the same class replaces the earlier entry.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in init_ land in this activity's
        // notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, so by the time onCreate returns the views are bound and init has
        // run.
        setContentView(R.layout.activity_stopwatch);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // field assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // prefs is set before any view binding, because init and its helpers read preferences
        // immediately.
        prefs = Prefs_.getInstance_(this);
        // Fullscreen is requested before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every new content view rebinds fields and
        // reruns the init chain.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params) ;
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view) ;
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A static helper to build the intent in Fluent style
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * A static helper to build the intent in Fluent style
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * A static helper to build the intent in Fluent style
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is left null when the current layout has no view with that id; the checks below
        // and in updateTime tolerate this.
        songNameTV = hasViews.internalFindViewById(R.id.songName);
        resumePauseBtn = hasViews.internalFindViewById(R.id.resumePauseBtn);
        repeatBtn = hasViews.internalFindViewById(R.id.repeatBtn);
        shuffleBtn = hasViews.internalFindViewById(R.id.shuffleBtn);
        timerControls = hasViews.internalFindViewById(R.id.timerControls);
        musicDrawer = hasViews.internalFindViewById(R.id.musicDrawer);
        closeBtn = hasViews.internalFindViewById(R.id.closeBtn);
        settingsBtn = hasViews.internalFindViewById(R.id.settingsBtn);
        timeLand = hasViews.internalFindViewById(R.id.timeLand);
        secondsPortrait = hasViews.internalFindViewById(R.id.secondsPortrait);
        millisecondsPortrait = hasViews.internalFindViewById(R.id.millisecondsPortrait);
        timerResumePauseBtn = hasViews.internalFindViewById(R.id.timerResumePauseBtn);
        timerResetBtn = hasViews.internalFindViewById(R.id.timerResetBtn);
        adView = hasViews.internalFindViewById(R.id.adView);
        lockButton = hasViews.internalFindViewById(R.id.lockButton);
        lockedLabel = hasViews.internalFindViewById(R.id.lockedLabel);
        View vListBtn = hasViews.internalFindViewById(R.id.listBtn);
        View vPrevBtn = hasViews.internalFindViewById(R.id.prevBtn);
        View vNextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        // A listener is attached only when the view was found, so a layout missing a button simply
        // has no handler for it.
        if (vListBtn!= null) {
            vListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listBtnClick();
                }
            });
        }
        if (repeatBtn!= null) {
            repeatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repeatBtnClick();
                }
            });
        }
        if (shuffleBtn!= null) {
            shuffleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shuffleBtnClick();
                }
            });
        }
        if (vPrevBtn!= null) {
            vPrevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prevBtnClick();
                }
            });
        }
        if (resumePauseBtn!= null) {
            resumePauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resumePauseBtnClick();
                }
            });
        }
        if (vNextBtn!= null) {
            vNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextBtnClick();
                }
            });
        }
        if (timerResumePauseBtn!= null) {
            timerResumePauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleStopWatch();
                }
            });
        }
        if (timerResetBtn!= null) {
            timerResetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onResetBtnClick();
                }
            });
        }
        if (closeBtn!= null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        if (settingsBtn!= null) {
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSettings();
                }
            });
        }
        // Runs last, after every field and listener is in place, so init can use them; the base
        // setup runs before the timing setup, which runs before the stopwatch's own init.
        baseInit();
        timingBaseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button is handled here and the event is consumed.
            case android.R.id.home:
                onHomeClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; only RC_SHOW_SETTINGS triggers onSettingsResult.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SHOW_SETTINGS:
                onSettingsResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSongChanged(final Song song) {
        // Moves the superclass handling onto the UI thread with no delay, so it may update views
        // whatever thread the playlist manager calls from.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StopWatchActivity_.super.onSongChanged(song);
            }
        }, 0L);
    }

    @Override
    public void onStateChanged(final PlaylistManager.State state) {
        // Same hand-off as onSongChanged, applied to playlist state changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StopWatchActivity_.super.onStateChanged(state);
            }
        }, 0L);
    }

}
