/*
 * Checks VideoPlayerFactory's switch from ExoPlayer to MediaPlayer, both by markExoPlayerUnusable
 * and by a LinkageError while building ExoPlayer. It also runs a whole rewarded video on the
 * MediaPlayer path. The unusable flag is static, so the @After method resets it and the tests that
 * follow start with ExoPlayer again.
 */
package alteto.support.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import alteto.support.rewardedvideo.Host;
import alteto.support.rewardedvideo.RewardedVideoResource;

import androidx.media3.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFactoryTest {

    @After
    public void exoPlayerUsableAgain() {
        VideoPlayerFactory.sExoPlayerUnusable = false;
    }

    @Test
    public void createGivesExoPlayerUntilItIsMarkedUnusableThenMediaPlayer() {
        VideoPlayer exo = VideoPlayerFactory.create(RuntimeEnvironment.getApplication());
        assertTrue(exo instanceof ExoPlayerAdapter);
        // Each player is released before the next one is created.
        exo.release();

        VideoPlayerFactory.markExoPlayerUnusable();

        VideoPlayer media = VideoPlayerFactory.create(RuntimeEnvironment.getApplication());
        assertTrue(media instanceof MediaPlayerAdapter);
        media.release();
    }

    /** Building ExoPlayer fails as it does when its classes cannot be linked. */
    @Implements(ExoPlayer.Builder.class)
    public static class ShadowUnlinkableExoPlayerBuilder {
        @Implementation
        public ExoPlayer build() {
            // NoClassDefFoundError is a LinkageError, the type create() catches.
            throw new NoClassDefFoundError("androidx/media3/exoplayer/ExoPlayer");
        }
    }

    @Test
    @Config(shadows = ShadowUnlinkableExoPlayerBuilder.class, instrumentedPackages = "androidx.media3.exoplayer")
    public void aLinkageErrorWhileBuildingExoPlayerMarksItUnusable() {
        // The failed build falls back to MediaPlayer and sets the static flag.
        assertTrue(VideoPlayerFactory.create(RuntimeEnvironment.getApplication()) instanceof MediaPlayerAdapter);
        assertTrue(VideoPlayerFactory.sExoPlayerUnusable);
    }

    @Test
    public void rewardedVideoRunsOnMediaPlayerOnceExoPlayerIsUnusable() {
        VideoPlayerFactory.markExoPlayerUnusable();
        String path = Host.video();
        // ShadowMediaPlayer plays only sources it has media info for: here a 2000 ms duration and
        // a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.Recorder listener = new Host.Recorder();

        RewardedVideoResource video = new RewardedVideoResource(70, activity);
        video.loadVideo(path, true, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888), 2, 0.0, null, null, 0, 0, false, listener);
        assertTrue(Host.idleUntil(() -> listener.complete));
        Host.idle(100);
        // The MediaPlayer path ends with the same final report as ExoPlayer: 2.0 of 2.0.
        assertEquals("false true 2.0 2.0", listener.progress.get(listener.progress.size() - 1));
        video.showCloseButton();
        Host.idle(20);
        Host.find(ImageButton.class).performClick();
        Host.idle(20);

        // The close after completion is rewarded on this path too.
        assertEquals(Boolean.TRUE, listener.closedRewarded);
        video.destroy();
    }
}
