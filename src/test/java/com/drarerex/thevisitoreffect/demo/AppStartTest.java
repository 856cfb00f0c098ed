/*
 * Boots the app under Robolectric the way a device would. It checks that the launcher screen shows
 * the rule status while the auth gate raises the dialog for users without a verified name. A stub
 * auth server listens on the port from the manifest's SERVER_URL, so the SDK's network calls get
 * answers. The main looper is then pumped until a dialog appears, and the screen and dialog text
 * are printed before the assertions.
 */
package com.drarerex.thevisitoreffect.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordaro.activity.NetworkInterceptorActivity;
import com.tordaro.activity.R;
import com.wh.authsdk.AuthGateTest;
import com.wh.authsdk.AuthTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import authserver.AuthServerStub;

/** Starts the app as its host would: the Application from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Depth-first walk that collects the non-empty text of every TextView under a view, buttons
     * included, with one indented line each.
     */
    private static void print(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsFromManifestAndOpensTheGate() throws Exception {
        // Resets the auth SDK state through AuthGateTest before the app is inspected.
        AuthGateTest.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.wh.authsdk.SERVER_URL");
        AuthServerStub server = new AuthServerStub();
        // Only the port of the configured URL is used, and the stub listens on that port.
        server.start(Uri.parse(url).getPort());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(NetworkInterceptorActivity.class.getName(), launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(NetworkInterceptorActivity.class, launch).setup().get();
            // Up to 100 rounds, each advancing the main looper by 100 ms and then sleeping 50 ms.
            // This gives the background request real time to finish and its callback a chance to
            // run, and the loop stops as soon as any dialog exists.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            String status = ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
            Dialog dialog = ShadowDialog.getLatestDialog();
            StringBuilder shown = new StringBuilder("Screen status:\n" + status + "\nGate dialog:\n");
            print(dialog.getWindow().getDecorView(), shown);
            System.out.println(shown);
            // A status that starts with the blocked-list header shows that the interceptor rules
            // were loaded at launch.
            assertTrue(status.startsWith("屏蔽URL"));
            assertTrue(dialog instanceof AuthTipDialog);
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound.
            server.stop();
        }
    }
}
