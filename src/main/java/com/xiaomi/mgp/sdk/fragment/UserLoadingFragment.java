/*
 * A login-in-progress dialog. onCreateView inflates the layout by resource name, keeps the icon,
 * channel and state views, shows the loading text, and wires the switch button to UserProxy's
 * user-change delivery. refreshLoadingContent may run only after onCreateView, because it writes
 * into the views kept there.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 功能：登录中弹窗。登录结果到达后显示登录渠道和结果；切换账号按钮放弃这次登录，打开登录界面。
 */
public class UserLoadingFragment extends DialogFragment {

    private ImageView iconView;
    private TextView channelView;
    private TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = ResourceHelper.getIdentifier(getActivity(), "R.layout.migame_fragment_user_loading");
        View contentView = inflater.inflate(layoutResId, container, false);
        iconView = contentView.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.img_loading_icon"));
        channelView = contentView.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.tv_loading_channel"));
        stateView = contentView.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.tv_loading_state"));
        contentView.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.btn_loading_switch"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only hands off to UserProxy; the dialog is not dismissed here.
                        UserProxy.getInstance().deliverUserChangeMessager();
                    }
                });
        // The loading text is set at every view creation, so a recreated dialog shows loading
        // again until the next refresh.
        stateView.setText(ResourceHelper.getString(getActivity(), "migame_login_loading"));
        return contentView;
    }

    /**
     * Shows the channel of the result and the outcome: only an expired channel token (510016)
     * reaches here as a failure, every other state is a login that succeeded.
     */
    public void refreshLoadingContent(int channelId, int state) {
        // getActivity() must be non-null, so the fragment must still be attached when this runs.
        iconView.setImageResource(PluginsUtil.getIcon(channelId));
        channelView.setText(PluginsUtil.getName(channelId));
        // e.g. state 510016 shows migame_login_failed, while 0 or any other value shows
        // migame_login_success.
        stateView.setText(ResourceHelper.getString(getActivity(),
                state == Constants.LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED ? "migame_login_failed" : "migame_login_success"));
    }
}
