// Stands in for the social service of share channel 1009 (osdk_plugins.json names it, SHARE_TYPES
// lists it). A share ends as when the player closes the share page (53003), unless a test's own
// call sets the next one: StandInShare.setNext(StandInShare.SHARED) (53001) or setNext(FAILED) (53002).
package standin;

import android.app.Activity;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;

public class StandInShare implements IShare {

    public static final int CLOSED = 53003;
    public static final int FAILED = 53002;
    public static final int SHARED = 53001;

    private static int next = CLOSED;

    /** What the next share does (CLOSED, FAILED or SHARED); later ones are closed again. */
    public static void setNext(int result) {
        next = result;
    }

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
    }

    @Override
    public void share(Activity activity, MiGameShareParams params, ShareProxy.OnShareListener listener) {
        int result = next;
        next = CLOSED;
        listener.onShareFinished(result, result == SHARED ? "shared" : result == FAILED
                ? "the share service refused the share" : "the player closed the share page");
    }
}
