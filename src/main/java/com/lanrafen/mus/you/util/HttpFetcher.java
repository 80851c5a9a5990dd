package com.lanrafen.mus.you.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class HttpFetcher {
    private final String url;

    public HttpFetcher(String url) {
        this.url = url;
    }

    /**
     * Returns the response body. A non-null param is URL-encoded and appended to the URL.
     * Failures and non-2xx answers throw.
     */
    public String fetch(String param) throws IOException {
        String address = param == null ? url : url + URLEncoder.encode(param, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // With the \A delimiter the whole stream is one token; an empty body has no token,
            // hence the check.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
