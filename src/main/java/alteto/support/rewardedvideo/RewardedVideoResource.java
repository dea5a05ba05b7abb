/*
 * Plays a rewarded video ad in a full-screen dialog over the host activity, with a countdown that
 * gives way to a close button and an optional companion view beside or below the video. loadVideo
 * configures the player and starts async preparation; VideoPrepareListener then sets
 * mVideoReadyToPlay on the main thread. After that, show() builds the dialog, and play() and
 * pause() only set mPlayRequested, leaving updatePlaybackState to combine it with readiness,
 * presentation, completion and background state. A main-looper ticker started in the constructor
 * polls position every 250 ms, marks completion and reports progress without repeats. Activity
 * pause and resume freeze the last frame and reattach the surface, close() reports whether the
 * video completed, and destroy() releases everything.
 */
package alteto.support.rewardedvideo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import alteto.support.resource.Resource;
import alteto.support.video.VideoPlayer;
import alteto.support.video.VideoPlayerFactory;

import java.util.HashMap;

/**
 * Each instance is tied to its resource id through Resource, and destroy() passes that id to
 * removeInstance.
 */
public class RewardedVideoResource extends Resource {
    /**
     * Seconds between progress ticks, converted to 250 ms for Handler.postDelayed.
     */
    private static final double PROGRESS_INTERVAL = 0.25;
    /**
     * Seconds before the end at which checkProgress treats the video as complete; with a 30.0 s
     * duration, any position of 29.95 s or later counts.
     */
    private static final double COMPLETE_THRESHOLD = 0.05;
    /**
     * Volumes stored by setPendingAudioVolume before an instance with that id is built; the
     * constructor takes its entry and removes it. The map is static, so it is shared by all
     * instances.
     */
    private static HashMap<Integer, Double> sPendingVolume = new HashMap<>();

    /**
     * Bound to the main looper; player callbacks, dialog building and teardown are posted through
     * it so they touch views on the UI thread.
     */
    Handler mHandler;

    private Activity mActivity;
    VideoPlayer mVideoPlayer;
    Surface mVideoPlayerSurface;
    SurfaceTexture mSurfaceTexture;
    /**
     * Set once a Surface has been handed to the player; onActivityResumed reattaches the surface
     * only when this is true.
     */
    boolean mDidAssignSurface;
    private String mVideoSource;
    private boolean mAutoplay;
    /**
     * The caller's wish to play: seeded from autoplay, set by play() and cleared by pause().
     * updatePlaybackState weighs it against the other flags.
     */
    boolean mPlayRequested;
    /**
     * Set by VideoPrepareListener.onPrepared; show() does nothing until it is true, and play()
     * only presents the dialog once it is true.
     */
    boolean mVideoReadyToPlay;
    /**
     * What this class last told the player to do, not a live query of the player.
     */
    private boolean mVideoPlaying;
    /**
     * Set by the completion listener or the near-end check in checkProgress. Once true,
     * updatePlaybackState will not restart playback, and close() passes it to onClose.
     */
    private boolean mVideoHasCompleted;
    /**
     * Last polled position in seconds, used by the countdown.
     */
    private double mVideoTime;
    private double mLastPosition;
    
    Listener mListener;
    
    private boolean mDestroyed;
    private boolean mIsPresented;
    private double mAudioVolume;

    private Dialog mDialog;
    private FrameLayout mContainerLayout;
    private FrameLayout mMainLayoutHolder;
    private FrameLayout mVideoContainer;
    private TextureView mTextureView;
    private ImageView mLastFrameImageView;
    /**
     * Snapshot of the TextureView, shown in mLastFrameImageView while the live surface is hidden:
     * in the background, during a relayout, or after completion.
     */
    private Bitmap mLastFrameBitmap;

    private ImageButton mCloseButton;
    private TextView mCountdownLabel;
    private Bitmap mCloseIconBitmap;
    /**
     * 1 is top-left, 2 top-right, 3 bottom-right and 4 bottom-left; any other value falls back to
     * top-right.
     */
    private int mCloseButtonPosition;
    private double mCloseButtonDelay;
    /**
     * Once true, showCloseButton will not show the button again. After completion, checkProgress
     * also keeps the countdown label on numbers instead of the dot animation.
     */
    private boolean mCloseButtonVisible;
    
    /**
     * Last observed container size; the layout-change listener rebuilds only when the size
     * changes.
     */
    private int mLastContainerWidth;
    private int mLastContainerHeight;
    
    // Companion banner
    private RewardedVideoCompanion mCompanion;
    /**
     * Companion settings stored by loadVideo; createCompanion uses them when the dialog is built,
     * and setupLayout uses the width and height for the aspect ratio.
     */
    private String mCompanionUrl;
    private String mCompanionContent;
    private int mCompanionWidth;
    private int mCompanionHeight;
    private boolean mCompanionIsHtml;

