/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult
 * (com.google.android.youtube.player), which no registry here serves. This is a stand-in: only the
 * members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why a player could not be made.
 */
public enum YouTubeInitializationResult {

    /** The player service could not be reached; the user can do nothing about it here. */
    ERROR_CONNECTING_TO_SERVICE(false);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /**
     * A dialog that tells the user this result. requestCode would come back for a recovery
     * action, which none of these results offers.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
