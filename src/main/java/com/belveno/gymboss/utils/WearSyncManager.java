/*
 * Drives a phone-to-watch sync over the Wearable Data and Message APIs as a short request and
 * reply exchange. sync() records the caller's options, starts a timeout and sends either the
 * settings or a database-clear message. onMessageReceived then moves the exchange on with each
 * watch reply: after the settings it sends the clear request, and after the clear it sends the
 * timer list, until the watch reports the end. Payloads are Java-serialized into an Asset on a
 * data item, while control steps are bare message paths. All blocking connection and node calls
 * run on a cached thread pool, and syncInProgress, the activity and the option flags are state
 * that every reply reads.
 */
package com.belveno.gymboss.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.belveno.gymboss.R;
import com.belveno.gymboss.activities.BaseActivity;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.SharedPrefs;
import com.belveno.gymboss.shared.utils.Model;
import com.belveno.gymboss.shared.utils.SharedUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WearSyncManager implements GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

    /**
     * Milliseconds that sync() waits for the first watch reply before cancelSync runs.
     */
    private static final int CONNECTION_TIMEOUT = 3000;
    private ExecutorService executorService;
    private GoogleApiClient googleApiClient;
    private boolean syncInProgress;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this manager.
     */
    private Handler handler = new Handler();
    /**
     * Timeout path: it tells the user that the watch could not be reached (only when informUser is
     * set) and clears the in-progress flag. onMessageReceived removes it on any reply and nothing
     * posts it again, so only the wait for the first reply is timed.
     */
    private Runnable cancelSync = new Runnable() {
        @Override
        public void run() {
            showMessage(R.string.error_could_not_connect_wear);
            syncInProgress = false;
        }
    };

    /**
     * These three fields hold the options of the latest sync() call, and a later call overwrites
     * them.
     */
    private BaseActivity activity;
    private boolean informUser;
    private boolean syncDataBase;

    public WearSyncManager(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        // A cached pool keeps blocking connection checks and node lookups off the caller's thread
        // and reuses idle threads.
        executorService = Executors.newCachedThreadPool();
        // Connecting is asynchronous; onConnected registers the reply listener, so watch replies
        // are only heard after it has run.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks for a reconnect straight away; onConnected then registers the listener again.
        googleApiClient.connect();
    }

    /**
     * When both flags are false it returns at once and leaves syncInProgress unchanged. Settings
     * go first when requested, and the database part follows only after the watch confirms them.
     * Example: sync(true, false, true, a) skips the settings and sends the clear message at once.
     */
    public void sync(boolean informUser, boolean syncSettings, boolean syncDataBase, BaseActivity activity) {
        if (!syncDataBase && !syncSettings) {
            return;
        }

        this.activity = activity;
        this.informUser = informUser;
        this.syncDataBase = syncDataBase;
        syncInProgress = true;
        handler.postDelayed(cancelSync, CONNECTION_TIMEOUT);

        if (syncSettings) {
            sendSettingsInBackground();
        }
        else {
            sendMessageInBackground(SharedUtil.PATH_SYNC_DB_CLEAR);
        }
        // Shown as soon as the first send is queued, not when it succeeds.
        showMessage(R.string.wear_sync_initiated);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // Any reply, including one with an unknown path, ends the timeout.
        handler.removeCallbacks(cancelSync);
        if (messageEvent.getPath().equals(SharedUtil.PATH_SYNC_SETTINGS_RECEIVED)) {
            showMessage(R.string.wear_sync_settings_completed);
            // The syncDataBase flag from sync() decides whether the settings are the last step.
            if (syncDataBase) {
                sendMessageInBackground(SharedUtil.PATH_SYNC_DB_CLEAR);
            }
            else {
                syncInProgress = false;
            }
        }
        else if (messageEvent.getPath().equals(SharedUtil.PATH_SYNC_DB_BASE_CLEARED)) {
            showMessage(R.string.wear_sync_db_started);
            // The watch has emptied its store, so the full timer list is sent next; the end is
            // signalled by PATH_SYNC_DB_FINISHED.
            sendTimersInBackground();
        }
        else if (messageEvent.getPath().equals(SharedUtil.PATH_SYNC_DB_FINISHED)) {
            showMessage(R.string.wear_sync_finished);
            syncInProgress = false;
        }
        else {
            // An unrecognised path ends the sync without showing a message.
            syncInProgress = false;
        }
    }

    private void sendSettingsInBackground() {
        // Copies six preference values into a SharedPrefs object, so only these settings are sent.
        Prefs prefs = App.getPrefs();
        SharedPrefs sharedPrefs = new SharedPrefs();
        sharedPrefs.showMovingBackground = prefs.isMovingBackgroundEnabled();
        sharedPrefs.showStopwatchHundredths = prefs.isShowHundredthsInStopwatch();
        sharedPrefs.showVisualCue = prefs.isVisualCueEnabled();
        sharedPrefs.vibrate = prefs.isVibrationEnabled();
        sharedPrefs.countDownWarningType = prefs.getCountdownWarningType();
        sharedPrefs.intervalWarningType = prefs.getIntervalWarningType();

        sendDataInBackground(sharedPrefs, SharedUtil.PATH_SYNC_SETTINGS, SharedUtil.KEY_SETTINGS);
    }

    private void sendTimersInBackground() {
        Model model = new Model();

        sendDataInBackground(model.getAllTimers(), SharedUtil.PATH_SYNC_DB_TIMERS, SharedUtil.KEY_TIMERS);
    }

    private void sendDataInBackground(final Object data, String path, String key) {
        // Fails before anything is queued. Only the top object is checked; a nested field that
        // cannot be serialized surfaces as an IOException from serialize, which is logged and
        // drops the send.
        if (!(data instanceof Serializable)) {
            throw new IllegalArgumentException("Transported object must be serializable");
        }

        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        Asset asset;
        try {
            // Serialization runs on the calling thread and only the put goes to the executor. The
            // bytes travel in an Asset under key, not in the data map fields.
            asset = Asset.createFromBytes(serialize(data));
        } catch (IOException e) {
            Log.e("!!#", e.getMessage());
            e.printStackTrace();
            return;
        }
        dataMapRequest.getDataMap().putAsset(key, asset);
        final PutDataRequest request = dataMapRequest.asPutDataRequest();

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    protected void sendMessageInBackground(final String message) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker because it can block; when it returns false, the message is not
                // sent and nothing else happens.
                if (SharedUtil.blockingValidateConnection(googleApiClient)) {
                    NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

                    List<Node> nodes = result.getNodes();
                    Node senderNode = nodes.get(0);

                    // Prefer a nearby node over the first connected one
                    for (Node node : nodes) {
                        // If several nodes are nearby, the last nearby one in the list is used.
                        if (node.isNearby())
                            senderNode = node;
                    }

                    // The payload is null, so the watch tells the steps apart by path alone.
                    Wearable.MessageApi.sendMessage(googleApiClient, senderNode.getId(), message, null);
                }
            }
        });
    }

    /**
     * Every user-facing step goes through here, so with informUser false the whole sync, timeout
     * included, shows nothing.
     */
    private void showMessage(int messageId) {
        if (informUser && activity != null) {
            activity.showMessage(messageId);
        }
    }

    private void send(PutDataRequest request) {
        // Called only from the executor, because the connection check can block.
        if (SharedUtil.blockingValidateConnection(googleApiClient)) {
            Wearable.DataApi.putDataItem(googleApiClient, request);
        }
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    /**
     * Writes one object graph to memory with Java serialization and returns its bytes.
     */
    private byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);

        oos.writeObject(object);

        return outputStream.toByteArray();
    }

    /**
     * Stops listening for replies before disconnecting; nothing here reconnects, so further syncs
     * need a new manager.
     */
    public void dispose() {
        Wearable.MessageApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
    }
}
