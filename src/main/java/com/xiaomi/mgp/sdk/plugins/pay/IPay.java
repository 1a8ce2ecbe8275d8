/*
 * A pay plugin is initialised with the activity and SDK configuration, then pays an order
 * reporting through OnPurchasePayCallback, queries product ids through PayProxy's listener, and
 * also receives activity results and a destroy call.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

/**
 * A pay channel plugin. PluginParams builds it by reflection from osdk_plugins.json, so it needs a
 * public no-arg constructor.
 */
public interface IPay {

    void init(Activity activity, SDKConfigurations configurations);

    void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback);

    void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
