// Stand-in for the YouTube player library (not served by any registry). A plain player view: a
// WebView that loads the video's embed page for the given id and start second.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer, LifecycleObserver {
    private final WebView webView;
    private final PlayerUIController controller = new PlayerUIController();
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<AbstractYouTubePlayerListener>();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView);
    }

    public PlayerUIController getPlayerUIController() {
        return controller;
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        // In this stub, success and onReady fire at once and handleNetworkEvents is ignored,
        // unlike the library, which reports readiness only after its web player has loaded.
        initListener.onInitSuccess(this);
        for (AbstractYouTubePlayerListener listener : listeners) {
            listener.onReady();
        }
    }

    @Override
    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1&start=" + (int) startSeconds);
    }
}
