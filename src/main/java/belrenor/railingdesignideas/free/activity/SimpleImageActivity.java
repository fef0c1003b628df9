/*
 * Shows the shared image list in a full-screen swipe pager and lets the user download, share and
 * mark each image as a favourite. onCreate wires everything together. The pager reads
 * ImageParser.images through ImagePagerAdapter. A page listener counts moves in each direction to
 * toggle the banner and show timed swipe ads. Reaching the last image fetches the next feed page
 * through loadNextPage, which parses it and refreshes the adapter. Download and share build a .jpg
 * name from the current image's path and hand its URL to DownloadTask, which writes the file into
 * the app's folder on external storage; share waits for that task through the shareAfterDownload
 * flag. A network receiver lives from onResume to onPause.
 */
package belrenor.railingdesignideas.free.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import belrenor.railingdesignideas.free.R;
import belrenor.railingdesignideas.free.model.ImageItem;
import belrenor.railingdesignideas.free.network.ApiClient;
import belrenor.railingdesignideas.free.network.ResponseCallback;
import belrenor.railingdesignideas.free.parser.ImageParser;
import belrenor.railingdesignideas.free.parser.NetworkReceiver;
import belrenor.railingdesignideas.free.utils.AppUtils;
import belrenor.railingdesignideas.free.utils.FavoritesManager;
import belrenor.railingdesignideas.free.utils.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps per-screen navigation state. lastPosition gives the swipe direction, the step and ad
 * counters pace the banner and the swipe ads, and manualNavigation separates page loads started by
 * the next button from those started by swipes.
 */
public class SimpleImageActivity extends AppCompatActivity {


    private LinearLayout adContainer;
    private ImageView menuButton, backButton, downloadButton, shareButton, favouriteButton;
    private TextView nextButton, prevButton;
    /**
     * The pager's current item is the index into ImageParser.images that every button handler
     * uses.
     */
    ViewPager pager;
    public ImagePagerAdapter adapter;
    /**
     * Size of ImageParser.images taken just before a next page is requested; loadNextPage moves
     * the pager to pageCount - 1 once the response is parsed.
     */
    public int pageCount = 0;
    /**
     * Set by the download and share handlers and read later by DownloadTask, so these describe the
     * image that was current at the last click.
     */
    private String imageUrl, fileName;
    /**
     * downloadDir is created at the end of onCreate; downloadedFile is the current image's
     * expected file inside it, which the share path and onPostExecute hand out.
     */
    private File currentFile, downloadDir, downloadedFile;
    /**
     * Set only by the share button when the file is not yet on disk; onPostExecute reads and
     * clears it, so one download triggers at most one share.
     */
    boolean shareAfterDownload = false;
    private Uri shareUri;

    /**
     * True after the next button is used and false again on any touch of the pager; while true,
     * onPageSelected starts no page load and leaves that to the next button.
     */
    private boolean manualNavigation = false;
    private int lastPosition = 0;
    /**
     * Count moves in each direction since the banner last toggled; at 3, the next move in that
     * direction resets the count and flips the banner.
     */
    public int nextStepCount = 0;
    public int prevStepCount = 0;

    /**
     * Move counts at which the swipe ad is shown; each time one fires, its threshold grows by 4.
     */
    private int nextAdThreshold = 5;
    private int prevAdThreshold = 5;
    /**
     * Moves made so far in each direction, compared with the threshold before being incremented.
     */
    private int nextAdCount = 0;
    private int prevAdCount = 0;

    /**
     * Shown for 2 seconds before each swipe or download ad, then dismissed in the delayed
     * runnable.
     */
    private LoadingDialog adDialog;
    private FavoritesManager favoritesManager;
    /**
     * Created in onResume and unregistered in onPause, so it is registered only while the screen
     * is in the foreground.
     */
    private NetworkReceiver networkReceiver;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows; the flag hides
        // the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_simple_image);

        // Loads and saves the favourites list used by the heart button and by showFavouriteState.
        favoritesManager = new FavoritesManager();

