/*
 * Thin pass-throughs that queue a runnable on the given Handler, either immediately or after a
 * delay in milliseconds.
 */
package com.wh.authsdk;

import android.os.Handler;

public class HandlerUtils {
    public static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
