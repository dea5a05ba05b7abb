/*
 * Wraps a media3 ExoPlayer behind the VideoPlayer interface, routing every player call through
 * small exo* helpers so each public method can catch a LinkageError around them. Readiness, errors
 * and completion are not delivered by player listeners but found by polling playback state and
 * player error on a main-looper handler every 50 ms, started by prepareAsync and stopped by stop,
 * reset, release or a latched LinkageError. The poll loop shares mPendingPrepare, mLastState and
 * mLastError with the public methods, so each prepare listener is answered once and each error or
 * end of playback is reported once. Once mUnlinkable is set, usable() turns false and the adapter
 * also tells VideoPlayerFactory that ExoPlayer is unusable.
 */
package alteto.support.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * ExoPlayer (androidx.media3) implementation of {@link VideoPlayer}.
 *
 * <p>A {@link LinkageError} from any ExoPlayer call is caught and latches the
 * adapter as unusable instead of crashing.</p>
 *
 * <p>The ExoPlayer calls are confined to the {@code exo*()} section below.</p>
 */
public class ExoPlayerAdapter implements VideoPlayer {

    private static final String TAG = "AltetoVideoPlayer";
    /** Interval between readiness/error/completion polls. */
    private static final long POLL_INTERVAL_MS = 50;

    private Context mContext;
    private ExoPlayer mExoPlayer;
    /**
     * Bound to the main looper, so poll() and every listener callback it makes run on the main
     * thread.
     */
    private Handler mHandler;
    /**
     * Kept separately from the player so isLooping() still answers after release or a latched
     * LinkageError.
     */
    private boolean mIsLooping = false;
    private CompletionListener mCompletionListener;
    private ErrorListener mErrorListener;

