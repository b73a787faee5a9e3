/*
 * Copies a file on disk into the shared media collection and returns the new entry's content Uri
 * as text.
 */
package com.zalnorix.unitylibs.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Album helpers for API 29 and up, where files are saved through MediaStore.
 */
public class ExtensionUtil {

    static String TAG = "ExtensionUtil";

    /**
     * Inserts the file into MediaStore (video files into the video collection, anything else into
     * images) and copies its bytes into the new entry. Returns the entry's Uri as text, or "" on
     * failure.
     */
    public static String insert2Album(Activity activity, String filePath) {
        File file = new File(filePath);
        // The extension is read from the file's Uri string, so a name without one gives no MIME
        // type. A null MIME type selects the images collection and is stored as is.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        boolean isVideo = mimeType != null && mimeType.startsWith("video/");
        Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Any exception from the insert, from opening the stream or from the copy is caught below,
        // logged with the path, and turned into "".
        try {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = resolver.insert(collection, values);
            // try-with-resources closes the stream before the success log and the return.
            try (OutputStream os = resolver.openOutputStream(uri)) {
                Files.copy(file.toPath(), os);
            }
            DeviceUtil.DebugLog(TAG, "insert2Album===" + filePath + "===" + uri);
            return uri.toString();
        } catch (Exception e) {
            DeviceUtil.DebugLog(TAG, "insert2Album failed===" + filePath + "===" + e.getMessage());
            return "";
        }
    }
}
