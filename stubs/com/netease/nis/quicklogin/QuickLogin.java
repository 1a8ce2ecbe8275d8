// Stand-in for the NetEase (Yidun) one-key carrier login SDK, which cannot be had here.
// The machine's "SIM number" is the system property standin.sim.number (11 digits); with none set the
// prefetch reports an error and the module falls back to the SMS code. onePass shows a plain page (a
// Dialog over the Activity the page's custom views belong to) with the masked number, the login
// button, the privacy box and the custom views; it ends in onGetTokenSuccess (the tokens are carrier
// tokens from standin.CarrierTokens that the server stand-in turns back into the number),
// onGetTokenError (the SIM no longer holds the prefetched number) or onCancelGetToken (back).
// Results are delivered on the main thread.
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.UUID;

import standin.CarrierTokens;

public class QuickLogin {
    private static final String SIM_NUMBER = "standin.sim.number";
    /** Tags of the page's own views. */
    private static final String TAG_LOGIN = "yd_quick_login", TAG_PRIVACY = "yd_quick_login_privacy";

    private static QuickLogin sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private UnifyUiConfig mConfig;
    private String mPrefetched;
    private Dialog mPage;

    private QuickLogin(Context context) {
        mContext = context;
    }

    /**
     * businessId is ignored here; the NetEase SDK needs it to identify the app to its service.
     */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (sInstance == null) {
            sInstance = new QuickLogin(context);
        }
        return sInstance;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        mConfig = config;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String number = System.getProperty(SIM_NUMBER);
        final String ydToken = UUID.randomUUID().toString();
        mPrefetched = number != null && number.matches("\\d{11}") ? number : null;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mPrefetched != null) {
                    listener.onGetMobileNumberSuccess(ydToken, mask(mPrefetched));
                } else {
                    listener.onGetMobileNumberError(ydToken, "no SIM number");
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                showPage(listener);
            }
        });
    }

    public void quitActivity() {
        if (mPage != null && mPage.isShowing()) {
            mPage.dismiss();
        }
        mPage = null;
    }

    private static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    private int dp(Context c, int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    private int drawable(Context c, String name) {
        return name == null ? 0 : c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    private void showPage(final QuickLoginTokenListener listener) {
        final UnifyUiConfig cfg = mConfig != null ? mConfig : new UnifyUiConfig.Builder().build(mContext);
        Context ctx = mContext;
        if (!cfg.customViews.isEmpty() && cfg.customViews.get(0).getContext() instanceof Activity) {
            ctx = cfg.customViews.get(0).getContext();
        }
        final Context c = ctx;
        RelativeLayout page = new RelativeLayout(c);
        if (cfg.background != null) {
            page.setBackground(cfg.background);
        } else {
            page.setBackgroundColor(Color.WHITE);
        }

        TextView number = new TextView(c);
        number.setText(mPrefetched != null ? mask(mPrefetched) : "");
        number.setTextSize(cfg.maskNumberSize);
        number.setTextColor(cfg.maskNumberColor | 0xFF000000);
        page.addView(number, below(c, cfg.maskNumberTopYOffset, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView slogan = new TextView(c);
        slogan.setText("本机号码认证服务");
        slogan.setTextSize(cfg.sloganSize);
        slogan.setTextColor(cfg.sloganColor);
        page.addView(slogan, below(c, cfg.sloganTopYOffset, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        final CheckBox privacy = new CheckBox(c);
        privacy.setTag(TAG_PRIVACY);
        privacy.setText(cfg.privacyTextStart + "《本机号码认证服务条款》" + cfg.privacyTextEnd);
        privacy.setTextSize(cfg.privacySize);
        privacy.setTextColor(cfg.privacyTextColor);
        CompoundButton.OnCheckedChangeListener box = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                int image = drawable(c, checked ? cfg.checkedImageName : cfg.unCheckedImageName);
                if (image != 0) {
                    b.setButtonDrawable(image);
                }
            }
        };
        privacy.setChecked(cfg.privacyState);
        box.onCheckedChanged(privacy, cfg.privacyState);
        privacy.setOnCheckedChangeListener(box);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pp.bottomMargin = dp(c, cfg.privacyBottomYOffset);
        page.addView(privacy, pp);

        Button login = new Button(c);
        login.setTag(TAG_LOGIN);
        login.setText(cfg.loginBtnText);
        login.setTextColor(cfg.loginBtnTextColor);
        login.setTextSize(cfg.loginBtnTextSize);
        if (drawable(c, cfg.loginBtnBackgroundRes) != 0) {
            login.setBackgroundResource(drawable(c, cfg.loginBtnBackgroundRes));
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacy.isChecked()) {
                    Toast.makeText(c, "请阅读并勾选服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                String sim = System.getProperty(SIM_NUMBER);
                if (mPrefetched != null && mPrefetched.equals(sim)) {
                    listener.onGetTokenSuccess(CarrierTokens.issue(sim), CarrierTokens.issue(sim));
                } else {
                    listener.onGetTokenError(null, "the SIM number changed since the prefetch");
                }
            }
        });
        page.addView(login, below(c, cfg.loginBtnTopYOffset,
                cfg.loginBtnWidth > 0 ? dp(c, cfg.loginBtnWidth) : RelativeLayout.LayoutParams.WRAP_CONTENT,
                cfg.loginBtnHeight > 0 ? dp(c, cfg.loginBtnHeight) : RelativeLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < cfg.customViews.size(); i++) {
            final View view = cfg.customViews.get(i);
            final LoginUiHelper.CustomViewListener l = cfg.customListeners.get(i);
            if (l != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(c, v);
                    }
                });
            }
            page.addView(view);
        }

        Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(page, new LinearLayout.LayoutParams(
                cfg.dialogWidth > 0 ? dp(c, cfg.dialogWidth) : LinearLayout.LayoutParams.MATCH_PARENT,
                cfg.dialogHeight > 0 ? dp(c, cfg.dialogHeight) : LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mPage = null;
                listener.onCancelGetToken();
            }
        });
        mPage = dialog;
        dialog.show();
    }

    private RelativeLayout.LayoutParams below(Context c, int top, int w, int h) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.topMargin = dp(c, top);
        return p;
    }
}
