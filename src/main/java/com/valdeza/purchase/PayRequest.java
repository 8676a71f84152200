/*
 * Fields keep their "" defaults when the JSON omits them; PurchaseTest expects no OnPay when the
 * channel named here has no controller.
 */
package com.valdeza.purchase;

/** The game's pay request, read from its JSON by Gson. */
public class PayRequest {
    public PaymentChannelType PaymentChannelType;
    public String ProductID = "";
    public String GameOrderID = "";
    public String RoleID = "";
    public String NotifyUrl = "";

    public PaymentChannelType GetPaymentChannelType() {
        return PaymentChannelType;
    }
}
