package alteto.support.rewardedvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Companion ad UI component with aspect-ratio-preserving measurement.
 *
 * <p>The aspect ratio of the original companion size is preserved, and a
 * MAX_SCALE_FACTOR cap (2.0×) prevents the companion from growing beyond
 * 2 times its original dimensions.</p>
 */
public class RewardedVideoCompanion extends FrameLayout {

    /**
     * Caps the measured size at twice the density-scaled original size, in each dimension,
     * whatever the parent offers.
     */
    private static final float MAX_SCALE_FACTOR = 2.0f;

    public interface Listener {
        void onCompanionClick(String clickUrl);
    }

    private ExecutorService mExecutor;
    private WebView mWebView;
    private ImageView mImageView;

    private Listener mListener;
    private String mCompanionUrl;
    private String mCompanionContent;
    private int mOriginalWidth;
    private int mOriginalHeight;
    private boolean mIsHtml;
    private boolean mIsLoaded;
    private Handler mHandler;

    // Max size constraints
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;

    public RewardedVideoCompanion(Context context, String url, String content,
                                  int width, int height, boolean isHtml) {
        super(context);
        mCompanionUrl = url;
        mCompanionContent = content;

        // Width and height are taken as dp and stored in pixels, e.g. 300×250 at density 2.0
        // becomes 600×500. Every later size is in pixels.
        float density = context.getResources().getDisplayMetrics().density;
        mOriginalWidth = Math.round(width * density);
        mOriginalHeight = Math.round(height * density);

        mIsHtml = isHtml;
        mIsLoaded = false;

        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newSingleThreadExecutor();

        setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(true);
        setClickable(true);

        // For non-HTML (image) companions, touch is handled directly.
        // For HTML companions, clicks are reported through the WebViewClient.
        if (!mIsHtml) {
            // Image companions report a click with a null URL, so listeners must accept null.
            setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCompanionClick(null);
                }
            });
        }
    }

    /**
     * Clean up resources.
     */
    public void destroy() {
        // Shutting the executor down lets a running download finish; its posted result then sees
        // the null ImageView and is dropped.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        mImageView = null;
        mListener = null;
    }

    /**
     * Request the companion to load its content.
     */
    public void loadCompanion() {
        // For HTML the flag is set as soon as loading starts. For images it is set only after a
        // decoded bitmap has been shown.
        if (mIsLoaded) return;

        if (mIsHtml) {
            loadHtmlContent();
        } else {
            loadImageContent();
        }
    }

    /**
     * Measure the companion maintaining aspect ratio.
     *
     * <p>When only one dimension is exact, the other is derived from the aspect
     * ratio and constrained by the max size. When neither is exact, the companion
     * fits within the available space. In all cases the 2× cap prevents the
     * companion from growing beyond twice its original dimensions.</p>
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a positive original size there is no aspect ratio, and dividing by zero is
        // avoided by measuring as a plain FrameLayout.
        if (mOriginalWidth <= 0 || mOriginalHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float aspectRatio = (float) mOriginalWidth / mOriginalHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availW = MeasureSpec.getSize(widthMeasureSpec);
        int availH = MeasureSpec.getSize(heightMeasureSpec);

        int w, h;

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // Width is fixed: derive height from the aspect ratio, constrained by max-height.
            w = availW;
            // Casts truncate, e.g. width 1080 with ratio 1.2 gives height 900.
            h = (int) (w / aspectRatio);
            if (mMaxHeight > 0 && h > mMaxHeight) {
                h = mMaxHeight;
                w = (int) (h * aspectRatio);
                // Never exceed the available width
                if (w > availW) w = availW;
            }
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // Height is fixed: derive width from the aspect ratio, constrained by max-width.
            h = availH;
            w = (int) (h * aspectRatio);
            if (mMaxWidth > 0 && w > mMaxWidth) {
                w = mMaxWidth;
                h = (int) (w / aspectRatio);
                if (h > availH) h = availH;
            }
        } else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Both dimensions are exact: accept both as-is.
            w = availW;
            h = availH;
        } else {
            // AT_MOST / UNSPECIFIED: fit within available space preserving aspect ratio
            if (availW <= 0) availW = mOriginalWidth;
            if (availH <= 0) availH = mOriginalHeight;

            // A companion wider than the slot is bounded by width; otherwise it is bounded by
            // height.
            if (aspectRatio > (float) availW / availH) {
                w = availW;
                h = (int) (w / aspectRatio);
            } else {
                h = availH;
                w = (int) (h * aspectRatio);
            }

            // Apply max size constraints
            if (mMaxWidth > 0 && w > mMaxWidth) {
                w = mMaxWidth;
                h = (int) (w / aspectRatio);
            }
            // Max height is checked after max width, so when both are set it wins and width is
            // re-derived from it.
            if (mMaxHeight > 0 && h > mMaxHeight) {
                h = mMaxHeight;
                w = (int) (h * aspectRatio);
            }
        }

        // Apply MAX_SCALE_FACTOR (2×) cap: never exceed 2× original dimensions
        int maxW = (int) (mOriginalWidth * MAX_SCALE_FACTOR);
        int maxH = (int) (mOriginalHeight * MAX_SCALE_FACTOR);
        if (w > maxW || h > maxH) {
            float scaleFactor = Math.min(
                    (float) maxW / w,
                    (float) maxH / h);
            w = (int) (w * scaleFactor);
            h = (int) (h * scaleFactor);
        }

        setMeasuredDimension(w, h);

        // Force children (WebView/ImageView) to the measured size
        int childW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        measureChildren(childW, childH);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Set max size constraints applied when measuring.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        // A value of 0 or less disables that bound.
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadHtmlContent() {
        mWebView = new WebView(getContext());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mIsLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (mListener != null) {
                    mListener.onCompanionClick(url);
                }
                // Returning true keeps the WebView from navigating. Every navigation, including
                // one started by script, is reported as a click with its URL.
                return true;
            }
        });

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWebView, lp);

        // Load from content string or URL
        if (mCompanionContent != null && !mCompanionContent.isEmpty()) {
            // Inline content takes precedence over the URL.
            mWebView.loadDataWithBaseURL(null, mCompanionContent,
                    "text/html", "UTF-8", null);
            // Marked loaded when loading starts, without waiting for onPageFinished.
            mIsLoaded = true;
        } else if (mCompanionUrl != null && !mCompanionUrl.isEmpty()) {
            mWebView.loadUrl(mCompanionUrl);
            mIsLoaded = true;
        }
    }

    private void loadImageContent() {
        // Without a URL no ImageView is added and the companion stays unloaded.
        if (mCompanionUrl == null || mCompanionUrl.isEmpty()) return;

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, lp);

        // The download runs on the single background thread. The bitmap is handed to the main
        // looper because views may only be touched there.
        mExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(mCompanionUrl).openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap bitmap;
                try (InputStream input = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }

                // An undecodable stream yields null and leaves the companion empty and unloaded.
                if (bitmap != null) {
                    mHandler.post(() -> {
                        // The companion may have been destroyed while downloading
                        if (mImageView == null) return;
                        mImageView.setImageBitmap(bitmap);
                        mIsLoaded = true;
                    });
                }
            } catch (Exception e) {
                // A failure is only printed; no listener is told and the companion stays unloaded.
                e.printStackTrace();
            }
        });
    }
}
