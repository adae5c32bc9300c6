/*
 * Builds the launcher screen through visible, lets pending main-looper work run, and prints each
 * listed timer as its name, a colon and its description. It then draws the decor view into an ARGB
 * bitmap and saves it as a PNG. The qualifiers fix the screen at 411 by 891 dp at xxhdpi.
 */
package com.belveno.gymboss;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belveno.gymboss.activities.TimersActivity_;
import com.belveno.gymboss.shared.model.database.current.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part of the start command: Robolectric starts the app, opens the timers list, prints
 * what it lists and writes the screen to target/timers.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view has a non-zero size for the bitmap
        // below.
        TimersActivity_ activity = Robolectric.buildActivity(TimersActivity_.class).create().start().resume().visible().get();
        // Lets work posted during startup run before the list is read.
        ShadowLooper.idleMainLooper();

        ListAdapter timers = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < timers.getCount(); i++) {
            Timer timer = (Timer) timers.getItem(i);
            System.out.println(timer.getName() + ": " + timer.getDescriptionText());
        }

        View screen = activity.getWindow().getDecorView();
        // With the qualifiers above, 411 by 891 dp at density 3 gives about 1233 by 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or opening
        // the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/timers.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
