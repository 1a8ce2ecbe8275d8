package com.peldadex.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mi.bigking.MiSdkCallBackListener;
import com.mi.bigking.UnityTestBase;
import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.additional.GameProductUitl;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.utils.StoreUtils;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInPay;

public class PeldaDexPayTest extends UnityTestBase {

    private Integer payCode;
    private Map<String, PeldaDexProduct> products;

    private final MiSdkCallBackListener listener = new MiSdkCallBackListener() {
        @Override
        public void onPayResult(int resultCode, String msg) {
            payCode = resultCode;
        }

        @Override
        public void onFetchProductsResult(int resultCode, Map<String, PeldaDexProduct> result) {
            assertEquals(52011, resultCode);
            products = result;
        }
    };

    private String storedOrders() {
        return StoreUtils.getString(game, "xmgamepaystorekey");
    }

    private MiGameOrder chooserOrder() {
        TestSupport.waitFor("pay chooser", () -> shadowOf(game).peekNextStartedActivity() != null);
        return (MiGameOrder) shadowOf(game).peekNextStartedActivity().getSerializableExtra("EXTRA_ORDER_DATA");
    }

    @Test
    public void singleGamePaysServerOrdersAndKeepsThemUntilPaid() throws Exception {
        PeldaDexPlatform.getInstance().init(game, new AppConfig.Builder().setCustomPrivacyPolicyAccepted(true).build(), listener);
        assertEquals(1, await("MiInitResult").getInt("resultCode"));
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString("PeldaDex_GET_ORDER", "true");
        app.metaData.putString("PeldaDex_SINGLE_GAME", "true");
        PayParams params = new PayParams();
        params.setProductId("p1");
        params.setProductName("60 gems");
        params.setPrice(600);

        PeldaDexPay.getInstance().pay(params);
        TestSupport.waitFor("order refused", () -> game.getString(R.string.peldadex_get_order_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(storedOrders());

        MiGamePlatform.getInstance().signInUser("hero-1", "session-1", "Hero");
        assertEquals(4, await("MiLoginResult").getInt("resultCode"));
        PeldaDexPay.getInstance().pay(params);
        String orderId = chooserOrder().getCpOrderId();
        JSONArray stored = new JSONArray(storedOrders());
        assertEquals(orderId, stored.getJSONObject(0).getString("orderId"));
        shadowOf(game).getNextStartedActivity();

        PeldaDexPay.getInstance().checkFailedOrders();
        assertEquals(orderId, chooserOrder().getCpOrderId());
        Activity chooser = TestSupport.open(game);
        StandInPay.setNext(StandInPay.PAID);
        ((ViewGroup) chooser.findViewById(R.id.ll_purchase_channels)).getChildAt(0).performClick();
        TestSupport.waitFor("paid", () -> payCode != null);
        assertEquals(52001, (int) payCode);
        assertEquals("[]", storedOrders());

        PeldaDexPay.getInstance().fetchProducts(Arrays.asList("p1", "p2"));
        TestSupport.waitFor("channel products", () -> products != null);
        assertEquals(2, products.size());
        products = null;
        GameProductUitl.getInstance().load(Arrays.asList("p1", "p3"));
        TestSupport.waitFor("server products", () -> products != null);
        assertEquals("Month card", products.get("p3").getProductName());
        assertEquals(600, products.get("p1").getPrice());
        assertTrue(!products.containsKey("p2"));
    }
}
