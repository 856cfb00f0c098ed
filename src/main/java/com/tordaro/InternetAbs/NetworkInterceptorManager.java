/*
 * Persists the static rules of NetworkInterceptor in a private SharedPreferences file and keeps
 * the two in step. initialize loads the stored rules into NetworkInterceptor's collections, or
 * writes the defaults on first run. Each mutator changes the in-memory collections first and then
 * calls save, which rewrites both keys from the current state. Blocked URLs are stored as a string
 * set and redirects as one JSON object string.
 */
package com.tordaro.InternetAbs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络拦截配置管理
 * Keeps the rules of NetworkInterceptor in SharedPreferences, so they survive a restart.
 */
public class NetworkInterceptorManager {

    private static final String PREFS_NAME = "network_interceptor";
    private static final String KEY_BLOCKED = "blocked_urls";
    private static final String KEY_REDIRECTS = "redirect_urls";

    // 默认配置
    private static final String[] DEFAULT_BLOCKED_URLS = {"https://ads.example.com"};
    private static final String[][] DEFAULT_REDIRECTS = {{"http://old.example.net", "https://www.example.org"}};

    /**
     * The single instance for the process is created lazily by getInstance. The first caller's
     * context picks the preference file, and contexts passed later are ignored.
     */
    private static volatile NetworkInterceptorManager instance;

    private final SharedPreferences prefs;

    private NetworkInterceptorManager(Context context) {
        // Uses the application context, so the singleton does not keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static NetworkInterceptorManager getInstance(Context context) {
        synchronized (NetworkInterceptorManager.class) {
            if (instance == null) {
                instance = new NetworkInterceptorManager(context);
            }
        }
        return instance;
    }

    /**
     * Loads the saved rules, or the default rules on first use.
     */
    public void initialize() {
        // The presence of the blocked key shows that rules were saved before. A saved empty set
        // still counts, so clearAllAndSave is not undone by the defaults on the next start.
        if (!prefs.contains(KEY_BLOCKED)) {
            resetToDefault();
            return;
        }
        NetworkInterceptor.blockedUrls.clear();
        // Copies the stored set into the live set instead of keeping the returned set.
        NetworkInterceptor.blockedUrls.addAll(prefs.getStringSet(KEY_BLOCKED, new HashSet<String>()));
        NetworkInterceptor.redirectUrls.clear();
        try {
            // Redirects are stored as {original: target}, and a missing key yields an empty map.
            // If parsing fails partway, the entries already read stay in place, the rest are
            // dropped and the blocked URLs remain loaded.
            JSONObject redirects = new JSONObject(prefs.getString(KEY_REDIRECTS, "{}"));
            Iterator<String> keys = redirects.keys();
            while (keys.hasNext()) {
                String original = keys.next();
                NetworkInterceptor.redirectUrls.put(original, redirects.getString(original));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addBlockedUrlAndSave(String url) {
        NetworkInterceptor.blockedUrls.add(url);
        save();
    }

    public void removeBlockedUrlAndSave(String url) {
        NetworkInterceptor.blockedUrls.remove(url);
        save();
    }

    public void addRedirectUrlAndSave(String originalUrl, String targetUrl) {
        NetworkInterceptor.redirectUrls.put(originalUrl, targetUrl);
        save();
    }

    public void removeRedirectUrlAndSave(String originalUrl) {
        NetworkInterceptor.redirectUrls.remove(originalUrl);
        save();
    }

    public void clearAllAndSave() {
        NetworkInterceptor.blockedUrls.clear();
        NetworkInterceptor.redirectUrls.clear();
        save();
    }

    /**
     * Replaces both rule collections with the built-in defaults and saves them. Because initialize
     * calls this on first run, the blocked key exists afterwards.
     */
    public void resetToDefault() {
        NetworkInterceptor.blockedUrls.clear();
        NetworkInterceptor.blockedUrls.addAll(Arrays.asList(DEFAULT_BLOCKED_URLS));
        NetworkInterceptor.redirectUrls.clear();
        for (String[] redirect : DEFAULT_REDIRECTS) {
            NetworkInterceptor.redirectUrls.put(redirect[0], redirect[1]);
        }
        save();
    }

    public String getStatus() {
        StringBuilder status = new StringBuilder();
        status.append("屏蔽URL (").append(NetworkInterceptor.blockedUrls.size()).append("):\n");
        for (String url : NetworkInterceptor.blockedUrls) {
            status.append("  ").append(url).append('\n');
        }
        status.append("重定向映射 (").append(NetworkInterceptor.redirectUrls.size()).append("):");
        for (Map.Entry<String, String> redirect : NetworkInterceptor.redirectUrls.entrySet()) {
            status.append("\n  ").append(redirect.getKey()).append(" -> ").append(redirect.getValue());
        }
        return status.toString();
    }

    private void save() {
        // Writes snapshots of both live collections in one edit. apply writes to disk
        // asynchronously, while the in-memory rules already took effect before this call.
        prefs.edit()
                .putStringSet(KEY_BLOCKED, new HashSet<>(NetworkInterceptor.blockedUrls))
                .putString(KEY_REDIRECTS, new JSONObject(NetworkInterceptor.redirectUrls).toString())
                .apply();
    }
}
