package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): the one size the app uses.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
