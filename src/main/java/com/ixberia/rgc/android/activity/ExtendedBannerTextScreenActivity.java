/*
 * Turns a banner text screen into a YouTube screen when its layout key equals LAYOUT_KEY_YOUTUBE,
 * ignoring case. onCreate reads the VIDEO link, extracts a video id and places a player fragment
 * in the additionalContent container. It also turns the details button into a link that opens the
 * raw video address. The activity is the player's initialization listener: on success it cues the
 * video, and on failure it either shows a recovery dialog, falls back to YoutubeActivity, or shows
 * an error. videoId and video are set in onCreate and read later by these callbacks.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.WebScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtendedBannerTextScreenActivity extends BannerTextScreenActivity
        implements YouTubePlayer.OnInitializedListener {

    private static final String TAG = "YoutubeActivity";
    private static final String PROPERTY_KEY_VIDEO = "VIDEO";
    private static final int RECOVERY_DIALOG_REQUEST = 124;
    private static final String LAYOUT_KEY_YOUTUBE = "kConfigGefMuster";

    private YouTubePlayerSupportFragment youTubePlayerFragment;

    private String videoId;
    private String video;

    /**
     * The lookbehind requires "watch?v=", "/videos/", "v/" or "embed/" before the match, and the
     * match stops at the first '#', '&' or '?'; for example, a link ending in "watch?v=abc123&t=5"
     * yields "abc123".
     */
    private Pattern YOUTUBE_LINK_PATTERN =
            Pattern.compile("(?<=watch\\?v=|/videos/|v\\/|embed\\/)[^#\\&\\?]*");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String layoutKey = bts.getLayoutKey();

        if (layoutKey != null && layoutKey.equalsIgnoreCase(LAYOUT_KEY_YOUTUBE)) {
            video = (String) bts.getProperties().get(PROPERTY_KEY_VIDEO);

            Matcher matcher = YOUTUBE_LINK_PATTERN.matcher(video);
            // The player is only created when an id was found, but the details button below is set
            // up in either case.
            if (matcher.find()) {
                videoId = matcher.group();

                youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                // The outcome arrives later in onInitializationSuccess or onInitializationFailure
                // on this activity.
                youTubePlayerFragment.initialize(RGCApplication.YOUTUBE_DEVELOPER_KEY, this);

                getSupportFragmentManager().beginTransaction().replace(R.id.additionalContent,
                        youTubePlayerFragment).commit();
            }


            Button details = (Button) findViewById(R.id.detailsButtonBTS);

            details.setText(R.string.video_on_youtube);
            // The button opens the full video link, not the extracted id, through the inherited
            // doAction.
            final WebScreen webScreen = new WebScreen();
            webScreen.setUrl(video);
            details.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doAction(webScreen);
                }
            });
            details.setVisibility(View.VISIBLE);

            // A value of 0 means no app-wide resource is configured, so the layout's own styling
            // is kept.
            if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) {
                details.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
            }
            if (RGCApplication.RES_BUTTON != 0) {
                details.setBackgroundResource(RGCApplication.RES_BUTTON);
            }

        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // A restored player keeps its earlier state, so the container and cued video are only set
        // up on a fresh initialization.
        if (!wasRestored) {
            findViewById(R.id.additionalContent).setVisibility(View.VISIBLE);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.setShowFullscreenButton(false);
            // cueVideo loads the video without starting playback.
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The error dialog reports back through onActivityResult with RECOVERY_DIALOG_REQUEST.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else if (result == YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE) {
            // When the service cannot be reached, the link is handed to YoutubeActivity under the
            // same VIDEO key.
            Intent intent = new Intent(this, YoutubeActivity.class);
            intent.putExtra(PROPERTY_KEY_VIDEO, video);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.errorLoadingData, Toast.LENGTH_LONG).show();
            Log.e(TAG, result.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the recovery dialog, the same fragment is initialized again with the same key and
        // listener; other request codes are ignored here.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(RGCApplication.YOUTUBE_DEVELOPER_KEY, this);
        }
    }

    /**
     * This is null when no video id matched in onCreate.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerFragment;
    }

}
