// Stands in for the billing service of pay channels 1 and 4 (osdk_plugins.json names it for both).
// A payment is unpaid, as when the player closes the billing page (cancel), unless a test's own
// call sets the next one: StandInPay.setNext(StandInPay.PAID) or setNext(StandInPay.FAILED).
// Paid, it does what a billing service does: it tells the game's server that the order is paid
// (the plain payNotify call of stubs/standin/GameServer, at MiGameSdk's server base URL) and then
// hands the client a receipt carrying the orderId, which the server accepts (validateReceipt).
// The product query gives one product for each id asked.
package standin;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInPay implements IPay {

    public static final int CANCEL = 0;
    public static final int FAILED = 1;
    public static final int PAID = 2;

    private static int next = CANCEL;

    /** What the next payment does (CANCEL, FAILED or PAID); later ones are unpaid again. */
    public static void setNext(int result) {
        next = result;
    }

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
    }

    @Override
    public void pay(Activity activity, final MiGameOrder order, final OnPurchasePayCallback callback) {
        final int channelId = order.getChannelId();
        int result = next;
        next = CANCEL;
        if (result == CANCEL) {
            callback.onPaymentCancel(channelId, 510053, "the player closed the billing page");
            return;
        }
        if (result == FAILED) {
            callback.onPaymentFailed(channelId, 510052, "the billing service refused the payment");
            return;
        }
        final JSONObject receipt = new JSONObject();
        try {
            receipt.put("orderId", order.getOrderId());
            receipt.put("productId", order.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpSender.sendTargetPost(MiGameSdk.getInstance().getServerBaseUrl() + "/payNotify", receipt, new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject data, String description) {
                        callback.onPaymentSuccess(channelId, receipt, "paid");
                    }

                    @Override
                    public void onFailed(int code, String description) {
                        callback.onPaymentFailed(channelId, 510052, description);
                    }
                });
            }
        }).start();
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        Map<String, MiGameProduct> products = new HashMap<>();
        for (String productId : productIds) {
            products.put(productId, new MiGameProduct(productId));
        }
        listener.onQueryProductsSuccess(1, products);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