    // readiness polling
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before poll() so that poll's own schedulePoll() can post the next tick; left
            // set, the guard in schedulePoll would stop polling after one tick.
            mPollScheduled = false;
            poll();
        }
    };
    private boolean mPollScheduled = false;
    private boolean mPolling = false;
    /**
     * Answered exactly once, by onPrepared() when a poll sees READY or ENDED, or by onError() from
     * reportError(); it is nulled before either call.
     */
    private PrepareListener mPendingPrepare = null;
    /**
     * Previous polled state, used to spot the move into STATE_ENDED so completion fires once per
     * ending.
     */
    private int mLastState = Player.STATE_IDLE;
    /**
     * Compared by reference, so the same exception object seen on later polls is not reported
     * again.
     */
    private PlaybackException mLastError = null;

    // Latched on the first LinkageError; from then on every method no-ops
    // and prepareAsync() fails fast so the caller's error path runs.
    private boolean mUnlinkable = false;

    /**
     * @param context a Context; application context is retained internally
     */
    public ExoPlayerAdapter(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        // Built outside any try block, so a LinkageError here reaches the caller instead of
        // latching mUnlinkable.
        mExoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    // ---------------------------------------------------------------
    // VideoPlayer implementation
    // ---------------------------------------------------------------

    @Override
    public int getCurrentPosition() {
        if (!usable()) return 0;
        try {
            return (int) exoCurrentPosition();
        } catch (LinkageError e) {
            onLinkageError("getCurrentPosition", e);
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (!usable()) return 0;
        try {
            long duration = exoDuration();
            // ExoPlayer reports an unknown duration as a negative sentinel, so any non-positive
            // value is returned as 0.
            return duration > 0 ? (int) duration : 0;
        } catch (LinkageError e) {
            onLinkageError("getDuration", e);
            return 0;
        }
    }

    @Override
    public int getVideoHeight() {
        if (!usable()) return 0;
        try {
            return exoVideoHeight();
        } catch (LinkageError e) {
            onLinkageError("getVideoHeight", e);
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        if (!usable()) return 0;
        try {
            return exoVideoWidth();
        } catch (LinkageError e) {
            onLinkageError("getVideoWidth", e);
            return 0;
        }
    }

    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public boolean isPlaying() {
        if (!usable()) return false;
        try {
            return exoIsPlaying();
        } catch (LinkageError e) {
            onLinkageError("isPlaying", e);
            return false;
        }
    }

    @Override
    public void pause() {
        if (!usable()) return;
        try {
            exoPause();
        } catch (LinkageError e) {
            onLinkageError("pause", e);
        }
    }

    @Override
    public void play() {
        if (!usable()) return;
        try {
            exoPlay();
        } catch (LinkageError e) {
            onLinkageError("play", e);
        }
    }

    @Override
    public void prepareAsync(@Nullable PrepareListener listener) {
        // Only release() nulls the player, so a prepare after release fails at once with kind 2.
        if (mExoPlayer == null) {
            if (listener != null) {
                listener.onError("ExoPlayer not initialized", 2);
            }
            return;
        }
        // if a prior LinkageError proved ExoPlayer unusable, fail fast so the
        // caller's error path runs instead of hanging on a prepare that can't complete.
        if (mUnlinkable) {
            if (listener != null) {
                listener.onError("ExoPlayer cannot be linked", 2);
            }
            return;
        }
        // Stored before prepare so that a LinkageError below, through onLinkageError and
        // reportError, reaches this listener; clearing mLastError makes any error the player
        // already holds count as new on the first poll.
        mPendingPrepare = listener;
        mLastError = null;
        try {
            // Sampled before prepare so that a player already in STATE_ENDED does not fire
            // completion again until it leaves and re-enters that state.
            mLastState = exoPlaybackState();
            exoPrepare();
        } catch (LinkageError e) {
            onLinkageError("prepareAsync", e);
            return;
        }
        // Reached only when prepare did not throw; the first poll runs 50 ms later.
        startPolling();
    }

    @Override
    public void release() {
        // Polling stops first so no queued tick touches the player after it is released; the catch
        // below marks the factory but leaves mUnlinkable as is.
        stopPolling();
        mPendingPrepare = null;
        if (mExoPlayer != null) {
            try {
                exoRelease();
            } catch (LinkageError e) {
                Log.w(TAG, "ExoPlayer cannot be linked (release)", e);
                VideoPlayerFactory.markExoPlayerUnusable();
            }
            mExoPlayer = null;
        }
    }

    @Override
    public void reset() {
        stopPolling();
        mPendingPrepare = null;
        mLastError = null;
        // Back to IDLE so a later STATE_ENDED counts as a new completion.
        mLastState = Player.STATE_IDLE;
        if (mExoPlayer != null) {
            try {
                exoStop();
                exoClearMediaItems();
            } catch (LinkageError e) {
                Log.w(TAG, "ExoPlayer cannot be linked (reset)", e);
                VideoPlayerFactory.markExoPlayerUnusable();
            }
        }
    }

    @Override
    public void setDataSource(String url) {
        if (!usable()) return;
        try {
            exoSetMediaItem(url);
        } catch (LinkageError e) {
            onLinkageError("setDataSource", e);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if (!usable()) return;
        try {
            exoSetRepeatMode(looping);
        } catch (LinkageError e) {
            onLinkageError("setLooping", e);
        }
    }

    @Override
    public void setOnCompletionListener(@Nullable CompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(@Nullable ErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setSurface(@Nullable Surface surface) {
        if (!usable()) return;
        try {
            exoSetVideoSurface(surface);
        } catch (LinkageError e) {
            onLinkageError("setSurface", e);
        }
    }

    @Override
    public void setTextureView(@Nullable TextureView textureView) {
        if (!usable()) return;
        try {
            exoSetVideoTextureView(textureView);
        } catch (LinkageError e) {
            onLinkageError("setTextureView", e);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (!usable()) return;
        // ExoPlayer's single volume channel — average left/right.
        float volume = (leftVolume + rightVolume) / 2f;
        try {
            exoSetVolume(volume);
        } catch (LinkageError e) {
            onLinkageError("setVolume", e);
        }
    }

    @Override
    public void stop() {
        stopPolling();
        mPendingPrepare = null;
        // Unlike reset(), mLastState and mLastError are kept, and a LinkageError here does not
        // latch mUnlinkable.
        if (mExoPlayer != null) {
            try {
                exoStop();
            } catch (LinkageError e) {
                Log.w(TAG, "ExoPlayer cannot be linked (stop)", e);
                VideoPlayerFactory.markExoPlayerUnusable();
            }
        }
    }

    /**
     * Exercises each ExoPlayer code path used by this adapter once, so their
     * classes are loaded and initialized before the first playback. Errors
     * thrown here are not caught.
     */
    public void warmUp() {
        // assumes a non-null mExoPlayer (i.e. the ctor already created it)
        exoSetVolume(1f);
        exoSetRepeatMode(false);
        exoPause();
        exoStop();
        // Runs against the live player, so it pauses, stops and drops any item set by
        // setDataSource and detaches the surface; warm-up belongs before media is loaded.
        exoClearMediaItems();
        exoSetVideoSurface(null);
        exoSetVideoTextureView(null);
        exoIsPlaying();
        exoCurrentPosition();
        exoDuration();
        exoVideoWidth();
        exoVideoHeight();
        exoPlaybackState();
        exoPlayerError();
        // Builds a MediaItem without touching the player, only to load that class.
        exoMediaItem(Uri.EMPTY);
    }

    // ---------------------------------------------------------------
    // ExoPlayer calls
    // ---------------------------------------------------------------

    private long exoCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    private long exoDuration() {
        return mExoPlayer.getDuration();
    }

    private int exoVideoHeight() {
        VideoSize videoSize = exoVideoSize();
        return videoSize != null ? videoSize.height : 0;
    }

    private int exoVideoWidth() {
        VideoSize videoSize = exoVideoSize();
        return videoSize != null ? videoSize.width : 0;
    }

    private VideoSize exoVideoSize() {
        return mExoPlayer.getVideoSize();
    }

    private boolean exoIsPlaying() {
        return mExoPlayer.isPlaying();
    }

    private void exoPause() {
        mExoPlayer.pause();
    }

    private void exoPlay() {
        mExoPlayer.play();
    }

    private void exoPrepare() {
        mExoPlayer.prepare();
    }

    private void exoRelease() {
        mExoPlayer.release();
    }

    private void exoStop() {
        mExoPlayer.stop();
    }

    private void exoClearMediaItems() {
        mExoPlayer.clearMediaItems();
    }

    private int exoPlaybackState() {
        return mExoPlayer.getPlaybackState();
    }

    private PlaybackException exoPlayerError() {
        return mExoPlayer.getPlayerError();
    }

    private void exoSetMediaItem(String url) {
        mExoPlayer.setMediaItem(exoMediaItem(Uri.parse(url)));
    }

    private static MediaItem exoMediaItem(Uri uri) {
        return MediaItem.fromUri(uri);
    }

    private void exoSetRepeatMode(boolean looping) {
        // With REPEAT_MODE_ONE the player restarts the item instead of entering STATE_ENDED, so
        // the completion listener does not fire while looping.
        mExoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    private void exoSetVideoSurface(@Nullable Surface surface) {
        mExoPlayer.setVideoSurface(surface);
    }

    private void exoSetVideoTextureView(@Nullable TextureView textureView) {
        mExoPlayer.setVideoTextureView(textureView);
    }

    private void exoSetVolume(float volume) {
        mExoPlayer.setVolume(volume);
    }

    /** True while a player exists and no LinkageError has been latched. */
    private boolean usable() {
        return mExoPlayer != null && !mUnlinkable;
    }

    /** Latch permanent failure on a LinkageError and report it. */
    private void onLinkageError(String method, LinkageError e) {
        // Return early so a second failing call logs nothing and reports no second error.
        if (mUnlinkable) return; // already latched
        mUnlinkable = true;
        Log.w(TAG, "ExoPlayer cannot be linked (" + method + ")", e);
        // Also mark ExoPlayer as unusable in the factory.
        VideoPlayerFactory.markExoPlayerUnusable();
        stopPolling();
        // Delivered to both the pending prepare listener and the error listener, always as kind 2.
        reportError("ExoPlayer cannot be linked (" + method + "): " + e,
                2);
    }

    // ---------------------------------------------------------------
    //    polling & state/error mapping
    // ---------------------------------------------------------------

    /** Periodic readiness + error + completion check (runs every POLL_INTERVAL_MS while polling). */
    private void poll() {
        if (!mPolling || !usable()) return;
        int state;
        PlaybackException error;
        int kind;
        try {
            state = exoPlaybackState();

            // Report a new/changed error only once.

            error = exoPlayerError();
            // Kind defaults to 2 and is classified only for a non-null error not yet reported.
            kind = 2;
            if (error != null && error != mLastError) {
                kind = exoErrorKind(error);
            }
        } catch (LinkageError e) {
            onLinkageError("poll", e);
            return;
        }
        // An error that clears back to null also resets mLastError, so a later error is reported
        // even if it is a fresh failure after recovery.
        if (error != mLastError) {
            mLastError = error;
            if (error != null) {
                reportError("ExoPlayer error: " + error.getMessage(), kind);
                // The listener may have called release() or hit a LinkageError; returning here
                // also skips rescheduling, which ends the loop.
                if (!usable()) return;
            }
        }
        // ready once we reach STATE_READY (or STATE_ENDED) — "prepared" for caller purposes
        if (mPendingPrepare != null
                && (state == Player.STATE_READY || state == Player.STATE_ENDED)) {
            // ENDED also counts as prepared, so a clip that finishes before any 50 ms poll sees
            // READY still answers its prepare listener.
            PrepareListener listener = mPendingPrepare;
            mPendingPrepare = null;
            listener.onPrepared();
            if (!usable()) return;
        }

        // completion: fires once per transition into STATE_ENDED
        if (state == Player.STATE_ENDED && mLastState != Player.STATE_ENDED) {
            // Recorded before the callback so this ending is consumed even though the usable()
            // check below may return without reaching the update at the end.
            mLastState = state;
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion();
            }
            if (!usable()) return;
        }

        mLastState = state;
        schedulePoll();
    }

    private void schedulePoll() {
        // Only one tick is ever queued: mPollScheduled stays true until mPollRunnable runs or
        // stopPolling clears it.
        if (mPolling && !mPollScheduled && usable()) {
            mPollScheduled = true;
            mHandler.postDelayed(mPollRunnable, POLL_INTERVAL_MS);
        }
    }

    private void startPolling() {
        mPolling = true;
        schedulePoll();
    }

    private void stopPolling() {
        mPolling = false;
        mPollScheduled = false;
        // Drops a queued tick; mPolling false also makes a tick already running return at its
        // first check.
        mHandler.removeCallbacks(mPollRunnable);
    }

    /**
     * Report an error to any pending prepare listener and the registered error listener.
     *
     * <p>The error is NOT latched as "unlinkable"; only a {@link LinkageError}
     * ({@link #onLinkageError}) latches unlinkable.
     */
    private void reportError(String message, int errorType) {
        PrepareListener pending = mPendingPrepare;
        // Nulled before the callback so a listener that calls prepareAsync again installs a new
        // pending listener that is not then wiped.
        mPendingPrepare = null;
        if (pending != null) {
            pending.onError(message, errorType);
        }
        if (mErrorListener != null) {
            mErrorListener.onError(message, errorType);
        }
    }

    /**
     * Classify an ExoPlayer {@code PlaybackException}: network connection
     * failures are kind 1, everything else kind 2.
     */
    private static int exoErrorKind(PlaybackException error) {
        // For example ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT gives 1, while a decoder or parsing
        // error code gives 2.
        int code = error.errorCode;
        if (code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                || code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
            return 1;
        }
        return 2;
    }
}
