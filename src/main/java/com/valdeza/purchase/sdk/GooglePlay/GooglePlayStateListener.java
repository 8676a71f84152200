/*
 * Keeps the controller's billing connection alive and starts a purchase check once connected. A
 * failed setup and a service disconnect both schedule a reconnect one second later on the handler,
 * and this repeats every second for as long as setup keeps failing. A successful setup schedules
 * QueryAndCheckPurchase after the same one-second delay.
 */
package com.valdeza.purchase.sdk.GooglePlay;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

class GooglePlayStateListener implements BillingClientStateListener {

    private static final Logger logger = XLog
            .tag("valdeza/purchase/GooglePlay/BillingClientStateListener")
            .enableStackTrace(1)
            .build();

    private final Handler handler;

    private final GooglePlayPurchaseController controller;

    GooglePlayStateListener(GooglePlayPurchaseController controller) {
        this.controller = controller;

        Looper myLooper = Looper.myLooper();
        // Posts to the looper of the thread that creates the listener, or to the main looper if
        // that thread has none, so retries and queries always run on a looper thread.
        this.handler = new Handler(myLooper == null ? Looper.getMainLooper() : myLooper);
    }

    // Reconnect only when the client is not connected or connecting
    private void retryConnect() {
        final int state = controller.GetBillingClient().getConnectionState();
        if (state == BillingClient.ConnectionState.DISCONNECTED || state == BillingClient.ConnectionState.CLOSED) {
            controller.GetBillingClient().startConnection(controller.GetBillingClientStateListener());
        }
    }

    private void scheduleRetry() {
        handler.postDelayed(this::retryConnect, 1000L);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logger.i("onBillingSetupFinished: %s", billingResult.toString());
            scheduleRetry();
            return;
        }

        logger.d("onBillingSetupFinished: %s", billingResult.toString());
        // Runs the query one second later on the handler thread, apart from any query started by
        // Activity_onResume.
        handler.postDelayed(controller::QueryAndCheckPurchase, 1000L);
    }

    @Override
    public void onBillingServiceDisconnected() {
        logger.w("onBillingServiceDisconnected");
        scheduleRetry();
    }
}
