/*
 * Performs HTTP GETs for the app through one lazily created ApiClient. Each get starts a new
 * thread, reads the whole body, decodes it as UTF-8 and posts it to the main looper, where the
 * callback runs. Requests are neither queued nor cancelled, so two calls may answer in either
 * order. Any IOException, including an HTTP error status raised by openStream, only prints a
 * trace, and the callback never runs.
 */
package belrenor.railingdesignideas.free.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ApiClient {

    private static ApiClient instance;

    /**
     * The method is synchronized, so two threads asking at once get the same instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Fetches the URL off the main thread and hands its body to the callback on the main thread.
     * A failed fetch is printed and not handed on.
     */
    public void get(final String url, final ResponseCallback callback) {
        // Binding the handler to the main looper makes the callback run on the main thread,
        // whatever thread called get.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream input = new URL(url).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    // Decoding once after every byte is read keeps a UTF-8 character intact even
                    // when it is split across two 8192-byte reads.
                    final String response = body.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
