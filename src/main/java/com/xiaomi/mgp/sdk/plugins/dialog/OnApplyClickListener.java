/*
 * Callback for clicks on a dialog's clickable views, passing the clicked view and its index among
 * them.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.view.View;

/**
 * A click on one of an ApplyDialog's clickable views; which is the order in which the view was
 * made clickable (ApplyDialog.Builder.setClick).
 */
public interface OnApplyClickListener {

    void onClick(View view, int which);
}
