/*
 * Builder-style record of one order; each With method sets one field and returns this so calls can
 * be chained.
 */
package com.valdeza.purchase;

/** A paid order, posted as JSON to the game's notify server. */
public class NotifyRequest {
    public PaymentChannelType PaymentChannelType;
    /**
     * Fields start as "" rather than null, so an unset field serializes as an empty string.
     */
    public String GameOrderID = "";
    public String ChannelOrderID = "";
    public String RoleID = "";
    public String Data = "";
    public String Receipt = "";
    public String Sign = "";
    /**
     * Has no With method, so it is set directly. PurchaseTest shows that when it is left empty the
     * notify goes to the cached PayRequest's URL or else to the default notify URL.
     */
    public String NotifyUrl = "";

    public NotifyRequest(PaymentChannelType paymentChannelType) {
        this.PaymentChannelType = paymentChannelType;
    }

    public NotifyRequest WithGameOrderID(String gameOrderID) {
        this.GameOrderID = gameOrderID;
        return this;
    }

    public NotifyRequest WithChannelOrderID(String channelOrderID) {
        this.ChannelOrderID = channelOrderID;
        return this;
    }

    public NotifyRequest WithRoleID(String roleID) {
        this.RoleID = roleID;
        return this;
    }

    public NotifyRequest WithData(String data) {
        this.Data = data;
        return this;
    }

    public NotifyRequest WithReceipt(String receipt) {
        this.Receipt = receipt;
        return this;
    }

    public NotifyRequest WithSign(String sign) {
        this.Sign = sign;
        return this;
    }
}
