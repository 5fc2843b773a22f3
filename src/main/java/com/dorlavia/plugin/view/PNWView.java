/*
 * Shows a web page in a borderless, transparent dialog that covers the screen, with a smaller
 * panel centred inside it. The panel has a logo and a close button whose images are downloaded
 * when the dialog is built. The constructor lays out the window first, then requests both images,
 * then sets up the WebView. The image callbacks fill in the two views whenever they arrive, and on
 * failure they show them with their layout defaults. Each public entry point rebuilds the shared
 * _pageURL form body through _url, adds a service field, and POSTs the body to a bridge path under
 * the forum or help-desk host.
 */
package com.dorlavia.plugin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.R;
import com.dorlavia.plugin.common.ImageLoader;
import com.dorlavia.plugin.common.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class PNWView extends Dialog implements ImageLoader.Listener {

    /**
     * Base hosts for the bridge endpoint. banner, forum and forumView post to the first, and
     * helpDesk posts to the second.
     */
    private static final String URL_FORUM = "https://forum.dorlavia.com";
    private static final String URL_HELPDESK = "https://help.dorlavia.com";

    Activity _activity;
    Dialog _dialog;
    View _view;
    WebView _webView;
    /**
     * Holds a URL-encoded form body, not a URL. It is reused by every request and emptied at the
     * start of _url.
     */
    StringBuilder _pageURL = new StringBuilder();
    /**
     * viewWidth and viewHeight are computed by _layout and later sized onto the web frame by
     * _webView.
     */
    int screenWidth, screenHeight, viewWidth, viewHeight;
    ImageLoader _imageLoader;

    @SuppressLint("SetJavaScriptEnabled")
    public PNWView(Activity activity) {
        super(activity);
        _dialog = this;
        _activity = activity;
        // Order matters: _layout sets the content view and computes viewWidth/viewHeight. _webView
        // needs both, for findViewById and for the frame size.
        _layout();
        _loadImage();
        _webView();
    }

    private void _layout(){
        LinearLayout parentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parentLayout as root attaches the inflated layout to it, so _view is
        // parentLayout itself.
        _view = inflater.inflate(R.layout.pnwebview, parentLayout);
        parentLayout.setLayoutParams(parentLayoutParams);
        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        Window window = getWindow();
        // A window feature must be requested before content is set, which happens at the end of
        // this method.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Copies the activity's system UI visibility so the dialog keeps the same status and
        // navigation bar state as the screen beneath it.
        window.getDecorView().setSystemUiVisibility(_activity.getWindow().getDecorView().getWindowSystemUiVisibility());
        // Removes the FLAG_NOT_TOUCHABLE set above, so the dialog does receive touches once shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Point point = Utils.screenSize(_activity);
        // The window spans the whole screen, and the visible panel is placed inside it with
        // setX/setY below.
        window.setLayout(point.x, point.y);
        // Landscape: a 1920x1080 phone gives viewWidth ceil(1536.0) = 1536 and viewHeight 1536 / 2
        // = 768. On a tablet the width factor is 0.6 instead of 0.8.
        if(point.x > point.y){
            viewWidth = (int)Math.ceil(Utils.isTablet(_activity) ? point.x * 0.6 : point.x * 0.8);
            viewHeight = (int)Math.ceil(viewWidth / 2);
        }else{
            // Portrait: a 1080x1920 phone gives viewWidth ceil(972.0) = 972 and viewHeight
            // ceil(1536.0) = 1536. Tablets use 0.6 for both.
            viewWidth = (int)Math.ceil(Utils.isTablet(_activity) ? point.x * 0.6 : point.x * 0.9);
            viewHeight = (int)(Utils.isTablet(_activity) ? Math.ceil(point.y * 0.6) : Math.ceil(point.y * 0.8));
        }
        // Centres the panel horizontally, e.g. (1920 - 1536) / 2 = 192 in the landscape case.
        _view.setX((int)Math.ceil((point.x - viewWidth) / 2));
        // Centres vertically while counting 50dp on top of viewHeight. With 1080 high, 768 for the
        // view and 150 px from dpToPixel, Y is (1080 - 918) / 2 = 81.
        _view.setY((int)Math.ceil((point.y - (viewHeight + Utils.dpToPixel(_activity, 50))) / 2));
        this.setContentView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void _webView() {
        // The bar is shown from the start and handed to PNWViewClient below, which receives
        // page-load events.
        ProgressBar progressBar = findViewById(R.id.pn_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = findViewById(R.id.pn_layout_webview_frame);
        // Only the web frame gets the computed panel size; the rest of the layout keeps its
        // inflated sizes.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
        _webView = findViewById(R.id.pn_webview);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Pages are always fetched from the network, so each bridge POST gets a fresh response.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        _webView.setScrollbarFadingEnabled(true);
        _webView.setWebViewClient(new PNWViewClient(progressBar));
        _webView.setWebChromeClient(new PNWViewChromeClient(_activity));
    }

    private void _loadImage() {
        // Both requests carry a tag, and the callbacks below match on these exact strings.
        _imageLoader = new ImageLoader(_activity, 2, this);
        _imageLoader.load("logo", "https://img.dorlavia.com/webview/" + Plugin.getAppID() +"/logo");
        _imageLoader.load("close","https://img.dorlavia.com/webview/" + Plugin.getAppID() + "/close");
    }

    private void _loadLogo(Bitmap img) {
        ImageView image = findViewById(R.id.pn_img_logo);
        if(img != null) {//이미지 정상동작
            image.setImageBitmap(img);
        }
        // Runs whether or not a bitmap arrived, so the logo view is shown, 10dp down and 30dp
        // high, even with its layout default image.
        image.setY(Utils.dpToPixel(_activity, 10));
        image.setAdjustViewBounds(true);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.height = Utils.dpToPixel(_activity, 30);
        image.setVisibility(View.VISIBLE);
        image.setLayoutParams(params);
    }
    private void _loadCloseButton(Bitmap img){
        ImageButton button = findViewById(R.id.pn_btn_close);
        // A null bitmap keeps the button's image from the layout, but the button still becomes
        // visible and closes the dialog.
        if(img != null){
            button.setImageBitmap(img);
        }
        button.setY(Utils.dpToPixel(_activity, 10));
        button.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.height = Utils.dpToPixel(_activity, 30);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(params);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // _dialog is this dialog, so a tap dismisses the whole web view.
                _dialog.dismiss();
            }
        });
    }

    @Override
    public void onImageLoaded(String tag, Bitmap img) {
        // Tags other than "logo" and "close" are ignored.
        if ("logo".equals(tag)) {
            _loadLogo(img);
        }
        if("close".equals(tag)){
            _loadCloseButton(img);
        }
    }

    @Override
    public void onImageFailedToLoad(String tag) {
        // A failed download goes through the same path with null, so both views still appear.
        if ("logo".equals(tag)) {
            _loadLogo(null);
        }
        if("close".equals(tag)){
            _loadCloseButton(null);
        }
    }

    /**
     * Fills _pageURL with the common form fields shared by every service. The first field has no
     * leading '&' because the buffer is emptied first.
     */
    private void _url() {
        TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        String ts = Utils.currentTimeStamp();
        // Signs the concatenation appID + serviceKey + uniqueUserID + timestamp with the secret
        // key. The same ts value is sent below so the server can recompute it.
        String hash = Utils.Base64SHA256(String.format("%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), ts), Plugin.getSecretKey());
        // Empties the buffer so a second request does not carry the previous request's fields and
        // service.
        _pageURL.delete(0, _pageURL.length());
        // UTF-8 is a charset every Java runtime must support, so this handler is not reached in
        // practice.
        try{
            _pageURL.append(String.format("id=%s", URLEncoder.encode(Plugin.getAppID(), "UTF-8")));
            _pageURL.append(String.format("&uuid=%s", URLEncoder.encode(Plugin.getUniquUserID(), "UTF-8")));
            _pageURL.append(String.format("&nickname=%s", URLEncoder.encode(Plugin.getUserName(), "UTF-8")));
            _pageURL.append(String.format("&language=%s", URLEncoder.encode(Plugin.getLanguage(), "UTF-8")));
            _pageURL.append(String.format("&ts=%s", URLEncoder.encode(ts, "UTF-8")));
            _pageURL.append(String.format("&hash=%s", URLEncoder.encode(hash, "UTF-8")));
            _pageURL.append(String.format("&version=%s", URLEncoder.encode(String.valueOf(Plugin.getAppVersion()), "UTF-8")));
            _pageURL.append(String.format("&platform=%s", URLEncoder.encode("AOS", "UTF-8")));
            // The network country ISO code can be an empty string, for example when the device is
            // not registered on a mobile network.
            _pageURL.append(String.format("&device_country=%s", URLEncoder.encode(telephonyManager.getNetworkCountryIso(), "UTF-8")));
            _pageURL.append(String.format("&device_brand=%s", URLEncoder.encode(Build.BRAND, "UTF-8")));
            _pageURL.append(String.format("&device_model=%s", URLEncoder.encode(Build.MODEL, "UTF-8")));
            _pageURL.append(String.format("&device_version=%s", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")));
            _pageURL.append(String.format("&device_version_sdk=%s", URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8")));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    public void banner(){
        _url();
        _pageURL.append("&service=home");
        // getBytes uses the platform charset, UTF-8 on Android, but the body is already plain
        // ASCII after URL-encoding.
        _webView.postUrl(String.format("%s/%s/bridge/auth_v4", URL_FORUM, Plugin.getAppID()), _pageURL.toString().getBytes());
    }

    public void forum(){
        _url();
        _pageURL.append("&service=forum");
        _webView.postUrl(String.format("%s/%s/bridge/auth_v4", URL_FORUM, Plugin.getAppID()), _pageURL.toString().getBytes());
    }

    public void forumView(String url){
        _url();
        _pageURL.append("&service=forum_view");
        try{
            // The target address travels URL-encoded as one more form field, after
            // service=forum_view.
            _pageURL.append(String.format("&url=%s", URLEncoder.encode(url, "UTF-8")));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        _webView.postUrl(String.format("%s/%s/bridge/auth_v4", URL_FORUM, Plugin.getAppID()), _pageURL.toString().getBytes());
    }

    public void helpDesk(HashMap<String, String> params){ //파라미터 없을경우 null 입력
        _url();
        _pageURL.append("&service=support");
        if (params != null) {
            // HashMap iteration order is unspecified, so the order of the ext_ fields can change
            // between calls.
            Iterator iterator = params.keySet().iterator();
            while (true) {
                if (!iterator.hasNext()){
                    break;
                }
                String key = (String) iterator.next();
                try{
                    _pageURL.append(String.format("&ext_keys[]=%s", URLEncoder.encode(key, "UTF-8")));
                    // Each entry adds two fields: {"level":"3"} gives
                    // &ext_keys[]=level&ext_level=3, so the server can list the keys and then read
                    // each value.
                    _pageURL.append(String.format("&ext_%s=%s", URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(params.get(key), "UTF-8")));
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
        }
        // Same body format as the other services, but posted to the help-desk host.
        _webView.postUrl(String.format("%s/%s/bridge/auth_v4", URL_HELPDESK, Plugin.getAppID()), _pageURL.toString().getBytes());
    }
}
