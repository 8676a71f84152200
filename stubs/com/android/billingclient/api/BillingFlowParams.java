/*
 * Stand-in for Google Play Billing's BillingFlowParams (see BillingClient). c() sets the
 * obfuscated account id, d() the obfuscated profile id.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String accountId;
    final String profileId;

    private BillingFlowParams(Builder builder) {
        this.productDetailsParamsList = builder.productDetailsParamsList;
        this.accountId = builder.accountId;
        this.profileId = builder.profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private String accountId;
        private String profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder c(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder d(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /**
         * Builds from a null or empty product list, while Play Billing's build throws
         * IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * Accepts null details, while Play Billing's build throws.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
