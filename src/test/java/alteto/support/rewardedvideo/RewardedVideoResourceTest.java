/*
 * Drives RewardedVideoResource under Robolectric with the real ExoPlayer behind ExoPlayerAdapter,
 * using Host to run the main looper and find views in the latest dialog. Each test builds its
 * resources on a fresh activity with ids of its own, and reports go to one shared recorder.
 * Several tests read package-visible fields of the resource, and exoPlayer() pulls the wrapped
 * ExoPlayer out by reflection so that assertions see the player's own state.
 */
package alteto.support.rewardedvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import alteto.support.video.ExoPlayerAdapter;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoResourceTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Shared by every resource a test loads; errorCode keeps only the first error code.
     */
    private final Host.Recorder listener = new Host.Recorder();

    @Before
    public void setUp() {
        // A fresh activity for each test; the controller is kept so a test can drive the activity
        // lifecycle.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private RewardedVideoResource load(int id, String url, boolean autoplay, Bitmap closeIcon, int closePosition) {
        RewardedVideoResource video = new RewardedVideoResource(id, activity);
        // Loads without a companion: null URL and content, with zero size.
        video.loadVideo(url, autoplay, closeIcon, closePosition, 0.0, null, null, 0, 0, false, listener);
        return video;
    }

    private static Bitmap closeIcon() {
        return Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reflection on the private field works only while the factory hands out an ExoPlayerAdapter.
     */
    private static ExoPlayer exoPlayer(RewardedVideoResource video) throws Exception {
        Field field = ExoPlayerAdapter.class.getDeclaredField("mExoPlayer");
        field.setAccessible(true);
        return (ExoPlayer) field.get(video.mVideoPlayer);
    }

    /** Autoplays the test video with a top-right close icon until the dialog shows and plays. */
    private RewardedVideoResource playPresented(int id) {
        // Close position 2 is the top-right corner.
        RewardedVideoResource video = load(id, Host.video(), true, closeIcon(), 2);
        assertTrue(Host.idleUntil(() -> listener.ready));
        // The extra 300 ms lets the dialog show and start playing after onReady.
        Host.idle(300);
        return video;
    }

    /** Gives the video view a surface, as drawing the dialog's window would. */
    private static void surfaceBecomesAvailable() {
        TextureView textureView = Host.find(TextureView.class);
        // Robolectric never draws the window, so the test calls the listener itself with a fresh
        // texture.
        textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
    }

    @Test
    public void rewardedVideoPlaysToTheEndAndClosesRewarded() throws Exception {
        RewardedVideoResource video = playPresented(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        surfaceBecomesAvailable();
        assertTrue(video.mDidAssignSurface);
        assertTrue(exoPlayer(video).isPlaying());
        assertTrue(Host.idleUntil(() -> listener.complete));
        Host.idle(100);
        // The final report shows the video stopped and complete at position 2.0 of the 2.0 s
        // duration.
        assertEquals("false true 2.0 2.0", listener.progress.get(listener.progress.size() - 1));
        assertTrue(listener.progress.get(0).startsWith("true false "));

        video.showCloseButton();
        Host.idle(20);
        ImageButton close = Host.find(ImageButton.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        Host.idle(20);

        // Closed after completion, so the close is rewarded.
        assertEquals(Boolean.TRUE, listener.closedRewarded);
        assertFalse(dialog.isShowing());
        video.destroy();
    }

    @Test
    public void closeButtonTakesTheCornerItsPositionNamesAndEarlyCloseIsNotRewarded() {
        // Position -> left, top of the 44 px button on the 320x470 screen with 20 px margins.
        int[][] cases = {{1, 20, 20}, {2, 256, 20}, {3, 256, 406}, {4, 20, 406}, {7, 256, 20}};
        // The right edge gives 320 - 20 - 44 = 256 and the bottom gives 470 - 20 - 44 = 406;
        // position 7 lands top-right like position 2.
        for (int[] c : cases) {
            // Each case uses its own id, and autoplay is off, so show() is what presents the
            // dialog.
            RewardedVideoResource video = load(10 + c[0], Host.video(), false, closeIcon(), c[0]);
            assertTrue(Host.idleUntil(() -> video.mVideoReadyToPlay));
            video.show();
            Host.idle(50);
            video.showCloseButton();
            Host.idle(50);
            ImageButton close = Host.find(ImageButton.class);
            assertArrayEquals("position " + c[0], new int[] {c[1], c[2]},
                    new int[] {close.getLeft(), close.getTop()});
            close.performClick();
            Host.idle(20);
            // Closed before the video ended, so the close is not rewarded.
            assertEquals(Boolean.FALSE, listener.closedRewarded);
            video.destroy();
        }
    }

    @Test
    public void progressIsReportedOnlyWhenAValueChanges() {
        RewardedVideoResource video = new RewardedVideoResource(20, activity);
        // Setting the listener directly lets emitProgress be checked without loading a video.
        video.mListener = listener;

        // This first call matches the starting values and is not reported.
        video.emitProgress(false, false, 0, 0);
        video.emitProgress(true, false, 0, 2);
        // An exact repeat is dropped.
        video.emitProgress(true, false, 0, 2);
        video.emitProgress(true, false, 0.25, 2);
        video.emitProgress(false, false, 0.25, 2);

        assertEquals(List.of("true false 0.0 2.0", "true false 0.25 2.0", "false false 0.25 2.0"),
                listener.progress);
        video.destroy();
    }

    @Test
    public void countdownCountsDownThenDotsCycleUntilTheCloseButtonShows() {
        RewardedVideoResource video = load(21, Host.video(), true, null, 2);
        assertTrue(Host.idleUntil(() -> listener.ready));
        Host.idle(50);
        TextView label = Host.find(TextView.class);
        List<String> shown = new ArrayList<>();
        // Samples the label every 10 ms, at most 400 times, keeping each new non-empty text until
        // seven are seen.
        for (int i = 0; i < 400 && shown.size() < 7; i++) {
            Host.idle(10);
            String text = label.getText().toString();
            if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
        }

        // For the 2 s video the label counts 2 and 1, then cycles from one dot to three and back
        // to one.
        assertEquals(List.of("2", "1", "•", "••", "•••", "•", "••"), shown.subList(0, 7));
        video.showCloseButton();
        Host.idle(20);
        assertEquals(View.GONE, label.getVisibility());
        video.destroy();
    }

    @Test
    public void pauseAndResumeByCallAndByTheActivityLifecycle() throws Exception {
        RewardedVideoResource video = playPresented(30);
        ExoPlayer player = exoPlayer(video);
        assertTrue(player.isPlaying());

        video.pause();
        Host.idle(50);
        assertFalse(player.isPlaying());
        // Pausing by call also sends a progress report with isPlaying false.
        assertTrue(listener.progress.get(listener.progress.size() - 1).startsWith("false false "));
        video.play();
        Host.idle(50);
        assertTrue(player.isPlaying());

        // Pausing the activity pauses the player, and resuming it resumes playback.
        controller.pause();
        Host.idle(50);
        assertFalse(player.isPlaying());
        controller.resume();
        Host.idle(50);
        assertTrue(player.isPlaying());

        assertTrue(Host.idleUntil(() -> listener.complete));
        Host.idle(100);
        // After completion, play() does not restart the video: the position stays at the end.
        long end = player.getCurrentPosition();
        video.play();
        Host.idle(300);
        assertFalse(player.isPlaying());
        assertEquals(end, player.getCurrentPosition());
        video.destroy();
    }

    @Test
    public void pendingVolumeAppliesToTheNextInstanceOnlyAndSetAudioVolumeAtAnyTime() throws Exception {
        // The pending volume is set for id 40 before that id's constructor runs.
        RewardedVideoResource.setPendingAudioVolume(40, 0.25);
        RewardedVideoResource first = load(40, Host.video(), false, null, 2);
        assertEquals(0.25f, exoPlayer(first).getVolume(), 0f);
        first.setAudioVolume(0.75);
        assertEquals(0.75f, exoPlayer(first).getVolume(), 0f);
        first.destroy();

        // Same id 40 again: the pending value was already used, so the volume is back to the
        // default 1.
        RewardedVideoResource second = load(40, Host.video(), false, null, 2);
        assertEquals(1f, exoPlayer(second).getVolume(), 0f);
        second.destroy();
    }

    @Test
    public void refusedConnectionIsErrorCode1AndMissingFileCode2() throws Exception {
        int port;
        // Binds and then closes a free port so that nothing listens there, which makes the
        // connection refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        RewardedVideoResource remote = load(50, "http://127.0.0.1:" + port + "/video.mp4", true, null, 2);
        assertTrue(Host.idleUntil(() -> listener.errorCode != 0));
        assertEquals(1, listener.errorCode);
        remote.destroy();

        listener.errorCode = 0;
        // A file URI under target that points to no file.
        String missing = new File("target/no-such-video.mp4").getAbsoluteFile().toURI().toString();
        RewardedVideoResource local = load(51, missing, true, null, 2);
        assertTrue(Host.idleUntil(() -> listener.errorCode != 0));
        assertEquals(2, listener.errorCode);
        // A failed prepare never calls onReady.
        assertFalse(listener.ready);
        local.destroy();
    }

    @Test
    public void destroyWhilePresentedClosesSilentlyAndReleasesPlayerAndSurfaces() throws Exception {
        RewardedVideoResource video = playPresented(60);
        surfaceBecomesAvailable();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExoPlayer player = exoPlayer(video);

        video.destroy();
        Host.idle(300);

        assertFalse(dialog.isShowing());
        // destroy closes the dialog without calling onClose, so closedRewarded stays null.
        assertNull(listener.closedRewarded);
        assertTrue(player.isReleased());
        assertNull(video.mVideoPlayer);
        assertNull(video.mVideoPlayerSurface);
        assertNull(video.mSurfaceTexture);
        // Lifecycle callbacks after destroy must not throw.
        controller.pause().resume();
        Host.idle(50);
    }
}
