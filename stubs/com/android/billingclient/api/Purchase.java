/*
 * Stand-in for Google Play Billing's Purchase (see BillingClient): h() is the purchase state, d()
 * the purchase data. The stand-in holds no Play signing key, so its purchases carry no signature.
 */
package com.android.billingclient.api;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    /** a() is the obfuscated account id, b() the obfuscated profile id. */
    public static class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() {
            return accountId;
        }

        public String b() {
            return profileId;
        }
    }

    final String productType;
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final AccountIdentifiers accountIdentifiers;
    private final String data;

    Purchase(ProductDetails productDetails, String accountId, String profileId) {
        this.productType = productDetails.productType;
        this.accountIdentifiers = new AccountIdentifiers(accountId, profileId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", orderId);
        json.put("productId", productDetails.productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", purchaseToken);
        json.put("obfuscatedAccountId", accountId);
        json.put("obfuscatedProfileId", profileId);
        this.data = new Gson().toJson(json);
    }

    /**
     * Always PURCHASED here, while Play Billing takes the state from the purchase data, so it can
     * also be PENDING.
     */
    public int h() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return "";
    }

    public String d() {
        return data;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + data;
    }
}
