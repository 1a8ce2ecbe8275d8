/*
 * Drives a guest login from an Activity in one of two modes, default or device-bound. Each public
 * entry point calls init, which checks the activity and the network, keeps a weak reference to the
 * activity and records the mode in PeldaDexSDK. It then asks PeldaDexLoginController whether guest
 * login is allowed, and the answer arrives through canlogin_listener. When guest login is not
 * allowed, that listener falls back to platform login or an error token; otherwise it runs the
 * private flow matching the stored mode. Both flows first hand over to platform login when a
 * non-guest XmToken exists, and they report the resulting UToken through onAuthResult.
 */
package com.peldadex.sdk.utils.tourist;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;

public class TouristUtil
{
    public static final String TAG = "PeldaDexSDK_TOURIST";
    private static TouristUtil mInstance = null;
    private WeakReference<Activity> mWrfActivity;
    /**
     * Shared by both entry points, this listener picks the flow from getTouristType, so it follows
     * whatever mode the latest successful init stored.
     */
    private CanTouristLoginListener canlogin_listener = new CanTouristLoginListener() {
		@Override
		public void onTouristResult(boolean bCanLogin) {
			Log.i(TAG,"CanTouristLogin call back:" + bCanLogin);
			if (!bCanLogin) {
				// When guest login is refused, platform login starts if the user plugin offers it;
				// otherwise an error token with code 18 is reported.
				if(isSupport(PLUGIN_METHOD_LOGIN)){
					PeldaDexPlatform.getInstance().login(mWrfActivity.get());
				}else{
					PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
				}
			}else{
				if(PeldaDexSDK.getInstance().getTouristType() == TouristType.DEFAULT)
				{
					touristLogin();
				}else
				{
					touristLoginForDevice();
				}
			}
		}
	};

    private static final String PLUGIN_METHOD_GENERATEVISITOR = "generateVisitor";
    private static final String PLUGIN_METHOD_LOGIN = "login";

    private TouristUtil()
    {
    }

    /**
     * Returns true, after starting platform login, only when a token exists that is not a guest
     * account and the plugin supports login. Callers must then stop so that a guest login is not
     * started as well.
     */
    private boolean defaultLoginCheck()
    {
        XmToken token = XmToken.getInstance();
        if(token!=null
        	&& !token.isTouristAccount()
        	&& isSupport(PLUGIN_METHOD_LOGIN))
		{
			Log.i(TAG, "TouristUtil defaultLoginCheck true");
            PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            return true;
		}
        Log.i(TAG, "TouristUtil defaultLoginCheck false");
        return false;
    }

    /**
     * Every token, including null, goes to onAuthResult first. generateVisitor runs only
     * afterwards, and only for a successful token when the plugin supports it.
     */
    private void defaultTouristLogin()
    {
    	Log.i(TAG, "TouristUtil defaultTouristLogin");
        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),
                new TouristLoginTask.OnLoginFinishedListener() {
                    @Override
                    public void onResult(UToken uToken)
                    {
                        PeldaDexSDK.getInstance().onAuthResult(uToken);
                        if(uToken != null && uToken.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR))
                        {
                        	Log.i(TAG, "touristLogin generateVisitor");
                        	PeldaDexUser.getInstance().generateVisitor();
                        }
                    }
                });
    }

    public static TouristUtil getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TouristUtil();
        }

        return mInstance;
    }

    /**
     * Device mode needs a non-empty Android ID from DeviceUtils; an empty or null value counts as
     * missing.
     */
    private boolean hasDeviceInfo()
    {
        return !TextUtils.isEmpty(DeviceUtils.sAndroidId);
    }

    private boolean isSupport(String methodName)
    {
        return PeldaDexUser.getInstance().isSupport(methodName);
    }

    /**
     * Returns false early, leaving mWrfActivity and the tourist type from any earlier call
     * unchanged, and the caller then stops.
     */
    private boolean init(Activity act,TouristType type)
    {
        if (act == null)
        {
        	Log.i(TAG, "TouristUtil init context is null");
            return false;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(act))
        {
            // The failure is reported to the SDK's result listener with code 5 rather than through
            // onAuthResult.
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            Log.i(TAG, "TouristUtil init network is not available");
            return false;
        }

        // The weak reference lets the activity be collected, and the listener later calls get() on
        // it, which can then return null.
        mWrfActivity = new WeakReference<Activity>(act);
        Analytics.track(BeanFactory.createLogin("165.63.1.1.6656"));
        PeldaDexSDK.getInstance().setTouristType(type);
        return true;
    }

    public void touristLogin(final Activity act)
    {
    	Log.i(TAG, "touristLogin: begin");
        // init must succeed before the check, because the listener reads mWrfActivity and the
        // stored tourist type.
        if (!init(act,TouristType.DEFAULT))
        {
            return;
        }
        PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
    }

    private void touristLogin()
    {
    	Log.i(TAG, "TouristUtil touristLogin");
        if(defaultLoginCheck())
        {
            return;
        }

        defaultTouristLogin();
    }

    public void touristLoginForDevice(final Activity act)
    {
    	Log.i(TAG, "touristLoginForDevice: begin");
        // Same sequence as touristLogin, but init records the DEVICE mode, so the listener takes
        // the device flow.
        if (!init(act,TouristType.DEVICE))
        {
            return;
        }
        PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
    }

    private void touristLoginForDevice()
    {
    	Log.i(TAG, "TouristUtil touristLoginForDevice");

        // Without a device id the flow never reaches the server: platform login starts if it is
        // supported, and otherwise a token with code 31004 is reported.
        if(!hasDeviceInfo())
        {
            if(isSupport(PLUGIN_METHOD_LOGIN))
            {
            	Log.i(TAG, "TouristUtil no device id:login");
                PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            }
            else
            {
            	Log.i(TAG, "TouristUtil no device id:callback");
                PeldaDexSDK.getInstance().onAuthResult(new UToken(31004));
            }

            return;
        }

        // An existing non-guest token still takes precedence over a device-bound guest login.
        if(defaultLoginCheck())
        {
            return;
        }

        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),
                new TouristLoginTask.OnLoginFinishedListener() {
                    @Override
                    public void onResult(UToken uToken)
                    {
                    	// A null reply is replaced by a token with code -1 so the SDK still
                    	// receives a result.
                    	if(uToken == null){
                    		Log.i(TAG, "touristLoginForDevice request token is null");
                    		PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
                    		return;
                    	}
                        int code = uToken.getCode();
                        // 1002: the server asks for a regular login instead
                        if ( code != 1002 )
                        {
                            PeldaDexSDK.getInstance().onAuthResult(uToken);
                            if(uToken.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR))
                            {
                            	Log.i(TAG, "touristLoginForDevice generateVisitor 2");
                            	PeldaDexUser.getInstance().generateVisitor();
                            }
                        }
                        else
                        {
                            // If the plugin cannot log in, the 1002 token itself is reported so
                            // the caller is not left waiting.
                            if(isSupport(PLUGIN_METHOD_LOGIN))
                            {
                            	Log.i(TAG, "touristLoginForDevice login 2");
                                PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                                return;
                            }
                            PeldaDexSDK.getInstance().onAuthResult(uToken);
                        }
                        // Logged for every path except the two that returned above: the null token
                        // and the 1002 case that started platform login.
                        Log.i(TAG, "touristLoginForDevice onAuthResult:" + code);
                    }
                });
    }


}
