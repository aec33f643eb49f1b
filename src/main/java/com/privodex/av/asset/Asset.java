/*
 * Describes one media item (a gallery video or image, music, a blank placeholder, a sequence or a
 * video bundled in the app's assets folder) and fills its metadata from several sources. The
 * static valueOf factories start from default values and then call applyCursor, applyUri or
 * applyDirect. Those read a MediaStore cursor row, a content or file URI (through
 * MediaMetadataRetriever, ExifInterface and BitmapFactory) or an assets-folder file. Each loader
 * merges its source into mode through LoadMode.attachMode, and video loading also reads the frame
 * rate and queues a scan of sync-frame times on one executor shared by all assets, which
 * getFrameTime waits for. Equality rests only on the hash path each loader sets, and the object
 * can be parcelled or copied, with some fields left out of both.
 */
package com.privodex.av.asset;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.av.AVExtractor;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.PickerService;
import com.privodex.util.AssetUtil;
import com.privodex.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Metadata lives in public mutable fields that the loaders overwrite in place; clone and the copy
 * constructor build a new Asset through the copy constructor instead of Object.clone.
 */
public class Asset implements Parcelable, Cloneable {

    private static final String TAG = "Asset";
    /**
     * A constant class rather than an enum: each constant pairs the string used for MIME matching,
     * parcelling and markup with an int code, and constants are compared by identity.
     */
    public static class Type {

        /**
         * valueOf(String) skips this constant explicitly, since String.contains("") is true for
         * every MIME type and would otherwise match first.
         */
        public static final Type UNKNOWN = new Type("", -1);

        public static final Type VIDEO = new Type("video", 0);
        public static final Type IMAGE = new Type("image", 1);

        public static final Type MUSIC = new Type("music", 2);
        public static final Type BLANK_IMAGE = new Type("blank-image", 3);
        public static final Type BLANK_VIDEO = new Type("blank-video", 4);
        public static final Type SEQUENCE = new Type("sequence", 5);
        public static final Type ASSET_VIDEO = new Type("asset-video", 6);

        /**
         * The order here, not the int codes, sets the matching priority in valueOf(String):
         * "blank-image" contains "image" and "asset-video" contains "video", so IMAGE and VIDEO
         * win over the longer names.
         */
        private static final Type[] TYPES = new Type[] {
                UNKNOWN, IMAGE, VIDEO, MUSIC, ASSET_VIDEO, BLANK_IMAGE, BLANK_VIDEO, SEQUENCE
        };

        String stringValue;
        int intValue;

        Type(String stringValue, int intValue) {
            this.stringValue = stringValue;
            this.intValue = intValue;
        }

        /**
         * An explicit type is kept as given, and only UNKNOWN is resolved from the MIME type,
         * which must then be non-null because contains is called on it.
         */
        public static Type valueOf(Type type, String mimeType) {
            if (type == UNKNOWN) {
                return valueOf(mimeType);
            }
            return type;
        }

        /**
         * Substring matching in TYPES order: "video/mp4" gives VIDEO and "image/jpeg" gives IMAGE,
         * while "audio/mpeg" contains no type string (MUSIC matches only "music"), so it gives
         * UNKNOWN.
         */
        public static Type valueOf(String mimeType) {
            for (Type t : Asset.Type.values()) {
                if (t == UNKNOWN) {
                    continue;
                }

                if (mimeType.contains(t.asString())) {
                    return t;
                }
            }

            return UNKNOWN;
        }

        /**
         * Returns a copy so a caller cannot reorder the shared array that drives valueOf matching.
         */
        public static Type[] values() {
            return Arrays.copyOf(TYPES, TYPES.length);
        }

        public int asInt() {
            return intValue;
        }

        public String asString() {
            return stringValue;
        }

        /**
         * ASSET_VIDEO is not counted here even though it is loaded like a video.
         */
        public boolean hasTime() {
            return (this == VIDEO || this == SEQUENCE);
        }

        public boolean isBlankType() {
            return this == BLANK_IMAGE
                    || this == BLANK_VIDEO;
        }

        /**
         * BLANK_VIDEO counts as an image type because createBlankAsset backs both blank types with
         * the same bundled still picture.
         */
        public boolean isImageType() {
            return this == IMAGE
                    || this == BLANK_IMAGE
                    || this == BLANK_VIDEO;
        }

        @NonNull
        @Override
        public String toString() {
            return asString();
        }

    }
    public Type type;

    /**
     * Records which metadata sources have been merged into the asset; MEDIA_TOTAL means both the
     * store row and file metadata.
     */
    public enum LoadMode {
        NONE,
        MEDIA_STORE,
        MEDIA_METADATA,
        MEDIA_TOTAL;

