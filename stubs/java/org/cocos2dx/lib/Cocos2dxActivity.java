package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): it gives the game an
 * Activity with the engine's content view, hides the virtual buttons when asked, and shows the
 * engine's message dialog.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private boolean mEnableVirtualButton = true;
    protected FrameLayout mFrameLayout;

    public static Context getContext() {
        return sContext;
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        // The engine draws into this frame; the game adds its own views over it.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        if (!mEnableVirtualButton) {
            mFrameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void showDialog(final String pTitle, final String pMessage) {
        new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage)
                .setPositiveButton("Ok", null).show();
    }
}
