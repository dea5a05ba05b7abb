/*
 * Wraps one MediaPlayer and tracks in mPrepared whether it has finished preparing. Reads and
 * transport calls made before preparation, or after an error, stop, reset or release, answer 0 or
 * do nothing instead of reaching the player. prepareAsync stores a single pending listener, and
 * whichever of the prepared or error callbacks comes first takes it and clears it, so only one of
 * its methods runs per prepare. Errors also reach the listener given through setOnErrorListener,
 * with a kind derived from MediaPlayer's extra code.
 */
package alteto.support.video;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * {@link VideoPlayer} over android.media.MediaPlayer, used once ExoPlayer cannot be linked.
 * As in {@link ExoPlayerAdapter}, an error reaches the pending prepare listener and the error
 * listener, and values read before preparation are 0.
 */
public class MediaPlayerAdapter implements VideoPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Set only by the prepared callback; cleared by an error, stop, reset and release.
     */
    private boolean mPrepared = false;
    /**
     * Held from prepareAsync until the first prepared or error callback; a second prepareAsync
     * before then replaces it.
     */
    private PrepareListener mPendingPrepare = null;
    /**
     * Null until setOnErrorListener is called; while null, errors reach only a pending prepare
     * listener.
     */
    private ErrorListener mErrorListener;

    public MediaPlayerAdapter() {
        // The pending listener is read and cleared before it is called, so a prepareAsync made
        // from inside onPrepared keeps its own new listener.
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            PrepareListener listener = mPendingPrepare;
            mPendingPrepare = null;
            if (listener != null) {
                listener.onPrepared();
            }
        });
        // Handled errors end in the error state without a completion callback.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            // From here on, reads return 0 and play and pause are skipped until a new prepare
            // succeeds.
            mPrepared = false;
            PrepareListener pending = mPendingPrepare;
            mPendingPrepare = null;
            String message = "MediaPlayer error: " + what + " (" + extra + ")";
            // For example, an extra of MEDIA_ERROR_IO gives kind 1 and any extra other than the
            // two checked in errorKind gives kind 2.
            int errorType = errorKind(extra);
            if (pending != null) {
                pending.onError(message, errorType);
            }
            if (mErrorListener != null) {
                mErrorListener.onError(message, errorType);
            }
            return true;
        });
    }

    @Override
    public int getCurrentPosition() {
        // Until the prepared callback, and after stop, the position is reported as 0 without
        // asking the player.
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // MediaPlayer reports an unknown duration as -1; it is returned as 0.
        return mPrepared ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // A call before preparation is dropped, not queued.
        if (mPrepared) mPlayer.pause();
    }

    @Override
    public void play() {
        // A play() made before onPrepared has no effect, so callers must start playback from the
        // prepare listener.
        if (mPrepared) mPlayer.start();
    }

    @Override
    public void prepareAsync(PrepareListener listener) {
        // The listener is stored before preparation starts, so the callback finds it even if it
        // fires quickly.
        mPendingPrepare = listener;
        mPlayer.prepareAsync();
    }

    @Override
    public void release() {
        // Clearing the pending listener means a prepare still in flight reports to nobody.
        mPendingPrepare = null;
        mPrepared = false;
        mPlayer.release();
    }

    @Override
    public void reset() {
        // As in release, a pending prepare is dropped; setDataSource and prepareAsync must follow
        // before playback again.
        mPendingPrepare = null;
        mPrepared = false;
        mPlayer.reset();
    }

    @Override
    public void setDataSource(String url) {
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            // The interface declares no checked exceptions, so the I/O failure is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        // A null listener clears MediaPlayer's own listener; otherwise the callback is adapted to
        // drop the MediaPlayer argument.
        mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void setTextureView(TextureView textureView) {
        // A null view, or one whose texture is not yet available, detaches the surface. Each call
        // with an available view creates a new Surface on its texture.
        setSurface(textureView != null && textureView.isAvailable()
                ? new Surface(textureView.getSurfaceTexture()) : null);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void stop() {
        // Stopping leaves the player needing a fresh prepare, so mPrepared drops and later play()
        // calls are ignored.
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
    }

    /** Network I/O failures and timeouts are kind 1, everything else kind 2. */
    private static int errorKind(int extra) {
        return extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                ? 1 : 2;
    }
}
