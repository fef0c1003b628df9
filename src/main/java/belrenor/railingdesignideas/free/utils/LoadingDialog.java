package belrenor.railingdesignideas.free.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal dialog with a spinner and a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
