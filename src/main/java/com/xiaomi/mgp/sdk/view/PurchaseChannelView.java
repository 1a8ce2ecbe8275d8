/*
 * Builds a payment-channel chooser inside the activity that hosts it: it reads the order from the
 * intent, inflates the frame and adds one row per pay plugin. Every exit goes through PayProxy,
 * either a cancel result from the close button or payChannel from a row. Each exit finishes the
 * hosting activity first.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 功能：选择支付渠道的View
 * One row for each pay plugin. A row finishes the chooser and pays the order through that channel
 * (the waiting dialog then shows on the game's activity); closing cancels with 52003.
 */
public class PurchaseChannelView extends BaseView {

    private MiGameOrder mOrder;

    public PurchaseChannelView(Activity context, Intent intent) {
        super(context, intent);
        // Null when the intent carries no EXTRA_ORDER_DATA; the value is passed to payChannel as
        // it is.
        mOrder = (MiGameOrder) intent.getSerializableExtra("EXTRA_ORDER_DATA");
        initView();
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
        int layoutResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_purchase");
        // Inflated with this as root, so the layout's views become children of this view.
        View contentView = LayoutInflater.from(mContext).inflate(layoutResId, this);

        View closeBtn = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_purchase_close"));
        ViewGroup channelsView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_purchase_channels"));

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(mContext);
                // The game learns of the cancel only through this PayProxy call; the toast is just
                // for the player.
                PayProxy.getInstance().deliverPurchaseResult(-1, 52003, Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL, null);
                Toast.makeText(mContext, ResourceHelper.getString(mContext, "migame_pay_cancel"), Toast.LENGTH_SHORT).show();
            }
        });

        int itemResId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_purchase_channel");
        for (final Integer channelId : MiGameSdk.getInstance().getPluginParams().getPayPlugins().keySet()) {
            // Inflated against channelsView for its layout params but not attached, because
            // addView below attaches it after its icon, name and click listener are set.
            View itemView = LayoutInflater.from(mContext).inflate(itemResId, channelsView, false);
            ImageView iconView = itemView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_pay_icon"));
            TextView nameView = itemView.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_pay_name"));
            iconView.setImageResource(PluginsUtil.getPayIcon(channelId));
            nameView.setText(PluginsUtil.getPayName(channelId));
            // channelId is final per iteration, so each row pays through its own channel.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity(mContext);
                    // mContext has just been told to finish, so the payment runs on the SDK's
                    // stored context instead.
                    PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), channelId, mOrder);
                }
            });
            channelsView.addView(itemView);
        }
    }
}
