/*
 * Sends payment requests to the server and keeps local records of successful payments so that
 * their receipts can be validated again later. createOrder, queryOrder and validateReceipt each
 * build a JSON body with the configured appid, a timestamp and a nonce. Each passes that body
 * through SignUtils.encStr, posts it with HttpSender and turns the HTTP callback into a call on
 * the caller's listener. recordPaySuccess writes pay records through DBManagerOperation, and
 * autoSendPaySuccessRecord replays them. validateReceipt deletes a record when the server answers
 * with code 1 and otherwise updates its try count. One shared instance is reached through
 * getInstance.
 */
package com.xiaomi.mgp.sdk.manager;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataManager {
    /**
     * This is created lazily by getInstance. The callbacks inside validateReceipt reach record
     * cleanup through getInstance instead of an outer reference.
     */
    private static PayDataManager mInstance;

    /**
     * Stores the request parameters so that autoSendPaySuccessRecord can replay them through
     * validateReceipt. Cleanup in validateReceipt locates the record by the "orderId" field inside
     * paramsObj, not by the orderId argument given here.
     */
    public void recordPaySuccess(String orderId, int channelId, JSONObject paramsObj) {
        DBManagerOperation.recordPaySuccess(orderId, channelId, paramsObj);
    }

    // 更新本地记录的重试次数
    private void autoRemovePaySuccessRecord(String orderId) {
        // The record stays in the table and is not deleted, so a later autoSendPaySuccessRecord
        // call sends it again.
        DBManagerOperation.updatePaySuccessRecordTryCount(orderId);
    }

    public void autoSendPaySuccessRecord() {
        // Each row is sent on its own. The listener below ignores the result because
        // validateReceipt itself deletes or updates the row.
        for (Map<String, String> item : DBManagerOperation.queryAllSendPaySuccessRecord()) {
            final String channelIdStr = item.get(DatabaseTableHelper.COLUMEN_PAY_CHANNEL_ID);
            final String paramsText = item.get(DatabaseTableHelper.COLUMEN_PAY_POST_JSON);
            final String orderId = item.get(DatabaseTableHelper.COLUMEN_PAY_ORDER_ID);
            try {
                // The stored JSON holds the parameters as originally recorded. On every replay,
                // validateReceipt adds appid, channelId, a fresh timestamp, a nonce and the
                // signing step again.
                final JSONObject paramsObj = new JSONObject(paramsText);
                // Integer.parseInt throws for a null or non-numeric channel id, and new JSONObject
                // throws for malformed text. Either exception is caught below, which skips only
                // that row and moves on to the next one.
                this.validateReceipt(Integer.parseInt(channelIdStr), paramsObj, new OnValidateReceiptListener() {
                    @Override
                    public void onValidateReceiptFinished(int channelId, int state, String stateDescription) {
                        //no op
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void deleteOrderRecord(String orderId) {
        DBManagerOperation.deleteOrderRecord(orderId);
    }

    public void deletePaySuccessRecordByOrderid(String orderId) {
        DBManagerOperation.deletePaySuccessRecordByOrderid(orderId);
    }

    public void updateOrderRecord(String orderId, int state) {
        DBManagerOperation.updateOrderRecord(orderId, state);
    }

    public void saveOrderCreated(String orderId, int state) {
        DBManagerOperation.saveOrderCreated(orderId, state);
    }

    /**
     * The check outside the lock skips locking once the instance exists. The check inside the lock
     * stops two threads that arrive together from each creating an instance.
     */
    public static PayDataManager getInstance() {
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    public static interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int state, String stateDescription);

    }

    public static interface OnQueryOrderListener {
        void onQueryOrderFinished(int channelId, int state, String orderId, String stateDescription);
    }

    public static interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject data, String msg);

        void onCreateOrderFailed(int code, int channelId, String msg);
    }

    /**
     * Reduces the query result to three listener states. The listener gets 510054 when the server
     * reports order state 3, 510056 for any other state, and 510055 when the request fails. Every
     * branch checks the listener for null, so passing null is allowed. An analytics event is
     * tracked before the request and again for each outcome.
     */
    public void queryOrder(final int channelId, final String orderId, final OnQueryOrderListener listener) {
        Analytics.track(BeanFactory.createOrder("165.64.3.1.2504", -9999, -9999, orderId, channelId));
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        final JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("appid", appid);
            paramsObj.put("userId", userId);
            paramsObj.put("orderId", orderId);
            paramsObj.put("channelId", channelId);
            paramsObj.put("timestamp", StampUtils.timestamp());
            paramsObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().queryOrder()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs only after the body is complete, so every field above reaches
        // SignUtils.encStr.
        SignUtils.encStr(paramsObj);
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), paramsObj, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                // The listener receives the channel and order id taken from the response. optInt
                // and optString yield 0 and "" when those fields are missing, so in that case a
                // missing state lands in the 510056 branch.
                int state = data.optInt("state");
                int vChannelId = data.optInt("channelId");
                String vOrderId = data.optString("orderId");
                // 订单状态 3 为成功
                if (state == 3) {
                    if (listener != null) {
                        listener.onQueryOrderFinished(vChannelId, 510054, vOrderId, "[success]");
                    }
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                            0, 510054, orderId, channelId));
                } else {
                    if (listener != null) {
                        listener.onQueryOrderFinished(vChannelId, 510056, vOrderId, "[unknown]");
                    }
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                            2, state, orderId, channelId));
                }
            }

            @Override
            public void onFailed(int code, String description) {
                // No response data exists on failure, so the caller's own channelId and orderId
                // are reported instead.
                if (listener != null) {
                    listener.onQueryOrderFinished(channelId, 510055, orderId, "[failed]");
                }
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                        1, 510055, orderId, channelId));
            }
        });
    }

    /**
     * Works on a copy of paramsObj, so the caller's object, including JSON replayed from the
     * database, is left unchanged. For example, params {"orderId":"A1"} with channel 3 gains
     * appid, "channelId":3, a timestamp and a nonce before signing. After any server answer, the
     * local record for that orderId is deleted or has its try count updated. The listener then
     * receives 510057 on success or 510058 on failure.
     */
    public void validateReceipt(final int channelId, JSONObject paramsObj, final OnValidateReceiptListener listener) {
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        try {
            final JSONObject cloneObj = new JSONObject(paramsObj.toString());
            cloneObj.put("appid", appid);
            cloneObj.put("channelId", channelId);
            // 添加sign 项目
            cloneObj.put("timestamp", StampUtils.timestamp());
            cloneObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().validateReceipt()));
            SignUtils.encStr(cloneObj);
            // If paramsObj has no "orderId", this stays null. The request is still sent, and null
            // is what reaches record cleanup.
            String orderId = null;
            try {
                orderId = paramsObj.getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The anonymous listener can capture only final or effectively final locals, and
            // orderId is reassigned inside the try above, so it is copied here.
            final String orderId2 = orderId;
            HttpSender.sendSynPost(UrlPath.getInstance().validateReceipt(), cloneObj, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject data, String description) {
                    Log.d("MiGameSDK", "PayDataManager - validateReceipt -->" + data);

                    try {
                        // Only code 1 removes the record. Any other success code keeps the record
                        // for another replay, yet the listener is still told 510057.
                        if (code == 1) {
                            //s是成功则移除表记录
                            PayDataManager.getInstance().deletePaySuccessRecordByOrderid(orderId2);
                        } else {
                            PayDataManager.getInstance().autoRemovePaySuccessRecord(orderId2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    listener.onValidateReceiptFinished(channelId, 510057, "validate receipt success");
                }

                @Override
                public void onFailed(int code, String description) {
                    try {
                        PayDataManager.getInstance().autoRemovePaySuccessRecord(orderId2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String desc = "validate receipt failed";
                    // Codes 2008, 2009 and 2010 all map to the same "migame_refreshtoken_expire"
                    // string resource. Any other code keeps the generic text.
                    switch (code) {
                        case 2009:
                            desc = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                            break;
                        case 2008:
                            desc = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                            break;
                        case 2010:
                            desc = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                            break;
                    }
                    listener.onValidateReceiptFinished(channelId, 510058, desc);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order body from the MiGameOrder fields plus appid, channelId, userId, timestamp
     * and nonce, and adds an empty "extension" object. On success the listener receives the
     * server's data and description unchanged. On failure it receives the server's error code.
     */
    public void createOrder(final int channelId, MiGameOrder order, final OnCreateOrderListener listener) {

        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        // userId falls back to 0 when no login has saved one.
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject paramsObj = new JSONObject();
        JSONObject extensionObj = new JSONObject();
        try {
            paramsObj.put("appid", appid);
            paramsObj.put("channelId", channelId);
            paramsObj.put("userId", userId);
            paramsObj.put("productId", order.getProductId());
            paramsObj.put("productName", order.getProductName());
            paramsObj.put("productDesc", order.getProductDesc());
            paramsObj.put("money", order.getMoney());
            paramsObj.put("currencyType", order.getCurrencyType());
            paramsObj.put("cpOrderId", order.getCpOrderId());
            paramsObj.put("cpTransparent", order.getCpTransparent());
            paramsObj.put("timestamp", StampUtils.timestamp());
            paramsObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().createOrder()));
            paramsObj.put("extension", extensionObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(paramsObj);
        HttpSender.sendSynPost(UrlPath.getInstance().createOrder(), paramsObj, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                listener.onCreateOrderSuccess(channelId, data, description);
            }

            @Override
            public void onFailed(int code, String description) {
                listener.onCreateOrderFailed(code, channelId, description);
            }
        });
    }
}
