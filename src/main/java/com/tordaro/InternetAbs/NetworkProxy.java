/*
 * Opens HTTP connections only after the URL has passed NetworkInterceptor's rules, and records
 * every connection it opens so that all of them can be disconnected together.
 */
package com.tordaro.InternetAbs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 经过拦截规则的网络连接
 */
public class NetworkProxy {

    /**
     * Guarded by its own monitor. Entries stay until clearInterceptedConnections runs, even after
     * callers have finished with them.
     */
    private static final List<HttpURLConnection> connections = new ArrayList<>();

    /**
     * Returns null when the URL is blocked; otherwise a tracked connection to the processed URL.
     */
    public static HttpURLConnection createInterceptedHttpConnection(String url) throws IOException {
        String processedUrl = NetworkInterceptor.interceptRequest(url);
        if (processedUrl == null) {
            return null;
        }
        // The cast needs the processed URL to use http or https. openConnection does not connect
        // yet.
        HttpURLConnection connection = (HttpURLConnection) new URL(processedUrl).openConnection();
        synchronized (connections) {
            connections.add(connection);
        }
        return connection;
    }

    public static void clearInterceptedConnections() {
        synchronized (connections) {
            for (HttpURLConnection connection : connections) {
                connection.disconnect();
            }
            connections.clear();
        }
    }
}
