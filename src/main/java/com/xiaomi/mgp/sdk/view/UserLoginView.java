/*
 * Builds the login chooser: it inflates a layout into this view, turns the SDK's configured login
 * types into integer channel ids, and shows one item per channel in a horizontal RecyclerView. A
 * click on an item hands that channel id to the presenter and then closes the hosting activity.
 * The close button reports a cancel to the presenter and closes the activity too. The presenter is
 * created in the constructor before initView runs, so both listeners always find it set.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：用户登录View，每个登录渠道一项
 */
public class UserLoginView extends BaseView implements IUserLoginView {

    private UserLoginPresenter mPresenter;

    public UserLoginView(Activity context, Intent intent) {
        super(context, intent);
        // Must be assigned before initView, because the click listeners built there call
        // mPresenter.
        mPresenter = new UserLoginPresenter(this);
        initView();
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_login");
        View contentView = LayoutInflater.from(mContext).inflate(layoutResId, this);

        ImageView closeBtn = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_login_close"));
        RecyclerView recyclerView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_login_container"));

        // Each login type arrives as a string and is parsed to an int. A non-numeric entry throws
        // NumberFormatException out of the constructor, and an empty list gives an adapter with no
        // items.
        List<Integer> channels = new ArrayList<>();
        for (String type : MiGameSdk.getInstance().getLoginTypes()) {
            channels.add(Integer.parseInt(type));
        }

        UserLoginAdapter adapter = new UserLoginAdapter(mContext, channels);
        adapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                // Every item click passes false as the second argument, and the presenter is told
                // before the activity finishes.
                mPresenter.onUserLogin(channelId, false);
                finishActivity(mContext);
            }
        });
        LoginItemDecoration decoration = new LoginItemDecoration(mContext);
        // The decoration gets the channel count before it is attached to the list.
        decoration.resetLayout(channels.size());
        recyclerView.addItemDecoration(decoration);
        // Items lay out in a single row, left to right, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter hears the cancel first, and then the hosting activity is finished,
                // the same order the item click uses.
                mPresenter.onUserCancel();
                finishActivity(mContext);
            }
        });
    }
}
