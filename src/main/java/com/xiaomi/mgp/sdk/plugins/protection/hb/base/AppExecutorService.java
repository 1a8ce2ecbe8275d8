/*
 * Each begin installs a fresh tick Runnable on a main-looper Handler; the tick reschedules itself,
 * then hands the task to the pool.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.base;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;

/**
 * Runs a task at a fixed rate: first after initialDelaySec, then every periodSec, each run on the
 * shared pool (SdkUtils) while the main looper keeps the time. begin after end starts afresh; end
 * may be called from inside the task and does not wait.
 */
public class AppExecutorService {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask;
    private Runnable mTick;

    public AppExecutorService(Runnable task) {
        mTask = task;
    }

    public synchronized void begin(int initialDelaySec, final int periodSec) {
        end();
        mTick = new Runnable() {
            @Override
            public void run() {
                synchronized (AppExecutorService.this) {
                    // A tick already dequeued when end or a new begin replaced it sees mTick
                    // changed and stops without rescheduling or running the task.
                    if (mTick != this) {
                        return;
                    }
                    // Rescheduled before the task is submitted, so the period counts from tick to
                    // tick, not from the end of a run: begin(5, 60) ticks at 5 s, 65 s, 125 s.
                    mHandler.postDelayed(this, periodSec * 1000L);
                }
                SdkUtils.getThreadPool().submit(mTask);
            }
        };
        mHandler.postDelayed(mTick, initialDelaySec * 1000L);
    }

    public synchronized void end() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }
}
