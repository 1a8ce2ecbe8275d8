// Stand-in for the NetEase one-key login SDK's page configuration (UnifyUiConfig and its Builder).
// It keeps what the stand-in page draws: background, number, slogan, login button, privacy box, the
// dialog size and the custom views; the other settings are taken and dropped.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.List;

public class UnifyUiConfig {
    public Drawable background;
    public int maskNumberSize = 18, maskNumberColor, maskNumberTopYOffset;
    public int sloganSize = 11, sloganColor, sloganTopYOffset;
    public String loginBtnText = "一键登录", loginBtnBackgroundRes;
    public int loginBtnTextColor, loginBtnTextSize = 15, loginBtnWidth, loginBtnHeight, loginBtnTopYOffset;
    public String privacyTextStart = "", privacyTextEnd = "", checkedImageName, unCheckedImageName;
    public int privacyTextColor, privacySize = 11, privacyBottomYOffset;
    public boolean privacyState;
    public int dialogWidth, dialogHeight;
    public final List<View> customViews = new ArrayList<>();
    public final List<LoginUiHelper.CustomViewListener> customListeners = new ArrayList<>();

    public static class Builder {
        private final UnifyUiConfig c = new UnifyUiConfig();

        public Builder setBackgroundImageDrawable(Drawable d) { c.background = d; return this; }
        public Builder setNavigationHeight(int h) { return this; }
        public Builder setHideNavigation(boolean hide) { return this; }
        public Builder setNavigationTitleColor(int color) { return this; }
        public Builder setLogoHeight(int h) { return this; }
        public Builder setLogoWidth(int w) { return this; }
        public Builder setHideLogo(boolean hide) { return this; }
        public Builder setMaskNumberSize(int s) { c.maskNumberSize = s; return this; }
        public Builder setMaskNumberColor(int color) { c.maskNumberColor = color; return this; }
        public Builder setMaskNumberTopYOffset(int y) { c.maskNumberTopYOffset = y; return this; }
        public Builder setSloganSize(int s) { c.sloganSize = s; return this; }
        public Builder setSloganColor(int color) { c.sloganColor = color; return this; }
        public Builder setSloganTopYOffset(int y) { c.sloganTopYOffset = y; return this; }
        public Builder setLoginBtnText(String t) { c.loginBtnText = t; return this; }
        public Builder setLoginBtnTextColor(int color) { c.loginBtnTextColor = color; return this; }
        public Builder setLoginBtnTextSize(int s) { c.loginBtnTextSize = s; return this; }
        public Builder setLoginBtnWidth(int w) { c.loginBtnWidth = w; return this; }
        public Builder setLoginBtnHeight(int h) { c.loginBtnHeight = h; return this; }
        public Builder setLoginBtnTopYOffset(int y) { c.loginBtnTopYOffset = y; return this; }
        public Builder setLoginBtnBackgroundRes(String name) { c.loginBtnBackgroundRes = name; return this; }
        public Builder setPrivacyTextStart(String t) { c.privacyTextStart = t; return this; }
        public Builder setPrivacyTextColor(int color) { c.privacyTextColor = color; return this; }
        public Builder setPrivacySize(int s) { c.privacySize = s; return this; }
        public Builder setPrivacyTextEnd(String t) { c.privacyTextEnd = t; return this; }
        public Builder setPrivacyTextGravityCenter(boolean center) { return this; }
        public Builder setPrivacyBottomYOffset(int y) { c.privacyBottomYOffset = y; return this; }
        public Builder setPrivacyProtocolColor(int color) { return this; }
        public Builder setPrivacyState(boolean checked) { c.privacyState = checked; return this; }
        public Builder setCheckedImageName(String name) { c.checkedImageName = name; return this; }
        public Builder setUnCheckedImageName(String name) { c.unCheckedImageName = name; return this; }
        public Builder setCheckBoxGravity(int gravity) { return this; }

        /**
         * x, y and bottom are ignored, so the dialog always takes the default placement; the
         * NetEase SDK uses them to offset the dialog or pin it to the bottom of the screen.
         */
        public Builder setDialogMode(boolean dialog, int w, int h, int x, int y, boolean bottom) {
            c.dialogWidth = dialog ? w : 0;
            c.dialogHeight = dialog ? h : 0;
            return this;
        }

        /**
         * viewId and position are ignored here: every view goes into the page body, whereas the
         * NetEase SDK can also place a view in the title bar, chosen by position.
         */
        public Builder addCustomView(View view, String viewId, int position, LoginUiHelper.CustomViewListener l) {
            c.customViews.add(view);
            c.customListeners.add(l);
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return c;
        }
    }
}
