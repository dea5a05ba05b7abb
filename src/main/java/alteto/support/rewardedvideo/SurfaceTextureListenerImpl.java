/*
 * Receives TextureView surface events for a RewardedVideoResource: each new SurfaceTexture becomes
 * a Surface for the player, after which the frozen-frame overlay is lifted and playback
 * re-evaluated.
 */
package alteto.support.rewardedvideo;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

class SurfaceTextureListenerImpl implements TextureView.SurfaceTextureListener {
    final RewardedVideoResource owner;
    public SurfaceTextureListenerImpl(RewardedVideoResource owner) {
        this.owner = owner;
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        owner.mSurfaceTexture = surface;
        // Create a Surface from SurfaceTexture and set it to the player
        if (owner.mVideoPlayerSurface != null) {
            // A new texture replaces the previous Surface, which is released first.
            owner.mVideoPlayerSurface.release();
        }
        owner.mVideoPlayerSurface = new Surface(surface);
        owner.mVideoPlayer.setSurface(owner.mVideoPlayerSurface);
        owner.mDidAssignSurface = true;
                    
        // Hide last frame when new surface is ready
        owner.hideLastFrameOverlay();
        owner.updatePlaybackState();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        owner.updateVideoLayoutParams();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps the texture alive after the view lets go of it; destroy() releases
        // it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
