/*
 * Serves files from the app's assets through content URIs, with the URI path minus its leading
 * slash naming the asset. Both open calls return a descriptor from AssetManager.openFd, and query
 * returns a one-row cursor describing the same asset. Every asset is reported as image/jpeg, and
 * the write operations change nothing. onCreate must run first, because it sets the AssetManager
 * the other methods use.
 */
package com.mivorio.dev518100.app560967;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate and read by every open and query call.
     */
    private AssetManager assetManager;

    /**
     * Formats the URI into a string resource, read through the application context returned by
     * MivorioApplication.getAppContext().
     */
    private static String getOpenErrorMessage(Uri u) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, u);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is returned whatever asset the URI names.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so a path of /photos/a.jpg opens the asset photos/a.jpg.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // openFd only works for assets stored uncompressed in the package; a compressed asset
            // throws here.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            // Callers only see FileNotFoundException, the type this method declares, and the
            // original IOException is not kept.
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same path mapping as openAssetFile; the MIME filter and options are not
        // consulted.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String fileName = uri.getPath().substring(1);

        // Zero means no size: both an asset that cannot be opened and an empty asset leave it at
        // zero.
        long length = 0;
        if (fileName != null) {
            try {
                AssetFileDescriptor descriptor = assetManager.openFd(fileName);
                if (descriptor != null) {
                    length = descriptor.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed right away.
                        descriptor.close();
                    } catch (IOException e) {
                        // the length is already known; a failed close is ignored
                    }
                }
            } catch (IOException e) {
                // unreadable asset: report it without a size
            }
        }

        // The column list and the row values must match index for index; for example, a 2048-byte
        // asset gets four columns with 2048 second.
        String[] availableColumns = length == 0
                ? new String[]{OpenableColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE, MediaColumns.DATA}
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaColumns.MIME_TYPE,
                        MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(availableColumns);
        // The last path segment is used as both the display name and the DATA value, and
        // projection, selection and sort order are ignored.
        cursor.addRow(length == 0
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
