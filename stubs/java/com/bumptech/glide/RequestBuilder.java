// Stand-in for Glide's RequestBuilder: reads the URL (HttpURLConnection) or file it is given off the
// main thread and delivers on the main thread; failures reach onLoadFailed / the error drawable.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final boolean asFile;
    private String model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, boolean asFile) {
        this.context = context;
        this.asFile = asFile;
    }

    public RequestBuilder<File> asFile() {
        return new RequestBuilder<>(context, true);
    }

    public RequestBuilder<T> load(String model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Downloads (or copies) the source into the cache dir and hands over that file. */
    @SuppressWarnings("unchecked")
    public void into(CustomTarget<T> target) {
        EXECUTOR.execute(() -> {
            // The file is downloaded again on every call, with no cache hit; its name is the hex
            // hashCode of the model string, so two strings with equal hashes share one file.
            File file = new File(new File(context.getCacheDir(), "glide"), Integer.toHexString(String.valueOf(model).hashCode()));
            try (InputStream in = open()) {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> target.onResourceReady((T) file, null));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> target.onLoadFailed(options.errorDrawable));
            }
        });
    }

    /** Shows the placeholder, then the decoded bitmap, or the error drawable when it can't. */
    public void into(ImageView view) {
        if (options.placeholderDrawable != null) {
            view.setImageDrawable(options.placeholderDrawable);
        }
        // No request is tied to the view, so a slow earlier load can overwrite a later one; real
        // Glide cancels the view's previous request.
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = open()) {
                bitmap = transform(BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (options.errorDrawable != null) {
                    view.setImageDrawable(options.errorDrawable);
                }
            });
        });
    }

    private InputStream open() throws Exception {
        if (model.startsWith("http://") || model.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(model).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            return connection.getInputStream();
        }
        return new FileInputStream(model.startsWith("file://") ? model.substring(7) : model);
    }

    /**
     * Only sizeMultiplier and circleCrop are applied. The circle is cut from the top-left corner,
     * e.g. 200x100 gives a 100x100 circle of the left half, where Glide centres the crop.
     */
    private Bitmap transform(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (options.sizeMultiplier != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * options.sizeMultiplier)),
                    Math.max(1, (int) (bitmap.getHeight() * options.sizeMultiplier)), true);
        }
        if (options.circleCrop) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            bitmap = out;
        }
        return bitmap;
    }
}
