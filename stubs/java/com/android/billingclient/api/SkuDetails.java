package com.android.billingclient.api;

/** Stand-in for the billing library's product details: one entry of the store's catalogue. */
public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
