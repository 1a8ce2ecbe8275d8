package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameVisitorID;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

/**
 * Follows the game's activities: when one comes to the front or is stopped, the heartbeat and the
 * minor report update their state (they stop in the background and start again in the
 * foreground).
 */
public class HbAlCallback implements Application.ActivityLifecycleCallbacks {

    public HbAlCallback() {
        MiGameVisitorID.init(MiGameSdk.getInstance().getApplication());
        ClientUtils.sUniqueID = MiGameVisitorID.getInstance().getID();
    }

    private void updateStatus() {
        HeartbeatService.get().updateStatus();
        MinorReportService.get().updateStatus();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateStatus();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        updateStatus();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
