/*
 * Holds the plugin's shared constants: status strings passed to Plugin.sendMessage, numeric state
 * codes, platform and mode tags, locale codes, endpoint URLs and the request codes that tag each
 * API call's result. All of them are compile-time constants, so Java copies their values into the
 * classes that read them. A changed value therefore takes effect only once those classes are
 * recompiled.
 */
package com.dorlavia.plugin.common;

/* DorlaVia Plugin Configure Define */

public class Configure {
    // common message
    public static final String MSG_SUCCESS = "success";
    /**
     * ApiLoader.requestPost passes this value or MSG_SUCCESS as the status argument of
     * Plugin.sendMessage.
     */
    public static final String MSG_FAIL = "fail";
    public static final String MSG_INIT = "Check your initialization settings or internet state";

    // network state
    public static final int STATE_OK = 0;
    /**
     * Distinct integer values, so callers can switch on them next to STATE_OK.
     */
    public static final int STATE_TIMEOUT = 10;
    public static final int STATE_HASH = 11;

    // stat call
    public static final String STATS_ACCESS = "in";
    /**
     * STATS_ACCESS and this value are short tags for entering and leaving.
     */
    public static final String STATS_EXIT = "out";

    // compile platform
    public static final String PN_PLATFORM = "AOS";

    // android env
    public static final String PN_ANDROID_BRIDGE = "DorlaVia";

    // open api version
    public static final String PN_API_VERSION = "v3";

    // open api host
    public static final String PN_HOST_API = "https://api.dorlavia.com";
    /**
     * No endpoint in this class is built on these three hosts; they stand as plain base URLs.
     */
    public static final String PN_HOST_HELP = "https://help.dorlavia.com";
    public static final String PN_HOST_IMAGE = "https://img.dorlavia.com";
    public static final String PN_HOST_FORUM = "https://forum.dorlavia.com";

    // open api mod
    public static final String PN_API_REQUEST_MODE_DEVELOPMENT = "DEVELOPMENT";
    /**
     * Request-mode tags compared as exact uppercase strings.
     */
    public static final String PN_API_REQUEST_MODE_SANDBOX = "SANDBOX";
    public static final String PN_API_REQUEST_MODE_PRODUCTION = "PRODUCTION";

    // open api iap callback mode
    public static final String PN_API_CALLBACK_MODE_LIVE = "LIVE";
    /**
     * Callback-mode tag paired with PN_API_CALLBACK_MODE_LIVE.
     */
    public static final String PN_API_CALLBACK_MODE_TEST = "TEST";

    // device language code
    public static final String PN_LANG_EN = "en_US";
    /**
     * Each locale code is a language and a region joined by an underscore.
     */
    public static final String PN_LANG_KO = "ko_KR";
    public static final String PN_LANG_JA = "ja_JP";
    public static final String PN_LANG_CN = "zh_CN";
    public static final String PN_LANG_RU = "ru_RU";
    public static final String PN_LANG_ES = "es_ES";
    public static final String PN_LANG_DE = "de_DE";
    public static final String PN_LANG_FR = "fr_FR";
    public static final String PN_LANG_TH = "th_TH";
    public static final String PN_LANG_VI = "vi_VI";
    public static final String PN_LANG_BR = "pt_BR";
    public static final String PN_LANG_TW = "zh_TW";

    // stats api
    public static final String PN_API_STATS_CONNECT = "https://api.dorlavia.com/stats/call/connect";

    // storage api
    public static final String PN_API_STORAGE_LOAD = PN_HOST_API + "/" + PN_API_VERSION + "/storage/load";
    /**
     * Each versioned endpoint is PN_HOST_API + "/" + PN_API_VERSION + path, so changing the
     * version moves all of them at once; this one ends in ".../v3/storage/save". The stats
     * endpoint above is a literal without the version segment, so it does not follow such a
     * change.
     */
    public static final String PN_API_STORAGE_SAVE = PN_HOST_API + "/" + PN_API_VERSION + "/storage/save";

    // access event api
    public static final String PN_API_ACCESS_EVENT = PN_HOST_API + "/" + PN_API_VERSION + "/access/event";

