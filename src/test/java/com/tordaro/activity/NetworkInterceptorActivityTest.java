/*
 * Drives NetworkInterceptorActivity through its buttons and checks the status text, toasts and
 * saved rules. Persistence is tested by building a fresh activity after each change, which reloads
 * the rules from SharedPreferences through the manager. The connection tests run a local HTTP
 * server on a free loopback port and wait for the toast that the connection check posts from the
 * background.
 */
package com.tordaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tordaro.InternetAbs.NetworkInterceptorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetworkInterceptorActivityTest {
    /**
     * Kept for the first activity, so the restart test can take it through pause, stop and
     * destroy.
     */
    private ActivityController<NetworkInterceptorActivity> controller;
    private NetworkInterceptorActivity activity;
    /**
     * Started only by tests that need it and null otherwise, which tearDown checks.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: the manager singleton would otherwise keep the last test's
        // preferences.
        Field instance = NetworkInterceptorManager.class.getDeclaredField("instance");
        // The field is private and has no reset method, so it is cleared through reflection.
        instance.setAccessible(true);
        instance.set(null, null);
        // setup runs create, start and resume, so the rules are loaded and the status is shown
        // before each test body runs.
        controller = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String awaitToast() throws InterruptedException {
        // Resetting first makes the loop wait for a new toast instead of returning one from an
        // earlier step.
        ShadowToast.reset();
        click(R.id.btn_test_connection);
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds in all, and idles the main
        // looper each round so toasts posted from a background thread get shown.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private int startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            // Five bytes with one line break. The redirect test expects a length of 4 characters,
            // so the count it checks leaves out the line break.
            byte[] body = "ab\ncd".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    @Test
    public void openShowsDefaultRulesAndTestUrl() {
        // Fresh preferences make the defaults from resetToDefault appear, alongside the activity's
        // preset test URL.
        assertEquals("屏蔽URL (1):\n  https://ads.example.com\n"
                + "重定向映射 (1):\n  http://old.example.net -> https://www.example.org", status());
        assertEquals("https://www.example.com",
                ((EditText) activity.findViewById(R.id.et_test_url)).getText().toString());
    }

    @Test
    public void addAndRemoveBlockedUrlSurviveRestart() {
        click(R.id.btn_add_blocked);
        // Empty input only shows a prompt and adds nothing.
        assertEquals("请输入要屏蔽的URL", ShadowToast.getTextOfLatestToast());

        type(R.id.et_blocked_url, " http://bad.test ");
        click(R.id.btn_add_blocked);
        // The toast shows the trimmed URL, and the status check below shows the trimmed form is
        // what was stored.
        assertEquals("已添加屏蔽URL: http://bad.test", ShadowToast.getTextOfLatestToast());
        // Destroying the first activity and building another makes initialize reload the rules
        // from the saved preferences.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        // The count is 2: the default entry plus the new one. "http:" sorts before "https:"
        // because ':' comes before 's', so the new URL is listed first.
        assertTrue(status().contains("屏蔽URL (2):\n  http://bad.test\n"));

        type(R.id.et_blocked_url, "http://bad.test");
        click(R.id.btn_remove_blocked);
        assertFalse(status().contains("http://bad.test"));
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        assertFalse(status().contains("http://bad.test"));
    }

    @Test
    public void addAndRemoveRedirectSurviveRestart() {
        type(R.id.et_original_url, "http://a.test");
        click(R.id.btn_add_redirect);
        // With only the original URL typed, the redirect is refused.
        assertEquals("请输入原始URL和目标URL", ShadowToast.getTextOfLatestToast());

        type(R.id.et_target_url, "http://b.test");
        click(R.id.btn_add_redirect);
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        assertTrue(status().contains("重定向映射 (2):\n  http://a.test -> http://b.test"));

        type(R.id.et_original_url, "http://a.test");
        click(R.id.btn_remove_redirect);
        assertEquals("已移除重定向映射", ShadowToast.getTextOfLatestToast());
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        assertFalse(status().contains("http://a.test"));
    }

    @Test
    public void clearAllThenResetToDefault() {
        click(R.id.btn_clear_all);
        // No newline follows the empty blocked list, matching getStatus's format.
        assertEquals("屏蔽URL (0):\n重定向映射 (0):", status());
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        // Cleared rules stay cleared after a restart, because the saved key still exists and
        // initialize does not load the defaults.
        assertEquals("屏蔽URL (0):\n重定向映射 (0):", status());

        click(R.id.btn_reset_default);
        activity = Robolectric.buildActivity(NetworkInterceptorActivity.class).setup().get();
        // Reset restores the single default blocked URL.
        assertTrue(status().contains("(1):\n  https://ads.example.com"));
    }

    @Test
    public void showStatusReflectsRules() {
        ((TextView) activity.findViewById(R.id.tv_status)).setText("");
        click(R.id.btn_show_status);
        assertTrue(status().startsWith("屏蔽URL (1):"));
    }

    @Test
    public void testConnectionFollowsRedirectToServer() throws Exception {
        int port = startServer();
        type(R.id.et_original_url, "http://redirect.test");
        type(R.id.et_target_url, "http://127.0.0.1:" + port);
        click(R.id.btn_add_redirect);
        // The test URL starts with the redirected prefix, so the request reaches the local
        // server's /ok path.
        type(R.id.et_test_url, "http://redirect.test/ok");

        // The expected toast lists the response code, the message, the body length and the
        // rewritten URL.
        assertEquals("连接测试成功\n响应码: 200\n响应消息: OK\n响应内容长度: 4 字符"
                + "\n处理后的URL: http://127.0.0.1:" + port + "/ok", awaitToast());
    }

    @Test
    public void testConnectionBlockedFailedOrEmpty() throws Exception {
        type(R.id.et_test_url, "https://ads.example.com/banner");
        // The URL matches the default blocked prefix, so the toast reports it as blocked.
        assertEquals("请求被屏蔽: https://ads.example.com/banner", awaitToast());

        int port = startServer();
        type(R.id.et_test_url, "http://127.0.0.1:" + port + "/missing");
        // The server has no /missing context and answers with an error status, which the activity
        // reports as a failure.
        assertTrue(awaitToast().startsWith("连接测试失败: "));

        type(R.id.et_test_url, " ");
        // Blank input is rejected before any request is made.
        assertEquals("请输入测试URL", awaitToast());
    }
}
