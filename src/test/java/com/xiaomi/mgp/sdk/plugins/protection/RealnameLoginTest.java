/*
 * Robolectric tests of the real-name check at login and the real-name pages, each built on a new
 * Fixture. The tests cover form validation, success, and the cookie set on the management page.
 * They also cover skipping the form once verified, asking again when the record is marked expired,
 * and the guardian steps for a child. Declining or closing gives 51002, a refused number shows a
 * failure dialog, and a pending review passes. A linked visitor who closes the form is logged out
 * with 51013.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The real-name check at login (RealnameProxy.verifyUserRealname, scene 1) and the real-name pages. */
@RunWith(RobolectricTestRunner.class)
public class RealnameLoginTest {

	/**
	 * Identity number that the server accepts as an adult; HeartbeatTest uses it as well.
	 */
	static final String ADULT = "11010519491231002X";

	@Test
	public void newUserIsVerifiedThenPassesAndSeesItsRealName() {
		Fixture f = new Fixture();
		// Opened before any login, so the page is refused with a toast.
		RealnameManager.getInstance().openRealnameManagementPage(f.game);
		assertEquals("游客账户不支持实名制查看,请绑定账号后再试", ShadowToast.getTextOfLatestToast());
		f.signIn("u1");
		Fixture.click(R.id.btn_apply_accepted);
		Dialog auth = Fixture.dialog(R.id.et_user_name);
		// Both links on the form open web pages; nextPage consumes each started intent so the next
		// check sees the following page.
		auth.findViewById(R.id.tv_auth_for_rules).performClick();
		assertEquals("getRealnameNoticePage", f.nextPage());
		auth.findViewById(R.id.tv_auth_for_help).performClick();
		assertEquals("getRealnameGuardPage", f.nextPage());

		// A name in Latin letters gets the name-check toast.
		Fixture.submit("Tom", ADULT);
		assertEquals("请检查姓名输入是否正确", ShadowToast.getTextOfLatestToast());
		// This number differs from ADULT only in its last character and gets the number-check
		// toast; neither failed submit reports a login result.
		Fixture.submit("张三", "110105194912310021");
		assertEquals("请检查身份证号输入是否正确", ShadowToast.getTextOfLatestToast());
		assertNull(f.listener.loginCode);

		Fixture.submit("张三", ADULT);
		assertEquals(51001, f.awaitLogin());
		assertFalse(auth.isShowing());
		assertEquals("实名制认证成功", ShadowToast.getTextOfLatestToast());

		RealnameManager.getInstance().openRealnameManagementPage(f.game);
		TestSupport.waitFor("page", () -> shadowOf(f.game).peekNextStartedActivity() != null);
		WebviewActivity page = TestSupport.open(f.game);
		String url = f.server.baseUrl() + "/getRealnameManagementPage";
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_webview_content)).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(url);
		// The management page gets a cookie holding the verified name, the number and isChild=0;
		// the cookie text is the failure message.
		assertTrue(cookie, cookie.contains("name=张三") && cookie.contains("certifino=" + ADULT) && cookie.contains("isChild=0"));

		// verified now: the next login passes without a dialog
		int shown = ShadowDialog.getShownDialogs().size();
		f.signIn("u1");
		assertEquals(51001, f.awaitLogin());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// expired: the form asks again, saying so
		f.server.set("realnameExpired", true);
		f.signIn("u1");
		auth = Fixture.dialog(R.id.et_user_name);
		assertEquals("您的实名信息已过期", ((TextView) auth.findViewById(R.id.tv_auth_title)).getText().toString());
		assertTrue(auth.findViewById(R.id.tv_auth_expired_tips).isShown());
		// Cleared before resubmitting so the server accepts the new answer.
		f.server.set("realnameExpired", false);
		Fixture.submit("张三", ADULT);
		assertEquals(51001, f.awaitLogin());
	}

	@Test
	public void childUnder14NeedsTheGuardian() {
		Fixture f = new Fixture();
		f.signIn("kid");
		Fixture.click(R.id.btn_apply_accepted);
		Fixture.submit("李小四", Fixture.idOfAge(10));
		// After a child's submission a further dialog is accepted and the minor limits dialog
		// appears; cancelling it asks for the form again.
		Fixture.click(R.id.btn_apply_accepted);
		Fixture.click(R.id.tv_minor_limits_cancel);
		assertEquals("请重新填写实名制信息", ShadowToast.getTextOfLatestToast());
		Fixture.submit("李小四", Fixture.idOfAge(10));
		Fixture.click(R.id.btn_apply_accepted);
		Fixture.click(R.id.tv_minor_limits_confirm);
		assertEquals(51001, f.awaitLogin());
	}

	@Test
	public void decliningOrClosingDeniesTheLogin() {
		Fixture f = new Fixture();
		f.signIn("u2");
		// Two declines, as the first decline brings up a second dialog that must also be declined
		// before the login is denied.
		Fixture.click(R.id.btn_apply_decline);
		Fixture.click(R.id.btn_apply_decline);
		assertEquals(51002, f.awaitLogin());

		f.signIn("u2");
		Fixture.click(R.id.btn_apply_accepted);
		Fixture.click(R.id.iv_auth_close);
		assertEquals(51002, f.awaitLogin());
	}

	@Test
	public void refusedNumberShowsTheFailureAndPendingReviewPasses() {
		Fixture f = new Fixture();
		f.signIn("u3");
		Fixture.click(R.id.btn_apply_accepted);
		// The number has fewer digits than a full one; the server refuses it and a failure dialog
		// shows the entered name.
		Dialog auth = Fixture.submit("王五", "110105491231002");
		Dialog failed = Fixture.dialog(R.id.tv_auth_failed_retry);
		assertEquals("姓名：王五", ((TextView) failed.findViewById(R.id.tv_auth_user_name)).getText().toString());
		Fixture.click(R.id.tv_auth_failed_retry);
		// Retry closes only the failure dialog; the form stays open and no login result has been
		// reported.
		assertFalse(failed.isShowing());
		assertTrue(auth.isShowing());
		assertNull(f.listener.loginCode);

		f.server.set("realnamePending", true);
		Fixture.submit("王五", ADULT);
		Fixture.click(R.id.tv_auth_pending_confirm);
		assertEquals(51001, f.awaitLogin());
	}

	@Test
	public void linkedVisitorWhoClosesTheFormIsLoggedOut() {
		Fixture f = new Fixture();
		MiGamePlatform.getInstance().loginVisitor(f.game, 101, "cp-9");
		// Waits for the visitor login to store realname_reg_status 3 before starting the link.
		TestSupport.waitFor("visitor", () -> SharedPreferencesUtil.getInstance().getInt("realname_reg_status", -1) == 3);
		MiGamePlatform.getInstance().linkUser(f.game);
		TestSupport.waitFor("link screen", () -> shadowOf(f.game).peekNextStartedActivity() != null);
		UserActivity screen = TestSupport.open(f.game);
		RecyclerView rows = screen.findViewById(R.id.migame_recycler_view);
		TestSupport.waitFor("rows", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		GameListener.phoneLogin(screen, f.server, "13800000009");
		TestSupport.waitFor("linked", () -> screen.isFinishing());
		// The finished link screen's result is passed to the SDK with request code 51804, the code
		// the link screen is started with.
		MiGameSdk.getInstance().onActivityResult(51804, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		TestSupport.waitFor("link result", () -> f.listener.linkCode != null);
		// Telling the SDK the game finished linking the visitor is what brings up the real-name
		// form checked below.
		f.listener.linkCallback.onVisitorLinkFinished(true, "cp-9");

		Fixture.click(R.id.btn_apply_accepted);
		Fixture.click(R.id.iv_auth_close);
		TestSupport.waitFor("logout", () -> f.listener.logoutCode != null);
		assertEquals(51013, (int) f.listener.logoutCode);
	}
}