    private boolean mShouldPlayWhenResumingFromBackground;
    /**
     * Set on activity pause and cleared on resume; while it is set, updatePlaybackState treats
     * play as not requested.
     */
    private boolean mCurrentlyInBackground;
    
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * Last values sent to onProgress. emitProgress compares against them to drop repeats, and
     * loadVideo resets them.
     */
    private boolean mLastProgressPlaying = false;
    private boolean mLastProgressComplete = false;
    private double mLastProgressPosition = 0;
    private double mLastProgressDuration = 0;
    /**
     * Advances on each tick while the dots are showing and cycles through four frames.
     */
    private int mLoadingAnimationFrame = 0;
    
    /**
     * Callbacks into the host. onClose receives whether the video had completed when it was
     * closed, and onCompanionClick forwards the url from the companion.
     */
    public interface Listener {
        void onError(String message, int code);
        void onProgress(boolean isPlaying, boolean isComplete, double currentPosition, double totalDuration);
        void onWarning(String message);
        void onReady();
        void onClose(boolean hasRewarded);
        void onCompanionClick(String url);
    }
    
    /**
     * Creates the player up front, takes any pending volume, registers lifecycle callbacks on the
     * application and starts the progress ticker. destroy() is therefore the only way to stop the
     * ticker and unregister the callbacks.
     */
    public RewardedVideoResource(int resourceId, Activity activity) {
        super(resourceId);
        mHandler = new Handler(Looper.getMainLooper());
        mActivity = activity;
        
        mVideoPlayer = VideoPlayerFactory.create(activity);
        mVideoPlayerSurface = null;
        mSurfaceTexture = null;
        mDidAssignSurface = false;
        mVideoSource = null;
        mAutoplay = false;
        mPlayRequested = false;
        mVideoReadyToPlay = false;
        mVideoPlaying = false;
        mVideoHasCompleted = false;
        mVideoTime = 0;
        mLastPosition = -1.0;
        
        mListener = null;
        mDestroyed = false;
        mIsPresented = false;
        
        // A pending volume stored before construction overrides the 1.0 default. Because the entry
        // is removed, a later instance with the same id starts at 1.0 unless a volume is stored
        // again.
        Double pendingVolume = sPendingVolume.get(resourceId);
        mAudioVolume = pendingVolume != null ?pendingVolume : 1.0;
        sPendingVolume.remove(resourceId);

        mDialog = null;
        mContainerLayout = null;
        mMainLayoutHolder = null;
        mVideoContainer = null;
        mLastFrameImageView = null;
        mLastFrameBitmap = null;
        mCloseButton = null;
        mCountdownLabel = null;
        mCloseIconBitmap = null;
        // Top-right until loadVideo supplies a position.
        mCloseButtonPosition = 2;
        mCloseButtonDelay = 0.0;
        mCloseButtonVisible = false;
        mLastContainerWidth = 0;
        mLastContainerHeight = 0;
        
        mCompanion = null;
        mCompanionUrl = null;
        mCompanionContent = null;
        mCompanionWidth = 0;
        mCompanionHeight = 0;
        mCompanionIsHtml = false;

        mShouldPlayWhenResumingFromBackground = false;
        mCurrentlyInBackground = false;
        setupLifecycleCallbacks();
        scheduleProgressTracker();
    }

