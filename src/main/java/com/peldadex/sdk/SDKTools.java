/*
 * Static helpers: a manifest meta-data lookup, and a progress dialog that the user can't dismiss,
 * shown and hidden as a pair.
 */
package com.peldadex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKTools {

	/**
	 * A manifest meta-data value as text (a boolean or number value too), or null when absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				// String.valueOf turns a boolean true into "true" and an integer 3 into "3"; the
				// "true".equals checks elsewhere rely on this. Any lookup error also ends in null.
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ProgressDialog showProgressTip(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Not cancelable, so only hideProgressTip closes it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void hideProgressTip(ProgressDialog dialog) {
		// Handles a null dialog and skips one that is no longer showing, so calling it twice does
		// no harm.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
