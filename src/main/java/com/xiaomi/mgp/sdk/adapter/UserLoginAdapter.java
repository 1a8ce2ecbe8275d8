/*
 * Backs the login channel list. Each Integer channel id becomes a row with its PluginsUtil icon
 * and name, and a tap passes that id to the OnItemClicklistener. The same listener interface also
 * serves UserAcquireAdapter.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 功能：登录渠道列表，一个渠道一项
 */
public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.LoginHolder> {

    /**
     * Receives the channel id of the tapped row; shared with the link-account list.
     */
    public interface OnItemClicklistener {
        void onItemClick(int channelId);
    }

    private Activity mContext;
    private List<Integer> mChannels;
    private OnItemClicklistener mListener;

    public UserLoginAdapter(Activity context, List<Integer> channels) {
        this.mContext = context;
        this.mChannels = channels;
    }

    public void setOnItemClicklistener(OnItemClicklistener listener) {
        this.mListener = listener;
    }

    @Override
    public LoginHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_user_login");
        return new LoginHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(LoginHolder holder, int position) {
        // Unboxing a null element throws here, so the list must hold only non-null ids.
        final int channelId = mChannels.get(position);
        holder.iconView.setImageResource(PluginsUtil.getIcon(channelId));
        holder.nameView.setText(PluginsUtil.getName(channelId));
        // The id is captured at each bind, so a recycled holder always reports the channel it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onItemClick(channelId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    class LoginHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        /**
         * Views are resolved by resource name once per holder and reused on every bind.
         */
        LoginHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.img_login_icon"));
            nameView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.tv_login_name"));
        }
    }
}
