// Stand-in for the YouTube player library (not served by any registry): the player DetailActivity drives.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public interface YouTubePlayer {
    void addListener(AbstractYouTubePlayerListener listener);

    void loadVideo(String videoId, float startSeconds);
}
