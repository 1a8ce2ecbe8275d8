/*
 * User-center screen: it shows the current account and a list of modules supplied by
 * CenterPresenter. The constructor inflates the layout and fills the header from
 * SharedPreferences. Visitor accounts show the channel name and cpUserId; other accounts show the
 * stored username and userId, and phone sign-in shows the stored mobile number instead. Clicks on
 * close, switch and module items are passed to the activity or the presenter. The presenter
 * returns data through refresh and showToast, and a successful bind result reloads the modules.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：用户中心View
 */
public class CenterView extends BaseView implements ICenterView {

    /**
     * A result with this request code and RESULT_OK makes onActivityResult reload the module list.
     */
    private static final int BIND_REQUEST_CODE = 9003;

    private ImageView closeBtn;
    private ImageView iconView;
    private TextView nameView;
    private TextView uidView;
    private Button switchBtn;
    private RecyclerView recyclerView;

    private int channelId;
    private CenterAdapter mAdapter;
    private CenterPresenter mPresenter;

    /**
     * initView runs before the presenter exists, so mAdapter and the labels are ready when loading
     * the modules leads to refresh.
     */
    public CenterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mPresenter = new CenterPresenter(this);
        mPresenter.loadModuleData();
    }

    private void initView() {
        // Layout and view ids are resolved by name at runtime through ResourceHelper.
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_center");
        View contentView = LayoutInflater.from(mContext).inflate(layoutResId, this);

        closeBtn = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_center_close"));
        iconView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_account_icon"));
        nameView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_nickname"));
        uidView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_uid"));
        switchBtn = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_account_switch"));
        recyclerView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_center_container"));

        // Defaults to -1 when nothing is stored; updatePhoneNum reads the same field later.
        channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        int smallIcon = PluginsUtil.getSmallIcon(channelId);
        iconView.setImageResource(smallIcon);
        if (!Constants.isVisitor(channelId)) {
            long uid = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
            String channelUsername = SharedPreferencesUtil.getInstance().getString("channelUsername");
            nameView.setText(channelUsername + "");
            uidView.setText(uid + "");
        } else {
            String visitorID = SharedPreferencesUtil.getInstance().getString("cpUserId");
            nameView.setText(PluginsUtil.getName(channelId));
            uidView.setText(visitorID);
        }

        // Called after the name is set, so a stored mobile number overrides the username for phone
        // sign-in.
        updatePhoneNum();

        // The list starts empty and is filled when the presenter calls refresh.
        List<CenterModel> models = new ArrayList<>();
        // A one-column vertical grid lays the modules out as a plain list.
        GridLayoutManager manager = new GridLayoutManager(mContext,1, RecyclerView.VERTICAL,false);
        mAdapter = new CenterAdapter(mContext, models);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, and the same activity reference is then passed
                // to the presenter to switch accounts.
                BaseView.finishActivity(mContext);
                mPresenter.changeAccount(mContext);
            }
        });

        mAdapter.setClickedListener(new CenterAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CenterModel model) {
                mPresenter.openPluginsModule(mContext, model);
            }
        });
    }

    private void updatePhoneNum() {
        // Only phone sign-in is affected, and an empty stored mobile leaves the current name in
        // place.
        if (channelId == Constants.USER_SIGN_IN_PHONE) {
            String mobile = SharedPreferencesUtil.getInstance().getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                nameView.setText(mobile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BIND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mPresenter != null) {
                mPresenter.loadModuleData();
            }
        }
    }

    @Override
    public void refresh(List<CenterModel> models) {
        // Phone number is applied again on each refresh so a number stored since construction, for
        // example after binding, is shown.
        updatePhoneNum();
        mAdapter.setModels(models);
    }

    @Override
    public void showToast(String msg) {
        // Empty messages and the literal text "null" are dropped instead of shown.
        if(!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "null"))
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
