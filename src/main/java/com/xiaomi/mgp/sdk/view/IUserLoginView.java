/*
 * Marker type for login screens; it declares no methods.
 */
package com.xiaomi.mgp.sdk.view;

public interface IUserLoginView {
}
