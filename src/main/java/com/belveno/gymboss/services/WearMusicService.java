/*
 * Bridges music commands arriving over the Wearable message API to the shared PlaylistManager and
 * reports the playback state back. onCreate loads the saved playlist through refreshPlaylist, then
 * builds and connects a GoogleApiClient; the service starts receiving messages only after
 * onConnected adds it as a listener. A command path is skipped if its trailing index repeats the
 * last one handled, otherwise it is dispatched to previous, start, pause, resume or next. After
 * that the current state goes back as a paused or playing path through sendMessage, which targets
 * one connected node. PlaylistManager state changes also produce state messages, and onDestroy
 * removes the registrations made in onCreate and onConnected.
 */
package com.belveno.gymboss.services;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.belveno.gymboss.shared.model.Playlist;
import com.belveno.gymboss.shared.model.Song;
import com.belveno.gymboss.shared.utils.SharedUtil;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.utils.Prefs_;

import java.util.List;

public class WearMusicService extends WearableListenerService implements PlaylistManager.EventListener, GoogleApiClient.ConnectionCallbacks {

    private static String LOG_TAG = "WearMusicService";

    private Playlist playlist;

    private PlaylistManager playlistManager;

    private GoogleApiClient googleApiClient;

    /**
     * Static, so the last handled index survives a new service instance in the same process; -1
     * means no command has been handled yet.
     */
    private static int lastCmdIndex = -1;

    private Prefs prefs;

    private void log(String message) {
        Log.e(LOG_TAG, message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        refreshPlaylist();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        googleApiClient.connect();
        log("lccreated");
    }

    @Override
    public void onDestroy() {
        // Leaves what onCreate joined, so nothing calls the destroyed service.
        Wearable.MessageApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
        if (playlistManager != null) playlistManager.unregisterListener(this);
        super.onDestroy();
        log("lcdestroyed");

    }

    /**
     * Builds a Playlist from the id stored in Prefs. If it has no songs or the query failed, the
     * stored id is reset and playlistManager keeps its old value, which is null on first start.
     * Otherwise the existing PlaylistManager singleton is reused and this service registered on
     * it, or a new manager is constructed from this playlist and service.
     */
    private void refreshPlaylist() {
        prefs = Prefs_.getInstance_(getApplicationContext());
        playlist = new Playlist(this, prefs.getUserPlaylist());
        if (!playlist.isValid()) {
            prefs.resetUserPlaylist();
            return;
        }
        playlistManager = PlaylistManager.getInstance();
        if (playlistManager == null) {
            playlistManager = new PlaylistManager(playlist, this);
        } else {
            playlistManager.registerListener(this);
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        log("d1 message received: " + path);
        // Commands end with an index; a repeat of the last handled index is ignored
        if (!isPlaylistValid() || path.endsWith(SharedUtil.ID_SEPARATOR + lastCmdIndex)) {
            log("d1 message skipped, lastcmdindex = " + lastCmdIndex);
            return;
        } else {
            log("d1 message NOT skipped, lastcmdindex = " + lastCmdIndex);
        }
        if (path.startsWith(SharedUtil.PATH_PREFIX_MUSIC_CMD)) {
            // Takes the text after the last separator; for a path ending in the separator and 7,
            // indexStr is "7", and a later path with that ending is skipped by the check above. A
            // non-numeric suffix makes parseInt throw NumberFormatException.
            String indexStr = path.substring(path.lastIndexOf(SharedUtil.ID_SEPARATOR) + 1);
            if (indexStr.length() > 0) {
                lastCmdIndex = Integer.parseInt(indexStr);
                log("d1 message changing lastcmdindex = " + lastCmdIndex);
            }
            // These are separate if statements rather than else-if, so a path that starts with
            // several command constants runs each matching command in this order.
            if (path.startsWith(SharedUtil.PATH_MUSIC_CMD_PREV)) {
                playlistManager.previous();
                log("d1 message previous called");
            }
            if (path.startsWith(SharedUtil.PATH_MUSIC_CMD_START)) {
                playlistManager.start();
                log("d1 message start called");
            }
            if (path.startsWith(SharedUtil.PATH_MUSIC_CMD_PAUSE)) {
                playlistManager.pause();
                log("d1 message pause called");
            }
            if (path.startsWith(SharedUtil.PATH_MUSIC_CMD_RESUME)) {
                playlistManager.resume();
                log("d1 message resume called");
            }
            if (path.startsWith(SharedUtil.PATH_MUSIC_CMD_NEXT)) {
                playlistManager.next();
                log("d1 message next called");
            }
        }
        // Runs for every message that passes the guard, including non-command paths, so any
        // message gets the current state in reply; NONE is reported as paused.
        switch (playlistManager.getState()) {
            case NONE:
            case PAUSED:
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PAUSED);
                break;
            case PLAYING:
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PLAYING);
                break;
        }
    }

    /**
     * Returns without sending when SharedUtil.validateConnection rejects the client; otherwise the
     * node lookup is asynchronous and the message, with no payload, is sent from the callback.
     */
    protected void sendMessage(final String path) {
        if (!SharedUtil.validateConnection(googleApiClient)) {
            log("connection not valid");
            return;
        }
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                List<Node> nodes = result.getNodes();
                if (nodes.size() == 0) {
                    return;
                }
                // Prefer a nearby node, otherwise use the first one
                Node node = nodes.get(0);
                // When several nodes are nearby, the last one in the list is chosen.
                for (Node curNode : nodes) {
                    if (curNode.isNearby()) {
                        node = curNode;
                    }
                }
                log("message sent: " + path);
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, null);
            }
        });
    }

    /**
     * Maps the new state to a path: only PLAYING reports playing, NONE, PAUSED and any other state
     * report paused.
     */
    @Override
    public void onStateChanged(PlaylistManager.State state) {
        String res = SharedUtil.PATH_MUSIC_STATE_PAUSED;
        switch (state) {
            case NONE:
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PAUSED);
                break;
            case PAUSED:
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PAUSED);
                break;
            case PLAYING:
                res = SharedUtil.PATH_MUSIC_STATE_PLAYING;
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PLAYING);
                break;
            default:
                sendMessage(SharedUtil.PATH_MUSIC_STATE_PAUSED);
        }
        sendMessage(res);
    }

    @Override
    public void onSongChanged(Song song) {

    }

    /**
     * playlist is assigned by refreshPlaylist during onCreate, so this relies on onCreate having
     * run.
     */
    private boolean isPlaylistValid() {
        return playlist.isValid();
    }

    /**
     * The listener is added only once the client is connected; onDestroy removes it.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(googleApiClient, this);
    }

    /**
     * Pauses playback while the link is down and asks to reconnect; onConnected then adds the
     * listener again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (playlistManager != null) {
            playlistManager.pause();
        }
        googleApiClient.connect();
    }
}
