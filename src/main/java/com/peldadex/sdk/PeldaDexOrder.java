package com.peldadex.sdk;

/**
 * An order of a single-game or recharge result (PeldaDexInitListener).
 */
public class PeldaDexOrder {
}
