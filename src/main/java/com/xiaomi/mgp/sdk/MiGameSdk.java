/*
 * Acts as a single process-wide hub between the game, the login, pay and share proxies, and the
 * plugins. init reads the asset configs, resets all five listener lists and resolves the server
 * base URL. It then asks the user listeners for privacy consent, and only on acceptance
 * initializes the database and proxies before reporting a result code. Other SDK parts report
 * outcomes through the on...Completed methods, which fan out to the game's SDKListener list, while
 * lifecycle calls from the game fan out to activity listeners and plugins. init must run first,
 * since most getters read the sdkConfigurations or pluginParams it creates.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.EnvConstants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiGameSdk {
    /**
     * Copy-on-write lists let a callback add or remove listeners during a fan-out without breaking
     * the loop, because each iterator walks a snapshot taken when it was created.
     */
    private List<SDKListener> gameSdkListeners = new CopyOnWriteArrayList<>();
    private List<IGameActivityListener> gameActivityListeners = new CopyOnWriteArrayList<>();
    private List<IExternalsListener> externalsListeners = new CopyOnWriteArrayList<>();

    private List<IUserListener> userListeners = new CopyOnWriteArrayList<>();
    private List<IPurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();

    /**
     * Created on the first getInstance call and reused afterwards, so configuration, user state
     * and listeners are shared by every caller in the process.
     */
    private static MiGameSdk instance;
    private SDKConfigurations sdkConfigurations;
    private PluginParams pluginParams;
    /**
     * Holds the application context of the Activity passed to init, while context keeps that
     * Activity itself; getPackageName reads from the Activity, so it needs init first.
     */
    private Context application;
    private Activity context;

    /**
     * Holds the stateCode of the last onLoginCompleted call. userInfo is set only when that code
     * is 51001 with a non-null user, and it is nulled when the code is 51002.
     */
    private int userCode;
    private MiGameUser userInfo;
    private boolean privacyAccepted = false;
    /**
     * Only stored and returned here through its setter and getter; nothing in this class acts on
     * it.
     */
    private boolean needTouristLoginQuietly = false;


    /**
     * If setServerBaseUrl is called before init, init keeps that value instead of reading
     * SDK_SERVER_BASEURL from the config.
     */
    private  String serverBaseUrl;

    /**
     * Bound to the main looper in the constructor, so runOnMainThread normally posts through it.
     */
    private Handler handler;

    public static MiGameSdk getInstance() {
        if (instance == null) {
            instance = new MiGameSdk();
        }
        return instance;
    }

    private MiGameSdk() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Finishes the given Activity first, then ends the whole process after a short delay.
     */
    public void exit(Activity context) {
        context.finish();
        // The no-argument Handler binds to the calling thread's Looper, so exit must be called
        // from a thread that has one, such as the UI thread. The 250 ms delay gives finish time to
        // start before the process is terminated.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 250);
    }

    /**
     * This getter and the similar ones below read sdkConfigurations, which stays null until init
     * has parsed the properties file.
     */
    public long getAppId() {
        return getSdkConfigurations().getLong("appid");
    }

    public String getAppKey() {
        return getSdkConfigurations().getString("appkey");
    }

    public Context getApplication() {
        return application;
    }

    public String getClientPrivateKey() {
        return getSdkConfigurations().getString("CLIENT_PRIVATE_KEY");
    }

    public Activity getContext() {
        return context;
    }

    /**
     * These getters return the live lists rather than copies, so adding to them registers a
     * listener. A later init clears them again.
     */
    public List<IExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }

    public List<IGameActivityListener> getGameActivityListeners() {
        return gameActivityListeners;
    }

    public List<SDKListener> getGameSdkListeners() {
        return gameSdkListeners;
    }

    public List<IUserListener> getLoginListeners() {
        return userListeners;
    }

    /**
     * Splits LOGIN_TYPES on commas and drops every entry exactly equal to "100". For example,
     * "1,100,3" yields ["1","3"]. Entries are not trimmed, so " 100" would be kept.
     */
    public List<String> getLoginTypes() {
        String logintypestr = getInstance().getSdkConfigurations().getString("LOGIN_TYPES");
        String[] loginStrings = logintypestr.split(",");
        List<String> origin = new ArrayList<>(Arrays.asList(loginStrings));
        List<String> loginTypes = new ArrayList<>();
        for (String type : origin) {
            if (!TextUtils.equals(type, "100")) {
                loginTypes.add(type);
            }
        }
        return loginTypes;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns the PAY_TYPES entries in config order without filtering. For example, "2,5" yields
     * ["2","5"]. String.split drops trailing empty entries but keeps empty ones in the middle.
     */
    public List<String> getPayTypes() {
        String paytypestr = getInstance().getSdkConfigurations().getString("PAY_TYPES");
        String[] payStrings = paytypestr.split(",");
        return new ArrayList<>(Arrays.asList(payStrings));
    }

    public String getPhoneQuickAppId() {
        return getSdkConfigurations().getString("neteasyappid");
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    public List<IPurchaseListener> getPurchaseListeners() {
        return purchaseListeners;
    }

    public SDKConfigurations getSdkConfigurations() {
        return sdkConfigurations;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getServerPublicKey() {
        return getSdkConfigurations().getString("SERVER_PUBLIC_KEY");
    }

    public int getUserCode() {
        return this.userCode;
    }

    public MiGameUser getUserInfo() {
        return userInfo;
    }

    /**
     * Sets up the SDK for the given Activity and registers sdkListener as the only game listener.
     * The result arrives asynchronously through onInitCompleted once a user listener answers the
     * privacy request.
     */
    public void init(Activity context, SDKListener sdkListener) {
        this.context = context;
        this.application = context.getApplicationContext();
        // Clearing all five lists means a repeated init discards listeners registered earlier.
        // Afterwards only sdkListener and a fresh SDKActivityListener remain.
        if (!externalsListeners.isEmpty()) {
            externalsListeners.clear();
        }
        if (!purchaseListeners.isEmpty()) {
            purchaseListeners.clear();
        }
        if (!userListeners.isEmpty()) {
            userListeners.clear();
        }
        if (!gameSdkListeners.isEmpty()) {
            gameSdkListeners.clear();
        }
        gameSdkListeners.add(sdkListener);

        if (!gameActivityListeners.isEmpty()) {
            gameActivityListeners.clear();
        }
        gameActivityListeners.add(new SDKActivityListener());
        Map<String, String> configsMap = PropertiesUtils.obtainAssetsConfigs(context, "mi_osdk_configs.properties");
        // An empty map from the properties asset aborts init with IllegalArgumentException before
        // any configuration or plugin params are created.
        if (configsMap.isEmpty()) {
            throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件存在!!!");
        }
        sdkConfigurations = new SDKConfigurations(configsMap);
        org.json.JSONObject pluginConfigs = PropertiesUtils.obtainAssetsPlugin(context, "osdk_plugins.json");
        // pluginParams is built from osdk_plugins.json, and onDestroy later walks its user and pay
        // plugin maps.
        pluginParams = new PluginParams(pluginConfigs);
        PluginsUtil.init(context);

        // The URL is read from SDK_SERVER_BASEURL only when no value was set earlier. If that key
        // is also empty, init throws instead of continuing without a server address.
        if (TextUtils.isEmpty(serverBaseUrl)) {
            if (TextUtils.equals("cn", "cn")) {
                serverBaseUrl = sdkConfigurations.getString("SDK_SERVER_BASEURL");
                if (TextUtils.isEmpty(serverBaseUrl)) {
                    throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件中是否配置SDK_SERVER_BASEURL");
                }
            }
        }

        // UrlPath receives the resolved URL here. In debug builds the next block replaces it, and
        // setServerBaseUrl updates both the field and UrlPath.
        UrlPath.getInstance().setBaseUrl(serverBaseUrl);

        Log.e("MiGameSDK", "config debug-->" + EnvConstants.IS_DEBUG);
        Log.e("MiGameSDK", "config env-->" + EnvConstants.HOST_SDK_BASE);

        if (EnvConstants.IS_DEBUG) {
            //调试环境使用EnvConstants中的服务器地址
            setServerBaseUrl(EnvConstants.HOST_SDK_BASE);
        }
        // The callback is handed to each user listener currently registered, so init finishes only
        // if one of them calls onFinished. If several call it, the block below runs once per call.
        requestPrivacy(context, new OnRequestPrivacyCallback() {
            @Override
            public void onFinished(boolean isAccepted) {
                Log.e("MiGameSDK", "requestPrivacy callback ->" + isAccepted);
                privacyAccepted = isAccepted;
                if (!privacyAccepted) {
                    // On rejection, privacyAccepted stays false and the code 51812 is reported.
                    // Database and proxy initialization is skipped entirely.
                    getInstance().onInitCompleted(51812, "privacy init failed!!");
                    return;
                }
                // This runs only after acceptance, so the database and the user, pay and share
                // proxies are set up only once consent is given, followed by the code 51810.
                DBManagerOperation.init(context.getApplicationContext());
                UserProxy.getInstance().init();
                PayProxy.getInstance().init();
                ShareProxy.getInstance().init(getInstance().getContext());
                getInstance().onInitCompleted(51810, "init success");
            }
        });
    }
    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }
    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * Lifecycle forwarders like this one call each activity listener synchronously on the caller's
     * thread, in registration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onCreate() {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onCreate();
        }

    }

    /**
     * Shuts down plugins before listeners: each user plugin, then each pay plugin, then the
     * activity listeners, and finally the user listeners' onDestory. It reads pluginParams, so
     * init must have run.
     */
    public void onDestroy() {

        Iterator<Map.Entry<Integer, IUser>> userPluginIterator = getPluginParams().getUserPlugins().entrySet().iterator();
        while (userPluginIterator.hasNext()) {
            Map.Entry<Integer, IUser> entry = userPluginIterator.next();
            entry.getValue().onDestroy();
        }

        Iterator<Map.Entry<Integer, IPay>> payPluginIterator = getPluginParams().getPayPlugins().entrySet().iterator();
        while (payPluginIterator.hasNext()) {
            Map.Entry<Integer, IPay> entry = payPluginIterator.next();
            entry.getValue().onDestroy();
        }

        Iterator iterator = this.gameActivityListeners.iterator();

        IGameActivityListener listener;
        while(iterator.hasNext()) {
            listener = (IGameActivityListener)iterator.next();
            listener.onDestroy();
        }

        iterator = this.userListeners.iterator();

        while(iterator.hasNext()) {
            IUserListener loginListener = (IUserListener)iterator.next();
            loginListener.onDestory();
        }
    }

    /**
     * Purchase events are delivered synchronously on the caller's thread, unlike the game-facing
     * results that are posted to the main thread.
     */
    public void onEnterPurchaseCompleted(int plugInId, int res, int orderCode, String orderId) {
        Iterator<IPurchaseListener> iterator = this.purchaseListeners.iterator();

        while(iterator.hasNext()) {
            IPurchaseListener purchaseListener = iterator.next();
            purchaseListener.onPurchaseCompleted(plugInId, res, orderCode, orderId);
        }

    }

    public void onEnterPurchasePrepare(Activity activity, int plugInId, MiGameOrder miGameOrder) {
        Iterator<IPurchaseListener> iterator = this.purchaseListeners.iterator();

        while(iterator.hasNext()) {
            IPurchaseListener purchaseListener = iterator.next();
            purchaseListener.onPurchasePreparing(activity, plugInId, miGameOrder);
        }

    }

    /**
     * Forwards events from an external Activity to each externals listener. The Log.d line traces
     * every call.
     */
    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "onExternalActivityCreate");
        Iterator<IExternalsListener> iterator = this.externalsListeners.iterator();

        while(iterator.hasNext()) {
            IExternalsListener listener = iterator.next();
            listener.onExternalActivityCreate(activity);
        }

    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "onExternalActivityNewIntent");
        Iterator<IExternalsListener> iterator = this.externalsListeners.iterator();

        while(iterator.hasNext()) {
            IExternalsListener listener = iterator.next();
            listener.onExternalActivityNewIntent(activity, intent);
        }

    }

    public void onExternalCallback(Activity activity, Bundle msg) {
        Log.d("MiGameSDK", "onExternalCallback");
        Iterator<IExternalsListener> iterator = this.externalsListeners.iterator();

        while(iterator.hasNext()) {
            IExternalsListener listener = iterator.next();
            listener.onExternalCallback(activity, msg);
        }

    }

    /**
     * Parameters are final so the posted Runnable can capture them. Game listeners receive the
     * result later on the main thread, not during this call.
     */
    public void onGenerateVisitorCompleted(final boolean isRecent, final OnVisitorRegisterCallback loginCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while(iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onGenerateVisitorResult(isRecent, loginCallback);
                }
            }
        });
    }

    /**
     * Posts the init result to the main thread, so the game's onInitResult may run after init
     * itself has returned.
     */
    public void onInitCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while(iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onInitResult(code, msg);
                }

            }
        });

    }

    public void onLinkVisitorCompleted(final int code, final MiGameUser user, final OnVisitorLinkCallback bindCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while(iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onLinkVisitorResult(code, user, bindCallback);
                }

            }
        });
    }

    /**
     * Relays a login-auth result to the user listeners synchronously, with no thread switch.
     */
    public void onLoginAuthFinished(int stateCode, int eventCode, MiGameUser miGameUser) {
        Iterator<IUserListener> i = this.userListeners.iterator();
        while (i.hasNext()) {
            IUserListener loginListener = i.next();
            loginListener.onLoginUserFinished(stateCode, eventCode, miGameUser);
        }
    }


    /**
     * Updates the current user state, records an analytics login event, then informs the game.
     * Example: stateCode 51001 with a user stores the user, takes its channel id and uses
     * loginType 0. A code of 51003 gives loginType 2, and any other code gives loginType 1 with
     * channel -9999.
     */
    public void onLoginCompleted(int stateCode, MiGameUser miGameUser) {
        int channel = -9999;
        int loginType;
        // With 51002, userCode is reset to 0 and the stored user data is cleared. Control then
        // falls into the final else branch, which sets userCode to 51002 and loginType to 1.
        if (stateCode == 51002) {
            this.userCode = 0;
            this.userInfo = null;
            UserDataManager.getInstance().clearUserData();
        }
        // A 51001 code with a null user does not match here and falls into the else branch.
        // userInfo then keeps its previous value.
        if (stateCode == 51001 && miGameUser != null) {
            this.userCode = stateCode;
            this.userInfo = miGameUser;
            channel = miGameUser.getChannelId();
            loginType = 0;
        } else if (stateCode == 51003) {
            this.userCode = stateCode;
            loginType = 2;
        } else {
            this.userCode = stateCode;
            loginType = 1;
        }

        // The event carries the derived loginType, the updated userCode and the channel, which
        // stays -9999 unless a user was stored in the 51001 branch.
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2487", loginType, this.userCode, channel));

        // Game listeners are called synchronously on the caller's thread, with the original
        // stateCode and user even when that user was not stored.
        Iterator<SDKListener> iterator = this.getGameSdkListeners().iterator();
        while (iterator.hasNext()) {
            SDKListener listener = iterator.next();
            listener.onLoginResult(stateCode, miGameUser);
        }
    }

    /**
     * Passes the login request and its result listener to each user listener, which is expected to
     * report back through loginListener.
     */
    public void onLoginUserStart(Activity activity, int loginType, UserProxy.OnUserLoginListener loginListener) {
        Iterator<IUserListener> iterator = this.userListeners.iterator();
        while (iterator.hasNext()) {
            IUserListener listener = iterator.next();
            listener.onLoginUserStart(activity, loginType, loginListener);
        }

    }

    public void onLoginVisitor(Activity activity, int channelId, String cpUserId) {
        Iterator<IUserListener> iterator = this.userListeners.iterator();

        while(iterator.hasNext()) {
            IUserListener listener = iterator.next();
            listener.onLoginVisitor(activity, channelId, cpUserId);
        }

    }
    public void onLogoutCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while(iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onLogoutResult(code, msg);
                }

            }
        });

    }

    public void onPause() {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onPause();
        }

    }

    /**
     * code is captured by the Runnable without the final keyword, which Java 8 allows because it
     * is never reassigned.
     */
    public void onPayCompleted(final int res, int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while(iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onPayResult(res, code, msg);
                }

            }
        });


    }

    public void onQueryProductsCompleted(final int code, final Map<String, MiGameProduct> result) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while (iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onQueryProductsResult(code, result);
                }
            }
        });
    }

    public void onResume() {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onResume();
        }

    }

    /**
     * Lets each user listener run its own initialization. The call is synchronous, in registration
     * order.
     */
    public void onRouterInit() {
        Iterator<IUserListener> iterator = this.userListeners.iterator();

        while(iterator.hasNext()) {
            IUserListener loginListener = iterator.next();
            loginListener.onInit();
        }

    }

    public void onShareCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Iterator<SDKListener> iterator = gameSdkListeners.iterator();

                while (iterator.hasNext()) {
                    SDKListener listener = iterator.next();
                    listener.onShareResult(code, msg);
                }
            }
        });
    }

    public void onStart() {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onStart();
        }

    }

    public void onStop() {
        Iterator<IGameActivityListener> iterator = this.gameActivityListeners.iterator();

        while(iterator.hasNext()) {
            IGameActivityListener listener = iterator.next();
            listener.onStop();
        }

    }

    public void onVisitorAcquireUserCompleted(int stateCode, int eventCode, MiGameUser miGameUser) {
        Iterator<IUserListener> iterator = this.userListeners.iterator();

        while(iterator.hasNext()) {
            IUserListener loginListener = iterator.next();
            loginListener.onAcquireUserFinished(stateCode, eventCode, miGameUser);
        }

    }

    public void onVisitorAcquireUserStart(Activity activity) {
        Iterator<IUserListener> iterator = this.userListeners.iterator();
        while(iterator.hasNext()) {
            IUserListener listener = iterator.next();
            listener.onAcquireUserStart(activity);
        }
    }

    /**
     * Asks each user listener to show or resolve the privacy prompt. If none is registered, the
     * callback is never invoked.
     */
    public void requestPrivacy(Context context, OnRequestPrivacyCallback callback) {
        Iterator<IUserListener> iterator = this.userListeners.iterator();

        while(iterator.hasNext()) {
            IUserListener listener = iterator.next();
            listener.onRequestPrivacy(context, callback);
        }

    }

    /**
     * handler is always created in the constructor, so the Runnable is queued on the main looper
     * even when this is called from the main thread. The runOnUiThread branch applies only when
     * handler is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public void setNeedTouristLoginQuietly(boolean needTouristLoginQuietly) {
        this.needTouristLoginQuietly = needTouristLoginQuietly;
    }

    /**
     * Updates both the field and UrlPath, so requests built through UrlPath use the new base URL
     * right away.
     */
    public void setServerBaseUrl(String url) {
        this.serverBaseUrl = url;
        Log.d("MiGameSDK", "MiGameSdk call setServerBaseUrl -->" + this.serverBaseUrl);
        UrlPath.getInstance().setBaseUrl(this.serverBaseUrl);
    }
}
