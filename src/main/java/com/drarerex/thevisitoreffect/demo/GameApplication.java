/*
 * Hands the application to AuthApplication right after the platform's own setup has run.
 */
package com.drarerex.thevisitoreffect.demo;

import android.app.Application;

import com.wh.authsdk.AuthApplication;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AuthApplication.attach(this);
    }
}
