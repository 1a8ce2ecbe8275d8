/*
 * Reports a minor's play time to the server every 60 seconds while the service runs, each time
 * claiming one minute of play. Each ReportRunnable run checks that minor reporting is enabled,
 * that the user is logged in and that a user id is stored. It then builds the app id, user id,
 * token and played time, signs them through SignUtils and posts them. A successful reply is passed
 * as a string to ProtectionManager.refreshProtectionInfo. updateStatus follows the same
 * background, stop and start rules as the heartbeat, but stop() sends no final report.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorReportService {
    private static final String TAG = "MiGameSDK_CN";
    /**
     * The 60-second interval matches the one minute in REPORT_PLAYTIME_MINUTE, so each run reports
     * the time that has passed since the previous one.
     */
    private static final int REPORT_INTERVAL_SEC = 60;
    private static final int REPORT_DELAY_SEC = 0;
    public static final int REPORT_PLAYTIME_MINUTE = 1;
    private final AppExecutorService mService;
    private static MinorReportService mInstance;
    private boolean isStart;

    private MinorReportService() {
        mService = new AppExecutorService(new ReportRunnable());
    }

    public static MinorReportService get() {
        if (mInstance == null) {
            synchronized (MinorReportService.class) {
                if (mInstance == null) {
                    mInstance = new MinorReportService();
                }
            }
        }
        return mInstance;
    }

    class ReportRunnable implements Runnable {

        @Override
        public void run() {
            boolean reportEnable = RealnameProxy.getInstance().isMinorReportEnable();
            boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);
            // Unlike the heartbeat, there is no fallback to cpUserId, so a stored userId of 0
            // always skips the report.
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0l);

            if (userId == 0l || !reportEnable || !isLogin) {
                Log.e("MiGameSDK", "无需上报");
                return;
            }
            long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            String token = SharedPreferencesUtil.getInstance().getString("token");
            JSONObject params = new JSONObject();
            try {
                params.put("appid", appId);
                params.put("userId", userId);
                params.put("token", token);
                params.put("playedTime", REPORT_PLAYTIME_MINUTE);
            }catch (JSONException e) {
                e.printStackTrace();
            }
                // Called only after every field has been put, so it sees the complete params.
                SignUtils.encStr(params);
                // The post is made from the scheduled run's thread through sendSynPost, not
                // through the target post used by the heartbeat.
                HttpSender.sendSynPost(UrlPath.getInstance().updateMinorStateUrl(), params, new HttpListener() {
                    @Override
                    public void onFailed(int code, String message) {
                        Log.e("MiGameSDK", "MinorReportService onFailed-->"+message);
                    }

                    @Override
                    public void onSuccess(int code, JSONObject result, String message) {
                        // The whole reply is handed on as a string for ProtectionManager to parse.
                        ProtectionManager.getInstance().refreshProtectionInfo(result.toString());
                        Log.d("MiGameSDK", "MinorReportService onSuccess"+result.toString());
                    }
                });
            }

    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            mService.begin(REPORT_DELAY_SEC, REPORT_INTERVAL_SEC);
            Log.i(TAG, "MinorReportService start");
        }
    }

    /**
     * Only the schedule is ended here, and no closing report is sent.
     */
    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "MinorReportService stop");
        }
    }
    public void  updateStatus(){
        Log.i(TAG, "MinorReportService updateStatus");
        // Runs on the shared pool. A background app stops reporting, and a stopped service in the
        // foreground restarts only when minor reporting is enabled.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "MinorReportService isBackground:" + SdkUtils.isBackground());
                if(SdkUtils.isBackground()){
                    Log.i(TAG, "MinorReportService stop:");
                    stop();
                    return;
                }
                boolean reportEnable = RealnameProxy.getInstance().isMinorReportEnable();
                boolean isReportRunning = isRunning();
                Log.i(TAG, "MinorReportService serviceEnable:" + reportEnable);
                Log.i(TAG, "MinorReportService isRunning:" + isReportRunning);
                if (!isReportRunning && reportEnable) {
                    Log.i(TAG, "MinorReportService start:");
                    start();
                }
            }
        });
    }
}
