package com.dorlavia.plugin.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import java.io.IOException;

/**
 * Started by PNWViewChromeClient when a page asks for a file. It offers the page's file chooser
 * and, where the page accepts images, the camera, then hands the result, a cancel included, back
 * to the chrome client and finishes.
 */
public class PNWViewFileChooser extends Activity {
    /** The activity whose dialog's page asked for the file. */
    public static Activity mainActivity;

    private static final int RC_FILE_CHOOSER = 1;

    private PNWViewChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chrome client only arrives as a binder extra, so this activity must run in the
        // caller's process. An intent with no extras throws here.
        chromeClient = (PNWViewChromeClient) ((ObjectWrapperForBinder) getIntent().getExtras().getBinder("chromeClient")).getData();
        WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();

        Intent chooser = Intent.createChooser(params.createIntent(), params.getTitle());
        if (acceptsImages(params.getAcceptTypes())) {
            try {
                Uri photo = Uri.fromFile(chromeClient.createImageFile());
                // receivedFileValue parses this path as a Uri, so it is kept in file: form.
                chromeClient.setCameraPhotoPath(photo.toString());
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photo);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(chooser, RC_FILE_CHOOSER);
    }

    private static boolean acceptsImages(String[] acceptTypes) {
        for (String type : acceptTypes) {
            if (type.startsWith("image/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An answer without data comes from the camera, which wrote the photo to its path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_FILE_CHOOSER) {
            boolean answered = resultCode == RESULT_OK;
            // A cancel passes null data and no camera flag. An OK with no intent or no Uri counts
            // as a camera answer.
            chromeClient.receivedFileValue(answered ? data : null, answered && (data == null || data.getData() == null));
            finish();
        }
    }
}
