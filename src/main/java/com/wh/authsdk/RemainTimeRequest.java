/*
 * Asks the server for this package's remaining play time and turns the reply into a
 * RemainTimeBean.
 */
package com.wh.authsdk;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/*
 * 请求未成年人剩余游戏时间
 */
public class RemainTimeRequest extends BaseRequest {

    public RemainTimeRequest(Context context) {
        super(context);
        apiName = "v3.sdk.getRemainTime";
    }

    @Override
    protected ApiResult parseResponse(String response) {
        try {
            // The reply is wrapped in an object keyed by the api name. A missing key or malformed
            // JSON falls through to ERROR_RESULT.
            JSONObject resultObject = new JSONObject(response).getJSONObject(apiName);
            if (!resultObject.getBoolean("isSuccess")) {
                return new ApiResult<>(resultObject.optInt("code"), resultObject.getString("msg"));
            }
            // The results field is passed on as text, and RemainTimeBean parses it.
            return new ApiResult<>(200, RemainTimeBean.fromJson(resultObject.optString("results")));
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
