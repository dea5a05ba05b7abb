package alteto.support.video;

import android.content.Context;
import android.util.Log;

/**
 * Gives an {@link ExoPlayerAdapter} until ExoPlayer is found unusable, then a
 * {@link MediaPlayerAdapter}.
 */
public final class VideoPlayerFactory {

    private static final String TAG = "AltetoVideoPlayer";

    static volatile boolean sExoPlayerUnusable = false;

    private VideoPlayerFactory() {}

    public static VideoPlayer create(Context context) {
        if (!sExoPlayerUnusable) {
            try {
                return new ExoPlayerAdapter(context);
            } catch (LinkageError e) {
                Log.w(TAG, "ExoPlayer cannot be linked (create)", e);
                markExoPlayerUnusable();
            }
        }
        return new MediaPlayerAdapter();
    }

    /** Records that ExoPlayer cannot be linked; every later create() gives a MediaPlayer. */
    public static void markExoPlayerUnusable() {
        sExoPlayerUnusable = true;
    }
}
