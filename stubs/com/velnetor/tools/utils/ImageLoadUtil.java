// Stand-in for the maker's tools library, which is not served: loads an image URL into an ImageView.
package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoadUtil {
    private static final String TAG = "ImageLoadUtil";
    private static final ImageLoadUtil INSTANCE = new ImageLoadUtil();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ImageLoadUtil getInstance() {
        return INSTANCE;
    }

    public void loadImage(final ImageView view, final String url) {
        if (view == null || url == null || url.length() == 0) {
            return;
        }
        view.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "load failed: " + url, e);
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
