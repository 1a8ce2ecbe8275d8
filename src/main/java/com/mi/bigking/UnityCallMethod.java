/*
 * Static bridge between Unity script calls and the SDK platform singleton. InitUnityCallMethod
 * must run first to record the application context and, when given an Activity, a weak reference
 * to it; SetGameObjectMethod then names the Unity object that receives results. Most entry points
 * check that name and, if it is empty, show a toast and return; otherwise they start SDK actions
 * whose outcomes arrive later in MiSdkCallBackListener. Results go back through the send methods,
 * which build a string with UnityResultUtil and deliver it with UnityPlayer.UnitySendMessage to a
 * fixed method name on the named object.
 */
package com.mi.bigking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.platform.PeldaDexExitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;

import java.lang.ref.WeakReference;

public class UnityCallMethod {
    /**
     * Set to true only by the init callback on success code 1 and never reset here; once it is
     * true, InitMiSDK refuses to run again.
     */
    public static boolean isInit = false;
    public static final String UNITY_INITRESULT_METHOD = "MiInitResult";
    public static final String UNITY_APPINFO_METHOD = "MiAppInfoResult";
    public static final String UNITY_LOGINRESULT_METHOD = "MiLoginResult";
    public static final String UNITY_BINDRESULT_METHOD = "MiBindResult";
    public static final String UNITY_EXITRESULT_METHOD = "MiExitResult";
    public static final String UNITY_LOGOUT_METHOD = "MiLogoutResult";
    public static final String UNITY_PRIVACYRESULT_METHOD = "MiPrivacyResult";
    /**
     * Name of the Unity object that receives every result message; it is null until
     * SetGameObjectMethod is called, and sendMessageToUnity uses it without checking.
     */
    private static String mGameObjectName;

    private static Context mUnityContext;
    /**
     * Held weakly so this static field does not keep the activity alive; every SDK call and toast
     * reads it through get().
     */
    private static WeakReference<Activity> mWfUnityActivity;

