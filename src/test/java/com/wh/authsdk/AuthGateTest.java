/*
 * Robolectric tests that drive the SDK's checks through a launched NetworkInterceptorActivity,
 * against an in-process HTTP server (AuthServerStub) listening on the port named in the app's
 * SERVER_URL meta-data. Each test first puts the SDK singletons back through reflection. It then
 * seeds AuthPreferences or the server's public fields and launches the activity. It then pumps the
 * main looper until the expected dialog, toast, cached record or server request appears. Dialogs
 * are reached through ShadowDialog and their views by visible text or hint, so wording changes in
 * the layouts break the lookups. A test that never starts the server sees every request fail.
 */
package com.wh.authsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordaro.activity.NetworkInterceptorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import authserver.AuthServerStub;
import thirdapp.ThirdAuthProviderStub;

@RunWith(RobolectricTestRunner.class)
public class AuthGateTest {
    private static final String FRAME_PKG = "com.example.frame";
    /**
     * A cached success record for a teenager born ten years before the real current date, in
     * yyyyMMdd form. It is built from LocalDate.now(), not from the server's clock, so it stays a
     * minor whatever fixClock sets.
     */
    private static final String MINOR_RECORD = "{\"status\":1,\"authStatus\":\"auth_sucess_teenage\",\"birthday\":\""
            + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own server
     * with default fields and an empty request list.
     */
    private AuthServerStub server = new AuthServerStub();
    /**
     * Guards stopServer: server.stop calls stop on an HttpServer that only start creates, so
     * stopping a server that was never started would throw.
     */
    private boolean serverStarted;

    @Before
    public void freshProcess() throws Exception {
        resetSdk();
    }

    /** The SDK's singletons outlive a test: puts them back to how a new process starts. */
    public static void resetSdk() throws Exception {
        // Members are reached by their declared names through reflection, so renaming any of them
        // in AuthSDK makes every test fail in setup with NoSuchFieldException or
        // NoSuchMethodException.
        AuthSDK sdk = AuthSDK.getInstance();
        setField(sdk, "mNeedSync", true);
        setField(sdk, "mReq", false);
        ((List<?>) getField(sdk, "mActivityList")).clear();
        java.lang.reflect.Method cancel = AuthSDK.class.getDeclaredMethod("cancelCountDown");
        cancel.setAccessible(true);
        cancel.invoke(sdk);
        DialogManager.getInstance().dismissAll();
        AuthApplication.setVS(false);
    }

