/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment
 * (com.google.android.youtube.player), which no registry here serves. This is a stand-in: only the
 * members the app calls. Its player keeps the cued video id and shows it in the fragment's view
 * (a TextView); no video is played.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String STATE_VIDEO_ID = "youtube_video_id";

    private YouTubePlayer.OnInitializedListener listener;
    private Player player;
    /** Video id from saved state, reported as wasRestored on the next initialisation. */
    private String restoredVideoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The listener gets the player once the fragment's view is made (at once if it already is).
     * The developer key is not needed by this player.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (player != null) {
            deliver();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoredVideoId = savedInstanceState.getString(STATE_VIDEO_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        player = new Player(inflater.getContext());
        if (restoredVideoId != null) {
            player.cueVideo(restoredVideoId);
        }
        return player.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            deliver();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null && player.videoId != null) {
            outState.putString(STATE_VIDEO_ID, player.videoId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player = null;
    }

    private void deliver() {
        boolean wasRestored = restoredVideoId != null;
        restoredVideoId = null;
        listener.onInitializationSuccess(this, player, wasRestored);
    }

    private static final class Player implements YouTubePlayer {
        final TextView view;
        String videoId;
        PlayerStyle style = PlayerStyle.DEFAULT;
        boolean showFullscreenButton = true;

        Player(Context context) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.BLACK);
            view.setTextColor(Color.WHITE);
            view.setMinHeight(Math.round(180 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            view.setText(videoId);
        }
    }
}
