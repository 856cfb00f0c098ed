/*
 * Reads an authentication result from a content provider published by another installed app, whose
 * package name comes from AuthPreferences, and caches it as third-party auth info. The provider is
 * queried only when that app's versionCode is above VERSION_CODE. If the first query returns no
 * cursor, the app is opened with a view intent, the calling thread sleeps one second, and the
 * query is tried again. A row whose status column is 1 becomes an AuthInfoBean saved through
 * setThirdAuthInfo. Any other outcome leaves the cached value as it was.
 */
package com.wh.authsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;

public class AuthProviderHelper {
    private static final int VERSION_CODE = 2024041718;

    @SuppressLint("Range")
    private static final int getIntColumn(Cursor cursor, String name) {
        // -1 is returned when the column is missing or unreadable, and it never equals the 1 that
        // queryAuthInfo checks for.
        int value = -1;
        try {
            value = cursor.getInt(cursor.getColumnIndex(name));
        } catch (Exception ignore) {
        }
        return value;
    }

    @SuppressLint("Range")
    private static final String getStringColumn(Cursor cursor, String name) {
        String value = null;
        try {
            value = cursor.getString(cursor.getColumnIndex(name));
        } catch (Exception ignore) {
        }
        return value;
    }

    private static boolean isVersionSupported(Context context, String pkg) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            // The comparison is strictly greater, so an app at exactly VERSION_CODE counts as
            // unsupported; a missing package also gives false.
            result = packageInfo.versionCode > VERSION_CODE;
        } catch (Exception e) {
        }
        return result;
    }

    public static void queryAuthInfo() {
        String pkg = AuthPreferences.getInstance().getFramePkg();
        Context context = AuthSDK.getInstance().getCurrentContext();
        if (!isVersionSupported(context, pkg)) {
            return;
        }

        try {
            Uri uri = new Uri.Builder()
                    .scheme("content")
                    .authority(pkg)
                    .path(StreamDecoder.decode(new ByteArrayInputStream("agpvkdkacvkml".getBytes())))
                    .build();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                LogUtil.log("AuthSDK", "process not exist");
                try {
                    String viewUri = StreamDecoder.decode(new ByteArrayInputStream("ecogjgnrgp8--kltmig]mln{".getBytes()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewUri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(pkg);
                    context.startActivity(intent);
                    // Waits one second so the launched app has time to start before the second
                    // query.
                    Thread.sleep(AuthSDK.SECOND);
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {
                String column = StreamDecoder.decode(new ByteArrayInputStream("kq]cwvj".getBytes()));
                int status = getIntColumn(cursor, column);
                // Only a status of 1 is acted on; the auth status column of 1 then marks the user
                // as adult.
                if (status == 1) {
                    column = StreamDecoder.decode(new ByteArrayInputStream("cwvj]qvcvwq".getBytes()));
                    int authStatus = getIntColumn(cursor, column);
                    column = StreamDecoder.decode(new ByteArrayInputStream("`kpvjfc{".getBytes()));
                    String birthday = getStringColumn(cursor, column);
                    // Dashes are stripped, so 2000-01-02 becomes 20000102, the yyyyMMdd form
                    // AuthInfoBean documents; a missing birthday becomes "".
                    AuthInfoBean authInfoBean = new AuthInfoBean(authStatus == 1, birthday != null ? birthday.replaceAll("-", "") : "");
                    AuthPreferences.getInstance().setThirdAuthInfo(authInfoBean.toJson());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
