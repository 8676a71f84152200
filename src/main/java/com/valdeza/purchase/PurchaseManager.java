/*
 * Static hub that routes purchase traffic between the game, per-channel controllers and a single
 * listener. Controllers are registered by channel type. Application_onCreate must then run before
 * Pay, OnPay, Notify or TryFixOrders, because it creates the two stored maps they use. Pay
 * remembers each PayRequest by GameOrderID and hands it to the matching controller, and
 * controllers report back through OnPay and Notify. Notify keeps each order in the notify map
 * until the server answers exactly "ok", so TryFixOrders can resend anything still pending.
 */
package com.valdeza.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cold.dead.survival.idle.gp.R;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.valdeza.utils.StoreUtils;
import com.valdeza.utils.UtilsManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PurchaseManager {
    /**
     * Set in Application_onCreate and read by Notify for the global NotifyUrl fallback; it is null
     * before that call.
     */
    public static WeakReference<Application> weakApplication;

    private static final Gson gson = new Gson();

    private static final Logger logger = XLog
            .tag("valdeza/purchase/Manager")
            .logLevel(LogLevel.INFO)
            .build();

    /**
     * Holds one controller per channel type; EnumMap iterates in enum declaration order, so
     * lifecycle callbacks reach controllers in that order.
     */
    private static final Map<PaymentChannelType, IPurchaseController> sharedCtrlMap = new EnumMap<>(PaymentChannelType.class);

    /**
     * Receives OnPay and OnNotify results; while it is null, OnPay drops every result.
     */
    private static IPurchaseListener sharedPurchaseListener;

    /**
     * Both maps are keyed by GameOrderID and stay null until Application_onCreate, so no method
     * that touches them may run before it.
     */
    private static StoreUtils.Map<String, PayRequest> sharedPayRequestMap;
    private static StoreUtils.Map<String, NotifyRequest> sharedNotifyRequestMap;

    /**
     * Forwards to every registered controller; an exception from one is logged and does not stop
     * the rest.
     */
    public static void Activity_onCreate(Activity activity, Bundle savedInstanceState) {
        for (IPurchaseController ctrl : sharedCtrlMap.values()) {
            try {
                ctrl.Activity_onCreate(activity, savedInstanceState);
            } catch (Exception e) {
                logger.e(String.format("Activity_onCreate(%s): %s", ctrl.GetPaymentChannelType(), e.getMessage()), e);
            }
        }
    }

    public static void Activity_onResume(Activity activity) {
        for (IPurchaseController ctrl : sharedCtrlMap.values()) {
            try {
                ctrl.Activity_onResume(activity);
            } catch (Exception e) {
                logger.e(String.format("Activity_onResume(%s): %s", ctrl.GetPaymentChannelType(), e.getMessage()), e);
            }
        }
    }

    /**
     * Controllers get this callback before the maps below exist, so their Application_onCreate
     * must not reach Pay or Notify. A controller registered after this call never receives it.
     */
    public static void Application_onCreate(Application application) {
        for (IPurchaseController ctrl : sharedCtrlMap.values()) {
            try {
                ctrl.Application_onCreate(application);
            } catch (Exception e) {
                logger.e(String.format("Application_onCreate(%s): %s", ctrl.GetPaymentChannelType(), e.getMessage()), e);
            }
        }
        weakApplication = new WeakReference<>(application);
        sharedPayRequestMap = new StoreUtils.Map<>(UtilsManager.Store(), "valdeza/purchase/pay_map", String.class, PayRequest.class);
        sharedNotifyRequestMap = new StoreUtils.Map<>(UtilsManager.Store(), "valdeza/purchase/notify_map", String.class, NotifyRequest.class);
    }

    /**
     * Records the order as pending before any network work, so a failure or crash leaves it for
     * TryFixOrders.
     */
    public static void Notify(final NotifyRequest notifyRequest) {
        logger.i("Notify: %s", gson.toJson(notifyRequest));
        addNotify(notifyRequest);
        try {
            final OkHttpClient client = new OkHttpClient.Builder()
                    //重试机制 失败自动重试
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            MediaType JSON = MediaType.parse("application/json;charset=utf8");

            Request.Builder builder = new Request.Builder();

            // NotifyUrl fallback order: first the URL cached on this order's PayRequest, then the
            // R.string.q resource. If neither is set, the method returns without sending or
            // reporting, and the order stays pending.
            if (notifyRequest.NotifyUrl.isBlank()) {
                PayRequest payRequest = sharedPayRequestMap.Get(notifyRequest.GameOrderID);
                if (payRequest != null && !payRequest.NotifyUrl.isBlank()) {
                    notifyRequest.NotifyUrl = payRequest.NotifyUrl;
                    logger.i("使用PayRequest(%s)缓存的NotifyUrl: %s", notifyRequest.GameOrderID, notifyRequest.NotifyUrl);
                } else {
                    final Application application = weakApplication.get();
                    if (application == null) {
                        logger.e("未配置独立的NotifyUrl且application==null");
                        return;
                    }
                    final String globalNotifyUrl = application.getString(R.string.q);
                    if (globalNotifyUrl.isBlank()) {
                        logger.i("全局NotifyUrl为空: %s", globalNotifyUrl);
                        return;
                    }
                    notifyRequest.NotifyUrl = globalNotifyUrl;
                    logger.i("使用全局的NotifyUrl: %s", notifyRequest.NotifyUrl);
                }
            }

            // Posts the whole NotifyRequest as JSON, including the NotifyUrl filled in above.
            Request request = builder
                    .url(notifyRequest.NotifyUrl)
                    .post(RequestBody.create(gson.toJson(notifyRequest), JSON))
                    .build();
            logger.i(request.toString());
            logger.i(request.url());
            final Call call = client.newCall(request);
            // OkHttp runs these callbacks on its own worker thread, not on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    logger.e(e);
                    final OnNotifyRequest onNotifyRequest = new OnNotifyRequest(notifyRequest)
                            .WithMessage(e.getMessage());
                    if (sharedPurchaseListener != null) {
                        sharedPurchaseListener.OnNotify(onNotifyRequest);
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    final ResponseBody responseBody = response.body();
                    // A missing body returns without telling the listener, and the order stays
                    // pending.
                    if (responseBody == null) {
                        logger.i("response.body==null\nrequest: %s", call.request().toString());
                        return;
                    }

                    final String responseStr = responseBody.string();
                    logger.i(responseStr);
                    final OnNotifyRequest onNotifyRequest = new OnNotifyRequest(notifyRequest);
                    // Only the exact body "ok" clears the pending record. Any other text, for
                    // example "ok" followed by a newline, is passed on as the failure message and
                    // the order is kept.
                    if (responseStr.equals("ok")) {
                        delNotify(notifyRequest);
                        onNotifyRequest
                                .WithOK(true);
                    } else {
                        onNotifyRequest
                                .WithMessage(responseStr);
                    }
                    sharedPurchaseListener.OnNotify(onNotifyRequest);
                }
            });
        } catch (Exception e) {
            logger.e(e.fillInStackTrace());
            final OnNotifyRequest onNotifyRequest = new OnNotifyRequest(notifyRequest);
            onNotifyRequest.WithMessage(e.getMessage());
            sharedPurchaseListener.OnNotify(onNotifyRequest);
        }
    }

    /**
     * Attaches the PayRequest cached for this order, if one exists, so the listener sees the
     * original request. A failed lookup is only logged, and the result is still delivered. Without
     * a listener nothing happens at all.
     */
    public static void OnPay(OnPayRequest onPayRequest) {
        if (sharedPurchaseListener == null) {
            return;
        }
        try {
            final NotifyRequest notifyRequest = onPayRequest.NotifyRequest;
            if (notifyRequest != null) {
                final PayRequest payRequest = sharedPayRequestMap.Get(notifyRequest.GameOrderID);
                if (payRequest != null) {
                    onPayRequest.cachePayRequest = payRequest;
                }
            }
        } catch (Exception e) {
            logger.i("%s.OnPay: %s", onPayRequest.GetPaymentChannelType(), e);
        }
        try {
            sharedPurchaseListener.OnPay(onPayRequest);
        } catch (Exception e) {
            logger.i("%s.OnPay: %s", onPayRequest.GetPaymentChannelType(), e.fillInStackTrace());
        }
    }

    /**
     * Parses a JSON PayRequest. An empty string is ignored, while malformed JSON makes Gson throw
     * to the caller.
     */
    public static void Pay(String data) {
        logger.i("Pay: %s", data);

        if (data.isEmpty()) {
            return;
        }

        Pay(gson.fromJson(data, PayRequest.class));
    }

    /**
     * A later controller with the same channel type replaces the earlier one.
     */
    public static void Register(IPurchaseController... controllers) {
        StringBuilder text = new StringBuilder("尝试注册Purchase控制器:");
        for (IPurchaseController controller : controllers) {
            text.append("\n").append(controller.GetPaymentChannelType());
            sharedCtrlMap.put(controller.GetPaymentChannelType(), controller);
        }
        logger.i(text.toString());
    }

    public static void SetPurchaseListener(IPurchaseListener listener) {
        sharedPurchaseListener = listener;
    }

    /**
     * Resends every pending order. Each Notify is asynchronous, so results arrive later through
     * OnNotify.
     */
    public static void TryFixOrders() {
        for (NotifyRequest notifyRequest : sharedNotifyRequestMap.Values()) {
            logger.w("[自动尝试补单]: %s", gson.toJson(notifyRequest));
            Notify(notifyRequest);
        }
    }

    /**
     * The first record for a GameOrderID wins, so resending the same order neither rewrites nor
     * re-saves the store.
     */
    private static void addNotify(NotifyRequest notifyRequest) {
        if (sharedNotifyRequestMap.ContainsKey(notifyRequest.GameOrderID)) {
            return;
        }
        sharedNotifyRequestMap.Put(notifyRequest.GameOrderID, notifyRequest);
        sharedNotifyRequestMap.Save();
    }

    /**
     * Only an "ok" response reaches this. It saves at once so the order is not resent after a
     * restart.
     */
    private static void delNotify(NotifyRequest notifyRequest) {
        sharedNotifyRequestMap.Remove(notifyRequest.GameOrderID);
        sharedNotifyRequestMap.Save();
    }

    /**
     * An unknown channel type is logged and dropped without any OnPay result. The request is
     * cached before the controller runs, so Notify and OnPay can find it even if controller.Pay
     * throws.
     */
    public static void Pay(PayRequest request) {
        IPurchaseController controller = sharedCtrlMap.get(request.GetPaymentChannelType());
        if (controller == null) {
            logger.w("PurchaseController(%s) == false", request.GetPaymentChannelType());
            return;
        }
        sharedPayRequestMap.Put(request.GameOrderID, request);
        try {
            controller.Pay(request);
        } catch (Exception e) {
            logger.e(
                    String.format("PurchaseController(%s).Pay(%s): %s", request.GetPaymentChannelType(), gson.toJson(request), e.getMessage()),
                    e.fillInStackTrace()
            );
        }
    }
}
