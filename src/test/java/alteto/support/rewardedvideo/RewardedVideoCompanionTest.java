/*
 * Tests RewardedVideoCompanion on its own and inside a presented rewarded video. The measure tests
 * pass it measure specs directly and compare the resulting size. The layout tests play the bundled
 * video with a companion, wait for the dialog, and read where and how large the companion was
 * placed on a 320x470 portrait or 470x320 landscape screen. Clicks are checked through the shared
 * Host.Recorder, which records every companion click URL.
 */
package alteto.support.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoCompanionTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty recorder.
     */
    private final Host.Recorder listener = new Host.Recorder();

    /** Plays the test video with a companion and returns the companion once the dialog is laid out. */
    private RewardedVideoCompanion present(int id, String url, String content, int width, int height, boolean isHtml) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedVideoResource video = new RewardedVideoResource(id, activity);
        // Autoplays with no close icon and close position 2, with the given companion and this
        // test's recorder as listener.
        video.loadVideo(Host.video(), true, null, 2, 0.0, url, content, width, height, isHtml, listener);
        assertTrue(Host.idleUntil(() -> listener.ready));
        // The extra 300 ms lets the dialog show and lay out after onReady.
        Host.idle(300);
        return Host.find(RewardedVideoCompanion.class);
    }

    private static String size(View view) {
        return view.getWidth() + "x" + view.getHeight();
    }

    /**
     * Asserts that the companion is the second child of its row, after the video, and reports
     * whether that row is horizontal, that is, beside rather than below.
     */
    private static boolean beside(View companion) {
        LinearLayout row = (LinearLayout) companion.getParent();
        assertEquals(1, row.indexOfChild(companion));
        return row.getOrientation() == LinearLayout.HORIZONTAL;
    }

    /**
     * A main-frame GET with a user gesture, as a tap on a link in the companion page would
     * produce.
     */
    private static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static String measure(RewardedVideoCompanion companion, int widthSpec, int heightSpec) {
        companion.measure(widthSpec, heightSpec);
        return companion.getMeasuredWidth() + "x" + companion.getMeasuredHeight();
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Test
    public void onMeasureKeepsTheAspectRatioPerSpecModeWithinMaxSizeAndTwiceTheOriginal() {
        Context context = RuntimeEnvironment.getApplication();
        RewardedVideoCompanion companion = new RewardedVideoCompanion(context, null, "<p/>", 300, 250, true);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Original 300x250 has ratio 1.2: an exact width of 360 gives height 360 / 1.2 = 300,
        // which fits the AT_MOST 1000.
        assertEquals("360x300", measure(companion, exactly(360), atMost(1000)));
        // An exact height of 200 gives width 200 × 1.2 = 240.
        assertEquals("240x200", measure(companion, atMost(1000), exactly(200)));
        // With both dimensions exact, the specs win over the ratio.
        assertEquals("100x100", measure(companion, exactly(100), exactly(100)));
        // Width 320 gives height 320 / 1.2 = 266.67, truncated to 266, which fits within 470.
        assertEquals("320x266", measure(companion, atMost(320), atMost(470)));
        // Unspecified in both directions gives the original size.
        assertEquals("300x250", measure(companion, unspecified, unspecified));
        // Twice the original, 600x500, caps every mode.
        assertEquals("600x499", measure(companion, exactly(1000), atMost(2000)));
        assertEquals("500x500", measure(companion, exactly(2000), exactly(2000)));

        // A max width of 0 leaves the width uncapped; max height 240 gives width 240 × 1.2 = 288
        // in both modes below.
        companion.setMaxSize(0, 240);
        assertEquals("288x240", measure(companion, exactly(360), atMost(1000)));
        assertEquals("288x240", measure(companion, atMost(1000), atMost(1000)));
        // Max width 180 gives height 180 / 1.2 = 150.
        companion.setMaxSize(180, 0);
        assertEquals("180x150", measure(companion, atMost(1000), exactly(200)));
        assertEquals("180x150", measure(companion, atMost(1000), atMost(1000)));
        // Max height is applied after max width.
        companion.setMaxSize(180, 100);
        // Width 180 first gives height 150; the height cap of 100 then brings the width down to
        // 100 × 1.2 = 120.
        assertEquals("120x100", measure(companion, atMost(1000), atMost(1000)));

        // A zero original width makes the companion measure 0x0 whatever the specs.
        RewardedVideoCompanion sizeless = new RewardedVideoCompanion(context, null, "<p/>", 0, 250, true);
        assertEquals("0x0", measure(sizeless, atMost(320), atMost(470)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void originalSizeIsInDpAndScaledByDensity() {
        RewardedVideoCompanion companion =
                new RewardedVideoCompanion(RuntimeEnvironment.getApplication(), null, "<p/>", 300, 250, true);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        assertEquals("600x500", measure(companion, unspecified, unspecified));
    }

    @Test
    public void htmlCompanionShowsBelowTheVideoInPortraitAndReportsItsClicks() {
        // In portrait at 320x470, the 300x250 companion is fit to the 320 width, 320x266, and
        // placed below the video.
        RewardedVideoCompanion companion = present(1, null, "<p>Drive now</p>", 300, 250, true);

        assertFalse(beside(companion));
        assertEquals("320x266", size(companion));
        WebView web = Host.find(WebView.class);
        assertEquals("<p>Drive now</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Returning true means the WebView does not navigate itself; the URL goes to the listener
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, click("https://example.org/go")));
        assertEquals(List.of("https://example.org/go"), listener.companionClicks);
    }

    @Test
    public void tallCompanionInPortraitIsCappedToTheRoomTheVideoLeaves() {
        // 470 high; a 16:9 video at 320 wide takes 180, leaving 290.
        assertEquals("145x290", size(present(2, null, "<p>tall</p>", 300, 600, true)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePutsACompanionBesideTheVideoUnlessItIsAWideBanner() throws Exception {
        // A 30x25 PNG served from a local HTTP server gives the image companion a real URL to
        // download.
        BufferedImage picture = new BufferedImage(30, 25, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // Port 0 asks the system for any free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/companion.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/companion.png";
            RewardedVideoCompanion companion = present(3, url, null, 300, 250, false);
            ImageView image = (ImageView) companion.getChildAt(0);
            // Waits until the image has been downloaded and set before checking the layout.
            assertTrue(Host.idleUntil(() -> image.getDrawable() != null));

            assertTrue(beside(companion));
            // 320 high, 470 wide: side by side the 16:9 video needs 568, so the companion gets 40%.
            assertEquals("188x156", size(companion));
            // An image companion's click reports a null URL, which the recorder stores as the
            // string "null".
            companion.performClick();
            assertEquals(List.of("null"), listener.companionClicks);
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop(0);
        }

        // A 728x90 banner stays below the video in landscape, fit to the 470 width: 470 × 90 / 728
        // = 58.
        RewardedVideoCompanion banner = present(4, null, "<p>banner</p>", 728, 90, true);
        assertFalse(beside(banner));
        assertEquals("470x58", size(banner));
    }
}
