/*
 * Toasts by text or by string resource id, a loading indicator, and the flow's outcome with its
 * JSON.
 */
package com.peldadex.sdk.module.login.view;

import org.json.JSONObject;

/**
 * What a presenter may ask of the screen that shows an auth flow.
 */
public interface IOauthMobileView {
    void showToast(String msg);

    void showToast(int resId);

    void setLoadingVisibility(int visibility);

    void setOauthState(boolean success, JSONObject data);
}
