/*
 * Stand-in for the content provider of the third-party app that AuthProviderHelper queries (another
 * app that can't be had here). It answers the path and the columns the SDK asks for, named as
 * StreamDecoder hands them back (undecoded), with the record that it was given. Tests register it
 * with Robolectric under the frame package's authority.
 */
package thirdapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ThirdAuthProviderStub extends ContentProvider {
    private static final String PATH = "agpvkdkacvkml";
    private static final String[] COLUMNS = {"kq]cwvj", "cwvj]qvcvwq", "`kpvjfc{"};

    public int status = 1;
    public int authStatus = 1;
    public String birthday = "";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!PATH.equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(new Object[]{status, authStatus, birthday});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
