package com.peldadex.sdk.bean;

/**
 * A purchase of a purchase result (PeldaDexInitListener.onPurchaseResult).
 */
public class UPurchase {
}
