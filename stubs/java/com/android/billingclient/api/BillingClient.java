/*
 * Everything stays in this process: products come from a bundled resource, owned purchases live in
 * a static map and vanish when the process ends, and no store screen is shown, unlike Play, which
 * keeps purchases on the account.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play billing client (the store is not rebuilt). It connects at once, answers
 * product queries from the catalogue in billing-catalogue.tsv, keeps the account's owned
 * purchases, and consumes them by token. It answers unpaid: a purchase flow delivers no purchase
 * (USER_CANCELED), unless a test has called approveNextPurchase. Answers arrive on the main thread.
 */
public class BillingClient {
    private static final Map<String, SkuDetails> CATALOGUE = readCatalogue();
    /** The account's purchases that are not consumed yet, by token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static KeyPair storeKey;
    private static int approvedPurchases = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Only for tests: the store lets the next purchase flow go through as paid. */
    public static synchronized void approveNextPurchase() {
        approvedPurchases++;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK and onBillingServiceDisconnected is never called, whereas the
        // library's client can fail to bind to the store service or lose it.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        // Only INAPP is served; any other type, such as subscriptions, gets OK with an empty list.
        if (SkuType.INAPP.equals(params.skuType)) {
            for (String sku : params.skusList) {
                if (CATALOGUE.containsKey(sku)) {
                    found.add(CATALOGUE.get(sku));
                }
            }
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        if (!CATALOGUE.containsKey(sku)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final int code;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (ownedPurchase(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (approvedPurchases > 0) {
                approvedPurchases--;
                Purchase purchase = newPurchase(sku, activity.getPackageName());
                owned.put(purchase.getPurchaseToken(), purchase);
                bought.add(purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        Log.i("BillingClient", "purchase flow for " + sku + ": " + (code == BillingResponseCode.OK ? "paid"
                : code == BillingResponseCode.USER_CANCELED ? "not paid" : "already owned"));
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(code), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned.values()) : new ArrayList<Purchase>();
        }
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final boolean consumed;
        synchronized (BillingClient.class) {
            consumed = token != null && owned.remove(token) != null;
        }
        final int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), token));
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.productId().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase newPurchase(String sku, String packageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String receipt = json.toString();
            return new Purchase(receipt, sign(receipt));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store signs each receipt with its own key, as Play signs with the app's key pair. */
    private static String sign(String receipt) throws GeneralSecurityException {
        // The key is made fresh in each process, so these receipts never verify against the app's
        // Play public key.
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(storeKey.getPrivate());
        signature.update(receipt.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static Map<String, SkuDetails> readCatalogue() {
        Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing-catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\t");
                // Prices are always formatted as whole won, while Play gives the price in the
                // buyer's own currency.
                String price = String.format(Locale.KOREA, "₩%,d", Long.parseLong(fields[2]));
                catalogue.put(fields[0], new SkuDetails(fields[0], fields[1], price));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
