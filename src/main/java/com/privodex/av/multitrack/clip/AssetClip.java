/*
 * Binds a media Asset to a multitrack clip and round-trips it through the project's XML form.
 * mAsset is the asset the clip plays. mOriginAsset holds the asset as parsed, and appendBasicTo
 * prefers it when writing, so a blank placeholder swapped in after a failed load does not replace
 * the saved file entry. Parsing sends each entry through setValue or setData, which build mAsset
 * and the clip properties. initParsable then swaps a failed or missing asset for a bundled blank
 * and calls init(OptionMap) to set the duration, size and transform from the asset. Image assets
 * are prepared at a jpg path inside a "clips" folder under the track path, named after the clip
 * identifier.
 */
package com.privodex.av.multitrack.clip;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ag.geometry.AGTransformF;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AssetClip extends Clip {

    // MARK: - Tag

    private static final String TAG = "AssetClip";

    // MARK: XML

    public static final String TAG_ASSET = "asset";
    /**
     * Names matched case-insensitively against parsed entry keys and attributes in setData and
     * setValue.
     */
    public static final String TAG_NAME = "name";
    public static final String TAG_ID = "id";
    public static final String TAG_TYPE = "type";
    public static final String TAG_VALUE = "value";
    public static final String TAG_TIME = "time";
    public static final String TAG_POINT = "point";
    public static final String TAG_ORIGINAL_FILE = "original-file";
    public static final String TAG_ASSET_TYPE = "asset-type";
    public static final String TAG_FILE = "file";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_DATA = "data";
    public static final String TAG_THUMBNAIL_FRONT = "thumbnail-front";
    public static final String TAG_THUMBNAIL_BACK = "thumbnail-back";
    public static final String TAG_INPUT_LAYER = "input-layers";
    public static final String TAG_TRANSITION = "transition";
    public static final String TAG_VIDEO_BACK = "video-back";
    public static final String TAG_VIDEO_FRONT = "video-front";
    public static final String TAG_VIDEO_DURATION = "video-duration";
    public static final String TAG_AUDIO_DURATION = "audio-duration";
    public static final String TAG_FRAME_RATE = "frame-rate";
    public static final String TAG_ROTATION = "rotation";
    public static final String TAG_SCALE = "scale";
    public static final String TAG_TRANSLATION_RATIO = "translation-ratio";
    public static final String TAG_FLIP_TYPE = "flip-type";
    public static final String TAG_LEADING_RECT = "leading-frame";

    public static final String TAG_BACKGROUND = "background";
    public static final String TAG_FOREGROUND = "foreground";
    public static final String TAG_TRANSFORM = "transform";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_START = "start";
    public static final String TAG_PASS_RANGE = "pass-range";
    public static final String TAG_SPEED = "speed";
    public static final String TAG_VOLUME = "volume";
    public static final String TAG_SIZE = "size";

    // MARK: - Instance
    protected Asset mAsset;
    /**
     * initParsable sets this to the parsed asset when that asset exists; init(OptionMap) alone
     * never sets it.
     */
    protected Asset mOriginAsset;

    public AssetClip(OptionMap optionMap) {
        super(optionMap);
    }
    public AssetClip(ParsableMap parsableMap) {
        super(parsableMap);
    }
    public AssetClip(Clip clip) {
        super(clip);
    }

    public void initWithOptionMap(OptionMap optionMap) {

    }

    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);

        // Prefers the originally parsed asset, so saving after a failed load still writes the
        // original file entry and not the blank placeholder.
        Asset asset = getNaturalAsset();

        // 데이터 색출
        if (asset != null) {
            // The IMAGE section is written only when at least one thumbnail path exists, and each
            // path is checked separately.
            if (getThumbnailFrontFilePath() != null ||
                    getThumbnailBackFilePath() != null) {
                data.appendTabString("<!-- IMAGE -->");
                if (getThumbnailFrontFilePath() != null)
                    data.appendTabFormat("<thumbnail-front data='%s' />", getThumbnailFrontFilePath());
                if (getThumbnailBackFilePath() != null)
                    data.appendTabFormat("<thumbnail-back data='%s' />", getThumbnailBackFilePath());
                data.appendString("\n");
            }

            data.appendTabString("<!-- FILE -->");
            data.appendTabFormat("%s", asset.parsableString());
            data.appendString("\n");
        }
    }

    @Override
    public AssetClip clone() {
        return new AssetClip(this);
    }

    public Asset getAsset() {
        return mAsset;
    }

    @Override
    public Exception getException() {
        if (mAsset != null) {
            return mAsset.getException();
        }
        return null;
    }

    public String getImageDirPath(String filePath) {
        return filePath + "/" + "clips";
    }

    public String getImageName() {
        // Locale.US keeps the identifier in ASCII digits on any device locale; identifier 42 gives
        // "42.jpg".
        return String.format(Locale.US, "%d", mIdentifier) + ".jpg";
    }

    public String getImagePath() {
        // Returns the asset's own local path, not the clips-folder path built by
        // getImagePath(String).
        return mAsset.getLocalPath();
    }

    public String getImagePath(String filePath) {
        // For track path "/p" and identifier 42, this gives "/p/clips/42.jpg".
        return getImageDirPath(filePath) + "/" + getImageName();
    }

    protected Asset getNaturalAsset() {
        return mOriginAsset != null ? mOriginAsset : mAsset;
    }

    public AGOrientation getOrientation() {
        if (mAsset != null) {
            return mAsset.orientation;
        }
        // A clip without an asset is treated as unrotated.
        return AGOrientation.DEGREE_0;
    }

    /**
     * Decodes through the platform ImageDecoder with the global context's content resolver;
     * returns null for a null URI or an I/O failure, and prints a stack trace in both cases.
     */
    public Bitmap getOriginalBitmap(Uri originalBitmapUri) {
        Bitmap bitmap = null;

        if (originalBitmapUri != null) {
            ImageDecoder.Source source = ImageDecoder.createSource(GlobalContext.context().getContentResolver(), originalBitmapUri);
            try {
                bitmap = ImageDecoder.decodeBitmap(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                throw new Throwable("originalBitmapUri is null");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    public String getThumbnailFrontFilePath() {
        // Uses mAsset, not the natural asset, so after a failed load the thumbnail path is
        // computed from the blank placeholder.
        return BitmapKeyFrameLoader.getFilePath(mAsset, 0);
    }

    @Override
    public double getVolume() {
        Asset asset = getAsset();

        if (asset != null) {
            // Images, and any non-blank-video asset without audio, report 0 whatever mVolume
            // holds; a BLANK_VIDEO, or a clip with no asset, returns mVolume.
            if (asset.type == Asset.Type.IMAGE ||
                    (asset.type != Asset.Type.BLANK_VIDEO && !asset.hasAudio())) {
                return 0;
            }
        }

        return mVolume;
    }

    /**
     * 오디오 여부
     */
    @Override
    public boolean hasAudio() {
        if (mAsset != null) {
            return mAsset.hasAudio();
        }
        return false;
    }

    @Override
    public String hashString() {
        // Requires mAsset to be set.
        return mAsset.hashString();
    }

    @Override
    public void init(Clip clip) {
        super.init(clip);

        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip) clip;
            
            // Only the references are copied, so both clips point at the same Asset objects.
            mAsset = assetClip.mAsset;
            mOriginAsset = assetClip.mOriginAsset;
        }
    }

    @Override
    public void init(OptionMap optionMap) {
        super.init(optionMap);

        if (optionMap.containsKey("asset")) {
            mAsset = (Asset) optionMap.get("asset");

            // 지속시간
            if (getDuration().getValue() <= 0) {
                setDuration(mAsset.duration);
            }

            // 사이즈
            setSize(new AGSizeF(mAsset.width, mAsset.height));

            // 트랜스폼(회전 정보)
            setTransform(AGTransformF.from(mAsset.orientation, mAsset.flip));

            // image 경우만 prepareImage
            if (mAsset.type.isImageType() && optionMap.containsKey("track-path")) {
                String path = (String) optionMap.get("track-path");
                if (path != null) {
                    prepareImage(mAsset, path);
                }
            }
        }
    }

    @Override
    protected void initObject() {
        // 커맨드 초기화
        setOperationLayer(Layer.getLayer("canvas", "CanvasCommand", "canvas"));

        super.initObject();
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {
        super.initParsable(parsableMap);

        // 데이터 기록
        parsableMap.forEach((data, tag) -> {
            if (tag instanceof String) {
                setValue(data, (String) tag);
            }
            else if (tag instanceof OptionMap) {
                setData(data, (OptionMap) tag);
            }
        });

        // 애셋로드 예외처리
        try {
            if (mAsset != null && mAsset.getException() != null) {
                Exception e = mAsset.getException();
                mOriginAsset = mAsset;
                if (mAsset.type == Asset.Type.VIDEO) {
                    mAsset = Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Asset.Type.BLANK_VIDEO);
                } else {
                    mAsset = Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Asset.Type.BLANK_IMAGE);
                }
                mAsset.setException(e);
            } else if (mAsset == null) {
                mAsset = Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Asset.Type.IMAGE);
            } else {
                mOriginAsset = mAsset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAsset != null) {
            // Runs init(OptionMap) again with the final asset, so the duration, size and transform
            // come from the asset actually in use.
            init(new OptionMap("asset", mAsset));
        }
    }

    public void prepareImage(Asset asset, String trackPath) {
        String dirPath = getImageDirPath(trackPath);
        String imagePath = getImagePath(trackPath);

        // dirPath 가 존재하는지 확인하여 만들기.
        File trackPathFile = new File(trackPath);
        // Creates the track directory first and then its clips subdirectory, so the image path has
        // a parent folder.
        if (!trackPathFile.exists()) {
            trackPathFile.mkdirs();
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        asset.prepareImage(imagePath);
    }

    /**
     * The key is compared against each tag in turn, ignoring case, and the first match wins. A
     * malformed number leaves Double.parseDouble or Integer.parseInt with a NumberFormatException,
     * which propagates out of initParsable.
     */
    public void setData(String data, OptionMap map) {
        if (data.equalsIgnoreCase(TAG_SIZE)) {
            setSize(new AGSizeF(map.getInt(TAG_WIDTH), map.getInt(TAG_HEIGHT)));
        }
        else if (data.equalsIgnoreCase(TAG_TRANSFORM)) {
            setTransform(AGTransformF.fromString(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_SPEED)) {
            setSpeed(Double.parseDouble(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_FRAME_RATE)) {
            setFrameRate(Double.parseDouble(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_START)) {
            setStart(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_DURATION)) {
            setDuration(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_PASS_RANGE)) {
            setPassRange(PassRange.valueOf(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_VIDEO_DURATION)) {
            setVideoDuration(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_AUDIO_DURATION)) {
            setAudioDuration(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_VIDEO_FRONT)) {
            setVideoFront(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_VIDEO_BACK)) {
            setVideoBack(new Time(map.getString(TAG_TIME)));
        }
        else if (data.equalsIgnoreCase(TAG_VOLUME)) {
            // One volume entry holds two attributes: foreground sets the clip volume and
            // background sets the background volume.
            setVolume(Double.parseDouble(map.getString(TAG_FOREGROUND)));
            setBackgroundVolume(Double.parseDouble(map.getString(TAG_BACKGROUND)));
        }
        else if (data.equalsIgnoreCase(TAG_ROTATION)) {
            setRotation(Double.parseDouble(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_SCALE)) {
            setScale(Double.parseDouble(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase(TAG_TRANSLATION_RATIO)) {
            setTranslationRatio(AGPointF.fromString(map.getString(TAG_POINT)));
        }
        else if (data.equalsIgnoreCase(TAG_FLIP_TYPE)) {
            setFlip(AGFlip.fromInt(Integer.parseInt(map.getString(TAG_VALUE))));
        }
        else if (data.equalsIgnoreCase(TAG_ORIGINAL_FILE) || data.equalsIgnoreCase(TAG_ASSET_TYPE)) {
            // original-file and asset-type may arrive in either order: the first one creates an
            // empty Asset, and the second fills in its remaining field.
            if (mAsset == null) mAsset = new Asset();
            if (data.equalsIgnoreCase(TAG_ORIGINAL_FILE)) {
                mAsset.setDescriptorUri(Uri.parse(map.getString(TAG_DATA)));
            }
            if (data.equalsIgnoreCase(TAG_ASSET_TYPE)) {
                mAsset.type = Asset.Type.valueOf(map.getString(TAG_DATA));
            }
        }
        else if (data.equalsIgnoreCase(TAG_ASSET)) {
            if (mAsset == null) mAsset = new Asset();

            if (data.equalsIgnoreCase(TAG_ASSET)) {
                // Only an asset entry with a file attribute is applied. The optional name, path
                // and id attributes are stored first, and then applyUri resolves the file URI with
                // the parsed type.
                if (map.containsKey(TAG_FILE)) {
                    Asset.Type assetType = Asset.Type.valueOf(map.getString("type"));

                    if (map.containsKey("display-name"))
                        mAsset.displayName = StringUtil.getDecodedString(map.getString("display-name"));
                    if (map.containsKey("absolute-path"))
                        mAsset.absolutePath = StringUtil.getDecodedString(map.getString("absolute-path"));
                    if (map.containsKey("relative-path"))
                        mAsset.relativePath = StringUtil.getDecodedString(map.getString("relative-path"));
                    if (map.containsKey("local-path"))
                        mAsset.localPath = StringUtil.getDecodedString(map.getString("local-path"));
                    if (map.containsKey("id"))
                        mAsset.id = map.getLong("id");

                    mAsset.applyUri(GlobalContext.context(), Uri.parse(map.getString(TAG_FILE)), assetType);
                }
            }
        }
        else if (data.equalsIgnoreCase(TAG_TRANSITION)) {
            // The transition class is chosen by the "type" attribute, ignoring case, and an
            // unknown type leaves the transition unchanged.
            if (map.getString(TAG_TYPE).equalsIgnoreCase("process")) {
                ProcessTransition transition = new ProcessTransition();
                transition.initWithOptions(map);
                setTransition(transition);
            }
            else if (map.getString(TAG_TYPE).equalsIgnoreCase("asset")) {
                AssetTransition transition = new AssetTransition();
                transition.initWithOptions(map);
                setTransition(transition);
            }
            else if (map.getString(TAG_TYPE).equalsIgnoreCase("complex")) {
                ComplexTransition transition = new ComplexTransition();
                transition.initWithOptions(map);
                // Gives the inner asset transition the complex transition's time range, so both
                // cover the same span.
                transition.getAssetTransition().setTimeRange(transition.getTimeRange());
                setTransition(transition);
            }
        }
        else if (data.equalsIgnoreCase(TAG_INPUT_LAYER)) {
            // The list sits under the same key as the entry, and each map becomes an INPUT layer
            // in list order.
            ArrayList<OptionMap> layerMaps = (ArrayList<OptionMap>) map.get(TAG_INPUT_LAYER);
            for (OptionMap layerMap : layerMaps) {
                addLayer(new Layer(layerMap), Layer.Location.INPUT);
            }
        }
        else if (data.equalsIgnoreCase(TAG_LEADING_RECT)) {
            setLeadingRect(AGRect.fromString(map.getString(TAG_VALUE)));
        }
        else if (data.equalsIgnoreCase("operation-layer")) {
            // Without a "layer" map, the operation layer set in initObject stays.
            if (map.containsKey("layer"))
                setOperationLayer(new Layer((OptionMap) map.get("layer")));
        }
    }

    public void setValue(String value, String data) {
        if (value.equalsIgnoreCase(TAG_NAME)) {
            // Only the name tag is handled, and a null or empty name keeps the current name.
            if (data != null && 0 < data.length()) {
                setName(data);
            }
        }
    }
}
