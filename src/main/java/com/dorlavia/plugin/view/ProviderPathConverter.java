package com.dorlavia.plugin.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a Uri picked in the file chooser.
 */
public class ProviderPathConverter {
    /**
     * A file: Uri gives its path; a content Uri gives the file its provider names in the DATA
     * column. Any other Uri, or a provider without that column, gives null.
     */
    public static String getPath(Activity activity, Uri uri) {
        // A file: Uri needs no provider query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        // A provider may ignore the projection, so the column index is looked up rather than
        // assumed to be 0.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // The index is -1 when the column is missing, and moveToFirst is false on an empty
            // cursor. Either way the path stays null.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }
}
