/*
 * Plays one YouTube video whose id is taken from a link passed in under PROPERTY_KEY_VIDEO,
 * through a YouTube player fragment placed into the content view. onCreate pulls the id out of the
 * link and starts the fragment's initialization, with this activity as the listener. The player
 * library then calls onInitializationSuccess, which cues the video, or onInitializationFailure. A
 * recoverable failure shows the library's dialog, and its result comes back through
 * onActivityResult, which initializes the fragment again. The raw link is kept in the saved state
 * so that a recreated activity parses it again.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    public static final String PROPERTY_KEY_VIDEO = "VIDEO";
    private static final String TAG = "YoutubeActivity";

    private static final int RECOVERY_DIALOG_REQUEST = 124;

    private String video;
    private String videoId;

    /**
     * Matches only the id, because the lookbehind consumes the marker before it; the id runs until
     * '#', '&' or '?'. For example, "watch?v=abc123&t=10" gives "abc123".
     */
    private Pattern YOUTUBE_LINK_PATTERN = Pattern.compile("(?<=watch\\?v=|/videos/|v\\/|embed\\/)[^#\\&\\?]*");

    private YouTubePlayerSupportFragment youTubePlayerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube);

        // On recreation the link comes from the state saved in onSaveInstanceState rather than
        // from the launching intent.
        final Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        video = extras.getString(PROPERTY_KEY_VIDEO);

        if (video != null) {
            final Matcher matcher = YOUTUBE_LINK_PATTERN.matcher(video);
            // find() takes the first match anywhere in the string, so the link may carry any
            // prefix before the marker.
            if (matcher.find()) {
                videoId = matcher.group();
                youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                youTubePlayerFragment.initialize(RGCApplication.YOUTUBE_DEVELOPER_KEY, this);

                getSupportFragmentManager().beginTransaction().replace(R.id.content, youTubePlayerFragment).commit();

                // Returning here skips the finish() below, which is reached only when there is no
                // link or no id.
                return;
            }
        }

        // video is missing or no video id was found in it
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the raw link is saved; videoId and the fragment are rebuilt from it in onCreate.
        outState.putString(PROPERTY_KEY_VIDEO, video);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true the player has brought back its own state, so cueing again
        // would restart it; the style and the cue are applied only on a fresh start.
        if (!wasRestored) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            player.setShowFullscreenButton(true);
            // cueVideo loads the video without starting playback.
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        if (error.isUserRecoverableError()) {
            // The dialog's result arrives in onActivityResult with RECOVERY_DIALOG_REQUEST as the
            // request code.
            error.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, R.string.errorLoadingData, Toast.LENGTH_LONG).show();
            Log.e(TAG, error.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(RGCApplication.YOUTUBE_DEVELOPER_KEY, this);
        }
    }

    /**
     * Returns the same fragment made in onCreate, so a retry initializes that player and does not
     * create a new one.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerFragment;
    }
}
