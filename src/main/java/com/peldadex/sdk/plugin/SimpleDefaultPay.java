package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IAdditionalPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.protocol.IPay;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import java.util.List;

/**
 * The default pay plugin: MiGame's payment. The result comes back through PeldaDexSDK.onPayResult.
 */
public class SimpleDefaultPay implements IPay, IAdditionalPay {

	/**
	 * MiGame asks its pay channel 1 for products.
	 */
	@Override
	public boolean isSupportMethod(String methodName) {
		if ("fetchProducts".equals(methodName)) {
			return MiGameSdk.getInstance().getPluginParams().getPayPlugins().containsKey(1);
		}
		return "pay".equals(methodName) || "payCustom".equals(methodName);
	}

	@Override
	public void pay(PayParams data) {
		MiGameOrder order = new MiGameOrder();
		order.setProductId(data.getProductId());
		order.setProductName(data.getProductName());
		order.setProductDesc(data.getProductDesc());
		order.setMoney(String.valueOf(data.getPrice()));
		order.setCurrencyType(data.getCurrencyType());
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
		MiGamePlatform.getInstance().queryProducts(1, productIDs);
	}

	/**
	 * A stored order of a single game is paid again as the current one.
	 */
	@Override
	public void checkFailedOrder(PayParams params) {
		PeldaDexPay.getInstance().setCurrPayParams(params);
		pay(params);
	}
}
