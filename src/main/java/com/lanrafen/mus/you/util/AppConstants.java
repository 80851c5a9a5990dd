package com.lanrafen.mus.you.util;

/** Backend addresses, under the setting "mus.base.url" (default: the stand-in server here). */
public class AppConstants {
    public static final String BASE_URL = System.getProperty("mus.base.url", "http://127.0.0.1:8321/");
    public static final String INIT_CHECK_URL = BASE_URL + "check";
    public static final String INIT_DATA_URL = BASE_URL + "init";
    public static final String TOP_URL = BASE_URL + "top";
    public static final String TOP_URL_KO = BASE_URL + "top_ko";
    public static final String TOP_URL_JA = BASE_URL + "top_ja";
    public static final String NEW_URL = BASE_URL + "new";
    /**
     * Ends with the query key; HttpFetcher appends the encoded value.
     */
    public static final String SEARCH_URL = BASE_URL + "search?name=";
    public static final String DOWNLOAD_URL = BASE_URL + "download?id=";
    // the three tabs stay alive
    public static final int OFFSCREEN_PAGE_LIMIT = 2;
}
