/*
 * Runs the SDK's user login: it initializes every registered user plugin, chooses between
 * refreshing a saved token and showing the login screen, runs a channel plugin's login and then
 * has the server verify it, and reports outcomes to MiGameSdk. Results from autoLogin and
 * loginChannelUser end in deliverUserResult. Successful non-quiet results go to a main-thread
 * Handler, which shows a loading fragment, reports the result 2250 ms later and dismisses the
 * fragment 250 ms after that. init creates that Handler, so it must run before any result is
 * delivered. Saved login state is read from SharedPreferencesUtil, and token state lives in
 * MiToken.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.UserLoadingFragment;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProxy {
	

	/**
	 * Lazily created by getInstance; every caller shares this one proxy and its Handler and
	 * loading fragment.
	 */
	private static UserProxy mInstance;

	/**
	 * Null until the Runnable posted by init has run on the main thread; every delivery path that
	 * posts a message goes through it.
	 */
	private MyHandler myHandler;
	/**
	 * WAIT shows the loading fragment and schedules FINAL, FINAL reports to MiGameSdk and
	 * schedules LOADING_FINISH, and CHANGE drops any pending result and reopens the login view.
	 */
	private static final int MSG_WAIT_RESULT = 10010;
	private static final int MSG_CHANGE_RESULT = 10020;
	private static final int MSG_FINAL_RESULT = 10030;
	private static final int MSG_LOADING_FINISH = 10031;
	/**
	 * Reused while it is showing and set to null on dismissal, so the next showLoading builds a
	 * fresh fragment.
	 */
	private UserLoadingFragment mLoadingFragment;
	private boolean isQuite = false;

	/**
	 * The state argument carries 51001 on success paths, 51002 on failure paths and 51003 on
	 * cancel paths, as this class passes them.
	 */
	public interface OnUserLoginListener {
		void onUserLoginCancel(int channelId, int state, int errorCode);

		void onUserLoginFailed(int channelId, int state, int errorCode);

		void onUserLoginSuccess(int channelId, int state,
								int errorCode, MiGameUser user);
	}

	/**
	 * Double-checked locking, so the class lock is taken only while the instance is still null.
	 */
	public static UserProxy getInstance() {
		if (mInstance == null) {
			synchronized (UserProxy.class) {
				if (mInstance == null) {
					mInstance = new UserProxy();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Each plugin is initialized with the SDK context and configurations before the router is
	 * initialized.
	 */
	public void init() {
		SDKConfigurations configurations =
				MiGameSdk.getInstance().getSdkConfigurations();

		Map<Integer, IUser> userPlugs =
				MiGameSdk.getInstance().getPluginParams().getUserPlugins();
		Iterator<Map.Entry<Integer, IUser>> iterator =userPlugs.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, IUser> entry =
					iterator.next();
			IUser user = entry.getValue();
			user.init(MiGameSdk.getInstance().getContext(),
					configurations);
		}

		// A no-argument Handler binds to the current thread's Looper, so it is built on the main
		// thread to get the main Looper.
		MiGameSdk.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				myHandler = new MyHandler();
			}
		});

		MiGameSdk.getInstance().onRouterInit();
	}

	/**
	 * Without privacy acceptance the result is reported as 51002 through onLoginCompleted and no
	 * UI is shown. Otherwise the saved isLogin flag picks the silent token refresh or the login
	 * screen, using the saved channelId (-1 if none).
	 */
	public void login(final Activity activity) {
		if (!MiGameSdk.getInstance().isPrivacyAccepted()){
			// 隐私条款未同意的情况，回调登录失败
			MiGameSdk.getInstance().onLoginCompleted(51002,null);
			return;
		}
		boolean isLogin =
				SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
		int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
		if (isLogin) {
			autoLogin(activity, channelId);

		} else {
			loginUser(activity);
		}
	}

	/**
	 * 进入app自动登录用户
	 *
	 * @param activity
	 * @param channelId
	 */
	private void autoLogin(final Activity activity, final int channelId) {
		// With no stored token there is nothing to refresh, so the login screen is shown instead.
		final MiToken miToken = MiToken.getInstance();
		if (null == miToken) {

			loginUser(activity);
			return;
		}
		final long appid =
				MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");

		// The saved userId defaults to 0; any mismatch with the token's user discards the token,
		// because the refresh would be for a different account.
		final long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
		if (userId != miToken.getUserId()) { //如果token 用户id 与本地存储的用户id不一致,重新走登录流程
			MiToken.reset();
			loginUser(activity);
			return;
		}

		String refreshToken = miToken.getRefreshToken();

		// A JSONException is only printed, so the request goes out with whatever fields were set
		// before it.
		JSONObject body = new JSONObject();
		try {
			body.put("appid", appid);
			body.put("channelId", channelId);
			body.put("userId", userId);
			body.put("refreshToken", refreshToken);
			body.put("nonce",
					StampUtils.randstamp(UrlPath.getInstance().refreshToken()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserDataManager.getInstance().refreshToken(body, new LoginDataListener() {
			@Override
			public void onLoginDataFailed(int errorCode, final String did) {
				Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + errorCode);
				Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + did);
				// This branch skips deliverUserResult and posts WAIT directly with the expired
				// code as both state and error, so the loading fragment still shows before
				// onLoginAuthFinished. User data is cleared after the post.
				if (errorCode == Constants.LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED) {
					myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT,
							errorCode,
							Constants.LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED,
							new MiGameUser(channelId, 0)));
					UserDataManager.getInstance().clearUserData();
				} else if (errorCode == Constants.LoginUserCode.CODE_LOGIN_REFRESHTOKEN_EXPIRED) { // refreshtoken 过期 重新登录
					UserDataManager.getInstance().clearUserData();
					String text = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
							"migame_refreshtoken_expire");
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					login(activity);

				} else {
					// Any other error is reported as 51002; since that is not 51001,
					// deliverUserResult passes it on at once without the loading fragment.
					deliverUserResult(51002, errorCode,
							new MiGameUser(channelId, 0));
				}
			}

			@Override
			public void onLoginDataSuccess(int errorCode, JSONObject result, final String extra) {
				// For the phone channel the mobile number is saved only when the response has a
				// non-empty one.
				if (channelId == Constants.USER_SIGN_IN_PHONE) {
					String mobile = result.optString("mobile");
					if (!TextUtils.isEmpty(mobile)) {
						SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
					}
				}
				MiGameUser miGameUser = new MiGameUser(result);
				// The token is updated before the result is delivered, so later requests use the
				// refreshed values.
				MiToken.updateToken(result);
				deliverUserResult(51001, errorCode, miGameUser);
			}
		});
	}

	/**
	 * app 主动触发登录用户
	 *
	 * @param activity
	 */
	public void loginUser(Activity activity) {
		// Opens UserActivity on its login view without a transition animation; the login result
		// arrives later through the channel login path.
		Intent intent = new Intent(activity, UserActivity.class);
		intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_LOGIN_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		Analytics.track(BeanFactory.createView("165.54.0.1.2459"));
	}

	/**
	 * 触发某一渠道登录 各个渠道登录状态都在这里监听
	 *
	 * @param activity
	 * @param channelId
	 */
	public void loginChannelUser(final Activity activity, final int channelId) {
		// MiGameSdk starts the channel login and calls back into this listener. Every callback
		// records an event, shows a toast where needed and ends in deliverUserResult.
		MiGameSdk.getInstance().onLoginUserStart(activity, channelId, new OnUserLoginListener() {
			@Override
			public void onUserLoginCancel(int channelId, int userState, int errorCode) {
				Analytics.track(BeanFactory.createLogin("165.63.3.1.2486",
						2, userState, channelId));
				// An unsupported channel gets its own toast; every other cancel shows the generic
				// cancel text.
				if (errorCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
					Toast.makeText(activity, ResourceHelper
							.getString(activity, "migame_login_unsupport_channel"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							ResourceHelper.getString(activity, "migame_login_cancel"),
							Toast.LENGTH_SHORT).show();
				}
				deliverUserResult(userState, errorCode, new MiGameUser(channelId, 0));
			}

			@Override
			public void onUserLoginFailed(int channelId, int userState, int errorCode) {
				Analytics.track(BeanFactory.createLogin("165.63.3.1.2486",
						1, userState, channelId));
				Toast.makeText(activity,
						ResourceHelper.getString(activity, "migame_login_failed"),
						Toast.LENGTH_SHORT).show();
				deliverUserResult(userState, errorCode, new MiGameUser(channelId, 0));

			}

			@Override
			public void onUserLoginSuccess(int channelId, int userState,
										   int errorCode, MiGameUser user) {
				Log.d("MiGameSDK", "UserProxy onUserLoginSuccess-->" + user.getUserId());
				Analytics.track(BeanFactory.createLogin("165.63.3.1.2486",
						0, userState, channelId));
				// The state from the caller decides in deliverUserResult whether the loading
				// fragment is shown.
				deliverUserResult(userState, errorCode, user);
			}
		});

		// Recorded when the login starts, whatever its outcome.
		Analytics.track(BeanFactory.createLogin("165.63.3.1.2483", channelId));
	}

	/**
	 * 获取某一渠道的用户，渠道登录成功后校验登录信息
	 *
	 * @param activity
	 * @param channelId
	 * @param listener
	 */
	public void acquireChannelUser(final Activity activity, final int channelId,
								   final OnUserLoginListener listener) {
		// An unknown channel is only logged; the listener is never called, so the caller gets no
		// result.
		if (!MiGameSdk.getInstance().getPluginParams().getUserPlugins().containsKey(channelId)) {
			Log.e("MiGameSDK", "please check the channelId maybe not correct");
			return;
		}
		getChannelResult(activity, channelId, new OnLoginUserCallback() {
			@Override
			public void onLoginUserCancel(int id, int errorCode) {
				Analytics.track(BeanFactory.createLogin("165.63.4.1.2484",
						2, errorCode, channelId));
				// Plugin cancel and failure are mapped to states 51003 and 51002, with the
				// plugin's errorCode passed along.
				listener.onUserLoginCancel(channelId, 51003, errorCode);
			}

			@Override
			public void onLoginUserFailed(int id, int errorCode) {
				Analytics.track(BeanFactory.createLogin("165.63.4.1.2484",
						1, errorCode, channelId));
				listener.onUserLoginFailed(channelId, 51002, errorCode);
			}

			@Override
			public void onLoginUserSuccess(int id, int errorCode, JSONObject result) {
				Analytics.track(BeanFactory.createLogin("165.63.4.1.2484",
						0, errorCode, channelId));
				// Visitor channels skip server verification; the user is built locally with a zero
				// user id, empty strings and the "visitor" marker.
				if (Constants.isVisitor(channelId)) {
					MiGameUser user = new MiGameUser(0, channelId, 0L, "", "", "visitor");
					listener.onUserLoginSuccess(channelId, 51001, errorCode, user);
					return;
				}
				String loginType = result.optString("loginType");
				// A phone result with no loginType is taken as already verified and turned into a
				// user directly from the plugin result.
				if (channelId == Constants.USER_SIGN_IN_PHONE && TextUtils.isEmpty(loginType)) {
					MiGameUser user = new MiGameUser(channelId, result);
					listener.onUserLoginSuccess(channelId, 51001, errorCode, user);
					return;
				}
				long appid =
						MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
				// For every other channel the plugin's result is sent as "extension" for server
				// verification by fetchLoginData.
				JSONObject body = new JSONObject();
				try {
					body.put("appid", appid);
					body.put("channelId", channelId);
					body.put("userName", "");
					body.put("timestamp", StampUtils.timestamp());
					body.put("nonce",
							StampUtils.randstamp(UrlPath.getInstance().login()));
					body.put("extension", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fetchLoginData(channelId, body, listener);
			}
		});
	}
	
	/**
	 * 登录信息验证结果反馈
	 *
	 * @param channelId
	 * @param miExtension
	 * @param listener
	 */
	public void fetchLoginData(final int channelId, JSONObject miExtension,
							   final OnUserLoginListener listener) {
		// A null body returns silently, so the listener is never called.
		if (miExtension == null) {
			return;
		}
		Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", channelId));
		SignUtils.encStr(miExtension);

		UserDataManager.getInstance().fetchLoginData(miExtension, new LoginDataListener() {
			@Override
			public void onLoginDataFailed(int errorCode, final String did) {
				// Every server failure is reported with CODE_LOGIN_OAUTH_FAILED, whatever
				// errorCode the server gave.
				listener.onUserLoginFailed(channelId,
						51002, Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED);
			}

			@Override
			public void onLoginDataSuccess(int errorCode, JSONObject result, final String extra) {
				// A response without appid or userId counts as a failure even though the request
				// succeeded.
				if (result == null || result.isNull("appid") ||
						result.isNull("userId")) {
					listener.onUserLoginFailed(channelId,
							51002, Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED);
				} else {
					if (channelId == Constants.USER_SIGN_IN_PHONE) {
						String mobile = result.optString("mobile");
						// Unlike autoLogin, the mobile value is saved here even when it is empty.
						SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
					}
					MiGameUser user = new MiGameUser(channelId, result);
					// The token is stored before the listener runs, so success handlers can rely
					// on it.
					MiToken.parse(result);
					listener.onUserLoginSuccess(channelId, 51001,
							Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS,
							user);
				}

			}
		});
	}

	/**
	 * 渠道登录结果反馈
	 *
	 * @param activity
	 * @param channelId
	 * @param loginCallback
	 */
	public void getChannelResult(Activity activity, int channelId,
								 OnLoginUserCallback loginCallback) {
		Log.d("MiGameSDK", "UserProxy getChannelResult");

		// As in acquireChannelUser, an unknown channel is only logged and loginCallback is never
		// called.
		Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
		if (!userPlugins.containsKey(channelId)) {
			Log.e("MiGameSDK", "please check the channelId maybe not correct");
			return;
		}
		IUser user = userPlugins.get(channelId);

		user.login(activity, loginCallback);
	}

	/**
	 * 用户主动打开用户中心界面
	 *
	 * @param activity
	 */
	public void openUserCenter(Activity activity) {
		// The user center opens only when the saved flag is set and a channelId was saved; an
		// empty Bundle is passed as EXTRA_DATA.
		boolean isLogin =
				SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
		int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
		if (isLogin && channelId != -1) {
			Bundle data = new Bundle();
			Intent intent = new Intent(activity, UserCenterActivity.class);
			intent.putExtra("EXTRA_DATA", data);
			activity.startActivity(intent);
			Analytics.track(BeanFactory.createView("165.56.0.1.2462"));
		} else {
			Log.d("MiGameSDK", "please login user first");
		}

	}

	/**
	 * 用户主动打开绑定页面
	 *
	 * @param activity
	 * @param requestCode
	 */
	public void linkUser(Activity activity, int requestCode, Bundle data) {
		// Uses the same saved login check as openUserCenter. The requestCode goes both into the
		// intent and to startActivityForResult, so the result comes back to the calling activity
		// under that code.
		boolean isLogin =
				SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
		int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
		if (isLogin && channelId != -1) {
			MiGameSdk.getInstance().onVisitorAcquireUserStart(activity);
			Intent intent = new Intent(activity, UserActivity.class);
			intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_ACQUIRE_VIEW);
			intent.putExtra("acquire_code", requestCode);
			intent.putExtra("extra_data", data);
			activity.startActivityForResult(intent, requestCode);
			Analytics.track(BeanFactory.createView("165.57.0.1.2463"));

		} else {
			Log.e("MiGameSDK", "sdk user is not login,can not deal with link user command");
		}

	}

	/**
	 * 某一位置用户主动触发登录
	 *
	 * @param activity
	 * @param channelId
	 * @param extra
	 */
	public void loginVisitor(Activity activity, int channelId, String extra) {
		// A null activity or extra is rejected before the channel is checked.
		if (activity == null || extra == null) {
			Log.e("MiGameSDK", "argument activity or visitorId is null!!!");
			return;
		}
		// The channel is compared as a string against getLoginTypes, and a listed channel is
		// refused as a visitor login.
		if (MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(channelId))) {
			Log.e("MiGameSDK", "visitor type can not be current!!!");
			return;
		}
		MiGameSdk.getInstance().onLoginVisitor(activity, channelId, extra);
	}

	/**
	 * Every plugin receives the result, so each plugin must ignore request codes that are not its
	 * own.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MiGameSDK", "UserProxy onActivityResult -->" + requestCode);
		Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
		Iterator<Map.Entry<Integer, IUser>> iterator = userPlugins.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, IUser> entry = iterator.next();
			IUser user = entry.getValue();
			user.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Removing the pending WAIT and FINAL messages keeps an in-flight result from ever reaching
	 * MiGameSdk; CHANGE then dismisses the loading fragment and reopens the login view.
	 */
	public void deliverUserChangeMessager() {
		myHandler.removeMessages(MSG_WAIT_RESULT);
		myHandler.removeMessages(MSG_FINAL_RESULT);
		myHandler.sendMessage(myHandler.obtainMessage(MSG_CHANGE_RESULT));
		Analytics.track(BeanFactory.createClick("165.54.2.1.2513"));
	}

	/**
	 * Non-success states are reported at once. A visitor success is also reported at once when
	 * quiet tourist login is on. Any other success is delayed through the Handler, e.g. a phone
	 * login success shows the loading fragment, is reported 2250 ms later, and the fragment closes
	 * 250 ms after that.
	 */
	public void deliverUserResult(int userState, int errorCode, MiGameUser user) {
		if (userState != 51001) {
			MiGameSdk.getInstance().onLoginAuthFinished(userState, errorCode, user);
		} else {
			if (user != null && Constants.isVisitor(user.getChannelId())
					&& MiGameSdk.getInstance().isNeedTouristLoginQuietly()) {
				MiGameSdk.getInstance().onLoginAuthFinished(userState, errorCode, user);
			} else {
				myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT, userState, errorCode
						, user));
			}

		}
	}


	/**
	 * The fragment is created once, cannot be cancelled by the user, and is added through the SDK
	 * context's FragmentManager.
	 */
	private void showLoading() {
		if (mLoadingFragment == null) {
			mLoadingFragment = new UserLoadingFragment();
			mLoadingFragment.setCancelable(false);
		}
		FragmentManager fm = MiGameSdk.getInstance().getContext()
				.getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();

		// If the fragment is already added, the transaction begun above is left uncommitted, so it
		// is never added twice.
		if (mLoadingFragment.isAdded()) {
			return;
		}
		transaction.add(mLoadingFragment, "mi_loading");
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state, at the cost of that state not recording the fragment.
		transaction.commitAllowingStateLoss();
	}

	class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case MSG_WAIT_RESULT:
					// The message being handled has already left the queue, so this is true only
					// when another WAIT is queued behind it; this one is then dropped.
					if (myHandler.hasMessages(MSG_WAIT_RESULT)) {
						Log.e("MiGameSDK", "Login message is processing please wait for result");
						break;
					}
					showLoading();
					// Resends the same state, error code and user as FINAL after 2250 ms, while
					// the loading fragment stays up.
					myHandler.sendMessageDelayed(myHandler.obtainMessage(
							MSG_FINAL_RESULT, msg.arg1, msg.arg2, msg.obj), 2250);

					break;
				case MSG_FINAL_RESULT:

					MiGameUser miGameUser = (MiGameUser) msg.obj;
					MiGameSdk.getInstance().onLoginAuthFinished(msg.arg1, msg.arg2,
							miGameUser);
					int state = msg.arg2;
					if (mLoadingFragment != null) {
						// With no user, 100 is passed in place of a channel id so the fragment can
						// still refresh its content.
						if (miGameUser == null) {
							mLoadingFragment.refreshLoadingContent(100,
									state);
						} else {
							mLoadingFragment
									.refreshLoadingContent(miGameUser.getChannelId(), state);
						}
					}

					// Removing any earlier LOADING_FINISH leaves only one dismissal pending, 250
					// ms after the newest result.
					myHandler.removeMessages(MSG_LOADING_FINISH);
					myHandler.sendEmptyMessageDelayed(MSG_LOADING_FINISH, 250);

					break;
				case MSG_LOADING_FINISH:
					if (mLoadingFragment != null) {
						mLoadingFragment.dismissAllowingStateLoss();
						mLoadingFragment = null;
					}
					super.dispatchMessage(msg);
					break;
				case MSG_CHANGE_RESULT:

					if (mLoadingFragment != null) {
						mLoadingFragment.dismissAllowingStateLoss();
						mLoadingFragment = null;
					}
					// The SDK context is passed as the Activity that loginUser uses to start the
					// login screen.
					loginUser(MiGameSdk.getInstance().getContext());

					break;

				default:
					super.dispatchMessage(msg);
					break;

			}
		}

	}

}
