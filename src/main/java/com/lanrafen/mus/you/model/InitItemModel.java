/*
 * Holds the backend's init data, which Gson fills from JSON by matching field names to keys, so
 * renaming a field (the spelling included) leaves that key unread. Keys absent from the JSON leave
 * Java defaults: 0, false or null.
 */
package com.lanrafen.mus.you.model;

/** Init data from the backend, parsed with Gson. */
public class InitItemModel {
    private int appVersion;
    private boolean newPakageVersion;
    private String newPakageVersionMent;
    private String pakageUrl;
    private String banAd;
    private String initAd;
    private boolean recomend;
    private String recomendUrl;
    private String recomendMent;
    private String playerUrl;

    public int getAppVersion() {
        return appVersion;
    }

    public boolean isNewPakageVersion() {
        return newPakageVersion;
    }

    public String getNewPakageVersionMent() {
        return newPakageVersionMent;
    }

    public String getPakageUrl() {
        return pakageUrl;
    }

    public String getBanAd() {
        return banAd;
    }

    public String getInitAd() {
        return initAd;
    }

    public boolean isRecomend() {
        return recomend;
    }

    public String getRecomendUrl() {
        return recomendUrl;
    }

    public String getRecomendMent() {
        return recomendMent;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }
}