        /**
         * Merges a newly applied source into the current mode: NONE takes the new mode,
         * MEDIA_STORE plus MEDIA_METADATA gives MEDIA_TOTAL, and attaching NONE or the same mode
         * leaves the mode unchanged.
         */
        public LoadMode attachMode(LoadMode attachMode) {

            switch (this) {

                case NONE:
                    return attachMode;

                case MEDIA_STORE:
                    if (attachMode == MEDIA_METADATA || attachMode == MEDIA_TOTAL) {
                        return MEDIA_TOTAL;
                    }
                    return this;

                case MEDIA_METADATA:
                    if (attachMode == MEDIA_STORE || attachMode == MEDIA_TOTAL) {
                        return MEDIA_TOTAL;
                    }
                    return this;

                case MEDIA_TOTAL:
                    return MEDIA_TOTAL;
            }

            return this;
        }

        /**
         * NONE is contained in every mode and MEDIA_TOTAL contains all modes, while a current NONE
         * reports false for any other mode.
         */
        public boolean hasMode(LoadMode hasMode) {

            if (hasMode == NONE) {
                return true;
            }

            if (this == MEDIA_STORE) {
                return hasMode == MEDIA_STORE;
            } else if (this == MEDIA_METADATA) {
                return hasMode == MEDIA_METADATA;
            } else if (this == MEDIA_TOTAL) {
                return true;
            }

            return false;
        }

    }
    public LoadMode mode;

    /**
     * Marks id and bucketId as not taken from a store row.
     */
    private static final int NO_ID = -1;
    public long id;

    /**
     * Set from an EXIF orientation code (cursor or image) or from video rotation metadata; flip
     * comes from the same EXIF code.
     */
    public AGOrientation orientation;
    public AGFlip flip;

    public String absolutePath;
    /**
     * reloadExternalVideoValues and reloadImageValues use this together with displayName to look
     * the item up again when its URI cannot be opened.
     */
    public String relativePath;
    /**
     * Set only by prepareImage after it writes a downscaled copy, and emitted by parsableString
     * when present.
     */
    public String localPath;
    public String imageFormat;
    public String displayName;
    public String dateTaken;
    public String dateAdded;

    public int bucketId;

    public int width;
    public int height;

    /**
     * Loaders change this object in place through setValue, so the copy constructor gives each
     * copy its own Time instead of sharing one.
     */
    public Time duration;
    /**
     * Filled by getFrameRate, which falls back to 30 when the track format has no usable frame
     * rate.
     */
    public int frameRate;
    /**
     * Added to the sync time just recorded before each NEXT_SYNC seek, so the seek lands on the
     * following sync frame rather than on the same one.
     */
    private static final Time FRAME_DEFAULT_DURATION = Time.valueSecondsOf(0.01f);
    private static final ThreadMainFactory staticFrameTimeThreadGroup = new ThreadMainFactory("com.privodex.av.asset.Asset.Load");
    /**
     * One worker thread for every asset, so frame-time scans run one at a time in submission
     * order; its thread group lets getFrameTime tell whether it is running on this worker.
     */
    private static final ExecutorService staticFrameTimeExecutor = Executors.newSingleThreadExecutor(staticFrameTimeThreadGroup);
    /**
     * True from submission of a scan until that task's finally block, and loadVideoFrameTimes
     * refuses to start another scan while it is set.
     */
    private boolean mFrameTimesLoading;
    /**
     * Set only after a whole scan and both closes succeed; an IOException leaves it false so a
     * later getFrameTime call queues another scan.
     */
    private boolean mFrameTimesLoaded;
    /**
     * Sync-frame times in the order the extractor reports them; not parcelled, and copies start
     * with an empty list.
     */
    public List<Time> frameTimes;

    /**
     * Duration value given to still images by loadImageValues.
     */
    private static final double IMAGE_DURATION = 3.0D;

    public String mimeType;
    /**
     * Video track format found by getFrameRate; getMimeType reads the MIME type from here rather
     * than from mimeType.
     */
    public MediaFormat mediaFormat;

    private boolean hasAudio;

    /**
     * A content or file URI opened by openDescriptor or, for bundled videos and blanks, a path
     * inside the assets folder that openDescriptorFromDirect passes to openFd.
     */
    private Uri mDescriptorUri;
    /**
     * The sole basis of equals and hashCode; setHashPath keeps mHashMD5 derived from it.
     */
    private String mHashPath;
    private String mHashMD5;

    /**
     * Last failure seen by a loader; applyUri and loadExtraValues clear it before loading again.
     */
    private Exception mException;

    protected Asset(Parcel in) {
        // The type comes back by the exact name written by writeToParcel; a name that matches no
        // type follows the Type.valueOf(String) rules. The paths, frameRate and hasAudio are not in
        // the parcel and keep Java defaults; frameTimes starts empty, as in a copy.
        String typeString = in.readString();
        type = Asset.Type.valueOf(typeString);
        // Corrects the substring match above: "blank-image" first resolves to IMAGE, and the exact
        // comparison then picks BLANK_IMAGE.
        for (Type t : Asset.Type.values()) {
            if (t.asString().equals(typeString)) {
                type = t;
            }
        }
        id = in.readLong();
        orientation = AGOrientation.fromInt(in.readInt());
        flip = AGFlip.fromInt(in.readInt());
        imageFormat = in.readString();
        displayName = in.readString();
        dateTaken = in.readString();
        dateAdded = in.readString();
        bucketId = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = Time.valueOf(in.readLong());
        mimeType = in.readString();
        // The MD5 is not in the parcel; setHashPath recomputes it from the path.
        setHashPath(in.readString());

        String descriptorUriString = in.readString();
        if (descriptorUriString != null) {
            mDescriptorUri = Uri.parse(descriptorUriString);
        }

        // Restored by ordinal, so the order of the LoadMode constants is part of the parcel
        // layout.
        mode = LoadMode.values()[in.readInt()];
        frameTimes = new ArrayList<Time>();
    }

