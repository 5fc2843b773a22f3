/*
 * Posts one signed access event and reports the outcome through Plugin.sendMessage under
 * ACCESS_EVENT, with "success" or "fail" as the status.
 */
package com.dorlavia.plugin.api;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class Access
{
    static public void event()
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "ACCESS_EVENT", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                // String.valueOf turns a null "message" lookup into the text "null" instead of
                // throwing.
                Plugin.sendMessage( "ACCESS_EVENT", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "ACCESS_EVENT", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("ts",  ts);
        // The signed string is appID, service key, unique user ID and ts with no separators, keyed
        // by the secret key; the "ts" field and the hash use the same ts value.
        lPostMap.put("hash", Utils.Base64SHA256(String.format("%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), ts) , Plugin.getSecretKey()));

        String url = "https://api.dorlavia.com/v3/access/event";
        apiLoader.requestPost(url, lPostMap);
    }
}
