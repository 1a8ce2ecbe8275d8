/*
 * Tests tourist login and binding through the bridge. With touristAllowed off, the tourist call
 * opens the login screen. With it on, the login comes back as a tourist, and its uid and channelId
 * are stored. bind asks the bridge to bind that uid and drives the bind screen, first closing it
 * and then binding by phone.
 */
package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

public class UnityTouristTest extends UnityTestBase {

    /** The account-bind screen, run from the activity the bridge starts; its result handed back. */
    private JSONObject bind(String uid, boolean phone) throws Exception {
        UnityCallMethod.MiBindTouristLogin(uid);
        // Opens the activity the bridge started, and bindFrom drives the bind screen from there.
        return bindFrom(TestSupport.open(game), phone);
    }

    @Test
    public void touristBecomesVisitorAndBindsAnAccount() throws Exception {
        UnityCallMethod.InitMiSDK("CN", 1);
        await("MiInitResult");
        server.set("touristAllowed", false);
        UnityCallMethod.MiTouristLogin();
        // getNextStartedActivity consumes the login screen's intent, so it is not taken for the
        // proxy in the bind steps.
        TestSupport.waitFor("login screen", () -> shadowOf(game).getNextStartedActivity() != null);
        server.set("touristAllowed", true);
        UnityCallMethod.MiTouristLogin();
        JSONObject login = await("MiLoginResult");
        assertEquals(4, login.getInt("resultCode"));
        assertEquals(1, login.getInt("isTouristAccount"));
        String uid = login.getString("uid");
        TestSupport.waitFor("visitor", () -> uid.equals(SharedPreferencesUtil.getInstance().getString("cpUserId")));
        // The wait above has already seen the uid stored, so channelId is read directly.
        assertEquals(100, SharedPreferencesUtil.getInstance().getInt("channelId", -1));

        JSONObject cancel = bind(uid, false);
        // Closing the bind screen gives 50002 and no uid.
        assertEquals(50002, cancel.getInt("resultCode"));
        assertFalse(cancel.has("uid"));

        JSONObject bound = bind(uid, true);
        assertEquals(31001, bound.getInt("resultCode"));
        // A phone bind returns a new uid and reports the tourist's uid as cuserid.
        assertNotEquals(uid, bound.getString("uid"));
        assertEquals(uid, bound.getString("cuserid"));
    }
}
