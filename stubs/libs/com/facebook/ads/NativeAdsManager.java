// Stand-in for the Audience Network ad service: hands out numbered test native ads without any network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    private final int numAdsRequested;
    private Listener listener;
    private boolean loaded;
    private int nextIndex;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the Audience Network SDK, which requests ads over the network, this stub only posts
     * onAdsLoaded and never reports an error.
     */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public NativeAd nextNativeAd() {
        if (numAdsRequested <= 0) {
            return null;
        }
        NativeAd ad = new NativeAd("Test ad " + (nextIndex + 1));
        nextIndex = (nextIndex + 1) % numAdsRequested;
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
