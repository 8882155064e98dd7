// Stand-in for the splash ad SDK (com.qq.e, not served): an ad service is not rebuilt. It has no
// ad to show and tells the listener so through onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        container.post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }
}