    /**
     * References such as orientation, flip, the descriptor URI and the exception are shared with
     * the source asset, while duration gets a new Time. frameRate, mediaFormat, frameTimes and the
     * scan flags are not carried over, so the copy has to scan frame times again.
     */
    public Asset(Asset asset) {

        mode = asset.mode;

        type = asset.type;
        id = asset.id;

        orientation = asset.orientation;
        flip = asset.flip;

        absolutePath = asset.absolutePath;
        relativePath = asset.relativePath;

        localPath = asset.localPath;

        imageFormat = asset.imageFormat;

        displayName = asset.displayName;
        dateTaken = asset.dateTaken;
        dateAdded = asset.dateAdded;

        bucketId = asset.bucketId;

        width = asset.width;
        height = asset.height;

        duration = new Time(asset.duration);
        frameTimes = new ArrayList<Time>();

        mimeType = asset.mimeType;

        hasAudio = asset.hasAudio();

        mDescriptorUri = asset.mDescriptorUri;

        setHashPath(asset.mHashPath);

        mException = asset.mException;
    }

    /**
     * Two fresh assets share the empty hash path, so equals treats them as the same item until a
     * loader sets a path.
     */
    public Asset() {
        mode = LoadMode.NONE;

        id = NO_ID;

        orientation = AGOrientation.DEGREE_0;
        flip = AGFlip.NONE;

        absolutePath = "";
        relativePath = "";
        localPath = null;

        imageFormat = "";

        displayName = "";
        dateTaken = "";
        dateAdded = "";

        bucketId = NO_ID;

        width = 0;
        height = 0;

        duration = Time.zero();
        frameTimes = new ArrayList<Time>();

        mimeType = "";

        hasAudio = false;

        mDescriptorUri = null;

        setHashPath("");

        mException = null;
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes fields in exactly the order the parcel constructor reads them, so adding or
        // moving a field needs the same change on both sides.
        dest.writeString(type.toString());
        dest.writeLong(id);
        dest.writeInt(orientation.asInt());
        dest.writeInt(flip.asInt());
        dest.writeString(imageFormat);
        dest.writeString(displayName);
        dest.writeString(dateTaken);
        dest.writeString(dateAdded);
        dest.writeInt(bucketId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration.value);
        dest.writeString(mimeType);
        dest.writeString(mHashPath);

        // Always written (possibly null) so the reader can stay aligned
        dest.writeString(mDescriptorUri != null ? mDescriptorUri.toString() : null);

        dest.writeInt(mode.ordinal());
    }

    // Clone

    @Override
    public Asset clone() throws CloneNotSupportedException {
        // Delegates to the copy constructor instead of super.clone, and nothing here throws
        // CloneNotSupportedException.
        return new Asset(this);
    }

    /**
     * The store URI comes from the type and id, and the id is written after loading because the
     * reload path inside applyUri can replace it with one parsed from another URI.
     */
    public static Asset valueOf(Context context, long assetId, Type type) {
        Uri assetUri = AssetStore.getUri(type, assetId);
        Asset asset = Asset.valueOf(context, assetUri, type);
        asset.id = assetId;
        return asset;
    }

    public static Asset valueOf(Cursor cursor, Type type) {
        Asset asset = new Asset();
        asset.applyCursor(cursor, type);
        return asset;
    }

    /**
     * The string is parsed as a URI, so a plain file path becomes a URI without a scheme, and
     * openDescriptor later reaches it through its File fallback.
     */
    public static Asset valueOf(Context context, String descriptorPath, Type type) {
        Asset asset = new Asset();
        asset.applyPath(context, descriptorPath, type);
        return asset;
    }

    public static Asset valueOf(Context context, Uri descriptorUri, Type type) {
        Asset asset = new Asset();
        asset.applyUri(context, descriptorUri, type);
        return asset;
    }

    /**
     * Used for files in the app's assets folder, which are later opened with
     * openDescriptorFromDirect.
     */
    public static Asset valueOfDirect(Context context, String descriptorPath, Type type) {
        Asset asset = new Asset();
        asset.applyDirect(context, descriptorPath, type);
        return asset;
    }

