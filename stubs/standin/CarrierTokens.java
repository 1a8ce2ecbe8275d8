// Stands in for the carriers' one-key login back end (the service that turns a carrier token,
// obtained on the phone by the ShanYan / NetEase one-key SDKs, back into the SIM's phone number).
// The carrier stand-ins call issue(number); the game-server stand-in calls number(token).
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CarrierTokens {

    private static final Map<String, String> NUMBERS = new ConcurrentHashMap<String, String>();

    /** A new one-time token for the phone number. */
    public static String issue(String number) {
        String token = "carrier-" + UUID.randomUUID().toString().replace("-", "");
        NUMBERS.put(token, number);
        return token;
    }

    /** The number the token was issued for, or null for an unknown (or already used) token. */
    public static String number(String token) {
        return token == null ? null : NUMBERS.remove(token);
    }
}
