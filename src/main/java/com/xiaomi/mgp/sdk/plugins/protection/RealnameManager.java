/*
 * Opens web pages about real-name status in WebviewActivity. For the management page, it first
 * checks the saved login state, then queries the server for the user's real-name record, and
 * passes that record to the page as a "cookie" map. Every path that cannot open the page shows a
 * toast and sends ProtectionManager's broadcast.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.net.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameManager {
	
	/**
	 * Holder-class singleton: the JVM creates INSTANCE on the first getInstance call, and class
	 * initialization is thread-safe without explicit locking.
	 */
	private static class Holder {
		private static final RealnameManager INSTANCE = new RealnameManager();
	}
	
	public static RealnameManager getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * 打开实名制查看页面
	 * @param context
	 */
	public void openRealnameManagementPage(final Activity context) {
		int channelId =SharedPreferencesUtil.getInstance().getInt("channelId",-1);
		boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);
		// Logged-out users, a missing channelId (default -1) and visitor channels stop here,
		// before any network request.
		if(!isLogin || channelId == -1 || Constants.isVisitor(channelId)){
			Toast.makeText(context, "游客账户不支持实名制查看,请绑定账号后再试", Toast.LENGTH_SHORT).show();
			ProtectionManager.getInstance().sendProtectionBroadcast();
			return;
		}
		final long appId = MiGameSdk.getInstance().getAppId();
		final long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
		String token = SharedPreferencesUtil.getInstance().getString("token");
		JSONObject input = new JSONObject();
		try {
			input.put("appid", appId);
			input.put("userId", userId);
			input.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called once all three fields are in place, just before the request is sent.
		SignUtils.encStr(input);
		HttpSender.sendSynPost(UrlPath.getInstance().queryUserRealnameUrl(), input, new HttpListener() {
			
			@Override
			public void onSuccess(int code, JSONObject data, String description) {
				boolean realnameUser = data.optBoolean("realnameUser");
				boolean testUser = data.optBoolean("testUser");

				// Users who are not real-named, and test users, get a toast and, as with the other
				// failures, the broadcast.
				if (!realnameUser || testUser) {
					Toast.makeText(context, "无法查看实名制信息,请检查是否实名", Toast.LENGTH_SHORT).show();
					ProtectionManager.getInstance().sendProtectionBroadcast();
					return;
				}
				//只取第一个实名制信息
				JSONObject realnameInfo = data.optJSONArray("realnameList").optJSONObject(0);
				boolean adult = realnameInfo.optBoolean("adult");

				HashMap<String, String> map = new HashMap<>();
				map.put("appId", appId + "");
				map.put("userId", userId + "");
				// The optInt and optString calls fall back to 0 or "" when a field is absent, so
				// the map never holds null values.
				map.put("certificate", realnameInfo.optInt("type") + "");
				map.put("name", realnameInfo.optString("realname"));
				map.put("certifino", realnameInfo.optString("idNumber"));
				// The flag is inverted: adult true becomes isChild "0", and false or missing
				// becomes "1".
				map.put("isChild", adult ? 0 + "" : 1 + "");
				map.put("regStatus", realnameInfo.optInt("regStatus") + "");

				// 只记录字段名,不把姓名和证件号写入日志
				LogUtil.printJson("RM - Cookie", map.keySet().toString());
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("url", UrlPath.getInstance().getRealnameManagementPage());
				// The HashMap is passed as a Serializable extra for WebviewActivity to read under
				// the "cookie" key.
				intent.putExtra("cookie", map);
				context.startActivity(intent);
			}
			
			@Override
			public void onFailed(int errorCode, String error) {
                // Error codes 2008, 2009 and 2010 show the migame_refreshtoken_expire resource
                // text; any other code shows the generic retry message.
                if (errorCode == 2009 || errorCode == 2008 || errorCode == 2010) {
                    String tip = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "获取实名制信息失败,请重试", Toast.LENGTH_SHORT).show();
                }
				ProtectionManager.getInstance().sendProtectionBroadcast();
			}
		});
	}
	
	/**
	 * 打开实名制提示页面
	 * @param context
	 */
	public void openRealnameNoticePage(Activity context) {
		// Unlike the management page, the notice and guard pages open without any login check or
		// request.
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getRealnameNoticePage());
		context.startActivity(intent);
	}
	
	/**
	 * 打开实名制未成年人防拒警告页面
	 * @param context
	 */
	public void openRealnameGuardPage(Activity context) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getRealnameGuardPage());
		context.startActivity(intent);
	}
	
}
