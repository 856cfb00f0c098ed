/*
 * Fetches this package's auth settings and, when the call succeeds, stores them in AuthPreferences
 * while parsing. It then returns code 200 with no data.
 */
package com.wh.authsdk;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/*
 * 同步游戏防沉迷配置, 结果保存在AuthPreferences
 */
public class SyncAuthRequest extends BaseRequest {

    public SyncAuthRequest(Context context) {
        super(context);
        apiName = "v3.sdk.getGameAuthSetting";
    }

    @Override
    protected ApiResult parseResponse(String response) {
        try {
            JSONObject resultObject = new JSONObject(response).getJSONObject(apiName);
            // A server-side failure returns its code and message unchanged and leaves the stored
            // settings untouched.
            if (!resultObject.getBoolean("isSuccess")) {
                return new ApiResult<>(resultObject.optInt("code"), resultObject.getString("msg"));
            }
            JSONObject results = resultObject.getJSONObject("results");
            AuthPreferences preferences = AuthPreferences.getInstance();
            // A missing needAuth defaults to FORCE_AUTH. The other fields fall back to false or
            // empty text and overwrite the earlier values.
            preferences.setGameNeedAuth(results.optString("needAuth", AuthInfoBean.FORCE_AUTH));
            preferences.setUseThird(results.optBoolean("useThird"));
            preferences.setFramePkg(results.optString("framePkg"));
            preferences.setVisitorNotice(results.optString("visitorNotice"));
            preferences.setTeenagerNotice(results.optString("teenagerNotice"));
            // The values are stored before the callback runs, so onSuccess can read them from
            // AuthPreferences.
            return new ApiResult<>(200, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR_RESULT;
    }

    @Override
    protected void addParams(TreeMap<String, Object> params) {
        params.put("packageName", packageName);
    }
}
