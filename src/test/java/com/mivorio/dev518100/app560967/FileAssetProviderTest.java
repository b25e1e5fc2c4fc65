/*
 * Queries and opens the app's assets through the content provider whose authority ends in .assets,
 * using the ContentResolver of Robolectric's app. A present photo gives one row of name, size,
 * MIME type and data, and it opens to the asset's exact bytes. A missing asset gives a row set
 * without the size column, and opening it fails with the resource message.
 */
package com.mivorio.dev518100.app560967;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String PHOTO = "Gallery78994/gallery_560967_518100_78994/photo1.png";
    /**
     * The trailing slash lets an asset path be appended directly.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev518100.app560967.assets/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void aPhotoIsOneJpegRowWithItsNameSizeAndData() throws Exception {
        Uri photo = Uri.parse(AUTHORITY + PHOTO);
        try (Cursor row = resolver.query(photo, null, null, null, null)) {
            assertEquals(1, row.getCount());
            // Order matters, because the asserts below read the columns by index.
            assertArrayEquals(new String[]{"_display_name", "_size", "mime_type", "_data"}, row.getColumnNames());
            row.moveToFirst();
            assertEquals("photo1.png", row.getString(0));
            // The size column must equal the asset's byte count as AssetManager reads it.
            assertEquals(bytes(app.getAssets().open(PHOTO)).length, row.getLong(1));
            assertEquals("image/jpeg", row.getString(2));
            // _data carries the bare file name.
            assertEquals("photo1.png", row.getString(3));
        }
        assertEquals("image/jpeg", resolver.getType(photo));
        try (AssetFileDescriptor opened = resolver.openAssetFileDescriptor(photo, "r")) {
            assertArrayEquals(bytes(app.getAssets().open(PHOTO)), bytes(opened.createInputStream()));
        }
    }

    @Test
    public void aMissingAssetHasNoSizeAndFailsToOpenWithTheUnableToOpenMessage() {
        Uri missing = Uri.parse(AUTHORITY + "Gallery78994/none.png");
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            assertArrayEquals(new String[]{"_display_name", "mime_type", "_data"}, row.getColumnNames());
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException expected) {
            // The resource's format argument is the Uri itself, so the message must name the
            // missing path exactly.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), expected.getMessage());
        }
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // Closes whatever stream it is handed, including the provider's.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
