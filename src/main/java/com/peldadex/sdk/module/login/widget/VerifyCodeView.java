/*
 * Shows a verification code as a row of CODE_SIZE boxes fed by one edit field. Each input is moved
 * from the field into stringBuffer and the field is then cleared. stringBuffer holds the code, and
 * inputContent is its string copy returned by getEditContent. mFocusIndex marks the highlighted
 * box, which the focus listener uses. textChanged appends input and redraws, and onKeyDelete
 * removes the last character. InputCompleteListener hears when the buffer reaches CODE_SIZE
 * characters and on each deletion.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class VerifyCodeView extends FrameLayout {

    /**
     * Box ids are looked up by this prefix plus the index, so the layout must define
     * mp_verifycode_iv0 through mp_verifycode_iv5 for six boxes.
     */
    private static final String TV_RES_ID = "mp_verifycode_iv";

    private VerifyCodeEditText editText;
    private TextView[] mTextViews;
    private int mFocusIndex;
    private String inputContent;  // 记录输入的内容
    private StringBuffer stringBuffer = new StringBuffer(); // 输入的内容
    private InputCompleteListener inputCompleteListener;
    /**
     * Sets both the number of boxes and the length at which input counts as complete.
     */
    private int CODE_SIZE = 6;
    private int editNorBackId;
    private int editSelBackId;

    public VerifyCodeView(Context context) {
        super(context);
        initViews();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_verify_code"), this);
        mTextViews = new TextView[CODE_SIZE];
        // The edit field uses a compiled R id, while the boxes are looked up by name at runtime.
        editText = rootView.findViewById(R.id.mp_verifycode_edit);
        for (int i = 0; i < CODE_SIZE; i++) {
            mTextViews[i] = rootView.findViewById(ResouceUtils.getViewId(getContext(), TV_RES_ID + i));
        }

        // Deletes arrive through del_listener because the field is emptied after every character.
        // A backspace then has nothing to delete and the TextWatcher sees no change.
        editText.addTextChangedListener(text_watcher);
        editText.setOnFocusChangeListener(focuschange_listener);
        editText.setDelKeyEventListener(del_listener);

        editNorBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_black4");
        editSelBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_blue4");
    }

    private TextWatcher text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            textChanged(editable);
        }
    };

    private View.OnKeyListener onkey_listener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            Log.e("textChanged", "onKey:" + keyCode);
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                onKeyDelete();
                return true;
            }
            return false;
        }
    };


    private VerifyCodeEditText.OnDelKeyEventListener del_listener = new VerifyCodeEditText.OnDelKeyEventListener() {
        @Override
        public void onDeleteClick() {
            onKeyDelete();
        }
    };

    /**
     * Gaining focus highlights the current box only while the code is not full. Losing focus
     * resets the box at mFocusIndex, which stays at 5 once all six are filled.
     */
    private View.OnFocusChangeListener focuschange_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Log.e("textChanged", "onFocusChange:" + hasFocus);
            if (hasFocus) {
                if (mFocusIndex <= CODE_SIZE - 1 && stringBuffer.length() < CODE_SIZE) {
                    mTextViews[mFocusIndex].setBackgroundResource(editSelBackId);
                }
            } else {
                mTextViews[mFocusIndex].setBackgroundResource(editNorBackId);
            }
        }
    };

    /**
     * 点击删除键时触发，删除最后一位输入
     */
    private boolean onKeyDelete() {
        // Removes the last character and redraws around it. With "1234" the buffer becomes "123":
        // box 3 is cleared and highlighted, mFocusIndex becomes 3, and box 4 loses its highlight.
        // The return value is always false and is not used.
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            inputContent = stringBuffer.toString();
            mTextViews[stringBuffer.length()].setText("");
            mTextViews[stringBuffer.length()].setBackgroundResource(editSelBackId);
            mFocusIndex = stringBuffer.length();
            // The upper bound keeps index + 1 inside the array. After deleting from six characters
            // the length is 5, and there is no box 6 to reset.
            if (stringBuffer.length() >= 0 && stringBuffer.length() < CODE_SIZE - 1) {
                mTextViews[stringBuffer.length() + 1].setBackgroundResource(editNorBackId);
            }
            if (inputCompleteListener != null) {
                inputCompleteListener.deleteContent(true);
            }
        }
        return false;
    }

    // 输入变化时，背景颜色变更
    private void textChanged(Editable editable) {
        // The setText("") calls below run this watcher again with empty text. This check ignores
        // that pass, which keeps the watcher from looping.
        if (!TextUtils.isEmpty(editable.toString())) {
            // Once six characters are stored, any further input is cleared from the field and
            // dropped.
            if (stringBuffer.length() > CODE_SIZE - 1) {
                // 输入大于等于6个数字
                editText.setText("");
                return;
            }
            // Appends what is in the edit field, so several pasted characters are added at once,
            // up to the free slots; the rest is dropped.
            stringBuffer.append(editable, 0, Math.min(editable.length(), CODE_SIZE - stringBuffer.length())); // 每次把新增的editable添加到stringbuffer中。
            editText.setText("");  // 每次添加reset成空串。
            inputContent = stringBuffer.toString(); // 输入的内容
            // 输入的长度是6
            if (stringBuffer.length() == CODE_SIZE) {
                if (inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }
            }
            // Redraws every filled box in the normal style, then highlights the first empty one.
            // With "123", boxes 0 to 2 show digits, box 3 is highlighted and mFocusIndex becomes
            // 3. With six characters no box is highlighted and mFocusIndex stays 5.
            for (int index = 0; index < stringBuffer.length(); ) {
                mTextViews[index].setText(String.valueOf(inputContent.charAt(index)));  // 设置文字
                // 上一个背景色变更
                mTextViews[index].setBackgroundResource(editNorBackId);
                Log.e("textChanged", "stringBuffer is " + stringBuffer + "  index:" + index);
                index += 1;
                if (index < CODE_SIZE) {
                    // 下一个高亮显示
                    mTextViews[index].setBackgroundResource(editSelBackId);
                    mFocusIndex = index;  // 高亮显示的索引
                }
            }
        }
    }

    /**
     * Resets the buffer and every box without notifying the listener. No box is highlighted until
     * the next input or focus change.
     */
    public void clearEditText() {
        stringBuffer.delete(0, stringBuffer.length());
        inputContent = stringBuffer.toString();
        mFocusIndex = 0;
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setText("");
            mTextViews[i].setBackgroundResource(editNorBackId);
        }
    }

    /**
     * Returns null until the first input or clear, since inputContent starts unset.
     */
    public String getEditContent() {
        return inputContent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        return super.onKeyDown(keyCode, ev);
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * deleteContent is always passed true by onKeyDelete.
     */
    public interface InputCompleteListener {
        void inputComplete();
        void deleteContent(boolean isDelete);
    }
}
