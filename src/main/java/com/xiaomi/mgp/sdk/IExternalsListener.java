/*
 * Hooks for an external activity: its creation, a new intent, and a Bundle callback, each passed
 * with that activity.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IExternalsListener {
    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle msg);
}
