// Stand-in for the YouTube player library (not served by any registry).
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }
}
