/*
 * Keeps the application context in a static field and, on attach, hands it to AuthPreferences,
 * DisplayUtils and AuthSDK, in that order. It also carries a flag that makes AuthSDK skip its
 * resume checks.
 */
package com.wh.authsdk;

import android.content.Context;

public class AuthApplication {
    private static Context mApplication;

    private static volatile AuthApplication instance = null;

    private boolean vsEnabled;

    public static void attach(Context context) {
        LogUtil.log("AuthSDK", "attach");
        // Only the application context is stored, so an Activity passed in is not kept by this
        // class.
        AuthApplication.getIns().attachBaseContext(context.getApplicationContext());
        AuthApplication.getIns().onCreate();
    }

    public static AuthApplication getIns() {
        synchronized (AuthApplication.class) {
            if (instance == null) {
                instance = new AuthApplication();
            }
        }
        return instance;
    }

    public static void setVS(boolean isVS) {
        AuthApplication.getIns().vsEnabled = isVS;
    }

    protected void attachBaseContext(Context application) {
        mApplication = application;
    }

    public boolean isVs() {
        return vsEnabled;
    }

    public void onCreate() {
        AuthPreferences.getInstance().init(mApplication);
        DisplayUtils.getInstance().init(mApplication);
        AuthSDK.getInstance().init(mApplication);
    }
}
