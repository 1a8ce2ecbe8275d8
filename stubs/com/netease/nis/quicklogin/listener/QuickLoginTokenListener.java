// Stand-in for the NetEase one-key login SDK's token listener; see QuickLogin.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessToken);

    void onGetTokenError(String YDToken, String msg);

    void onCancelGetToken();
}
