/*
 * Result of one notify attempt, built by chaining; OK starts false and Message starts empty.
 */
package com.valdeza.purchase;

/** What the game's listener hears of a notify: OK, or the message of what went wrong. */
public class OnNotifyRequest {
    public final NotifyRequest NotifyRequest;
    public boolean OK;
    /**
     * PurchaseTest expects "missing GameOrderID or Receipt" here when the Receipt is empty.
     */
    public String Message = "";

    public OnNotifyRequest(NotifyRequest notifyRequest) {
        this.NotifyRequest = notifyRequest;
    }

    public OnNotifyRequest WithMessage(String message) {
        this.Message = message;
        return this;
    }

    public OnNotifyRequest WithOK(boolean ok) {
        this.OK = ok;
        return this;
    }
}
