// Stand-in for the Audience Network ad service: a native ad that only has a headline.
package com.facebook.ads;

public class NativeAd {

    private final String adHeadline;

    public NativeAd(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public String getAdHeadline() {
        return adHeadline;
    }
}
