/*
 * Stateless static helpers for the rest of the plugin. They compute hex MD5 and SHA-256 digests
 * and the Base64 HMAC-SHA256 that ApiLoader uses to sign requests. They also check connectivity,
 * give the epoch time in seconds and the zone offset, read screen size and tablet status, extract
 * a JSON string field, and convert dp to pixels. Several of them return null, an empty string or 0
 * instead of throwing.
 */
package com.dorlavia.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Returns 32 lowercase hex characters, or null if MD5 is unavailable.
     */
    public static String MD5(String strHash) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding.
            byte[] dataBytes = strHash.getBytes();

            mDigest.update(dataBytes);
            byte byteData[] = mDigest.digest();

            StringBuffer strBuffStat = new StringBuffer();
            for (int idx = 0; idx < byteData.length; idx++) {
                // Adding 0x100 keeps a leading zero: byte 0x0a becomes "10a", and substring(1)
                // leaves "0a".
                strBuffStat.append(Integer.toString((byteData[idx] & 0xff) + 0x100, 16).substring(1));
            }
            return strBuffStat.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns 64 lowercase hex characters, using the same zero-padding step as MD5; the result is
     * null if SHA-256 is unavailable.
     */
    public static String SHA256(String strHash) {
        String strRet = null;

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.update(strHash.getBytes());

            byte[] dataBytes = mDigest.digest();

            StringBuffer strBuffStat = new StringBuffer();
            for (int idx = 0; idx < dataBytes.length; idx++) {
                strBuffStat.append(Integer.toString((dataBytes[idx] & 0xff) + 0x100, 16).substring(1));
            }

            strRet = strBuffStat.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return strRet;
    }

    public static String Base64SHA256(String strHash, String strKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes(), "HmacSHA256");
            mac.init(keySpec);

            // The 32-byte MAC encodes to 44 Base64 characters. NO_WRAP leaves out line breaks, so
            // the value fits in one form field.
            byte[] macBytes = mac.doFinal(strHash.getBytes());
            return Base64.encodeToString(macBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null key or text, gives null instead of an exception.
            return null;
        }
    }

    // current network state
    public static Boolean isNetworkState(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // Only an active Wi-Fi or mobile network counts; any other network type, or none, gives
        // false.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                // Wifi
                return true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                // Mobile
                return true;
        }

        return false;
    }

    // current date time
    public static String currentTimeStamp()
    {
        // Integer division drops the milliseconds, so 1999 ms gives "1".
        return Long.valueOf(System.currentTimeMillis() / 1000L).toString();
    }

    // screen size
    public static Point screenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay() ;

        Point screen = new Point() ;
        display.getSize(screen);

        return screen;
    }

    // get json text
    public static Object jsonValue(String key, String value) {
        String returnString = "";

        try {
            JSONObject object = new JSONObject(value);
            // getString also turns a number or boolean into text. A body that is not JSON, or
            // lacks the key, leaves the empty string.
            returnString = object.getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }

    // get utc time offset
    public static long timeOffset() {
        GregorianCalendar gc = new GregorianCalendar();
        TimeZone tz = gc.getTimeZone();
        // The raw offset ignores daylight saving. Example: UTC+9 is 32400000 ms, which converts to
        // 32400 s.
        int offset = tz.getRawOffset();

        return TimeUnit.SECONDS.convert(offset, TimeUnit.MILLISECONDS);
    }

    // check device is have tablet
    public static boolean isTablet(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Inches are pixels divided by dpi. Example: 1920 x 1200 px at 320 dpi gives 6 and 3.75
        // in, a diagonal of about 7.08, so the device counts as a tablet.
        float yi=metrics.heightPixels/metrics.ydpi;
        float xi=metrics.widthPixels/metrics.xdpi;
        double diagonal=Math.sqrt((yi*yi)+(xi*xi));
        if (diagonal>=7) {
            return true;
        }

        return false;
    }

    // convert pixel
    public static int dpToPixel(Activity activity, final int dp) {
        float fpixel = 0;

        try {
            // Multiplies dp by the display density: 16 dp at density 2.0 gives 32.0.
            fpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
        }
        catch (Exception e) {}

        // The cast truncates: 3 dp at density 1.5 is 4.5, which becomes 4. Any exception leaves 0.
        return (int)fpixel;
    }
}
