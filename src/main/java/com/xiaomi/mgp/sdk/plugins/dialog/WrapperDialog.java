/*
 * Adds nothing to PhoneDialog; its one constructor passes the context straight to the superclass.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;

import com.peldadex.sdk.module.login.dialog.PhoneDialog;

/**
 * The plugins' dialog for a BaseDialogView content (the visitor prompts), set after show().
 */
public class WrapperDialog extends PhoneDialog {

    public WrapperDialog(Context context) {
        super(context);
    }
}
