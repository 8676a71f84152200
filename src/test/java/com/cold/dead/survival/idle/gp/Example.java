/*
 * A demo run with no assertions. It starts a NotifyServer on the notify URL's port and creates
 * MainActivity so the purchase hooks run. Then it pays and notifies with a printing listener,
 * initializes IronSource, and loads and shows one interstitial and one rewarded video. The server
 * is stopped at the end.
 */
package com.cold.dead.survival.idle.gp;

import android.app.Activity;

import com.google.gson.Gson;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.interstitial.IronsourceInterstitialAdapter;
import com.ms.sdk.adapter.networkInit.IronsourceInitManager;
import com.ms.sdk.adapter.rewardvideo.IronsourceRewardVideoAdapter;
import com.valdeza.purchase.IPurchaseListener;
import com.valdeza.purchase.NotifyRequest;
import com.valdeza.purchase.OnNotifyRequest;
import com.valdeza.purchase.OnPayRequest;
import com.valdeza.purchase.PaymentChannelType;
import com.valdeza.purchase.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import notifyserver.NotifyServer;

/** The game's and the ad mediation host's part, run on the app under Robolectric: prints every callback. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Plays both host roles for an ad: the same object receives load results and show callbacks.
     */
    static class AdHost implements LoadCallback<String>, MsBaseAdListener {
        @Override public void onLoaded(String key) { System.out.println("ad onLoaded: " + key); }
        @Override public void onError(String key, String message) { System.out.println("ad onError: " + key + ", " + message); }
        @Override public void onAdOpened() { System.out.println("ad onAdOpened"); }
        @Override public void onImpression(String showInfo) { System.out.println("ad onImpression: " + showInfo); }
        @Override public void onAdOpenFail(String message) { System.out.println("ad onAdOpenFail: " + message); }
        @Override public void onAdClicked() { System.out.println("ad onAdClicked"); }
        @Override public void onAdRewarded() { System.out.println("ad onAdRewarded"); }
        @Override public void onAdClosed() { System.out.println("ad onAdClosed"); }
    }

    /**
     * Sets the affKey and listener before load, because the adapter reads mAffInfo in load and the
     * listener in show; show follows at once because loads here answer during the load call.
     */
    private static void loadAndShow(MsBaseAdapter adapter, String affKey) {
        adapter.mAffInfo = new MsAffInfo();
        adapter.mAffInfo.mAffKey = affKey;
        AdHost host = new AdHost();
        adapter.mMsBaseAdListener = host;
        adapter.load(host);
        adapter.show();
    }

    @Test
    public void run() throws Exception {
        String notifyUrl = RuntimeEnvironment.getApplication().getString(R.string.q);
        // The server listens on the port of the notify URL resource, so notifies that fall back to
        // that URL reach it.
        NotifyServer server = NotifyServer.start(URI.create(notifyUrl).getPort());
        // create and resume run MainActivity's purchase hooks before Pay is called.
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().resume().get();

        // The game: a purchase listener, a pay request as JSON, and a notify it sends again.
        Gson gson = new Gson();
        CountDownLatch notified = new CountDownLatch(1);
        PurchaseManager.SetPurchaseListener(new IPurchaseListener() {
            @Override
            public void OnPay(OnPayRequest onPayRequest) {
                System.out.println("OnPay: " + gson.toJson(onPayRequest));
            }

            @Override
            public void OnNotify(OnNotifyRequest onNotifyRequest) {
                System.out.println("OnNotify: " + gson.toJson(onNotifyRequest));
                notified.countDown();
            }
        });
        // With an empty NotifyUrl, a notify for this order falls back to the default notify URL,
        // as PurchaseTest checks.
        PurchaseManager.Pay("{\"PaymentChannelType\":\"GooglePlay\",\"ProductID\":\"gem_100\","
                + "\"GameOrderID\":\"order-1001\",\"RoleID\":\"role-7\",\"NotifyUrl\":\"\"}");
        PurchaseManager.Notify(new NotifyRequest(PaymentChannelType.GooglePlay)
                .WithGameOrderID("order-1000").WithRoleID("role-7").WithReceipt("receipt-of-order-1000"));
        // Waits up to 15 s for the first OnNotify; the await result isn't checked, so a timeout
        // simply moves on.
        notified.await(15, TimeUnit.SECONDS);
        // Resends the notifies still kept in the store.
        PurchaseManager.TryFixOrders();

        // The ad mediation host: init with an app key, then load and show each ad.
        IronsourceInitManager.getInstance().init(activity, "example-app-key");
        // Prints true here, since the key is not empty.
        System.out.println("ironsource inited: " + IronsourceInitManager.getInstance().isMgrInited());
        loadAndShow(new IronsourceInterstitialAdapter(), "inter_unit");
        loadAndShow(new IronsourceRewardVideoAdapter(), "video_unit");
        server.stop();
    }
}
