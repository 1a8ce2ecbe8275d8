/*
 * Starts the flow, sends requests with String-keyed parameter maps, toggles loading, and closes
 * the flow.
 */
package com.peldadex.sdk.module.login.presenter;

import java.util.HashMap;

/**
 * The auth flow behind an IOauthMobileView.
 */
public interface IOauthPresenter {
    void closeOauth();

    void setLoadingVisibility(int visibility);

    void sendRequest(int codeOauth, HashMap<String, Object> params);

    void startOauth(HashMap<String, Object> params);
}