    @After
    public void stopServer() {
        if (serverStarted) {
            server.stop();
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField only looks at the runtime class itself, not its superclasses, so the
        // field must be declared on exactly that class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private void startServer() throws Exception {
        // Only the port of the configured URL is used, and the server always binds to loopback.
        // The URL must carry an explicit port, because getPort gives -1 without one.
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.wh.authsdk.SERVER_URL");
        server.start(Uri.parse(url).getPort());
        serverStarted = true;
    }

    private ActivityController<NetworkInterceptorActivity> launch() {
        // setup() takes the activity through create, start and resume, and the tests rely on the
        // resume to set off the SDK's checks.
        return Robolectric.buildActivity(NetworkInterceptorActivity.class).setup();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most ten seconds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's virtual clock by 100 ms and sleeps 50 ms of real time,
        // so the server thread and background work can answer. 200 rounds give 20 s of virtual
        // time and about 10 s of real time. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long millis) throws InterruptedException {
        // Advances virtual time in 100 ms steps, rounding up: 500 gives 5 steps and 250 gives 3 (i
        // = 0, 100, 200). Tests use it to leave room for something that must not happen before
        // they assert its absence.
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Only the most recent dialog counts, so if a later dialog covers the wanted one, the wait
        // goes on and fails.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        // Depth-first search that returns the first match in child order, matching either the text
        // or the hint. The view is cast to TextView, so type must be a TextView subtype. A missing
        // hint becomes the string "null". Returns null when nothing matches, which makes click and
        // fill throw NullPointerException.
        if (type.isInstance(view) && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    private static void fill(Dialog dialog, String name, String idCard) {
        find(dialog.getWindow().getDecorView(), EditText.class, "请输入真实姓名").setText(name);
        find(dialog.getWindow().getDecorView(), EditText.class, "请输入身份证号").setText(idCard);
    }

    private static String idCard(LocalDate birthday) {
        // Region digits, the 8-digit birthday and a 3-digit sequence, followed by the check
        // character computed the same way the server checks it. For 1990-05-06 the first 17
        // characters are 11010519900506001.
        String first17 = "110105" + birthday.format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        return first17 + AuthServerStub.checkChar(first17);
    }

    private void fixClock(int dayOfMonth, int hour, int minute, int second) {
        // December 2026: the 18th is a Friday, the 14th a Monday.
        server.clock = Clock.fixed(ZonedDateTime.of(2026, 12, dayOfMonth, hour, minute, second, 0,
                ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    @Test
    public void noDialogWhenServerNeedsNoAuth() throws Exception {
        server.needAuth = AuthInfoBean.NO_NEED_AUTH;
        startServer();
        launch();
        // First waits for the fetched setting to be stored, then allows 500 ms more so that a
        // dialog shown late would still be caught.
        idleUntil(() -> AuthInfoBean.NO_NEED_AUTH.equals(AuthPreferences.getInstance().getGameNeedAuth()));
        idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void visitorTipOpensRealNameEntry() throws Exception {
        server.visitorNotice = "请先实名";
        startServer();
        launch();
        Dialog tip = awaitDialog(AuthTipDialog.class);
        assertTrue(find(tip.getWindow().getDecorView(), TextView.class, "请先实名") != null);
        click(tip, "实名认证");
        assertFalse(tip.isShowing());
        awaitDialog(RealNameDialog.class);
    }

    @Test
    public void failedRecordReopensRealNameEntry() throws Exception {
        AuthPreferences.getInstance().setAuthInfo("{\"status\":2}");
        startServer();
        launch();
        awaitDialog(RealNameDialog.class);
    }

    @Test
    public void failingServerToldAndCheckStillRuns() throws Exception {
        // The server is never started, so the settings request fails; the SDK must both report the
        // failure with a toast and still show the tip.
        launch();
        awaitDialog(AuthTipDialog.class);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minorCountsDownToTimeOver() throws Exception {
        AuthPreferences.getInstance().setAuthInfo(MINOR_RECORD);
        // Friday 20:59:58 is inside the default 20:00-21:00 window, so the server answers with
        // 2000 ms left. No dialog may appear in the first 500 ms after the request, and the
        // time-over dialog must follow once the 2 s have run out.
        fixClock(18, 20, 59, 58);
        startServer();
        launch();
        idleUntil(() -> server.requests.contains("v3.sdk.getRemainTime"));
        idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
        Dialog over = awaitDialog(TimeOverDialog.class);
        assertTrue(find(over.getWindow().getDecorView(), TextView.class, "退出游戏") != null);
    }

    @Test
    public void minorOutsidePlayWindowGetsTimeOverAtOnce() throws Exception {
        AuthPreferences.getInstance().setAuthInfo(MINOR_RECORD);
        // Monday is outside the default Friday-to-Sunday play days, so the server answers
        // playState 0 with 0 ms, and the time-over dialog must show the teenager notice at once.
        fixClock(14, 10, 0, 0);
        server.teenagerNotice = "今日不可游戏";
        startServer();
        launch();
        Dialog over = awaitDialog(TimeOverDialog.class);
        assertTrue(find(over.getWindow().getDecorView(), TextView.class, "今日不可游戏") != null);
    }

    @Test
    public void adultRealNameIsCachedAndPlaysOn() throws Exception {
        // A cached record with status 2 makes the SDK ask for real-name entry again.
        AuthPreferences.getInstance().setAuthInfo("{\"status\":2}");
        startServer();
        launch();
        Dialog dialog = awaitDialog(RealNameDialog.class);
        fill(dialog, "张三", idCard(LocalDate.of(1990, 5, 6)));
        click(dialog, "提交认证");
        idleUntil(() -> !dialog.isShowing());
        AuthInfoBean cached = AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo());
        assertTrue(cached.isStatusOk() && cached.isAdultAuthed());
        idleFor(500);
        // An adult must never be sent on to the remaining-time query.
        assertFalse(server.requests.contains("v3.sdk.getRemainTime"));
    }

    @Test
    public void minorRealNameGoesOnToRemainingTime() throws Exception {
        AuthPreferences.getInstance().setAuthInfo("{\"status\":2}");
        // With no play days, any remaining-time answer is playState 0 whatever the real day, so
        // the submission must end on the time-over dialog.
        server.playDays = EnumSet.noneOf(DayOfWeek.class);
        startServer();
        launch();
        Dialog dialog = awaitDialog(RealNameDialog.class);
        // The server's clock is not fixed here, so a birthday twelve years before today always
        // makes the server answer with a minor.
        fill(dialog, "李四", idCard(LocalDate.now().minusYears(12)));
        click(dialog, "提交认证");
        awaitDialog(TimeOverDialog.class);
        assertTrue(server.requests.contains("v3.sdk.getRemainTime"));
    }

    @Test
    public void realNameEntryRejectsEmptyAndInvalidInput() throws Exception {
        AuthPreferences.getInstance().setAuthInfo("{\"status\":2}");
        startServer();
        launch();
        Dialog dialog = awaitDialog(RealNameDialog.class);
        fill(dialog, "张三", "");
        click(dialog, "提交认证");
        assertEquals("请输入真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        // The empty ID number must be refused locally, without any real-name request reaching the
        // server.
        assertFalse(server.requests.contains("v3.sdk.addSdkAuth"));

        String valid = idCard(LocalDate.of(1990, 5, 6));
        // Replaces the valid check character with another digit ('1' if it was '0', otherwise
        // '0'), so the server answers status 2 with its message. The dialog must stay open and
        // nothing successful may be cached.
        fill(dialog, "张三", valid.substring(0, 17) + (valid.charAt(17) == '0' ? '1' : '0'));
        click(dialog, "提交认证");
        idleUntil(() -> "姓名或身份证号码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo()).isStatusOk());
    }

    @Test
    public void thirdPartyQuickAuthCachesItsRecord() throws Exception {
        server.useThird = true;
        server.framePkg = FRAME_PKG;
        startServer();
        PackageInfo frame = new PackageInfo();
        frame.packageName = FRAME_PKG;
        frame.versionCode = 2024041719;
        // The package has to look installed and its provider registered under the frame package's
        // authority before the SDK's settings fetch names that package.
        shadowOf(app.getPackageManager()).installPackage(frame);
        ThirdAuthProviderStub provider = Robolectric.setupContentProvider(ThirdAuthProviderStub.class, FRAME_PKG);
        provider.birthday = "1990-01-02";
        launch();
        Dialog dialog = awaitDialog(ThirdAuthDialog.class);
        click(dialog, "快速认证");
        AuthInfoBean cached = AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo());
        assertTrue(cached.isAdultAuthed());
        // The provider gives the birthday as 1990-01-02, and the cached record must hold it as
        // 19900102.
        assertTrue(AuthPreferences.getInstance().getAuthInfo().contains("19900102"));
    }

    @Test
    public void visibleSwitchSkipsResumeChecks() throws Exception {
        AuthApplication.setVS(true);
        startServer();
        launch();
        idleFor(2000);
        // With setVS(true), two seconds of resumed activity must bring neither a request nor a
        // dialog.
        assertTrue(server.requests.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leftDialogIsShownAgainOnNextResume() throws Exception {
        startServer();
        ActivityController<NetworkInterceptorActivity> first = launch();
        Dialog tip = awaitDialog(AuthTipDialog.class);
        // Destroying the first activity dismisses its tip, and the next launch must build a new
        // tip dialog. The server must still have received exactly one request, so the second
        // resume reuses the first answer instead of fetching again.
        first.pause().stop().destroy();
        assertFalse(tip.isShowing());
        launch();
        Dialog again = awaitDialog(AuthTipDialog.class);
        assertTrue(again != tip);
        assertEquals(1, server.requests.size());
    }
}
