/*
 * Mirrors the game activity's lifecycle callbacks and onActivityResult; SDKActivityListener, for
 * one, leaves the lifecycle methods empty.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;

/**
 * The game activity's lifecycle and results, as MiGameSdk hands them on.
 */
public interface IGameActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