        adDialog = new LoadingDialog(this, "Showing Ad...");

        adContainer = (LinearLayout) findViewById(R.id.ll_AdView);
        // The banner is built in code and placed inside ll_AdView, so toggling adContainer's
        // visibility hides or shows it.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adContainer.addView(mAdView);

        AdRequest request = new AdRequest.Builder()
                .build();
        mAdView.loadAd(request);

        menuButton = (ImageView) findViewById(R.id.iv_Menu);
        backButton = (ImageView) findViewById(R.id.iv_Back);
        nextButton = (TextView) findViewById(R.id.iv_Next);
        prevButton = (TextView) findViewById(R.id.iv_Privieus);
        downloadButton = (ImageView) findViewById(R.id.iv_Download);
        shareButton = (ImageView) findViewById(R.id.iv_Share);
        favouriteButton = (ImageView) findViewById(R.id.iv_Favourite);

        pager = (ViewPager) findViewById(R.id.pager);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter and showFavouriteState read ImageParser.images directly, so the list must
        // already hold the start position's image when this runs.
        adapter = new ImagePagerAdapter(this);

        pager.setAdapter(adapter);
        // The start position comes from the "ImagePOS" extra and defaults to 0. It is set before
        // the page listener is attached, so this first jump is no page change; the heart and the
        // direction start from it.
        pager.setCurrentItem(getIntent().getIntExtra("ImagePOS", 0));
        lastPosition = pager.getCurrentItem();
        showFavouriteState(lastPosition);
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Runs for each new selection, whether from a swipe, the next and prev buttons or
                // loadNextPage's setCurrentItem.
                showFavouriteState(i);

