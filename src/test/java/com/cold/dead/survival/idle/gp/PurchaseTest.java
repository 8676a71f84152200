/*
 * Robolectric tests of the purchase flow through PurchaseManager and GooglePlayPurchaseController.
 * A listener drops every OnPay and OnNotify into queues, and tests read those queues after acting.
 * OnPay is polled without waiting, because payment results arrive during the call or after the
 * main looper idles. OnNotify travels over HTTP to a NotifyServer and is awaited. BillingClient's
 * static paid flag decides whether a launched billing flow succeeds, and it is reset after each
 * test.
 */
package com.cold.dead.survival.idle.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.valdeza.purchase.IPurchaseListener;
import com.valdeza.purchase.NotifyRequest;
import com.valdeza.purchase.OnNotifyRequest;
import com.valdeza.purchase.OnPayRequest;
import com.valdeza.purchase.PayErrorCode;
import com.valdeza.purchase.PaymentChannelType;
import com.valdeza.purchase.PurchaseManager;
import com.valdeza.purchase.sdk.GooglePlay.GooglePlayPurchaseController;
import com.valdeza.utils.StoreUtils;
import com.valdeza.utils.UtilsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import notifyserver.NotifyServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Shared across test instances, while each instance gets fresh queues and a fresh listener.
     */
    private static NotifyServer notifyServer;

    /**
     * Filled by the listener's callbacks; each test instance starts with empty queues.
     */
    private final BlockingQueue<OnPayRequest> pays = new LinkedBlockingQueue<>();
    private final BlockingQueue<OnNotifyRequest> notifies = new LinkedBlockingQueue<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the first test starts the server; later tests reuse it on the port taken from the
        // notify URL resource.
        if (notifyServer == null) {
            notifyServer = NotifyServer.start(URI.create(app.getString(R.string.q)).getPort());
        }
        // Replaced in every setUp, so callbacks always land in the current instance's queues.
        PurchaseManager.SetPurchaseListener(new IPurchaseListener() {
            @Override
            public void OnPay(OnPayRequest onPayRequest) {
                pays.add(onPayRequest);
            }

            @Override
            public void OnNotify(OnNotifyRequest onNotifyRequest) {
                notifies.add(onNotifyRequest);
            }
        });
    }

    @After
    public void tearDown() {
        // The paid flag is static, so a test that sets it must not leak it into the next test.
        BillingClient.setPaid(false);
    }

    /**
     * Builds pay JSON for gem_100 and role-1; an empty notifyUrl makes the notify fall back to the
     * notify URL resource.
     */
    private static String payJson(String gameOrderID, String notifyUrl) {
        return "{\"PaymentChannelType\":\"GooglePlay\",\"ProductID\":\"gem_100\",\"GameOrderID\":\"" + gameOrderID
                + "\",\"RoleID\":\"role-1\",\"NotifyUrl\":\"" + notifyUrl + "\"}";
    }

    private OnNotifyRequest nextNotify() throws InterruptedException {
        // Waits up to 15 s because a notify is an HTTP round trip, and fails the test on timeout.
        OnNotifyRequest onNotifyRequest = notifies.poll(15, TimeUnit.SECONDS);
        assertNotNull("no OnNotify", onNotifyRequest);
        return onNotifyRequest;
    }

    @Test
    public void startDeliversPurchaseThatAnEarlierRunDidNotConsume() throws Exception {
        // An earlier run paid and stopped before consuming: its client's listener does nothing.
        BillingClient earlier = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        // Filled by the query callback; details.get(0) below relies on the query having answered
        // before launch.
        List<ProductDetails> details = new ArrayList<>();
        earlier.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("gem_100").setProductType(BillingClient.ProductType.INAPP).build()))
                .build(), (result, list) -> details.addAll(list));
        // Paid only around this launch. c and d carry role-1 and order-earlier, which the
        // delivered NotifyRequest shows as RoleID and GameOrderID.
        BillingClient.setPaid(true);
        earlier.launchBillingFlow(null, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details.get(0)).build()))
                .c("role-1").d("order-earlier").build());
        BillingClient.setPaid(false);

        // Setup runs MainActivity's purchase hooks, and idling for 1 s lets the controller connect
        // and pick up the unconsumed purchase.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        OnPayRequest paid = pays.poll();
        assertTrue(paid.OK);
        assertEquals("order-earlier", paid.NotifyRequest.GameOrderID);
        assertEquals("role-1", paid.NotifyRequest.RoleID);
        // Exactly one OnPay: the earlier purchase is delivered only once.
        assertNull(pays.poll());
        assertTrue(nextNotify().OK);
    }

    @Test
    public void failedSetupAndDisconnectRetryAfterOneSecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GooglePlayPurchaseController controller = new GooglePlayPurchaseController(PaymentChannelType.GooglePlay);
        // Activity_onCreate connects the billing client immediately.
        controller.Activity_onCreate(activity, null);
        BillingClient client = controller.GetBillingClient();
        assertEquals(BillingClient.ConnectionState.CONNECTED, client.getConnectionState());

        // Losing the service disconnects the client and schedules a retry 1 s later.
        client.setServiceAvailable(false);
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The retry's setup failed too: it retries again after 1 s.
        client.setServiceAvailable(true);
        // At 900 ms the second retry hasn't fired yet; the next 100 ms reaches the 1 s mark, and
        // that retry connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BillingClient.ConnectionState.CONNECTED, client.getConnectionState());
    }

    @Test
    public void unpaidPayReportsCanceled() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // Without setPaid the billing flow is canceled, and the OnPay arrives before Pay returns,
        // so poll needs no wait.
        PurchaseManager.Pay(payJson("order-1", ""));

        OnPayRequest canceled = pays.poll();
        assertFalse(canceled.OK);
        assertEquals(PayErrorCode.Canceled, canceled.ErrorCode);
        assertEquals(PaymentChannelType.GooglePlay, canceled.GetPaymentChannelType());
    }

    @Test
    public void payIgnoresEmptyDataAndChannelWithoutController() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // Empty data and a channel with no registered controller both return without any OnPay.
        PurchaseManager.Pay("");
        PurchaseManager.Pay("{\"PaymentChannelType\":\"Unknown\",\"ProductID\":\"gem_100\",\"GameOrderID\":\"order-2\"}");

        assertNull(pays.poll());
    }

    @Test
    public void paidPayIsConsumedNotifiedAndNotDeliveredTwice() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        BillingClient.setPaid(true);

        PurchaseManager.Pay(payJson("order-3", ""));

        OnPayRequest paid = pays.poll();
        assertTrue(paid.OK);
        NotifyRequest notify = paid.NotifyRequest;
        assertEquals("order-3", notify.GameOrderID);
        assertEquals("role-1", notify.RoleID);
        // ChannelOrderID, Receipt and Data are filled from the purchase, and Data holds its JSON
        // including productId.
        assertTrue(notify.ChannelOrderID.startsWith("GPA."));
        assertFalse(notify.Receipt.isEmpty());
        assertTrue(notify.Data.contains("\"productId\":\"gem_100\""));
        // cachePayRequest links the result back to the request that was paid.
        assertEquals("gem_100", paid.cachePayRequest.ProductID);
        OnNotifyRequest notified = nextNotify();
        assertTrue(notified.OK);
        // Pay's NotifyUrl was empty, so the notify went to the notify URL resource.
        assertEquals(app.getString(R.string.q), notified.NotifyRequest.NotifyUrl);

        // Pause, resume and TryFixOrders must find nothing: a consumed and notified order is
        // neither delivered nor sent again.
        activity.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PurchaseManager.TryFixOrders();
        assertNull(pays.poll());
        // Waits 1 s to give any resend time to show up.
        assertNull(notifies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void notifyUsesOwnUrlElseCachedPayRequestUrl() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A path on the test server that differs from the default, so the URL that was chosen is
        // visible.
        String payUrl = app.getString(R.string.q) + "/pay";
        PurchaseManager.Pay(payJson("order-4", payUrl));
        // The PayRequest stays cached under order-4 even though this unpaid flow was canceled;
        // only its OnPay is dropped.
        pays.clear();

        // This notify has no NotifyUrl of its own, so the cached PayRequest's URL is used.
        PurchaseManager.Notify(new NotifyRequest(PaymentChannelType.GooglePlay).WithGameOrderID("order-4").WithReceipt("token-4"));
        assertEquals(payUrl, nextNotify().NotifyRequest.NotifyUrl);

        NotifyRequest own = new NotifyRequest(PaymentChannelType.GooglePlay).WithGameOrderID("order-4").WithReceipt("token-4");
        // An own NotifyUrl takes precedence over the cached one.
        own.NotifyUrl = app.getString(R.string.q) + "/own";
        PurchaseManager.Notify(own);
        OnNotifyRequest notified = nextNotify();
        assertTrue(notified.OK);
        assertEquals(own.NotifyUrl, notified.NotifyRequest.NotifyUrl);
    }

    @Test
    public void refusedOrFailedNotifiesAreKeptAndResentAfterRestart() throws Exception {
        // No Receipt is set, so the notify is refused with the message checked below.
        PurchaseManager.Notify(new NotifyRequest(PaymentChannelType.GooglePlay).WithGameOrderID("order-5"));
        OnNotifyRequest refused = nextNotify();
        assertFalse(refused.OK);
        assertEquals("missing GameOrderID or Receipt", refused.Message);

        NotifyRequest unreachable = new NotifyRequest(PaymentChannelType.GooglePlay).WithGameOrderID("order-6").WithReceipt("token-6");
        // Binds a free port and closes it at once, so nothing listens there and the notify's
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable.NotifyUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/notify";
        }
        PurchaseManager.Notify(unreachable);
        OnNotifyRequest failed = nextNotify();
        assertFalse(failed.OK);
        // The message carries the connection error; its wording isn't checked.
        assertFalse(failed.Message.isEmpty());

        // A restart reads the stored notifies again, and TryFixOrders sends both.
        Map<String, NotifyRequest> stored = new java.util.HashMap<>();
        // A fresh StoreUtils.Map reads the saved JSON, showing that both the refused and the
        // failed notify were kept.
        for (NotifyRequest kept : new StoreUtils.Map<>(UtilsManager.Store(), "valdeza/purchase/notify_map", String.class, NotifyRequest.class).Values()) {
            // Rekeyed by GameOrderID so each notify can be looked up.
            stored.put(kept.GameOrderID, kept);
        }
        assertEquals(2, stored.size());
        // The stored copy keeps its own NotifyUrl.
        assertEquals(unreachable.NotifyUrl, stored.get("order-6").NotifyUrl);
        // Reloads before resending, as App.onCreate does at startup.
        PurchaseManager.Application_onCreate(app);
        PurchaseManager.TryFixOrders();
        // The two resends give two OnNotify calls in either order; their OK isn't checked, since
        // order-5 still has no Receipt.
        nextNotify();
        nextNotify();
    }

    @Test
    public void billingResultCodesMapToPayErrors() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GooglePlayPurchaseController controller = new GooglePlayPurchaseController(PaymentChannelType.GooglePlay);
        controller.Activity_onCreate(activity, null);
        // Parallel arrays pairing each code with its expected PayErrorCode; null means no OnPay at
        // all, as for 7, 8 and 0.
        int[] codes = {1, -2, 5, 99, -1, 2, 3, 4, 6, 12, 7, 8, 0};
        PayErrorCode[] errors = {PayErrorCode.Canceled, PayErrorCode.Aborted, PayErrorCode.Aborted, PayErrorCode.Aborted,
                PayErrorCode.Unavailable, PayErrorCode.Unavailable, PayErrorCode.Unavailable, PayErrorCode.Unavailable,
                PayErrorCode.Unavailable, PayErrorCode.Unavailable, null, null, null};
        for (int i = 0; i < codes.length; i++) {
            // Called directly without launching a flow; each reported result is polled at once.
            controller.HandleBillingResult(new BillingResult(codes[i], ""));
            OnPayRequest reported = pays.poll();
            // A missing OnPay becomes null so it matches the null entries.
            assertEquals("code " + codes[i], errors[i], reported == null ? null : reported.ErrorCode);
        }
    }
}
