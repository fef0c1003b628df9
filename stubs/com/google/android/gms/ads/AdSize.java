package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (the SDK is not served here); g is the banner size under
 * the name the app's code uses.
 */
public final class AdSize {

    public static final AdSize g = new AdSize();
}
