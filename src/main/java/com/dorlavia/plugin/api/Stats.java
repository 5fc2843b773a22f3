package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a signed connect stat ("in" or "out") for the device's advertising id. The result is
 * reported through Plugin.sendMessage under STATS.
 */
public class Stats
{
    static public void connect( String uuid, String flag )
    {
        Map<String, String> lPostMap = new HashMap<>();
        // Sent as "adid", because ApiLoader overwrites a "uuid" field with the unique user id.
        lPostMap.put("adid", uuid);
        lPostMap.put("flag", flag);
        // The hash is over the raw id and flag, even though the form carries the id under "adid".
        ApiLoader.requestPost(Configure.PN_API_CODE_STATS, Configure.PN_API_STATS_CONNECT, lPostMap, uuid, flag);
    }
}
