package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Signed postbox calls. An item or subscription is sent as "item_id", because ApiLoader overwrites
 * a "uuid" field with the unique user id. A message is sent but is not part of the signed string,
 * and a null message is not sent. Each call reports under its own POSTBOX code.
 */
public class Postbox
{
    static public void item()
    {
        // With no extra values, the hash covers only what ApiLoader adds itself: app id, service
        // key, user and timestamp.
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX, Configure.PN_API_POSTBOX, new HashMap<String, String>());
    }

    static public void itemUse( String uuid )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("item_id", uuid);
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_ITEM_USE, Configure.PN_API_POSTBOX_USE, lPostMap, uuid);
    }

    static public void itemSend( String uuid, int count, String message, int time )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("item_id", uuid);
        // count and time go as decimal text. Nothing here checks that they are positive.
        lPostMap.put("count",   String.valueOf(count));
        lPostMap.put("time",    String.valueOf(time));
        if (message != null) { lPostMap.put("message", message); }
        // Signed as item, count, time. The friend call signs the same values with user_id after
        // the item.
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_ITEM_SEND, Configure.PN_API_POSTBOX_SEND, lPostMap, uuid, String.valueOf(count), String.valueOf(time));
    }

    static public void itemFriendSend( String uuid, String user_id, int count, String message, int time )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("item_id", uuid);
        lPostMap.put("user_id", user_id);
        lPostMap.put("count",   String.valueOf(count));
        lPostMap.put("time",    String.valueOf(time));
        if (message != null) { lPostMap.put("message", message); }
        // The message stays out of the hash even when present, so adding or dropping it never
        // changes the signature.
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_ITEM_FRIEND_SEND, Configure.PN_API_POSTBOX_FRIEND_SEND, lPostMap, uuid, user_id, String.valueOf(count), String.valueOf(time));
    }

    /**
     * time is the device's UTC offset in seconds when Plugin is not given one.
     */
    static public void subscriptionRegister( String uuid, long time )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("item_id", uuid);
        // time is signed as decimal seconds; for example, 32400 is a UTC+9 offset.
        lPostMap.put("time",    String.valueOf(time));
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_SUBSCRIPTION_REGISTER, Configure.PN_API_POSTBOX_SUBSCRIPTION_REGISTER, lPostMap, uuid, String.valueOf(time));
    }

    static public void subscriptionCancel( String uuid )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("item_id", uuid);
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_SUBSCRIPTION_CANCEL, Configure.PN_API_POSTBOX_SUBSCRIPTION_CANCEL, lPostMap, uuid);
    }

    static public void clear()
    {
        ApiLoader.requestPost(Configure.PN_API_CODE_POSTBOX_CLEAR, Configure.PN_API_POSTBOX_CLEAR, new HashMap<String, String>());
    }
}
