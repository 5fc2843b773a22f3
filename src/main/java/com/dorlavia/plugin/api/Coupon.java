package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a signed coupon code. With bCheck the service only checks the code and does not use it.
 * The result is reported through Plugin.sendMessage under COUPON.
 */
public class Coupon
{
    /**
     * The signed values are the code, then the check flag as "true" or "false", the same text the
     * form carries.
     */
    static public void use( String code, boolean bCheck )
    {
        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("code",  code);
        lPostMap.put("check", String.valueOf(bCheck));
        ApiLoader.requestPost(Configure.PN_API_CODE_COUPON, Configure.PN_API_COUPON, lPostMap, code, String.valueOf(bCheck));
    }
}
