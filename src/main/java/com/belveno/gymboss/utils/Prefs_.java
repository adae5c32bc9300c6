/*
 * Keeps one lazily created preferences object for the whole process, built on the application
 * context so no activity is held. During construction the global view-change notifier is set to
 * null and then put back.
 */
package com.belveno.gymboss.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Prefs_ extends Prefs {

    private Context context_;
    private Object rootFragment_;
    private static Prefs_ instance_;

    private Prefs_(Context context) {
        context_ = context;
    }

    private Prefs_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static Prefs_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Prefs_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }
}
