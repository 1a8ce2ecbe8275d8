/*
 * Sets the left offset of each icon in the login icon row from a total row width and a single icon
 * width, both read from dimension resources in the constructor. resetLayout must be called with
 * the icon count before layout. Until then iconSize is 0 and every offset is 0.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 功能：用户登录User列表分割线
 */
public class LoginItemDecoration extends RecyclerView.ItemDecoration {

    private static final String DEFAULT_DIMEN = "R.dimen.migame_view_dimen_";
    private static final String DIMEN_1010 = DEFAULT_DIMEN + "1010";
    private static final String DIMEN_250 = DEFAULT_DIMEN + "250";

    /**
     * Total row width in pixels (dimen 1010); the next field holds the width of a single icon
     * (dimen 250).
     */
    private int mViewWdith;
    private int mOneViewWdith;
    private Context mContext;
    private int lspace;
    private int lspace1;
    private int iconSize;

    public LoginItemDecoration(Context context){
        this.mContext = context;
        int dimen_1010 = ResourceHelper.getIdentifier(mContext,DIMEN_1010);
        int dimen_250 = ResourceHelper.getIdentifier(mContext,DIMEN_250);
        this.mViewWdith = mContext.getResources().getDimensionPixelOffset(dimen_1010);
        this.mOneViewWdith = mContext.getResources().getDimensionPixelOffset(dimen_250);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        // With four icons every item gets lspace, which is 0. With three, only the first is flush
        // and the others get lspace1. Any other count gets equal lspace gaps.
        if (iconSize == 4) {
            outRect.left = lspace;
        } else if (iconSize == 3) {
            if (pos == 0) {
                outRect.left = lspace;
            } else {
                outRect.left = lspace1;
            }

        } else {
            outRect.left = lspace;
        }
    }

    public void resetLayout(int iconSize) {
        this.iconSize = iconSize;
        if (iconSize == 4 || iconSize == 3) {
            lspace = 0;
            // Integer gap between icons; for example, a 1010 px row with 250 px icons and iconSize
            // 3 gives (1010 - 750) / 2 = 130.
            lspace1 = (mViewWdith - mOneViewWdith * 3) / (iconSize - 1);
        } else {
            // Spreads the free width over n + 1 gaps; for example, 2 icons give (1010 - 500) / 3 =
            // 170. Integer division drops any remainder.
            lspace = (mViewWdith - mOneViewWdith * iconSize) / (iconSize + 1);
        }
    }
}
