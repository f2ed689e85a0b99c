/*
 * Exercises the start screen: its start, share, rate and exit actions, the promoted-apps grid, and
 * the trending and exit dialogs that list apps. App data comes from AdsServiceStandIn, or from a
 * local HttpServer that replies with HTML. The Volley queue of AppController reports each request
 * queued and finished, so pending counts requests still in flight. settle waits for that count to
 * reach zero and then drains the main looper so the listeners' results reach the views. The
 * requests that the service recorded are read back as maps of form fields and checked with form.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.AppController;
import dream.villa.flash.camera.MitUtils.AppLinks;
import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import standin.AdsServiceStandIn;

/** The start screen, its promoted-apps grid and the trending and exit dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Store links are this prefix followed by the promoted app's package name.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    private AdsServiceStandIn adsService;
    private HttpServer badServer;
    // Volley requests queued and not yet finished (their listeners have run when finished)
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void countRequests() {
        // AppController's queue is shared across tests, so the listener is added before each test
        // starts any request.
        AppController.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.decrementAndGet();
                }
            }
        });
    }

    @After
    public void stopServers() {
        if (adsService != null) {
            adsService.stop();
        }
        if (badServer != null) {
            // Stopping with a delay of 0 closes the socket at once, so a later test can bind the
            // same port.
            badServer.stop(0);
        }
    }

    private Splash startSplash() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** Lets every request sent so far get its reply to the main thread. */
    private void settle() {
        // A count of zero means every reply has arrived. The extra 100 ms of idle time runs the
        // callbacks that Volley posted to the main thread.
        assertTrue("ads service replies", TestSupport.waitFor(() -> pending.get() == 0));
        TestSupport.idleFor(100);
    }

    private Intent nextStarted(Splash splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Returns the field of the first recorded request whose key equals value, or null when none
     * matches. For example, the request with packagename equal to the app's package returns its
     * adtype.
     */
    private static String form(List<Map<String, String>> requests, String key, String value, String field) {
        for (Map<String, String> request : requests) {
            if (value.equals(request.get(key))) {
                return request.get(field);
            }
        }
        return null;
    }

    @Test
    public void startShareAndRate() {
        Splash splash = startSplash();

        splash.findViewById(R.id.btn_Start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        splash.findViewById(R.id.layout_share).performClick();
        Intent chooser = nextStarted(splash);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so the send action and text are
        // read from inside it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppLinks.shareMessage, share.getStringExtra(Intent.EXTRA_TEXT));

        splash.findViewById(R.id.layout_Rateus).performClick();
        Intent rate = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(AppLinks.storeUrl, rate.getDataString());
    }

    @Test
    public void backAndExitOpenTheExitDialog() {
        Splash splash = startSplash();

        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_yes_backadsdialog));
        // Back must only open the exit dialog, not finish the screen.
        assertFalse(splash.isFinishing());
        dialog.dismiss();

        splash.findViewById(R.id.layout_exit).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The exit row builds a new dialog rather than reshowing the dismissed one.
        assertTrue(again != dialog && again.isShowing());
        assertNotNull(again.findViewById(R.id.btn_yes_backadsdialog));
    }

    @Test
    public void gridShowsPromotedAppsAndReportsTheDownloadOnce() throws IOException {
        adsService = AdsServiceStandIn.start();
        Splash splash = startSplash();
        settle();
        String pkg = splash.getPackageName();

        GridView grid = splash.findViewById(R.id.ads_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        // The grid is fetched as adtype "3" with this app's own package name.
        assertEquals("3", form(adsService.requests("getad.php"), "packagename", pkg, "adtype"));
        // Starting the screen reports this app's download once.
        assertEquals(1, adsService.count("updatedownloadcount.php", pkg));
        View row = grid.getChildAt(1);
        assertEquals("Example Weather", ((TextView) row.findViewById(R.id.txt_grid_appname)).getText().toString());

        // Position 1 is the second item. Tapping it opens that app's store page.
        grid.performItemClick(row, 1, 1);
        Intent store = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE + "com.example.weather", store.getDataString());

        // The second start fetches the grid again but reports no download.
        startSplash();
        settle();
        // A second start calls getad.php again, making 2, while the download report stays at 1.
        assertEquals(2, adsService.count("getad.php", pkg));
        assertEquals(1, adsService.count("updatedownloadcount.php", pkg));
    }

    @Test
    public void trendingDialogListsAppsReportsTheTapAndCloses() throws IOException {
        adsService = AdsServiceStandIn.start();
        Splash splash = startSplash();
        settle();

        splash.findViewById(R.id.layout_trending).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog fetches its list only when it opens, so a second settle waits for that reply.
        settle();
        ListView list = dialog.findViewById(R.id.list_adsview_backdialog);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // The trending list is fetched as adtype "6".
        assertNotNull(form(adsService.requests("getad.php"), "adtype", "6", "packagename"));

        list.performItemClick(null, 2, 2);
        assertEquals(STORE_PAGE + "com.example.puzzle", nextStarted(splash).getDataString());
        settle();
        // The tap is reported once to updatecount.php with the tapped package as
        // clickedpackagename and this app as frompackagename.
        assertEquals(1, adsService.count("updatecount.php", "com.example.puzzle"));
        assertEquals(splash.getPackageName(),
                form(adsService.requests("updatecount.php"), "clickedpackagename", "com.example.puzzle", "frompackagename"));

        dialog.findViewById(R.id.img_close_trending_dlg).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogYesNoAndMore() {
        Splash splash = startSplash();

        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_more_backadsdialog).performClick();
        // "More" closes the dialog and opens the developer page but keeps the screen open. Only
        // "yes" finishes it.
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());
        Intent more = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(AppLinks.developerUrl, more.getDataString());

        splash.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitDialogListsAppsAndOpensTheTappedOne() throws IOException {
        adsService = AdsServiceStandIn.start();
        Splash splash = startSplash();
        settle();

        splash.onBackPressed();
        settle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // The exit dialog's list is fetched as adtype "4", and position 3 is the fourth app.
        assertNotNull(form(adsService.requests("getad.php"), "adtype", "4", "packagename"));

        list.performItemClick(null, 3, 3);
        assertEquals(STORE_PAGE + "com.example.music", nextStarted(splash).getDataString());
    }

    /** Opens the grid, the trending list and the exit list; none of them may show anything. */
    private void assertNoListShown() {
        Splash splash = startSplash();
        settle();
        // On a failed or empty reply the grid is left INVISIBLE, while both dialog lists go GONE.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ads_gridview).getVisibility());

        splash.findViewById(R.id.layout_trending).performClick();
        settle();
        Dialog trending = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, trending.findViewById(R.id.list_adsview_backdialog).getVisibility());
        // Dismissing the trending dialog first makes getLatestDialog below return the exit dialog.
        trending.dismiss();

        splash.onBackPressed();
        settle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void replyWithSuccessZeroShowsNothing() throws IOException {
        adsService = AdsServiceStandIn.startEmpty();
        assertNoListShown();
        // The grid, trending and exit lists each make one getad.php call, three in all.
        assertEquals(3, adsService.requests("getad.php").size());
    }

    @Test
    public void replyThatIsNotJsonShowsNothing() throws IOException {
        // The fake server binds the same port and path as ADS_SERVICE_URL, so the app's requests
        // reach it in place of the ads service.
        URI base = URI.create(System.getenv("ADS_SERVICE_URL"));
        AtomicInteger replies = new AtomicInteger();
        badServer = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        badServer.createContext(base.getPath(), exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            // A 200 status with an HTML body makes the app handle a reply that cannot be parsed as
            // JSON, not a network error.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body ends the exchange, so the client receives the reply.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            replies.incrementAndGet();
        });
        badServer.start();
        assertNoListShown();
        // At least three replies means the grid, trending and exit requests were all answered.
        // Retries may add more.
        assertTrue(replies.get() >= 3);
    }
}
