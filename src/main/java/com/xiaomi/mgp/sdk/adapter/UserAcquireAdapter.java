/*
 * Backs the link-account list. Each UserAcquireModel row shows its channel's icon and name from
 * PluginsUtil and a label reading bound or to bind. It reuses UserLoginAdapter's listener type, so
 * a tap reports only the channel id, and only for channels that are not yet bound.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 功能：可关联的渠道列表；已绑定的渠道不可再点
 */
public class UserAcquireAdapter extends RecyclerView.Adapter<UserAcquireAdapter.AcquireHolder> {

    private Activity mContext;
    private List<UserAcquireModel> mModels;
    private UserLoginAdapter.OnItemClicklistener mListener;

    public UserAcquireAdapter(Activity context, List<UserAcquireModel> models) {
        this.mContext = context;
        this.mModels = models;
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener listener) {
        this.mListener = listener;
    }

    public void setModels(List<UserAcquireModel> models) {
        // Replaces the list without notifying the adapter, so rows already shown change only when
        // the caller notifies it or the list is laid out again.
        this.mModels = models;
    }

    @Override
    public AcquireHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_user_acquire");
        return new AcquireHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(AcquireHolder holder, int position) {
        final UserAcquireModel model = mModels.get(position);
        // Only status 1 counts as bound; 0 or any other value is treated as bindable.
        final boolean isBind = model.getStatus() == UserAcquireModel.STATUS_HAS_BIND;
        holder.iconView.setImageResource(PluginsUtil.getIcon(model.getChannelId()));
        holder.nameView.setText(PluginsUtil.getName(model.getChannelId()));
        holder.stateView.setText(ResourceHelper.getString(mContext,
                isBind ? "migame_acquire_has_bind" : "migame_acquire_to_bind"));
        // Disabling the label lets its state styling mark bound rows; the row itself stays
        // clickable, so the isBind check in the click handler is what stops a second bind.
        holder.stateView.setEnabled(!isBind);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBind && mListener != null) {
                    mListener.onItemClick(model.getChannelId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    class AcquireHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView stateView;

        AcquireHolder(View itemView) {
            super(itemView);
            // Views are looked up by resource name through the adapter's activity once per holder,
            // not on every bind.
            iconView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.img_acquire_icon"));
            nameView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.tv_acquire_name"));
            stateView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.tv_acquire_state"));
        }
    }
}
