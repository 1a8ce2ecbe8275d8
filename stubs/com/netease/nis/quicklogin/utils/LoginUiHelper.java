// Stand-in for the NetEase one-key login SDK's LoginUiHelper; only its CustomViewListener is used.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
