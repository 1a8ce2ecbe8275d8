/*
 * Shows a full-screen form that cannot be cancelled, collects a name and an ID number, and submits
 * them for real-name authentication. A status of 0 shows the new-registration texts; any other
 * status shows the expired ones. Submitting validates both fields locally and derives the age from
 * the ID number against CnConfigsManager's current time. Users under 14 go through guardian
 * consent and a LimitsDialog confirmation before submitAuthInput posts the signed request. Results
 * reach OnAuthListener: success carries the server's adult flag, sometimes after a PendingDialog,
 * and the close icon reports a close. Other failures leave this form open so the user can enter
 * the details again.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialog extends Dialog {

    private EditText etRealname;

    private EditText etCredentialsNo;

    /**
     * Supplies the appid, userId and token sent with the submission.
     */
    private final MiGameUser mUserInfo;

    /**
     * True only for status 0. It chooses the title, tips and icon, and the value sent with the
     * submit click event.
     */
    private final boolean isNew;

    private final OnAuthListener mListener;

    public AuthDialog(Context context, int status, MiGameUser userInfo, OnAuthListener listener) {
        // The dialog style is looked up by name at runtime rather than through a generated id.
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        this.mUserInfo = userInfo;
        this.mListener = listener;
        this.isNew = (status == 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth);
        // The back key and outside touches cannot dismiss the form, so it ends only through the
        // close icon or a server outcome.
        setCancelable(false);
        initView();
    }

    private void initView() {
        setCancelable(false);

        TextView tvAuthTitle = findViewById(R.id.tv_auth_title);
        TextView tvAuthExpiredTips = findViewById(R.id.tv_auth_expired_tips);
        ImageView ivAuthIcon = findViewById(R.id.iv_auth_icon);
        etRealname = findViewById(R.id.et_user_name);
        etCredentialsNo = findViewById(R.id.et_credentials_no);

        if (!isNew) { // 已到期
            tvAuthTitle.setText("您的实名信息已过期");
            tvAuthExpiredTips.setText("需重新更新，否则无法继续游戏");
            tvAuthExpiredTips.setVisibility(View.VISIBLE);
            ivAuthIcon.setImageResource(R.drawable.icon_auth_expired);
        } else { // 新实名
            tvAuthTitle.setText("根据国家规定,玩家需实名注册才能正常进行游戏");
            tvAuthExpiredTips.setVisibility(View.GONE);
            ivAuthIcon.setImageResource(R.drawable.icon_auth_credentials);
        }

        TextView btnAuthSubmit = findViewById(R.id.btn_auth_submit);
        // The click event carries 1 for a new registration and 2 for an expired one, so both
        // layouts share one event.
        btnAuthSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNew) {
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 1));
                } else {
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 2));
                }

                validateAuthInput();
            }
        });

        TextView tvAuthForRules = findViewById(R.id.tv_auth_for_rules);
        tvAuthForRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createExpose("165.71.0.1.12436"));
                Analytics.track(BeanFactory.createClick("165.37.0.1.12543"));
                // The page opens with the SDK's context rather than the dialog's, and the form
                // stays open behind it.
                RealnameManager.getInstance().openRealnameNoticePage(MiGameSdk.getInstance().getContext());
            }
        });

        TextView tvAuthForHelp = findViewById(R.id.tv_auth_for_help);
        tvAuthForHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createExpose("165.37.0.1.12437"));
                Analytics.track(BeanFactory.createClick("165.37.0.1.2522"));
                RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
            }
        });

        ImageView ivAuthClose = findViewById(R.id.iv_auth_close);
        // Reports the close before dismissing; RealnameProxy treats a close as a denial.
        ivAuthClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAuthClose();
                }
                AuthDialog.this.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast, leaving the form open. An
     * age of 13 takes the minor path, while 14 or more submits directly.
     */
    private void validateAuthInput() {
        final String userName = etRealname.getText().toString();
        if (TextUtils.isEmpty(userName) || !(ValidataeUtils.checkUserName(userName))) {
            Toast.makeText(getContext(), "请检查姓名输入是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        final String credentialsNo = etCredentialsNo.getText().toString();
        if (TextUtils.isEmpty(credentialsNo) || !(ValidataeUtils.checkCredentialsNo(credentialsNo))) {
            Toast.makeText(getContext(), "请检查身份证号输入是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        long currentTime = CnConfigsManager.getInstance().getCurrentTime();
        int age = ValidataeUtils.getAgeByCard(credentialsNo, new Date(currentTime));
        if (age < 14) {
            // When guardian consent is required and declined, the decline is only logged, so the
            // form stays open and the listener is not called.
            if (CnConfigsManager.getInstance().isMinorGuardianNeeded()) {
                SDKApplyUtils.applyMinorGuardian(getContext(), new OnApplyMinorCallback() {
                    @Override
                    public void onApplyMinorAccepted() {
                        showAuthDialog(userName, credentialsNo);
                    }

                    @Override
                    public void onApplyMinorDeclined() {
                        Log.e("MiGameSDK", "AuthDialog callback onApplyMinorDeclined");
                    }
                });
            } else {
                showAuthDialog(userName, credentialsNo);
            }
        } else {
            submitAuthInput(userName, credentialsNo);
        }
    }

    /**
     * Asks the user to confirm the limits for minors. Confirming submits the same values;
     * cancelling only shows a toast and leaves the form open for new input.
     */
    private void showAuthDialog(final String userName, final String credentialsNo) {
        Analytics.track(BeanFactory.createExpose("165.70.0.1.12435"));

        LimitsDialog dialog = new LimitsDialog(getContext(), new LimitsDialog.OnLimitsListener() {
            @Override
            public void onLimitsConfirm() {
                submitAuthInput(userName, credentialsNo);
            }

            @Override
            public void onLimitsCancel() {
                Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Builds the payload and passes it through SignUtils.encStr before sending. A JSON error is
     * only printed, and the request still goes out with whatever fields were put before it.
     */
    private void submitAuthInput(final String userName, final String credentialsNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", mUserInfo.getAppId());
            params.put("userId", mUserInfo.getUserId());
            params.put("token", mUserInfo.getToken());
            params.put("type", 1);
            params.put("realname", userName);
            params.put("idNumber", credentialsNo);
            params.put("phoneNnumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().realnameAuthUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject response, String msg) {
                // The form is dismissed before any follow-up dialog is shown.
                AuthDialog.this.dismiss();
                // A missing "adult" field reads as false, so the user is treated as a minor.
                final boolean isAdult = response.optBoolean("adult");

                String pi = response.optString("pi");
                // The pi value is saved even when it is empty.
                SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
                // An empty pi means the verification is still pending: the listener is called only
                // after the user confirms the PendingDialog. With a pi present, the listener is
                // called at once.
                if (TextUtils.isEmpty(pi)) {
                    Analytics.track(BeanFactory.createExpose("165.37.0.1.12539"));

                    PendingDialog dialog = new PendingDialog(getContext(), new PendingDialog.OnPendingListener() {
                        @Override
                        public void onPendingConfirm() {
                            if (mListener != null) {
                                mListener.onAuthSuccess(isAdult);
                            }

                            Toast.makeText(getContext(), "实名制认证中(0)", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                } else {
                    if (mListener != null) {
                        mListener.onAuthSuccess(isAdult);
                    }

                    Toast.makeText(getContext(), "实名制认证成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int code, final String msg) {
                // Code 5504 is treated like a pending result and reported as adult (true) once the
                // user confirms.
                if (code == 5504) { //  已实名待通过
                    AuthDialog.this.dismiss();
                    Analytics.track(BeanFactory.createExpose("165.37.0.1.12539"));

                    PendingDialog dialog = new PendingDialog(getContext(), new PendingDialog.OnPendingListener() {
                        @Override
                        public void onPendingConfirm() {
                            if (mListener != null) {
                                mListener.onAuthSuccess(true);
                            }
                            Toast.makeText(getContext(), "实名制认证中(5504)", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                } else {
                    // For other failures, a ResultDialog is shown prefilled with the entered
                    // values. None of its choices calls the listener, and this form is not
                    // dismissed, so the user can correct the input and submit again.
                    ResultDialog dialog = new ResultDialog(getContext(), new ResultDialog.OnResultListener() {
                        @Override
                        public void onResultClose() {
                            Log.d("MiGameSDK","ResultDialog click close");
                            Toast.makeText(getContext(), "认证失败:" + msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResultForHelp() {
                            Log.d("MiGameSDK","ResultDialog click ForHelp");
                            RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
                        }

                        @Override
                        public void onResultForRetry() {
                            Log.d("MiGameSDK","ResultDialog click retry");
                            Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.setUserName(userName);
                    dialog.setCredentialsNo(credentialsNo);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void show() {
        // The layout is applied after super.show so that the window already exists. The window
        // fills the screen over a transparent background with a 50% dim. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the text fields bring up the soft keyboard.
        super.show();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Outcomes reported to the caller; RealnameProxy turns a success into an approval and the
     * other two into denials.
     */
    public interface OnAuthListener {

        void onAuthSuccess(boolean isAdult);

        void onAuthFailed();

        void onAuthClose();
    }
}
