/*
 * Holds constants shared across the app (cue timings in milliseconds, message paths, data keys and
 * a connection timeout) and three helpers: two that try to get a GoogleApiClient connected, and a
 * modulo that stays non-negative for a positive divisor.
 */
package com.belveno.gymboss.shared.utils;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.TimeUnit;

public class SharedUtil {
    //region Constants
    public static final int CUES_INTERVAL = 1000;
    public static final int CUES_DURATION = 150;
    public static final int CUES_THRESHOLD = 3000;

    private static final String PATH_PREFIX_MAIN = "/GB.";
    /**
     * Paths are built by joining prefixes, so PATH_SYNC_DB_TIMERS is "/GB.DS.T", and a check for
     * the prefix "/GB.DS." matches all four database sync paths.
     */
    public static final String PATH_PREFIX_SETTINGS_SYNC = PATH_PREFIX_MAIN + "SS.";
    public static final String PATH_SYNC_SETTINGS = PATH_PREFIX_SETTINGS_SYNC + "S";
    public static final String PATH_SYNC_SETTINGS_RECEIVED = PATH_PREFIX_SETTINGS_SYNC + "F";
    public static final String PATH_PREFIX_DB_SYNC = PATH_PREFIX_MAIN + "DS.";
    public static final String PATH_SYNC_DB_CLEAR = PATH_PREFIX_DB_SYNC + "CB";
    public static final String PATH_SYNC_DB_BASE_CLEARED = PATH_PREFIX_DB_SYNC + "BC";
    public static final String PATH_SYNC_DB_TIMERS = PATH_PREFIX_DB_SYNC + "T";
    public static final String PATH_SYNC_DB_FINISHED = PATH_PREFIX_DB_SYNC + "F";
    public static final String PATH_PREFIX_MUSIC_CMD = PATH_PREFIX_MAIN + "M.";
    public static final String PATH_PREFIX_MUSIC_STATE = PATH_PREFIX_MAIN + "MS.";
    public static final String PATH_MUSIC_CMD_START = PATH_PREFIX_MUSIC_CMD + "S";
    public static final String PATH_MUSIC_CMD_PAUSE = PATH_PREFIX_MUSIC_CMD + "PA";
    public static final String PATH_MUSIC_CMD_RESUME = PATH_PREFIX_MUSIC_CMD + "R";
    public static final String PATH_MUSIC_CMD_NEXT = PATH_PREFIX_MUSIC_CMD + "N";
    public static final String PATH_MUSIC_CMD_PREV = PATH_PREFIX_MUSIC_CMD + "PR";
    public static final String PATH_MUSIC_STATE_PAUSED = PATH_PREFIX_MUSIC_STATE + "PA";
    public static final String PATH_MUSIC_STATE_PLAYING = PATH_PREFIX_MUSIC_STATE + "PL";

    public static final String KEY_SETTINGS = "KEY_SETTINGS";
    public static final String KEY_TIMERS = "KEY_TIMERS";

    public static final int CLIENT_CONNECTION_TIMEOUT = 15000;

    public static final long SERIAL_VERSION_UID_FOR_MODEL = 1L;

    public static final String ID_SEPARATOR = ".";
    //endregion

    //region Methods
    public static boolean validateConnection(GoogleApiClient googleApiClient) {
        // connect() does not wait for the connection, so a client that was not yet connected
        // usually makes this return false; a later call can then return true.
        if (!googleApiClient.isConnected())
            googleApiClient.connect();
        return googleApiClient.isConnected();
    }

    /**
     * Blocks the calling thread for up to CLIENT_CONNECTION_TIMEOUT (15 s) and returns whether
     * that attempt succeeded.
     */
    public static boolean blockingValidateConnection(GoogleApiClient googleApiClient) {
        if(!googleApiClient.isConnected())
            return googleApiClient.blockingConnect(CLIENT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).isSuccess();
        else
            return true;
    }

    public static long mod(long a, long b) {
        // Java's % keeps the dividend's sign, so -1 % 3 is -1, and adding b gives 2. For a
        // positive b the result lies in 0..b-1; b = 0 throws ArithmeticException.
        long modulus = a % b;
        return (modulus < 0) ? modulus + b : modulus;
    }
    //endregion
}
