/*
 * Holds the app's fixed share and store texts and two helpers. The launcher and NetworkReceiver
 * use these helpers to test for a connected network and to tell the user when there is none.
 */
package belrenor.railingdesignideas.free.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppUtils {

    public static final String shareLink = "https://play.google.com/store/apps/details?id=belrenor.railingdesignideas.free";
    public static final String shareMessage = "Find railing designs for your home in this app: ";
    public static final String moreAppsUrl = "https://play.google.com/store/search?q=belrenor&c=apps";
    // placeholder: the app's privacy policy page is not known here
    public static final String privacyPolicyUrl = "https://example.com/privacy-policy";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means no active network and counts as offline. A network that exists but is
        // not yet connected also gives false.
        return info != null && info.isConnected();
    }

    public static void showNoInternetMessage(Context context) {
        // The tests match the start of this text, "No internet", so changing that prefix breaks
        // them.
        Toast.makeText(context, "No internet connection. Please check your network.", Toast.LENGTH_SHORT).show();
    }
}
