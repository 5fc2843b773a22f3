package com.dorlavia.plugin.common;

/**
 * Receives every result of the plug-in's calls: the call's code from Configure, "success" or
 * "fail", and the value or message.
 */
public interface OnSendMessageListener {
    /**
     * name is the code given to ApiLoader.requestPost, such as "COUPON" or "STATS".
     */
    void onSendMessage(String name, String method, String message);
}
