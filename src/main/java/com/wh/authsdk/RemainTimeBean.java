/*
 * Parses the server's remaining-play-time reply into a time-over flag and a count of whole seconds
 * left.
 */
package com.wh.authsdk;

import android.text.TextUtils;

import org.json.JSONObject;

/*
 * 剩余时间认证结果实体类
 */
public class RemainTimeBean {

    private long remainingSeconds;// 防沉迷剩余时间(s)
    private boolean timeOver;//时间是否已超限。

    public static RemainTimeBean fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            RemainTimeBean remainTimeBean = new RemainTimeBean();
            JSONObject jsonObject = new JSONObject(json);
            // A playState of 0, or a missing one, means play time is over.
            remainTimeBean.timeOver = jsonObject.optInt("playState") == 0;
            // time is in milliseconds and is truncated, so 90500 becomes 90 seconds.
            remainTimeBean.remainingSeconds = jsonObject.optLong("time") / AuthSDK.SECOND;
            return remainTimeBean;
        } catch (Exception ignore) {
            return null;
        }
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public boolean isTimeOver() {
        return timeOver;
    }
}
