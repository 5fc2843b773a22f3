/*
 * Handles JavaScript dialogs and file uploads for the WebView. Alerts and confirms become native
 * AlertDialogs whose buttons resolve the page's JsResult, while prompts are left to WebView's
 * default handling. A file chooser request stores the page's callback and parameters, then starts
 * the PNWViewFileChooser activity, passing this client inside a Bundle binder and the activity
 * through a static field. receivedFileValue ends the exchange: it turns the chosen result into
 * file URIs, answers the stored callback and clears the stored state.
 */
package com.dorlavia.plugin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PNWViewChromeClient extends WebChromeClient {
    private Activity activity;
    /**
     * Pending page callback for the current file chooser; null when no chooser request is open.
     */
    private ValueCallback<Uri[]> callback;
    private String cameraPhotoPath;
    private WebChromeClient.FileChooserParams params;

    PNWViewChromeClient(Activity activity) {
        this.activity = activity;
    }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog cannot be cancelled, so OK is the only way out and the JsResult is always
        // confirmed. Returning true tells WebView the alert was handled here.
        new AlertDialog.Builder(view.getContext()).setTitle("INFO").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setCancelable(false).create().show();
        return true;
    }

    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK confirms; the Cancel button and the cancel listener both cancel, so the page always
        // gets an answer.
        new AlertDialog.Builder(view.getContext()).setTitle("INFO").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // back key or a touch outside: the page's confirm gets false
                result.cancel();
            }
        }).create().show();
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Returning false lets WebView show its own prompt dialog.
        return false;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.callback = filePathCallback;
        this.params = fileChooserParams;

        Bundle bundle = new Bundle();
        // Bundle.putBinder exists only from API 18. On older versions the chooser activity gets an
        // empty bundle and only the static mainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder("chromeClient", new ObjectWrapperForBinder(this));
        }

        PNWViewFileChooser.mainActivity = this.activity;
        Intent intent = new Intent(this.activity, PNWViewFileChooser.class);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
        // Returning true commits this client to calling filePathCallback later, which
        // receivedFileValue does.
        return true;
    }

    WebChromeClient.FileChooserParams getFileChooserParams() {
        return params;
    }

    void receivedFileValue(Intent intent, boolean isCamera) {
        // Stays null when nothing usable was picked, and null is what gets passed to the callback
        // in that case.
        Uri[] uri = null;
        String fileName;
        Uri fileUri;

        // No result intent: only a camera capture with a recorded cameraPhotoPath produces a file.
        if (intent == null) {
            // 카메라 로 촬영한 이미지를 받아오는 경우
            if (isCamera && cameraPhotoPath != null) { //카메라 버튼을 누르고 사진을 찍은 경우
                uri = new Uri[]{Uri.parse(cameraPhotoPath)};
            }

        } else {
            String dataString = intent.getDataString();

            // A result with no data URI is handled like the camera case above.
            if (dataString == null) {
                if (isCamera && cameraPhotoPath != null) { //카메라 버튼을 누르고 사진을 찍은 경우
                    uri = new Uri[]{Uri.parse(cameraPhotoPath)};
                }

            } else {
                fileUri = Uri.parse(dataString);
                fileName = uriToFilename(fileUri);
                // If the content URI resolves to a file path, that file is used directly;
                // otherwise its content is copied to a temporary file.
                if (fileName != null) {
                    uri = new Uri[]{Uri.fromFile(new File(fileName))};
                }else{
                    // no file path available: copy the content into a temporary file
                    try (InputStream is = activity.getContentResolver().openInputStream(fileUri)) {
                        File file = createTempFile(fileUri);
                        copyInputStreamToFile(is, file);
                        uri = new Uri[]{Uri.fromFile(file)};
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The callback is answered at most once, even with null, and then cleared below.
        if (this.callback != null) {
            this.callback.onReceiveValue(uri);
        }
        activity.onWindowFocusChanged(true);
        // Clearing both fields means a later call finds no callback and delivers nothing.
        this.callback = null;
        this.params = null;
    }

    private void copyInputStreamToFile(InputStream in, File file) throws IOException {
        // A read or write error reaches the caller, which then delivers no file to the page.
        try (OutputStream os = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
    }

    private String uriToFilename(Uri uri) {
        return ProviderPathConverter.getPath(activity, uri);
    }

    File createImageFile() throws IOException {
        // The prefix is IMAGE_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile then
        // adds a generated number and .png in the public Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMAGE_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".png", storageDir);
    }

    File createTempFile(Uri uri) throws IOException{
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // Examples: "ab" becomes prefix "tmpab", and no name gives "tmp", while "photo.jpg" is
        // used as is, e.g. photo.jpg123.tmp.
        String fileName = "";
        // A null or empty cursor leaves the name empty.
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            fileName = cursor.getString(index);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The display name becomes the file-name prefix, which createTempFile needs to be at least
        // three characters long. The null suffix gives ".tmp", and the null directory means the
        // default temp directory.
        return File.createTempFile(fileName.length() < 3 ? "tmp" + fileName : fileName, null, null);
    }

    void setCameraPhotoPath(String cameraPhotoPath) {
        // receivedFileValue uses this path only when isCamera is true and no data URI came back.
        this.cameraPhotoPath = cameraPhotoPath;
    }

    String getCameraPhotoPath() {
        return cameraPhotoPath;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

    }
}
