/*
 * Subclass of ShareActivity that sets up its full-screen share screen through the
 * AndroidAnnotations runtime, in the same order as the settings screen. In onCreate the instance
 * registers on its own OnViewChangedNotifier, loads prefs and sets the fullscreen window flag.
 * Inflating activity_share then fires onViewChanged, which binds goPremium, wires the close,
 * upgrade and both share buttons to superclass methods, and then runs baseInit() and init().
 * IntentBuilder_ chooses how to launch this screen for a result from a Context or a fragment.
 */
package com.belveno.gymboss.activities;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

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

public final class ShareActivity_ extends ShareActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by the setContentView overrides, so onViewChanged runs every time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Swapped in so the registration in init_ lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers view binding, listeners, baseInit() and init() before onCreate returns.
        setContentView(R.layout.activity_share);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. Returns null for an id missing from the layout.
        return ((T) findViewById(id));
    }

    private void init_(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the superclass can read preferences.
        prefs = Prefs_.getInstance_(this);
        // The window flag is set before any content is attached, so the screen is laid out full
        // screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the views and reruns baseInit() and init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShareActivity_.IntentBuilder_ intent(Context context) {
        return new ShareActivity_.IntentBuilder_(context);
    }

    public static ShareActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ShareActivity_.IntentBuilder_(fragment);
    }

    public static ShareActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ShareActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored under the class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // goPremium is both a bound field and the name of the handler its click calls.
        goPremium = hasViews.internalFindViewById(R.id.goPremium);
        View view_close = hasViews.internalFindViewById(R.id.close);
        // Both network buttons call the same share() method. Which button was pressed is not
        // passed on.
        View view_shareFacebook = hasViews.internalFindViewById(R.id.shareFacebook);
        View view_shareTwitter = hasViews.internalFindViewById(R.id.shareTwitter);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShareActivity_.this.close();
                }
            });
        }
        if (goPremium!= null) {
            goPremium.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShareActivity_.this.goPremium();
                }
            });
        }
        if (view_shareFacebook!= null) {
            view_shareFacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShareActivity_.this.share();
                }
            });
        }
        if (view_shareTwitter!= null) {
            view_shareTwitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShareActivity_.this.share();
                }
            });
        }
        // Runs once all listeners are attached, with baseInit() first.
        baseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes to onHomeClick() and is consumed. Other items fall through to the
            // superclass.
            case android.R.id.home:
                onHomeClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShareActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ShareActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as context, so the fragment must be attached when this
            // is called.
            super(fragment.getActivity(), ShareActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ShareActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then the context. The
            // support path passes no options bundle.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an activity no result can come back, so the request code goes
                        // unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
