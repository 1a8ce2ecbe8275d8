/*
 * Drives the screen that links more login channels to a player's account. It picks one of two
 * paths by whether the saved channel id counts as a visitor. On the visitor path, the channel list
 * shows every non-visitor user plugin as unbound, in ascending channel order. Picking a channel on
 * that path logs in through it and hands the resulting user back. Otherwise the list comes from
 * the server's bind data, and picking a channel fetches its login result and posts a bind request.
 * Outcomes reach the view through refresh or onAcquireUserResult with a numeric code, usually
 * alongside a toast.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.view.IUserAcquireView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own: the saved channel id and user id are read from SharedPreferencesUtil
 * on each call, so the visitor check follows whatever was stored last.
 */
public class UserAcquirePresenter extends BasePresenter<IUserAcquireView> implements IUserAcquirePresenter {
    public UserAcquirePresenter(IUserAcquireView view) {
        super(view);
    }

    /**
     * Builds the bind request from the configured appid, the stored userId (0 if absent), an empty
     * userName, the channel, a timestamp, a nonce and the channel's login result as extension,
     * then sends it and reports the outcome to the view asynchronously.
     */
    private void fetchLinkedUserData(final Activity context, final int channelId, JSONObject result) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        JSONObject bindParams = new JSONObject();
        try {
            bindParams.put("appid", appId);
            bindParams.put("userId", userId);
            bindParams.put("userName", "");
            bindParams.put("channelId", channelId);
            bindParams.put("timestamp", StampUtils.timestamp());
            bindParams.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            bindParams.put("extension", result);
            // encStr receives the finished object, so any new field belongs above this call.
            SignUtils.encStr(bindParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Success reports 50006 with the bind-success text; every failure branch below reports
        // 50005 and differs only in toast and message string.
        UserDataManager.getInstance().bindLoginUser(channelId, bindParams, new BindDataListener() {
            @Override
            public void onBindDataSuccess(int code, JSONObject returnObj, String desc) {
                mView.showToast(ResourceHelper.getString(context, "migame_bind_success"));
                mView.onAcquireUserResult(50006, null, ResourceHelper.getString(context, "migame_bind_success"));
            }

            @Override
            public void onBindDataFailed(int code, String msg) {
                // Code 2002 uses the already-bound text; its toast appears only when the server
                // message is non-empty, but the result is reported either way.
                if(code == 2002){
                    if (!TextUtils.isEmpty(msg)){
                        mView.showToast(ResourceHelper.getString(context, "migame_has_bind_success"));

                    }
                    mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_has_bind_success"));
                }else if (code == 2009 || code == 2008 || code == 2010) {
                    String errString = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),"migame_refreshtoken_expire");
                    mView.showToast(errString);
                    mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_refreshtoken_expire"));
                }else {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_bind_failed"));
                }
            }
        });
    }

    /**
     * With no saved channel the id is -1. A visitor gets a toast and 50003; any other account gets
     * 50004 with no toast. Both results carry the bind-failed text.
     */
    @Override
    public void onAcquireCancel() {
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        Analytics.track(BeanFactory.createClick("165.57.0.1.2533"));
        if (Constants.isVisitor(channelId)) {
            mView.showToast(ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
            mView.onAcquireUserResult(50003, null, ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        } else {
            mView.onAcquireUserResult(50004, null, ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        }
    }

    /**
     * The path is chosen from the saved channel, not from the channelId argument, which only names
     * the channel to acquire.
     */
    @Override
    public void onAcquireUser(final Activity context, final int channelId, boolean fromCache) {
        Analytics.track(BeanFactory.createClick("165.57.1.1.2534", channelId));
        int savedChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean isVisitor = Constants.isVisitor(savedChannelId);
        if (isVisitor) {
            // Visitor path: success flags the user with setVisitorAcquire(true) and passes it with
            // 50001; failure gives 50002. Cancel gives 50003 and shows the unsupported-channel
            // toast when channeldCode is CODE_LOGIN_CHANNEL_UNSUPPORT.
            UserProxy.getInstance().acquireChannelUser(context, channelId, new UserProxy.OnUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int channelId, int code, int channeldCode, MiGameUser user) {
                    user.setVisitorAcquire(true);
                    mView.onAcquireUserResult(50001, user, "success");
                }

                @Override
                public void onUserLoginFailed(int channelId, int code, int channeldCode) {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(50002, null, "failed");
                }

                @Override
                public void onUserLoginCancel(int channelId, int code, int channeldCode) {
                    if (channeldCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    }else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    mView.onAcquireUserResult(50003, null, "cancel");
                }
            });
        } else {
            // Account path: the analytics login event carries 0, 1 or 2 for success, failure and
            // cancel. Only success and cancel call onAcquireUserResult; failure shows a toast
            // alone.
            UserProxy.getInstance().getChannelResult(context, channelId, new OnLoginUserCallback() {
                @Override
                public void onLoginUserSuccess(int chananelId, int code, final JSONObject jsonObject) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, code, channelId));
                    // Uses the outer channelId parameter, not the chananelId passed to the
                    // callback; the view hears the result later from the bind listener.
                    fetchLinkedUserData(context, channelId, jsonObject);
                    Log.e("MiGameSDK", "渠道信息获取成功,正在进行数据关联");
                }

                @Override
                public void onLoginUserFailed(int chananelId, int code) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, code, channelId));
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                }

                @Override
                public void onLoginUserCancel(int chananelId, int code) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, code, channelId));
                    if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT){
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    }else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    // Both cancel outcomes report 50005; only the message differs,
                    // unsupported-channel text versus bind-account-fail text.
                    if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT){
                        mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    }else {
                        mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_login_bind_account_fail"));
                    }
                }
            });
        }
    }

    /**
     * Copies the entries into a TreeMap ordered by ascending integer key, so keys 5, 1, 3 iterate
     * as 1, 3, 5. A null or empty input returns null rather than an empty map.
     */
    private Map<Integer, IUser> sortMapByKey(Map<Integer, IUser> maps) {
        if (maps == null || maps.isEmpty()) {
            return null;
        }

        Map<Integer, IUser> sortedMap = new TreeMap<Integer, IUser>(new Comparator<Integer>() {
            public int compare(Integer key1, Integer key2) {
                return key1.compareTo(key2);
            }
        });

        sortedMap.putAll(maps);

        return sortedMap;
    }

    @Override
    public void onFetchUserAcquireConfigs() {
        // Read once here and captured by the query callback, so both loops compare against the
        // channel saved when this method started.
        final int localChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean isVisitor = Constants.isVisitor(localChannelId);
        if (isVisitor) {
            Map<Integer, IUser> plugins = sortMapByKey(MiGameSdk.getInstance().getPluginParams().getUserPlugins());
            List<UserAcquireModel> models = new ArrayList<UserAcquireModel>();
            Set<Integer> keys = plugins.keySet();
            // Iterates in ascending key order because of the TreeMap. Visitor channels are
            // skipped, and each remaining plugin becomes an unbound entry.
            for (Integer channelId : keys) {
                boolean isVisitorId = Constants.isVisitor(channelId);
                //过滤掉游客账号
                if (isVisitorId) {
                    continue;
                }

                UserAcquireModel model = new UserAcquireModel(channelId, UserAcquireModel.STATUS_NOT_BIND);
                models.add(model);
            }
            mView.refresh(models);
        } else {
            UserDataManager.getInstance().queryBindData(false, new BindDataQueryListener() {

                @Override
                public void onBindDataQuerySuccess(int code, JSONObject returnObj, String msg) {
                    // Two passes build the list. Bound channels come first from bindlist, then
                    // every remaining login type not yet listed is marked unbound.
                    List<String> loginTypes = MiGameSdk.getInstance().getLoginTypes();
                    List<UserAcquireModel> models = new ArrayList<>();
                    try {
                        JSONArray bindlist = returnObj.getJSONArray("bindlist");
                        for (int i = 0; i < bindlist.length(); i++) {
                            JSONObject binditem = bindlist.getJSONObject(i);
                            int channelId = binditem.getInt("channelId");
                            //已绑定
                            if (channelId != localChannelId && loginTypes.contains(String.valueOf(channelId))) {
                                models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_HAS_BIND));
                                // Removing the matched type keeps the second loop from listing the
                                // same channel again as unbound. For example, local 3, login types
                                // "1","3","7" and bindlist channel 7 give 7 bound. The loop then
                                // sees "1","3", giving 1 unbound (if neither visitor nor phone)
                                // and skipping 3 as local.
                                loginTypes.remove(String.valueOf(channelId));
                            }

                        }

                        for (String channel : loginTypes) {
                            int channelId = Integer.parseInt(channel);
                            if (Constants.isVisitor(channelId)) { //过滤掉游客
                                continue;
                            }

                            // The phone sign-in channel is never offered as unbound.
                            if(channelId == Constants.USER_SIGN_IN_PHONE)
                                continue;

                            if (channelId != localChannelId) {
                                models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_NOT_BIND));
                            }

                        }

                    } catch (JSONException e) {
                        // A JSON error stops the scan, but the entries collected so far are still
                        // passed to refresh below.
                        e.printStackTrace();
                    }
                    // An empty list shows the no-channel toast, and refresh still runs so the view
                    // shows nothing.
                    if (models.isEmpty()){
                        mView.showToast("暂无可绑定渠道");
                    }
                    mView.refresh(models);
                }

                @Override
                public void onBindDataQueryFailed(int code, String msg) {
                    // On query failure only a toast is shown; refresh is not called, so the view
                    // keeps its previous list.
                    mView.showToast("获取关联账号信息失败");
                }
            });
        }

    }
}
