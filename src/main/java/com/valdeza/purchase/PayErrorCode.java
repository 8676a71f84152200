/*
 * Why a payment failed; PurchaseTest maps each billing result code onto one of these values.
 */
package com.valdeza.purchase;

public enum PayErrorCode {
    Unavailable,
    Canceled,
    Aborted
}
