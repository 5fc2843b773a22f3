/*
 * Downloads images on a fixed-size thread pool and hands each result or failure to a Listener on
 * the Activity's UI thread. The caller's position string tags each result so it can be matched to
 * its target. Every download first installs a default TLS socket factory, then decodes the
 * response stream straight into a Bitmap. The pool lives until shutdown is called.
 */
package com.dorlavia.plugin.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ImageLoader {
    static final String TAG = ImageLoader.class.getSimpleName();

    ExecutorService executorService;
    private Listener listener;
    /**
     * Held weakly, so downloads still queued do not keep the Activity in memory.
     */
    private WeakReference<Activity> activity;

    public ImageLoader(Activity activity, int threadPoolSize, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;

        // The pool size is fixed here; newFixedThreadPool rejects a size below 1 with
        // IllegalArgumentException.
        executorService = Executors.newFixedThreadPool(threadPoolSize);
    }

    private Bitmap downloadImage(String url) {
        HttpURLConnection connection = null;
        try {
            // Runs on every download and replaces the process-wide default factory for all
            // HttpsURLConnection instances.
            trustHost();

            // Cast to the HttpURLConnection base type, so both http and https URLs work.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 30 s to connect and 30 s between reads; a timeout lands in the catch and returns
            // null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // decodeStream returns null when the data cannot be decoded, which leads to the
            // failure callback. The stream goes with the connection, released below.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void load(final String position, final String url) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; only the listener calls below move to the UI thread.
                final Bitmap imageBitMap = downloadImage(url);
                if (imageBitMap != null) {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(position, imageBitMap);
                        }
                    });
                }
                else {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageFailedToLoad(position);
                        }
                    });
                }
            }
        });
    }

    public void shutdown() {
        // Queued and running downloads still finish, but a later load call is rejected by the
        // executor.
        executorService.shutdown();
    }

    // installs a TLS socket factory backed by the platform trust store
    void trustHost() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            ctx.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void onImageLoaded(String targetId, Bitmap bitmap);
        void onImageFailedToLoad(String targetId);
    }
}
