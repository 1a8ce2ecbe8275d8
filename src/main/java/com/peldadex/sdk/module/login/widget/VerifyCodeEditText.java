/*
 * Funnels three delete paths into one onDelete() call to the registered listener. Key events from
 * the soft keyboard and one-character deleteSurroundingText requests arrive through the wrapped
 * InputConnection; hardware keys arrive through onKeyDown. Each path consumes the delete and never
 * passes it to the field itself, and with no listener set a delete simply vanishes.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * The hidden field of VerifyCodeView. VerifyCodeView empties it after every character, so a
 * delete key has no text of its own to remove; this field reports each delete instead, from the
 * soft keyboard (key event or deleteSurroundingText) and from a hardware key.
 */
public class VerifyCodeEditText extends EditText {

    private OnDelKeyEventListener mDelKeyEventListener;

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        mDelKeyEventListener = listener;
    }

    private void onDelete() {
        if (mDelKeyEventListener != null) {
            mDelKeyEventListener.onDeleteClick();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // If the super class gives no connection, there is nothing to wrap, so null is passed on.
        if (target == null) {
            return null;
        }
        // The true flag makes the wrapper mutable, so the framework may replace its target later.
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only the down event reports, so one press gives one onDelete(); the up event
                // goes on to super unchanged.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onDelete();
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A request to remove exactly one character before the cursor counts as one
                // delete; other lengths, such as a whole selection, go on to the field.
                if (beforeLength == 1 && afterLength == 0) {
                    onDelete();
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware delete is consumed on key down, and super never sees it.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onDelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
