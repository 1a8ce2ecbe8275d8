/*
 * Plain mutable bean with no checks: setters store what they are given and getters return it, so
 * any field left unset stays null, 0 or 0L.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * The game's order. The game fills the product and cp fields; PayProxy adds the server's orderId,
 * createtime, extension and the pay channel once the order is created. Serializable, as it goes
 * to PurchaseActivity as an Intent extra.
 */
public class MiGameOrder implements Serializable {

    /**
     * All fields are String, long or int, which Java serialises; a field of a non-Serializable
     * type would make writing the order into an Intent extra fail.
     */
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Kept as a string, so nothing here checks that it holds a whole number.
     */
    private String money;
    private String currencyType;
    private String cpOrderId;
    private String cpTransparent;

    private String orderId;
    private long createtime;
    private String extension;
    /**
     * Stays 0 until setChannelId; 0 is also what MiChannel gives for a missing channel id, so a 0
     * here does not tell an unset channel from such an entry.
     */
    private int channelId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * The amount in fen, as a whole number.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public void setCpTransparent(String cpTransparent) {
        this.cpTransparent = cpTransparent;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
