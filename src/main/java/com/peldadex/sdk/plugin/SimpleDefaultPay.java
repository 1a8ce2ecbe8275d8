/*
 * Copies the SDK's PayParams into a MiGameOrder and hands it to MiGamePlatform for payment. Stored
 * orders are recovered by asking PayDataManager for their state. payCustom falls back to pay and
 * fetchProducts does nothing, so only the two names accepted by isSupportMethod are offered.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IAdditionalPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.protocol.IPay;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import java.util.List;

/**
 * The default pay plugin: MiGame's payment. The result comes back through PeldaDexSDK.onPayResult.
 */
public class SimpleDefaultPay implements IPay, IAdditionalPay {

	/**
	 * No catalogue of its own: PeldaDexPay.fetchProducts takes the server's.
	 */
	@Override
	public boolean isSupportMethod(String methodName) {
		return "pay".equals(methodName) || "payCustom".equals(methodName);
	}

	@Override
	public void pay(PayParams data) {
		MiGameOrder order = new MiGameOrder();
		order.setProductId(data.getProductId());
		order.setProductName(data.getProductName());
		order.setProductDesc(data.getProductDesc());
		// The price goes in as its String form, the form the order's money field takes.
		order.setMoney(String.valueOf(data.getPrice()));
		order.setCurrencyType(data.getCurrencyType());
		// The game's order id and extension go into the cp fields; checkFailedOrder later queries
		// by that same order id.
		order.setCpOrderId(data.getOrderID());
		order.setCpTransparent(data.getExtension());
		MiGamePlatform.getInstance().pay(PeldaDexSDK.getInstance().getContext(), order);
	}

	/**
	 * MiGame has no custom commands: a plain payment.
	 */
	@Override
	public void payCustom(PayParams data, String cmd) {
		pay(data);
	}

	@Override
	public void fetchProducts(List<String> productIDs) {
	}

	/**
	 * A stored order of a single game is asked for at the server. Paid, it leaves the store and the
	 * game hears it as a paid payment; not paid, it stays and nothing is charged.
	 */
	@Override
	public void checkFailedOrder(final PayParams params) {
		PayDataManager.getInstance().queryOrder(0, params.getOrderID(), new PayDataManager.OnQueryOrderListener() {
			@Override
			public void onQueryOrderFinished(int channelId, int state, String orderId, String stateDescription) {
				// Only state 510054 triggers anything; any other state produces no callback.
				// setCurrPayParams runs before onPayResult, so the current params already belong
				// to this order when the result is handled.
				if (state == 510054) {
					PeldaDexPay.getInstance().setCurrPayParams(params);
					PeldaDexSDK.getInstance().onPayResult(52001, channelId, params.getOrderID());
				}
			}
		});
	}
}
