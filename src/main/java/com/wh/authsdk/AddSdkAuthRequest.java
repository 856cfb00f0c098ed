/*
 * Submits a user's real name and ID card number as one named API call and turns the reply into an
 * ApiResult carrying an AuthInfoBean. addParams fills the request parameters from the two fields.
 * parseResponse reads the reply object stored under apiName. On success it also saves the raw
 * results string in AuthPreferences, so later status checks read the cached value.
 */
package com.wh.authsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import org.json.JSONObject;

/*
 * 实名认证请求
 */
public class AddSdkAuthRequest extends BaseRequest {
    private String realName;
    private String idCardNumber;

    public AddSdkAuthRequest(Context context, String realName, String idCardNumber) {
        super(context);
        this.realName = realName;
        this.idCardNumber = idCardNumber;
        // apiName is also the key of the reply object that parseResponse looks up, so the two must
        // stay in step.
        apiName = "v3.sdk.addSdkAuth";
    }

    @Override
    protected ApiResult parseResponse(String response) {
        try {
            JSONObject dataObject = new JSONObject(response);
            JSONObject resultObject = dataObject.getJSONObject(apiName);
            int code = resultObject.optInt("code");
            String msg = resultObject.getString("msg");

            // getString("msg") and getBoolean("isSuccess") throw when a key is absent, which ends
            // in the catch and returns ERROR_RESULT; a missing code just becomes 0.
            if (resultObject.getBoolean("isSuccess")) {
                String results = resultObject.optString("results");
                // The results string is cached before it is parsed, even when it is empty.
                AuthPreferences.getInstance().setAuthInfo(results);
                AuthInfoBean authInfoBean;
                if (TextUtils.isEmpty(results)) {
                    authInfoBean = new AuthInfoBean();
                } else {
                    // The birthday comes from the idCardNumber held by this request, not from the
                    // reply, so calling setIdCardNumber changes the birthday of the bean built
                    // here.
                    authInfoBean = AuthInfoBean.fromJsonWithIdCard(results, idCardNumber);
                }
                // Success is reported as code 200 whatever code the reply carried.
                return new ApiResult<>(200, authInfoBean);
            } else {
                return new ApiResult<>(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR_RESULT;
    }

    @Override
    protected void addParams(TreeMap<String, Object> params) {
        // If encode throws, both fields are sent as plain text and the encode flag false marks
        // which form the server received.
        try {
            params.put("id_card_number", encode(idCardNumber));
            params.put("real_name", encode(realName));
            params.put("encode", true);
        } catch (Exception e) {
            params.put("id_card_number", idCardNumber);
            params.put("real_name", realName);
            params.put("encode", false);
        }
        params.put("packageName", packageName);
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
