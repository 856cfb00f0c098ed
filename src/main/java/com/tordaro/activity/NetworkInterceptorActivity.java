/*
 * Shows a screen for editing the URL block list and redirect mappings held by a shared
 * NetworkInterceptorManager, and for testing one URL against them. onCreate gets the manager,
 * initializes it, binds the views, attaches the click handlers and then shows the status. Each
 * editing button calls a manager method (an AndSave variant, clearAllAndSave or resetToDefault)
 * and then refreshes the status text. The test button runs a GET request on a background thread.
 * It first asks NetworkInterceptor.interceptRequest whether the URL is blocked, then opens a
 * connection through NetworkProxy, and reports the outcome as a toast through runOnUiThread.
 * onDestroy clears the connections tracked by NetworkProxy.
 */
package com.tordaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.InternetAbs.NetworkInterceptor;
import com.tordaro.InternetAbs.NetworkInterceptorManager;
import com.tordaro.InternetAbs.NetworkProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * 网络拦截器演示Activity
 * 提供网络拦截功能的UI界面
 */
public class NetworkInterceptorActivity extends Activity {
    
    /**
     * Log tag, used only when a connection test throws.
     */
    private static final String TAG = "NetworkInterceptor";
    
    /**
     * etOriginalUrl and etTargetUrl together form one redirect pair, while etOriginalUrl alone is
     * the key when a redirect is removed.
     */
    private EditText etBlockedUrl;
    private EditText etOriginalUrl;
    private EditText etTargetUrl;
    private EditText etTestUrl;
    private TextView tvStatus;
    
    private Button btnAddBlocked;
    private Button btnRemoveBlocked;
    private Button btnAddRedirect;
    private Button btnRemoveRedirect;
    private Button btnTestConnection;
    private Button btnClearAll;
    private Button btnResetDefault;
    private Button btnShowStatus;
    
    /**
     * Assigned in onCreate before any listener is attached, so every click handler can use it
     * without a null check.
     */
    private NetworkInterceptorManager manager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initialize runs before updateStatus, so the first status text comes
        // from an initialized manager. initViews must run before setupListeners, because the
        // listeners are attached to the button fields that initViews fills.
        setContentView(R.layout.activity_network_interceptor);
        
        // 初始化拦截器管理器
        manager = NetworkInterceptorManager.getInstance(this);
        
        // 确保拦截器已初始化
        manager.initialize();
        
        // 初始化UI组件
        initViews();
        
        // 设置事件监听器
        setupListeners();
        
