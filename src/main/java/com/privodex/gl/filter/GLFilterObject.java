/*
 * Gives a filter a primary buffer loaded from an Image, a Bitmap, an asset name or a file path.
 * Every public constructor first runs the no-argument constructor, which skips context setup, and
 * then initDetails. initDetails sets the cache flag, runs initContext, then loads the source
 * inside GLContext.bindingSync. Asset and file loads remember their name in mCacheKey so that
 * asking again for the same name skips reloading; Bitmap and Image sources reset the key.
 */
package com.privodex.gl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.util.AssetUtil;

public class GLFilterObject extends GLFilter implements GLInterface.PrimaryBuffer {

    private static final String NO_CACHE_KEY = "";

    protected String mCacheKey = NO_CACHE_KEY;
    protected boolean mCacheEnabled;

    public enum Mode {
        IMAGE,
        BITMAP,
        ASSET_NAME,
        FILE_PATH,
    }

    public boolean defaultCacheEnabled() {
        return true;
    }

    protected GLFilterObject() {}
    public GLFilterObject(GLContext glContext, Bitmap bitmap, boolean recycle) {

        this();

        this.initDetails(glContext, Mode.BITMAP, new OptionMap("bitmap", bitmap, "recycle", Boolean.valueOf(recycle)));
    }
    public GLFilterObject(GLContext glContext, Image image) {

        this();

        this.initDetails(glContext, Mode.IMAGE, new OptionMap("image", image));
    }
    public GLFilterObject(GLContext GLContext, Mode mode, OptionMap option) {

        this();

        this.initDetails(GLContext, mode, option);
    }
    public GLFilterObject(GLContext GLContext, Mode mode, String target) {

        this();

        this.initDetails(GLContext, mode, new OptionMap("target", target));
    }

    public void initDetails(GLContext GLContext, final Mode mode, final OptionMap option) {

        // Set before initContext and the loading step, so setAssetName and setFilePath see the
        // subclass's choice from defaultCacheEnabled.
        mCacheEnabled = this.defaultCacheEnabled();

        this.initContext(GLContext);

        GLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                // IMAGE and BITMAP need their own keys; the other modes need a target key. E.g.
                // Mode.IMAGE with only a target key gets past the early return but matches neither
                // ASSET_NAME nor FILE_PATH, so nothing loads.
                if (mode == Mode.IMAGE && option.containsKey("image")) {
                    setImage((Image) option.get("image"));

                } else if (mode == Mode.BITMAP && option.containsKey("bitmap")) {
                    setBitmap((Bitmap) option.get("bitmap"), option.getBoolean("recycle"));

                } else if (!option.containsKey("target")) {
                    return;

                } else if (mode == Mode.ASSET_NAME) {
                    setAssetName(option.getString("target"));

                } else if (mode == Mode.FILE_PATH) {
                    setFilePath(option.getString("target"));

                }

            }
        });

    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mPrimaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryTexture");

    }

    //////////////////////////////
    // Setter
    //////////////////////////////

    public void setBitmap(Bitmap bitmap, boolean clearAfterUse) {

        // Resetting the key means a later setAssetName or setFilePath with the previously cached
        // name loads again instead of being skipped.
        mCacheKey = NO_CACHE_KEY;

        this.setPrimaryBuffer(new GLBuffer(bitmap, clearAfterUse));

    }

    public void setImage(final Image image) {

        mCacheKey = NO_CACHE_KEY;

        this.setPrimaryBuffer(new GLBuffer(image));

    }

    public void setAssetName(final String assetName) {

        // With caching on and a key stored, the same name is skipped because it is already
        // loaded. A different name is loaded.
        if (mCacheEnabled && mCacheKey != NO_CACHE_KEY) {
            if (mCacheKey.equals(assetName)) {
                return;
            }
        }

        Bitmap bitmap = AssetUtil.getEncryptedBitmap(assetName);

        // A failed load keeps the previous primary buffer and cache key.
        if (bitmap != null) {

            mCacheKey = assetName;

            this.setPrimaryBuffer(new GLBuffer(bitmap, true));

        }

    }

    public void setFilePath(final String filePath) {

        if (mCacheEnabled && mCacheKey != NO_CACHE_KEY) {
            if (mCacheKey.equals(filePath)) {
                return;
            }
        }

        Bitmap bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);

        if (bitmap != null) {

            mCacheKey = filePath;

            // Passes true in the same position that setBitmap uses for clearAfterUse.
            this.setPrimaryBuffer(new GLBuffer(bitmap, true));

        }

    }

}
