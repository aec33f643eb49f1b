/*
 * Plays a muted, looping asset video inside a texture layout that first shows a still image.
 * Callers set the movie size, still image name and video name, then call prepareVideo. That opens
 * the asset in a new MediaPlayer and, in a posted task, builds the content and texture layouts at
 * this view's measured size and scales the texture to fill it. The player is attached once the
 * surface exists. The surface listener prepares the player, the prepared callback marks it ready
 * and runs the completion, and only then does playVideo start playback. Losing the surface
 * releases the player.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.TextureLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.io.IOException;
import java.io.InputStream;

public class SubscriptionVideoLayout extends RefConstraintLayout {

    /**
     * Set only by the prepared listener and cleared by releaseMediaPlayer; playVideo and stopVideo
     * do nothing while it is false.
     */
    private boolean mVideoPrepared = false;

    private String mStillImageName;
    private String mVideoName;

    private RefConstraintLayout mVideoContentLayout;
    private TextureLayout mVideoTextureLayout;
    private MediaPlayer mVideoPlayer;
    private AssetFileDescriptor mAssetFileDescriptor;

    /**
     * Source video dimensions, used by updateTextureViewSize for the aspect ratio; it must be set
     * before prepareVideo's posted task runs, because it is dereferenced there.
     */
    private AGSize mMovieSize;

    public SubscriptionVideoLayout(Context context) {
        super(context);
    }

    public SubscriptionVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Getter

    private Bitmap getAssetsBitmap(Context context, String imageName) {
        InputStream inputStream;
        Bitmap bitmap = null;
        BitmapFactory.Options options;

        try {
            inputStream = context.getResources().getAssets().open(imageName);
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeStream returns null for data it cannot decode, and any exception such as a
            // missing asset is printed, so callers can get a null bitmap.
            bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        return bitmap;
    }

    private AGSize getMovieSize() {
        return mMovieSize;
    }

    private String getStillImageName() {
        return mStillImageName;
    }

    private String getVideoName() {
        return mVideoName;
    }

    // MARK: - init

    private void initVideoContentLayout() {
        // Sized from this view's measured size, which is why it is created only inside
        // prepareVideo's posted task.
        mVideoContentLayout = new RefConstraintLayout(getContext());
        this.addView(mVideoContentLayout, new ViewGroup.LayoutParams(
                getMeasuredWidth(),
                getMeasuredHeight()
        ));
    }

    private void initVideoTextureLayout() {
        Bitmap stillImageBitmap = this.getAssetsBitmap(getContext(), this.getStillImageName());
        mVideoTextureLayout = new TextureLayout(getContext(), stillImageBitmap);
        // Measured exactly at this view's size so it covers the whole layout.
        mVideoTextureLayout.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        this.addView(mVideoTextureLayout);
    }

    // MARK: - Override Method

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // MARK: - Video

    public void playVideo() {
        if (mVideoPrepared) {
            mVideoPlayer.start();
        }
    }

    public void prepareVideo(Runnable completion) {
        // A fresh player is created on every call; mVideoPrepared stays as it was until the new
        // player reports prepared.
        mVideoPlayer = new MediaPlayer();
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer preparedMediaPlayer) {
                mVideoPrepared = true;

                if (completion != null) {
                    completion.run();
                }
            }
        });

        try {
            // openFd needs the asset stored uncompressed in the package; any failure here is only
            // printed, leaving the player without a data source.
            mAssetFileDescriptor = getContext().getAssets().openFd(this.getVideoName());

            mVideoPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(), mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
            // MediaPlayer lets the caller close the descriptor once setDataSource has returned.
            mAssetFileDescriptor.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Build the texture view once measured, then attach the player surface
        post(() -> {
            // Posting delays this until after layout, so the measured size is known; the null
            // checks stop a second prepareVideo from adding duplicate child views.
            if (mVideoContentLayout == null) {
                initVideoContentLayout();
            }

            if (mVideoTextureLayout == null) {
                initVideoTextureLayout();
            }

            updateTextureViewSize(getMeasuredWidth(), getMeasuredHeight());
            mVideoTextureLayout.setSurfaceTextureListener(mTextureListener);

            // A surface that already exists gets no onSurfaceTextureAvailable callback, so the
            // listener is called directly.
            if (mVideoTextureLayout.isAvailable()) {
                mTextureListener.onSurfaceTextureAvailable(mVideoTextureLayout.getSurfaceTexture(),
                        mVideoTextureLayout.getWidth(), mVideoTextureLayout.getHeight());
            }
        });
    }

    public void releaseMediaPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            // Nulling the field makes later releases and stopVideo skip the player; prepareVideo
            // must run again before playback.
            mVideoPlayer = null;
        }
        mVideoPrepared = false;
    }

    public void setMovieSize(AGSize movieSize) {
        mMovieSize = movieSize;
    }

    public void setStillImageName(String stillImageName) {
        mStillImageName = stillImageName;
    }

    public void setVideoName(String videoName) {
        mVideoName = videoName;
    }

    public void stopVideo() {
        if (mVideoPrepared && mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
    }

    /**
     * Scales the texture so the video fills the view without distortion, cropping the overflow.
     * Example: a 1080x1920 view and a 1920x1080 movie give ratios 0.5625 and 1.78, so the else
     * branch runs and scaleX = (1920 / 0.5625) / 1080 ≈ 3.16. That restores the movie's wide
     * aspect, while scaleY stays 1.
     */
    public void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        final AGSize movieSize = this.getMovieSize();

        float scaledWidthRatio = viewWidth / (float) movieSize.width;
        float scaledHeightRatio = viewHeight / (float) movieSize.height;

        if (scaledWidthRatio > scaledHeightRatio) {
            scaleX = 1.0f;
            scaleY = (viewWidth / (movieSize.width / (float) movieSize.height)) / viewHeight;
        } else {
            scaleX = (viewHeight / (movieSize.height / (float) movieSize.width)) / viewWidth;
            scaleY = 1.0f;
        }

        // Scaling about the center crops the overflow equally on both sides; integer division can
        // put the pivot half a pixel off on odd sizes.
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        mVideoTextureLayout.setTransform(matrix);
        // Replaces the layout params so the texture matches the size the transform was computed
        // for.
        mVideoTextureLayout.setLayoutParams(new ConstraintLayout.LayoutParams(viewWidth, viewHeight));
    }

    // MARK: - Listener

    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Surface surfaceView = new Surface(surfaceTexture);
            if (mVideoPlayer != null) {
                try {
                    mVideoPlayer.setSurface(surfaceView);
                    mVideoPlayer.setLooping(true);
                    // prepare is synchronous and runs on the thread delivering this callback;
                    // looping is set first, so playback repeats once started.
                    mVideoPlayer.prepare();
                    mVideoPlayer.seekTo(0);

                    // Mute Video
                    mVideoPlayer.setVolume(0f, 0f);

                } catch( Exception ex ) {
                    ex.printStackTrace();
                }
            }
            surfaceView.release();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if( mTextureListener != null )
                surfaceTexture.release();

            // Losing the surface ends playback: the player is released and mVideoPrepared cleared,
            // so prepareVideo must run again.
            releaseMediaPlayer();
            // Returning true tells TextureView that no more rendering will happen into this
            // surface texture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
}
