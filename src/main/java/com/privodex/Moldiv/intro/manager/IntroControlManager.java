/*
 * Wires intro screen behaviour onto views owned by IntroViewManager and is kept as a single shared
 * instance. newManger builds it, and its constructor attaches a video surface listener and a page
 * change listener, so IntroViewManager must already be set up with its texture view and pager.
 * Page events are forwarded back to IntroViewManager, and reaching the last page makes the circle
 * view call the registered start listener. releaseManager clears that listener and drops the
 * instance.
 */
package com.privodex.Moldiv.intro.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IntroControlManager {
    private static final String TAG = "JBGalleryControlManager";


    private static IntroControlManager sharedInstance = null;
    private OnStartClickListener startClickListener;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            IntroViewManager.getManager().actionPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            IntroViewManager.getManager().actionPageSelected(position);
            // Reaching the page at getCount() - 1 attaches the circle click handler; it is never
            // detached, so the circle stays clickable after paging back.
            if (position == IntroViewManager.getManager().getViewPagerAdapter().getCount() - 1) {
                IntroViewManager.getManager().getCircleView().setOnClickListener(circleViewClickListener);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * When the texture becomes available, the shared media player is pointed at a Surface wrapping
     * it, set to loop, prepared and muted with volume 0 on both channels.
     */
    public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Surface mSurface = new Surface(surfaceTexture);
            try {
                IntroViewManager.getManager().getMediaPlayer().setSurface(mSurface);
                IntroViewManager.getManager().getMediaPlayer().setLooping(true);
                IntroViewManager.getManager().getMediaPlayer().prepare();
                IntroViewManager.getManager().getMediaPlayer().setVolume(0, 0);
                IntroViewManager.getManager().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSurface.release();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (textureListener != null)
                surface.release();

            // Destroying the texture also releases the media player held by IntroViewManager,
            // ending playback tied to this surface.
            IntroViewManager.getManager().releaseMediaPlayer();

            // Returning true tells TextureView that no rendering happens in this texture after
            // this callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private IntroControlManager(Context context) {
        // Only sets the listener when the texture view has none, so a listener already attached is
        // kept rather than replaced.
        if (IntroViewManager.getManager().getTopTextureLayout().getSurfaceTextureListener() == null)
            IntroViewManager.getManager().getTopTextureLayout().setSurfaceTextureListener(textureListener);

        IntroViewManager.getManager().getViewPager().addOnPageChangeListener(onPageChangeListener);

    }

    /**
     * Returns null before newManger is called and after releaseManager.
     */
    public static IntroControlManager getManager() {
        return sharedInstance;
    }

    public static void newManger(Context context) {
        sharedInstance = new IntroControlManager(context);
    }

    public static void releaseManager() {
        if (sharedInstance != null) {
            sharedInstance.release();
            sharedInstance = null;

        }
    }

    private View.OnClickListener circleViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClickListener.onStartClickEvent();
        }
    };

    public void setStartClickListener(OnStartClickListener listener) {
        startClickListener = listener;
    }

    public void release() {
        setStartClickListener(null);
    }

    public interface OnStartClickListener {
        public void onStartClickEvent();
    }
}
