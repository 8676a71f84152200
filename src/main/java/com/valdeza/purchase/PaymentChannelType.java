/*
 * Gson matches the JSON value "GooglePlay" against this constant's name.
 */
package com.valdeza.purchase;

public enum PaymentChannelType {
    GooglePlay
}
