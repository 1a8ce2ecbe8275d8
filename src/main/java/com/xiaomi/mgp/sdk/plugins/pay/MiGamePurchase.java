package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * A finished purchase, handed to PayProxy.OnPurchaseListener (always null today).
 */
public class MiGamePurchase {
}
