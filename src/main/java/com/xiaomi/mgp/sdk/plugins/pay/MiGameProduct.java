/*
 * Holds only a product id, set at construction and exposed through a getter; the class has no
 * setter.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * One product of a pay channel's product query, keyed by its id in the result map.
 */
public class MiGameProduct {

    private String productId;

    public MiGameProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
