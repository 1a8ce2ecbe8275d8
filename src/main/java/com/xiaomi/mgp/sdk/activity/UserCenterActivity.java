/*
 * Shows the user centre by setting a CenterView, built from this activity and its intent, as the
 * content.
 */
package com.xiaomi.mgp.sdk.activity;

import com.xiaomi.mgp.sdk.view.CenterView;

public class UserCenterActivity extends BaseEntryActivity {

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void initView() {
        mSubview = new CenterView(this, getIntent());
        setContentView(mSubview);
    }
}
