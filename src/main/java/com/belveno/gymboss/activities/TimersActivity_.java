/*
 * Binds TimersActivity the same way PurchasesActivity_ binds its screen. While its own notifier is
 * current, onCreate registers itself and sets prefs, then sets the timers layout. The notification
 * from that layout binds listView and runs baseInit, then init. It also inflates the timers menu
 * and routes the up button and four menu actions to the base class's handlers.
 */
package com.belveno.gymboss.activities;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belveno.gymboss.R;
import com.belveno.gymboss.utils.Prefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TimersActivity that binds its list, its menus and the prefs field. The manifest
 * starts it as the launcher.
 */
public final class TimersActivity_ extends TimersActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // init_ registers with this notifier, not the previous one, because it is the current one
        // during that call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which ends in baseInit() and init().
        setContentView(R.layout.activity_timers);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = Prefs_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is set, so the lookup in onViewChanged finds the list.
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

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView must be set before init, which puts the adapter and listeners on it.
        listView = hasViews.internalFindViewById(R.id.listView);
        baseInit();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timers, menu);
        // The menu is inflated first and the base result is returned, so the base class still
        // decides whether the menu shows.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClick();
                return true;
            case R.id.actionAdd:
                onAddClick();
                return true;
            case R.id.actionStopwatch:
                onStopwatchClick();
                return true;
            case R.id.actionSettings:
                onSettingsClick();
                return true;
            case R.id.actionSync:
                onSyncClick();
                return true;
            default:
                // Ids not matched above go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

}
