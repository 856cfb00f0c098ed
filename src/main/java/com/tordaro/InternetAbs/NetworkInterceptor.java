/*
 * Holds the shared block and redirect rules and applies them to a single URL by prefix match, so
 * one call decides whether a request is dropped, rewritten or left alone.
 */
package com.tordaro.InternetAbs;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 网络拦截规则
 * A URL that starts with a blocked entry is blocked; a URL that starts with a mapped original URL
 * has that part replaced by its target. Blocking is checked first, and entries are tried in
 * alphabetical order.
 */
public class NetworkInterceptor {

    /**
     * Sorted, concurrent collections, so the manager can change rules while another thread is
     * checking a URL, and iteration follows key order.
     */
    static final ConcurrentSkipListSet<String> blockedUrls = new ConcurrentSkipListSet<>();
    static final ConcurrentSkipListMap<String, String> redirectUrls = new ConcurrentSkipListMap<>();

    /**
     * Returns null when the URL is blocked, the redirected URL when a mapping applies, otherwise
     * the URL itself.
     */
    public static String interceptRequest(String url) {
        for (String blocked : blockedUrls) {
            if (url.startsWith(blocked)) {
                return null;
            }
        }
        for (Map.Entry<String, String> redirect : redirectUrls.entrySet()) {
            if (url.startsWith(redirect.getKey())) {
                return redirect.getValue() + url.substring(redirect.getKey().length());
            }
        }
        return url;
    }
}
