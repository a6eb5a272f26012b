// Stand-in for the ads consent SDK: the user's ad consent choice.
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED,
    UNKNOWN
}