    /**
     * Swaps the live TextureView for a still image so the picture stays visible while the surface
     * is detached, paused or finished.
     */
    private void captureLastFrame() {
        // If TextureView is available, capture its current bitmap
        if (mTextureView != null && mTextureView.isAvailable()) {
            // A null result keeps the previous snapshot.
            Bitmap captured = mTextureView.getBitmap();
            if (captured != null) {
                if (mLastFrameBitmap != null) {
                    // The old snapshot is freed before it is replaced, so two full-frame bitmaps
                    // are not held at once.
                    mLastFrameBitmap.recycle();
                }
                mLastFrameBitmap = captured;
            }
        }
        
        // Always display the last captured bitmap if we have one
        if (mLastFrameBitmap != null && mLastFrameImageView != null) {
            mLastFrameImageView.setImageBitmap(mLastFrameBitmap);
            mLastFrameImageView.setVisibility(View.VISIBLE);
            
            // Hide the TextureView
            if (mTextureView != null) {
                mTextureView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on every tick. It first reconciles play state, then turns the player's millisecond
     * position and duration into seconds and reports progress, then refreshes the countdown label.
     */
    private void checkProgress() {
        updatePlaybackState();

        // Polls only after preparation, and only while playing or not yet complete. Once the video
        // has completed and playback has stopped, this path sends no more progress.
        if (mVideoReadyToPlay && (mVideoPlaying || !mVideoHasCompleted) && mListener != null) {
            double position = mVideoPlayer.getCurrentPosition() / 1000.0;
            double duration = mVideoPlayer.getDuration() / 1000.0;
            mVideoTime = position;
            
            // Check for completion near the end
            if (!mVideoHasCompleted && position >= duration - COMPLETE_THRESHOLD) {
                mVideoHasCompleted = true;
            }
            
            // Uses the player's isPlaying here rather than mVideoPlaying; emitProgress drops the
            // call if nothing has changed.
            emitProgress(mVideoPlayer.isPlaying(), mVideoHasCompleted, position, duration);
        }
        
        // Always update countdown/loading animation regardless of video state
        if (mCountdownLabel != null && mCountdownLabel.getVisibility() == View.VISIBLE) {
            // After completion, and while the close button is not yet shown, the label animates
            // dots instead of a number.
            if (mVideoHasCompleted && !mCloseButtonVisible) {
                // Show rotating dots while waiting for close button
                String[] dots = {"", "•", "••", "•••"};
                // Frames cycle from 0 to 3; frame 5 selects index 1, the single dot.
                mCountdownLabel.setText(dots[mLoadingAnimationFrame % 4]);
                mLoadingAnimationFrame++;
            } else {
                // Show countdown
                double duration = mVideoPlayer.getDuration() / 1000.0;
                if (duration > 0) {
                    // Ceil rounds partial seconds up: with a duration of 30.0 and a time of 27.2,
                    // the label shows 3. The clamp prevents a negative number when the time
                    // overshoots the duration.
                    int remaining = (int) Math.ceil(duration - mVideoTime);
                    if (remaining < 0) remaining = 0;
                    mCountdownLabel.setText(String.valueOf(remaining));
                }
            }
        }
    }

    /**
     * Builds the companion only when there is a url or inline content and both sizes are positive;
     * otherwise mCompanion stays null and the layouts show the video alone.
     */
    private void createCompanion() {
        // Check if we have companion data
        if ((mCompanionUrl == null || mCompanionUrl.isEmpty()) && 
            (mCompanionContent == null || mCompanionContent.isEmpty())) {
            return;
        }
        
        // Create companion only if we have valid dimensions
        if (mCompanionWidth <= 0 || mCompanionHeight <= 0) {
            return;
        }
        
        mCompanion = new RewardedVideoCompanion(
            mActivity,
            mCompanionUrl,
            mCompanionContent,
            mCompanionWidth,
            mCompanionHeight,
            mCompanionIsHtml
        );

        // Clicks go to whichever listener is set at the moment of the click.
        mCompanion.setListener(url -> {
            if (mListener != null) {
                mListener.onCompanionClick(url);
            }
        });
        
        mCompanion.loadCompanion();
    }

    /**
     * Both views fill the new container, with the overlay stacked above the video.
     * updateVideoLayoutParams later shrinks both to the video's aspect ratio.
     */
    private FrameLayout createVideoContainer() {
        FrameLayout container = new FrameLayout(mActivity);

        // Detach video views from current parent if any
        detachViewFromParent(mTextureView);
        detachViewFromParent(mLastFrameImageView);
        
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        videoParams.gravity = Gravity.CENTER;
        container.addView(mTextureView, videoParams);
        
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        imageViewParams.gravity = Gravity.CENTER;
        container.addView(mLastFrameImageView, imageViewParams);
        
        return container;
    }

    private void detachViewFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Scales by display density and rounds; for example, 44 dp at density 2.75 gives 121 px.
     */
    private int dpToPx(int dp) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Reports mVideoPlaying rather than the player's isPlaying, so a play or pause made by
     * updatePlaybackState shows up immediately.
     */
    private void emitCurrentProgress() {
        double position = mVideoPlayer.getCurrentPosition() / 1000.0;
        double duration = mVideoPlayer.getDuration() / 1000.0;
        emitProgress(mVideoPlaying, mVideoHasCompleted, position, duration);
    }

    /**
     * Forwards to onProgress only when at least one of the four values differs from the last set
     * sent, so the 250 ms ticker reports nothing while playback holds at a fixed position. The
     * values are recorded even when no listener is set.
     */
    final void emitProgress(boolean isPlaying, boolean isComplete, double currentPosition, double totalDuration) {
        if (mLastProgressPlaying != isPlaying ||
            mLastProgressComplete != isComplete ||
            mLastProgressPosition != currentPosition ||
            mLastProgressDuration != totalDuration) {
            
            mLastProgressPlaying = isPlaying;
            mLastProgressComplete = isComplete;
            mLastProgressPosition = currentPosition;
            mLastProgressDuration = totalDuration;
            
            if (mListener != null) {
                mListener.onProgress(isPlaying, isComplete, currentPosition, totalDuration);
            }
        }
    }

    /**
     * Reverses the swap made by captureLastFrame; the snapshot bitmap is kept so it can be shown
     * again later.
     */
    final void hideLastFrameOverlay() {
        if (mLastFrameImageView != null) {
            mLastFrameImageView.setVisibility(View.GONE);
        }
        if (mTextureView != null) {
            mTextureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the container size changes, for example on rotation. It freezes the current frame
     * into the overlay, pulls the reused views out of their old parents and rebuilds the
     * arrangement.
     */
    private void onLayoutNeedsUpdate() {
        // Capture current frame as bitmap
        captureLastFrame();
        
        // Detach all views before re-setup
        detachViewFromParent(mTextureView);
        detachViewFromParent(mLastFrameImageView);
        if (mCompanion != null) {
            detachViewFromParent(mCompanion);
        }
        
        // Re-setup layout with new orientation
        setupLayout();
    }

    /**
     * The runnable reposts itself every 250 ms on the main looper. The first tick after destroy()
     * sees mDestroyed and stops without rescheduling.
     */
    private void scheduleProgressTracker() {
        Runnable progressTracker = new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    checkProgress();
                    mHandler.postDelayed(this, Math.round(PROGRESS_INTERVAL * 1000));
                }
            }
        };
        mHandler.postDelayed(progressTracker, Math.round(PROGRESS_INTERVAL * 1000));
    }

    /**
     * Top positions add the status bar inset to the top margin, and bottom positions add the
     * navigation bar inset to the bottom margin; a 55 px margin with an 80 px status inset gives a
     * top margin of 135.
     */
    private void setCloseButtonPosition(FrameLayout.LayoutParams params, int margins, int statusBarInset, int navBarInset) {
        switch (mCloseButtonPosition) {
            case 1: // Top left
                params.gravity = Gravity.START | Gravity.TOP;
                params.setMargins(margins, margins + statusBarInset, 0, 0);
                break;
            case 2: // Top right
                params.gravity = Gravity.END | Gravity.TOP;
                params.setMargins(0, margins + statusBarInset, margins, 0);
                break;
            case 3: // Bottom right
                params.gravity = Gravity.END | Gravity.BOTTOM;
                params.setMargins(0, 0, margins, margins + navBarInset);
                break;
            case 4: // Bottom left
                params.gravity = Gravity.START | Gravity.BOTTOM;
                params.setMargins(margins, 0, 0, margins + navBarInset);
                break;
            default: // Default to top right
                params.gravity = Gravity.END | Gravity.TOP;
                params.setMargins(0, margins + statusBarInset, margins, 0);
                break;
        }
    }

    /**
     * Stores a volume for a resource id whose instance may not exist yet, and the constructor for
     * that id picks it up. An existing instance is not affected; setAudioVolume changes that one.
     */
    public static void setPendingAudioVolume(int resourceId, double volume) {
        sPendingVolume.put(resourceId, volume);
    }

    /**
     * The countdown label and the close button get the same size and corner, so once
     * showCloseButton hides the label, the button appears where the countdown was.
     */
    private void setupCloseButton() {
        int buttonSize = dpToPx(44); // 44dp button
        int margins = dpToPx(20);    // 20dp margins
        
        // Get system insets for close button positioning
        int statusBarInset = 0;
        int navBarInset = 0;
        // Insets are read only on API 30 and above, and only when the decor view has root insets;
        // otherwise both stay 0 and only the fixed margin applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                // systemBars() combines the status and navigation bars, so the top and bottom
                // values come from the same Insets.
                statusBarInset = insets.getInsets(WindowInsets.Type.systemBars()).top;
                navBarInset = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
            }
        }
        
        // Create countdown label
        mCountdownLabel = new TextView(mActivity);
        mCountdownLabel.setTextColor(Color.WHITE);
        mCountdownLabel.setTextSize(16);
        mCountdownLabel.setGravity(Gravity.CENTER);
        mCountdownLabel.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mCountdownLabel.setVisibility(View.VISIBLE);
        
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        setCloseButtonPosition(countdownParams, margins, statusBarInset, navBarInset);
        mContainerLayout.addView(mCountdownLabel, countdownParams);

        // Create close button (hidden initially)
        if (mCloseIconBitmap != null) {
            mCloseButton = new ImageButton(mActivity);
            mCloseButton.setImageBitmap(mCloseIconBitmap);
            mCloseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCloseButton.setBackgroundColor(Color.TRANSPARENT);
            mCloseButton.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            // Hidden until showCloseButton is called; a tap calls close(), which reports the
            // completion flag.
            mCloseButton.setVisibility(View.GONE);
            mCloseButton.setOnClickListener(v -> close());
            
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            setCloseButtonPosition(closeParams, margins, statusBarInset, navBarInset);
            mContainerLayout.addView(mCloseButton, closeParams);
        }
    }

