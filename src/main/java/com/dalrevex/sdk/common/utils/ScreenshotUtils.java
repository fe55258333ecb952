/*
 * Captures the current window into an ARGB_8888 bitmap the size of the decor view and reports
 * through a callback. On API 26 and up it uses an asynchronous PixelCopy; below that it draws the
 * view hierarchy synchronously. A missing layout, a failed allocation and a failed copy all end in
 * onScreenshotFailure.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

/**
 * Copies the activity's window (surfaces included) into a bitmap through PixelCopy.
 */
public class ScreenshotUtils {

    public interface ScreenshotCallback {
        void onScreenshotSuccess(Bitmap bitmap);

        void onScreenshotFailure(String error);
    }

    /**
     * The callback runs on the main thread.
     */
    public static void takeScreenshot(Activity activity, ScreenshotCallback callback) {
        View view = activity.getWindow().getDecorView();
        // Before layout the decor view is 0 by 0, and createBitmap would throw for that size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onScreenshotFailure("The window is not laid out");
            return;
        }
        try {
            // Example: a 1080 by 2400 window needs 1080 × 2400 × 4 = 10,368,000 bytes, so
            // OutOfMemoryError is caught along with exceptions.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Window PixelCopy needs API 26; before that the views are drawn (surfaces stay blank).
                view.draw(new Canvas(bitmap));
                callback.onScreenshotSuccess(bitmap);
                return;
            }
            // The listener runs through a main-looper handler. On success the callback takes over
            // the bitmap.
            PixelCopy.request(activity.getWindow(), bitmap, result -> {
                if (result == PixelCopy.SUCCESS) {
                    callback.onScreenshotSuccess(bitmap);
                } else {
                    // On failure the bitmap is recycled before reporting and is never handed out.
                    bitmap.recycle();
                    callback.onScreenshotFailure("PixelCopy result " + result);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (Exception | OutOfMemoryError e) {
            callback.onScreenshotFailure(String.valueOf(e));
        }
    }
}
