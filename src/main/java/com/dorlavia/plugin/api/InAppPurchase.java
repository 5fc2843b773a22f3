package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends purchase receipts to the service for validation. bCheck asks for the TEST callback mode,
 * otherwise LIVE. The receipt and signature are sent but are not part of the signed string. The
 * results are reported through Plugin.sendMessage under IAP.
 */
public class InAppPurchase
{
    static public void android( String orderID, String productID, String signedData, String signature, double price, boolean bCheck )
    {
        // bCheck true gives TEST and false gives LIVE. The mode is both sent and signed.
        String mode = bCheck ? Configure.PN_API_CALLBACK_MODE_TEST : Configure.PN_API_CALLBACK_MODE_LIVE;

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("order_id",    orderID);
        lPostMap.put("product_id",  productID);
        lPostMap.put("signed_data", signedData);
        lPostMap.put("signature",   signature);
        // String.valueOf(double) always keeps a decimal part: a price of 1000 is sent and signed
        // as "1000.0".
        lPostMap.put("price",       String.valueOf(price));
        lPostMap.put("mode",        mode);
        ApiLoader.requestPost(Configure.PN_API_CODE_IAP, Configure.PN_API_IAP_ANDROID, lPostMap, orderID, productID, String.valueOf(price), mode);
    }

    static public void androidOneStoreKR( String orderID, String productID, String signature, String packageName, double price, boolean tax, boolean bCheck )
    {
        String mode = bCheck ? Configure.PN_API_CALLBACK_MODE_TEST : Configure.PN_API_CALLBACK_MODE_LIVE;

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("order_id",     orderID);
        lPostMap.put("product_id",   productID);
        lPostMap.put("signature",    signature);
        lPostMap.put("package_name", packageName);
        lPostMap.put("price",        String.valueOf(price));
        lPostMap.put("tax",          String.valueOf(tax));
        lPostMap.put("mode",         mode);
        // The signed order is order id, product id, package name, price, tax, mode. The signature
        // is sent but left out of the hash.
        ApiLoader.requestPost(Configure.PN_API_CODE_IAP, Configure.PN_API_IAP_ANDROID_KR_ONESTORE, lPostMap, orderID, productID, packageName, String.valueOf(price), String.valueOf(tax), mode);
    }
}
