package standin;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Stand-in for the device's media scanner: each scanned file gets a media content Uri, and the
 * listener hears of it on the main thread, as a device's scanner tells it.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner extends ShadowMediaScannerConnection {
    private static long lastId = 0;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        for (final String path : paths) {
            final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++lastId);
            if (callback != null) {
                // Even a missing file gets a Uri; Android gives null on failure.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
