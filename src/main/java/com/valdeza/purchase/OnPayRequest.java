/*
 * Payment outcome: OK and the channel are fixed at construction and the rest is chained in; a paid
 * result carries the NotifyRequest to send.
 */
package com.valdeza.purchase;

/** What the game's listener hears of a payment. */
public class OnPayRequest {
    public final boolean OK;
    public final PaymentChannelType PaymentChannelType;
    public PayErrorCode ErrorCode;
    public String Msg = "";
    public NotifyRequest NotifyRequest;
    /**
     * Has no With method; PurchaseTest expects it to hold the request that was paid, for example
     * ProductID gem_100.
     */
    public PayRequest cachePayRequest;

    public OnPayRequest(boolean ok, PaymentChannelType paymentChannelType) {
        this.OK = ok;
        this.PaymentChannelType = paymentChannelType;
    }

    public OnPayRequest WithErrorCode(PayErrorCode errorCode) {
        this.ErrorCode = errorCode;
        return this;
    }

    public OnPayRequest WithMsg(String format, Object... args) {
        // String.format rules apply: WithMsg("code %d", 6) gives "code 6", and a literal percent
        // sign must be written as %%.
        this.Msg = String.format(format, args);
        return this;
    }

    public OnPayRequest WithNotify(NotifyRequest notifyRequest) {
        this.NotifyRequest = notifyRequest;
        return this;
    }

    public PaymentChannelType GetPaymentChannelType() {
        return PaymentChannelType;
    }
}
