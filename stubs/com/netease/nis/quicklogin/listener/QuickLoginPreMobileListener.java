// Stand-in for the NetEase one-key login SDK's prefetch listener; see QuickLogin.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginPreMobileListener {
    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String YDToken, String msg);

    /**
     * Extra fields of a result; true when handled.
     */
    public boolean onExtendMsg(JSONObject json) {
        return false;
    }
}
