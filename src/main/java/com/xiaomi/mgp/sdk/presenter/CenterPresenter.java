/*
 * Builds the list of modules for a centre view and hands it to the view's refresh. loadModuleData
 * reads the stored channelId and takes one of two routes. For visitors and four listed channel ids
 * it builds the list locally from the configured plugin codes; for all others it queries bind data
 * through UserDataManager and builds the list from the reply. In the queried list the bind module
 * appears only when that request succeeds. The success path can also rewrite the stored mobile
 * value, and module clicks are passed on to every registered login listener.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.view.ICenterView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterPresenter extends BasePresenter<ICenterView> implements ICenterPresenter {

    public CenterPresenter(ICenterView view) {
        super(view);
    }

    /**
     * Keeps the configured plugin order. The bind module carries isBind and content and is left
     * out entirely when isRequestSuccess is false; every other code becomes a plain module.
     */
    private List<CenterModel> createModelData(boolean isBind, String content,
                                       boolean isRequestSuccess){
        List<CenterModel> models = new ArrayList<>();
        List<Integer> plugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        for (Integer plugin : plugins) {
            if (plugin == Constants.CenterModuleCode.CENTER_MODULE_BIND) {
                if(isRequestSuccess){
                    models.add(new CenterModel(isBind, content));
                }
            } else {
                models.add(new CenterModel(plugin));
            }
        }
        return models;
    }

    /**
     * Returns {channelId as text, mobile} for the first bindlist entry whose channelId equals
     * USER_SIGN_IN_PHONE; if the second entry matches, later entries are never read. Returns null
     * when nothing matches or parsing throws, for example on a missing bindlist or channelId.
     * optString gives "" when mobile is absent.
     */
    private String[] getAccountBindData(JSONObject data){
        try {
            JSONArray bindAccountData = data.getJSONArray("bindlist");
            for (int index = 0; index < bindAccountData.length(); index++) {
                JSONObject bindAccountJson = bindAccountData.getJSONObject(index);
                int bindChannelId = bindAccountJson.getInt("channelId");
                String mobile = bindAccountJson.optString("mobile");
                if (bindChannelId == Constants.USER_SIGN_IN_PHONE) {
                    return new String[]{bindChannelId + "", mobile};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for the four channel ids compared here; -1 and every other id go to the server
     * query in loadModuleData.
     */
    private boolean isOverseaLoginType(int channelID){
        return channelID == Constants.USER_GOOGLE
                || channelID == Constants.USER_FACEBOOK
                || channelID == Constants.USER_PLATFORM
                || channelID == Constants.USER_SIGN_IN_CUSTOM;
    }



    /**
     * Drops the bind module when only one login type is configured or the user signed in by phone.
     * Drops the modify module unless the channel is USER_PLATFORM. Because && binds tighter than
     * ||, the two tests are independent.
     */
    private List<CenterModel> loadModuleDataFromConfig(int channelId){
        List<CenterModel> localModels = new ArrayList<>();
        List<Integer> plugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        for (Integer plugin : plugins) {
            // Read on every iteration; an empty login type list keeps the bind module, since only
            // a size of exactly 1 removes it.
            List<String> loginTypes = MiGameSdk.getInstance().getLoginTypes();
            if ((plugin == Constants.CenterModuleCode.CENTER_MODULE_BIND
                    && (loginTypes.size() == 1 || channelId == Constants.USER_SIGN_IN_PHONE))
                    || plugin == Constants.CenterModuleCode.CENTER_MODULE_MODIFY
                    && channelId != Constants.USER_PLATFORM) {
                continue;
            }
            localModels.add(new CenterModel(plugin));
        }

        return localModels;
    }


    /**
     * Maps a bind-query error code to toast text. 2002 and the 2008–2010 group get localized
     * strings; any other code falls back to the fixed prefix with the code appended, so 500 gives
     * the prefix followed by 500.
     */
    public static String queryErrorTipText(Context context,int errCode){
        String tipText = "获取关联账号信息失败:" + errCode;
        if (errCode == 2002) {
            tipText =  ResourceHelper.getString(context, "migame_has_bind_success");

        } else if (errCode == 2009
                || errCode == 2008
                || errCode == 2010) {
            tipText = ResourceHelper.getString(context, "migame_refreshtoken_expire");
        }
        return  tipText;
    }


    /**
     * Tracks the click, then starts login again through UserProxy with the SDK's stored context
     * rather than the passed activity.
     */
    @Override
    public void changeAccount(Activity context) {
        Analytics.track(BeanFactory.createClick("165.56.0.1.2531"));
        UserProxy.getInstance().loginUser(MiGameSdk.getInstance().getContext());
    }


    public void loadModuleData() {
        // Defaults to -1 when nothing is stored. It is final so the anonymous callback below can
        // read it.
        final int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);

        boolean isSpecialLoginType = isOverseaLoginType(channelId);

        if(Constants.isVisitor(channelId) || isSpecialLoginType ){
            // 海外渠道不请求接口
            // 本地显示模块
            List<CenterModel> localModels = loadModuleDataFromConfig(channelId);
            if (mView != null) {
                mView.refresh(localModels);
            }
            return;
        }

        // mView is checked again inside each callback because the reply arrives after this method
        // has returned.
        UserDataManager.getInstance().queryBindData(true, new BindDataQueryListener() {
            @Override
            public void onBindDataQueryFailed(int errCode, String msg) {
                if (mView != null) {
                    mView.showToast(queryErrorTipText(MiGameSdk.getInstance().getContext(), errCode));
                }
                // On failure the bind module is dropped, and the other configured modules are
                // still shown after the toast.
                List<CenterModel> models = createModelData(false, "", false);
                if (mView != null) {
                    mView.refresh(models);
                }
            }

            @Override
            public void onBindDataQuerySuccess(int statusCode, JSONObject data, String rspData) {
                String[] bindAccountData = getAccountBindData(data);
                boolean isBindVisitorAccount = bindAccountData != null;
                String visitorName = "";
                if (isBindVisitorAccount) {
                    visitorName = bindAccountData[1];
                    // 点开中心时重新获取游客名字，更新本地存储
                    if(channelId == Constants.USER_SIGN_IN_PHONE) {
                        String oldVisitorName = SharedPreferencesUtil.getInstance().getString("mobile");
                        // The stored mobile is rewritten only when the old and new values are both
                        // non-empty and differ. An empty server value therefore never clears it,
                        // and a value is never stored here for the first time.
                        if (!TextUtils.equals(visitorName, oldVisitorName)
                                && !TextUtils.isEmpty(visitorName)
                                && !TextUtils.isEmpty(oldVisitorName)) {
                            SharedPreferencesUtil.getInstance().saveString("mobile", visitorName);
                        }
                    }
                }

                List<CenterModel> models = createModelData(isBindVisitorAccount, visitorName, true);
                if (mView != null) {
                    mView.refresh(models);
                }
            }
        });
    }


    /**
     * Every registered login listener receives the click in list order; with none registered,
     * nothing happens.
     */
    @Override
    public void openPluginsModule(Activity context, CenterModel model) {
        List<IUserListener> iUserListeners = MiGameSdk.getInstance().getLoginListeners();
        for (IUserListener iUserListener : iUserListeners) {
            iUserListener.onCenterModuleClicked(context, model);
        }
    }
}
