package belrenor.railingdesignideas.free.network;

/**
 * Receives the body of a fetched URL on the main thread.
 */
public interface ResponseCallback {

    void onResponse(String response);
}
