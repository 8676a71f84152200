/*
 * Game callbacks: OnPay for each payment result and OnNotify for each notify attempt, failed or
 * not.
 */
package com.valdeza.purchase;

public interface IPurchaseListener {
    void OnPay(OnPayRequest onPayRequest);

    void OnNotify(OnNotifyRequest onNotifyRequest);
}
