/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api), which Maven Central
 * does not serve. It connects at once and answers every product asked. A billing flow answers
 * unpaid (USER_CANCELED) unless a test's own call to setPaid(true) has marked it paid; then the
 * purchase is owned until consumed, as on the Play account.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even without a purchases listener or a call to enablePendingPurchases, while Play
         * Billing's build throws IllegalArgumentException for both.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The purchases that the account owns and has not consumed. */
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static boolean paid;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private int connectionState = ConnectionState.DISCONNECTED;
    private boolean serviceAvailable = true;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        Objects.requireNonNull(context, "Please provide a valid Context.");
        return new Builder();
    }

    /** For tests only: whether the next billing flows are paid. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** For tests only: the billing service goes away (a connected client hears of it) or comes back. */
    public void setServiceAvailable(boolean available) {
        serviceAvailable = available;
        if (!available && connectionState == ConnectionState.CONNECTED) {
            connectionState = ConnectionState.DISCONNECTED;
            stateListener.onBillingServiceDisconnected();
        }
    }

    /**
     * Answers on the calling thread before returning, while Play Billing connects in the
     * background and calls the listener later.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        if (!serviceAvailable) {
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable"));
            return;
        }
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Answers every product with OK, even when not connected, and before returning, while Play
     * Billing answers only products it knows and reports a disconnected service.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Calls the purchases listener before returning, and returns OK even when not ready, while
     * Play Billing returns an error then.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams productParams : params.productDetailsParamsList) {
                purchases.add(new Purchase(productParams.productDetails, params.accountId, params.profileId));
            }
            owned.addAll(purchases);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        listener.onConsumeResponse(consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }
}
