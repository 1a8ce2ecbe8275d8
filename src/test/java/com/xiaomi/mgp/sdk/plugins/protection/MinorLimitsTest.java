/*
 * Robolectric tests of a 15-year-old's limits. The GameServer's daily minutes and clock settings
 * decide which ProtectionActivity page appears after each minute report. The time and night
 * warnings only close their page; the out-of-time and forbidden-hours pages stop
 * MinorReportService and finish the game. A payment over the minor's limit shows a failure page,
 * and the pay result still arrives when the real-name link is followed from it.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A minor's play time: MinorReportService reports each minute, the server's fatigue status shows its page. */
@RunWith(RobolectricTestRunner.class)
public class MinorLimitsTest {

	/**
	 * Waits for the started page and asserts its title and description before handing it back.
	 */
	private static ProtectionActivity page(Fixture f, String title, String desc) {
		TestSupport.waitFor("protection page", () -> shadowOf(f.game).peekNextStartedActivity() != null);
		ProtectionActivity page = TestSupport.open(f.game);
		assertEquals(title, ((TextView) page.findViewById(R.id.tv_protection_result)).getText().toString());
		assertEquals(desc, ((TextView) page.findViewById(R.id.tv_protection_desc)).getText().toString());
		return page;
	}

	/**
	 * Counts the minute reports in the server's call log.
	 */
	private static long reports(Fixture f) {
		return f.server.calls().stream().filter(c -> c.equals("updateMinorStateUrl")).count();
	}

	@Test
	public void warningsLetPlayGoOnAndSleepTimeExits() {
		Fixture f = new Fixture("minorDailyMinutes", 11);
		assertEquals(51001, f.signInVerified("teen", "赵小六", Fixture.idOfAge(15)));
		// With an 11-minute daily limit, the first report right after login leaves 10 minutes.
		ProtectionActivity page = page(f, "累了吧，请合理安排游戏时间", "今日剩余游戏时间 10 分钟");
		assertEquals(1, reports(f));
		page.findViewById(R.id.tv_protection_realname).performClick();
		assertTrue(page.isFinishing());
		assertEquals("getRealnameManagementPage", f.nextPage());

		// The server's clock is moved near night, so the next minute's report returns the night
		// warning.
		f.server.set("minorClock", "21:55");
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		page = page(f, "夜深了，请合理安排游戏时间", "22:00 起为未成年人禁止游戏时段");
		assertEquals(2, reports(f));
		page.findViewById(R.id.btn_protection_confirm).performClick();
		assertTrue(page.isFinishing());
		// The warning's confirm only closes the page; the game keeps running.
		assertFalse(f.game.isFinishing());

		f.server.set("minorClock", "23:00");
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		page = page(f, "好好休息，才能健康成长哦", "当前为未成年人禁止游戏时段（22:00-08:00）");
		// The forbidden-hours page stops the report service before the user answers.
		assertFalse(MinorReportService.get().isRunning());
		page.findViewById(R.id.btn_protection_confirm).performClick();
		assertTrue(f.game.isFinishing());
	}

	@Test
	public void outOfTimeExits() {
		Fixture f = new Fixture("minorDailyMinutes", 2);
		assertEquals(51001, f.signInVerified("teen", "赵小六", Fixture.idOfAge(15)));
		// Back on the time warning leaves the game running; with 1 minute left the next report
		// ends play.
		page(f, "累了吧，请合理安排游戏时间", "今日剩余游戏时间 1 分钟").onBackPressed();
		assertFalse(f.game.isFinishing());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		ProtectionActivity page = page(f, "请您休息一下，注意保护眼睛哦", "今日游戏时间已用完");
		assertFalse(MinorReportService.get().isRunning());
		page.findViewById(R.id.btn_protection_confirm).performClick();
		assertTrue(f.game.isFinishing());
	}

	@Test
	public void purchaseOverTheLimitEndsAlsoWhenTheRealNameIsOpened() {
		Fixture f = new Fixture();
		assertEquals(51001, f.signInVerified("teen", "赵小六", Fixture.idOfAge(15)));
		MiGameOrder order = new MiGameOrder();
		order.setProductId("gem60");
		order.setMoney("6000");
		MiGamePlatform.getInstance().pay(f.game, order);
		// The order is refused locally and shows the failure page; following its real-name link
		// still ends the payment with result 52002.
		page(f, "支付失败", "亲爱的玩家,您还未满16周岁根据国家规定每笔消费不能超过50元哦").findViewById(R.id.tv_protection_realname).performClick();
		assertEquals("getRealnameManagementPage", f.nextPage());
		TestSupport.waitFor("pay result", () -> f.payCode != null);
		assertEquals(52002, (int) f.payCode);
	}
}
