/*
 * Declares an empty final class with no fields or methods.
 */
package com.valdeza.purchase;

public final class PurchaseConstants {
}
