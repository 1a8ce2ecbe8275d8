/*
 * Sends a periodic online-state heartbeat for the logged-in player to the heartbeat URL from
 * UrlPath. start() has AppExecutorService run HeartbeatRunnable with no delay and a 300-second
 * interval. stop() ends that schedule and submits one more run with the offline type to the shared
 * pool. Each run reads user and real-name values from SharedPreferencesUtil and skips sending when
 * the user id is unknown, the heartbeat is disabled, bizId is empty or the user is not logged in.
 * A successful reply stores the server timestamp, and the next beat sends it back as
 * lastServerTimeStamp. updateStatus reconciles the schedule: it stops when the app is in the
 * background, and otherwise starts when the heartbeat is enabled and not already running.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.ClientUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HeartbeatType;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatService {
    private static final String TAG = "MiGameSDK_CN";
    /**
     * 300 seconds, so one beat every five minutes while the service runs.
     */
    private static final int BEAT_INTERVAL_SEC = 300;
    private static final int BEAT_DELAY_SEC = 0;
    private final AppExecutorService mService;
    private static HeartbeatService mInstance;
    private boolean isStart;
    /**
     * Set to online by start(), moved to playing once a beat has been built, and set to offline by
     * stop().
     */
    private HeartbeatType mType;

    private HeartbeatService() {
        mService = new AppExecutorService(new HeartbeatRunnable());
    }

    public static HeartbeatService get() {
        if (mInstance == null) {
            synchronized (HeartbeatService.class) {
                if (mInstance == null) {
                    mInstance = new HeartbeatService();
                }
            }
        }
        return mInstance;
    }

    class HeartbeatRunnable implements Runnable {

        @Override
        public void run() {
            updateUserOnlineState();
        }
    }

    private void updateUserOnlineState() {
        String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0l);
        String gameId = String.valueOf(MiGameSdk.getInstance().getAppId());
        String bizId= SharedPreferencesUtil.getInstance().getString("realname_bizId");
        String puuid = SharedPreferencesUtil.getInstance().getString("realname_pi");
        String openSession = SharedPreferencesUtil.getInstance().getString("realname_open_session");
        long serverTimeStamp = SharedPreferencesUtil.getInstance().getLong("server_time_stamp", 0l);
        boolean serviceEnable = RealnameProxy.getInstance().isHeartbeatEnable();
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);

        // When no numeric userId is stored, cpUserId is parsed instead. For example, "12345" gives
        // 12345. A null or non-numeric value throws, leaves 0, and the beat is then skipped.
        if (userId == 0l) {
            try{
                userId = Long.parseLong(cpUserId);
            }catch (Exception e){
                e.printStackTrace();
                userId = 0l;
            }
        }
        String userUA=ClientUtils.sUA;
        String userUniqueID=ClientUtils.sUniqueID;
        // visitor is 0 when no pi has been stored and 2 when one has.
        int type=TextUtils.isEmpty(puuid)?0:2;


        // Returning here leaves mType unchanged, so the first beat that is actually sent after
        // start() still carries online.
        if (userId == 0l || !serviceEnable || TextUtils.isEmpty(bizId) || !isLogin) {
            Log.e("MiGameSDK", "无需上报!!!");
            return;
        }

        JSONObject params = new JSONObject();
        //玩家id
        try {
        params.put("fuid", userId);
        //游戏id
        params.put("gameId", gameId);
        //业务code
        params.put("bizId", bizId);
        params.put("visitor", type);
        //puuid
        params.put("pi", puuid);
        //di
        params.put("di", userUniqueID);
        //用户授权码
        params.put("openSession", openSession);
        // The ordinal is sent, so the value on the wire depends on the declaration order of
        // HeartbeatType.
        params.put("heartbeatType", mType.ordinal());
        //最后一次心跳上报的serverTimeStamp
        params.put("lastServerTimeStamp", serverTimeStamp);

            params.put("sdkVersion", "1.0");
        //用户设备的UA
        params.put("ua", userUA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After the first built beat, online becomes playing, and later beats report playing.
        // Offline and playing stay as they are.
        mType = (mType == HeartbeatType.online ? HeartbeatType.playing : mType);

        HttpSender.sendTargetPost(UrlPath.getInstance().getAntiHeartbeatUrl(), params, new HttpListener() {
            @Override
            public void onFailed(int code, String response) {
                Log.e("MiGameSDK", "onFailed -->" + response);
            }

            @Override
            public void onSuccess(int code, JSONObject result, String response) {
                Log.e("MiGameSDK", "onSuccess -->" + response);
                // optLong yields 0 when the reply lacks serverTimeStamp, and that 0 overwrites the
                // stored value.
                long newServerTimeStamp = result.optLong("serverTimeStamp");
                SharedPreferencesUtil.getInstance().saveLong("server_time_stamp", newServerTimeStamp);
            }
        });
    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            mType = HeartbeatType.online;
            // The scheduler gets a delay of 0 seconds and an interval of 300 seconds.
            mService.begin(BEAT_DELAY_SEC, BEAT_INTERVAL_SEC);
            Log.i(TAG, "HeartbeatService start");
        }
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            // mType is set to offline before the final run is submitted so that run reports
            // offline. That run still passes through the same skip checks as scheduled beats.
            mType = HeartbeatType.offline ;
            // stop() does not check isStart, so each call, including repeated background checks,
            // submits another offline beat.
            SdkUtils.getThreadPool().submit(new HeartbeatRunnable());
            Log.i(TAG, "HeartbeatService stop");
        }
    }

    public void  updateStatus(){
        Log.i(TAG, "HeartbeatService updateStatus");
        // The check runs on the shared pool rather than the caller's thread, because isBackground
        // queries ActivityManager.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "HeartbeatService isBackground:" + SdkUtils.isBackground());
                if(SdkUtils.isBackground()){
                    Log.i(TAG, "HeartbeatService stop:");
                    stop();
                    return;
                }
                boolean serviceEnable = RealnameProxy.getInstance().isHeartbeatEnable();
                boolean isRunning = isRunning();
                Log.i(TAG, "HeartbeatService isRunning:" + isRunning);
                Log.i(TAG, "HeartbeatService serviceEnable:" + serviceEnable);
                // Only a stopped service is started here. A running service whose heartbeat
                // becomes disabled keeps its schedule, and its beats are then skipped inside
                // updateUserOnlineState.
                if (!isRunning && serviceEnable) {
                    Log.i(TAG, "HeartbeatService start:");
                    start();
                }
            }
        });
    }

}
