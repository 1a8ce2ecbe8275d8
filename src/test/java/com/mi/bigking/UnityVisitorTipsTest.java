/*
 * Tests the visitor tips page end to end. With the server's tip time set to one minute, a tourist
 * login starts the visitor counter, and advancing the main looper by a minute opens the tips page.
 * The page's link opens the bind screen, whose phone bind reaches Unity and clears the stored
 * visitor flag.
 */
package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.VisitorCounterService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class UnityVisitorTipsTest extends UnityTestBase {

    /** The game's activity passes no results on: the tips page's bind still reaches Unity. */
    @Test
    public void theTipsPageBindsTheTourist() throws Exception {
        server.set("visitorTipMinutes", "1");
        UnityCallMethod.InitMiSDK("CN", 1);
        await("MiInitResult");
        UnityCallMethod.MiTouristLogin();
        String uid = await("MiLoginResult").getString("uid");
        // The clock is advanced only once the counter runs and has a task scheduled; otherwise the
        // minute would pass with nothing to fire.
        TestSupport.waitFor("visitor counter", () -> VisitorCounterService.get().isRunning()
                && !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
        // Sixty seconds of looper time matches the one-minute tip setting.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        TestSupport.waitFor("tips page", () -> shadowOf(game).peekNextStartedActivity() != null);
        // The link is looked up under the tips page's decor view, and clicking it starts the bind
        // screen from the game.
        click(TestSupport.open(game).getWindow().getDecorView(), R.id.btn_visitor_link);

        JSONObject bound = bindFrom(TestSupport.open(game), true);
        assertEquals(31001, bound.getInt("resultCode"));
        assertEquals(uid, bound.getString("cuserid"));
        // The default of true makes the wait fail while isVisitor is missing; it passes only once
        // the stored flag is false.
        TestSupport.waitFor("bound login", () -> !SharedPreferencesUtil.getInstance().getBoolean("isVisitor", true));
    }
}
