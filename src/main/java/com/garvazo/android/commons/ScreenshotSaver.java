/*
 * Saves PNG images either to the shared MediaStore image collection or to a private screenshots
 * folder for sharing through a FileProvider. saveBitmapToStorage and save both create a MediaStore
 * row with createExternalFile and then write through its file descriptor. saveBitmapForSharing
 * writes under getFilesDir()/ss and returns a content URI, and deleteTempFiles clears that same
 * folder. IO failures are rethrown as IllegalStateException.
 */
package com.garvazo.android.commons;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenshotSaver {

    /**
     * FileProvider.getUriForFile needs this to match a provider authority declared by the app.
     */
    private final static String authority = "com.garvazo.android.distancecalc.common.fileprovider";
    /**
     * Folder under getFilesDir() that saveBitmapForSharing writes to and deleteTempFiles empties.
     */
    private final static String screenshotsDirectory = "ss";
    private final static String fileOpenMode = "w";
    private final static String fileCreationError = "Could not create file";

    /**
     * The MediaStore row is inserted before writing, so a failed write still leaves that row
     * behind. The quality 90 is ignored for PNG, which is lossless.
     */
    public Uri saveBitmapToStorage(
            final Activity activity, final String fileName, final Bitmap bitmap) {
        final Uri uri = createExternalFile(activity, fileName);
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();

        try {
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, fileOpenMode)) {
                ParcelFileDescriptor.AutoCloseOutputStream stream =
                        new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            }
        } catch (IOException error) {
            throw new IllegalStateException(fileCreationError, error);
        }

        return uri;
    }

    public Uri saveBitmapForSharing(
            final Activity activity,
            final String fileNameWithExtension,
            final Bitmap bitmap) {
        // mkdir is enough here because the parent, getFilesDir(), is the app's own files
        // directory.
        final File internalDirectory = new File(activity.getFilesDir(), screenshotsDirectory);
        final File imageInternal = new File(internalDirectory, fileNameWithExtension);

        try {
            if (!internalDirectory.exists() && !internalDirectory.mkdir()) {
                throw new IOException("Could not create the internal screenshot directory");
            }
            final FileOutputStream stream = new FileOutputStream(imageInternal);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();

            // Turns the private file into a content URI that other apps can be granted access to.
            return FileProvider.getUriForFile(activity, authority, imageInternal);
        } catch (IOException error) {
            throw new IllegalStateException(fileCreationError, error);
        }
    }

    /**
     * Captures the view's drawing cache rather than a bitmap passed in.
     */
    public Uri save(Activity activity, String fileName, View view)
            throws IllegalStateException {
        final Uri uri = createExternalFile(activity, fileName);

        final ContentResolver resolver =
                activity.getApplicationContext().getContentResolver();
        try {
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, fileOpenMode)) {
                ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
                view.setDrawingCacheEnabled(true);
                view.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 90, stream);
            }
        } catch (FileNotFoundException error) {
            throw new IllegalStateException(
                    fileCreationError,
                    error
            );
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        } finally {
            // Turns the drawing cache off on success and on failure alike.
            view.setDrawingCacheEnabled(false);
        }

        return uri;
    }

    /**
     * Returns true when the folder is missing (listFiles gives null) or empty. Otherwise the &&
     * short-circuits once a delete fails, so the remaining files are left undeleted and false is
     * returned.
     */
    public boolean deleteTempFiles(final Activity activity) {
        final File[] files = new File(
                activity.getFilesDir(), screenshotsDirectory).listFiles();

        if (files == null || files.length == 0) {
            return true;
        } else {
            final AtomicBoolean allDeleted = new AtomicBoolean(true);
            Arrays.stream(files)
                    .forEach(file -> allDeleted.set(allDeleted.get() && file.delete()));

            return allDeleted.get();
        }
    }

    /**
     * Only the display name is set, and an insert that returns null becomes an
     * IllegalStateException.
     */
    private static Uri createExternalFile(
            final Activity activity, final String displayName) {
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        final Uri collection = MediaStore.Images.Media.getContentUri(getMediaUri());

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);

        final Uri uri = resolver.insert(collection, values);

        if (uri == null) {
            throw new IllegalStateException(fileCreationError);
        }

        return uri;
    }

    /**
     * API 28 and below use VOLUME_EXTERNAL; from API 29 on, VOLUME_EXTERNAL_PRIMARY is used.
     */
    private static String getMediaUri() {
        return Build.VERSION.SDK_INT <= 28
                ? MediaStore.VOLUME_EXTERNAL
                : MediaStore.VOLUME_EXTERNAL_PRIMARY;
    }
}
