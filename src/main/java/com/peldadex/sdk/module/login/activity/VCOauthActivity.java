/*
 * Transparent host activity that runs SMS-code login as a chain of dialogs. onCreate sets an empty
 * transparent view, creates the presenter and opens the phone-number dialog. Asking for a code
 * stores the number in tmpPhoneNum and opens the code dialog. Cancelling that dialog reopens the
 * phone dialog prefilled with the stored number. OK finishes the activity, as does a successful
 * setOauthState. Every finish runs with no transition animation.
 */
package com.peldadex.sdk.module.login.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.VCOauthPresenterCompl;
import com.peldadex.sdk.module.login.view.IOauthMobileView;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

import org.json.JSONObject;

public class VCOauthActivity extends AppCompatActivity implements IOauthMobileView {

    private IOauthPresenter mPresenter;
    /**
     * Starts empty, so the first phone dialog is blank. It holds the last number for when the user
     * steps back from the code dialog.
     */
    private String tmpPhoneNum = "";

    /**
     * Initialised at construction, but intput_vc_dialog_listener and mPresenter are read only when
     * a button fires, by which time both are set.
     */
    private OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {
        @Override
        public void onCloseButtonClick() {
            Analytics.track(BeanFactory.createClick("165.69.0.1.10736"));
            VCOauthActivity.this.finish();
            // Finishes first, then reports the close to the presenter.
            mPresenter.closeOauth();
        }

        @Override
        public void onGetCodeButtonClick(String phoneNum) {
            tmpPhoneNum = phoneNum;
            Analytics.track(BeanFactory.createClick("165.69.0.1.10735"));
            DialogUtils.showInputVerifyCodeDialog(VCOauthActivity.this, phoneNum, intput_vc_dialog_listener);
            // The view event is tracked after the code dialog is shown.
            Analytics.track(BeanFactory.createView("165.66.0.1.4401"));
        }
    };


    private final BaseDialogView.OnDialogClickListener intput_vc_dialog_listener = new BaseDialogView.OnDialogClickListener() {
        @Override
        public void onCancelPressed() {
            showInputPhoneNumDialog();
            Analytics.track(BeanFactory.createClick("165.66.0.1.4411"));
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onOkPressed() {
            // OK only closes the activity; this listener makes no presenter call.
            VCOauthActivity.this.finish();
        }
    };

    private void showInputPhoneNumDialog() {
        DialogUtils.showInputPhoneNumDialog(this, tmpPhoneNum, input_pn_listener);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation, so closing the invisible host does not flash.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty transparent container, so only the dialogs are visible.
        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(Color.TRANSPARENT);
        setContentView(container);

        // Must be set before the first dialog, because the dialog's close button calls
        // mPresenter.closeOauth.
        mPresenter = new VCOauthPresenterCompl(this);

        showInputPhoneNumDialog();
    }


    @Override
    public void showToast(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoadingVisibility(int visible) {

    }

    @Override
    public void setOauthState(boolean result, JSONObject data) {
        // Only success closes the activity; on failure the dialogs stay up.
        if (result) {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = this.getWindow();
        if (window != null) {
            View v = window.getDecorView();
            v.setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = window.getAttributes();

            // The window shrinks to its content and gets a transparent decor background, unlike
            // SYOauthActivity's full-screen window.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.60f;
            window.setAttributes(lp);
        }
    }
}
