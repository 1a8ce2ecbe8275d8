/*
 * Coordinates payments through a single pay plugin chosen by init. pay and payCustom record the
 * current PayParams, then either call the plugin straight away or first fetch a server order on a
 * background GetOrderTask. That task copies the order fields into the params before calling the
 * plugin. For single games, each successful order is appended to a JSON array in persistent
 * storage under one key; checkFailedOrders replays that array to the plugin, and removeOrder
 * prunes it. Analytics events mark the task start, the order result and the plugin hand-off. init
 * must run first, or pay, payCustom and isSupport return early.
 */
package com.peldadex.sdk.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.IAdditionalPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.additional.GameProductUitl;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.protocol.IPay;
import com.peldadex.sdk.protocol.IPay2;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.StoreUtils;
import com.peldadex.sdk.utils.XmToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeldaDexPay {
	/**
	 * Set once by init and null until then.
	 */
	private IPay payPlugin;
	/**
	 * Last parameters passed to pay or payCustom, or set directly; they are not cleared after a
	 * payment.
	 */
	private PayParams currPayParams = null;

	/**
	 * Created on the first getInstance call; the private constructor prevents any other instance.
	 */
	private static PeldaDexPay instance;

	// Declare a const key for store order info.
	private static final String PAY_STORE_KEY = "xmgamepaystorekey";

	private PeldaDexPay() {}

	public static PeldaDexPay getInstance() {
		if (instance == null) {
			instance = new PeldaDexPay();
		}
		return instance;
	}

	
	// Fetches an order id from the server, then starts the channel payment
	class GetOrderTask extends AsyncTask<Void, Void, UOrder> {
		/**
		 * Shown in onPreExecute and hidden first thing in onPostExecute.
		 */
		private ProgressDialog processTip;
		private PayParams data;
		/**
		 * Custom pay command, null for a plain pay.
		 */
		private String cmd;
		
		public GetOrderTask(PayParams data,String cmd) {
			this.data = data;
			this.cmd = cmd;
		}

		@Override
		protected UOrder doInBackground(Void... voids) {
			Log.d("PeldaDexSDK", "begin to get order id from xmgameserver...");
			// Runs off the main thread; a null result means the order fetch failed.
			return PeldaDexProxy.getOrder(data);
		}
		
		@Override
		protected void onPreExecute () {
			
			processTip = SDKTools.showProgressTip(PeldaDexSDK.getInstance()
					.getContext(),ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance()
							.getContext(), "R.string.peldadex_start_paying"));
		}

		@Override
		protected void onPostExecute(UOrder uOrder) {
			Log.d("PeldaDexSDK", "get order id finished, hideProgressTip and check");
			
			// Hidden before any branch, so the tip closes on success and on failure alike.
			SDKTools.hideProgressTip(processTip);
			if (null == uOrder) {
				// The map only carries the message for the log line below.
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("errCode", "get order from xmgameserver failed.");
				Log.e("PeldaDexSDK", (String) resultMap.get("errCode"));
				Toast.makeText(
						PeldaDexSDK.getInstance().getContext(),
						ResourceHelper.getStringByIdentifier(PeldaDexSDK
								.getInstance().getContext(),
								"R.string.peldadex_get_order_failed"),
						Toast.LENGTH_SHORT).show();
				Analytics
				.track(BeanFactory.createOrder(
						"165.64.2.1.2498",
						1, ""));
				return;
			}
			// State 1 is the only success value; any other state ends the payment with a toast and
			// never calls the plugin.
			int state = uOrder.getState();
			if (state != 1) {
				Analytics
				.track(BeanFactory.createOrder(
						"165.64.2.1.2498",
						1, ""));
				// State 9 also resets the stored token before the failure toast.
				if (state == 9) {
					XmToken.reset();
				}
				Toast.makeText(
						PeldaDexSDK.getInstance().getContext(),
						ResourceHelper.getStringByIdentifier(PeldaDexSDK
								.getInstance().getContext(),
								"R.string.peldadex_get_order_failed"),
						Toast.LENGTH_SHORT).show();
			
			} else {
				Analytics
				.track(BeanFactory.createOrder(
						"165.64.2.1.2498",
						0, uOrder.getOrder()));
				
				// The server's order id and extensions overwrite the caller's params, which are
				// the same object as currPayParams when started from pay or payCustom. The plugin
				// and any stored record therefore see the server values.
				data.setOrderID(uOrder.getOrder());
				data.setExtension(uOrder.getExtension());
				data.setChannelSDKExtension(uOrder.getChannelSDKExtension());
				// Only single games keep the order, so that checkFailedOrders can check it later.
				if (PeldaDexSDK.getInstance().isSingleGame()) {
					storeOrder(data);
				}
				// 调用各渠道的支付
				if (cmd != null && payPlugin.isSupportMethod("payCustom")){
					payPlugin.payCustom(data,cmd);
				} else{
					payPlugin.pay(data);
				}
				Analytics
				.track(BeanFactory.createOrder(
						"165.64.2.1.2499",
						0, uOrder.getOrder()));
			}
		}
	}

	
	private void startOrderTask(PayParams data,String cmd) {
		GetOrderTask getOrderTask = new GetOrderTask(data,cmd);
		 // From Honeycomb on, the thread-pool executor lets this task run alongside other
		 // AsyncTasks instead of queueing behind them.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
             getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
         } else {  
        	 getOrderTask.execute();  
         }  
		// Tracked right after the task is queued, before its result is known.
		Analytics.track(BeanFactory
				.createOrder("165.64.2.1.2497"));
	}

	// # single Game begin, store order into SP
	private void storeOrder(PayParams payParams) {
		// {"orderId":"xxx","productId":"xxx","productName":"xxx","extension":"xxx"}
		Log.d("PeldaDexSDK", "begin store order:");
		String jsonStr = StoreUtils.getString(PeldaDexSDK.getInstance()
				.getContext(), PAY_STORE_KEY);
		// A missing or empty entry starts a new empty array.
		if (TextUtils.isEmpty(jsonStr)) {
			jsonStr = "[]";
		}
		JSONObject item = null;
		// save
		if (payParams != null) {
			try {
				Log.d("PeldaDexSDK", "store order pay data info:");
				JSONObject temp = new JSONObject();
				// In org.json, putting a null value removes the key, so null fields are simply
				// absent from the stored item.
				temp.put("orderId", payParams.getOrderID());
				temp.put("productId", payParams.getProductId());
				temp.put("productName", payParams.getProductName());
				temp.put("extension", payParams.getExtension());
				item = temp;
				// Existing entries are kept; storing the same orderId twice adds a second entry.
				JSONArray jsonArray = new JSONArray(jsonStr);
				jsonArray.put(item);
				StoreUtils.putString(PeldaDexSDK.getInstance().getContext(),
						PAY_STORE_KEY, jsonArray.toString());
				Log.d("PeldaDexSDK", "store order success." + item.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// # single Game check failed order
	public void checkFailedOrders() {

		Log.d("PeldaDexSDK", "begin check orders pay.");
		// Hands every stored order to the plugin to check, without removing any. Entries without an
		// orderId are skipped.
		String jsonStr = StoreUtils.getString(PeldaDexSDK.getInstance()
				.getContext(), PAY_STORE_KEY);
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		// instanceof is false for null, so this also returns when init has not run.
		if (!(payPlugin instanceof IAdditionalPay)) {
			Log.e("PeldaDexSDK",
					"IPay error. single pay channel must implement IAdditionalPay interface.");
			return;
		}
		try {
			JSONArray orders = new JSONArray(jsonStr);
			for (int index = 0; index < orders.length(); index++) {
				JSONObject item = orders.getJSONObject(index);
				String orderID = item.optString("orderId", null);
				if (!TextUtils.isEmpty(orderID)) {
					Log.d("PeldaDexSDK", "begin handle pay. orderID:" + orderID);
					// Each check has its own try, so one failing order does not stop the loop.
					try {
						PayParams param = new PayParams();
						param.setOrderID(orderID);
						param.setProductId(item.optString("productId"));
						param.setProductName(item.optString("productName"));
						param.setExtension(item.optString("extension"));
						((IAdditionalPay) payPlugin).checkFailedOrder(param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a non-object entry ends the loop, and the remaining entries are
			// left unchecked.
			e.printStackTrace();
		}
	}

	public void fetchProducts(List<String> productIDs) {
		// Falls back to GameProductUitl when no plugin is loaded or the plugin lacks
		// fetchProducts.
		if (payPlugin != null && payPlugin.isSupportMethod("fetchProducts")) {
			Log.i("PeldaDexSDK", "fetchProducts use channel method");
			payPlugin.fetchProducts(productIDs);
		} else {
			Log.i("PeldaDexSDK", "fetchProducts use u8 method");
			GameProductUitl.getInstance().load(productIDs);
		}
	}

	public PayParams getCurrPayParams() {
		return currPayParams;
	}

	// 加载用户配置渠道
	public void init() {
		// Plugin type 2 is requested from the factory; if none comes back, SimpleDefaultPay is
		// used, so payPlugin is non-null after init.
		payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
		if (payPlugin == null) {
			payPlugin = new SimpleDefaultPay();
		}
	}

	public boolean isSupport(String methodName) {
		if (payPlugin == null) {
			return false;
		}
		return payPlugin.isSupportMethod(methodName);
	}

	public void ownedPurchases() {
		Log.d("PeldaDexSDK", "begin ownedPurchases.");
		// Also returns when payPlugin is null, since instanceof is false for null.
		if (!(payPlugin instanceof IPay2)) {
			Log.e("PeldaDexSDK",
					"IPay error. single pay channel must implement IPay2 interface.");
			return;
		}
		try {
			((IPay2) payPlugin).ownedPurchases();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pay(PayParams data) {
		if (payPlugin == null) {
			return;
		}
		// Stored before the order fetch, so getCurrPayParams reflects the payment in progress.
		currPayParams = data;
		// 打印支付参数
		Log.d("PeldaDexSDK", "****PayParams Print Begin****");
		Log.d("PeldaDexSDK", "productId=" + data.getProductId());
		Log.d("PeldaDexSDK", "productName=" + data.getProductName());
		Log.d("PeldaDexSDK", "productDesc=" + data.getProductDesc());
		Log.d("PeldaDexSDK", "buyNum=" + data.getBuyNum());
		Log.d("PeldaDexSDK", "price=" + data.getPrice());
		Log.d("PeldaDexSDK", "currency=" + data.getCurrencyType());
		Log.d("PeldaDexSDK", "coinNum=" + data.getCoinNum());
		Log.d("PeldaDexSDK", "serverId=" + data.getServerId());
		Log.d("PeldaDexSDK", "serverName=" + data.getServerName());
		Log.d("PeldaDexSDK", "roleId=" + data.getRoleId());
		Log.d("PeldaDexSDK", "roleName=" + data.getRoleName());
		Log.d("PeldaDexSDK", "roleLevel=" + data.getRoleLevel());
		Log.d("PeldaDexSDK", "vip=" + data.getVip());
		Log.d("PeldaDexSDK", "orderID=" + data.getOrderID());
		Log.d("PeldaDexSDK", "extension=" + data.getExtension());
		Log.d("PeldaDexSDK", "gameOrderId="
				+ data.getGameOrderId());
		Log.d("PeldaDexSDK", "currencyType="
				+ data.getCurrencyType());
		Log.d("PeldaDexSDK", "****PayParams Print End****");

		// When the SDK fetches orders, the plugin is called from GetOrderTask after the server
		// answers. Otherwise the caller's own order id is tracked and the plugin is called at
		// once.
		if (PeldaDexSDK.getInstance().isGetOrder()) {
			startOrderTask(data,null);
		} else {
			Analytics.track(BeanFactory.createOrder(
					"165.64.2.1.2499",
					0, data.getOrderID()));
			payPlugin.pay(data);
		}
	}
	
	public void payCustom(PayParams data,String cmd) {
		if (payPlugin == null) {
			return;
		}
		currPayParams = data;
		// 打印支付参数
		Log.d("PeldaDexSDK", "****PayParams Print Begin****");
		Log.d("PeldaDexSDK", "productId=" + data.getProductId());
		Log.d("PeldaDexSDK", "productName=" + data.getProductName());
		Log.d("PeldaDexSDK", "productDesc=" + data.getProductDesc());
		Log.d("PeldaDexSDK", "buyNum=" + data.getBuyNum());
		Log.d("PeldaDexSDK", "price=" + data.getPrice());
		Log.d("PeldaDexSDK", "currency=" + data.getCurrencyType());
		Log.d("PeldaDexSDK", "coinNum=" + data.getCoinNum());
		Log.d("PeldaDexSDK", "serverId=" + data.getServerId());
		Log.d("PeldaDexSDK", "serverName=" + data.getServerName());
		Log.d("PeldaDexSDK", "roleId=" + data.getRoleId());
		Log.d("PeldaDexSDK", "roleName=" + data.getRoleName());
		Log.d("PeldaDexSDK", "roleLevel=" + data.getRoleLevel());
		Log.d("PeldaDexSDK", "vip=" + data.getVip());
		Log.d("PeldaDexSDK", "orderID=" + data.getOrderID());
		Log.d("PeldaDexSDK", "extension=" + data.getExtension());
		Log.d("PeldaDexSDK", "gameOrderId="
				+ data.getGameOrderId());
		Log.d("PeldaDexSDK", "currencyType="
				+ data.getCurrencyType());
		Log.d("PeldaDexSDK", "****PayParams Print End****");

		// Same branching as pay, except that cmd travels with the task; without an order fetch,
		// the plugin's payCustom is called without an isSupportMethod check.
		if (PeldaDexSDK.getInstance().isGetOrder()) {
			startOrderTask(data,cmd);
		} else {
			Analytics.track(BeanFactory.createOrder(
					"165.64.2.1.2499",
					0, data.getOrderID()));
			payPlugin.payCustom(data,cmd);
		}
	}

	// #single Game. remove order from SP
	public PayParams removeOrder(String orderID) {
		Log.d("PeldaDexSDK", "begin to remove order from store." + orderID);
		// Null or empty ids return null without touching storage.
		if (TextUtils.isEmpty(orderID)) {
			return null;
		}
		PayParams param = null;
		String jsonStr = StoreUtils.getString(PeldaDexSDK.getInstance()
				.getContext(), PAY_STORE_KEY);
		if (TextUtils.isEmpty(jsonStr)) {
			jsonStr = "[]";
		}
		try {
			JSONArray orders = new JSONArray(jsonStr);
			JSONArray newStoreOrders = new JSONArray();
			for (int index = 0; index < orders.length(); index++) {
				JSONObject item = orders.getJSONObject(index);
				// Every entry with a matching orderId is dropped. For example, with two matches
				// both go, and the returned params come from the later one.
				if (!orderID.equals(item.optString("orderId", ""))) {
					newStoreOrders.put(item);
				} else {
					Log.d("PeldaDexSDK", "remove order from store:" + orderID);
					param = new PayParams();
					param.setOrderID(orderID);
					param.setProductId(item.optString("productId"));
					param.setProductName(item.optString("productName"));
					param.setExtension(item.optString("extension"));
				}
			}
			// The filtered array is written back even when nothing matched, in which case null is
			// returned.
			StoreUtils.putString(PeldaDexSDK.getInstance().getContext(),
					PAY_STORE_KEY, newStoreOrders.toString());
			Log.d("PeldaDexSDK", "remove order success." + orderID);
		} catch (JSONException e) {
			// Nothing is written on a JSON error, but param may already hold a match found before
			// the failing entry.
			e.printStackTrace();
		}
		return param;
	}

	public void setCurrPayParams(PayParams order) {
		currPayParams = order;
	}
}
