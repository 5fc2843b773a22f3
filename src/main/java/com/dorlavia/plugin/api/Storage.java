package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and loads the user's named values in the service's cloud storage. The results are
 * reported through Plugin.sendMessage under STORAGE_SAVE and STORAGE_LOAD.
 */
public class Storage
{
    /**
     * fromBase64 tells the service that data is Base64 text. data is sent but is not part of the
     * signed string.
     */
    static public void save( String name, String data, Boolean fromBase64 )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("name",   name);
        lPostMap.put("data",   data);
        // fromBase64 is a Boolean, so a null is sent and signed as "null", not "false".
        lPostMap.put("base64", String.valueOf(fromBase64));
        ApiLoader.requestPost(Configure.PN_API_CODE_STORAGE_SAVE, Configure.PN_API_STORAGE_SAVE, lPostMap, name, String.valueOf(fromBase64));
    }

    static public void load( String name )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("name", name);
        ApiLoader.requestPost(Configure.PN_API_CODE_STORAGE_LOAD, Configure.PN_API_STORAGE_LOAD, lPostMap, name);
    }
}