    /**
     * VIDEO gives BLANK_VIDEO and every other argument, BLANK_VIDEO included, gives BLANK_IMAGE;
     * both are backed by the same bundled picture.
     */
    public static Asset createBlankAsset(Type blankType) {

        if( blankType ==  Asset.Type.VIDEO){
            return Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Asset.Type.BLANK_VIDEO);
        }
        return Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Asset.Type.BLANK_IMAGE);
    }

    public void applyCursor(Cursor cursor, Type type){

        mode = mode.attachMode(LoadMode.MEDIA_STORE);

        int index;

        // Store
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns._ID)) != -1 && !cursor.isClosed()) {
            id = cursor.getLong(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) != -1 && !cursor.isClosed()) {
            absolutePath = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)) != -1 && !cursor.isClosed()) {
            relativePath = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)) != -1 && !cursor.isClosed()) {
            bucketId = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) != -1 && !cursor.isClosed()) {
            displayName = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN)) != -1 && !cursor.isClosed()) {
            dateTaken = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)) != -1 && !cursor.isClosed()) {
            dateAdded = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)) != -1 && !cursor.isClosed()) {
            width = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)) != -1 && !cursor.isClosed()) {
            height = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION)) != -1 && !cursor.isClosed()) {

            int orientationInt = cursor.getInt(index);

            orientation = AGOrientation.fromExifOrientation(orientationInt);
            flip = AGFlip.fromExifOrientation(orientationInt);

        }

        // Common
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)) != -1 && !cursor.isClosed()) {
            mimeType = cursor.getString(index);
        }
        // The type argument wins unless it is UNKNOWN; for example, UNKNOWN with the MIME column
        // "video/mp4" gives VIDEO.
        this.type = Type.valueOf(type, mimeType);

        // Video
        if( (this.type == Type.ASSET_VIDEO) || (this.type == Type.VIDEO) ){

            if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)) != -1 && !cursor.isClosed()) {
                // The store's duration column is in milliseconds.
                this.duration.setValue( cursor.getLong(index), Time.Type.M_MILLI);
            }

            mDescriptorUri = AssetStore.getUri(this.type, id);
        }

        setHashPath("cursor://" + id);

    }

    /**
     * Decodes the whole bitmap only to learn its size and recycles it at once. The hash path and
     * mimeType are not set here, so an UNKNOWN type stays UNKNOWN unless mimeType was filled
     * earlier. Failures are printed and not stored in mException.
     */
    public void applyDirect(Context context, String path, Type type){

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        try {
            Bitmap bitmap = AssetUtil.getBitmap(path);
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                bitmap.recycle();
            }

            mDescriptorUri = Uri.parse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.type = Type.valueOf(type, mimeType);
    }

    public void applyPath(Context context, String path, Type type){
        applyUri(context, Uri.parse(path), type);
    }

    /**
     * The hash path is the URI's encoded path, so a content URI ending in media/42 hashes by that
     * path, not by the scheme. The loader is chosen by the requested type, and BLANK, SEQUENCE and
     * UNKNOWN load nothing. The type is resolved after loading because the loaders fill mimeType.
     */
    public void applyUri(Context context, Uri descriptorUri, Type type){

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        setHashPath(descriptorUri.getEncodedPath());

        mDescriptorUri = descriptorUri;
        mException = null;

        if (type == Type.VIDEO) {
            loadExternalVideoValues(context, descriptorUri);
        } else if (type == Type.MUSIC) {
            loadMusicValues(context, descriptorUri);
        } else if (type == Type.ASSET_VIDEO) {
            loadAssetVideoValues(context, descriptorUri);
        } else if (type == Type.IMAGE) {
            loadImageValues(context, descriptorUri);
        }

        this.type = Type.valueOf(type, mimeType);
    }

    public void loadExtraValues(Context context, long assetId) {
        loadExtraValues(context, AssetStore.getUri(this.type, assetId));
    }

    /**
     * Chooses its loader by the asset's current type, not by the URI. Videos get only rotation,
     * audio and frame rate here, images are reloaded in full, and music and blank types only have
     * their URI, hash path and exception reset.
     */
    public void loadExtraValues(Context context, Uri descriptorUri) {

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        setHashPath(descriptorUri.getEncodedPath());

        mDescriptorUri = descriptorUri;
        mException = null;

        if( type == Type.VIDEO ){
            loadExternalVideoExtraValues(context, descriptorUri);
        }

        else if (type == Type.IMAGE) {
            loadImageValues(context, descriptorUri);
        }

        else if (type == Type.ASSET_VIDEO) {
            loadAssetVideoExtraValues();
        }

        // Sequence
        else if( type == Type.SEQUENCE ){
            loadSequenceValues();
        }
    }

    /**
     * Returns an empty Uri rather than null when no descriptor is set.
     */
    public Uri getUri() {

        if (hasDescriptor()) {
            return getDescriptorUri();
        }

        return Uri.parse("");
    }

    public Uri getDescriptorUri() {
        return mDescriptorUri;
    }

    public void setDescriptorUri(Uri descriptorUri) {
        mDescriptorUri = descriptorUri;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception e) {
        mException = e;
    }

    /**
     * Every change of the hash path goes through here so that the MD5 returned by hashString
     * matches it.
     */
    private void setHashPath(String path) {
        mHashPath = path;
        mHashMD5 = StringUtil.toMD5(mHashPath);
    }

    public String getHashPath() {
        return mHashPath;
    }

    public String hashString() {
        if (mHashMD5 != null) {
            return mHashMD5;
        }
        return "";
    }

    public boolean hasDescriptor() {
        return (mDescriptorUri != null);
    }

    /**
     * Metadata reading and release sit in separate try blocks so the retriever is released even
     * when reading fails.
     */
    protected void loadExternalVideoExtraValues(Context context, Uri descriptorUri) {

        MediaMetadataRetriever metadataReceiver = new MediaMetadataRetriever();

        try {
            metadataReceiver.setDataSource(context, descriptorUri);

            loadVideoExtraValues(metadataReceiver);
        } catch (Exception e) {
            mException = e;
            Log.d("JBTEST", "VIDEO EXCEPTION :" + e);
            e.printStackTrace();
        }

        try {
            metadataReceiver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the assets file cannot be opened the descriptor is null, and the resulting exception is
     * caught and stored in mException.
     */
    protected void loadAssetVideoExtraValues() {
        MediaMetadataRetriever metadataReceiver = new MediaMetadataRetriever();

        AssetFileDescriptor descriptor = openDescriptorFromDirect();

        try {
            metadataReceiver.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getLength());

            loadVideoExtraValues(metadataReceiver);
            descriptor.close();
        } catch (Exception e) {
            mException = e;
            e.printStackTrace();
        }

        try {
            metadataReceiver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed read is handed to reloadExternalVideoValues, which may load again from another
     * content URI before this retriever is released.
     */
    public void loadExternalVideoValues(Context context, Uri descriptorUri) {

        MediaMetadataRetriever metadataReceiver = new MediaMetadataRetriever();

        try {
            metadataReceiver.setDataSource(context, descriptorUri);
            loadVideoValues(metadataReceiver);
        } catch (Exception e) {
            reloadExternalVideoValues(context, e);
        }

        try {
            metadataReceiver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadAssetVideoValues(Context context, Uri contentUri) {

        MediaMetadataRetriever metadataReceiver = new MediaMetadataRetriever();

        AssetFileDescriptor descriptor = openDescriptorFromDirect();

        try {
            metadataReceiver.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getLength());

            loadVideoValues(metadataReceiver);

        } catch (Exception e) {
            mException = e;
            e.printStackTrace();
        }

        try {
            metadataReceiver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The guard allows at most one queued scan per asset and none after a successful one. The task
     * first opens the descriptor URI and falls back to the assets folder.
     */
    public void loadVideoFrameTimes() {
        if( mFrameTimesLoaded || mFrameTimesLoading ){
            return;
        }

        mFrameTimesLoading = true;

        staticFrameTimeExecutor.submit( () -> {
            try {

                AssetFileDescriptor assetFileDescriptor;
                try {
                    assetFileDescriptor = openDescriptor();
                } catch (FileNotFoundException e) {
                    // A bundled asset video names a file in the app's assets folder.
                    assetFileDescriptor = openDescriptorFromDirect();
                }
                AVExtractor avExtractor = new AVExtractor( assetFileDescriptor );

                // Walk the sync frames until the extractor stops advancing
                long currentTimeUs = 0, previousTimeUs = -1;
                while( currentTimeUs != -1
                        && (previousTimeUs == -1 || previousTimeUs != currentTimeUs)){

                    frameTimes.add(Time.valueOf(currentTimeUs));

                    avExtractor.seekTo( currentTimeUs + FRAME_DEFAULT_DURATION.value, SeekMode.NEXT_SYNC.asValue());
                    previousTimeUs = currentTimeUs;
                    currentTimeUs = avExtractor.getSampleTimeUs();
                }

                avExtractor.release();
                assetFileDescriptor.close();

                mFrameTimesLoaded = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mFrameTimesLoading = false;
            }
        });

    }

    public Time getFrameTime(Time currentTime){

        Time frameTime = Time.zero();

        // 반드시 초기화가 끝나야만 사용 가능
        if (Thread.currentThread().getThreadGroup() != staticFrameTimeThreadGroup.getGroup()) {
            // Polls every 10 ms until a running scan ends. The scan thread itself skips this wait,
            // because it would otherwise wait on its own work.
            while( mFrameTimesLoading ){
                AppThread.sleepCurrentThreadUnException(10);
            }
        }

        // but, 초기화 안한경우 초기화
        if( !mFrameTimesLoaded ){
            // The scan is only queued here, so frameTimes is used below only if a scan already
            // finished; otherwise zero is returned.
            loadVideoFrameTimes();
        }

        if( mFrameTimesLoaded ) {
            // Returns the first sync time at or after currentTime, or the last one when
            // currentTime is past all of them. With 0, 1 s and 2 s: 1.5 s gives 2 s, 1 s gives 1
            // s, and 3 s gives 2 s.
            for (Time compareTime : frameTimes) {
                frameTime = compareTime.clone();
                if (compareTime.value >= currentTime.value) {
                    break;
                }
            }
        }

        return frameTime;
    }

    /**
     * A missing rotation key makes parseInt throw NumberFormatException, which the calling loader
     * catches. getFrameRate opens the descriptor again instead of using this retriever.
     */
    protected void loadVideoExtraValues(MediaMetadataRetriever metadataReceiver) {
        orientation = AGOrientation.fromInt(Integer.parseInt(metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));

        String audioPresent = metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if (audioPresent != null && audioPresent.equals("yes")) {
            hasAudio = true;
        } else {
            hasAudio = false;
        }

        getFrameRate();
    }

    /**
     * Any missing duration, width, height or rotation key throws NumberFormatException from the
     * parse, which sends loadExternalVideoValues into its reload path. The width and height are
     * stored as encoded, without rotation, and getNaturalRatio swaps them later.
     */
    public void loadVideoValues(MediaMetadataRetriever metadataReceiver) {

        Time.now();

        mimeType = metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        duration.setValue(Long.parseLong(metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), Time.Type.M_MILLI);

        width = Integer.parseInt(metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = Integer.parseInt(metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        orientation = AGOrientation.fromInt(Integer.parseInt(metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));

        String audioPresent = metadataReceiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if (audioPresent != null && audioPresent.equals("yes")) {
            hasAudio = true;
        } else {
            hasAudio = false;
        }

        getFrameRate();
        loadVideoFrameTimes();

    }

    /**
     * Sets frameRate and mediaFormat rather than returning a value, and fills width and height
     * from the track only when either is still zero. The integer key is tried first, then the
     * float key, so a float rate of 29.97 becomes 29 after the cast.
     */
    public void getFrameRate() {

        MediaExtractor mediaExtractor = null;

        try {
            AssetFileDescriptor descriptor;
            try {
                descriptor = openDescriptor();
            } catch (FileNotFoundException e) {
                // A bundled asset video names a file in the app's assets folder.
                descriptor = openDescriptorFromDirect();
            }

            // The descriptor is null when no descriptor URI is set or when the assets folder has
            // no such file; the frame rate then stays unchanged.
            if (descriptor != null) {
                mediaExtractor = MediaUtils.createMediaExtractorForMimeType(GlobalContext.context(), null, descriptor, "video/");
                mediaExtractor.selectTrack(mediaExtractor.getSampleTrackIndex());
                MediaFormat format = mediaExtractor.getTrackFormat(mediaExtractor.getSampleTrackIndex());

                try {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch( Exception e ){

                    try {
                        frameRate = (int)format.getFloat(MediaFormat.KEY_FRAME_RATE);
                    } catch( Exception e2 ){
                        frameRate = 30;
                        Log.logInfo( "FRAME RATE LOAD ERROR > SET DEFAULT 30");
                    }

                }

                mediaFormat = format;

                if( width == 0 || height == 0 ){
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                }

                mediaExtractor.release();

                descriptor.close();
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (mediaExtractor != null) {
            mediaExtractor.release();
        }

    }

    /**
     * Empty until getFrameRate has stored a track format.
     */
    public String getMimeType() {

        if (mediaFormat != null) {
            return mediaFormat.getString(MediaFormat.KEY_MIME);
        }
        return "";
    }

    /**
     * The title tag replaces displayName and is null when the file has none. A missing duration
     * makes parseLong throw, and that is stored in mException.
     */
    public void loadMusicValues(Context context, Uri musicFileUri) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(context, musicFileUri);

            displayName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            duration.setValue( Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), Time.Type.M_MILLI );

        } catch (Exception e) {
            mException = e;
            e.printStackTrace();
        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * EXIF gives the orientation and a first size, and a bounds-only decode on a second descriptor
     * then replaces that size; a failed bounds decode reports -1. A FileNotFoundException goes to
     * reloadImageValues to find the item again by relative path and display name.
     */
    public void loadImageValues(Context context, Uri descriptorUri) {

        try (AssetFileDescriptor descriptor = openDescriptor()) {

            ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());

            duration.setValue(Time.valueFrom(IMAGE_DURATION));

            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            int orientationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            orientation = AGOrientation.fromExifOrientation(orientationInt);
            flip = AGFlip.fromExifOrientation(orientationInt);

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            try (AssetFileDescriptor boundsDescriptor = openDescriptor()) {
                BitmapFactory.decodeFileDescriptor(boundsDescriptor.getFileDescriptor(), null, bitmapOptions);
            }
            width = bitmapOptions.outWidth;
            height = bitmapOptions.outHeight;

        } catch (FileNotFoundException e) {
            reloadImageValues(context, e);
        } catch (IOException e) {
            mException = e;
            e.printStackTrace();
        }

        // Falls back to a full decode when neither EXIF nor the bounds decode gave a positive
        // size, and recycles the bitmap right after reading its size.
        if (width <= 0 || height <= 0) {

            try (AssetFileDescriptor descriptor = openDescriptor()) {
                if (descriptor != null) {

                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        bitmap.recycle();
                    }
                }
            } catch (FileNotFoundException e) {
                reloadImageValues(context, e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the pixel size, without decoding pixels; a failed decode leaves width and height
     * at -1.
     */
    public void loadSequenceValues() {

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(openDescriptor().getFileDescriptor(), null, bitmapOptions);
            width = bitmapOptions.outWidth;
            height = bitmapOptions.outHeight;

        } catch (FileNotFoundException e) {
            mException = e;
            e.printStackTrace();
        }
    }

    /**
     * Builds the URI from id alone, so it expects id to be a media-store id.
     */
    public Uri getThumbnailUri() {

        if (type == Type.IMAGE) {
           return AssetStore.getImageUri(id);
        } else if (type == Type.VIDEO) {
            return AssetStore.getVideoUri(id);
        } else {
            return AssetStore.getMediaUri(id);
        }
    }

    private void reloadExternalVideoValues(Context context, Exception e) {

        // On a match other than the current URI the asset is retargeted to the new content URI,
        // its id and hash path follow it, and loading runs again with that URI. Without such a
        // match the id is parsed from the current URI when it ends in one.
        Uri contentUri = PickerService.getVideoContentUriFromRelativePath(context, relativePath, displayName);
        // When the lookup returns the URI that just failed, the else branch runs, so a retry that
        // fails again with the same URI does not loop.
        if (contentUri != null && !contentUri.equals(mDescriptorUri)) {

            mDescriptorUri = contentUri;
            id = ContentUris.parseId( mDescriptorUri );
            setHashPath(mDescriptorUri.getEncodedPath());

            loadExternalVideoValues(context, contentUri);
        } else {
            try {
                id = ContentUris.parseId( mDescriptorUri );
            } catch (NumberFormatException notStoreId) {
                // A plain file path ends in a file name, not a store id, so the id is kept.
            }

            mException = e;
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as reloadExternalVideoValues, but for images. An asset loaded only
     * from a URI has an empty relativePath, so the lookup depends on what the picker service finds
     * for that.
     */
    private void reloadImageValues(Context context, FileNotFoundException e) {

        Uri contentUri = PickerService.getImageContentUriFromRelativePath(context, relativePath, displayName);
        if (contentUri != null && !contentUri.equals(mDescriptorUri)) {

            mDescriptorUri = contentUri;
            id = ContentUris.parseId( mDescriptorUri );
            setHashPath(mDescriptorUri.getEncodedPath());

            loadImageValues(context, contentUri);
        } else {
            try {
                id = ContentUris.parseId( mDescriptorUri );
            } catch (NumberFormatException notStoreId) {
                // A plain file path ends in a file name, not a store id, so the id is kept.
            }

            mException = e;
            e.printStackTrace();
        }
    }

    public AssetFileDescriptor openDescriptor() throws FileNotFoundException {
        return openDescriptor(GlobalContext.context());
    }

    /**
     * Returns null when no descriptor URI is set. The content resolver is tried first; if it
     * cannot open the URI, the URI's path is opened as a plain file, and the first exception is
     * rethrown when no such file exists. The caller must close the returned descriptor.
     */
    public AssetFileDescriptor openDescriptor(Context context) throws FileNotFoundException {

        AssetFileDescriptor descriptor;

        try {

            if (hasDescriptor()) {
                descriptor = context.getContentResolver().openAssetFileDescriptor(mDescriptorUri, "r");
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {

            try {
                File file = new File( mDescriptorUri.getPath() );
                if( file.exists() ){
                    ParcelFileDescriptor parcelDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    descriptor = new AssetFileDescriptor( parcelDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                } else {
                    throw e;
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }

        return descriptor;
    }

    /**
     * The URI string is used as a path inside the assets folder; AssetManager.openFd works only
     * for files stored uncompressed there, and any failure gives null.
     */
    public AssetFileDescriptor openDescriptorFromDirect() {
        AssetFileDescriptor descriptor;

        try {
            descriptor = GlobalContext.context().getAssets().openFd(mDescriptorUri.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return descriptor;
    }

    /**
     * Writes a JPEG copy at quality 95, downscaled when needed, to newImagePath and records it in
     * localPath. An image within the size limit is only re-encoded. Any failure is printed and
     * leaves localPath unchanged.
     */
    public void prepareImage(String newImagePath) {

        BitmapFactory.Options optionsOriginalHW = new BitmapFactory.Options();
        optionsOriginalHW.inJustDecodeBounds = true;
        try (AssetFileDescriptor imageAFD = openDescriptor()) {
            if (imageAFD != null) {
                BitmapFactory.decodeFileDescriptor(imageAFD.getFileDescriptor(), null, optionsOriginalHW);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        int imageWidth = optionsOriginalHW.outWidth;
        int imageHeight = optionsOriginalHW.outHeight;

        AGSize currentWH = new AGSize(imageWidth, imageHeight);
        BitmapFactory.Options optionNewHW = new BitmapFactory.Options();

        AGSize maxSize = GlobalFeature.getQualityVideoSize( currentWH, GlobalFeature.Quality.HD );
        int maxWidth = maxSize.width;
        int maxHeight = maxSize.height;

        if (imageWidth > maxWidth || imageHeight > maxHeight) {

            // Picks a power-of-two sample size. For a 4000x3000 image and a limit of 1280x720, a
            // size of 2 gives 2000x1500, still at or over both limits, so it doubles to 4, which
            // gives 1000x750 and stops the loop.
            int sampleSize = 2;
            while( (imageHeight / sampleSize >= maxHeight)
                    && (imageWidth / sampleSize >= maxWidth) ){
                sampleSize *= 2;
            }
            optionNewHW.inSampleSize = sampleSize;

            // The longer side is set to the limit and the other side keeps the aspect ratio: in
            // the same example the scale is 1280/4000 = 0.32, giving a 1280x960 target for the
            // sampled bitmap.
            if( imageWidth >= imageHeight ){
                float scale = (float)maxSize.width / (float)imageWidth;
                imageWidth = maxSize.width;
                imageHeight = (int)(imageHeight * scale);

            } else {
                float scale = (float)maxSize.height / (float)imageHeight;
                imageHeight = maxSize.height;
                imageWidth = (int)(imageWidth * scale);

            }
        }

        try (AssetFileDescriptor imageAFD = openDescriptor()) {

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(imageAFD.getFileDescriptor(), null, optionNewHW);

            if (bitmap != null) {

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

                File newImageFile = new File(newImagePath);
                // An existing file at the target path is deleted first, so the output always
                // starts from an empty file.
                if (newImageFile.exists()) {
                    newImageFile.delete();
                }

                newImageFile.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(newImageFile);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                fileOutputStream.close();

                bitmap.recycle();

                localPath = newImagePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AGSize getSize() {
        return AVUtil.getSize(width, height);
    }

    public AGSize getSize(int limitWidth, int limitHeight) {
        return AVUtil.getSize(width, height, limitWidth, limitHeight);
    }

    /**
     * A 90 or 270 degree rotation swaps the sides, so a 1920x1080 video at 90 degrees gives the
     * ratio 1080:1920.
     */
    public AGRatio getNaturalRatio() {

        if (orientation.asDegree() == 90 || orientation.asDegree() == 270) {
            return new AGRatio(height, width);
        }

        return new AGRatio(width, height);
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public String getLocalPath() {
        return localPath;
    }

    @NonNull
    @Override
    public String toString() {
        return "ASSET:" + id + " NAME:" + displayName;
    }

    /**
     * Builds one self-closing asset tag. relative-path is added only when it is non-empty and
     * local-path only when it is set. Text fields go through StringUtil.getEncodedString, while
     * the file attribute is the raw URI string, which String.format writes as "null" when no
     * descriptor is set.
     */
    public String parsableString() {

        String assetFormat;
        if (relativePath == null || relativePath.isEmpty()) {

            assetFormat = String.format("<asset file='%s' type='%s' id='%d' display-name='%s' absolute-path='%s'",
                    getDescriptorUri(),
                    type.toString(),
                    id,
                    StringUtil.getEncodedString(displayName),
                    StringUtil.getEncodedString(absolutePath));

            if (localPath != null) {
                assetFormat += " local-path='" + StringUtil.getEncodedString(localPath) + "'/>";
            } else {
                assetFormat += "/>";
            }
        } else {

            assetFormat = String.format("<asset file='%s' type='%s' id='%d' display-name='%s' absolute-path='%s' relative-path='%s'",
                    getDescriptorUri(),
                    type.toString(),
                    id,
                    StringUtil.getEncodedString(displayName),
                    StringUtil.getEncodedString(absolutePath),
                    StringUtil.getEncodedString(relativePath));

            if (localPath != null) {
                assetFormat += " local-path='" + StringUtil.getEncodedString(localPath) + "'/>";
            } else {
                assetFormat += "/>";
            }
        }

        return assetFormat;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o){
            return true;
        }

        if (o == null || getClass() != o.getClass()){
            return false;
        }

        Asset asset = (Asset) o;
        return Objects.equals(mHashPath, asset.mHashPath);
    }

    /**
     * Hashes the same single field that equals compares, so equal assets have equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mHashPath);
    }

    /**
     * The int values match MediaExtractor's SEEK_TO_PREVIOUS_SYNC (0), SEEK_TO_NEXT_SYNC (1) and
     * SEEK_TO_CLOSEST_SYNC (2), so asValue can be passed straight to a seek call; asInt returns
     * the same number.
     */
    public enum SeekMode {

        CLOSEST_SYNC(2),
        PREVIOUS_SYNC(0),
        NEXT_SYNC(1);

        int intValue;

        SeekMode(int intValue) {
            this.intValue = intValue;
        }

        public int asInt() {
            return intValue;
        }

        public int asValue() {
            return intValue;
        }
    }
}
