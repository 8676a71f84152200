/*
 * Google Play Billing controller for one channel type. It opens a BillingClient when the activity
 * is created, starts one-item in-app purchases, and turns each completed purchase into a consume,
 * a server notify and a success result. Pay queries product details and launches the billing flow,
 * and results arrive in the purchases-updated listener. QueryAndCheckPurchase, run on resume and
 * after connection setup, picks up purchases found by querying. Both paths meet in
 * HandlePurchases, which uses cacheConsumedPurchaseMap so that each order ID is notified once per
 * controller instance. Non-OK billing results pass through HandleBillingResult and become failure
 * results for PurchaseManager.OnPay.
 */
package com.valdeza.purchase.sdk.GooglePlay;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.valdeza.purchase.NotifyRequest;
import com.valdeza.purchase.OnPayRequest;
import com.valdeza.purchase.PayErrorCode;
import com.valdeza.purchase.PayRequest;
import com.valdeza.purchase.PaymentChannelType;
import com.valdeza.purchase.PurchaseController;
import com.valdeza.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GooglePlayPurchaseController extends PurchaseController {

    private static final Logger logger = XLog
            .tag("valdeza/purchase/GooglePlay")
            .enableStackTrace(1)
            .build();

    private final PaymentChannelType paymentChannelType;

    private final BillingClientStateListener billingClientStateListener;

    /**
     * Maps order IDs that were already consumed and notified to their Purchase. It is written from
     * consume callbacks, and only in memory, so it starts empty with each controller.
     */
    private final ConcurrentHashMap<String, Purchase> cacheConsumedPurchaseMap;

    /**
     * Null until Activity_onCreate. Pay, QueryAndCheckPurchase and the state listener all
     * dereference it, so they need that call first.
     */
    private BillingClient billingClient;

    public GooglePlayPurchaseController(PaymentChannelType paymentChannelType) {
        this.paymentChannelType = paymentChannelType;
        // The listener keeps this controller so it can reach the client when it retries the
        // connection.
        billingClientStateListener = new GooglePlayStateListener(this);
        this.cacheConsumedPurchaseMap = new ConcurrentHashMap<>();
    }

    @Override
    public void Activity_onCreate(Activity activity, Bundle savedInstanceState) {
        super.Activity_onCreate(activity, savedInstanceState);

        final PendingPurchasesParams billingClientParams = PendingPurchasesParams.newBuilder()
                .b()
                .build();

        // Each Activity_onCreate builds a new client bound to this.activity and starts connecting
        // it. The state listener queries existing purchases once setup succeeds.
        billingClient = BillingClient
                .newBuilder(this.activity)
                .enablePendingPurchases(billingClientParams)
                .setListener((billingResult, purchaseList) -> {
                    logger.i("onPurchasesUpdated: %s", billingResult.toString());
                    // Every non-OK update, including a user cancel, is turned into a failure
                    // result by HandleBillingResult.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        logger.w("onPurchasesUpdated: %s", billingResult.getDebugMessage());
                        HandleBillingResult(billingResult);
                        return;
                    }

                    // An OK update with no purchases is reported as Unavailable.
                    if (purchaseList == null || purchaseList.isEmpty()) {
                        logger.d("onPurchasesUpdated: purchaseList.isEmpty()");
                        PurchaseManager.OnPay(createOnPayRequestFailed()
                                .WithErrorCode(PayErrorCode.Unavailable)
                                .WithMsg("purchaseList.isEmpty()")
                        );
                        return;
                    }

                    HandlePurchases(purchaseList);
                })
                .build();

        billingClient.startConnection(billingClientStateListener);
    }

    @Override
    public void Activity_onResume(Activity activity) {
        super.Activity_onResume(activity);
        logger.d("Activity_onResume");
        // Picks up purchases completed while the app was away. Before the client is ready, the
        // query returns at once.
        QueryAndCheckPurchase();
    }

    public BillingClient GetBillingClient() {
        return billingClient;
    }

    public BillingClientStateListener GetBillingClientStateListener() {
        return billingClientStateListener;
    }

    @Override
    public PaymentChannelType GetPaymentChannelType() {
        return paymentChannelType;
    }

    /**
     * Maps a billing response code to a failed OnPay result. 1 becomes Canceled; -2, 5 and any
     * unlisted code become Aborted; the other listed error codes become Unavailable. 0 reports
     * nothing, and 7 and 8 start QueryAndCheckPurchase.
     */
    public void HandleBillingResult(BillingResult billingResult) {
        final OnPayRequest onPayRequest;
        switch (billingResult.getResponseCode()) {
            case 12:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case 6:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case 4:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case 3:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case 2:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case 1:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Canceled)
                        .WithMsg(billingResult.toString());
                break;
            case 0:
                return;
            case -1:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Unavailable)
                        .WithMsg(billingResult.toString());
                break;
            case -2:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Aborted)
                        .WithMsg(billingResult.toString());
                break;
            case 5:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Aborted)
                        .WithMsg(billingResult.toString());
                break;
            case 7:
                logger.d("ITEM_ALREADY_OWNED");
                QueryAndCheckPurchase();
                onPayRequest = null;
                break;
            case 8:
                QueryAndCheckPurchase();
                logger.d("ITEM_NOT_OWNED");
                onPayRequest = null;
                break;
            default:
                onPayRequest = createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Aborted)
                        .WithMsg(billingResult.toString());
                break;
        }
        // Owned / not-owned items are handled by re-querying purchases, nothing to report
        if (onPayRequest == null) {
            return;
        }
        PurchaseManager.OnPay(onPayRequest);
    }

    /**
     * Skips null entries and purchases whose h() value is not PURCHASED. A missing or blank order
     * ID, or one already in the cache, returns from the whole method, so purchases later in the
     * list wait for the next query.
     */
    public void HandlePurchases(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            if (purchase == null) {
                continue;
            }

            if (purchase.h() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            final String purchaseKey = purchase.getOrderId();

            if (purchaseKey == null || purchaseKey.isBlank()) {
                return;
            }

            if (cacheConsumedPurchaseMap.containsKey(purchaseKey)) {
                return;
            }

            logger.i("HandlePurchase:\n%s", purchase.toString());
            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Only a successful consume leads to notify and success. A failed consume is just
            // logged, which leaves the purchase for a later query.
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (cacheConsumedPurchaseMap.containsKey(purchaseKey)) {
                        return;
                    }
                    logger.i("onConsumeResponse(%s): %s", purchase.d(), billingResult.toString());
                    return;
                }

                // Without account identifiers there is no game order to attach, so nothing is
                // notified or cached.
                if (purchase.getAccountIdentifiers() == null) {
                    logger.e("getAccountIdentifiers() == null");
                    return;
                }

                // The Play order ID serves as both ChannelOrderID and the cache key; token and
                // signature go in as Receipt and Sign.
                final String GameOrderID = purchase.getAccountIdentifiers().b();
                final String RoleID = purchase.getAccountIdentifiers().a();
                final NotifyRequest notifyRequest = new NotifyRequest(GetPaymentChannelType())
                        .WithGameOrderID(GameOrderID)
                        .WithChannelOrderID(purchase.getOrderId())
                        .WithRoleID(RoleID)
                        .WithData(purchase.d())
                        .WithReceipt(purchase.getPurchaseToken())
                        .WithSign(purchase.getSignature())
                        ;

                // Notify stores the request as pending before sending, so the order survives a
                // restart even if the server call fails.
                PurchaseManager.Notify(notifyRequest);

                PurchaseManager.OnPay(createOnPayRequestSuccess(notifyRequest));
                // The order is cached only after notify and success are sent, and later queries
                // that return this order ID stop at the cache check.
                cacheConsumedPurchaseMap.putIfAbsent(purchaseKey, purchase);
            });
        }
    }

    /**
     * Returns without any OnPay result when the client is not connected.
     */
    @Override
    public void Pay(PayRequest request) {
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            logger.w("Pay().billingClient.getConnectionState: %s", this, billingClient.getConnectionState());
            return;
        }

        // Queries a single in-app product by ProductID, and SingletonListUtils rejects a null
        // product.
        final List<QueryProductDetailsParams.Product> productList = SingletonListUtils.singletonList(QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(request.ProductID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        );
        final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logger.w("Pay().queryProductDetailsAsync: %s", this, billingResult.toString());
                HandleBillingResult(billingResult);
                return;
            }

            // When no details come back for the ID, the failure is reported as Aborted.
            if (productDetailsList.isEmpty()) {
                logger.w("Pay().queryProductDetailsAsync: list.isEmpty()");
                PurchaseManager.OnPay(createOnPayRequestFailed()
                        .WithErrorCode(PayErrorCode.Aborted)
                        .WithMsg("Product(%s)==false", request.ProductID)
                );
                return;
            }

            final List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
            for (ProductDetails productDetails : productDetailsList) {
                logger.d("Pay().productDetails: %s", productDetails.toString());
                paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                );
            }

            // request.RoleID and request.GameOrderID are placed into the flow parameters here.
            final BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(paramsList)
                    .c(request.RoleID)
                    .d(request.GameOrderID)
                    .build();
            // An OK launch only means the billing screen opened; the purchase outcome arrives
            // later in the purchases-updated listener.
            final BillingResult launchBillingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            if (launchBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logger.w("Pay().launchBillingFlow(%s): %s", request.ProductID, launchBillingResult.toString());
                HandleBillingResult(launchBillingResult);
                return;
            }

            logger.i("Pay().launchBillingFlow(%s): %s", request.ProductID, launchBillingResult.toString());
        });
    }

    /**
     * Non-OK or empty results are only logged. Purchases that are found go through the same
     * HandlePurchases path as live updates, which skips order IDs already in the cache.
     */
    public void QueryAndCheckPurchase() {
        if (!billingClient.isReady()) {
            return;
        }
        final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) -> {
            logger.d("queryPurchasesAsync: %s", billingResult.toString());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logger.w("onQueryPurchasesResponse: %s", billingResult.toString());
                return;
            }

            if (purchaseList.isEmpty()) {
                logger.d("onQueryPurchasesResponse: purchaseList.isEmpty()");
                return;
            }

            HandlePurchases(purchaseList);
        });
    }

    /**
     * Failure results carry only the channel type; callers add the error code and message.
     */
    public OnPayRequest createOnPayRequestFailed() {
        return new OnPayRequest(false, GetPaymentChannelType());
    }

    public OnPayRequest createOnPayRequestSuccess(NotifyRequest notifyRequest) {
        return new OnPayRequest(true, GetPaymentChannelType())
                .WithNotify(notifyRequest);
    }
}
