/*
 * Resolves a Uri to a filesystem path: a "file" Uri gives its path directly, and any other Uri is
 * queried through the ContentResolver for the media DATA column, returning the first row's value.
 */
package com.lanvero.taobao.bookstore.read.pdf.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PdfFilePathUri {
    
    public static String retrieve(ContentResolver content, Uri uri) {
        String real = null;
        if (uri.getScheme().equals("file")) {
            real = uri.getPath();
        } else {
            Cursor cursor = content.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
                    null, null);
            if (cursor.moveToFirst()) {
                real = cursor.getString(0);
                cursor.close();
            } else {
                // An empty result is an error rather than null; the cursor is closed before the
                // exception is thrown.
                cursor.close();
                throw new RuntimeException("Can't retrieve path from uri: " + uri.toString());
            }
        }

        return real;
    }
}
