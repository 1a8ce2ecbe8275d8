/*
 * Receives the yes-or-no answer of PeldaDexLoginController.checkTouristLogin.
 */
package com.peldadex.sdk;

public interface CanTouristLoginListener {
	void onTouristResult(boolean bCanLogin);
}
