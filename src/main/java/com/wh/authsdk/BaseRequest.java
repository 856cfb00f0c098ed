/*
 * Runs one server call off the main thread and delivers its result on the main thread. A subclass
 * sets apiName and fills the params, and execute posts them and passes the body to the subclass's
 * parseResponse, which builds an ApiResult. Any exception along the way collapses to ERROR_RESULT
 * with code -1. request sends code 200 to onSuccess and every other code to onFailure.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TreeMap;

/*
 * 网络请求基类: 在子线程请求服务端, 结果回调到主线程
 * The server's address is the app's meta-data SERVER_URL; the request is a POST of the params as
 * JSON to that address followed by the api name.
 */
public abstract class BaseRequest {
    private static final String SERVER_URL = "com.wh.authsdk.SERVER_URL";
    /**
     * Shared failure result whose data is a message meant for the user, so onFailure can show it
     * directly.
     */
    protected static final ApiResult ERROR_RESULT = new ApiResult<>(-1, "网络异常，请稍后重试");

    /**
     * Set by each subclass constructor and appended to the server URL. In the subclasses shown, it
     * is also the top-level key of the response JSON.
     */
    protected String apiName;
    protected String packageName;
    private Context mContext;
    private RequestCallback mCallback;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread ran
     * execute.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void onSuccess(Object response);

        void onFailure(int resultCode, String resultMsg);
    }

    public BaseRequest(Context context) {
        mContext = context;
        packageName = context.getPackageName();
    }

    protected abstract ApiResult parseResponse(String response);

    protected abstract void addParams(TreeMap<String, Object> params);

    //请求协议要求的编码(Base64), 由服务端还原.
    protected String encode(String value) throws Exception {
        return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public void setCallback(RequestCallback callback) {
        mCallback = callback;
    }

    /**
     * Each call makes a fresh round trip. The callback is read on the main thread when the result
     * arrives, so a callback set after request() but before delivery is still used.
     */
    public void request() {
        ThreadPoolManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = execute();
                HandlerUtils.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback == null) {
                            return;
                        }
                        // Example: ApiResult(500, "msg") becomes onFailure(500, "msg"). A failure
                        // with null data is passed on as the text "null".
                        if (result.getCode() == 200) {
                            mCallback.onSuccess(result.getData());
                        } else {
                            mCallback.onFailure(result.getCode(), String.valueOf(result.getData()));
                        }
                    }
                });
            }
        });
    }

    private ApiResult execute() {
        HttpURLConnection connection = null;
        try {
            // Params are collected sorted by name before they are serialized as the JSON body.
            TreeMap<String, Object> params = new TreeMap<>();
            addParams(params);
            // The address is read from manifest meta-data on every call. A missing entry leads to
            // an exception, which ends in ERROR_RESULT.
            String serverUrl = mContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(SERVER_URL);
            connection = (HttpURLConnection) new URL(serverUrl + apiName).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject(params).toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes the scanner return the whole body as one token, and an empty
            // body gives an empty string. An error status makes getInputStream throw, which also
            // ends in ERROR_RESULT.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            LogUtil.log("AuthSDK", apiName + " " + response);
            return parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on every path, whether parsing succeeded or an exception was caught.
                connection.disconnect();
            }
        }
        return ERROR_RESULT;
    }
}
