/*
 * Passes a list of file paths and their MIME types to Android's media scanner in one call.
 */
package com.zalnorix.unitylibs.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.ArrayList;

/**
 * Asks the media scanner to index the given files, so they show in the album (API 28 and below).
 */
public class SingleMediaScanner {

    private final Context context;
    /**
     * Both lists are kept by reference, so changes made before scanFile are part of the scan.
     * mimeTypes pairs with paths by position.
     */
    private final ArrayList<String> paths;
    private final ArrayList<String> mimeTypes;

    public SingleMediaScanner(Context context, ArrayList<String> paths, ArrayList<String> mimeTypes) {
        this.context = context;
        this.paths = paths;
        this.mimeTypes = mimeTypes;
    }

    public void scanFile() {
        // No completion callback is passed, so the caller is never told when scanning ends.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), mimeTypes.toArray(new String[0]), null);
    }
}