    /**
     * The video takes all width left over after the companion, which keeps its wrapped size on the
     * right and is centred vertically.
     */
    private void setupHorizontalLayout() {
        LinearLayout horizontalLayout = new LinearLayout(mActivity);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Video container - takes available space
        mVideoContainer = createVideoContainer();
        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(
            0,  // width
            ViewGroup.LayoutParams.MATCH_PARENT,  // height
            1.0f  // weight - takes remaining space
        );
        horizontalLayout.addView(mVideoContainer, videoLayoutParams);
        
        // Companion - maintains its aspect ratio and size, centered vertically
        if (mCompanion != null) {
            // The companion may still be attached to the previous arrangement.
            detachViewFromParent(mCompanion);
            LinearLayout.LayoutParams companionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0  // no weight, maintain size
            );
            companionParams.gravity = Gravity.CENTER_VERTICAL;
            
            horizontalLayout.addView(mCompanion, companionParams);
        }
        
        // Add the horizontal layout to the view holder
        mMainLayoutHolder.addView(horizontalLayout, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Chooses between side-by-side and stacked, caps the companion's size, rebuilds the holder's
     * children and posts a video resize to run after the new layout pass. It returns early when
     * the dialog has not been built yet or has already been closed.
     */
    private void setupLayout() {
        if (mMainLayoutHolder == null) {
            return;
        }
        
        // Check if we have companion and whether to use horizontal layout
        boolean useHorizontalLayout = false;
        float companionAspectRatio = 0;
        if (mCompanionWidth > 0 && mCompanionHeight > 0) {
            companionAspectRatio = (float) mCompanionWidth / mCompanionHeight;
        }
        
        // Check current orientation
        int orientation = mActivity.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        // Use horizontal layout if in landscape AND companion is taller than wide
        // or would take more than half the height when stacked
        if (isLandscape && mCompanionWidth > 0 && mCompanionHeight > 0) {
            int containerWidth = mContainerLayout.getWidth();
            int containerHeight = mContainerLayout.getHeight();

            if (companionAspectRatio < 1.0f || 
                (containerWidth > 0 && containerHeight > 0 && 
                (containerWidth / companionAspectRatio) > (containerHeight * 0.5f))) {
                useHorizontalLayout = true;
            }
        }
        
        // Calculate and set max size for companion
        if (mCompanion != null) {
            int containerWidth = mContainerLayout.getWidth();
            int containerHeight = mContainerLayout.getHeight();
            
            // Caps are computed only once the container has been measured; 0 is the value passed
            // for the cases the comments below describe as needing no cap.
            if (containerWidth > 0 && containerHeight > 0 && companionAspectRatio > 0) {
                int maxWidth = 0;
                int maxHeight = 0;
                
                // Get video content aspect ratio
                float videoAspectRatio = 16f / 9f; // default
                // Uses the real video ratio when the player reports one, otherwise 16:9.
                int videoWidth = mVideoPlayer != null ? mVideoPlayer.getVideoWidth() : 0;
                int videoHeight = mVideoPlayer != null ? mVideoPlayer.getVideoHeight() : 0;
                if (videoWidth > 0 && videoHeight > 0) {
                    videoAspectRatio = (float) videoWidth / videoHeight;
                }
                
                if (useHorizontalLayout) {
                    // Example: a 2000x1000 container, companion ratio 1.2 and 16:9 video give a
                    // companion 1200 wide and a video 1778 wide. Since 1778 > 2000 − 1200, they do
                    // not fit side by side, and 1200 exceeds 40% (800), so the cap is max(222,
                    // 800) = 800.
                    float actualWidth = containerHeight * companionAspectRatio;
                    float availableVideoWidth = containerHeight * videoAspectRatio;
                    float availableTotalWidth = containerWidth;
                    
                    // Check if companion and video can fit side by side
                    if (availableVideoWidth <= availableTotalWidth - actualWidth) {
                        // Both can fit properly, use actual width
                        maxWidth = 0;
                    } else {
                        // Video is bigger, check if companion exceeds 40%
                        if (actualWidth > containerWidth * 0.4f) {
                            // Companion is larger than 40%, cap it at the larger of
                            // the space left after the video and 40%
                            float maxCompanionWidth = Math.max(
                                containerWidth - availableVideoWidth,  // Space left after video
                                containerWidth * 0.4f  // At least 40%
                            );
                            maxWidth = (int)maxCompanionWidth;
                        } else {
                            // Companion is under 40%, no cap needed
                            maxWidth = 0;
                        }
                    }
                } else {
                    // Example: a 1080x1920 container, 16:9 video and 300x250 companion give a
                    // video 607.5 tall and a companion 900 tall. Since 607.5 ≤ 1920 − 900, both
                    // fit stacked and no cap is set.
                    float availableVideoHeight = containerWidth / videoAspectRatio;
                    float availableTotalHeight = containerHeight;
                    float actualHeight = containerWidth / companionAspectRatio;
                    
                    // Check if companion and video can fit stacked
                    if (availableVideoHeight <= availableTotalHeight - actualHeight) {
                        // Both can fit properly, use actual height
                        maxHeight = 0;
                    } else {
                        // Video is bigger, check if companion exceeds 40%
                        if (actualHeight > containerHeight * 0.4f) {
                            // Companion is larger than 40%, cap it at the larger of
                            // the space left after the video and 40%
                            float maxCompanionHeight = Math.max(
                                containerHeight - availableVideoHeight,  // Space left after video
                                containerHeight * 0.4f  // At least 40%
                            );
                            maxHeight = (int)maxCompanionHeight;
                        } else {
                            // Companion is under 40%, no cap needed
                            maxHeight = 0;
                        }
                    }
                }
                
                mCompanion.setMaxSize(maxWidth, maxHeight);
            }
        }
        
        // Clears the old arrangement before the new one is built; the reused views are detached
        // again before they are re-added.
        mMainLayoutHolder.removeAllViews();
        // Create layout based on orientation
        if (useHorizontalLayout) {
            // Horizontal layout for landscape
            setupHorizontalLayout();
        } else {
            // Vertical layout for portrait
            setupVerticalLayout();
        }
        
        // Posted so it runs after the new views have been measured; updateVideoLayoutParams
        // returns early for a zero-size container.
        mMainLayoutHolder.post(this::updateVideoLayoutParams);
    }

    /**
     * Registered on the application, so events for every activity arrive here and are filtered
     * down to mActivity.
     */
    private void setupLifecycleCallbacks() {
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Back in the foreground: the background flag is cleared, the player gets its
                // earlier surface again, and playback resumes if it is still requested.
                if (activity == mActivity) {
                    mCurrentlyInBackground = false;
                    
                    // Reassign the video surface
                    if (mVideoPlayerSurface != null && mVideoPlayer != null && mDidAssignSurface) {
                        mVideoPlayer.setSurface(mVideoPlayerSurface);
                    }
                    
                    // After completion, the frozen last frame stays up.
                    if (!mVideoHasCompleted) {
                        hideLastFrameOverlay();
                    }
                    updatePlaybackState();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The frame is frozen before updatePlaybackState pauses, so the overlay shows the
                // point where playback stopped.
                if (activity == mActivity) {
                    mCurrentlyInBackground = true;
                    captureLastFrame();
                    updatePlaybackState();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {}
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        };

        // Unregistered in destroy().
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * The video takes the height left over above the companion, which keeps its wrapped size and
     * is centred horizontally.
     */
    private void setupVerticalLayout() {
        LinearLayout verticalLayout = new LinearLayout(mActivity);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Video container - takes available space
        mVideoContainer = createVideoContainer();
        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,  // height
            1.0f  // weight - takes remaining space
        );
        verticalLayout.addView(mVideoContainer, videoLayoutParams);
        
        // Companion - maintains its aspect ratio and size
        if (mCompanion != null) {
            detachViewFromParent(mCompanion);
            LinearLayout.LayoutParams companionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0  // no weight, maintain size
            );
            companionParams.gravity = Gravity.CENTER_HORIZONTAL;
            verticalLayout.addView(mCompanion, companionParams);
        }
        
        mMainLayoutHolder.addView(verticalLayout, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * The one place that starts or pauses the player. Repeated calls change nothing, because
     * mVideoPlaying guards both branches.
     */
    final void updatePlaybackState() {
        boolean shouldPlay = mPlayRequested && !mCurrentlyInBackground;

        // show() does not start playback itself; the next progress tick, or the surface becoming
        // available, calls this method with mIsPresented now true.
        if (shouldPlay && !mVideoPlaying && mVideoReadyToPlay && !mVideoHasCompleted && mIsPresented) {
            mVideoPlayer.play();
            mVideoPlaying = true;
            emitCurrentProgress();
        } else if (!shouldPlay && mVideoPlaying) {
            mVideoPlayer.pause();
            mVideoPlaying = false;
            emitCurrentProgress();
        }
    }

    /**
     * Letterboxes the video in its container by fitting the video's aspect ratio, and gives the
     * overlay the same rectangle so the frozen frame lines up with the live video.
     */
    final void updateVideoLayoutParams() {
        if (mTextureView == null || mVideoContainer == null) {
            return;
        }
        
        // Get the container dimensions
        int containerWidth = mVideoContainer.getWidth();
        int containerHeight = mVideoContainer.getHeight();
        
        if (containerWidth == 0 || containerHeight == 0) {
            return; // Container not sized yet
        }
        
        // Get video dimensions
        int videoWidth = mVideoPlayer.getVideoWidth();
        int videoHeight = mVideoPlayer.getVideoHeight();

        // If video dimensions aren't available yet, use common aspect ratio
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = 16;
            videoHeight = 9;
        }
        
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float containerAspectRatio = (float) containerWidth / containerHeight;
        
        int newWidth, newHeight;
        
        // A 16:9 video (1.78) in a 1080x1500 container (0.72) is wider, giving 1080x607; a 9:16
        // video in a 2000x1000 container is taller, giving 562x1000.
        if (videoAspectRatio > containerAspectRatio) {
            // Video is wider than container - scale to fit width
            newWidth = containerWidth;
            newHeight = (int) (containerWidth / videoAspectRatio);
        } else {
            // Video is taller than container - scale to fit height
            newHeight = containerHeight;
            newWidth = (int) (containerHeight * videoAspectRatio);
        }
        
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        videoParams.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(videoParams);
        
        // Update the last frame image view size to match
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        imageParams.gravity = Gravity.CENTER;
        mLastFrameImageView.setLayoutParams(imageParams);
    }

    /**
     * Pauses at once but leaves view teardown and onClose to a main-thread post. mIsPresented is
     * cleared first, so a second call returns early and show() can run again.
     */
    public void close() {
        if (!mIsPresented) {
            return;
        }
        
        mIsPresented = false;

        // Capture final state before closing
        boolean wasCompleted = mVideoHasCompleted;
        
        // Stop playback
        if (mVideoPlaying) {
            mVideoPlayer.pause();
            mVideoPlaying = false;
        }

        mHandler.post(() -> {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            // Clean up companion
            if (mCompanion != null) {
                mCompanion.destroy();
                mCompanion = null;
            }
            // The views are dropped so setupLayout and the ticker's label update find null and
            // skip their work once the dialog is gone.
            mCloseButton = null;
            mCountdownLabel = null;
            mContainerLayout = null;
            mMainLayoutHolder = null;
            mVideoContainer = null;
            mTextureView = null;
            mLastFrameImageView = null;
            
            // Emit onClose callback on main thread
            if (mListener != null) {
                mListener.onClose(wasCompleted);
            }
        });
    }
    
    /**
     * One-shot teardown; a second call returns early. Setting mDestroyed stops the ticker, then
     * the method closes if still presented, unregisters the lifecycle callbacks, removes the
     * instance by id and releases the player, surface, texture and snapshot.
     */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        
        // Close if presented
        if (mIsPresented) {
            close();
        }
        
        // Remove lifecycle callbacks
        if (mActivity != null && mLifecycleCallbacks != null) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleCallbacks = null;
        }
        
        // Remove from instances map
        removeInstance(mResourceId);
        
        // Release video player
        if (mVideoPlayer != null) {
            if (mVideoPlaying) {
                mVideoPlayer.stop();
            }
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        
        // Release surface
        if (mVideoPlayerSurface != null) {
            mVideoPlayerSurface.release();
            mVideoPlayerSurface = null;
        }

        // SurfaceTextureListenerImpl returns false from onSurfaceTextureDestroyed, which leaves
        // releasing the texture to this code.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        // Recycle bitmap, once the image view (torn down only later by close()) no longer shows it
        if (mLastFrameBitmap != null) {
            if (mLastFrameImageView != null) {
                mLastFrameImageView.setImageBitmap(null);
            }
            mLastFrameBitmap.recycle();
            mLastFrameBitmap = null;
        }
        
        // Clear listener
        mListener = null;
    }
    
    /**
     * Stores presentation and companion settings for show(), and resets the progress record and
     * playback flags so an instance can be loaded again. It then starts async preparation, whose
     * result arrives later through VideoPrepareListener; an exception during setup is reported to
     * the listener with code 2 rather than thrown.
     */
    public void loadVideo(final String videoUrl, boolean autoplay, Bitmap closeIcon,
                         int closeButtonPosition, double closeButtonDelay,
                         String companionUrl, String companionContent, 
                         int companionWidth, int companionHeight, boolean companionIsHtml,
                         final Listener listener) {
        mListener = listener;
        mVideoSource = videoUrl;
        mAutoplay = autoplay;
        mCloseIconBitmap = closeIcon;
        mCloseButtonPosition = closeButtonPosition;
        mCloseButtonDelay = closeButtonDelay;
        mCloseButtonVisible = false;
        
        // Store companion details for later creation
        mCompanionUrl = companionUrl;
        mCompanionContent = companionContent;
        mCompanionWidth = companionWidth;
        mCompanionHeight = companionHeight;
        mCompanionIsHtml = companionIsHtml;
        
        mLastProgressPlaying = false;
        mLastProgressComplete = false;
        mLastProgressPosition = 0;
        mLastProgressDuration = 0;

        // autoplay becomes the initial play request, so onPrepared calls play() and the dialog
        // opens on its own.
        mPlayRequested = autoplay;
        mVideoReadyToPlay = false;
        mVideoPlaying = false;
        mVideoHasCompleted = false;
        mVideoTime = 0;
        
        try {
            mVideoPlayer.setDataSource(videoUrl);
            // Applies the volume taken from setPendingAudioVolume or setAudioVolume before
            // playback.
            mVideoPlayer.setVolume((float)mAudioVolume, (float)mAudioVolume);
            mVideoPlayer.setLooping(false);
            mVideoPlayer.prepareAsync(new VideoPrepareListener(this));
            // On the main thread, this freezes the last frame, marks completion and reports a
            // final progress with the position equal to the duration, for example 30.0 of 30.0.
            mVideoPlayer.setOnCompletionListener(() -> {
                mHandler.post(() -> {
                    captureLastFrame();
                    mVideoHasCompleted = true;
                    mVideoPlaying = false;
                    double duration = mVideoPlayer.getDuration() / 1000.0;
                    emitProgress(false, true, duration, duration);
                });
            });

            mVideoPlayer.setOnErrorListener((errorMessage, errorCode) -> mHandler.post(() -> {
                if (mListener != null) {
                    mListener.onError(errorMessage, errorCode);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError("Error loading video: " + e.getMessage(), 2);
            }
        }
    }
    
    /**
     * Only records the request; playback stops through updatePlaybackState if it was running.
     */
    public void pause() {
        mPlayRequested = false;
        updatePlaybackState();
    }
    
    /**
     * Before preparation this only records the request, and onPrepared honours it later. Once
     * prepared but not yet presented, it opens the dialog instead of starting playback directly.
     */
    public void play() {
        mPlayRequested = true;
        if (!mIsPresented && mVideoReadyToPlay) {
            // If not presented and video is ready, show it
            show();
        } else {
            updatePlaybackState();
        }
    }
    
    /**
     * Applies the volume to the live player and keeps it for the next loadVideo; after destroy()
     * it is only stored.
     */
    public void setAudioVolume(double volume) {
        mAudioVolume = volume;
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume((float)volume, (float)volume);
        }
    }
    
    /**
     * Requires a prepared video and no dialog already showing. mIsPresented is set at once so
     * repeated calls do not build a second dialog, while the views themselves are built in a
     * main-thread post.
     */
    public void show() {
        if (mIsPresented || !mVideoReadyToPlay) {
            return;
        }
        
        mIsPresented = true;
        mHandler.post(() -> {
            // Create dialog
            mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            
            mContainerLayout = new FrameLayout(mActivity);
            mContainerLayout.setBackgroundColor(Color.BLACK);
            mMainLayoutHolder = new FrameLayout(mActivity);
            mContainerLayout.addView(mMainLayoutHolder, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ));
            
            // Detect container size changes
            mContainerLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int newWidth = right - left;
                int newHeight = bottom - top;

                if (newWidth != mLastContainerWidth || newHeight != mLastContainerHeight) {
                    mLastContainerWidth = newWidth;
                    mLastContainerHeight = newHeight;
                    if (newWidth > 0 && newHeight > 0) {
                        onLayoutNeedsUpdate();
                    }
                }
            });
            
            // The player gets its surface only when SurfaceTextureListenerImpl reports the texture
            // available.
            mTextureView = new TextureView(mActivity);
            mTextureView.setSurfaceTextureListener(new SurfaceTextureListenerImpl(this));

            mLastFrameImageView = new ImageView(mActivity);
            mLastFrameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mLastFrameImageView.setVisibility(View.GONE);
            // The companion must exist before setupLayout runs. The close controls are added to
            // the container after the main holder, so they draw above the video.
            createCompanion();
            setupCloseButton();
            
            mDialog.setContentView(mContainerLayout);
            
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                );

                // On API 28 and above, the content extends into the short-edge display cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.layoutInDisplayCutoutMode = 
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(layoutParams);
                }
            }
            
            mDialog.show();

            // Set initial container size
            mContainerLayout.post(() -> { 
                mLastContainerWidth = mContainerLayout.getWidth();
                mLastContainerHeight = mContainerLayout.getHeight();
                setupLayout();
            });
        });
    }

    /**
     * Has no timer of its own; the host decides when to call it. It hides the countdown even when
     * there is no close button, and once the button is shown it stays shown.
     */
    public void showCloseButton() {
        mHandler.post(() -> {
            if (mCountdownLabel != null) {
                mCountdownLabel.setVisibility(View.GONE);
            }
            if (mCloseButton != null && !mCloseButtonVisible) {
                mCloseButtonVisible = true;
                mCloseButton.setVisibility(View.VISIBLE);
            }
        });
    }    
}
