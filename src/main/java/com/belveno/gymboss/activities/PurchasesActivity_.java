/*
 * Wires PurchasesActivity at runtime. onCreate installs its own view-change notifier and, while it
 * is current, registers itself and sets prefs. Only then does it call super.onCreate, put the
 * previous notifier back and set the layout. Each setContentView variant notifies after the
 * content is set, which lands in onViewChanged. That method looks up the three buttons, attaches
 * click handlers that call the base class's handlers, then runs baseInit and init in that order.
 * The intent builder lets other screens start the screen by this class.
 */
package com.belveno.gymboss.activities;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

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

/**
 * Subclass of PurchasesActivity that binds its buttons and the prefs field. Start it by this
 * class, not PurchasesActivity, or none of that is applied.
 */
public final class PurchasesActivity_ extends PurchasesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The notifier must be current while init_ registers this activity, or the registration
        // would go to the previous notifier; the old one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so prefs is already non-null during the base onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which ends in baseInit() and init().
        setContentView(R.layout.activity_purchases);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = Prefs_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the views exist when onViewChanged looks them
        // up.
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

    public static PurchasesActivity_.IntentBuilder_ intent(Context context) {
        return new PurchasesActivity_.IntentBuilder_(context);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        packBtn = hasViews.internalFindViewById(R.id.packBtn);
        removeAdsBtn = hasViews.internalFindViewById(R.id.removeAdsBtn);
        subscriptionBtn = hasViews.internalFindViewById(R.id.subscriptionBtn);
        // A layout without one of the buttons leaves that field null, and its listener is skipped.
        if (packBtn!= null) {
            packBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PurchasesActivity_.this.onPackBtnClick();
                }
            });
        }
        if (removeAdsBtn!= null) {
            removeAdsBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PurchasesActivity_.this.onRemoveAdsBtnClick();
                }
            });
        }
        if (subscriptionBtn!= null) {
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PurchasesActivity_.this.onSubscriptionBtnClick();
                }
            });
        }
        // init runs last, after every button is bound, because restorePurchases and showPurchases
        // write to those fields.
        baseInit();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button goes to onHomeClick; every other item goes to the base
            // class.
            case android.R.id.home:
                onHomeClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PurchasesActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, PurchasesActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity the request code reaches that activity's onActivityResult; from any
            // other context a plain start is made and requestCode is ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
