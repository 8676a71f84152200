/* Stand-in for Google Play Billing's ProductDetails (see BillingClient). */
package com.android.billingclient.api;

public class ProductDetails {
    /**
     * Play Billing's getProductId() and getProductType() getters are absent here.
     */
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }
}
