/*
 * Represents a transition whose picture comes from a video asset that is first decoded into
 * numbered JPEG frames. The frames are stored under I420.getDirectoryPath() in a folder named
 * after the file name without its extension, as files named "<stem>_<index>.jpg". prepareResource
 * (one asset) and prepareMultiSource (several) run an AssetImageLoader on a new background thread,
 * unless checkResource already finds enough frames or an earlier prepare thread is still alive.
 * The frame readers then map a playback time to a frame by its share of the transition's duration.
 * The loader field is shared between that thread and destroyAssetImageLoader, and both lock on the
 * instance when using it.
 */
package com.privodex.av.multitrack.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.GlobalContext;
import com.privodex.aimg.engine.Image;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetImageLoader;
import com.privodex.av.asset.I420;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Task;
import com.privodex.lang.time.Time;

import java.io.File;
import java.util.List;

/**
 * @className : com.privodex.av.multitrack.transition.AssetTransition.java
 */
public class AssetTransition extends Transition {

    public static final String TAG = AssetTransition.class.getSimpleName();

    /**
     * Both getAsset overloads add this prefix, so any path passed to them is relative to this
     * folder.
     */
    public static final String TRANSITION_ASSET_PATH = "data/transition/resource/";

    private boolean isPrepared = false;
    /**
     * Set through setAsset or the "asset" tag in setData; when present, prepareResource loads it
     * instead of deriving an asset from getFilePath.
     */
    private Asset mAsset;
    /**
     * Only one prepare thread runs at a time: both prepare methods do nothing while this thread is
     * alive.
     */
    private Thread mPrepareThread;
    /**
     * Counts onComplete callbacks in prepareMultiSource; it is reset to zero at the start of each
     * run.
     */
    private int mLoadAssetCount;
    private AssetImageLoader mAssetImageLoader;
    /**
     * prepareResource reads this when its thread starts, so it must be set beforehand to take
     * effect.
     */
    private AssetImageLoader.OnCompleteListener mCompleteListener;
    protected String mFileName;
    protected String mFilePath;

    public AssetTransition() {
        // Do nothing
    }

    /**
     * Both arguments are ignored, so the instance has no file name until setFileName or setData
     * provides one.
     */
    public AssetTransition(String className, OptionMap optionMap) {
        // Do nothing
    }

    /**
     * The same value serves as both the file name and the file path.
     */
    public AssetTransition(String fileName) {
        this.mFilePath = fileName;
        this.mFileName = fileName;
    }

