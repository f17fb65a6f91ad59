/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer
 * (com.google.android.youtube.player), which no registry here serves. This is a stand-in: only the
 * members the app calls. The player made by YouTubePlayerSupportFragment keeps the cued video and
 * shows its id; it plays nothing.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        MINIMAL
    }

    /**
     * Gives a player to an OnInitializedListener.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        /**
         * @param wasRestored true when the player came back from saved state with its video
         */
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    /**
     * Loads the video with this id without playing it.
     */
    void cueVideo(String videoId);
}
