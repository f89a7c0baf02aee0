// Stand-in for Glide (com.bumptech.glide): loads an image from a file path, a content/file URI or
// an http(s) URL off the main thread, decodes it and sets it on the ImageView on the main thread.
// The served Glide needs AndroidX artifacts that are not served here.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) { return new RequestManager(context); }

    public static final class RequestManager {
        private final Context context;

        RequestManager(Context context) { this.context = context.getApplicationContext(); }

        public RequestBuilder load(String source) { return new RequestBuilder(context, source); }
    }

    public static final class RequestBuilder {
        private final Context context;
        private final String source;

        RequestBuilder(Context context, String source) {
            this.context = context;
            this.source = source;
        }

        /**
         * Unlike Glide, which caches, scales to the view's size and cancels an earlier load into
         * the same view, each call here starts its own thread, decodes at full size and only logs
         * a failure.
         */
        public void into(ImageView view) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = open()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) main.post(() -> view.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.e("Glide", "load failed: " + source, e);
                }
            }).start();
        }

        private InputStream open() throws Exception {
            if (source.startsWith("http://") || source.startsWith("https://")) return new URL(source).openStream();
            if (source.contains("://")) return context.getContentResolver().openInputStream(Uri.parse(source));
            return new FileInputStream(source);
        }
    }
}
