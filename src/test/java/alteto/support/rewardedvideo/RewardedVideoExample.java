/*
 * Walks through a rewarded video from the game's side. It sets a pending volume for id 7, builds
 * the resource, and loads the bundled video with an HTML companion and a listener that prints
 * every callback. It then waits for a progress report marking completion, shows the close button,
 * clicks it, waits for onClose and destroys the resource. The one-element arrays let the anonymous
 * listener set flags that the test method then polls.
 */
package alteto.support.rewardedvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: the game's part, under Robolectric as the Android host. Run it with
 * {@code mvn -q test -Dtest=RewardedVideoExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoExample {

    @Test
    public void playRewardedVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = Host.video();
        Bitmap closeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        boolean[] completed = {false};
        boolean[] closed = {false};

        // Set before the constructor so that instance 7 picks up the 0.5 volume; the resource
        // tests show it applies to that next instance only.
        RewardedVideoResource.setPendingAudioVolume(7, 0.5);
        RewardedVideoResource resource = new RewardedVideoResource(7, activity);
        resource.loadVideo(video, true, closeIcon, 2, 0.0,
                null, "<html><body>Companion</body></html>", 300, 250, true,
                new RewardedVideoResource.Listener() {
                    @Override public void onError(String message, int code) {
                        System.out.println("onError(" + message + ", " + code + ")");
                    }
                    @Override public void onProgress(boolean isPlaying, boolean isComplete,
                                                     double position, double duration) {
                        System.out.println("onProgress(" + isPlaying + ", " + isComplete + ", "
                                + position + ", " + duration + ")");
                        // The or-assignment means a later report cannot clear the flag once
                        // completion was seen.
                        completed[0] |= isComplete;
                    }
                    @Override public void onWarning(String message) {
                        System.out.println("onWarning(" + message + ")");
                    }
                    @Override public void onReady() {
                        System.out.println("onReady()");
                    }
                    @Override public void onClose(boolean hasRewarded) {
                        System.out.println("onClose(" + hasRewarded + ")");
                        closed[0] = true;
                    }
                    @Override public void onCompanionClick(String url) {
                        System.out.println("onCompanionClick(" + url + ")");
                    }
                });

        Host.idleUntil(() -> completed[0]);
        System.out.println("showCloseButton()");
        // The close button appears only when asked for; asking after completion makes the click
        // below a rewarded close.
        resource.showCloseButton();
        Host.idle(100);
        System.out.println("click on the close button");
        Host.find(ImageButton.class).performClick();
        Host.idleUntil(() -> closed[0]);
        resource.destroy();
        System.out.println("destroy() done");
    }
}
