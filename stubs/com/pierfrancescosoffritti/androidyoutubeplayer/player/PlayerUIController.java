// Stand-in for the YouTube player library (not served by any registry): the player's controls,
// which this stand-in does not draw.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerUIController {
    public void showFullscreenButton(boolean show) {
    }

    public void enableLiveVideoUI(boolean enable) {
    }

    public void showBufferingProgress(boolean show) {
    }
}
