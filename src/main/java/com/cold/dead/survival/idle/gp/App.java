/*
 * Initializes the app process in order: logging, the persistent store, then the Google Play
 * purchase controller, which PurchaseManager receives before its own Application_onCreate runs.
 */
package com.cold.dead.survival.idle.gp;

import android.app.Application;

import com.elvishew.xlog.XLog;
import com.valdeza.purchase.PaymentChannelType;
import com.valdeza.purchase.PurchaseManager;
import com.valdeza.purchase.sdk.GooglePlay.GooglePlayPurchaseController;
import com.valdeza.utils.UtilsManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XLog.init();
        // Store() stays null until this runs, and the purchase code keeps its pending notifies in
        // that store.
        UtilsManager.Init(this);
        PurchaseManager.Register(new GooglePlayPurchaseController(PaymentChannelType.GooglePlay));
        PurchaseManager.Application_onCreate(this);
    }
}
