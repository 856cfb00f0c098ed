/*
 * Holds the cached authentication result: an auth status string, a request status code, a message
 * and a birthday. These are converted to and from the JSON kept in AuthPreferences. fromJson reads
 * the stored form, fromJsonWithIdCard reads a server reply and takes the birthday from an ID card
 * number, and toJson writes all four fields back. Adulthood is decided either by the status string
 * or by an age worked out from the birthday.
 */
package com.wh.authsdk;

import android.text.TextUtils;

import org.json.JSONObject;

/*
 * 获取认证状态后缓存在本地的数据bean对象
 * */
public class AuthInfoBean {

    public static final String FORCE_AUTH = "force_auth";
    public static final String NO_NEED_AUTH = "no_need_auth";
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED = 2;

    private String authStatus;//真实认证状态
    private int status;//接口访问状态
    private String authMsg;//认证返回的错误提示
    private String birthday;//返回的生日.

    public AuthInfoBean() {
    }

    /**
     * {@param adult 是否已认证成年人}
     * {@param birthday yyyyMMdd 格式}
     */
    public AuthInfoBean(boolean adult, String birthday) {
        // Only these two status strings are produced here; isAdultAuthed and isAdultByAuthOrAge
        // compare against the adult one.
        this.authStatus = adult ? "auth_sucess_adult" : "auth_sucess_teenage";
        this.birthday = birthday;
        this.status = STATUS_OK;
    }

    /*
     * 将字符串"null"转换为空串
     * */
    public static String normalizeStatus(String status) {
        // Null and "" pass through unchanged; only the literal text "null", which optString can
        // return for a JSON null, becomes "".
        if (TextUtils.isEmpty(status)) {
            return status;
        }

        if (status.equals("null")) {
            return "";
        }

        return status;
    }

    public static AuthInfoBean fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            AuthInfoBean authInfoBean = new AuthInfoBean();
            JSONObject jsonObject = new JSONObject(json);
            authInfoBean.authStatus = normalizeStatus(jsonObject.optString("authStatus"));
            // A missing status defaults to STATUS_OK here, while fromJsonWithIdCard defaults it to
            // 0, which isStatusOk treats as not OK.
            authInfoBean.status = jsonObject.optInt("status", STATUS_OK);
            authInfoBean.authMsg = jsonObject.optString("authMsg");
            authInfoBean.birthday = jsonObject.optString("birthday");
            return authInfoBean;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 解析认证结果，生日由身份证号得到
     */
    public static AuthInfoBean fromJsonWithIdCard(String json, String idCardNum) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            AuthInfoBean authInfoBean = new AuthInfoBean();
            JSONObject jsonObject = new JSONObject(json);
            authInfoBean.authStatus = normalizeStatus(jsonObject.optString("authStatus"));
            authInfoBean.status = jsonObject.optInt("status");
            authInfoBean.authMsg = jsonObject.optString("authMsg");

            // The reply's own birthday field is ignored; any parsing failure returns null rather
            // than a partly filled bean.
            authInfoBean.birthday = DateUtils.getBirthDayFromIdCard(idCardNum);

            return authInfoBean;
        } catch (Exception ignore) {
            return null;
        }
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("authStatus", authStatus);
            jsonObject.put("status", status);
            jsonObject.put("authMsg", authMsg);
            jsonObject.put("birthday", birthday);
            return jsonObject.toString();
        } catch (Exception ignore) {

        }
        // An empty string is returned only when building the JSON throws.
        return "";
    }

    public boolean isAdultAuthed() {
        return TextUtils.equals("auth_sucess_adult", authStatus);
    }

    public boolean isAdultByAuthOrAge() {
        if (TextUtils.equals("auth_sucess_adult", authStatus)) {
            return true;
        }
        // Falls back to age, so a bean without the adult status still counts as adult when
        // DateUtils gives 18 or more for its birthday.
        return DateUtils.getAgeFromBirthday(birthday) >= 18;
    }

    public boolean isStatusOk() {
        return status == STATUS_OK;
    }
}
