/*
 * Subclass of SettingsActivity that wires its settings screen through the AndroidAnnotations
 * runtime. In onCreate the instance registers with its own OnViewChangedNotifier and loads prefs.
 * Inflating activity_settings then makes the notifier call onViewChanged. That callback looks up
 * the switches, seek bars and spinners into inherited fields, attaches click listeners to the row
 * layouts and change listeners to the controls, all routed to superclass methods, and only then
 * runs baseInit() and init(). The nested IntentBuilder_ builds an Intent for this class and
 * decides how to start it for a result from a Context, a platform fragment or a support fragment.
 */
package com.belveno.gymboss.activities;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.belveno.gymboss.R;
import com.belveno.gymboss.utils.Prefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. The setContentView overrides fire it, so onViewChanged runs every
     * time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage for BeanHolder, keyed by class. A second putBean with the same class replaces
     * the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in first and the previous one is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so prefs is already set when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the outer notifier. Later notifications go through the field directly, so they
        // do not depend on the static one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, so view fields, listeners, baseInit() and init()
        // are all in place once onCreate returns.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, not here. An id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(android.os.Bundle savedInstanceState) {
        // Adds this activity as a listener on the notifier that onCreate swapped in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Preferences wrapper obtained from Prefs_. It is assigned before super.onCreate, so
        // inherited code can read it from the start.
        prefs = Prefs_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is attached, so lookups in onViewChanged find the new
        // views. Calling any setContentView overload again reruns the whole binding plus
        // baseInit() and init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        // Same binding pass as the resource-id overload, for a view given explicit layout params.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        // Same binding pass, for a view attached without params.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen. Each call returns a fresh builder, so options set on
     * one do not carry over to another.
     */
    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class. The cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Inherited fields are assigned first so the listeners and init() below can use them. Any
        // of them is null if the layout lacks its id.
        switchPreventSleep = hasViews.internalFindViewById(R.id.switchPreventSleep);
        switchSocialSharing = hasViews.internalFindViewById(R.id.switchSocialSharing);
        switchVibrate = hasViews.internalFindViewById(R.id.switchVibrate);
        switchVisualCue = hasViews.internalFindViewById(R.id.switchVisualCue);
        switchMovingBackground = hasViews.internalFindViewById(R.id.switchMovingBackground);
        switchShowMusicControls = hasViews.internalFindViewById(R.id.switchShowMusicControls);
        switchHundredths = hasViews.internalFindViewById(R.id.switchHundredths);
        alarmVolumeSeekBar = hasViews.internalFindViewById(R.id.alarmVolumeSeekBar);
        musicVolumeSeekBar = hasViews.internalFindViewById(R.id.musicVolumeSeekBar);
        countdownSoundSpinner = hasViews.internalFindViewById(R.id.countdownSoundSpinner);
        intervalSoundSpinner = hasViews.internalFindViewById(R.id.intervalSoundSpinner);
        playlistsSpinner = hasViews.internalFindViewById(R.id.playlistsSpinner);
        // Row containers are only needed for their click handlers, so they stay in locals rather
        // than fields.
        View view_addtionalFeatures = hasViews.internalFindViewById(R.id.addtionalFeatures);
        View view_preventSleepLayout = hasViews.internalFindViewById(R.id.preventSleepLayout);
        View view_vibrateLayout = hasViews.internalFindViewById(R.id.vibrateLayout);
        View view_visualCueLayout = hasViews.internalFindViewById(R.id.visualCueLayout);
        View view_movingBackgroundLayout = hasViews.internalFindViewById(R.id.movingBackgroundLayout);
        View view_socialSharingLayout = hasViews.internalFindViewById(R.id.socialSharingLayout);
        View view_showMusicControlsLayout = hasViews.internalFindViewById(R.id.showMusicControlsLayout);
        View view_defaultPlaylistLayout = hasViews.internalFindViewById(R.id.defaultPlaylistLayout);
        View view_countdownSoundLayout = hasViews.internalFindViewById(R.id.countdownSoundLayout);
        View view_intervalsSoundLayout = hasViews.internalFindViewById(R.id.intervalsSoundLayout);
        View view_hundredthsLayout = hasViews.internalFindViewById(R.id.hundredthsLayout);
        View view_instructionsLayout = hasViews.internalFindViewById(R.id.instructionsLayout);
        View view_feedbackLayout = hasViews.internalFindViewById(R.id.feedBackLayout);
        // Every listener is attached only when its view exists. A layout without some id skips
        // that handler instead of throwing.
        if (view_addtionalFeatures!= null) {
            view_addtionalFeatures.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onAdditionFeaturesClick();
                }
            });
        }
        // Row clicks go to the row handlers, which are separate from the switch handlers below
        // that receive the new checked state.
        if (view_preventSleepLayout!= null) {
            view_preventSleepLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onPreventSleepClick();
                }
            });
        }
        if (view_vibrateLayout!= null) {
            view_vibrateLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onVibrateClick();
                }
            });
        }
        if (view_visualCueLayout!= null) {
            view_visualCueLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onVisualCueClick();
                }
            });
        }
        if (view_movingBackgroundLayout!= null) {
            view_movingBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onMovingBackgroundClick();
                }
            });
        }
        if (view_socialSharingLayout!= null) {
            view_socialSharingLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onSocialSharingClick();
                }
            });
        }
        if (view_showMusicControlsLayout!= null) {
            view_showMusicControlsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onShowMusicControlsClick();
                }
            });
        }
        if (view_defaultPlaylistLayout!= null) {
            view_defaultPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onDefaultPlaylistClick();
                }
            });
        }
        if (view_countdownSoundLayout!= null) {
            view_countdownSoundLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onCountdownSoundLayoutClick();
                }
            });
        }
        if (view_intervalsSoundLayout!= null) {
            view_intervalsSoundLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onIntervalCountdownSoundLayoutClick();
                }
            });
        }
        if (view_hundredthsLayout!= null) {
            view_hundredthsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onHundredthsLayoutClick();
                }
            });
        }
        if (view_instructionsLayout!= null) {
            view_instructionsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.onInstructionsLayoutClick();
                }
            });
        }
        // The feedback row calls sendEmail() directly rather than a row-named handler.
        if (view_feedbackLayout!= null) {
            view_feedbackLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.sendEmail();
                }
            });
        }
        // Checked-change listeners fire on any state change, including setChecked from code. They
        // are attached before baseInit() and init(), so states set there also reach these setters.
        if (switchPreventSleep!= null) {
            switchPreventSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setPreventSleep(checked);
                }
            });
        }
        if (switchSocialSharing!= null) {
            switchSocialSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setSocialSharingEnabled(checked);
                }
            });
        }
        if (switchVibrate!= null) {
            switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setVibrationEnabled(checked);
                }
            });
        }
        if (switchHundredths!= null) {
            switchHundredths.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setShowHundredths(checked);
                }
            });
        }
        if (switchVisualCue!= null) {
            switchVisualCue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setVisualCueEnabled(checked);
                }
            });
        }
        if (switchMovingBackground!= null) {
            switchMovingBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setMovingBackgroundEnabled(checked);
                }
            });
        }
        if (switchShowMusicControls!= null) {
            switchShowMusicControls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SettingsActivity_.this.setShowMusicControls(checked);
                }
            });
        }
        // Only progress changes are forwarded. setProgress from code also lands here with fromUser
        // false, which lets onAlarmVolumeChanged tell it apart from a drag.
        if (alarmVolumeSeekBar!= null) {
            alarmVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    SettingsActivity_.this.onAlarmVolumeChanged(seekBar, progress, fromUser);
                }

                // Touch start and stop need no handling, so these stay empty.
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Same forwarding for the music volume bar, including programmatic changes made in init().
        if (musicVolumeSeekBar!= null) {
            musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    SettingsActivity_.this.onMusicVolumeChanged(seekBar, progress, fromUser);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Runs after every lookup and listener is in place, so both init steps see bound views;
        // baseInit() comes before init().
        baseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up button is handled by onHomeClick() and consumed by returning true. Any
        // other item goes to the superclass menu handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the Intent for SettingsActivity_ and remembers at most one fragment, so
     * startForResult can deliver the result to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context. getActivity() returns null for a
            // fragment that is not attached, so the fragment should be attached when this is
            // called.
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment, then the platform fragment, then the context's type, in
            // that order. Each constructor assigns at most one fragment field.
            if (fragmentSupport_!= null) {
                // This path passes no options bundle, so lastOptions is not used here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // The calling activity gets the result in onActivityResult under
                        // requestCode.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive a result, so the request code is
                        // dropped and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context so the caller can make follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
