/*
 * Two key types; only INTEGER changes how addOrUpdate matches the key.
 */
package com.xiaomi.mgp.sdk.db.base;

/**
 * The type of a key column, which tells addOrUpdate how to compare the key.
 */
public enum DataBaseTypeEnum {
    STRING,
    INTEGER
}