    // iap api
    public static final String PN_API_IAP_IOS = PN_HOST_API + "/" + PN_API_VERSION + "/purchase/receipt_ios";
    /**
     * The receipt endpoints are chosen per store; they differ only in the last path segment.
     */
    public static final String PN_API_IAP_ANDROID = PN_HOST_API + "/" + PN_API_VERSION + "/purchase/receipt_aos";
    public static final String PN_API_IAP_ANDROID_KR_ONESTORE = PN_HOST_API + "/" + PN_API_VERSION + "/purchase/kr_validation_onestore_purchase_details_by_product_id";

    // coupon api
    public static final String PN_API_COUPON = PN_HOST_API + "/" + PN_API_VERSION + "/coupon/use";

    // postbox api
    public static final String PN_API_POSTBOX = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/item";
    /**
     * All postbox endpoints share the "/postbox/" prefix under the versioned host.
     */
    public static final String PN_API_POSTBOX_SEND = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/item_send";
    public static final String PN_API_POSTBOX_FRIEND_SEND = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/item_send_friend";
    public static final String PN_API_POSTBOX_USE = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/item_use";
    public static final String PN_API_POSTBOX_CLEAR = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/clear";
    public static final String PN_API_POSTBOX_SUBSCRIPTION_REGISTER = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/subscription_register";
    public static final String PN_API_POSTBOX_SUBSCRIPTION_CANCEL = PN_HOST_API + "/" + PN_API_VERSION + "/postbox/subscription_cancel";

    // ranking api
    public static final String PN_API_RANKING_LIST = PN_HOST_API + "/" + PN_API_VERSION + "/ranking/order";
    /**
     * Ranking endpoints under the versioned host.
     */
    public static final String PN_API_RANKING_PERSONAL = PN_HOST_API + "/" + PN_API_VERSION + "/ranking/personal";
    public static final String PN_API_RANKING_RECORD = PN_HOST_API + "/" + PN_API_VERSION + "/ranking/record";
    public static final String PN_API_RANKING_SEASON = PN_HOST_API + "/" + PN_API_VERSION + "/ranking/season";

    // forum api
    public static final String PN_API_FORUM_THREAD = PN_HOST_API + "/" + PN_API_VERSION + "/forum/thread";

    // api processor code
    public static final String PN_API_CODE_STORAGE_SAVE = "STORAGE_SAVE";
    /**
     * These codes are the code argument of ApiLoader.requestPost, which hands them to
     * Plugin.sendMessage to mark which call a result belongs to.
     */
    public static final String PN_API_CODE_STORAGE_LOAD = "STORAGE_LOAD";
    public static final String PN_API_CODE_IAP = "IAP";
    public static final String PN_API_CODE_COUPON = "COUPON";
    public static final String PN_API_CODE_STATS = "STATS";

    /**
     * Postbox request codes, one for each postbox endpoint above.
     */
    public static final String PN_API_CODE_POSTBOX = "POSTBOX";
    public static final String PN_API_CODE_POSTBOX_ITEM_SEND = "POSTBOX_ITEM_SEND";
    public static final String PN_API_CODE_POSTBOX_ITEM_FRIEND_SEND = "POSTBOX_ITEM_FRIEND_SEND";
    public static final String PN_API_CODE_POSTBOX_ITEM_USE = "POSTBOX_ITEM_USE";
    public static final String PN_API_CODE_POSTBOX_CLEAR = "POSTBOX_CLEAR";
    public static final String PN_API_CODE_POSTBOX_SUBSCRIPTION_REGISTER = "POSTBOX_SUBSCRIPTION_REGISTER";
    public static final String PN_API_CODE_POSTBOX_SUBSCRIPTION_CANCEL = "POSTBOx_SUBSCRIPTION_CANCEL";

    /**
     * Ranking request codes, one for each ranking endpoint.
     */
    public static final String PN_API_CODE_RANKING_LIST = "RANKING_LIST";
    public static final String PN_API_CODE_RANKING_PERSONAL = "RANKING_PERSONAL";
    public static final String PN_API_CODE_RANKING_RECORD = "RANKING_RECORD";
    public static final String PN_API_CODE_RANKING_SEASON = "RANKING_SEASON";

    public static final String PN_API_CODE_FORUM_THREAD = "FORUM_THREAD";
    /**
     * Request code paired with PN_API_ACCESS_EVENT.
     */
    public static final String PN_API_CODE_ACCESS_EVENT = "ACCESS_EVENT";

    // board code
    public static final String FORUM_CODE_STICKY = "stick";
    /**
     * FORUM_CODE_STICKY and this value are the board codes for forum entries.
     */
    public static final String FORUM_CODE_THREAD = "thread";
}
