/*
 * Holds the process-wide remote configuration and the user's consent choices. initConfigs creates
 * an empty CnConfigs and starts a background fetch whose reply is parsed into that same object.
 * The getters read from mConfigs and need initConfigs to have been called, or mConfigs is null.
 * Until the fetch finishes, they see a newly constructed CnConfigs. Guardian, real-name and
 * privacy flags combine server settings with values kept in SharedPreferencesUtil.
 * updatePrivacyStatus reports consent to the server a bounded number of times.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.BuildConfig;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.utils.DeviceHelper;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.Connection;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CnConfigsManager {

	private CnConfigs mConfigs;

	private static CnConfigsManager mInstance;

	/**
	 * Mirrors the persisted "privacy_update_count" and is reloaded from preferences on each
	 * updatePrivacyStatus call.
	 */
	private static int privacyCounter;

	private void getData() {
		final long appId = MiGameSdk.getInstance().getAppId();
		final JSONObject object = new JSONObject();
		try {
			object.put("appid", appId);
			object.put("sdkVersion", BuildConfig.VERSION_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs the blocking post off the caller's thread. An empty reply is only logged, leaving
		// mConfigs unparsed.
		SdkUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				String res = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), object);
				if(TextUtils.isEmpty(res)){
					Log.e("MiGameSDK","配置数据获取失败");
					return;
				}
				try {
					JSONObject data = new JSONObject(res);
					mConfigs.parseData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Created lazily on first use, with no locking.
	 */
	public static CnConfigsManager getInstance() {
		if (mInstance == null) {
			mInstance = new CnConfigsManager();
		}
		return mInstance;
	}

	public void browsePrivacyH5(Context context) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getPrivacyDetailsPage());
		context.startActivity(intent);
	}

	public List<Integer> getBindTipIntervals() {
		return mConfigs.getBindTipIntervals();
	}

	public long getCurrentTime() {
		// 0 means the server time has not been set, so the device clock is used instead.
		long serverNowTime = mConfigs.getServerNowTime();
		if(serverNowTime == 0){
			serverNowTime = System.currentTimeMillis();
		}
		return serverNowTime;
	}

	public Map<String,JSONObject> getDialogTips(){
		return mConfigs.getDialogConfigTips();
	}

	public List<MiChannel> getMobileChannels() {
		return mConfigs.getMobileChannels();
	}

	public void initConfigs() {
		mConfigs = new CnConfigs();
		getData();
	}

	public boolean isMinorGuardianNeeded() {
		// Both must hold: the server enables the feature, and the stored state, which defaults to
		// true until saved otherwise, has not turned it off.
		if(!mConfigs.isMinorGuardianConfig()){
			return false;
		}else{
			return SharedPreferencesUtil.getInstance().getBoolean("minor_guardian_state", true);
		}
	}

	public boolean isPrivacyAccepted(){
		return SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
	}

	public boolean isRealnameNeeded(){
		if(!mConfigs.isRealnameNotifyConfig()){
			return false;
		}else{
			// Same pattern as isMinorGuardianNeeded, with its own preference key defaulting to
			// true.
			return SharedPreferencesUtil.getInstance().getBoolean("realname_notify_state",true);
		}
	}

	/**
	 * Only an acceptance is reported, and at most twice across runs. With a stored count of 1, a
	 * successful post raises it to 2, and every later call returns at the counter check. The
	 * counter grows only when the server returns Connection.CODE_SUCCESS, so failed posts are
	 * retried on later calls.
	 */
	public void updatePrivacyStatus(boolean privacy){
		// 是否同意隐私指南 1：同意 2：不同意
		if(!privacy){
			return;
		}
		privacyCounter = SharedPreferencesUtil.getInstance().getInt("privacy_update_count", 0);
		if(privacyCounter>=2){
			return;
		}
		final MiToken instance = MiToken.getInstance();
		long userId  = 0;
		String serverToken = "";
		// With no token instance, userId stays 0 and the token empty, so both fields are left out
		// of the request below.
		if (instance != null) {
			userId = instance.getUserId();
			serverToken = instance.getServerToken();
		}
		final long appId = MiGameSdk.getInstance().getAppId();
		final int accept = privacy ? 1 : 2;
		final JSONObject object = new JSONObject();
		try {
			if (userId != 0) {
				object.put("userId", userId);
			}
			if (!TextUtils.isEmpty(serverToken)) {
				object.put("token", serverToken != null ? serverToken : "");
			}
			object.put("appid", appId);
			object.put("collectAuthorization", accept);
			// Adds device fields to the same request object before it is sent.
			DeviceHelper.deviceStamp(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				if(HttpSender.syncPostForResult(UrlPath.getInstance().reportPrivacyUrl(), object).getmApiCode() == Connection.CODE_SUCCESS){
					Log.e("MiGameSDK","update privacy success");
					privacyCounter+=1;
					SharedPreferencesUtil.getInstance().saveInt("privacy_update_count",privacyCounter);
				}
			}
		});
	}
}
