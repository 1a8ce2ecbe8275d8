/*
 * Common steps for the phone-login tests. start resets the cached token, sets the server's
 * subChannel, starts a game and waits until the login config file is written. The dialog helpers
 * read from and type into the latest dialog by view id, and askCode and smsLogin drive the phone
 * and code dialogs against the server. awaitLogin advances the looper clock until the listener
 * holds a result, and find searches a view tree depth first.
 */
package com.peldadex.sdk.module.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

/** The phone tests' common steps: the SDK set up for one loginConfig subChannel, and the dialogs' views. */
public final class PhoneScreens {
	/**
	 * Name of the system property the tests set to the SIM number and clear after each test.
	 */
	public static final String SIM = "standin.sim.number";

	private PhoneScreens() {
	}

	/** A game activity whose phone login module is initialised for the subChannel. */
	public static Activity start(GameServer server, GameListener listener, String subChannel) {
		// a token from an earlier test of the same JVM is unknown to this server
		MiToken.reset();
		// Set before GameListener.start, so it is already in place for the config the wait below
		// looks for.
		server.set("subChannel", subChannel);
		final Activity game = GameListener.start(server, listener);
		// Waits for .file_channels_config in the game's files directory, so the config is saved
		// before any login call. The looper is then idled to run callbacks posted meanwhile.
		TestSupport.waitFor("login config", () -> new File(game.getFilesDir(), ".file_channels_config").exists());
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Waits for the login result, which the loading screen holds back for 2.5 s of the clock. */
	public static void awaitLogin(GameListener listener) {
		TestSupport.waitFor("login result", () -> {
			// Each poll advances the main looper clock by 500 ms, so the 2.5 s hold passes after
			// about five polls without real waiting.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return listener.loginCode != null;
		});
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	public static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** Types the number into the phone dialog and asks for the code: the code dialog shows. */
	public static Dialog askCode(String mobile) {
		Dialog phone = dialog();
		type(phone, R.id.et_phone_input, mobile);
		phone.findViewById(R.id.btn_sign_in).performClick();
		// After the sign-in click, the latest dialog is the code dialog.
		return dialog();
	}

	/** Logs in by SMS code on the screen the code started from {@code from}, with a newly issued code. */
	public static void smsLogin(Activity from, GameServer server, GameListener listener, String mobile) {
		// The code present beforehand is kept so the wait can tell a newly issued code from an old
		// one for the same number.
		String before = server.verifyCode(mobile);
		// Clearing loginCode makes awaitLogin wait for this login's result rather than an earlier
		// one.
		listener.loginCode = null;
		TestSupport.open(from);
		Dialog code = askCode(mobile);
		// Waits for a code that is non-null and differs from the previous one.
		TestSupport.waitFor("code sent", () -> server.verifyCode(mobile) != null && !server.verifyCode(mobile).equals(before));
		// Only the code is typed; no confirm button is clicked before waiting for the result.
		type(code, R.id.mp_verifycode_edit, server.verifyCode(mobile));
		awaitLogin(listener);
	}

	/** The first view of that type under the root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root itself counts, so a root of the given type is returned at once. The method
		// returns null when no view matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			// Children are searched in index order, and a match inside one child's subtree wins
			// before later siblings are looked at.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
