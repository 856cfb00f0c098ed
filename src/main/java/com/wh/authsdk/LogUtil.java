/*
 * Writes any value to the debug log, and null becomes the text "null".
 */
package com.wh.authsdk;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
