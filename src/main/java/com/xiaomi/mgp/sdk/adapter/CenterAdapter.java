/*
 * Backs the user-centre RecyclerView. Each CenterModel becomes one row with the icon and name that
 * PluginsUtil gives for its current module id, and a tap hands the whole model to the listener set
 * through setClickedListener. setModels swaps the list and redraws every row.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 功能：用户中心模块列表；绑定手机一项显示已绑定的号码
 */
public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.CenterHolder> {

    public interface OnItemClickedListener {
        void onItemClicked(CenterModel model);
    }

    private Activity mContext;
    private List<CenterModel> mModels;
    private OnItemClickedListener mListener;

    public CenterAdapter(Activity context, List<CenterModel> models) {
        this.mContext = context;
        this.mModels = models;
    }

    public void setClickedListener(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public void setModels(List<CenterModel> models) {
        this.mModels = models;
        // notifyDataSetChanged rebinds every row, because the new list is not compared with the
        // old one.
        notifyDataSetChanged();
    }

    @Override
    public CenterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_user_center");
        return new CenterHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(CenterHolder holder, int position) {
        final CenterModel model = mModels.get(position);
        // Icon and name follow the current id, not the model id, so a row built with the
        // bind-state constructor shows as the link-phone module.
        int moduleId = model.getCurrentModlId();
        holder.iconView.setImageResource(PluginsUtil.getModuleIcon(moduleId));
        holder.nameView.setText(PluginsUtil.getModuleName(moduleId));
        // Only a bound link-phone row gets a subtitle, its number; every other row is given an
        // empty string, so a recycled holder never keeps another row's number.
        holder.descView.setText(moduleId == Constants.CenterModuleCode.CENTER_MODULE_LINK && model.isBind() ? model.getPhoneNum() : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener taps do nothing; the field is read at click time, so a
                // listener set after binding still applies.
                if (mListener != null) {
                    mListener.onItemClicked(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    class CenterHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;

        CenterHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.img_module_icon"));
            nameView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.tv_module_name"));
            descView = itemView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.tv_module_desc"));
        }
    }
}
