/*
 * Test content provider that stores each inserted image's _data path in a list and gives each row
 * the id of its place in that list plus one. It answers lookups of a path with that id.
 */
package com.mivorio.dev518100.app560967;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the device's media store, for tests: it keeps image rows by their _data path,
 * as Android did before scoped storage. Robolectric's own refuses any _data write.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Row ids come from list positions. Inserting "a" then "b" returns ids 1 and 2, and a query
     * for "b" gives 2.
     */
    final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the galleries' one query: the _id of the row whose _data is the argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        // Reads only the first selection argument; the projection, selection text and uri are
        // ignored. A path inserted twice answers with the id of its first insert, because indexOf
        // finds the earliest match.
        if (paths.contains(args[0])) cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString("_data"));
        // The id is the new list size, so it matches the position plus one that query reports.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
