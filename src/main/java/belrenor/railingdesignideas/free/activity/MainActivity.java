/*
 * Checks for a network, fetches page 1 of the feed for the category in the string resource name,
 * and refills the shared ImageParser.images list from it. It then starts SimpleImageActivity on
 * position 0 and finishes. When offline it shows the toast and finishes without fetching. The
 * fetch runs on ApiClient's worker thread and onResponse runs on the main thread. A fetch that
 * fails never reaches onResponse, so the launcher stays open and starts nothing.
 */
package belrenor.railingdesignideas.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import belrenor.railingdesignideas.free.R;
import belrenor.railingdesignideas.free.network.ApiClient;
import belrenor.railingdesignideas.free.network.ResponseCallback;
import belrenor.railingdesignideas.free.parser.ImageParser;
import belrenor.railingdesignideas.free.utils.AppUtils;

/**
 * The launcher: loads page 1 of the feed and opens the viewer on its first image.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showNoInternetMessage(this);
            finish();
            return;
        }
        // currentPage must be set before the URL is built, because the query string reads it.
        ImageParser.currentPage = 1;
        String url = MainApplication.feedBaseUrl + getResources().getString(R.string.name) + "?page=" + ImageParser.currentPage;
        ApiClient.getInstance().get(url, new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                // Clearing first leaves only page 1 even if earlier pages were appended in this
                // process. A page whose JSON fails to parse still opens the viewer, on an empty or
                // partial list.
                ImageParser.images.clear();
                new ImageParser(response).parse();
                startActivity(new Intent(MainActivity.this, SimpleImageActivity.class).putExtra("ImagePOS", 0));
                finish();
            }
        });
    }
}
