/*
 * Plays one video in an embedded YouTube player. onCreate reads the video id from the launching
 * intent into videoId, then initPlayer sets up and starts the player view. Once the player reports
 * initialization and then readiness, the stored id is loaded from the start.
 */
package com.lanrafen.mus.you;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

public class DetailActivity extends AppCompatActivity implements YouTubePlayerInitListener {


    /**
     * Read by the onReady callback, so it has to be set in onCreate before initPlayer starts the
     * player.
     */
    private String videoId = "";

    private void initPlayer(){
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);

        //설정 show buttons
        youTubePlayerView.getPlayerUIController().showFullscreenButton(true);
        // Turns on the fullscreen button and the buffering indicator, and turns off the live-video
        // UI.
        youTubePlayerView.getPlayerUIController().enableLiveVideoUI(false);
        youTubePlayerView.getPlayerUIController().showBufferingProgress(true);

        // The view is found in the layout set in onCreate, so setContentView must run first.
        // Registering it as a lifecycle observer lets it receive this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        // Passing this makes onInitSuccess the callback for this player.
        youTubePlayerView.initialize(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        videoId = getIntent().getStringExtra("Y_VIDEO_ID");
        initPlayer();

    }

    @Override
    public void onInitSuccess(final YouTubePlayer player) {
        // The video is loaded only after onReady fires, not straight away in onInitSuccess.
        player.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady() {
                player.loadVideo(videoId, 0);
            }
        });
    }
}
