/*
 * Wraps a GL texture name with its size and target. Most constructors generate a new 2D texture
 * and upload pixels from one source, while the (width, height, Type, id) constructor only wraps an
 * existing name and does not delete it. Each change method binds the texture on unit 0, replaces
 * its contents or filtering, then unbinds. Every GL call needs a current context on the calling
 * thread. destroy deletes only textures this object generated, at most once, and finalize calls it
 * too.
 */
package com.privodex.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;

import java.nio.ByteBuffer;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class GLTexture {

	public static final String TAG = "GLTexture";

	/**
	 * Maps each kind to its GL target constant, read through asInt.
	 */
	public enum Type {

		TEXTURE_2D(GL_TEXTURE_2D),
		TEXTURE_OES(GL_TEXTURE_EXTERNAL_OES);

		private int value = 0;

		private Type(int value) {
			this.value = value;
		}

		public int asInt() {
			return value;
		}
	}

	protected int mId;
	protected Type mType;

	/**
	 * Set only at construction; changePixels and the other change methods do not update it.
	 */
	public AGSize size = new AGSize();

	/**
	 * mGenerated marks that this object created the name and so owns it; mDestroyed makes destroy
	 * run once.
	 */
	protected boolean mGenerated;
	protected boolean mDestroyed;

	public GLTexture(int width, int height) {
		this(width, height, null, null, null, null);
	}

	public GLTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo) {
		this(width, height, bitmap, bitmapInfo, null, null);
	}

	protected GLTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo, Image image, ByteBuffer pixels) {
		initTexture(width, height, bitmap, bitmapInfo, image, pixels);
	}

	public GLTexture(int width, int height, Type type, int id) {
		initId(width, height, type, id);
	}
	
	public GLTexture(int width, int height, ByteBuffer pixels) {
		this(width, height, null, null, null, pixels);
	}

	public GLTexture(Bitmap bitmap) {
		this(bitmap.getWidth(), bitmap.getHeight(), bitmap, null, null, null);
	}

	public GLTexture(AGSize size) {
		this(size.width, size.height, null, null, null, null);
	}

	public GLTexture(BitmapInfo bitmapInfo) {
		this(bitmapInfo.getWidth(), bitmapInfo.getHeight(), null, bitmapInfo, null, null);
	}

	public GLTexture(Image image) {
		this(image.getWidth(), image.getHeight(), null, null, image, null);
	}

	private void initId(int width, int height, Type type, int id)
	{
		mType = type;
		// A wrapped name is not owned, so destroy leaves it alone.
		mGenerated = false;

		size.set(width, height);
		mId = id;
	}

	private void initTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo, Image image, ByteBuffer pixels)
	{
		mGenerated = true;
		mType = Type.TEXTURE_2D;

		size.set(width, height);

        int[] textures = new int[1];

		// generate texture id
		glActiveTexture(GL_TEXTURE0);
		glGenTextures(1, textures, 0);
		glBindTexture(GL_TEXTURE_2D, mId = textures[0]);

		// texture parameter
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		// Clamping keeps edge sampling from wrapping to the opposite side.
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

		// Upload priority is bitmap, then image, then bitmapInfo, then raw pixels. For example, if
		// both bitmap and bitmapInfo are given, only the bitmap is used. With pixels null, GL
		// allocates width x height RGBA storage of 4 bytes per texel and leaves it undefined.
		if (bitmap != null) {
			GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		} else if(image != null){
            GLEngine.glTexImage2DImage(image);
        } else if (bitmapInfo != null) {
            GLEngine.glTexImage2DBitmapInfo(bitmapInfo);
        } else {
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, size.width, size.height, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        }

		// Unbinds so later GL calls cannot change this texture by accident.
		glBindTexture(GL_TEXTURE_2D, 0);
	}

	public void changeBitmap(Bitmap bitmap) {
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, mId);

		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

		glBindTexture(GL_TEXTURE_2D, 0);
	}

	/**
	 * The same mode is applied to both minification and magnification, and the wrap mode is reset
	 * to clamp-to-edge.
	 */
	public void changeFilterMode(int mode) {
		glBindTexture(GL_TEXTURE_2D, mId);

		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mode);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, mode);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

		glBindTexture(GL_TEXTURE_2D, 0);
	}

    public void changeImage(Image image) {
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, mId);

        GLEngine.glTexImage2DImage(image);

        glBindTexture(GL_TEXTURE_2D, 0);
    }
	
	public void changePixels(int width, int height, ByteBuffer pixels) {
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, mId);

		int level = 0, border = 0;
		// Respecifies storage at the given dimensions, which may differ from size.
		glTexImage2D(GL_TEXTURE_2D, level, GL_RGBA, width, height, border, GL_RGBA, GL_UNSIGNED_BYTE, pixels);

		glBindTexture(GL_TEXTURE_2D, 0);
	}

	public void destroy() {
		if (mDestroyed == false) {
			
			// Name 0 is reserved by GL and is never generated, so mId > 0 skips textures that were
			// never created.
			if (mGenerated && mId > 0) {
				glDeleteTextures(1, new int[] { mId }, 0);
			}
			
			mDestroyed = true;
		}
	}

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

	public int getId() {
		return mId;
	}
	
	public Type getType() {
		return mType;
	}
}
