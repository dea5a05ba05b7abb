package alteto.support.rewardedvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What the game and Android do around the library in the tests: run the looper, find views. */
public final class Host {
    private Host() {}

    /** The 2 s test video. */
    public static String video() {
        return Host.class.getResource("/tiny.mp4").toString();
    }

    /** Runs the main looper in 10 ms steps, giving the player's own thread time between them. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until the condition holds, at most 20 s of looper time; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        return condition.getAsBoolean();
    }

    /** The first view of the given class in the latest dialog, or null. */
    public static <T extends View> T find(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The game's listener: keeps what it heard. */
    public static class Recorder implements RewardedVideoResource.Listener {
        public final List<String> progress = new ArrayList<>();
        public final List<String> companionClicks = new ArrayList<>();
        public boolean ready;
        public boolean complete;
        public Boolean closedRewarded;
        public int errorCode;

        @Override public void onError(String message, int code) {
            if (errorCode == 0) errorCode = code;
        }
        @Override public void onProgress(boolean isPlaying, boolean isComplete, double position, double duration) {
            progress.add(isPlaying + " " + isComplete + " " + position + " " + duration);
            complete |= isComplete;
        }
        @Override public void onWarning(String message) {}
        @Override public void onReady() {
            ready = true;
        }
        @Override public void onClose(boolean hasRewarded) {
            closedRewarded = hasRewarded;
        }
        @Override public void onCompanionClick(String url) {
            companionClicks.add(String.valueOf(url));
        }
    }
}
