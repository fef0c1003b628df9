/*
 * Drives the launcher and SimpleImageActivity under Robolectric against a real loopback
 * FeedServer. The server serves 8-by-8 PNGs named a.png, b.png and so on from a temporary folder.
 * Each test calls startFeed, directly or through openViewer, so the static base URLs point at its
 * own server, and then launches. Fetches run on real threads, so await idles the main looper and
 * sleeps until a condition holds. Ads are counted through InterstitialAd's log lines under the tag
 * Ads, and dialogs are checked through ShadowDialog.
 */
package belrenor.railingdesignideas.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import belrenor.railingdesignideas.free.R;
import belrenor.railingdesignideas.free.parser.ImageParser;
import belrenor.railingdesignideas.free.parser.NetworkReceiver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The viewer and its launcher, run against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SimpleImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File images;
    private HttpServer server;

    @Before
    public void setUp() {
        // These statics outlive each test within the process. Without this reset, the previous
        // test's images would stay in front of the new page.
        ImageParser.images.clear();
        ImageParser.currentPage = 0;
        ImageParser.totalPages = 0;
    }

    @After
    public void tearDown() {
        // a page that loads after its test would redraw that test's viewer while it reads the next test's images
        ImageLoader.getInstance().stop();
        // server is stopped without a check, so every test must call startFeed. Stopping with 0
        // does not wait for open exchanges.
        server.stop(0);
    }

    /** Starts the feed stand-in over count images, a.png, b.png, ..., and points the app at it. */
    private void startFeed(int count, int perPage) throws Exception {
        // A fresh folder per call keeps one test's deleted files from affecting another test.
        images = Files.createTempDirectory("feed").toFile();
        for (int i = 0; i < count; i++) {
            // The name comes from the letter: i=0 gives a.png with id a, and i=2 gives c.png.
            // Counts above 26 run past z.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(images, (char) ('a' + i) + ".png"));
        }
        // Port 0 lets the system choose a free port, which the next line reads back, so tests
        // never clash on a fixed port.
        server = FeedServer.start(0, images, perPage);
        String base = "http://localhost:" + server.getAddress().getPort();
        // MainApplication.onCreate has already run, so overwriting these points later fetches at
        // this server. The trailing slash matters because MainActivity appends the category name
        // directly.
        MainApplication.feedBaseUrl = base + "/feed/";
        MainApplication.imageBaseUrl = base + "/images/";
    }

    /** Runs the launcher and returns the intent it opens the viewer with. */
    private Intent launch() throws Exception {
        // setup runs create, start and resume, so the launcher's fetch is already running on its
        // worker thread when await begins.
        final Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent viewer = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(launcher).getNextStartedActivity();
            }
        });
        // The launcher finishes itself once it has started the viewer.
        assertTrue(launcher.isFinishing());
        return viewer;
    }

    /** Starts the feed, runs the launcher and opens the viewer at position, as ImagePOS would. */
    private ActivityController<SimpleImageActivity> openViewer(int count, int perPage, int position) throws Exception {
        startFeed(count, perPage);
        // The launcher's intent already carries ImagePOS 0; this putExtra replaces it with the
        // requested position.
        return Robolectric.buildActivity(SimpleImageActivity.class, launch().putExtra("ImagePOS", position)).setup();
    }

    /** Idles the main looper until the condition gives a value other than null or false. */
    private static <T> T await(Callable<T> condition) throws Exception {
        // Up to 1000 rounds of idling and a 10 ms sleep give background fetches more than ten
        // seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the callbacks the worker threads have posted to the main looper, such as
            // ApiClient's onResponse.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // A Boolean condition ends on true, and any other condition ends on a non-null value.
            // A Boolean null keeps waiting.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void awaitImages(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ImageParser.images.size() == count;
            }
        });
    }

    /** A swipe: the touch on the pager, then the page it lands on. */
    private static void swipe(SimpleImageActivity viewer, int position) {
        // The touch reaches the pager's listener before the page changes, as it does in a real
        // drag.
        shadowOf(viewer.pager).getOnTouchListener().onTouch(viewer.pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        viewer.pager.setCurrentItem(position);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as a toast or a menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        // A null active network makes AppUtils.isNetworkAvailable report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static File saved(String name) {
        // The folder the app saves downloads into. As the tests expect, a saved name ends in .jpg
        // even when the served file is a PNG.
        return new File(Environment.getExternalStorageDirectory(), "Railing Design Ideas/" + name);
    }

    private static Intent sharedIntent(Activity viewer) {
        // Sharing goes through a chooser, and the intent actually sent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startLoadsFirstPageAndOpensViewerOnFirstImage() throws Exception {
        startFeed(5, 3);
        // With 5 images at 3 per page, page 1 holds a, b and c, and totalPages is (5+3-1)/3 = 2.
        SimpleImageActivity viewer = Robolectric.buildActivity(SimpleImageActivity.class, launch()).setup().get();
        assertEquals(0, viewer.pager.getCurrentItem());
        assertEquals(3, ImageParser.images.size());
        assertEquals("a", ImageParser.images.get(0).id);
        assertEquals(1, ImageParser.currentPage);
        assertEquals(2, ImageParser.totalPages);

        // Reuses the same server. Offline, the launcher toasts and finishes without starting
        // anything.
        goOffline();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet"));
    }

    @Test
    public void viewLoadsEachImageAndNamesTheReasonWhenLoadingFails() throws Exception {
        startFeed(2, 20);
        Intent intent = launch();
        // b.png is deleted after the launch, so it stays in page 1's list but its load gets a 404
        // while a.png loads.
        assertTrue(new File(images, "b.png").delete());
        SimpleImageActivity viewer = Robolectric.buildActivity(SimpleImageActivity.class, intent).setup().get();
        // In this pager child 1 holds the first image and child 0 the second, and the assertions
        // below rely on that order.
        final View first = viewer.pager.getChildAt(1), second = viewer.pager.getChildAt(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.findViewById(R.id.loading).getVisibility() == View.GONE && ShadowToast.getLatestToast() != null;
            }
        });
        // The 8-pixel width shows that the generated PNG itself reached the ImageView.
        assertEquals(8, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, second.findViewById(R.id.loading).getVisibility());
        // The failed load's reason is shown to the user as this toast.
        assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousMoveOneImage() throws Exception {
        SimpleImageActivity viewer = openViewer(3, 20, 0).get();
        click(viewer, R.id.iv_Next);
        assertEquals(1, viewer.pager.getCurrentItem());
        click(viewer, R.id.iv_Privieus);
        assertEquals(0, viewer.pager.getCurrentItem());
    }

    @Test
    public void nextOnLastImageLoadsNextPageAndStaysOnIt() throws Exception {
        // With 5 images at 2 per page, the viewer opens on a and b, with totalPages 3.
        SimpleImageActivity viewer = openViewer(5, 2, 0).get();
        click(viewer, R.id.iv_Next);
        assertEquals(1, ImageParser.currentPage);
        // Next on b, the last loaded image, fetches page 2. The pager stays on b while c and d are
        // appended, so the adapter grows to 4.
        click(viewer, R.id.iv_Next);
        awaitImages(4);
        assertEquals(2, ImageParser.currentPage);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals(4, viewer.adapter.getCount());
    }

    @Test
    public void swipeOntoLastImageLoadsAndNothingIsAskedPastTheLastPage() throws Exception {
        // With 3 images at 2 per page there are 2 pages. Swiping onto b, the last loaded image,
        // fetches page 2, which holds c.
        SimpleImageActivity viewer = openViewer(3, 2, 0).get();
        swipe(viewer, 1);
        awaitImages(3);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals(2, ImageParser.currentPage);

        // Two Nexts reach c at index 2. Page 2 is the last, so no page 3 is fetched; the sleep and
        // idle give any stray fetch time to show in the counts.
        click(viewer, R.id.iv_Next);
        click(viewer, R.id.iv_Next);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals(2, ImageParser.currentPage);
        assertEquals(3, ImageParser.images.size());
    }

    @Test
    public void offlineNextDownloadAndShareShowTheMessage() throws Exception {
        // With one image per page, any Next from a fetches a page, so currentPage staying 1 shows
        // that Next fetched nothing while offline.
        SimpleImageActivity viewer = openViewer(3, 1, 0).get();
        goOffline();
        for (int id : new int[]{R.id.iv_Next, R.id.iv_Download, R.id.iv_Share}) {
            ShadowToast.reset();
            click(viewer, id);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet"));
        }
        assertEquals(1, ImageParser.currentPage);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void favouriteIsAddedAndRemovedAndShownOnTheHeart() throws Exception {
        SimpleImageActivity viewer = openViewer(2, 20, 0).get();
        // Adding toasts the add message and fills the heart. Each swipe redraws the heart for the
        // image now shown.
        click(viewer, R.id.iv_Favourite);
        assertEquals(app.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());
        assertHeart(viewer, R.drawable.ic_favorite);
        swipe(viewer, 1);
        assertHeart(viewer, R.drawable.ic_unfavorite);
        swipe(viewer, 0);
        assertHeart(viewer, R.drawable.ic_favorite);
        click(viewer, R.id.iv_Favourite);
        assertEquals(app.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
        assertHeart(viewer, R.drawable.ic_unfavorite);
    }

    @Test
    public void favouritesOutliveTheViewerAndShowOnTheImageItOpensOn() throws Exception {
        // Opens on b. After destroy, reopening with the same intent must read the favourite back
        // from preferences.
        ActivityController<SimpleImageActivity> first = openViewer(3, 20, 1);
        click(first.get(), R.id.iv_Favourite);
        first.pause().stop().destroy();

        SimpleImageActivity again = Robolectric.buildActivity(SimpleImageActivity.class, first.getIntent()).setup().get();
        assertHeart(again, R.drawable.ic_favorite);
        click(again, R.id.iv_Favourite);
        assertHeart(again, R.drawable.ic_unfavorite);
        // Removing the only favourite stores an empty JSON array, not an absent key.
        assertEquals("[]", app.getSharedPreferences("favorites", 0).getString("favorites", null));
    }

    private void assertHeart(SimpleImageActivity viewer, int drawable) {
        ImageView heart = (ImageView) viewer.findViewById(R.id.iv_Favourite);
        // Comparing constant states checks that the heart shows that drawable resource, since two
        // loads of one drawable are different objects.
        assertSame(app.getResources().getDrawable(drawable).getConstantState(), heart.getDrawable().getConstantState());
    }

    @Test
    public void downloadSavesImageAfterTheDialogAndShowsTheAd() throws Exception {
        SimpleImageActivity viewer = openViewer(2, 20, 1).get();
        // Download first shows a dialog. Two idle seconds of main-looper time let its delayed step
        // run, after which the file is written and the dialog closes.
        click(viewer, R.id.iv_Download);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final File file = saved("b.jpg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() > 0 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The saved file's URI is broadcast to the media scanner, and one Ads log line shows the
        // interstitial was shown once.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void downloadOfSavedImageIsSkippedButTheAdFollows() throws Exception {
        SimpleImageActivity viewer = openViewer(1, 20, 0).get();
        // An existing file with the target name counts as already saved. It stays empty, and only
        // the toast and the ad follow.
        assertTrue(saved("a.jpg").createNewFile());
        click(viewer, R.id.iv_Download);
        Dialog adDialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No newer dialog appears, so no download dialog was opened.
        assertSame(adDialog, ShadowDialog.getLatestDialog());
        assertEquals(0, saved("a.jpg").length());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image is Already Downloaded"));
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void shareSendsSavedImageAndDownloadsAnUnsavedOneFirst() throws Exception {
        SimpleImageActivity viewer = openViewer(2, 20, 0).get();
        // a.jpg already exists, so Share sends it at once, using the app's content URI for
        // external storage and putting the store link in the text.
        assertTrue(saved("a.jpg").createNewFile());
        click(viewer, R.id.iv_Share);
        Intent share = sharedIntent(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://belrenor.railingdesignideas.free/external/Railing%20Design%20Ideas/a.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=belrenor.railingdesignideas.free"));

        click(viewer, R.id.iv_Next);
        // b has no saved file, so Share downloads it first, and the chooser starts only after the
        // download finishes.
        click(viewer, R.id.iv_Share);
        final Activity activity = viewer;
        await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(activity).peekNextStartedActivity();
            }
        });
        assertTrue(saved("b.jpg").length() > 0);
        assertTrue(sharedIntent(viewer).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.jpg"));
    }

    @Test
    public void shareOfAnImageThatFailsToDownloadSharesNothing() throws Exception {
        SimpleImageActivity viewer = openViewer(1, 20, 0).get();
        // With the source file gone the download fails, the dialog closes and no chooser starts.
        assertTrue(new File(images, "a.png").delete());
        click(viewer, R.id.iv_Share);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void menuOpensRateMoreAppsPrivacyAndShareApp() throws Exception {
        SimpleImageActivity viewer = openViewer(1, 20, 0).get();
        click(viewer, R.id.iv_Menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Rate us, More apps and Privacy each start a view intent with these URIs, in item order.
        // The last two are AppUtils constants.
        String[] expected = {"market://details?id=belrenor.railingdesignideas.free", "https://play.google.com/store/search?q=belrenor&c=apps",
                "https://example.com/privacy-policy"};
        int[] items = {R.id.rateusmenu, R.id.more, R.id.privacy};
        for (int i = 0; i < items.length; i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
            assertEquals(expected[i], shadowOf(viewer).getNextStartedActivity().getDataString());
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share));
        assertTrue(sharedIntent(viewer).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=belrenor.railingdesignideas.free"));

        // with no store app, Rate us opens the store's web page
        String web = "http://play.google.com/store/apps/details?id=belrenor.railingdesignideas.free";
        // With activity checking on, an intent that nothing resolves fails to start. Only the web
        // URI is given a resolver here, so the market URI fails and Rate us falls back to the web
        // page.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.rateusmenu));
        assertEquals(web, shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerAndSwipeAdFollowPageChangesInOneDirection() throws Exception {
        // Index i is the page after the i-th forward change. The banner is hidden after changes 4
        // to 7, and the ad dialog shows at changes 6 and 10. Each such step has one more Ads log
        // line after its two idle seconds.
        SimpleImageActivity viewer = openViewer(12, 20, 0).get();
        View banner = viewer.findViewById(R.id.ll_AdView);
        for (int i = 1; i <= 10; i++) {
            swipe(viewer, i);
            assertEquals("banner after change " + i, i >= 4 && i < 8 ? View.GONE : View.VISIBLE, banner.getVisibility());
            boolean ad = i == 6 || i == 10;
            assertEquals("ad dialog after change " + i, ad, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(i >= 10 ? 2 : i >= 6 ? 1 : 0, ShadowLog.getLogsForTag("Ads").size());
        }
        // Swiping back from 10 to 6 reverses direction. After these four backward changes the
        // banner is hidden and prevStepCount reads 0.
        for (int i = 9; i >= 6; i--) {
            swipe(viewer, i);
        }
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, viewer.prevStepCount);
    }

    @Test
    public void viewerOpenedOnAnImageCountsTheFirstChangeFromThere() throws Exception {
        // Opened at c (index 2), a swipe to b counts as one backward change from the opening
        // image, not from index 0.
        SimpleImageActivity viewer = openViewer(3, 20, 2).get();
        swipe(viewer, 1);
        assertEquals(1, viewer.prevStepCount);
        assertEquals(0, viewer.nextStepCount);
    }

    @Test
    public void backClosesTheViewer() throws Exception {
        SimpleImageActivity viewer = openViewer(1, 20, 0).get();
        click(viewer, R.id.iv_Back);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void networkReceiverLivesFromResumeToPauseAndTellsOfLostNetwork() throws Exception {
        ActivityController<SimpleImageActivity> controller = openViewer(3, 20, 0);
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Resuming registered a NetworkReceiver for connectivity changes, and pausing must
        // unregister it.
        assertTrue(shadowOf(app).getReceiversForIntent(lost).get(0) instanceof NetworkReceiver);
        goOffline();
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet"));
        controller.pause();
        assertTrue(shadowOf(app).getReceiversForIntent(lost).isEmpty());
    }
}
