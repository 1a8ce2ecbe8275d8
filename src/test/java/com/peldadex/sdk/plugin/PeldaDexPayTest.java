/*
 * Tests the pay plugin in single-game mode with server orders. It checks that an order is refused
 * before login, that an unpaid order is kept in StoreUtils under "xmgamepaystorekey" until paid,
 * that checkFailedOrders settles an order left behind without charging again, and that products
 * come from the server. The listener writes pay results into payCode and payMsg. pay() and the
 * failed-order check reset payCode to null, then wait for it to be set again. game and await(...)
 * come from UnityTestBase.
 */
package com.peldadex.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mi.bigking.MiSdkCallBackListener;
import com.mi.bigking.UnityTestBase;
import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.utils.StoreUtils;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInPay;

public class PeldaDexPayTest extends UnityTestBase {

    /**
     * A null value means no pay result has arrived since the last reset.
     */
    private Integer payCode;
    private String payMsg;
    private Map<String, PeldaDexProduct> products;

    private final MiSdkCallBackListener listener = new MiSdkCallBackListener() {
        @Override
        public void onPayResult(int resultCode, String msg) {
            payCode = resultCode;
            payMsg = msg;
        }

        @Override
        public void onFetchProductsResult(int resultCode, Map<String, PeldaDexProduct> result) {
            // Every product fetch in these tests is expected to report 52011.
            assertEquals(52011, resultCode);
            products = result;
        }
    };

    private String storedOrders() {
        return StoreUtils.getString(game, "xmgamepaystorekey");
    }

    /** The pay chooser's channel 1, whose billing page ends as given; the order id in the chooser. */
    private String pay(int billing, int result) {
        // The SDK starts the pay chooser asynchronously, so this waits for its intent.
        TestSupport.waitFor("pay chooser", () -> shadowOf(game).peekNextStartedActivity() != null);
        // The order is read with peek, because TestSupport.open takes the intent off the queue
        // when it builds the chooser.
        String orderId = ((MiGameOrder) shadowOf(game).peekNextStartedActivity().getSerializableExtra("EXTRA_ORDER_DATA")).getCpOrderId();
        Activity chooser = TestSupport.open(game);
        payCode = null;
        // StandInPay.setNext sets how the next billing page ends; clicking the chooser's first
        // channel then takes that path.
        StandInPay.setNext(billing);
        ((ViewGroup) chooser.findViewById(R.id.ll_purchase_channels)).getChildAt(0).performClick();
        TestSupport.waitFor("pay result", () -> payCode != null);
        assertEquals(result, (int) payCode);
        return orderId;
    }

    @Test
    public void singleGamePaysServerOrdersAndKeepsThemUntilPaid() throws Exception {
        // init must report 1 here, which is why the privacy policy is marked accepted.
        PeldaDexPlatform.getInstance().init(game, new AppConfig.Builder().setCustomPrivacyPolicyAccepted(true).build(), listener);
        assertEquals(1, await("MiInitResult").getInt("resultCode"));
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        // The flags are set after init, so the test relies on pay reading them at the time it
        // runs.
        app.metaData = new Bundle();
        app.metaData.putString("PeldaDex_GET_ORDER", "true");
        app.metaData.putString("PeldaDex_SINGLE_GAME", "true");
        PayParams params = new PayParams();
        params.setProductId("p1");
        params.setProductName("60 gems");
        params.setPrice(600);

        // No user is signed in yet, so getting the server order fails with a toast and nothing is
        // stored.
        PeldaDexPay.getInstance().pay(params);
        TestSupport.waitFor("order refused", () -> game.getString(R.string.peldadex_get_order_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(storedOrders());

        MiGamePlatform.getInstance().signInUser("hero-1", "session-1", "Hero");
        assertEquals(4, await("MiLoginResult").getInt("resultCode"));
        PeldaDexPay.getInstance().pay(params);
        // A cancelled payment reports 52003 and leaves its order stored as the first entry.
        String unpaid = pay(StandInPay.CANCEL, 52003);
        assertEquals(unpaid, new JSONArray(storedOrders()).getJSONObject(0).getString("orderId"));
        params.setProductId("p3");
        PeldaDexPay.getInstance().payCustom(params, "subscribe");
        // The paid subscription reports 52001 and is not kept: the unpaid order is still the first
        // entry.
        String paid = pay(StandInPay.PAID, 52001);
        assertEquals(unpaid, new JSONArray(storedOrders()).getJSONObject(0).getString("orderId"));

        // the app stopped before the paid order's result: both are checked, nothing is charged
        StoreUtils.putString(game, "xmgamepaystorekey", new JSONArray(storedOrders())
                .put(new JSONObject().put("orderId", paid).put("productId", "p3")).toString());
        // payCode is reset so that the wait below only sees the result of the check.
        payCode = null;
        PeldaDexPay.getInstance().checkFailedOrders();
        TestSupport.waitFor("checked", () -> payCode != null);
        // The check reports the left-behind order as paid (52001, with its id as the message) and
        // drops it from the store. The unpaid order stays, and no pay screen is started.
        assertEquals(52001, (int) payCode);
        assertEquals(paid, payMsg);
        JSONArray stored = new JSONArray(storedOrders());
        assertEquals(1, stored.length());
        assertEquals(unpaid, stored.getJSONObject(0).getString("orderId"));
        assertNull(shadowOf(game).peekNextStartedActivity());

        // Both products come back from the server, with the name and price it returns for each.
        PeldaDexPay.getInstance().fetchProducts(Arrays.asList("p1", "p2"));
        TestSupport.waitFor("server products", () -> products != null);
        assertEquals(2, products.size());
        assertEquals("60 gems", products.get("p1").getProductName());
        assertEquals(3000, products.get("p2").getPrice());
    }
}
