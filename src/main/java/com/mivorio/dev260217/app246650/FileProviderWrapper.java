/*
 * The app's file provider (authority <package>.provider in the manifest): serves the files in
 * getFilesDir() under content URIs, read-only, so that other apps can be handed a shared photo.
 */
package com.mivorio.dev260217.app246650;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProviderWrapper extends ContentProvider {

    /** The content URI for file, which must lie in getFilesDir(). */
    static Uri getUriForFile(Context context, String authority, File file) throws IOException {
        // The trailing separator keeps a sibling such as ".../files2" from passing the prefix
        // check for ".../files"; canonical paths also resolve ".." and symlinks first.
        String root = context.getFilesDir().getCanonicalPath() + File.separator;
        String path = file.getCanonicalPath();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("Not in the files directory: " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority).path(path.substring(root.length())).build();
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        try {
            File root = getContext().getFilesDir().getCanonicalFile();
            // The URI path starts with "/", and File(parent, child) joins it under root, so
            // "/photos/a.jpg" resolves to root/photos/a.jpg before canonicalization.
            File file = new File(root, uri.getPath()).getCanonicalFile();
            // Only files strictly below the files directory pass; the directory itself fails,
            // since its path lacks the trailing separator.
            if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
            return file;
        } catch (IOException e) {
            // An IOException from canonicalization is reported as FileNotFoundException, the only
            // checked exception openFile may throw.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Takes the text after the last dot as the extension; with no dot, lastIndexOf gives -1
        // and the whole name is looked up, and an unknown extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    /** The display name and size that receiving apps ask for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // A URI that resolves outside the files directory, or fails to resolve, yields no
            // cursor.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // One row with the file's name and its length in bytes.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
