/*
 * Contract for one payment channel: lifecycle hooks forwarded from the app and activity, its
 * channel type, and starting a payment from a parsed PayRequest.
 */
package com.valdeza.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public interface IPurchaseController {
    void Application_onCreate(Application application);

    void Activity_onCreate(Activity activity, Bundle savedInstanceState);

    void Activity_onResume(Activity activity);

    PaymentChannelType GetPaymentChannelType();

    void Pay(PayRequest request);
}
