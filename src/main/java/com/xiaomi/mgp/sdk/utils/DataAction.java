/*
 * Wraps a Bundle that is never null, because a null one is replaced by an empty Bundle; result
 * stays null until the page sets it.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.Bundle;

/**
 * The data a page opened by ActionTransfor shows, and the user's choice there (result).
 */
public class DataAction {
    public ActionTransfor.ActionResult result;
    private final Bundle data;

    public DataAction() {
        this(new Bundle());
    }

    public DataAction(Bundle data) {
        this.data = data != null ? data : new Bundle();
    }

    public Bundle getData() {
        return data;
    }
}
