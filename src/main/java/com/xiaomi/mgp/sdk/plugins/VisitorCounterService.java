/*
 * Runs a periodic tick for logged-in visitor accounts through one shared instance. startStatusTick
 * stores the task to run and calls updateStatus, which stops the timer while the app is in the
 * background. Otherwise updateStatus starts the timer once, if the isLogin flag is set and the
 * stored channelId counts as a visitor channel. On each tick the executor runs a CounterRunnable,
 * which looks up the singleton's current task and runs it, so after stop clears that task, later
 * ticks do nothing.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.util.Log;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

public class VisitorCounterService {

    private static final String TAG = "MiGameSDK_CN";
    private static VisitorCounterService mInstance;
    /**
     * Created together with the instance and final, so the null checks in start and stop always
     * pass.
     */
    private final AppExecutorService mService = new AppExecutorService(new CounterRunnable());
    private Runnable mRunnable;
    private boolean isStart;
    /**
     * Interval and initial delay passed to mService.begin; both are 60.
     */
    private static final int COUNTER_INTERVAL_SEC = 60;
    private static final int INIT_DELAY_SEC = 60;
    public static final int VISITOR_TOTAL_MINUTES = 60;

    private VisitorCounterService() {

    }

    public static VisitorCounterService get() {
        if (mInstance == null) {
            synchronized (VisitorCounterService.class) {
                if (mInstance == null) {
                    mInstance = new VisitorCounterService();
                }
            }
        }
        return mInstance;
    }

    static class CounterRunnable implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "CounterRunnable is running");
            // mRunnable is read through get() on each tick, so a task set by startStatusTick or
            // cleared by stop takes effect from the next tick on.
            Runnable runnable = get().mRunnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private void updateStatus() {
        Log.i(TAG, "VisitorCounterService updateStatus");
        Log.i(TAG, "VisitorCounterService isBackground:" + SdkUtils.isBackground());
        // In the background the timer is stopped and the stored task is discarded, so a new
        // startStatusTick call is needed to resume.
        if (SdkUtils.isBackground()) {
            Log.i(TAG, "VisitorCounterService stop:");
            stop();

        } else {
            boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
            int channelid = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            boolean serviceEnable = isLogin && Constants.isVisitor(channelid);//登陆且为游客
            boolean isRunning = isRunning();
            Log.i(TAG, "VisitorCounterService serviceEnable:" + serviceEnable);
            Log.i(TAG, "VisitorCounterService isRunning:" + isRunning);
            // isStart keeps begin from being called again while the timer already runs.
            if (!isRunning && serviceEnable) {
                Log.i(TAG, "VisitorCounterService start:");
                start();
            }
        }


    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            mService.begin(INIT_DELAY_SEC, COUNTER_INTERVAL_SEC);
            Log.i(TAG, "VisitorCounterService start");
        }
    }

    public void startStatusTick(Runnable runnable) {
        Log.i(TAG, "VisitorCounterService startStatusTick");
        // The task is stored before updateStatus, so a start triggered there already has it; if
        // the app is in the background, stop clears it right away.
        mRunnable = runnable;
        updateStatus();
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "VisitorCounterService stop");
        }
        if (mRunnable != null) {
            mRunnable = null;
        }
    }

}
