/*
 * Turns bitmaps, URIs and paths into files under cache/union_share and content URIs from the SDK's
 * FileProvider. saveBitmapToTempFile and createTempCopyOfUri write the file, and getUriForFile
 * wraps it in a content URI. getUriFromPath tries the file directly and falls back to a copy when
 * the provider rejects its location. Files are replaced by name and never deleted here.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalrevex.sdk.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files for sharing: temp copies in the cache dir, handed out through the SDK's FileProvider
 * (authority "&lt;package&gt;.sdk.fileprovider", paths in res/xml/union_sdk_file_paths.xml).
 */
public class UriUtils {

    private static File shareDir(Context context) {
        File dir = new File(context.getCacheDir(), "union_share");
        // The mkdirs result is ignored. If the directory cannot be made, opening the file fails
        // later and the caller gets null.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap as PNG to the cache dir; null when that fails.
     */
    public static File saveBitmapToTempFile(Context context, Bitmap bitmap, String name) {
        // A fixed name means each save replaces the previous file with that name.
        File file = new File(shareDir(context), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless. A false from compress is
            // returned as null.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (Exception e) {
            Logger.print("UriUtils", "saveBitmapToTempFile", e);
            return null;
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside its configured
        // paths. getUriFromPath relies on that exception to choose the copy route.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".sdk.fileprovider", file);
    }

    /**
     * Copies a content:// or file:// source into the cache dir, keeping its extension; null when
     * it can't be read.
     */
    public static File createTempCopyOfUri(Context context, Uri uri, String name) {
        String last = uri.getLastPathSegment();
        int dot = last == null ? -1 : last.lastIndexOf('.');
        // Example: last segment photo.jpg and name share give share.jpg. A segment without a dot
        // gives no extension.
        File file = new File(shareDir(context), name + (dot >= 0 ? last.substring(dot) : ""));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Logger.print("UriUtils", "createTempCopyOfUri", uri, e);
            return null;
        }
    }

    /**
     * A shareable URI for a plain path: null when there is no such file; a file outside the
     * provider's roots is shared through a temp copy.
     */
    public static Uri getUriFromPath(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return getUriForFile(context, file);
        } catch (IllegalArgumentException e) {
            // The provider rejected this location, so the file is copied into union_share as
            // path_temp with its own extension. The copy's URI is then requested again, and that
            // second call is not caught.
            File copy = createTempCopyOfUri(context, Uri.fromFile(file), "path_temp");
            return copy == null ? null : getUriForFile(context, copy);
        }
    }
}
