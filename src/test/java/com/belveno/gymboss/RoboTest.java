package com.belveno.gymboss;

import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.shared.utils.timing.IntervalsExecutor;
import com.belveno.gymboss.shared.utils.timing.StopWatchManager;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.utils.Prefs_;
import com.belveno.gymboss.utils.billing.PurchaseHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one sandbox for all tests, and with it the app's singletons; each test ends by
 * dropping them, so the next one starts with its own app's prefs, players, timers and snackbars.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboTest {

    @After
    public void dropSingletons() throws Exception {
        if (IntervalsExecutor.getInstance() != null) {
            IntervalsExecutor.getInstance().cancel();
        }
        StopWatchManager stopWatch = (StopWatchManager) set(StopWatchManager.class, "instance", null);
        if (stopWatch != null) {
            stopWatch.finish();
        }
        if (PlaylistManager.getInstance() != null) {
            PlaylistManager.getInstance().dispose();
        }
        set(Prefs_.class, "instance_", null);
        set(AlarmManager.class, "instance", null);
        set(PurchaseHelper.class, "instance", null);
        // A snackbar left showing would keep the next test's snackbars waiting.
        set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
