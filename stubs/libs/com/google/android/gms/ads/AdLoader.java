// Stand-in for the AdMob ad service: delivers numbered test native ads without any network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /**
     * Always delivers exactly maxNumberOfAds test ads and never calls onAdFailedToLoad, while the
     * real loader may return fewer or fail.
     */
    public void loadAds(AdRequest request, final int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeAdListener != null) {
                for (int i = 1; i <= maxNumberOfAds; i++) {
                    nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test ad " + i));
                }
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) {
            this.nativeAdListener = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            this.adListener = l;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
