/*
 * Receives the exit call that exitSDK hands to the main-thread runner.
 */
package com.peldadex.sdk.platform;

public interface PeldaDexExitListener {
	void onGameExit();
}
