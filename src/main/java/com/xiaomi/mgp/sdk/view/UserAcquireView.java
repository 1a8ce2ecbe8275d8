/*
 * Screen listing the ways to acquire or bind a user. The constructor builds an empty list, and
 * UserAcquirePresenter fetches the configurations and fills it through refresh. Tapping an item
 * passes its channelId to the presenter, and closing asks the presenter to cancel. The presenter's
 * result comes back through onAcquireUserResult, which returns code, user and extra to the caller
 * when the launch code allows it.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.adapter.UserAcquireAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：获取新的User的View
 */
public class UserAcquireView extends BaseView implements IUserAcquireView {

    private RecyclerView recyclerView;
    private ImageView closeBtn;
    private TextView titleView;

    private UserAcquireAdapter mAcquireAdapter;
    private UserAcquirePresenter mAcquirePresenter;
    /**
     * Created lazily and reused by later showLoading calls.
     */
    private WaitingFragment waitingFragment;

    /**
     * Views and the adapter are built before the presenter so that its config fetch can call
     * refresh safely.
     */
    public UserAcquireView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mAcquirePresenter = new UserAcquirePresenter(this);
        mAcquirePresenter.onFetchUserAcquireConfigs();
    }

    // 隐藏loading
    private void dismissLoading() {
        if (waitingFragment != null) {
            // Dismissing with state loss allowed avoids an exception if the activity state was
            // already saved.
            waitingFragment.dismissAllowingStateLoss();
        }
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_acquire");
        View contentView = LayoutInflater.from(mContext).inflate(layoutResId, this);

        titleView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_bind_title"));
        closeBtn = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_bind_close"));
        recyclerView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.migame_recycler_view"));

        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_bind"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close does not finish the activity itself; the presenter handles cancellation.
                mAcquirePresenter.onAcquireCancel();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mAcquireAdapter = new UserAcquireAdapter(mContext, new ArrayList<UserAcquireModel>());
        mAcquireAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                mAcquirePresenter.onAcquireUser(mContext, channelId,false);
            }
        });
        recyclerView.setAdapter(mAcquireAdapter);
        recyclerView.setLayoutManager(manager);
    }

    // 展示loading
    private void showLoading() {
        Bundle bundle = new Bundle();
        // The fragment receives channelId 0 and the bind-in-progress text as arguments.
        bundle.putInt("channelId", 0);
        bundle.putString("desc", ResourceHelper.getString(mContext, "migame_bind_loading"));  //绑定中
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            // Not cancelable, so the user cannot dismiss the loading dialog while binding runs.
            waitingFragment.setCancelable(false);
        }
        waitingFragment.setArguments(bundle);
        FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
        transaction.add(waitingFragment, "waiting");
        // Committing with state loss allowed keeps the commit from throwing after the activity
        // state is saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAcquireUserResult(int resultCode, MiGameUser user, String extra) {
        // A missing extra gives -1, which is treated like ACQUIRE_USER_REQUEST; any other code
        // leaves the activity open with no result set.
        int acquireCode = mIntent.getIntExtra("acquire_code", -1);
        if (acquireCode == Constants.RequestCode.ACQUIRE_USER_REQUEST || acquireCode == -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("code", resultCode);
            resultIntent.putExtra("data", user);
            resultIntent.putExtra("extra", extra);
            // The activity result is always RESULT_OK; the real outcome is in the "code" extra.
            mContext.setResult(Activity.RESULT_OK, resultIntent);
            finishActivity(mContext);
        }
    }

    @Override
    public void refresh(List<UserAcquireModel> models) {
        mAcquireAdapter.setModels(models);
        // The adapter is notified explicitly after its models are replaced.
        mAcquireAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String msg) {
        // Unlike the user center, any message is shown, including empty ones.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
