/*
 * Animates a LetterText through letter animations. It keeps typed handles to the inherited front
 * and back animations. When the object's bitmap update index changes, it uploads the bitmap into a
 * pooled GL buffer and passes that buffer to the option map under "buffer". A static counter goes
 * up in each constructor and down in destroy. Reading the transform prefers the front animation;
 * setting it writes to both.
 */
package com.privodex.gl.render.letter;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

public class GLRenderLetterAnimator extends GLRenderAnimator<LetterText> {

    /**
     * Incremented by each constructor and decremented by destroy only when mDestroyed is false
     * before super.destroy runs.
     */
    protected static int staticLetterAnimatorCount = 0;

    protected String mTag;

    protected GLRenderLetterAnimation mFrontLetterAnimation;
    protected GLRenderLetterAnimation mBackLetterAnimation;

    protected GLRenderColor mColor;

    protected GLBuffer mBitmapBuffer;
    /**
     * The getBitmapUpdateIndex value handled last; any different value triggers a new upload.
     */
    protected int mBitmapIndex;

    public GLRenderLetterAnimator(GLContext context) {
        super(context);

        staticLetterAnimatorCount++;
    }

    public GLRenderLetterAnimator(GLRenderLetterAnimator animator) {
        super(animator);

        staticLetterAnimatorCount++;
    }

    @Override
    public void destroy() {

        // Checked before super.destroy, so the decision uses the state from before this call.
        if (!mDestroyed) {
            staticLetterAnimatorCount--;
        }

        super.destroy();

        if (mBitmapBuffer != null) {
            // Returned through the pool's delayed push rather than freed here.
            GLBufferPool.defaultPool().pushObjectDelayDefault(mBitmapBuffer);
            mBitmapBuffer = null;
        }

        if (mFrontLetterAnimation != null) {
            mFrontLetterAnimation.destroy();
            mFrontLetterAnimation = null;
        }

        if (mBackLetterAnimation != null) {
            mBackLetterAnimation.destroy();
            mBackLetterAnimation = null;
        }
    }

    @Override
    protected void initAnimatorBack() {
        // Typed references are taken only for letter animations; otherwise the fields keep their
        // previous value.
        if (mFrontAnimation instanceof GLRenderLetterAnimation) {
            mFrontLetterAnimation = (GLRenderLetterAnimation) mFrontAnimation;
        }

        if (mBackAnimation instanceof GLRenderLetterAnimation) {
            mBackLetterAnimation = (GLRenderLetterAnimation) mBackAnimation;
        }
    }

    @Override
    public void processInputOptionMap(OptionMap map, GLBuffer inputBuffer) {

        // Uploads when there is no buffer yet or the index has changed. The index is stored before
        // the bitmap is checked, so a null or recycled bitmap is not tried again until the index
        // moves.
        if (mAnimateObject != null && (mBitmapBuffer == null || mBitmapIndex != mAnimateObject.getBitmapUpdateIndex())) {

            mBitmapIndex = mAnimateObject.getBitmapUpdateIndex();

            Bitmap bitmap = mAnimateObject.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                AGSize size = new AGSize(bitmap);

                // The old buffer goes back to the pool before a new one sized to the bitmap is
                // taken. If the bitmap is unusable, the old buffer stays and is still put in the
                // map.
                if (mBitmapBuffer != null) {
                    GLBufferPool.defaultPool().pushObjectDelayDefault(mBitmapBuffer);
                    mBitmapBuffer = null;
                }

                mBitmapBuffer = GLBufferPool.defaultPool().poolBuffer(size);
                mBitmapBuffer.getTexture().changeBitmap(bitmap);
            }
        }

        if (mBitmapBuffer != null) {
            map.put("buffer", mBitmapBuffer);
        }

        super.processInputOptionMap(map, inputBuffer);
    }

    public Transform3D getTransform3D() {
        // The front animation wins; the result is null when neither side is a letter animation.
        if (mFrontLetterAnimation != null) {
            return mFrontLetterAnimation.getTransform3D();
        }

        if (mBackLetterAnimation != null) {
            return mBackLetterAnimation.getTransform3D();
        }

        return null;
    }

    public void setTransform3D(Transform3D transform3D) {
        // Both sides receive the same transform object.
        if (mBackLetterAnimation != null) {
            mBackLetterAnimation.setTransform3D(transform3D);
        }

        if (mFrontLetterAnimation != null) {
            mFrontLetterAnimation.setTransform3D(transform3D);
        }
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

}
