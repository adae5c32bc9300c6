/*
 * Stand-in for the in-app review library, which cannot be had here: its review flow completes
 * without showing anything, as the store does when it decides not to ask.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
