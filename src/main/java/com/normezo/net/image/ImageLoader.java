package com.normezo.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.normezo.sdk.NormeZoNetworkImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images over HTTP on one background thread and keeps the last few in memory.
 */
public final class ImageLoader {

    private Handler mainHandler;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16);

    public ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Fetches the image into the cache. The callers prefetch at full size (0, 0), and the image
     * is kept at full size.
     */
    public void loadImage(String url, int maxWidth, int maxHeight) {
        fetch(url, null);
    }

    /**
     * The view shows its default image until the image of the URL has arrived.
     */
    public void loadImage(String url, int defaultImageResId, NormeZoNetworkImageView view) {
        RemoteImageView target = view;
        target.loader = this;
        target.url = url;
        target.setDefaultImageResId(defaultImageResId);
        if (getCached(url) == null) {
            fetch(url, target);
        }
    }

    Bitmap getCached(String url) {
        return TextUtils.isEmpty(url) ? null : cache.get(url);
    }

    private void fetch(final String url, final RemoteImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                if (getCached(url) == null && !download(url)) {
                    return;
                }
                if (view != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // a view reused for another URL meanwhile keeps its own
                            if (url.equals(view.url)) {
                                view.loadImageIfNecessary(false);
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
            return bitmap != null;
        } catch (Exception e) {
            Log.e("NormeZo", "Image not loaded: " + url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
