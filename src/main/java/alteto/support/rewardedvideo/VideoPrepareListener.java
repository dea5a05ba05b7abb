/*
 * Carries the player's preparation result back to a RewardedVideoResource, posting each outcome
 * onto its main-thread handler.
 */
package alteto.support.rewardedvideo;

import alteto.support.video.VideoPlayer;

class VideoPrepareListener implements VideoPlayer.PrepareListener {
    final RewardedVideoResource owner;
    public VideoPrepareListener(RewardedVideoResource owner) {
        this.owner = owner;
    }
    @Override
    public void onError(String errorMessage, int errorCode) {
        owner.mHandler.post(() -> {
            if (owner.mListener != null) {
                owner.mListener.onError(errorMessage, errorCode);
            }
        });
    }
    @Override
    public void onPrepared() {
        owner.mHandler.post(() -> {
            owner.mVideoReadyToPlay = true;
            if (owner.mListener != null) {
                owner.mListener.onReady();
            }
            // If play was requested, start playing immediately
            if (owner.mPlayRequested) {
                owner.play();
            } else {
                // Emit initial progress state when ready
                double duration = owner.mVideoPlayer.getDuration() / 1000.0;
                owner.emitProgress(false, false, 0, duration);
            }
        });
    }    
}
