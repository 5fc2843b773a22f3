/*
 * Static entry point that keeps one shared, process-wide configuration in static fields: the host
 * Activity, app ID, version, service and secret keys, user ID, name and language. setInit and the
 * setters fill this configuration. Each feature method first checks it with CheckInit and a
 * network test, then forwards its arguments to a static API class such as Access, Forum, Coupon,
 * Postbox, InAppPurchase, Storage or Ranking. The open* methods build and show a web view on the
 * UI thread of the kept Activity. Feature calls need setInit, or the key setters, plus
 * setUniqueUserID to have run first, because CheckInit requires all five of those fields.
 */
package com.dorlavia.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorlavia.plugin.api.Access;
import com.dorlavia.plugin.api.Coupon;
import com.dorlavia.plugin.api.Forum;
import com.dorlavia.plugin.api.InAppPurchase;
import com.dorlavia.plugin.api.Postbox;
import com.dorlavia.plugin.api.Ranking;
import com.dorlavia.plugin.api.Stats;
import com.dorlavia.plugin.api.Storage;
import com.dorlavia.plugin.common.OnSendMessageListener;
import com.dorlavia.plugin.common.Utils;
import com.dorlavia.plugin.view.PNWView;

import java.io.IOException;
import java.util.HashMap;

public class Plugin {
    /**
     * Holds the same text as the tag literal in every Log.e call below, so a log filter on this
     * value catches all of their messages.
     */
    static final String TAG = "DorlaViaPlugin";
    /**
     * Used for the meta-data lookup, the advertising ID request, the network check and the web
     * views. Only setInit assigns it.
     */
    private static Activity _activity;
    private static String _uuid;
    private static String _appID;
    /**
     * Stays 0 until setAppVersion or setInit sets it. setInit treats 0 as unset, so a stored 0 is
     * read from meta-data again whenever that lookup runs.
     */
    private static int _appVersion;
    private static String _serviceKey;
    private static String _secretKey;
    /**
     * The defaults "unknown" here and "auto" below are what the getters return until the matching
     * setter is called.
     */
    private static String _name = "unknown";
    private static String _language = "auto";
    /**
     * Filled by setHelpDeskOptional and handed as-is to the help-desk view. A repeated key
     * overwrites the earlier value, and nothing in this class removes entries.
     */
    static HashMap<String, String> _optional = new HashMap<String, String>();

    /**
     * Only one listener is held. Setting a second one replaces the first, and setting null makes
     * sendMessage drop every message.
     */
    private static OnSendMessageListener _listener;

    /**
     * Tests for null only, so empty strings pass. The version, name and language are not checked,
     * which means a version of 0 still counts as initialised. setInit never sets _uuid, so this
     * stays false until setUniqueUserID is called.
     */
    static final boolean CheckInit() {
        if (_activity == null || _uuid == null || _appID == null || _serviceKey == null || _secretKey == null)
            return false;
        return true;
    }

