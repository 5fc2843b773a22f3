/*
 * Sends HTTPS GET and form-encoded POST requests on AsyncTask worker threads and reports each
 * outcome through the three-method Listener. The static requestPost signs the form with a
 * timestamp and an HMAC hash. It then builds a loader whose listener forwards the result to
 * Plugin.sendMessage under the caller's code, and hands the form to the instance requestPost. That
 * method adds user and platform fields before RequestPostAsync encodes and sends the form.
 * Listener methods are called from doInBackground, so they run on the worker thread, not the UI
 * thread.
 */
package com.dorlavia.plugin.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlavia.plugin.Plugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ApiLoader {
    private Activity activity;
    /**
     * Shared by both task classes. It is called on the worker thread, so an implementation that
     * touches views must switch threads itself.
     */
    private Listener listener;

    private static WeakReference<ApiLoader> currentInstance = null;

    public ApiLoader(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // The static field keeps only the most recently constructed loader, so every new ApiLoader
        // replaces the one getCurrentInstance returns. It is held weakly, so that it does not keep
        // a finished loader's Activity and listener in memory.
        ApiLoader.currentInstance = new WeakReference<>(this);
    }

    // get current instance
    public static ApiLoader getCurrentInstance() { return currentInstance == null ? null : currentInstance.get(); }

    // sign the form with ts and the hash over app id, service key, unique user id, the signed
    // values in this order and ts; post it and report the answer under code: the body's value,
    // the error's message, or a timeout
    public static void requestPost(final String code, String httpUrl, Map<String, String> params, String... signed) {
        // Whole seconds since the epoch as decimal text. The same string is both hashed and sent,
        // so the server can rebuild the signed text.
        String ts = Utils.currentTimeStamp();
        // String.format writes a null id or key as the text "null". Example: app id "A", key "K",
        // user "U", signed values "x" and "y", and ts "T" give the text "AKUxyT".
        StringBuilder text = new StringBuilder(String.format("%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID()));
        for (String value : signed) { text.append(value); }
        // Writes into the caller's map, so the caller sees ts and hash added afterwards.
        params.put("ts", ts);
        // The hash is computed before the instance requestPost adds uuid, nickname, version and
        // platform, so those fields are not part of the signed text.
        params.put("hash", Utils.Base64SHA256(text.append(ts).toString(), Plugin.getSecretKey()));

        new ApiLoader(Plugin.getActivity(), new Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage(code, Configure.MSG_FAIL, "timeout");
            }
            @Override
            public void onHttpError(String error) {
                // Sends the error body's "message" field as the failure text.
                Plugin.sendMessage(code, Configure.MSG_FAIL, String.valueOf(Utils.jsonValue("message", error)));
            }
            @Override
            public void onHttpSuccess(String data) {
                // Sends the success body's "value" field. Utils.jsonValue yields an empty string
                // when the body isn't JSON or has no such field.
                Plugin.sendMessage(code, Configure.MSG_SUCCESS, Utils.jsonValue("value", data).toString());
            }
        }).requestPost(httpUrl, params);
    }

    // request get
    public void requestGet(String httpUrl) {
        new RequestAsync().execute(httpUrl);
    }

    // request post
    public void requestPost(String httpUrl, Map<String, String> params) {
        // Adds each field only when it is non-null, overwriting any entry the caller put under the
        // same key.
        if (Plugin.getUniquUserID() != null) { params.put("uuid", Plugin.getUniquUserID()); }
        if (Plugin.getUserName() != null) { params.put("nickname", Plugin.getUserName()); }

        params.put("version", String.valueOf(Plugin.getAppVersion()));
        params.put("platform", Configure.PN_PLATFORM);

        // The form is encoded in the task's constructor on the calling thread, so later changes to
        // params do not reach the request.
        new RequestPostAsync(params).execute(httpUrl);
    }

    // build url-encoded form query from parameters
    public String makeQuery(Map<String, String> params) {
        // Pairs follow the map's key iteration order. Example: {a=1, b="x y"} encodes to
        // "a=1&b=x+y".
        StringBuilder encodeParams = new StringBuilder();

        // Puts '&' only between pairs, never before the first one or after the last.
        boolean isFirst = true;
        for (String key : params.keySet()) {
            if (isFirst) {
                isFirst = false;
            }
            else {
                encodeParams.append("&");
            }

            try {
                encodeParams.append(String.format("%s=%s", URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(params.get(key), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return encodeParams.toString();
    }

    // get request async task
    private class RequestAsync extends AsyncTask<String, String, String> {
        /**
         * Runs on the AsyncTask worker thread; the returned null is never used.
         */
        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try, so the finally block can disconnect even after a failure.
            HttpsURLConnection conn = null;
            try {
                String httpUrl = params[0];

                final URL url = new URL(httpUrl);

                conn = (HttpsURLConnection) url.openConnection();

                // Read timeout 10 s, connect timeout 15 s; hitting either ends in onHttpTimeout.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // No body: with output enabled the platform would send the request as a POST.
                conn.setDoOutput(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The service key and app id travel as headers, not as query parameters.
                conn.setRequestProperty("X-Dorlavia-Key", Plugin.getServiceKey());
                conn.setRequestProperty("X-Dorlavia-Id", Plugin.getAppID());

                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only status 200 counts as success. Any other status calls onHttpError(null)
                // without reading a body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuffer response = new StringBuffer();
                    String responseLine = null;

                    // readLine strips line terminators, so a body of several lines is joined with
                    // no separators.
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }

                    br.close();

                    listener.onHttpSuccess(response.toString());
                }
                else {
                    listener.onHttpError(null);
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                // Every exception, including a malformed URL or a failed read, is reported as a
                // timeout.
                listener.onHttpTimeout();
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    // post request async task
    private class RequestPostAsync extends AsyncTask<String, String, String> {
        /**
         * Stays null when the constructor gets a null map, and then no body is written.
         */
        String postData;

        public RequestPostAsync(Map<String, String> params) {
            if (params != null) {
                postData = makeQuery(params);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            try {
                String httpUrl = params[0];

                final URL url = new URL(httpUrl);

                conn = (HttpsURLConnection) url.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("X-Dorlavia-Key", Plugin.getServiceKey());
                conn.setRequestProperty("X-Dorlavia-Id", Plugin.getAppID());

                // Opening the output stream connects implicitly, so the later connect() has no
                // further effect.
                if (postData != null) {
                    OutputStream outputStream = conn.getOutputStream();

                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(postData);
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    outputStream.close();
                }

                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuffer response = new StringBuffer();
                    String responseLine = null;

                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }

                    br.close();

                    // Logs the full response body at debug level.
                    Log.d("====>", response.toString());

                    listener.onHttpSuccess(response.toString());
                }
                else {
                    // read error message; an error answer with an empty body has no error stream
                    InputStream is = conn.getErrorStream();
                    if (is == null) { is = new ByteArrayInputStream(new byte[0]); }
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuffer response = new StringBuffer();
                    String responseLine = null;

                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }

                    br.close();

                    Log.d("====>", response.toString());

                    // Passes the error body on; this is an empty string when the server sent none.
                    listener.onHttpError(response.toString());
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                listener.onHttpTimeout();
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    // loader listener
    public interface Listener {
        /**
         * Gets the joined body of a 200 response.
         */
        void onHttpSuccess(String receiveMessage);
        void onHttpError(String receiveMessage);
        void onHttpTimeout();
    }
}
