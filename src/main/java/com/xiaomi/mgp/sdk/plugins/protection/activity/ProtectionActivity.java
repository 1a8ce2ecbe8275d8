/*
 * The intent's class key selects which view initView builds, and every path through the page ends
 * in postResult, which answers the requester once and closes the page. Buttons of the common view
 * carry their ActionResult as the view tag; the visitor views answer through a shared
 * OnLinkTipsCallback. An unknown key answers cancel at once without showing anything.
 */
package com.xiaomi.mgp.sdk.plugins.protection.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonViewD;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTimeoutView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTipsView;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

/**
 * Transparent page over the game for the protection and visitor prompts that
 * ActionTransfor.post_action_request opens (CLASS_KEY): the common protection view, the visitor's
 * link tips and the visitor timeout. The user's choice goes back through
 * ActionTransfor.post_action_result: link or accept is ACTION_FORWARD, confirm is ACTION_OK,
 * anything else (later, quit, back) ACTION_CANCEL; then the page finishes.
 */
public class ProtectionActivity extends BaseEntryActivity {

    /**
     * Set by the first postResult; later calls, such as back pressed after a button, are dropped
     * so the requester gets exactly one result.
     */
    private boolean isResultPosted;

    /**
     * Reject and cancel give the same answer, so the requester cannot tell them apart.
     */
    private final VisitorManager.OnLinkTipsCallback mLinkTipsCallback = new VisitorManager.OnLinkTipsCallback() {
        @Override
        public void onAccept(Activity context) {
            postResult(ActionTransfor.ActionResult.ACTION_FORWARD);
        }

        @Override
        public void onCancel(Activity context) {
            postResult(ActionTransfor.ActionResult.ACTION_CANCEL);
        }

        @Override
        public void onReject(Activity context) {
            postResult(ActionTransfor.ActionResult.ACTION_CANCEL);
        }
    };

    /**
     * Nothing to set up: the page builds its views directly in initView.
     */
    @Override
    protected void createPresenter() {
    }

    @Override
    protected void initView() {
        // Transparent window background, so only the chosen view covers the game.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String key = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);
        Log.d("MiGameSDK", "ProtectionActivity show " + key);
        if (ViewsClassKey.KEY_PTOTECTION_COMMON.equals(key)) {
            ProtectionCommonViewD commonView = new ProtectionCommonViewD(this);
            commonView.bindData(getIntent().getExtras());
            commonView.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button of the common view must carry an ActionResult as its tag; the
                    // cast fails for any other tag type, and a button without a tag posts a null
                    // result.
                    postResult((ActionTransfor.ActionResult) v.getTag());
                }
            });
            setContentView(commonView);
        } else if (ViewsClassKey.KEY_USER_VISITOR_VIEW.equals(key)) {
            VisitorTipsView tipsView = new VisitorTipsView(this);
            tipsView.setLinkTipsCallback(mLinkTipsCallback);
            // The minute count is only set when the extra is present, so otherwise the view keeps
            // its own default rather than getting 0.
            if (getIntent().hasExtra("timing")) {
                tipsView.setTipsMinute(getIntent().getIntExtra("timing", 0));
            }
            setContentView(tipsView);
        } else if (ViewsClassKey.KEY_PROTECTION_VISITOR.equals(key)) {
            VisitorTimeoutView timeoutView = new VisitorTimeoutView(this);
            timeoutView.setLinkTipsCallback(mLinkTipsCallback);
            setContentView(timeoutView);
        } else {
            postResult(ActionTransfor.ActionResult.ACTION_CANCEL);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the page by itself; postResult finishes it
        // and answers cancel.
        postResult(ActionTransfor.ActionResult.ACTION_CANCEL);
    }

    private void postResult(ActionTransfor.ActionResult result) {
        if (isResultPosted) {
            return;
        }
        // The flag is set before finish and the post, so a callback fired during them returns
        // early instead of posting twice.
        isResultPosted = true;
        finish();
        DataAction action = new DataAction();
        action.result = result;
        ActionTransfor.post_action_result(this, action);
    }
}
