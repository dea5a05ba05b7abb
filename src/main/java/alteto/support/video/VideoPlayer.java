package alteto.support.video;

import android.view.Surface;
import android.view.TextureView;

/**
 * The player calls the library needs, as android.media.MediaPlayer names them ({@link #play()} is
 * its start()). Error codes: 1 for a network connection failure, 2 otherwise.
 */
public interface VideoPlayer {

    interface PrepareListener {
        void onPrepared();
        void onError(String message, int errorCode);
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface ErrorListener {
        void onError(String message, int errorCode);
    }

    int getCurrentPosition();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void pause();

    void play();

    void prepareAsync(PrepareListener listener);

    void release();

    void reset();

    void setDataSource(String url);

    void setLooping(boolean looping);

    void setOnCompletionListener(CompletionListener listener);

    void setOnErrorListener(ErrorListener listener);

    void setSurface(Surface surface);

    void setTextureView(TextureView textureView);

    void setVolume(float leftVolume, float rightVolume);

    void stop();
}
