/*
 * Once per process, sets the feed and image base URLs from string resources and initialises the
 * shared ImageLoader with its default configuration. It also creates one interstitial ad and loads
 * it. The two show methods both show that same ad, so they must not run before onCreate, while
 * interstitialAd is still null.
 */
package belrenor.railingdesignideas.free.activity;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import belrenor.railingdesignideas.free.R;

public class MainApplication extends Application {

    /** Where the feed pages and the image files are fetched from: string settings, which a run may set. */
    public static String feedBaseUrl;
    public static String imageBaseUrl;

    /**
     * The one ad that both show methods use. Nothing here reloads it after it has been shown.
     */
    private static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        feedBaseUrl = getString(R.string.feed_base_url);
        imageBaseUrl = getString(R.string.image_base_url);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showSwipeAd() {
        interstitialAd.show();
    }

    public static void showDownloadAd() {
        interstitialAd.show();
    }
}
