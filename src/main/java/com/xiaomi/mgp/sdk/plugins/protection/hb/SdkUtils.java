/*
 * Gives the protection services a lazily created shared thread pool and a check of whether this
 * app's own process is at background importance. The heartbeat and minor-report services use the
 * pool to run their status checks off the caller's thread.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkUtils {
    public static final String TAG = "MiGameSDK_CN";
    /**
     * Created on the first call to getThreadPool and reused after that.
     */
    private static ExecutorService sExecutorService = null;
     public static ExecutorService getThreadPool() {
        if (sExecutorService == null) {
            // The core size is the processor count plus one. For example, 4 processors give 5 core
            // threads and a maximum of 10. Because the LinkedBlockingQueue is unbounded, extra
            // tasks wait in the queue rather than starting threads beyond the core count.
            int threadCount = Runtime.getRuntime().availableProcessors() + 1;
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            sExecutorService = new ThreadPoolExecutor(threadCount, 2 * threadCount, 1, TimeUnit.SECONDS, queue);
        }
        return sExecutorService;
    }

    /**
     * Finds the running-process entry whose name equals the package name. Returns true only when
     * its importance is exactly IMPORTANCE_BACKGROUND. Any other importance, or no matching entry,
     * gives false.
     */
    public static boolean isBackground(){
        Context context = MiGameSdk.getInstance().getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
