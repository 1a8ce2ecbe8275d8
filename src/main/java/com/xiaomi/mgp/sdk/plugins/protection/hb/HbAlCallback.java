/*
 * Keeps a count of started activities; the 0 to 1 step refreshes the heartbeat and minor report
 * services, and the step back to 0 stops whichever is running. The constructor seeds the count and
 * fills ClientUtils.sUniqueID.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameVisitorID;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

/**
 * Follows the game's activities: when the last started one stops, the app has gone to the
 * background and the heartbeat (with its offline beat) and the minor report stop; when one starts
 * again they update their state, which starts them again where they are enabled. It is created
 * while the activity the SDK was initialised with is showing, so that one counts as started.
 */
public class HbAlCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means no game activity is
     * visible.
     */
    private int mStartedCount;

    public HbAlCallback() {
        // The visitor id store is initialised with the application before its instance is read.
        MiGameVisitorID.init(MiGameSdk.getInstance().getApplication());
        ClientUtils.sUniqueID = MiGameVisitorID.getInstance().getID();
        Activity game = MiGameSdk.getInstance().getContext();
        // Seeding 1 stands for the already started game activity, whose start callback came before
        // this object existed; its later stop then brings the count to 0.
        mStartedCount = (game != null && !game.isFinishing()) ? 1 : 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the 0 to 1 step refreshes the services, e.g. a second activity
        // starting over the game at count 1 changes nothing.
        if (mStartedCount++ == 0) {
            HeartbeatService.get().updateStatus();
            MinorReportService.get().updateStatus();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below 0 when a stop arrives for an activity whose
        // start was never counted.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            if (HeartbeatService.get().isRunning()) {
                HeartbeatService.get().stop();
            }
            if (MinorReportService.get().isRunning()) {
                MinorReportService.get().stop();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
