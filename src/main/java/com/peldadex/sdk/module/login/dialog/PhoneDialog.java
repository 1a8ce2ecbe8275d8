/*
 * Turns an AlertDialog into a bare frame for a custom card. The constructor picks a style by name
 * and turns off dismissal by an outside touch. show() then clears the window's background and
 * padding and centres it.
 */
package com.peldadex.sdk.module.login.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * A no-title dialog whose window and decor are transparent, so the content view set after show()
 * draws its own card, centred. A touch outside does not dismiss it; only the card's own buttons
 * and the back key (through BaseDialogView) close it.
 */
public class PhoneDialog extends AlertDialog {

    public PhoneDialog(Context context) {
        // The style is looked up by its resource name, so the resource must keep the name
        // protection_dialog_style.
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // The window changes come after super.show(), so they apply to the window as it is
        // displayed. With no window, the method stops once the dialog is shown.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        // The EditTexts arrive through setContentView after show(); AlertDialog would otherwise keep
        // the input method blocked for this window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
