package com.lanrafen.mus.you.model;

/** One chart or search item from the backend, parsed with Gson. */
public class MusicItemModel {
    /**
     * Field names are the JSON keys; a missing key leaves null.
     */
    private String title;
    private String videoId;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
