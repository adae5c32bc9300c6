/*
 * Static helpers for the Robolectric tests. Builders make intervals and timers in memory.
 * recordSounds and sound turn raw-resource sounds into comparable "raw@offset" sources, and played
 * reads the source AlarmManager's players last got, so a test compares played(...) with sound(id).
 * snackbar, dialog and press idle the main looper before they look, so queued UI work shows first.
 * waitFor sleeps and idles until a condition holds. servePlaylist registers MediaProvider under
 * the "media" authority and gives each song a playable 60-second source.
 */
package com.belveno.gymboss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveno.gymboss.shared.model.database.current.CountDown;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.AlarmManager;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: timers to run, the sounds the players were given, snackbar text, waiting
 * on the timers' own threads, and the media provider that the host would serve.
 */
public final class TestSupport {

    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    public static Interval interval(String name, int period, int color, int alarmType) {
        Interval interval = new Interval();
        interval.setName(name);
        interval.setPeriod(period);
        interval.setColor(color);
        // The font colour is derived from the same colour given to setColor, so the two always
        // match.
        interval.calculateFontColor(color);
        interval.setAlarmType(alarmType);
        return interval;
    }

    public static Timer timer(String name, int rounds, int countdownPeriod, Interval... intervals) {
        Timer timer = new Timer();
        timer.setName(name);
        timer.setRoundsCount(rounds);
        // The countdown is the timer's own object and is changed in place, not replaced.
        CountDown countDown = timer.getCountdown();
        countDown.setPeriod(countdownPeriod);
        for (Interval interval : intervals) {
            // Intervals are added in argument order; with none given, the timer has no intervals.
            timer.addInterval(interval);
        }
        return timer;
    }

    /**
     * Raw sounds are told apart by their offset in the APK; every source is playable.
     */
    public static void recordSounds() {
        // Any file-descriptor source becomes "raw@" plus its offset, so resources packed in the
        // same APK file stay distinct.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Every source reports a 100 ms duration and no preparation delay, so any player can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static String sound(int rawId) throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(rawId);
        // Builds the same string the transform in recordSounds gives, so it matches played() only
        // after recordSounds has run.
        return DataSource.toDataSource("raw@" + fd.getStartOffset()).toString();
    }

    /** The source last given to one of AlarmManager's players, "alarmMp" or "countdownMp". */
    public static String played(String player) throws Exception {
        // Reads the private field by its name; a renamed field throws NoSuchFieldException.
        Field field = AlarmManager.class.getDeclaredField(player);
        field.setAccessible(true);
        DataSource source = shadowOf((MediaPlayer) field.get(AlarmManager.getInstance())).getDataSource();
        // Null when the player was never given a source.
        return source == null ? null : source.toString();
    }

    public static String snackbar(Activity activity) {
        // Idles first, so a snackbar posted on the main looper is already in the view tree.
        ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        // Null if no dialog was shown; a dialog that isn't an appcompat AlertDialog fails the
        // cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog on top. */
    public static void press(int button) {
        // Takes DialogInterface's button constants, such as DialogInterface.BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        // Idles after the click, so work posted by the listener and the dismissal finish before
        // the test goes on.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root is checked first, then each child's whole subtree in
        // child order, so the first match in layout order wins; returns null if nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the timers tick on their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second wall-clock limit.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives the timer threads time to post; the idle then runs what they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The device's media store: playlist 7, "Run", holds songs listed last first, with play orders
     * 1, 3, 5... that start at 1 and leave gaps, as removed songs do.
     */
    public static void servePlaylist(String... titles) {
        // "media" is the authority of MediaStore URIs, so the app's media queries land in this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Static, so the provider instance Robolectric creates reads the same titles.
        MediaProvider.titles = titles;
        for (int i = 0; i < titles.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + titles[i] + ".mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    public static class MediaProvider extends ContentProvider {
        static String[] titles;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Playlist query: one row, 7 and "Run", filling the first two projected columns in
            // order, so the query must ask for exactly two columns.
            if (uri.equals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{7L, "Run"});
            } else if (uri.equals(MediaStore.Audio.Playlists.Members.getContentUri("external", 7))) {
                // Rows go in last title first. For titles A, B and C, the rows are C, B, A, and
                // every column other than title, artist and data, such as play order, gets 5, 3
                // and 1.
                for (int i = titles.length - 1; i >= 0; i--) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        switch (projection[c]) {
                            case MediaStore.Audio.Media.TITLE: row[c] = titles[i]; break;
                            case MediaStore.Audio.Media.ARTIST: row[c] = "Band"; break;
                            case MediaStore.Audio.Media.DATA: row[c] = "/music/" + titles[i] + ".mp3"; break;
                            default: row[c] = 2 * i + 1;
                        }
                    }
                    cursor.addRow(row);
                }
            }
            // Any other URI gets an empty cursor with the requested columns.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: inserts return null, and deletes and updates report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
