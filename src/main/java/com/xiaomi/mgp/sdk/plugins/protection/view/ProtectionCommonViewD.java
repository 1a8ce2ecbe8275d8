/*
 * Inflates a centred result panel from layout and view ids looked up by name, fills it from a
 * Bundle in bindData, and sends taps on its two clickable views to one shared listener. Before
 * forwarding a tap, each handler sets the clicked view's tag to an action value: ACTION_FORWARD
 * for the realname text and ACTION_OK for the confirm button. The listener tells the two apart by
 * that tag, and taps that arrive before setOnBtnClickListener is called are dropped.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

public class ProtectionCommonViewD  extends BaseDialogView {

    ImageView  iconView;
    TextView   resultView;
    TextView   descView;
    TextView   realnameView;
    MoneyLineView moneyLineView;
    Button     confirmBtn;
    /**
     * Read by both click handlers at tap time, so a listener set after construction still takes
     * effect.
     */
    private View.OnClickListener mListener;

    public ProtectionCommonViewD(Context context) {
        super(context);
        initView(context);
    }

    public ProtectionCommonViewD(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this after super, so every child field is assigned once construction
     * returns. Resources come from ResourceHelper by string name rather than from generated R
     * constants.
     */
    private void initView(Context context){
        this.setGravity(Gravity.CENTER);
        // 加载布局
        int layoutRes = ResourceHelper.getIdentifier(context, "R.layout.migame_protection_common_view");
        // Inflating with this view as the root attaches the layout's children directly beneath it,
        // which is why the findViewById calls below can reach them at once.
        LayoutInflater.from(context).inflate(layoutRes, this);
        iconView = findViewById(ResourceHelper.getIdentifier(context, "R.id.img_protection_icon"));
        resultView= findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_result"));
        descView= findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_desc"));
        moneyLineView= findViewById(ResourceHelper.getIdentifier(context, "R.id.ll_money_limit_view"));
        confirmBtn= findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_protection_confirm"));
        realnameView= findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_protection_realname"));
        realnameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener !=null){
                    v.setTag(ActionTransfor.ActionResult.ACTION_FORWARD);
                    mListener.onClick(v);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener !=null){
                    v.setTag(ActionTransfor.ActionResult.ACTION_OK);
                    mListener.onClick(v);
                }
            }
        });
    }


    public void bindData(Bundle dataAction) {
        if(dataAction == null){
            return;
        }

        // A missing isPayLimit key reads as false and hides the money line. When it is true, a
        // missing cur or max reads as 0.
        boolean isPayLimit = dataAction.getBoolean("isPayLimit");
        if(isPayLimit){
            int cur = dataAction.getInt("cur");
            int max = dataAction.getInt("max");
            // Max is passed before cur, so cur=30 and max=100 become setProgress(100, 30).
            moneyLineView.setProgress(max, cur);
            moneyLineView.setVisibility(VISIBLE);
        }else{
            moneyLineView.setVisibility(GONE);
        }

        // Every field is overwritten on each call. A missing iconRes reads as 0 and a missing
        // string as null, and both are passed on unchanged.
        int iconRes = dataAction.getInt("iconRes");
        iconView.setImageResource(iconRes);

        String resultContent = dataAction.getString("resultContent");
        resultView.setText(resultContent);

        String descContent = dataAction.getString("descContent");
        descView.setText(descContent);

        String btnTitle = dataAction.getString("btnTitle");
        confirmBtn.setText(btnTitle);

    }


    /**
     * Replaces any earlier listener; passing null makes both click handlers ignore taps.
     */
    public void setOnBtnClickListener (View.OnClickListener listener){
         mListener = listener ;
    }

}
