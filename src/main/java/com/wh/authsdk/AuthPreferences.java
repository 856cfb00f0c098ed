/*
 * Singleton over one private SharedPreferences file that stores the SDK's auth record, the
 * third-party auth record and the game settings synced from the server. Each string getter returns
 * null, and the boolean returns false, when nothing was stored. Every setter saves through apply.
 * init must run with a context before any getter or setter, because that is the only place the
 * preferences field is set.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 本地缓存: 认证信息、第三方认证记录与服务端同步的游戏防沉迷配置
 */
public class AuthPreferences {
    private static final String PREFS_NAME = "wh_auth_sdk";
    private static final String KEY_AUTH_INFO = "auth_info";
    private static final String KEY_THIRD_AUTH_INFO = "dacid";
    private static final String KEY_GAME_NEED_AUTH = "game_need_auth";
    private static final String KEY_USE_THIRD = "use_third";
    private static final String KEY_FRAME_PKG = "frame_pkg";
    private static final String KEY_VISITOR_NOTICE = "visitor_notice";
    private static final String KEY_TEENAGER_NOTICE = "teenager_notice";

    private static volatile AuthPreferences instance;
    /**
     * Stays null until init runs. Every accessor reads it, so calling one before init throws a
     * NullPointerException.
     */
    private SharedPreferences mPreferences;

    public static AuthPreferences getInstance() {
        synchronized (AuthPreferences.class) {
            if (instance == null) {
                instance = new AuthPreferences();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Calling init again swaps the handle. The same file name always points to the same file.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return mPreferences.getString(key, null);
    }

    private void putString(String key, String value) {
        // apply writes asynchronously, but readers of this preferences object see the new value at
        // once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getAuthInfo() {
        return getString(KEY_AUTH_INFO);
    }

    public void setAuthInfo(String authInfo) {
        putString(KEY_AUTH_INFO, authInfo);
    }

    //第三方认证记录.
    public String getThirdAuthInfo() {
        return getString(KEY_THIRD_AUTH_INFO);
    }

    public void setThirdAuthInfo(String thirdAuthInfo) {
        putString(KEY_THIRD_AUTH_INFO, thirdAuthInfo);
    }

    //AuthInfoBean.FORCE_AUTH 或 AuthInfoBean.NO_NEED_AUTH.
    public String getGameNeedAuth() {
        return getString(KEY_GAME_NEED_AUTH);
    }

    public void setGameNeedAuth(String needAuth) {
        putString(KEY_GAME_NEED_AUTH, needAuth);
    }

    /**
     * Stays false until a sync has stored the flag.
     */
    public boolean isUseThird() {
        return mPreferences.getBoolean(KEY_USE_THIRD, false);
    }

    public void setUseThird(boolean useThird) {
        mPreferences.edit().putBoolean(KEY_USE_THIRD, useThird).apply();
    }

    public String getFramePkg() {
        return getString(KEY_FRAME_PKG);
    }

    public void setFramePkg(String framePkg) {
        putString(KEY_FRAME_PKG, framePkg);
    }

    public String getVisitorNotice() {
        return getString(KEY_VISITOR_NOTICE);
    }

    public void setVisitorNotice(String visitorNotice) {
        putString(KEY_VISITOR_NOTICE, visitorNotice);
    }

    public String getTeenagerNotice() {
        return getString(KEY_TEENAGER_NOTICE);
    }

    public void setTeenagerNotice(String teenagerNotice) {
        putString(KEY_TEENAGER_NOTICE, teenagerNotice);
    }
}