    /**
     * Needs the object name and an earlier InitUnityCallMethod call with an Activity. Builds an
     * AppConfig from the area and privacy flag and registers a new MiSdkCallBackListener, whose
     * onInitResult reports the outcome.
     */
    public static void InitMiSDK(String gameArea, int isCustomPrivacy) {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isInit) {
            Toast.makeText(mWfUnityActivity.get(), "已经初始化过", Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to CN when the area is empty or is not the exact name of an PeldaDexArea
        // constant. valueOf is case-sensitive, so "cn" throws, is caught, and CN is kept.
        PeldaDexArea peldaDexArea = PeldaDexArea.CN;
        if (!TextUtils.isEmpty(gameArea)) {
            try {
                peldaDexArea = PeldaDexArea.valueOf(gameArea);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Only 1 counts as accepted; 0, 2 or any other value passes false.
        boolean customPrivacyAccepted = isCustomPrivacy == 1;
        AppConfig appConfig = new AppConfig.Builder()
                .setGameArea(peldaDexArea)
                .setCustomPrivacyPolicyAccepted(customPrivacyAccepted)
                .build();
        PeldaDexPlatform.getInstance().init(mWfUnityActivity.get(), appConfig, new MiSdkCallBackListener());
    }

    /**
     * Stores the application context, not the one passed in. The activity reference is updated
     * only when the context is an Activity, so a non-Activity context leaves any earlier reference
     * in place.
     */
    public static void InitUnityCallMethod(Context context) {
        mUnityContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mWfUnityActivity = new WeakReference<>((Activity) context);
        }

    }

    public static void MiBindTouristLogin(String userId) {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // The tourist user id must not be empty; the result arrives later in onTouristBindResult.
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(mWfUnityActivity.get(), "userId is null", Toast.LENGTH_SHORT).show();
            return;
        }
        PeldaDexPlatform.getInstance().bindTouristLogin(mWfUnityActivity.get(), userId);
    }

    public static void MiExit() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mWfUnityActivity.get(), "MiExit success", Toast.LENGTH_SHORT).show();
        // Unity hears about the exit only when the SDK calls onGameExit, and the message uses the
        // init result format with code 0.
        PeldaDexPlatform.getInstance().exitSDK(new PeldaDexExitListener() {
            @Override
            public void onGameExit() {
                sendExitResultMessageToUnity();
            }
        });
    }

    /**
     * Synchronized on the class, so concurrent calls from Unity reach the platform one at a time;
     * the five strings are forwarded unchanged after logging.
     */
    public static synchronized void MiGameBehavior(String objectName, String actionName, String scope, String source, String value) {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("MiGameSDK_Unity", "MiGameBehavior===>>>\n" +
                "tip:" + objectName + "\n" +
                "gameVer:" + actionName + "\n" +
                "gameUserId:" + scope + "\n" +
                "serverId:" + source + "\n" +
                "actionVaule:" + value);
        PeldaDexPlatform.getInstance().gameBehavior(objectName, actionName, scope, source, value);
    }

    public static void MiLogin() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        PeldaDexPlatform.getInstance().login(mWfUnityActivity.get());
    }

    public static void MiLogout() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        PeldaDexPlatform.getInstance().logout();
    }


    /**
     * Only writes the text from Unity to the Android log, behind the same object-name check.
     */
    public static void MiSdkLog(String log) {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("MiGameSDK_Unity", "UnityLog===>>>" + log);
    }

    public static void MiTouristLogin() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // The platform call is posted to the activity's UI thread, and the weak reference is read
        // again when the runnable runs.
        mWfUnityActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPlatform.getInstance().touristLogin(mWfUnityActivity.get());
            }
        });
    }

    public static void MiTouristLoginForDevice() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        mWfUnityActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPlatform.getInstance().touristLoginForDevice(mWfUnityActivity.get());
            }
        });
    }

    public static void MiUserCenter() {
        if (TextUtils.isEmpty(mGameObjectName)) {
            Toast.makeText(mWfUnityActivity.get(), "mGameObjectName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        PeldaDexPlatform.getInstance().openUserCenter();
    }

    public static void SetGameObjectMethod(String objectName) {
        mGameObjectName = objectName;
    }

    /**
     * Unlike the other entry points, it does not check the object name and replies at once through
     * sendAppInfoResultMessageToUnity.
     */
    public static void GetMiAppInfo() {
        sendAppInfoResultMessageToUnity();
    }

    public static String getGameObjectMethod() {
        return mGameObjectName;
    }

    public static WeakReference<Activity> getRf() {
        return mWfUnityActivity;
    }

    public static void sendLoginResultMessageToUnity(int resultCode, int isTouristAccount, String uid, String token, String cuserid, String dataCenter) {
        String loginResult = UnityResultUtil.createLoginResult(resultCode, isTouristAccount, uid, token, cuserid, dataCenter);
        sendMessageToUnity(UNITY_LOGINRESULT_METHOD, loginResult);
    }


    /**
     * Short form for failures: tourist flag 0, with null SDK user id and data center.
     */
    public static void sendLoginResultMessageToUnity(int resultCode, String uid, String token) {
        String loginResult = UnityResultUtil.createLoginResult(resultCode, 0, uid, token, null, null);
        sendMessageToUnity(UNITY_LOGINRESULT_METHOD, loginResult);
    }

    public static void sendBindResultMessageToUnity(int resultCode, String uid, String cuserid) {
        String bindResult = UnityResultUtil.createBindResult(resultCode, uid, cuserid);
        sendMessageToUnity(UNITY_BINDRESULT_METHOD, bindResult);
    }

    public static void sendInitResultMessageToUnity(int resultCode) {
        String initResult = UnityResultUtil.createInitResult(resultCode);
        sendMessageToUnity(UNITY_INITRESULT_METHOD, initResult);
    }

    public static void sendExitResultMessageToUnity() {
        // Reuses the init result builder with code 0 as the exit payload.
        String exitResult = UnityResultUtil.createInitResult(0);
        sendMessageToUnity(UNITY_EXITRESULT_METHOD, exitResult);
    }

    public static void sendAppInfoResultMessageToUnity() {
        String appInfoResult = UnityResultUtil.createAppInfoResult();
        sendMessageToUnity(UNITY_APPINFO_METHOD, appInfoResult);
    }

    public static void sendLogoutResultMessageToUnity(int resultCode) {
        String logoutResult = UnityResultUtil.createLogoutResult(resultCode);
        sendMessageToUnity(UNITY_LOGOUT_METHOD, logoutResult);
    }

    /**
     * UnitySendMessage finds the target by object name and method name and passes one string;
     * every result message goes through here.
     */
    private static void sendMessageToUnity(String methodName, String content) {
        UnityPlayer.UnitySendMessage(mGameObjectName, methodName, content);
    }

}