                // Direction comes from comparing with the previous page; an equal index changes no
                // counter.
                if (lastPosition > i) {
                    // Example: backward moves one to three raise the count to 3; the fourth finds
                    // 3, resets it and flips the banner, so the banner toggles every fourth
                    // backward move.
                    if (prevStepCount == 3) {
                        prevStepCount = 0;
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        } else {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        prevStepCount++;
                    }
                    // With the threshold starting at 5, the ad fires on the sixth backward move
                    // (count 5), then on the tenth (9), the fourteenth (13) and so on.
                    if (prevAdCount == prevAdThreshold) {
                        prevAdThreshold = prevAdThreshold + 4;
                        adDialog.show();
                        // The Handler is created on the main thread, so after 2000 ms the runnable
                        // dismisses the dialog and shows the ad there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adDialog.dismiss();
                                MainApplication.showSwipeAd();
                            }
                        }, 2000);
                    }
                    prevAdCount =  prevAdCount + 1;
                } else if (lastPosition < i) {
                    // Forward moves keep their own counters, paced the same way as backward ones.
                    if (nextStepCount == 3) {
                        nextStepCount = 0;
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        } else {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        nextStepCount++;
                    }
                    if (nextAdCount == nextAdThreshold) {
                        nextAdThreshold = nextAdThreshold + 4;
                        adDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adDialog.dismiss();
                                MainApplication.showSwipeAd();
                            }
                        }, 2000);
                    }
                    nextAdCount = nextAdCount + 1;
                }

                // Swiping onto the last loaded image starts a page load when the feed has more
                // pages. pageCount keeps the old size for loadNextPage; with 20 images, selecting
                // index 19 sets it to 20.
                if (!manualNavigation && i == ImageParser.images.size() - 1) {
                    pageCount = ImageParser.images.size();
                    if (ImageParser.totalPages > ImageParser.currentPage) {
                        // The page number is raised before the request because loadNextPage puts
                        // currentPage into the URL.
                        ImageParser.currentPage += 1;
                        loadNextPage();
                    }
                }
                // Saved last so the next call can tell its direction.
                lastPosition = i;
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(SimpleImageActivity.this, menuButton);
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.rateusmenu:
                                // The market: scheme opens the store app; if no activity handles
                                // it, the catch retries with the store's web address.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;
                            case R.id.more:
                                Uri uri = Uri.parse(AppUtils.moreAppsUrl);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                break;
                            case R.id.privacy:
                                Uri uri1 = Uri.parse(AppUtils.privacyPolicyUrl);
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri1);
                                startActivity(myIntent);
                                break;
                            // Shares the app's link text only; no image stream is attached.
                            case R.id.share:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.shareMessage + AppUtils.shareLink);
                                intent.setType("image/*");
                                startActivity(Intent.createChooser(intent, "Share Using"));
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only the no-internet message is shown.
                if (AppUtils.isNetworkAvailable(SimpleImageActivity.this)) {
                    imageUrl = MainApplication.imageBaseUrl + ImageParser.images.get(pager.getCurrentItem()).imagePath;
                    currentFile = new File(imageUrl);
                    // The name is the URL's last path segment with its extension swapped for .jpg,
                    // since DownloadTask always writes JPEG; for example, a path ending in
                    // rail12.png gives rail12.jpg.
                    fileName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf(".")) + ".jpg";
                    downloadedFile = new File(downloadDir, fileName);
                    // An existing file skips the download, but the ad dialog, the toast and the
                    // download ad still run.
                    if (downloadedFile.exists()) {
                        adDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adDialog.dismiss();
                                Toast.makeText(SimpleImageActivity.this, "Image is Already Downloaded. Please check it in Downloads", Toast.LENGTH_SHORT).show();
                                MainApplication.showDownloadAd();
                            }
                        }, 2000);
                    } else {
                        adDialog.show();
                        // The download is queued only after the 2-second dialog, and the download
                        // ad is requested right after it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adDialog.dismiss();
                                new DownloadTask().execute(new String[]{imageUrl});
                                MainApplication.showDownloadAd();
                            }
                        }, 2000);
                    }
                } else {
                    AppUtils.showNoInternetMessage(SimpleImageActivity.this);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(SimpleImageActivity.this)) {
                    imageUrl = MainApplication.imageBaseUrl + ImageParser.images.get(pager.getCurrentItem()).imagePath;
                    currentFile = new File(imageUrl);
                    fileName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf(".")) + ".jpg";
                    downloadedFile = new File(downloadDir, fileName);
                    // A saved file is shared at once; otherwise the flag makes DownloadTask's
                    // onPostExecute share it if the write succeeds.
                    if (downloadedFile.exists()) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_TEXT, AppUtils.shareMessage + AppUtils.shareLink);
                        // From API 23 the file goes out through FileProvider with the package name
                        // as authority; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= 23) {
                            shareUri = FileProvider.getUriForFile(SimpleImageActivity.this, "belrenor.railingdesignideas.free", downloadedFile);
                        } else {
                            shareUri = Uri.fromFile(downloadedFile);
                        }
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                        startActivity(Intent.createChooser(share, "Share Image using"));
                    } else {
                        // Unlike the download button, this path shows no ad dialog before
                        // downloading.
                        shareAfterDownload = true;
                        new DownloadTask().execute(new String[]{imageUrl});
                    }
                } else {
                    AppUtils.showNoInternetMessage(SimpleImageActivity.this);
                }
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart's current drawable decides the action: comparing constant states tells
                // whether ic_unfavorite is showing, so the icon itself carries the favourite state
                // between clicks.
                if (favouriteButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_unfavorite).getConstantState()) {
                    ImageItem item = ImageParser.images.get(pager.getCurrentItem());
                    // A null list is treated as empty, and the whole list is saved back after the
                    // item is appended.
                    ArrayList<ImageItem> favorites = favoritesManager.getFavorites(SimpleImageActivity.this);
                    if (favorites == null) {
                        favorites = new ArrayList<>();
                    }
                    favorites.add(item);
                    favoritesManager.saveFavorites(SimpleImageActivity.this, favorites);
                    Toast.makeText(SimpleImageActivity.this, getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                    favouriteButton.setImageResource(R.drawable.ic_favorite);
                } else {
                    // Removal is left to FavoritesManager, given the current item.
                    favoritesManager.removeFavorite(SimpleImageActivity.this, ImageParser.images.get(pager.getCurrentItem()));
                    favouriteButton.setImageResource(R.drawable.ic_unfavorite);
                    Toast.makeText(SimpleImageActivity.this, getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Any touch of the pager marks navigation as a swipe again; returning false lets the pager
        // still handle the gesture.
        pager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                manualNavigation = false;
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualNavigation = true;
                // At the last loaded image, the next button loads the next page instead of moving,
                // and only when the feed has more pages and the network is up; otherwise it does
                // nothing there.
                if (pager.getCurrentItem() == ImageParser.images.size() - 1) {
                    if (ImageParser.totalPages > ImageParser.currentPage) {
                        if (AppUtils.isNetworkAvailable(SimpleImageActivity.this)) {
                            try {
                                // currentPage is raised before loadNextPage builds the URL from
                                // it, and pageCount records the size before the load.
                                ImageParser.currentPage += 1;
                                pageCount = ImageParser.images.size();
                                loadNextPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showNoInternetMessage(SimpleImageActivity.this);
                        }
                    }
                } else {
                    // Moves one page forward with animation; this branch runs only below the last
                    // index.
                    pager.setCurrentItem(getAdjacentPosition(1), true);
                }
            }
        });

        prevButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 this asks for -1, which ViewPager clamps to 0, so nothing moves.
                pager.setCurrentItem(getAdjacentPosition(-1), true);
            }
        });

        // The folder sits under the external storage root, named after the app; it is set at the
        // end of onCreate, before any click handler can read it.
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        if (!downloadDir.exists())
            downloadDir.mkdir();
    }

    /**
     * Downloads the image, decodes it and writes it as a JPEG at quality 100 under the app folder.
     * Every failure is caught and printed, including a failed decode, and a partly written file is
     * deleted. The task then returns null, so onPostExecute runs but shares nothing.
     */
    final class DownloadTask extends AsyncTask {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it cannot be cancelled, so the
         * user waits for the task to finish.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SimpleImageActivity.this);
            progressDialog.setTitle("Downloading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute receives the String[] as its varargs array, so the raw Object[] here is that
            // String[] and the cast holds.
            return downloadImage((String[]) objects);
        }

        /**
         * Only url[0] is used.
         */
        private String downloadImage(String... url) {
            try {
                URL usrl = new URL(url[0]);
                URLConnection conection = usrl.openConnection();
                conection.connect();
                InputStream input = conection.getInputStream();
                // The bitmap is encoded again below, so the saved file is always a JPEG whatever
                // the source format.
                Bitmap mBitmap = BitmapFactory.decodeStream(input);
                input.close();
                File root = Environment.getExternalStorageDirectory();
                // The folder is built the same way as downloadDir in onCreate, so the file lands
                // where the buttons look for it; mkdirs also creates missing parents.
                File dir = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name));
                dir.mkdirs();
                // fileName is the activity field set by the click that started this task.
                File file = new File(dir, fileName);
                file.renameTo(file);

                try (OutputStream output = new FileOutputStream(file)) {
                    // compress returns false when the file can't be written, as on a full disk.
                    if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output))
                        throw new IOException("Could not write " + file);
                    output.flush();
                    output.close();
                    // The media scanner broadcast asks the system to index the new file so the
                    // gallery can show it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // A non-null result tells onPostExecute that the file was written.
                    return "Download complete.";
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            // A failed download cancels a pending share, so no stream to a missing file is sent.
            if (o == null)
                shareAfterDownload = false;
            if (shareAfterDownload) {
                shareAfterDownload = false;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppUtils.shareMessage + AppUtils.shareLink);
                if (Build.VERSION.SDK_INT >= 23) {
                    // downloadedFile was set by the share click and names the same folder and
                    // fileName that DownloadTask wrote.
                    shareUri = FileProvider.getUriForFile(SimpleImageActivity.this, "belrenor.railingdesignideas.free", downloadedFile);
                } else {
                    shareUri = Uri.fromFile(downloadedFile);
                }
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(Intent.createChooser(share, "Share Image using"));

            }
        }
    }

    /** Shows on the heart whether the image at position i is a favourite. */
    final void showFavouriteState(int i) {
        // i must be a valid index into ImageParser.images.
        ImageItem item = ImageParser.images.get(i);
        List<ImageItem> favorites = favoritesManager.getFavorites(SimpleImageActivity.this);
        boolean isFavourite = false;
        if (favorites != null) {
            for (ImageItem favorite : favorites) {
                // Favourites are matched by id rather than by object, so a copy loaded back from
                // FavoritesManager still matches.
                if (favorite.id.equals(item.id)) {
                    isFavourite = true;
                    break;
                }
            }
        }
        if (isFavourite) {
            favouriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favouriteButton.setImageResource(R.drawable.ic_unfavorite);
        }
    }

    /**
     * Adds offset to the current index with no bounds check; callers pass 1 only below the last
     * index, and -1 relies on ViewPager clamping.
     */
    final int getAdjacentPosition(int offset) {
        return pager.getCurrentItem() + offset;
    }

    /**
     * Builds one page view per image on demand; getCount reads the shared list each time it is
     * called, so notifyDataSetChanged after a load is enough to expose new images.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        private DisplayImageOptions displayOptions;
        private LayoutInflater inflater;
        Context context;

        ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            // Empty or failed URLs show the error icon, downloads are cached on disk, and EXIF
            // orientation is applied when decoding.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.mipmap.ic_error);
            builder.showImageOnFail(R.mipmap.ic_error);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            builder.considerExifParams(true);
            builder.displayer(new SimpleBitmapDisplayer());
            displayOptions = builder.build();
        }

        @Override
        public int getCount() {
            return ImageParser.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = inflater.inflate(R.layout.item_pager_image, container, false);
            assert pageView != null;
            ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
            // Each page's image gets its own pinch-to-zoom touch handler.
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(context));
            final ProgressBar spinner = (ProgressBar) pageView.findViewById(R.id.loading);
            // The loader fetches asynchronously, and its listener shows the page's spinner while
            // loading and hides it on completion or failure.
            ImageLoader.getInstance().displayImage(MainApplication.imageBaseUrl + ImageParser.images.get(position).imagePath, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Each failure type listed below gets its own toast text.
                    String message = null;
                    FailReason.FailType failType = failReason.getType();
                    if (failType == FailReason.FailType.IO_ERROR) {
                        message = "Input/Output error";
                    } else if (failType == FailReason.FailType.DECODING_ERROR) {
                        message = "Image can't be decoded";
                    } else if (failType == FailReason.FailType.NETWORK_DENIED) {
                        message = "Downloads are denied";
                    } else if (failType == FailReason.FailType.OUT_OF_MEMORY) {
                        message = "Out Of Memory error";
                    } else if (failType == FailReason.FailType.UNKNOWN) {
                        message = "Unknown error";
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            }, null);
            // The view is both added to the container and returned as the page key;
            // isViewFromObject matches the two by equals.
            container.addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(networkReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and bound to connectivity changes.
        networkReceiver = new NetworkReceiver(this);
        this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    final void loadNextPage() {
        try {
            // Example: with currentPage 3, the URL is the feed base, then the name string, then
            // ?page=3.
            String url = MainApplication.feedBaseUrl + getResources().getString(R.string.name) + "?page=" + ImageParser.currentPage;
            ApiClient.getInstance().get(url, new ResponseCallback() {

                @Override
                public void onResponse(String response) {
                    // The raw response goes to the parser, and the adapter is refreshed afterwards
                    // so getCount sees the list's new size.
                    new ImageParser(response).parse();
                    // tell the pager that the data set has changed
                    adapter.notifyDataSetChanged();
                    // pageCount - 1 is the index that was last before this load, for example 19
                    // when 20 images had been loaded.
                    pager.setCurrentItem(pageCount - 1);
                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed.
            e.printStackTrace();
        }
    }
}
