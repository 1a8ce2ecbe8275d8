// Stand-in for the ShanYan (Chuanglan) one-key login SDK's LoginAuthListener; see OneKeyLoginManager.
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