        // 显示当前状态
        updateStatus();
    }
    
    private void initViews() {
        // If a view id is missing from the layout, findViewById returns null, and the failure only
        // appears later, at setOnClickListener or setText.
        etBlockedUrl = findViewById(R.id.et_blocked_url);
        etOriginalUrl = findViewById(R.id.et_original_url);
        etTargetUrl = findViewById(R.id.et_target_url);
        etTestUrl = findViewById(R.id.et_test_url);
        tvStatus = findViewById(R.id.tv_status);
        
        btnAddBlocked = findViewById(R.id.btn_add_blocked);
        btnRemoveBlocked = findViewById(R.id.btn_remove_blocked);
        btnAddRedirect = findViewById(R.id.btn_add_redirect);
        btnRemoveRedirect = findViewById(R.id.btn_remove_redirect);
        btnTestConnection = findViewById(R.id.btn_test_connection);
        btnClearAll = findViewById(R.id.btn_clear_all);
        btnResetDefault = findViewById(R.id.btn_reset_default);
        btnShowStatus = findViewById(R.id.btn_show_status);
        
        // 设置默认测试URL
        etTestUrl.setText("https://www.example.com");
    }
    
    private void setupListeners() {
        // 添加屏蔽URL
        btnAddBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a field holding only spaces counts as empty and shows
                // the prompt toast without calling the manager. The field is cleared only after a
                // successful add.
                String url = etBlockedUrl.getText().toString().trim();
                if (!url.isEmpty()) {
                    manager.addBlockedUrlAndSave(url);
                    etBlockedUrl.setText("");
                    updateStatus();
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "已添加屏蔽URL: " + url, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "请输入要屏蔽的URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 移除屏蔽URL
        btnRemoveBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal reads the same field used for adding, so the text must match what was
                // entered earlier, after trimming.
                String url = etBlockedUrl.getText().toString().trim();
                if (!url.isEmpty()) {
                    manager.removeBlockedUrlAndSave(url);
                    etBlockedUrl.setText("");
                    updateStatus();
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "已移除屏蔽URL: " + url, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "请输入要移除屏蔽的URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 添加重定向
        btnAddRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String originalUrl = etOriginalUrl.getText().toString().trim();
                String targetUrl = etTargetUrl.getText().toString().trim();
                // Both fields must be non-empty. If either is empty, nothing is saved and both
                // inputs keep their text.
                if (!originalUrl.isEmpty() && !targetUrl.isEmpty()) {
                    manager.addRedirectUrlAndSave(originalUrl, targetUrl);
                    etOriginalUrl.setText("");
                    etTargetUrl.setText("");
                    updateStatus();
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "已添加重定向映射", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "请输入原始URL和目标URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 移除重定向
        btnRemoveRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String originalUrl = etOriginalUrl.getText().toString().trim();
                // Only the original URL is needed to remove a mapping, but both fields are cleared
                // afterwards.
                if (!originalUrl.isEmpty()) {
                    manager.removeRedirectUrlAndSave(originalUrl);
                    etOriginalUrl.setText("");
                    etTargetUrl.setText("");
                    updateStatus();
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "已移除重定向映射", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NetworkInterceptorActivity.this, 
                        "请输入要移除重定向的URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 测试连接
        btnTestConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testNetworkConnection();
            }
        });
        
        // 清空所有
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike resetToDefault below, this calls the saving variant, and the status is
                // refreshed right after so the screen matches the manager.
                manager.clearAllAndSave();
                updateStatus();
                Toast.makeText(NetworkInterceptorActivity.this, 
                    "已清空所有配置", Toast.LENGTH_SHORT).show();
            }
        });
        
        // 重置默认
        btnResetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.resetToDefault();
                updateStatus();
                Toast.makeText(NetworkInterceptorActivity.this, 
                    "已重置为默认配置", Toast.LENGTH_SHORT).show();
            }
        });
        
        // 显示状态
        btnShowStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus();
            }
        });
    }
    
    /**
     * The status text comes entirely from manager.getStatus(). It is refreshed after every change
     * and when the show-status button is pressed.
     */
    private void updateStatus() {
        tvStatus.setText(manager.getStatus());
    }
    
    private void testNetworkConnection() {
        // The URL is read on the UI thread and held in a final local, so the worker thread and the
        // toast runnables can capture it.
        final String testUrl = etTestUrl.getText().toString().trim();
        if (testUrl.isEmpty()) {
            Toast.makeText(this, "请输入测试URL", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 在后台线程中测试网络连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try block so that finally can disconnect it whether the
                // request succeeded, returned early or threw.
                HttpURLConnection connection = null;
                try {
                    // 使用NetworkInterceptor进行拦截处理
                    String processedUrl = NetworkInterceptor.interceptRequest(testUrl);
                    // A null result from interceptRequest is treated as blocked. The return leaves
                    // run() before any connection is made, and finally then sees a null
                    // connection.
                    if (processedUrl == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NetworkInterceptorActivity.this, 
                                    "请求被屏蔽: " + testUrl, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    
                    // 创建连接进行测试
                    connection = NetworkProxy.createInterceptedHttpConnection(testUrl);
                    
                    if (connection == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NetworkInterceptorActivity.this, 
                                    "创建连接失败", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    
                    // Both timeouts are 5000 ms. A server that stays silent longer causes an
                    // exception, which is reported by the catch block below.
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    
                    // getResponseCode sends the request. For status codes of 400 and above,
                    // HttpURLConnection.getInputStream throws an IOException, so a 404 ends in the
                    // failure toast rather than the success toast.
                    int responseCode = connection.getResponseCode();
                    String responseMessage = connection.getResponseMessage();
                    
                    // 读取响应内容
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so the reported length leaves out line
                    // breaks: a body of "ab\ncd" is reported as 4 characters.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    connection.disconnect();
                    
                    // For example, a 200 OK reply with a 1256-character body gives the lines "响应码:
                    // 200", "响应消息: OK", "响应内容长度: 1256 字符" and then the processed URL.
                    final String result = "响应码: " + responseCode + 
                        "\n响应消息: " + responseMessage + 
                        "\n响应内容长度: " + response.length() + " 字符" +
                        "\n处理后的URL: " + processedUrl;
                    
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NetworkInterceptorActivity.this, 
                                "连接测试成功\n" + result, Toast.LENGTH_LONG).show();
                        }
                    });
                    
                } catch (Exception e) {
                    // Every exception from interception, connection or reading ends here.
                    // getMessage can return null, and string concatenation then shows the text
                    // "null".
                    Log.e(TAG, "测试网络连接失败", e);
                    final String errorMsg = "连接测试失败: " + e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NetworkInterceptorActivity.this, 
                                errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // disconnect() also closes the response stream, so a failed test leaves no open socket.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    
    @Override
    protected void onDestroy() {
        // The proxy's connection list is cleared whenever this screen is destroyed, including when
        // it is recreated after a configuration change.
        super.onDestroy();
        // 清理资源
        NetworkProxy.clearInterceptedConnections();
    }
}
