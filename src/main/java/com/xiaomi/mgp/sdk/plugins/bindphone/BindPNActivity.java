/*
 * Runs the phone binding flow, and the check of the old number before it is unbound, inside a
 * full-screen transparent activity. The static launcher stores the CenterModel extra and starts
 * the activity with request code 9003. initView reads that extra back and hands it to a
 * BindPhoneManager, which shows the dialogs and later finishes this activity with a result.
 * onStart stretches the window to fill the screen over a transparent background, so only the
 * dialogs are visible.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

/**
 * 功    能：解绑验证和绑定手机
 */
public class BindPNActivity extends BaseEntryActivity {

    /**
     * 手机绑定入口startActivityForResult 的 requestCode
     */
    public static final int BIND_REQUEST_CODE = 9003;

    /**
     * The outcome arrives in the caller's onActivityResult under BIND_REQUEST_CODE, as RESULT_OK
     * or RESULT_CANCELED. The "centerModel" key must match the one initView reads.
     */
    public static void startActivityForResult(Activity context, CenterModel centerModel) {
        Intent intent = new Intent(context, BindPNActivity.class);
        intent.putExtra("centerModel", centerModel);
        context.startActivityForResult(intent, BIND_REQUEST_CODE);
    }

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void initView() {
        // An empty transparent layout is used as content, so nothing but the manager's dialogs
        // appears.
        LinearLayout contentView = new LinearLayout(this);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(contentView);
        Analytics.track(BeanFactory.createView("165.68.0.1.10723"));
        CenterModel centerModel = (CenterModel) getIntent().getSerializableExtra("centerModel");
        // finish only schedules the close and execution goes on. bindPhone returns at once on a
        // null model, so no dialog is shown.
        if (centerModel == null) {
            finish();
        }
        // The manager keeps this activity as its context and later calls setResult and finish on
        // it.
        BindPhoneManager manager = new BindPhoneManager(this);
        manager.bindPhone(centerModel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            Drawable dwContent = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(dwContent);
            WindowManager.LayoutParams wlparams = window.getAttributes();
            wlparams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlparams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            window.setAttributes(wlparams);
        }
    }

}
