/*
 * Full-screen one-tap authorisation screen whose texts come from a string map in the launching
 * intent. onCreate inflates the layout, wires every listener in initView and only then creates the
 * presenter; the listeners read mPresenter when clicked, so it is set by then. Login proceeds only
 * after the user ticks the agreement checkbox. Close and login go through the presenter. The two
 * "other way" buttons report cancel or failure directly to MobileAgent. Every exit path finishes
 * the activity first. The back key does not close the screen.
 */
package com.peldadex.sdk.module.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.SYOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONObject;

public class SYOauthActivity extends Activity implements IOauthMobileView {

    /**
     * Intent extra key constants for callers that launch this screen.
     */
    public static final String TYPE_CODE = "type";
    public static final String DATA_EXTRA = "input_data";
    private IOauthPresenter mPresenter;
    private CheckBox cb_oauth_check;

    /**
     * Mirrors the checkbox state and is kept in sync by the change listener, so the frame click
     * can toggle it.
     */
    private boolean isCheck = false;

    private void initView() {
        TextView mobileDes = findViewById(ResouceUtils.getViewId(this, "tv_oauth_mobile"));

        TextView operatorDes = findViewById(ResouceUtils.getViewId(this, "tv_oauth_operator"));

        TextView protocolDes = findViewById(ResouceUtils.getViewId(this, "tv_oauth_privacy"));

        // Precondition: the intent carries a Bundle under DATA_EXTRA holding a HashMap under
        // "bundle_des"; if either is missing this throws a NullPointerException, and so does the
        // protocol text below if "protocol_des" is absent.
        Bundle bundle = getIntent().getBundleExtra(DATA_EXTRA);
        HashMap<String, String> dataCache = (HashMap<String, String>) bundle.getSerializable("bundle_des");
        String mobileDesStr = dataCache.get("mobile_des");
        String operatorDesStr = dataCache.get("operator_des");
        String protocolDesStr = dataCache.get("protocol_des");
        final String protocolUrl = dataCache.get("protocol_url");
        mobileDes.setText(mobileDesStr);
        operatorDes.setText(operatorDesStr);

        // Removes every "我同意" from the agreement text, so "我同意《协议》" is shown as "《协议》".
        if (protocolDesStr.contains("我同意")) {
            protocolDesStr = protocolDesStr.replace("我同意", "");
        }
        protocolDes.setText(protocolDesStr);

        ImageButton oauthCloseBtn = findViewById(ResouceUtils.getViewId(this, "btn_oauth_close"));
        Button oauthLoginButton = findViewById(ResouceUtils.getViewId(this, "btn_oauth_quick"));

        cb_oauth_check = findViewById(ResouceUtils.getViewId(this, "cb_oauth_check"));

        // The box starts unticked and ignores direct taps; only the surrounding frame below
        // toggles it.
        cb_oauth_check.setChecked(false);
        cb_oauth_check.setClickable(false);

        cb_oauth_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });
        FrameLayout checkRootLayout = findViewById(ResouceUtils.getViewId(this, "cb_oauth_check_click"));
        checkRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click checkRootLayout");
                // setChecked fires the change listener, which updates isCheck, so repeated clicks
                // alternate true and false.
                cb_oauth_check.setChecked(!isCheck);
            }
        });

        oauthCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click close event");

                Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));

                // The activity is finished before the presenter is told the flow was closed.
                SYOauthActivity.this.finish();
                mPresenter.closeOauth();
            }
        });

        oauthLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click oauth event");

                // Without the tick the user only sees a toast, and the screen stays open.
                if (!(cb_oauth_check.isChecked())) {
                    Toast.makeText(SYOauthActivity.this, "请阅读并勾选页面协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                SYOauthActivity.this.finish();
                // The screen closes before authorisation starts, and the presenter gets no input
                // data.
                mPresenter.startOauth(null);

            }
        });

        //用户协议
        protocolDes.setClickable(true);
        protocolDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("target", protocolUrl);
                // The agreement URL is sent under the key "target" with request code 23002.
                mPresenter.sendRequest(23002, params);
            }
        });

        //闪验其他方式登录
        Button btn_sign_other_left = findViewById(ResouceUtils.getViewId(this, "btn_sign_other_left"));
        btn_sign_other_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                finish();
                // Reported as a cancel, unlike the failure reported by the other "other way"
                // button below.
                MobileAgent.getInstance().onMobileAuthCancel(23002, "shanyan cancel");
            }
        });
        TextView btn_sign_other = findViewById(ResouceUtils.getViewId(this, "btn_sign_other"));
        btn_sign_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                finish();
                MobileAgent.getInstance().onMobileAuthFailed(23002, "shanyan failed default", "shanyan failed");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name at run time, not through a generated R constant.
        setContentView(ResouceUtils.getLayoutId(this, "mp_layout_login_oauth"));

        initView();
        // Created after initView; this is safe because no listener reads mPresenter until the user
        // clicks.
        mPresenter = new SYOauthPresenterCompl(this);
    }

    /**
     * The presenter's view callbacks are no-ops on this screen.
     */
    @Override
    public void showToast(String tip) {

    }

    @Override
    public void showToast(int resId) {

    }

    @Override
    public void setLoadingVisibility(int visibly) {

    }

    @Override
    public void setOauthState(boolean result, JSONObject data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false skips Activity's own back handling, which is what closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Stretches the window to the whole screen, centred, with a 0.60 dim amount for what lies
        // behind it.
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.60f;
            window.setAttributes(lp);
        }
    }
}