    /**
     * Keeps the first Activity passed in until it finishes or is destroyed, so a later call from a
     * new screen takes over from a dead one but cannot replace a live host. The meta-data lookup
     * below goes through the kept Activity.
     */
    public static void setInit(Activity activity) {
        if (_activity == null || _activity.isFinishing() || _activity.isDestroyed())  {
            _activity = activity;
        }

        // Only NameNotFoundException is caught. The finally block queues one "in" stats report on
        // every setInit call, whether the lookup succeeds, fails or is skipped.
        try {
            if (_appID == null || _secretKey == null || _serviceKey == null) {
                // Reads the keys from the manifest meta-data only while any of them is still
                // unset, and fills only the unset ones: values set earlier through setAppID,
                // setAppVersion, setServiceKey or setSecretKey, or by a previous call, stay. A
                // missing "dorlavia_app_version" entry leaves the version at 0, because
                // Bundle.getInt returns 0 for an absent key.
                ApplicationInfo info = _activity.getPackageManager().getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta_data = info.metaData;
                if (meta_data != null) {
                    if (_appID == null) { _appID = meta_data.getString("dorlavia_id"); }
                    // Bundle.getInt does not convert a value stored as a string, so a version
                    // written as text in the manifest comes back as 0.
                    if (_appVersion == 0) { _appVersion = meta_data.getInt("dorlavia_app_version"); }
                    if (_serviceKey == null) { _serviceKey = meta_data.getString("dorlavia_service_key"); }
                    if (_secretKey == null) { _secretKey = meta_data.getString("dorlavia_secret_key"); }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The keys that were still missing stay null, so CheckInit keeps failing and every
            // feature call only logs an error.
            e.printStackTrace();
        } finally {
            stats("in");
        }
    }

    public static Activity getActivity() {
        return _activity;
    }

    public static String getAppID() {
        return _appID;
    }

    public static void setAppID(String _id) {
        _appID = _id;
    }

    public static int getAppVersion() {
        return _appVersion;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input and
     * leaves the old version in place. For example, "12" stores 12.
     */
    public static void setAppVersion(String version) {
        _appVersion = Integer.parseInt(version);
    }

    public static String getServiceKey() {
        return _serviceKey;
    }

    public static void setServiceKey(String _key) {
        _serviceKey = _key;
    }

    public static String getSecretKey() {
        return _secretKey;
    }

    public static void setSecretKey(String _key) {
        _secretKey = _key;
    }

    public static void setUniqueUserID(String uuid) {
        _uuid = uuid;
    }

    /**
     * Returns whatever setUniqueUserID stored, or null if it was never called. setInit does not
     * touch this value.
     */
    public static String getUniquUserID() {
        return _uuid;
    }

    public static void setUserName(String name) {
        _name = name;
    }

    public static String getUserName() {
        return _name;
    }

    public static void setLanguage(String language) {
        _language = language;
    }

    public static String getLanguage() {
        return _language;
    }

    public static void setOnSendMessage(OnSendMessageListener listener) {
        _listener = listener;
    }

    /**
     * Runs the listener on the caller's thread. With no listener set, the message is dropped
     * without any log.
     */
    public static void sendMessage(String name, String method, String message) {
        if (_listener != null)
            _listener.onSendMessage(name, method, message);
    }

    /**
     * Runs on AsyncTask's shared serial executor because getAdvertisingIdInfo blocks and may not
     * be called on the main thread. It does not consult CheckInit, so a report can go out before
     * the keys are set.
     */
    public static void stats(String flag) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
                    // The ID sent is the device advertising ID, not the user ID from
                    // setUniqueUserID. A null ID, or one of the three caught Play services
                    // failures, sends nothing and reports nothing.
                    String uuid = info != null ? info.getId() : null;
                    if (uuid != null)
                        Stats.connect(uuid, flag);
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });
    }

    /**
     * Sends the same "in" flag that setInit already sends, so calling this right after setInit
     * records two entries.
     */
    public static void statsAccess() {
        stats("in");
    }

    /**
     * Pairs with statsAccess. For example, calling statsAccess then statsExit queues "in" then
     * "out" in that order on the serial executor.
     */
    public static void statsExit() {
        stats("out");
    }