    @Override
    public void appendBeginTo(Data data) {
        // Append begin
        data.appendTabString("<!-- TRANSITION -->");
        data.appendTabFormat("<transition name='%s' category-name='%s' type='asset'>", getName(), getCategoryName());
        // Raises the tab count by one so that the child lines written after this are nested under
        // the opening tag.
        data.appendTabCountShift(1);
    }

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        data.appendTabFormat("<asset data='%s' />", getFilePath());
        data.appendTabFormat("<filename data='%s' />", getFileName());
        data.appendTabFormat("<class-name value='%s' />", getClassName());
    }


    public boolean checkResource(Time duration) {

        // For example, a 2 s duration needs at least 2 × 30 × 0.95 = 57 non-empty files in the
        // frame folder. A missing or empty folder counts as not ready.
        String resourcePath = I420.getDirectoryPath() + "/" + getFileNameOnly();
        File file = new File(resourcePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                int currentFrameCount = 0;
                for (File f : files) {
                    // Zero-length files are not counted as frames.
                    if (f.length() > 0) {
                        currentFrameCount++;
                    }
                    Log.e(TAG, "checkResource :" + f);

                }

                // Ready once at least 95% of the expected 30 fps frames exist
                return !(currentFrameCount < duration.getSeconds() * 30.0 * 0.95f);
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    @Override
    public Transition clone() {
        // Carries over only what initWithTransition copies; the asset, loader, listener and
        // prepare thread stay behind.
        AssetTransition transition = new AssetTransition();
        transition.initWithTransition(this);
        return transition;
    }

    /**
     * Cancels any running load, releases the loader and drops the complete listener. The prepare
     * threads check this field under the same instance lock, so once this has run their remaining
     * load steps are skipped.
     */
    public synchronized void destroyAssetImageLoader() {
        if (mAssetImageLoader != null) {
            if (mAssetImageLoader.isLoading()) {
                mAssetImageLoader.cancel();
            }
            mAssetImageLoader.destroy();
            mAssetImageLoader = null;
            mCompleteListener = null;
        }
    }

    public Asset getAsset(Context context) {
        // The result is TRANSITION_ASSET_PATH + group + "/" + file name, loaded as an ASSET_VIDEO.
        return Asset.valueOf(context, TRANSITION_ASSET_PATH + getFilePath(), Asset.Type.ASSET_VIDEO);
    }

    public Asset getAsset(Context context, String filePath) {
        return Asset.valueOf(context, TRANSITION_ASSET_PATH + filePath, Asset.Type.ASSET_VIDEO);
    }

    public Asset getAssetDirect(Context context, String destPath, String fileName) {
        // Unlike the other two overloads, this adds no asset prefix and uses the VIDEO type, so
        // destPath is taken as a direct location.
        return Asset.valueOf(context, destPath + "/" + fileName, Asset.Type.VIDEO);
    }

    public Bitmap getBitmapByIndex(int index) {
        String parcingPath = I420.getDirectoryPath() + "/" + getFileNameOnly();
        File file = new File(parcingPath);
        if (file.exists()) {
            File[] files = file.listFiles();

            String path = I420.getDirectoryPath() + "/" + getFileNameOnly() + "/" + getFileNameOnly() + "_" + index + ".jpg";

            File imgPath = new File(path);
            if (imgPath.exists()) {

                long start = System.currentTimeMillis();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel, and a sample size of 2 halves the width and
                // height. Together they use about an eighth of the memory of a full ARGB_8888
                // decode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 2;

                Bitmap bitmap = BitmapFactory.decodeFile(imgPath.toString(), options);

                if (bitmap != null) {
                    Log.e(TAG, "decodingFile index :" + index + " time:" + (System.currentTimeMillis() - start) + " length:" + bitmap.getWidth() + " " + bitmap.getHeight());
                }
                return bitmap;
            }
        }
        // Null when the frame folder or the requested frame file does not exist, or when
        // decodeFile returns null.
        return null;
    }

    public Bitmap getBitmapByTime(Time time) {

        // Progress is the time's share of the transition duration, so both getValue results must
        // use the same units.
        float progess = (float) time.getValue() / (float) getDuration().getValue();

        String parcingPath = I420.getDirectoryPath() + "/" + getFileNameOnly();
        File file = new File(parcingPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            // With 60 frame files and a progress of 0.25 the index is 15, with any fraction
            // dropped. A time equal to the duration asks for index 60, which gives null unless
            // such a file exists.
            int index = (int) ((float) files.length * progess);

            String path = I420.getDirectoryPath() + "/" + getFileNameOnly() + "/" + getFileNameOnly() + "_" + index + ".jpg";

            File imgPath = new File(path);
            if (imgPath.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full size with default options, unlike getBitmapByIndex.
                return BitmapFactory.decodeFile(imgPath.toString(), options);
            }
        }
        return null;
    }

    public AssetImageLoader.OnCompleteListener getCompleteListener() {
        return mCompleteListener;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileNameOnly() {
        // Returns the text before the first dot: "wipe.mp4" gives "wipe", and a name without a dot
        // is returned whole. The file name must be non-null.
        return getFileName().split("\\.")[0];
    }

    public String getFilePath() {
        // For group "g" and file "wipe.mp4" this gives "g/wipe.mp4"; mFilePath is not used here.
        return getGroupName() + "/" + getFileName();
    }

    public Image getImageByTime(Time time) {

        float progess = (float) time.getValue() / (float) getDuration().getValue();

        String parcingPath = I420.getDirectoryPath() + "/" + getFileNameOnly();
        File file = new File(parcingPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            int index = (int) ((float) files.length * progess);

            String path = I420.getDirectoryPath() + "/" + getFileNameOnly() + "/" + getFileNameOnly() + "_" + index + ".jpg";

            File imgPath = new File(path);
            if (imgPath.exists()) {

                // Selects the frame index the same way as getBitmapByTime, but returns an Image
                // built from the file path instead of a decoded Bitmap.
                return new Image(imgPath.toString());
            }
        }
        return null;
    }

    public int getIndexByTime(Time time) {

        float progess = (float) time.getValue() / (float) getDuration().getValue();
        String parcingPath = I420.getDirectoryPath() + "/" + getFileNameOnly();
        File file = new File(parcingPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            // Adding 0.5 before truncating rounds to the nearest frame. With 60 files at progress
            // 0.26, 15.6 + 0.5 gives index 16, where getBitmapByTime would pick 15.
            int index = (int) (((float) files.length * progess) + 0.5f);

            String path = I420.getDirectoryPath() + "/" + getFileNameOnly() + "/" + getFileNameOnly() + "_" + index + ".jpg";

            File imgPath = new File(path);
            if (imgPath.exists()) {
                return index;
            }
        }
        // -1 means the folder or the rounded frame file is missing.
        return -1;
    }

    public String getSourceFormat() {
        // Gives the same "<stem>_" prefix that the frame readers use when they build frame paths.
        return mFileName.split("\\.")[0] + "_%d";
    }

    @Override
    public Transition initWithTransition(Transition transition) {
        // Both the result and the argument are cast to AssetTransition, so passing any other
        // Transition subclass throws ClassCastException.
        AssetTransition assetTransition = (AssetTransition) super.initWithTransition(transition);
        AssetTransition transitionAsset = (AssetTransition) transition;
        assetTransition.mFileName = transitionAsset.mFileName;
        assetTransition.mFilePath = transitionAsset.mFilePath;
        return assetTransition;
    }

    public void prepareComplete() {
        isPrepared = true;
    }

    public void prepareMultiSource(Context context, List<String> assetFileNames, String destPath, Time duration, Runnable doneRunnable, Runnable errorRunnable) {

        // Readiness is checked against this transition's own frame folder, not the folders for
        // assetFileNames.
        if (!checkResource(duration)) {


            if (mPrepareThread != null && mPrepareThread.isAlive()) {

            } else {

                mPrepareThread = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        AssetImageLoader loader = new AssetImageLoader(true);
                        mAssetImageLoader = loader;
                        // The counter is held on the instance, so each run resets it here.
                        mLoadAssetCount = 0;

                        AssetImageLoader.OnLoadListener loadListener = new AssetImageLoader.OnLoadListener() {

                            @Override
                            public void onLoaded(Bitmap bitmap, String fileName, int frameIndex) {
                                Log.e(TAG, "onLoaded :" + fileName + " index:" + frameIndex);
                            }

                        };

                        if (doneRunnable != null || errorRunnable != null) {
                            // doneRunnable runs only after onComplete has fired once for each file
                            // name, so three names need three completions; with an empty list it
                            // never runs. errorRunnable runs on every onFailed.
                            int count = assetFileNames.size();
                            // The counting listener is installed whenever a done or error runnable
                            // is given; the complete listener itself is not called here.
                            loader.setCompleteListener(new AssetImageLoader.OnCompleteListener() {
                                @Override
                                public void onCanceled() {
                                }

                                @Override
                                public void onComplete(int progressCount) {
                                    mLoadAssetCount++;
                                    if (mLoadAssetCount == count) {
                                        if (doneRunnable != null) {
                                            doneRunnable.run();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    if (errorRunnable != null) {
                                        errorRunnable.run();
                                    }
                                }

                                @Override
                                public void onProgress(double progress) {

                                }
                            });
                        }

                        for (String assetFileName : assetFileNames) {

                            // Each file's frames go into their own folder named after its stem.
                            // Its source path is destPath + "/" + name, under the prefix that
                            // getAsset adds.
                            String identifier = assetFileName.split("\\.")[0];
                            String path = destPath + "/" + assetFileName;
                            String destinationPath = I420.getDirectoryPath() + "/" + identifier;
                            Asset asset = getAsset(context, path);
                            String format = identifier + "_%d";

                            // Checking the field under the lock between files lets
                            // destroyAssetImageLoader stop the remaining loads.
                            synchronized (AssetTransition.this) {
                                if (mAssetImageLoader != null) {
                                    mAssetImageLoader.load(asset, identifier, format, destinationPath, loadListener, Task.Priority.PRIMARY, false);
                                }
                            }
                        }
                    }
                };
                mPrepareThread.start();

            }
        }


    }

    public void prepareResource(Context context, Time duration) {
        if (!checkResource(duration)) {

            if (mPrepareThread != null && mPrepareThread.isAlive()) {

            } else {

                mPrepareThread = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        AssetImageLoader loader = new AssetImageLoader(true);
                        mAssetImageLoader = loader;

                        String destinationPath;

                        Asset asset;
                        if (mAsset != null) {
                            asset = mAsset;
                        } else {
                            // Without an asset from setAsset or setData, the asset is derived from
                            // getFilePath.
                            asset = getAsset(context);
                        }
                        String identifier = getFileNameOnly();
                        String format = getSourceFormat();
                        Log.e(TAG, "identifier:" + identifier + "  format:" + format);
                        destinationPath = I420.getDirectoryPath() + "/" + identifier;

                        AssetImageLoader.OnLoadListener loadListener = new AssetImageLoader.OnLoadListener() {

                            @Override
                            public void onLoaded(Bitmap bitmap, String fileName, int frameIndex) {
                                Log.e(TAG, "onLoaded :" + fileName + " index:" + frameIndex);
                            }

                        };

                        // The listener field is read only here, so a listener set after this point
                        // is not used by this load.
                        AssetImageLoader.OnCompleteListener completeListener = mCompleteListener;
                        if (completeListener != null) {
                            loader.setCompleteListener(completeListener);
                        }
                        // The field is checked under the lock, so a loader cleared by
                        // destroyAssetImageLoader before this point is never started.
                        synchronized (AssetTransition.this) {
                            if (mAssetImageLoader != null) {
                                loader.load(asset, identifier, format, destinationPath, loadListener, Task.Priority.PRIMARY);
                            }
                        }
                    }
                };
                mPrepareThread.start();


            }
        } else {
            Log.e(TAG, "Resource Already Prepared. ");
        }

    }

    @Override
    public OptionMap processInfo() {
        OptionMap options = new OptionMap();
        options.put("class", mClassName);
        options.put("time-range", mTimeRange);
        options.put("fill-mode", mFillMode);
        options.put("transform-mode", mTransformMode);
        options.put("mask-position", mMaskPosition);
        return options;
    }

    public void setAsset(Asset asset) {
        this.mAsset = asset;
    }

    public void setCompleteListener(AssetImageLoader.OnCompleteListener completeListener) {
        this.mCompleteListener = completeListener;

    }

    @Override
    public void setData(String tag, OptionMap data) {
        super.setData(tag, data);
        // Tag names are compared without regard to case. The "asset" value is a path under
        // TRANSITION_ASSET_PATH and becomes mAsset here; it leaves mFilePath and the file name
        // unchanged.
        if (tag.equalsIgnoreCase("asset")) {
            Log.logInfo("TAG_ASSET :" + data.getString("data"));
            setAsset(getAsset(GlobalContext.context(), data.getString("data")));
        }
        if (tag.equalsIgnoreCase("filename")) {
            Log.logInfo("TAG_FILE_NAME :" + data.getString("data"));
            // Sets the name from which getFileNameOnly, and therefore the frame folder and frame
            // file names, are derived.
            setFileName(data.getString("data"));
        }
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFilePath(String path) {
        this.mFilePath = path;
    }
}
