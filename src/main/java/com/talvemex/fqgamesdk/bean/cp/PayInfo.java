/*
 * Immutable result of PayInitRequester: the order id and the sign read from the server's body,
 * handed to the pay init callback.
 */
package com.talvemex.fqgamesdk.bean.cp;

/**
 * The server's order for a payment: its id and the sign the HMS pay request carries.
 */
public class PayInfo {
    private final String sign;
    private final String orderId;

    /**
     * Takes the sign before the order id.
     */
    public PayInfo(String sign, String orderId) {
        this.sign = sign;
        this.orderId = orderId;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderId() {
        return orderId;
    }
}
