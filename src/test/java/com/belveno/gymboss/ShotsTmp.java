package com.belveno.gymboss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belveno.gymboss.activities.*;
import com.belveno.gymboss.shared.utils.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShotsTmp {
    void shot(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View screen = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    @Test
    public void shots() throws Exception {
        shot(Robolectric.buildActivity(EditTimerActivity_.class, EditTimerActivity_.intent(RuntimeEnvironment.getApplication()).timer(new Model().getAllTimers().get(0)).get()).setup().get(), "edittimer");
        shot(Robolectric.buildActivity(EditIntervalActivity_.class).setup().get(), "editinterval");
        shot(Robolectric.buildActivity(RunTimerActivity_.class, RunTimerActivity_.intent(RuntimeEnvironment.getApplication()).timer(new Model().getAllTimers().get(0)).get()).setup().get(), "runtimer");
        shot(Robolectric.buildActivity(StopWatchActivity_.class).setup().get(), "stopwatch");
        shot(Robolectric.buildActivity(SettingsActivity_.class).setup().get(), "settings");
        shot(Robolectric.buildActivity(PurchasesActivity_.class).setup().get(), "purchases");
        shot(Robolectric.buildActivity(ShareActivity_.class).setup().get(), "share");
    }
}
