/*
 * Checks that DeviceUtil.saveToAlbum and saveToAlbumV2 copy a file into the device's MediaStore
 * and tell the game when done. Each test writes a small file into the cache dir and saves it. It
 * then inspects the inserts that Robolectric's ShadowContentResolver records, the broadcasts the
 * activity sent and the messages sent to Unity. The list from unity() already holds one message
 * before any save, so the callbacks are read from index 1 on.
 */
package com.zalnorix.unitylibs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.ZalnoRixActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

public class AlbumTest extends GameHost {

    /**
     * The contents are the name plus -bytes, so a copy read back can be matched to its source.
     */
    private File file(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), (name + "-bytes").getBytes());
        return file;
    }

    @Test
    public void saveToAlbumCopiesEachPathOnceIntoMediaStore() throws Exception {
        ZalnoRixActivity activity = launch();
        File shot = file("shot.png");
        DeviceUtil.saveToAlbum(shot.getPath(), 0);
        // Saving the same path again inserts nothing more, yet the game still gets a second
        // SaveMediaOK(0).
        DeviceUtil.saveToAlbum(shot.getPath(), 0);

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("shot.png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // mSharePath maps the source path to the content Uri of its copy. Reading through that Uri
        // gives the source bytes back, which shows the file was copied and not only registered.
        ParcelFileDescriptor copy = activity.getContentResolver().openFileDescriptor(Uri.parse(DeviceUtil.mSharePath.get(shot.getPath())), "r");
        assertEquals("shot.png-bytes", new String(new FileInputStream(copy.getFileDescriptor()).readAllBytes()));
        assertEquals("[AdsManager.SaveMediaOK(0), AdsManager.SaveMediaOK(0)]", unity().subList(1, 3).toString());
    }

    @Test
    public void saveToAlbumPutsVideoFilesInTheVideoCollection() throws Exception {
        ZalnoRixActivity activity = launch();
        // Type 1 with an .mp4 file goes to the video collection with a video/mp4 type.
        DeviceUtil.saveToAlbum(file("clip.mp4").getPath(), 1);

        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("video/mp4", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /**
     * The device's media store as it takes a file registered by its path (_data), as a legacy-storage
     * app does; Robolectric's own media store refuses any _data.
     */
    public static class LegacyMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers id 1 whatever the values, which is why the video scan Uri
            // checked below ends in 1.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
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

    @Test
    public void saveToAlbumV2InsertsAndScansWithThePermission() throws Exception {
        ZalnoRixActivity activity = launch();
        // The provider is registered under the MediaStore authority so that inserts reach it
        // rather than Robolectric's own media store.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        // Without this grant, saveToAlbumV2 asks for the permission instead, as the last test
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = file("shot.png");
        DeviceUtil.saveToAlbumV2(shot.getPath(), 0);
        DeviceUtil.saveToAlbumV2(file("clip.mp4").getPath(), 1);

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        // The two scans are the last broadcasts sent. The image scan names the source file, while
        // the video scan names the content Uri its insert returned.
        Intent image = broadcasts.get(broadcasts.size() - 2);
        Intent video = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, image.getAction());
        assertEquals(Uri.fromFile(shot), image.getData());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, video.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), video.getData());
        assertEquals("[AdsManager.SaveMediaOK(0), AdsManager.SaveMediaOK(0)]", unity().subList(1, 3).toString());
    }

    @Test
    public void saveToAlbumV2WithoutThePermissionRequestsIt() throws Exception {
        ZalnoRixActivity activity = launch();
        DeviceUtil.saveToAlbumV2(file("shot.png").getPath(), 0);

        // Without the permission, only a request for it happens: there is no insert and no message
        // to Unity beyond the one already there.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(1, unity().size());
    }
}
