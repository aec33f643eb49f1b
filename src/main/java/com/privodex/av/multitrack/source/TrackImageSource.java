/*
 * Maps a playback time to a numbered image file in a directory, loads it as an Image or a Bitmap,
 * then copies it into a pooled GL buffer. Timing comes from the origin duration, frames per second
 * and a speed rate, all of which can be set through the option map. Time is wrapped by the
 * speed-scaled duration so playback loops. Subclasses change how frames are read by overriding
 * getBitmap, getIndexFromTime, getDefaultType, getDefaultLoaderType and recycleBitmapEnabled.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

public class TrackImageSource {

    enum Type {
        IMAGE, BITMAP
    }

    enum BitmapLoaderType {
        NORMAL, GLIDE
    }

    protected String mIdentifier = "";

    protected AGSize mSize;

    protected TimeRange mTimeRange;
    protected Time mOriginDuration;

    protected String mDirPath;
    protected String mFileNameFormat;
    protected double mFps;
    protected double mSpeedRate;
    protected Bitmap.Config mBitmapConfig;

    protected int mInSampleSize = 1;

    static final double DEFAULT_FPS = 60;
    static final double DEFAULT_SPEED_RATE = 1;

    public TrackImageSource(String fileNameFormat, String dirPath, TimeRange timeRange, OptionMap option) {
        mFileNameFormat = fileNameFormat;
        mDirPath = dirPath;
        mTimeRange = timeRange;

        // Defaults are set first, and any key present in the option map then overrides them.
        mOriginDuration = Time.zero();

        mFps = DEFAULT_FPS;
        mSpeedRate = DEFAULT_SPEED_RATE;

        mBitmapConfig = Bitmap.Config.ARGB_8888;

        if (option != null) {
            if (option.containsKey("id")) {
                mIdentifier = option.getString("id");
            }

            if (option.containsKey("origin_duration")) {
                // The value stored under origin_duration must be a Time, since it is cast
                // directly.
                mOriginDuration = (Time) option.get("origin_duration");
            }

            if (option.containsKey("fps")) {
                mFps = option.getDouble("fps");
            }

            if (option.containsKey("speed_rate")) {
                mSpeedRate = option.getDouble("speed_rate");
            }

            if (option.containsKey("sample_size")) {
                // sample_size is read as a double and truncated, so 2.9 becomes 2.
                mInSampleSize = (int) option.getDouble("sample_size");
            }

            if (option.containsKey("bitmap_config")) {
                String configName = option.getString("bitmap_config");
                if (configName != null) {
                    // The name must match a Bitmap.Config constant exactly, because valueOf throws
                    // IllegalArgumentException otherwise.
                    mBitmapConfig = Bitmap.Config.valueOf(configName);
                }
            }
        }
    }

    public void destroy() {

    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    public AGSize getSize() {
        return mSize;
    }

    public Time getOriginDuration() {
        return mOriginDuration;
    }

    public double getFrameRate() {
        // Returns seconds per frame, not frames per second: 30 fps gives about 0.0333.
        return 1 / mFps;
    }

    public void setFPS(double fps) {
        mFps = fps;
    }

    public double getSpeedRate() {
        return mSpeedRate;
    }

    public void setSpeedRate(double rate) {
        mSpeedRate = rate;
    }

    protected double getNaturalDurationSeconds() {
        return mOriginDuration.getSeconds() * mSpeedRate;
    }

    public Time getNaturalOriginDuration() {
        return mOriginDuration.multiply(mSpeedRate);
    }

    public double getNaturalFrameRate() {
        return getFrameRate() * mSpeedRate;
    }

    public TimeRange getNaturalTimeRange() {
        // The start is kept and only the duration is scaled by the speed rate.
        return new TimeRange(mTimeRange.getStart(), mTimeRange.getDuration().multiply(mSpeedRate));
    }

    public String getDirPath() {
        return mDirPath;
    }

    protected int getIndexFromTime(Time time) {
        double seconds = time.getSeconds();
        double naturalDuration = getNaturalDurationSeconds();
        // Example: an origin duration of 2 s, speed rate 1 and 30 fps give a natural duration of 2
        // s, so time 2.5 s wraps to 0.5 s, and 0.5 divided by 1/30 gives index 15. With speed rate
        // 2 the duration becomes 4 s and the interval 1/15 s, so 2.5 s gives index 37.
        double imageTimeSeconds = (seconds - 0) % naturalDuration;
        // negative or undefined remainders fall back to the full duration
        if (!(imageTimeSeconds >= 0)) {
            imageTimeSeconds = naturalDuration;
        }
        // The cast truncates toward zero, so a time between two frames maps to the earlier one.
        return (int) (imageTimeSeconds / getNaturalFrameRate());
    }

    protected String getBitmapFileNameFromTime(Time time) {
        int index = getIndexFromTime(time);
        // mFileNameFormat is applied to the index and .jpg is appended, so the format must hold a
        // single integer placeholder.
        return String.format(mFileNameFormat, index) + ".jpg";
    }

    protected String getBitmapFilePathFromTime(Time time) {
        String fileName = getBitmapFileNameFromTime(time);
        return mDirPath + "/" + fileName;
    }

    public Bitmap getBitmap(Time time) {
        String filePath = getBitmapFilePathFromTime(time);
        if (getDefaultLoaderType() == BitmapLoaderType.GLIDE) {
            GlobalContext context = GlobalContext.context();
            // submit returns a future, and get blocks the calling thread until Glide has loaded
            // the bitmap. The target is cleared once the bitmap is obtained.
            FutureTarget<Bitmap> currentTarget = Glide.with(context).asBitmap().load(filePath).submit();
            Bitmap bitmap = null;
            try {
                bitmap = currentTarget.get();
                Glide.with(context).clear(currentTarget);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, with bitmap still null.
            return bitmap;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = mBitmapConfig;
            if (mInSampleSize > 1) {
                options.inSampleSize = mInSampleSize;
            }
            return BitmapFactory.decodeFile(filePath, options);
        }
    }

    public Image getImage(Time time) {
        String filePath = getBitmapFilePathFromTime(time);
        if (new File(filePath).exists()) {
            return new Image(filePath);
        }
        return null;
    }

    public boolean recycleBitmapEnabled() {
        return true;
    }

    public BitmapLoaderType getDefaultLoaderType() {
        return BitmapLoaderType.NORMAL;
    }

    public Type getDefaultType() {
        return Type.IMAGE;
    }

    public GLBuffer poolTextureBuffer(Time time) {
        return poolTextureBuffer(time, GLBufferPool.defaultPool());
    }

    public GLBuffer poolTextureBuffer(Time time, GLBufferPool pool) {
        if (getDefaultType() == Type.IMAGE) {
            try {
                Image image = getImage(time);
                if (image != null) {
                    // The buffer is taken from the pool at the frame's size and cleared before the
                    // image is copied in. The Image is released once changeImage returns.
                    GLBuffer glBuffer = pool.poolBuffer(image.getSize());
                    glBuffer.clear();
                    glBuffer.changeImage(image);
                    image.release();
                    return glBuffer;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bitmap bitmap = getBitmap(time);
                if (bitmap != null) {
                    GLBuffer glBuffer = pool.poolBuffer(new AGSize(bitmap.getWidth(), bitmap.getHeight()));
                    glBuffer.clear();
                    glBuffer.changeBitmap(bitmap);
                    // Sources that hand out the same bitmap on every call return false from
                    // recycleBitmapEnabled, so that bitmap is not recycled here.
                    if (recycleBitmapEnabled()) {
                        bitmap.recycle();
                    }
                    return glBuffer;
                }
                return null;
            } catch (Exception e) {
                // Any exception during loading or copying is printed, and the method falls through
                // to return null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