    // Access
    public static void accessEvent() {
        // The same guard is repeated in every feature method below. CheckInit runs first, so
        // Utils.isNetworkState is only ever given a non-null activity.
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Access.event();
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Forum
    public static void forumThread(String id, int type) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Forum.thread(id, type);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void forumThread(int type) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // The one-argument overload passes a null id to Forum.thread and forwards type
            // unchanged.
            Forum.thread(null, type);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Coupon
    public static void coupon(String code) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // Passes false as the second flag. The two-argument overload below lets the caller
            // choose it.
            Coupon.use(code, false);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void coupon(String code, boolean bCheck) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Coupon.use(code, bCheck);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Postbox
    public static void postbox() {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.item();
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxItemUse(String uuid) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.itemUse(uuid);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxItemSend(String uuid, int count, int time, String message) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // The arguments are reordered: this signature takes time before message, while
            // Postbox.itemSend receives message before time.
            Postbox.itemSend(uuid, count, message, time);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    /**
     * Separate capitalised name rather than an overload of postboxItemSend. It sends a null
     * message with the same reordering.
     */
    public static void PostboxItemSend(String uuid, int count, int time) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.itemSend(uuid, count, null, time);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxItemSendFriend(String uuid, String user_id, int count, int time, String message) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // Same reordering as postboxItemSend, with user_id inserted after uuid. The overload
            // below passes a null message.
            Postbox.itemFriendSend(uuid, user_id, count, message, time);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxItemSendFriend(String uuid, String user_id, int count, int time) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.itemFriendSend(uuid, user_id, count, null, time);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxSubscriptionRegister(String uuid, long time) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.subscriptionRegister(uuid, time);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxSubscriptionRegister(String uuid) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // Without an explicit time, the value from Utils.timeOffset() is passed in its place.
            Postbox.subscriptionRegister(uuid, Utils.timeOffset());
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxSubscriptionCancel(String uuid) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.subscriptionCancel(uuid);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void postboxClear() {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Postbox.clear();
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // In-app Purchase
    public static void iapAndroid(String orderID, String productID, String signedData, String signature, double price) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // Passes false as the final flag. The six-argument overload forwards the caller's
            // bCheck instead.
            InAppPurchase.android(orderID, productID, signedData, signature, price, false);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void iapAndroid(String orderID, String productID, String signedData, String signature, double price, boolean bCheck) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            InAppPurchase.android(orderID, productID, signedData, signature, price, bCheck);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void iapAndroidOneStoreKR(String orderID, String productID, String signature, String packageName, double price, boolean tax) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // tax is forwarded unchanged, and the final flag is fixed at false as in iapAndroid.
            InAppPurchase.androidOneStoreKR(orderID, productID, signature, packageName, price, tax, false);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void iapAndroidOneStoreKR(String orderID, String productID, String signature, String packageName, double price, boolean tax, boolean bCheck) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            InAppPurchase.androidOneStoreKR(orderID, productID, signature, packageName, price, tax, bCheck);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Cloud Storage
    public static void storageSave(String name, String json, Boolean fromBase64) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // fromBase64 is a boxed Boolean and is passed through as it is, null included.
            Storage.save(name, json, fromBase64);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void storageLoad(String name) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Storage.load(name);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Ranking
    public static void rankingSeason(String name) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Ranking.season(name);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void rankingRecord(String name, long score, String body) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Ranking.record(name, score, body);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void rankingList(String name, int count) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // The two-argument form leaves the offset to Ranking.list. The three-argument overload
            // below supplies it explicitly.
            Ranking.list(name, count);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void rankingList(String name, int offset, int count) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Ranking.list(name, offset, count);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void rankingPersonal(String name) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            Ranking.personal(name);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void rankingPersonal(String name, int count) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // Same as the one-argument form but forwards a count.
            Ranking.personal(name, count);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    // Webview
    public static void openBanner() {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // View creation must happen on the UI thread, so it is posted there. If the caller is
            // already on that thread, runOnUiThread runs it immediately.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // _activity is read when the Runnable runs, not when it was posted, so a
                    // setInit in between changes the host. Each call builds a new view, and
                    // isShowing is checked on that new instance only.
                    PNWView webView = new PNWView(_activity);
                    webView.banner();
                    if (!webView.isShowing())
                        webView.show();
                }
            });
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void openForum() {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    // Same flow as openBanner, except that forum() is called on the new view
                    // before it is shown.
                    webView.forum();
                    if (!webView.isShowing())
                        webView.show();
                }
            });
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void openForumView(String name) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    // name is captured from the parameter and handed to forumView when the
                    // Runnable runs.
                    webView.forumView(name);
                    if (!webView.isShowing())
                        webView.show();
                }
            });
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void setHelpDeskOptional(String key, String value) {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            // The pair is stored only when the init and network checks pass. Otherwise it is
            // dropped, and a later openHelpDesk will not include it.
            _optional.put(key, value);
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }

    public static void openHelpDesk() {
        if (CheckInit() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    // Passes the shared map itself, so pairs added later through
                    // setHelpDeskOptional are visible to any code holding that map.
                    webView.helpDesk(_optional);
                    if (!webView.isShowing())
                        webView.show();
                }
            });
        } else {
            Log.e("DorlaViaPlugin", "Check your initialization settings or internet state");
        }
    }
}
