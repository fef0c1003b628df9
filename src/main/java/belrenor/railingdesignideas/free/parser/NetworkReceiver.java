/*
 * Shows the no-internet toast each time a broadcast arrives while no network is connected. It
 * checks the context given at construction, not the one the broadcast passes in. That context must
 * therefore stay usable for as long as the receiver is registered.
 */
package belrenor.railingdesignideas.free.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import belrenor.railingdesignideas.free.utils.AppUtils;

/**
 * Registered for CONNECTIVITY_ACTION: shows the no-internet message when the network is gone.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private final Context context;

    public NetworkReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showNoInternetMessage(context);
        }
    }
}
