/*
 * Shows the app settings and writes each change straight into prefs. init fills the spinners from
 * the sound-name array and from the MediaStore playlists, attaches listeners that store the
 * selected position or playlist id, and then loadSettings sets every switch, slider and spinner
 * from prefs. Volume sliders store both the raw slider fraction, used to restore the slider, and a
 * log-curved volume used for playback. Row click handlers forward to the matching switch or
 * spinner, and further handlers open the purchases screen, the instructions page or an email
 * chooser.
 */
package com.belveno.gymboss.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.belveno.gymboss.R;
import com.belveno.gymboss.adapters.PlaylistsSpinnerAdapter;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsActivity extends BaseActivity{

    protected SwitchCompat switchPreventSleep;
    protected SwitchCompat switchSocialSharing;
    protected SwitchCompat switchVibrate;
    protected SwitchCompat switchHundredths;
    protected SwitchCompat switchVisualCue;
    protected SwitchCompat switchMovingBackground;
    protected SwitchCompat switchShowMusicControls;
    protected SeekBar alarmVolumeSeekBar;
    protected SeekBar musicVolumeSeekBar;
    protected AppCompatSpinner playlistsSpinner;
    protected AppCompatSpinner countdownSoundSpinner;
    protected AppCompatSpinner intervalSoundSpinner;

    /**
     * initViews must run first: loadSettings calls setSelection on the spinners, which needs their
     * adapters in place.
     */
    protected void init() {
        initViews();
        loadSettings();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_settings);
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.title_settings);
    }

    private void initViews() {
        setPlaylistsSpinner();
        // Both sound spinners share one list, so a stored warning type is a position in that
        // array.
        String[] soundNames = getResources().getStringArray(R.array.warning_names);
        setSpinnerAdapter(countdownSoundSpinner, soundNames);
        setSpinnerAdapter(intervalSoundSpinner, soundNames);
        countdownSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is stored as the warning type; when loadSettings restores a
                // selection, this listener can fire and store the same value again.
                prefs.setCountdownWarningType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        intervalSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                prefs.setIntervalWarningType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void setPlaylistsSpinner()
    {
        PlaylistsSpinnerAdapter adapter = new PlaylistsSpinnerAdapter(this, getPlayListsList());
        playlistsSpinner.setAdapter(adapter);
        playlistsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the adapter's item id for the row, not its position.
                prefs.setUserPlaylist(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Restores the selection by looking up the stored id in the adapter.
        playlistsSpinner.setSelection(adapter.findPlaylistById(prefs.getUserPlaylist()));
    }

    private List<PlaylistsSpinnerAdapter.PlaylistItem> getPlayListsList()
    {
        // Without the permissions flag the MediaStore is not queried and the spinner gets an empty
        // list.
        if (!prefs.getPermissionsGranted())
        {
            return Collections.emptyList();
        }
        ContentResolver resolver = getContentResolver();
        Cursor playlists =
                resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, null);
        List<PlaylistsSpinnerAdapter.PlaylistItem> playlistNames = new ArrayList<>();
        if (playlists == null)
        {
            return playlistNames;
        }
        for (boolean hasRow = playlists.moveToFirst(); hasRow; hasRow = playlists.moveToNext())
        {
            long id = playlists.getLong(playlists.getColumnIndex(MediaStore.Audio.Playlists._ID));
            String name = playlists.getString(playlists.getColumnIndex(MediaStore.Audio.Playlists.NAME));
            // Each playlist's members are queried only to count their rows; the projected columns
            // are not read.
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), new String[]{
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER
            }, null, null, null);
            int tracksCount = cursor.getCount();
            playlistNames.add(new PlaylistsSpinnerAdapter.PlaylistItem(id, name, tracksCount));
            cursor.close();
        }
        playlists.close();
        return playlistNames;
    }

    private void setSpinnerAdapter(AppCompatSpinner spinner, String[] names) {
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    private void loadSettings() {
        switchPreventSleep.setChecked(prefs.isPreventSleep());
        switchSocialSharing.setChecked(prefs.isSocialSharingEnabled());
        switchVibrate.setChecked(prefs.isVibrationEnabled());
        switchVisualCue.setChecked(prefs.isVisualCueEnabled());
        switchMovingBackground.setChecked(prefs.isMovingBackgroundEnabled());
        switchShowMusicControls.setChecked(prefs.isShowMusicControls());
        switchHundredths.setChecked(prefs.isShowHundredthsInStopwatch());
        // Restores from the stored slider fraction, not the curved volume: 0.5 with a max of 100
        // gives progress 50.
        alarmVolumeSeekBar.setProgress((int) (prefs.getAlarmVolumePercentUi() * alarmVolumeSeekBar.getMax()));
        musicVolumeSeekBar.setProgress((int) (prefs.getMusicVolumePercentUi() * musicVolumeSeekBar.getMax()));
        countdownSoundSpinner.setSelection(prefs.getCountdownWarningType());
        intervalSoundSpinner.setSelection(prefs.getIntervalWarningType());
    }

    protected void onAlarmVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes from code, so setProgress in loadSettings does not write back a rounded
        // value.
        if(!fromUser) {
            return;
        }
        // Linear fraction kept for restoring the slider; with max 100, progress 30 stores 0.3.
        float percent = (float)progress / seekBar.getMax();
        prefs.setAlarmVolumePercentUi(percent);
        // Maps the slider onto a log curve, volume = 1 - ln(max + 1 - p) / ln(max + 1). With max
        // 100, p = 0 gives 0, p = 50 gives about 0.15, p = 90 gives about 0.48 and p = 100 gives 1.
        float volume = (float) (1 - (Math.log(seekBar.getMax() + 1 - progress) / Math.log(seekBar.getMax() + 1)));
        prefs.setAlarmVolumePercent(volume);
        // The new alarm volume is also applied to AlarmManager at once.
        AlarmManager.getInstance().setVolume(volume);
    }

    protected void onMusicVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!fromUser) {
            return;
        }
        float percent = (float)progress / seekBar.getMax();
        prefs.setMusicVolumePercentUi(percent);
        // Same log curve as the alarm slider, but the result is only stored and not applied to any
        // player here.
        float volume = (float) (1 - (Math.log(seekBar.getMax() + 1 - progress) / Math.log(seekBar.getMax() + 1)));
        prefs.setMusicVolumePercent(volume);
    }

    protected void onAdditionFeaturesClick() {
        PurchasesActivity_.intent(this).start();
    }

    protected void onPreventSleepClick() {
        // The row click only flips the switch; the stored value is written by whatever reacts to
        // the switch's checked change.
        switchPreventSleep.toggle();
    }

    protected void onVibrateClick() {
        switchVibrate.toggle();
    }

    protected void onVisualCueClick() {
        switchVisualCue.toggle();
    }

    protected void onMovingBackgroundClick() {
        switchMovingBackground.toggle();
    }

    protected void onSocialSharingClick() {
        switchSocialSharing.toggle();
    }

    protected void onShowMusicControlsClick() {
        switchShowMusicControls.toggle();
    }

    protected void onDefaultPlaylistClick() {
        // Opens the spinner's dropdown as if the spinner itself were tapped.
        playlistsSpinner.performClick();
    }

    protected void setPreventSleep(boolean isChecked) {
        prefs.setPreventSleep(isChecked);
    }

    protected void setSocialSharingEnabled(boolean isChecked) {
        prefs.setSocialSharingEnabled(isChecked);
    }

    protected void setVibrationEnabled(boolean isChecked) {
        prefs.setVibrationEnabled(isChecked);
    }

    protected void setShowHundredths(boolean isChecked) {
        prefs.setShowHundredthsInStopwatch(isChecked);
    }

    protected void setVisualCueEnabled(boolean isChecked) {
        prefs.setVisualCueEnabled(isChecked);
    }

    protected void setMovingBackgroundEnabled(boolean isChecked) {
        prefs.setMovingBackgroundEnabled(isChecked);
    }

    protected void setShowMusicControls(boolean isChecked) {
        prefs.setShowMusicControls(isChecked);
    }

    protected void onCountdownSoundLayoutClick() {
        countdownSoundSpinner.performClick();
    }

    protected void onIntervalCountdownSoundLayoutClick() {
        intervalSoundSpinner.performClick();
    }

    protected void onHundredthsLayoutClick() {
        switchHundredths.toggle();
    }

    protected void onInstructionsLayoutClick() {
        IntentUtils.openUrl(this, getString(R.string.url_gymboss_site));
    }

    protected void sendEmail()
    {
        // send_email_uri is a format string that takes the feedback address and subject, in that
        // order.
        Uri uri =
                Uri.parse(String.format(getString(R.string.send_email_uri), getString(R.string.feedback_email), getString(R.string.feedback_subject)));
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(uri);
        // ACTION_SENDTO with the built URI, shown in a chooser so the user picks the mail app.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_chooser_title)));
    }

}
