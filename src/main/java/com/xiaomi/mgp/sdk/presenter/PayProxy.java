/*
 * Sends game purchases to pay plugins keyed by channel id and reports outcomes through
 * MiGameSdk.onEnterPurchaseCompleted. init must fill payMap first. pay then either calls
 * payChannel directly when exactly one plugin is configured or opens PurchaseActivity to offer the
 * choice. payChannel shows a non-cancelable waiting fragment, creates a server order and on
 * success calls startPayment, which records the order in orderQueue and hands it to the plugin. A
 * plugin success leads to receipt validation for channel 1 or an order-state query for any other
 * channel. Each path after the plugin runs dismisses the loading fragment, clears orderQueue and
 * calls the purchase listener.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy{

    /**
     * Created lazily in getInstance with double-checked locking; all state below lives on this one
     * instance.
     */
    private static PayProxy mInstance;
    /**
     * Maps channel id to pay plugin. It starts empty and init replaces the whole map.
     */
    private Map<Integer, IPay> payMap = new HashMap<>();
    /**
     * Created on the first showLoading and reused for later payments.
     */
    private WaitingFragment waitingFragment;

    /**
     * Holds the order currently handed to a plugin, keyed by channel id. startPayment adds it and
     * every plugin, validation and query result clears the whole map, so queryOrder finds an entry
     * only while such a payment is unresolved.
     */
    private HashMap<Integer,MiGameOrder> orderQueue = new HashMap<>();

    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns early when the fragment is already added, so a second call neither stacks a dialog
     * nor replaces its arguments. commitAllowingStateLoss lets the add go through even after the
     * activity has saved its state.
     */
    private void showLoading(Activity activity,int channelId){
        Bundle bundle = new Bundle();
        bundle.putInt("channelId",channelId);
        bundle.putString("desc", ResourceHelper.getString(activity,"migame_pay_paying"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        if (waitingFragment.isAdded()) {
            return;
        }
        waitingFragment.setArguments(bundle);

        FragmentManager fragmentManager =activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(waitingFragment, "waiting");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing if showLoading never ran. It dismisses with state loss allowed, for the same
     * reason the add uses commitAllowingStateLoss.
     */
    private void dismissLoading(){
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }


    /**
     * Sends the plugin's result JSON for server validation. Only result 510057 goes to
     * onPurchaseSuccess with 52001; any other result goes to onPurchaseFailed with 52002 and that
     * result code.
     */
    private void validatePaymentReceipt(final int channelId,final MiGameOrder order,JSONObject result, final OnPurchaseListener listener){
        PayDataManager.getInstance().validateReceipt(channelId, result, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(final int channelId, final int result, String msg) {
                dismissLoading();
                orderQueue.clear();
                if(result != 510057){
                    listener.onPurchaseFailed(channelId,52002,result);
                }else{
                    listener.onPurchaseSuccess(channelId,52001,result,null);
                }
            }
        });
    }


    /**
     * Single exit for every purchase outcome. It carries the error code (52001, 52002 or 52003 on
     * the paths here, 52002 for each early rejection), the result code and the order id, which is
     * null when no order was created.
     */
    public void deliverPurchaseResult(int channelId,int purchaseError,int purchaseResult,String orderId){
        MiGameSdk.getInstance().onEnterPurchaseCompleted(channelId,purchaseError,purchaseResult,orderId);
    }


    /**
     * Replaces payMap with the configured plugins, so it must run before pay; otherwise pay finds
     * the map empty and reports failure. Stored receipts are then sent for validation again.
     */
    public void init() {
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        SDKConfigurations mConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        // Each plugin receives the SDK context and configuration here, before any payment can
        // reach it.
        for (Map.Entry<Integer, IPay> entry : payMap.entrySet()) {
            //用于各个渠道内初始化平台SDK
            entry.getValue().init(MiGameSdk.getInstance().getContext(), mConfigurations);
            Log.d("MiGameSDK", "PayProxy call init --->" + entry.getValue());
        }
        PayDataManager.getInstance().autoSendPaySuccessRecord();
    }

    /**
     * Every plugin receives every activity result whatever the requestCode, so each plugin has to
     * ignore codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "PayProxy onActivityResult -->" + requestCode);
        for (Map.Entry<Integer, IPay> entry : payMap.entrySet()) {
            entry.getValue().onActivityResult( requestCode, resultCode, data);
        }
    }


    /**
     * Rejections here report channel -1 because no channel has been chosen yet.
     */
    public void pay(Activity activity, final MiGameOrder order) {
        if(payMap.isEmpty()){
            Log.e("MiGameSDK", "there is no payment,please check your properties");
            deliverPurchaseResult(-1, 52002, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, null);
            return;
        }

        if(order == null){
            Log.e("MiGameSDK", "order can not be null,please check");
            deliverPurchaseResult(-1, 52002, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, null);
            return;
        }

        // With exactly one plugin its key is used directly; a map holding only key 1 calls
        // payChannel(activity, 1, order).
        if (payMap.size() == 1) {
            // 如果是单渠道直接打开支付SDK
            Iterator<Integer> it = payMap.keySet().iterator();
            payChannel(activity,it.next(), order);
        } else {
            // 若为多渠道则打开聚合支付界面
            Intent intent = new Intent(activity, PurchaseActivity.class);
            intent.putExtra(ViewsClassKey.CLASS_KEY,ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
            // The order travels as an Intent extra, so MiGameOrder has to be Serializable or
            // Parcelable for this putExtra call to compile.
            intent.putExtra("EXTRA_ORDER_DATA", order);
            activity.startActivity(intent);
        }

    }


    /**
     * An unknown channel or null order is rejected before any loading UI appears. Once showLoading
     * runs, the fragment stays up until one of the callbacks dismisses it.
     */
    public void payChannel(final Activity activity, final int channelId, final MiGameOrder order){
        if(payMap.isEmpty()){
            Log.d("MiGameSDK", "there is no payment,please check your properties");
            deliverPurchaseResult(channelId, 52002, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, null);
            return ;
        }

        if(!payMap.containsKey(channelId) || order ==null){
            Log.d("MiGameSDK", "params error,please check your channelId or order");
            deliverPurchaseResult(channelId, 52002, Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT, null);
            return;
        }
        showLoading(activity,channelId);

        PayDataManager.getInstance().createOrder(channelId,order, new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderFailed(int errCode, int channelId, String msg) {
                dismissLoading();
                String errMsg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed");
                int purchaseResult;

                // The 2008–2010 group maps to the token-expired result and message; any other
                // error becomes an order-create failure.
                if (errCode == 2009
                        ||errCode == 2008
                        ||errCode == 2010) {
                    errMsg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    purchaseResult = Constants.PurchaseCode.CODE_PAY_REFRESHTOKEN_EXPIRED;
                } else{
                    purchaseResult = Constants.PurchaseCode.CODE_PAY_ORDER_CREATE_FAILED;
                }

                deliverPurchaseResult(channelId,52002,purchaseResult,null);

                Toast.makeText(MiGameSdk.getInstance().getContext(),errMsg,Toast.LENGTH_SHORT).show();

                Analytics.track(BeanFactory.createOrder(
                        "165.64.3.1.2501",// 支付 ，拉起支付
                        1,
                        purchaseResult,
                        "",
                        channelId));
            }

            @Override
            public void onCreateOrderSuccess(int channelId, JSONObject result, String msg) {
                // optString gives "" when orderId is absent, and the payment still goes ahead with
                // that value.
                String orderId = result.optString("orderId");
                order.setOrderId(orderId);


                Analytics.track(BeanFactory.createOrder(
                        "165.64.3.1.2501",// 支付 ，拉起支付
                        0,
                        Constants.PurchaseCode.CODE_PAY_ORDER_CREATE_SUCCESS,
                        orderId,
                        channelId));

                // Server fields are copied into the order before startPayment so the plugin
                // receives them; createtime is 0 when absent.
                order.setOrderId(orderId);
                order.setCreatetime(result.optLong("createtime"));
                order.setExtension(result.optString("extension"));
                order.setChannelId(channelId);
                // Turns the plugin or server outcome into the SDK result, a toast and an analytics
                // event. All three handlers report the order id set above.
                startPayment(channelId, order, new OnPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(final int channelId, int errCode, final int result,MiGamePurchase purchase) {
                        deliverPurchaseResult(channelId,errCode,result,order.getOrderId());

                        Toast.makeText(MiGameSdk.getInstance().getContext(),
                                ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_success"),
                                Toast.LENGTH_SHORT).show();

                        Analytics.track(BeanFactory.createOrder(
                                "165.64.3.1.2506",// 订单，用于判断支付结果
                                0,
                                result,
                                order.getOrderId(),
                                channelId));

                    }

                    @Override
                    public void onPurchaseFailed(int channelId, int errCode, int result) {
                        deliverPurchaseResult(channelId,errCode,result,order.getOrderId());
                        // The unsupported-channel result gets its own message; every other failure
                        // shows the generic pay-failed toast.
                        if(result == Constants.PurchaseCode.CODE_PAY_CHANNEL_UNSUPPORT){
                            Toast.makeText(MiGameSdk.getInstance().getContext(),
                                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_login_unsupport_channel"),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(MiGameSdk.getInstance().getContext(),
                                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed"),
                                    Toast.LENGTH_SHORT).show();
                        }


                        Analytics.track(BeanFactory.createOrder(
                                "165.64.3.1.2506",// 订单，用于判断支付结果
                                1,
                                result,
                                order.getOrderId(),
                                channelId));
                    }

                    @Override
                    public void onPurchaseCancel(int channelId, int errCode, int result) {
                        deliverPurchaseResult(channelId,errCode,result,order.getOrderId());
                        Toast.makeText(MiGameSdk.getInstance().getContext(),
                                ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_cancel"),Toast.LENGTH_SHORT).show();

                        Analytics.track(BeanFactory.createOrder(
                                "165.64.3.1.2506",// 订单，用于判断支付结果
                                2,
                                result,
                                order.getOrderId(),
                                channelId));
                    }

                });

                // Tracked once startPayment has returned, not when the plugin reports its result.
                Analytics.track(BeanFactory.createOrder(
                        "165.64.3.1.2502",// 支付，进入第三方支付界面
                        channelId));
            }
        });

        // Tracked after createOrder has been started, whichever of its callbacks runs.
        Analytics.track(BeanFactory.createOrder(
                "165.64.3.1.2500",// 下订单动作
                channelId));
    }

    /**
     * Returns without calling the listener when payMap is empty, so callers have to check the map
     * first, as payChannel does.
     */
    public void startPayment(final int channelId,final MiGameOrder order, final OnPurchaseListener listener){
        if(payMap.isEmpty()){
            return;
        }
        // Recorded before the plugin is called so queryOrder can find the order while the plugin
        // is still working.
        orderQueue.put(channelId, order);

        payMap.get(channelId).pay(MiGameSdk.getInstance().getContext(), order,new OnPurchasePayCallback() {
            @Override
            public void onPaymentSuccess(final int channelId, JSONObject result, String msg) {
                // 上传服务器校验
                Analytics.track(BeanFactory.createOrder(
                        "165.64.4.1.2503",// 支付，通知支付结果
                        0,
                        Constants.PurchaseCode.CODE_PAY_CHANNEL_SUCCESS,
                        order.getOrderId(),
                        channelId));
                // Channel 1 results are stored through recordPaySuccess and then validated as a
                // receipt; any other channel is confirmed by querying the server for the order
                // state. If orderId is missing from the JSON, the record step is skipped but
                // validation still runs.
                if(channelId == 1){
                    try{
                        String orderId = result.getString("orderId");
                        PayDataManager.getInstance().recordPaySuccess(orderId, channelId, result);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    validatePaymentReceipt(channelId, order, result, listener);
                }else{
                    queryOrderState(channelId, order, listener);
                }

            }

            @Override
            public void onPaymentFailed(int channelId, int result, String msg) {
                // Failure and cancel end the flow here. Loading is dismissed, the queue is
                // cleared, and the listener gets 52002 or 52003 with the plugin's result code.
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseFailed(channelId,52002,result);

                Analytics.track(BeanFactory.createOrder(
                        "165.64.4.1.2503",// 支付，通知支付结果
                        1,
                        result,
                        order.getOrderId(),
                        channelId));
            }

            @Override
            public void onPaymentCancel(int channelId, int result, String msg) {
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseCancel(channelId,52003,result);

                Analytics.track(BeanFactory.createOrder(
                        "165.64.4.1.2503",// 支付，通知支付结果
                        2,
                        result,
                        order.getOrderId(),
                        channelId));
            }
        });

    }

    /**
     * Only errCode 510054 counts as success; the orderId and extension in the reply are not read
     * here.
     */
    public void queryOrderState(final int channelId,final MiGameOrder order, final OnPurchaseListener listener){
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(final int channelId, int errCode, String orderId, String extension) {
                dismissLoading();
                orderQueue.clear();
                if(errCode != 510054){
                    listener.onPurchaseFailed(channelId,52002,errCode);
                }else{
                    listener.onPurchaseSuccess(channelId,52001,errCode,null);
                }
            }
        });
    }

    /**
     * Takes the first key the HashMap iterator returns and queries that order's state. It reports
     * straight through deliverPurchaseResult, with no toast, no analytics and no dismissal of the
     * loading fragment.
     */
    public void queryOrder(){
        if(orderQueue.isEmpty()){
            Log.e("MiGameSDK", "the current orderQueue is empty");
            return;
        }
        Iterator<Integer> it = orderQueue.keySet().iterator();
        final int channelId = it.next();
        final MiGameOrder order = orderQueue.get(channelId);
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(final int channelId, int errCode, String orderId, String extension) {
                orderQueue.clear();
                if(errCode != 510054){
                    // 发送消息通知出错
                    deliverPurchaseResult(channelId,52002,errCode,orderId);
                }else{
                    deliverPurchaseResult(channelId,52001,errCode,orderId);
                }
            }
        });
    }

    /**
     * Results go to onQueryProductsCompleted: 52011 with the product map on success, or 520012
     * with null on failure.
     */
    public void queryProducts(List<String> productsId) {
        // Products are always queried through the plugin under key 1; without it the query fails.
        if (!payMap.containsKey(Constants.PAY_GOOGLEPAY)) {
            MiGameSdk.getInstance().onQueryProductsCompleted(520012, null);
            return;
        }
        payMap.get(Constants.PAY_GOOGLEPAY).queryProducts(MiGameSdk.getInstance().getContext(), productsId, new OnQueryProductsListener() {
            @Override
            public void onQueryProductsSuccess(int channelId, Map<String, MiGameProduct> result) {
                MiGameSdk.getInstance().onQueryProductsCompleted(52011,result);
            }

            @Override
            public void onQueryProductsFailed(int errCode, String result) {
                MiGameSdk.getInstance().onQueryProductsCompleted(520012,null);
            }
        });
    }

    /**
     * Callbacks used inside this class. errCode carries 52001, 52002 or 52003 on the paths here,
     * and result carries the plugin or server code.
     */
    public interface OnPurchaseListener {
        void onPurchaseSuccess(final int channelId,int errCode, int result,MiGamePurchase purchase);
        void onPurchaseFailed(int channelId,int errCode, int result);
        void onPurchaseCancel(int channelId, int errCode, int result);
    }

    /**
     * Passed to a plugin's queryProducts; the failure callback receives its text result as the
     * second argument.
     */
    public interface OnQueryProductsListener {
        void onQueryProductsSuccess(int channelId,Map<String, MiGameProduct> result);
        void onQueryProductsFailed(int channelId,String result);
    }

}
