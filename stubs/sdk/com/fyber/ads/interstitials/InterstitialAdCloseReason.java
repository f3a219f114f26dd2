/* Stand-in for Fyber's interstitial close reasons (not available here). */
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUserClickedOnAd, ReasonUserClosedAd, ReasonError, ReasonUnknown
}
