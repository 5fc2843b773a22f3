package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's purchase: the store's signed receipt JSON (productId,
 * purchaseToken, purchaseState 0 for purchased) and its signature.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        // Only purchaseState 0 reads as PURCHASED here, while the library treats only state 4 as
        // pending.
        return json.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    String productId() {
        return json.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
