/*
 * Builds one composited GL frame per timeline time from the decoded buffers of several tracks.
 * processBuffer drives the work. It picks the primary stream, then runs processBasicBuffer, which
 * crops, frames, transforms, layers, places on the canvas and output-filters every stream.
 * Transitions, addons and the watermark then rewrite only the primary stream's output.
 * prepareBuffer must run first for a frame, because processBasicBuffer reads the cropped originals
 * it stores in mOriginalBufferMap. The source, input and output caches keep each stream's buffer
 * at three pipeline stages, keyed by stream tag. Every cached buffer holds a reference in
 * GLBufferPool.defaultPool(), which is released when the entry is replaced or cleared.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.AVCodec;
import com.privodex.av.AVUtil;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterResultTransform;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.frame.GLFilterFrame;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.filter.render.GLFilterRenderWatermarkBlend;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderGreenShiftCrop;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.support.store.StoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class GLTrackProcess extends GLProcessGroup {

    private final static String TAG = GLTrackProcess.class.getSimpleName();

    /**
     * When true, processBuffer skips the addon stage; beginIgnoringAddonProcess and
     * endIgnoringAddonProcess bracket the frames that should render without addons.
     */
    boolean mIgnoringProcessAddon = false;
    /**
     * Turns on the watermark stage in processBuffer and is passed to every addon process as the
     * "save_process" option.
     */
    boolean mIsSaveProcess = false;
    /**
     * Only stored and returned here; no processing step in this class reads it.
     */
    Addon mPreviewAddon;

    /**
     * The constructor and changeProcess clone each size, so later changes to the caller's objects
     * do not reach these fields.
     */
    AGSizeF mTrackSize;
    /**
     * Forced output size of the canvas filter, so every stream leaves processBasicBuffer at this
     * size.
     */
    AGSizeF mProcessOutputSize;
    AGSizeF mCanvasSize;
    double mStandardLength;

    /**
     * Per-clip settings (leading rect, rotation, transform mode, layer processes, time range),
     * looked up by track key and by buffer tag. LinkedHashMap keeps insertion order, which fixes
     * the order of getAllProcesses.
     */
    Map<String, GLTrackProcessClipItem> mClipItemMap;
    /**
     * Cropped copies made by prepareBuffer, one per track key, taken from mBufferPool and returned
     * to it after pre-processing.
     */
    Map<String, GLBuffer> mOriginalBufferMap;
    /**
     * Stream buffers after the frame and transform step; each value is held in the default pool.
     */
    Map<String, GLBuffer> mSourceBufferMap;
    /**
     * Stream buffers after the clip's layer processes, before canvas placement.
     */
    Map<String, GLBuffer> mInputBufferMap;
    /**
     * Final per-stream buffers; the transition, addon and watermark stages replace the primary
     * stream's entry in turn.
     */
    Map<String, GLBuffer> mOutputBufferMap;

    /**
     * Run in list order on every stream after canvas placement.
     */
    List<GLProcess> mOutputProcesses;
    /**
     * Emptied by processTransitionBuffer as soon as a mask or basic transition's time range no
     * longer contains the frame time.
     */
    List<GLProcess> mTransitionProcesses;
    /**
     * processAddonBuffer flattens this map and the range and time maps and pairs them by index.
     * For each process, the flattened range and time lists need an entry at the same position, or
     * get(i) throws IndexOutOfBoundsException.
     */
    HashMap<String, List<GLProcess>> mAddonProcessMap;
    HashMap<String, List<TimeRange>> mAddonTimeRangeMap;
    HashMap<String, List<Time>> mAddonTimeMap;
    HashMap<String, List<Time>> mAddonDurationMap;

    /**
     * Private pool for original and transition buffers, separate from the default pool that tracks
     * cache holds; destroy() must empty it before destroying it.
     */
    GLBufferPool mBufferPool;

    /**
     * Copies a buffer at a forced size when no transform is needed, and passes the frame through
     * once a transition has ended.
     */
    GLFilter mPassFilter;
    GLFilterFrame mFrameFilter;
    /**
     * getBuffer picks one of these two renderers by texture type: the OES one for external
     * textures, the other for plain 2D textures.
     */
    GLRenderBuffer mBufferRenderOes;
    GLRenderBuffer mBufferRender;
    GLFilterResultTransform mTransformFilter;    // 최종 Transform 처리

    GLFilterRenderCanvas mCanvasFilter;
    GLFilterRenderWatermarkBlend mWatermarkFilter;
    /**
     * Frame of the incoming track used as the secondary input of mask and hue-blend transitions;
     * its timestamp lets setTransitionBuffer skip re-cropping the same frame.
     */
    GLBuffer mTransitionBuffer;

    /**
     * When non-null, runs on every stream after all output processes and before the output cache.
     */
    GLFilter mFinalProcess; // 최종 필터 처리

    /**
     * Delegates with a fresh default OptionMap.
     */
    public GLTrackProcess(AGSizeF trackSize,
                          AGSizeF processOutputSize,
                          AGSizeF canvasSize,
                          double standardLength,
                          GLContext context) {
        this(trackSize,
                processOutputSize,
                canvasSize,
                standardLength,
                context,
                OptionMap.getMap());
    }

    /**
     * Creates every filter and renderer on the given context; they belong to this object, and
     * destroy() releases the filters.
     */
    public GLTrackProcess(AGSizeF trackSize,
                          AGSizeF processOutputSize,
                          AGSizeF canvasSize,
                          double standardLength,
                          GLContext context,
                          OptionMap optionMap) {
        super(context);

        mTrackSize = trackSize.clone();
        mProcessOutputSize = processOutputSize.clone();
        mCanvasSize = canvasSize.clone();
        mStandardLength = standardLength;

        mClipItemMap = new LinkedHashMap<>();
        mOriginalBufferMap = new LinkedHashMap<>();
        mSourceBufferMap = new LinkedHashMap<>();
        mInputBufferMap = new LinkedHashMap<>();
        mOutputBufferMap = new LinkedHashMap<>();

        mOutputProcesses = new ArrayList<>();
        mTransitionProcesses = new ArrayList<>();
        mAddonProcessMap = new HashMap<>();
        mAddonTimeRangeMap = new HashMap<>();
        mAddonTimeMap = new HashMap<>();
        mAddonDurationMap = new HashMap<>();

        mBufferPool = new GLBufferPool();

        mPassFilter = new GLFilter(context);
        mFrameFilter = new GLFilterFrame(context);
        // The boolean picks the OES-texture variant; the next line builds the one for regular
        // textures.
        mBufferRenderOes = new GLRenderGreenShiftCrop(context, true);
        mBufferRender = new GLRenderGreenShiftCrop(context, false);
        mTransformFilter = new GLFilterResultTransform(context);

        mCanvasFilter = new GLFilterRenderCanvas(context);
        mWatermarkFilter = new GLFilterRenderWatermarkBlend(context);
    }

    public void beginIgnoringAddonProcess() {
        mIgnoringProcessAddon = true;
    }

    /**
     * Releases the hold on the buffer this tag replaces before holding the new one. Caching the
     * same buffer twice therefore leaves its hold count unchanged.
     */
    public void cacheInputBuffer(GLBuffer buffer, String tag) {
        GLBuffer oldBuffer = mInputBufferMap.get(tag);
        if (oldBuffer!=null) {
            GLBufferPool.defaultPool().unholdObject(oldBuffer);
        }

        mInputBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    public void cacheOutputBuffer(GLBuffer buffer, String tag) {
        GLBuffer oldBuffer = mOutputBufferMap.get(tag);
        if (oldBuffer!=null) {
            GLBufferPool.defaultPool().unholdObject(oldBuffer);
        }

        mOutputBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    public void cacheSourceBuffer(GLBuffer buffer, String tag) {
        GLBuffer oldBuffer = mSourceBufferMap.get(tag);
        if (oldBuffer!=null) {
            GLBufferPool.defaultPool().unholdObject(oldBuffer);
        }

        mSourceBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    /**
     * Replaces only the four geometry values; filters, processes and caches stay as they are.
     */
    public void changeProcess(AGSizeF trackSize,
                              AGSizeF processOutputSize,
                              AGSizeF canvasSize,
                              double standardLength,
                              GLContext context,
                              OptionMap optionMap) {
        mTrackSize = trackSize.clone();
        mProcessOutputSize = processOutputSize.clone();
        mCanvasSize = canvasSize.clone();
        mStandardLength = standardLength;
    }

    /**
     * Every cached buffer is unheld before the map is emptied, so the pool can reuse them.
     */
    public void clearInputBufferMap() {

        for (GLBuffer buffer : mInputBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }

        mInputBufferMap.clear();
    }

    public void clearOutputBufferMap() {

        for (GLBuffer buffer : mOutputBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }

        mOutputBufferMap.clear();
    }

    public void clearSourceBufferMap() {

        for (GLBuffer buffer : mSourceBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }

        mSourceBufferMap.clear();
    }

    /**
     * Tears down in dependency order: processes, then buffers pushed back into mBufferPool, then
     * the pool itself, then the filters, and last the cache holds in the default pool.
     */
    @Override
    public void destroy() {

        if (mOutputProcesses != null) {
            for (GLProcess process : mOutputProcesses) {
                process.destroy();
            }
            if (mOutputProcesses.size()>0) mOutputProcesses.clear();
            mOutputProcesses = null;
        }

        if (mTransitionProcesses != null) {
            for (GLProcess process : mTransitionProcesses) {
                process.destroy();
            }
            if (mTransitionProcesses.size()>0) mTransitionProcesses.clear();
            mTransitionProcesses = null;
        }

        // Must run before mBufferPool.destroy(), because both helpers push buffers into that pool.
        destroyBuffers();

        if (mBufferPool != null) {
            mBufferPool.destroy();
            mBufferPool = null;
        }

        if (mPassFilter != null) {
            mPassFilter.destroy();
            mPassFilter = null;
        }
        if (mFrameFilter != null) {
            mFrameFilter.destroy();
            mFrameFilter = null;
        }
        if (mTransformFilter != null) {
            mTransformFilter.destroy();
            mTransformFilter = null;
        }

        if (mCanvasFilter != null) {
            mCanvasFilter.destroy();
            mCanvasFilter = null;
        }
        if (mWatermarkFilter != null) {
            mWatermarkFilter.destroy();
            mWatermarkFilter = null;
        }

        mBufferRenderOes = null;
        mBufferRender = null;

        // These caches hold references in the default pool, not in mBufferPool, so they are
        // released after mBufferPool is gone.
        clearSourceBufferMap();
        clearInputBufferMap();
        clearOutputBufferMap();
    }

    protected void destroyBuffers() {
        destroyOriginalBuffers();
        destroyTransitionBuffer();
    }

    /**
     * Looks up the original by the buffer's own tag and returns it to the pool with the default
     * delay. An unknown tag or null argument changes nothing.
     */
    protected void destroyOriginalBuffer(GLTrackBuffer trackBuffer) {

        if (mOriginalBufferMap == null || trackBuffer == null) {
            return;
        }

        String bufferTag = trackBuffer.getTag();
        if (mOriginalBufferMap.containsKey(bufferTag)) {
            GLBuffer buffer = mOriginalBufferMap.get(bufferTag);
            mBufferPool.pushObjectDelayDefault(buffer);
        } else {
            return;
        }

        if (mOriginalBufferMap.size() > 0) {
            mOriginalBufferMap.remove(bufferTag);
        }
    }

    /**
     * Teardown variant: every original goes back without delay and the map is emptied.
     */
    protected void destroyOriginalBuffers() {
        for (String key : mOriginalBufferMap.keySet()) {
            GLBuffer buffer = mOriginalBufferMap.get(key);
            mBufferPool.pushObjectImmediately(buffer);
        }

        if (mOriginalBufferMap.size() > 0) {
            mOriginalBufferMap.clear();
        }
    }

    /**
     * The field keeps its reference after the push, so getTransitionBuffer still returns it.
     */
    protected void destroyTransitionBuffer() {
        if (mTransitionBuffer != null) {
            mBufferPool.pushObjectDelayDefault(mTransitionBuffer);
        }
    }

    public void endIgnoringAddonProcess() {
        mIgnoringProcessAddon = false;
    }

    /**
     * Concatenates every addon's process list in HashMap key order, skipping null lists; the range
     * and time getters follow the same pattern.
     */
    public List<GLProcess> getAddonProcesses() {

        List<GLProcess> addonProcesses = new ArrayList<>();

        for (String key : mAddonProcessMap.keySet()) {
            List<GLProcess> processes = mAddonProcessMap.get(key);
            if (processes!= null) {
                addonProcesses.addAll(processes);
            }
        }

        return addonProcesses;
    }

    public List<TimeRange> getAddonTimeRanges() {

        List<TimeRange> addonTimeRanges = new ArrayList<>();

        for (String key : mAddonTimeRangeMap.keySet()) {
            List<TimeRange> timeRanges = mAddonTimeRangeMap.get(key);

            if (timeRanges != null) {
                addonTimeRanges.addAll(timeRanges);
            }
        }

        return addonTimeRanges;
    }

    public List<Time> getAddonTimes() {

        List<Time> addonTimes = new ArrayList<>();

        for (String key : mAddonTimeMap.keySet()) {
            List<Time> addonTimeRanges = mAddonTimeMap.get(key);
            if (addonTimeRanges!= null) {
                addonTimes.addAll(addonTimeRanges);
            }
        }

        return addonTimes;
    }

    /**
     * Each clip's layer processes in clip insertion order, followed by the output processes;
     * transition and addon processes are not included.
     */
    public List<GLProcess> getAllProcesses() {

        List<GLProcess> processes = new ArrayList<>();

        for (GLTrackProcessClipItem clipItem : mClipItemMap.values()) {
            processes.addAll(clipItem.getLayerProcesses());
        }

        processes.addAll(mOutputProcesses);

        return processes;
    }

    /**
     * Produces a cropped, upright copy of a track's decoded frame in a buffer from glBufferPool.
     * It returns null when the track, its buffer, the buffer size, the texture or the crop result
     * is missing. The caller owns the returned buffer and must return it to that pool.
     */
    public GLBuffer getBuffer(GLTrackBuffer trackBuffer, GLBufferPool glBufferPool, String tag) {
        Objects.nonNull(trackBuffer);

       if (trackBuffer == null || trackBuffer.getSize() == null) {
           return null;
       }

        GLBuffer buffer = trackBuffer.mBuffer;
        Objects.nonNull(buffer);

        if (buffer == null) {
            return null;
        }

        AGSize bufferSize = buffer.getSize();
        Objects.nonNull(bufferSize);

        if (bufferSize == null) {
            return null;
        }

        GLTexture texture = trackBuffer.mBuffer.getTexture();
        Objects.nonNull(texture);

        if (texture == null) {
            return null;
        }

        trackBuffer.getSize();
        AGSize naturalSize = trackBuffer.getNaturalSize();
        AVCodec.Type codecType = trackBuffer.getCodecType();

        // Crop 버전 Size
        AGSize formatSize;
        // Without a video format size, the decoded buffer's own size serves as the format size.
        if (trackBuffer.hasVideoFormatSize()) {
            formatSize = trackBuffer.getVideoFormatSize();
        } else {
            formatSize = buffer.getSize();
        }

        // Crop 버전의 Crop 값
        AGRect formatCrop;
        // The format crop is used only when a format size also exists. Otherwise the crop covers
        // the whole natural frame, e.g. (0, 0, 1920, 1080) for a 1920x1080 natural size.
        if (trackBuffer.hasVideoFormatCrop()
                && trackBuffer.hasVideoFormatSize()) {
            formatCrop = trackBuffer.getVideoFormatCrop(1);
        } else {
            formatCrop = new AGRect(0, 0, naturalSize.width, naturalSize.height);
        }

        // AVUtil combines codec type, sizes, crop and the track's video matrix into the result
        // size, matrix, texture frame and edge that drive the renderer below.
        AVCodec.CropValue cropValue = AVUtil.getCropValue(codecType,
                naturalSize,
                formatSize,
                buffer.getSize(),
                formatCrop,
                trackBuffer.getVideoMatrix());

        Objects.nonNull(cropValue);

        if (cropValue == null || cropValue.getResultSize() == null) {
            return null;
        }

        // The new buffer is sized to the crop result, not to the decoded buffer.
        GLBuffer newBuffer = glBufferPool.poolBuffer(cropValue.getResultSize());
        newBuffer.setTag(tag);

        OptionMap optionMap = OptionMap.getMap("buffer", buffer,
                "input_size", naturalSize,
                "result_size", cropValue.getResultSize(),
                "matrix", cropValue.getResultMatrix(),
                "texture_frame", cropValue.getResultFrame(),
                "edge", cropValue.getResultEdge());

        // External OES textures need a different sampler than 2D textures, so the renderer must
        // match the source texture type.
        if (trackBuffer.mBuffer.getTexture().getType() == GLTexture.Type.TEXTURE_OES) {
            mBufferRenderOes.processInputOptionMap(optionMap, newBuffer);
        } else {
            mBufferRender.processInputOptionMap(optionMap, newBuffer);
        }


        return newBuffer;
    }

    public GLBuffer getBuffer(GLTrackBuffer trackBuffer, String tag) {
        return getBuffer(trackBuffer, mBufferPool, tag);
    }

    public AGSizeF getCanvasSize() {
        return mCanvasSize;
    }

    public Addon getPreviewAddon() {
        return mPreviewAddon;
    }

    // The stream whose clip starts earliest is the primary one
    public String getPrimaryStreamTag(GLTrackCache trackCache) {

        // Returns "0" when the map is null or no key has a clip item. The result is the buffer's
        // tag, not the map key.
        Map<String, GLTrackBuffer> textureBufferMap = trackCache.getDataMap();

        String tag = "0";
        if (textureBufferMap != null) {
            long primaryTime = -1;

            for (String key : textureBufferMap.keySet()) {
                GLTrackBuffer textureBuffer = textureBufferMap.get(key);

                GLTrackProcessClipItem clipItem = mClipItemMap.get(key);

                Objects.nonNull(textureBuffer);

                if (textureBuffer == null || clipItem == null) {
                    continue;
                }

                Time time = clipItem.timeRange.getStart();

                String streamTag = textureBuffer.getTag();

                // A negative primaryTime means no candidate yet. The strict greater-than keeps the
                // first key seen on ties. For example, starts of 5 then 2 pick the second stream.
                if (primaryTime < 0L) {
                    primaryTime = time.getValue();
                    tag = streamTag;
                } else if (primaryTime > time.getValue()) {
                    primaryTime = time.getValue();
                    tag = streamTag;
                }
            }
        }

        return tag;
    }

    /**
     * Matches the layer's type against process names.
     */
    public List<GLProcess> getProcesses(Layer layer) {
        return getProcesses(layer.getType());
    }

    public List<GLProcess> getProcesses(String name) {

        List<GLProcess> list = new ArrayList<>();

        for (GLProcess process : getAllProcesses()) {
            if (name.equals(process.getName())) {
                list.add(process);
            }
        }

        return list;
    }

    public double getStandardLength() {
        return mStandardLength;
    }

    public AGSizeF getTrackSize() {
        return mTrackSize;
    }

    public GLBuffer getTransitionBuffer() {
        return mTransitionBuffer;
    }

    /**
     * The watermark stays on unless the store flag for removing it is set.
     */
    protected boolean isEnableWatermark() {
        return !StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey());
    }

    public boolean isIgnoringAddonProcess() {
        return mIgnoringProcessAddon;
    }

    public boolean isSaveProcess() {
        return mIsSaveProcess;
    }

    /**
     * For each cached track buffer that has a clip item, stores a cropped copy under the track
     * key. A null crop is stored as null, and processBasicBuffer then logs and skips that stream.
     */
    public void prepareBuffer(GLTrackCache trackCache, Time time) {

        if (trackCache != null) {
            trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {
                @Override
                public void run(String trackResultKey, GLTrackBuffer trackBuffer) {

                    GLTrackProcessClipItem clipItem = mClipItemMap.get(trackResultKey);

                    if (clipItem == null) {
                        return;
                    }

                    GLBuffer textureBuffer = getBuffer(trackBuffer, "originalBuffer-fromTrackBuffer");
                    mOriginalBufferMap.put(trackResultKey, textureBuffer);
                }

            });
        } else {
            Log.t("PREPARE BUFFER CACHE IS NULL");
        }
    }

    /**
     * Chains every addon process onto the primary stream's output and recaches the result under
     * the primary tag. It does nothing when the tag, the primary output or the process list is
     * missing.
     */
    public void processAddonBuffer(GLTrackCache trackCache, String primaryStreamTag, Time time) {

        if (primaryStreamTag == null) {
            return;
        }

        // Input Buffer 받아오기
        GLBuffer primaryOutputBuffer = mOutputBufferMap.get(primaryStreamTag);
        if (primaryOutputBuffer == null) {
            Log.e(TAG, "ERROR: PROCESS ADDON BUFFER,");
            return;
        }

        List<GLProcess> addonProcesses = getAddonProcesses();
        List<TimeRange> addonTimeRanges = getAddonTimeRanges();
        List<Time> addonTimes = getAddonTimes();

        if (addonProcesses == null || addonProcesses.size() == 0) {
            return;
        }

        // Addon 처리
        Map<String, GLTrackBuffer> targetTrackBufferMap = new LinkedHashMap<>();
        trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {
            @Override
            public void run(String trackResultKey, GLTrackBuffer trackBuffer) {
                targetTrackBufferMap.put(trackBuffer.getTag(), trackBuffer);
            }
        });

        if (addonProcesses.size() > 0) {

            GLBuffer outputBuffer = null;

            // Each addon receives the previous addon's result, so list order decides how effects
            // stack.
            for (int i = 0; i < addonProcesses.size(); i++) {
                GLProcess addonProcess = addonProcesses.get(i);
                TimeRange addonRange = addonTimeRanges.get(i);

                // Each addon gets its own time and range at the same index, plus a fresh OptionMap
                // carrying the save flag.
                GLProcess.Option addonProcessOption = GLProcess.Option.newOption(addonTimes.get(i), addonRange);
                addonProcessOption.data = new OptionMap();
                addonProcessOption.data.put("save_process", mIsSaveProcess);

                // 필터 처리 + 출력
                primaryOutputBuffer = addonProcess.processBuffer(primaryOutputBuffer, addonProcessOption);
                outputBuffer = primaryOutputBuffer;
            }

            if (outputBuffer != null) {
                cacheOutputBuffer(outputBuffer, primaryStreamTag);
            }
        }
    }

    /**
     * Runs the per-stream pipeline: frame crop, transform or size normalisation, layer processes,
     * canvas placement, output processes and final filter. It caches the source, input and output
     * stages on the way. Each stream's original buffer is released once its source stage exists.
     */
    public void processBasicBuffer(GLTrackCache trackCache, Time time) {

        trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {
            @Override
            public void run(String trackResultKey, GLTrackBuffer trackBuffer) {

                String streamTag = trackBuffer.getTag();

                GLTrackProcessClipItem clipItem = mClipItemMap.get(streamTag);
                GLBuffer sourceBuffer = mOriginalBufferMap.get(streamTag);

                if (sourceBuffer == null) {
                    Log.t("SOURCE BUFFER IS NULL, TIME: " + time.getSeconds());
                    return;
                }

                GLBuffer frameBuffer = null;

                // 관련 설정 몇 가지
                GLProcess.Option glProcessOption;

                // 전처리 시작
                // Frame 버퍼 처리
                if (clipItem != null && sourceBuffer != null) {
                    glProcessOption = GLProcess.Option.newOption();

                    // Crops the clip's leading rect out of its original size and forces the output
                    // to the rect's size.
                    mFrameFilter.setOutputSizeForced(clipItem.leadingRect.size);
                    mFrameFilter.setFrame(clipItem.leadingRect.toFloatRect(),
                            clipItem.originalSize.toIntSize());
                    frameBuffer = mFrameFilter.processBuffer(sourceBuffer, glProcessOption);
                }

                if (clipItem != null && frameBuffer != null) {
                    glProcessOption = GLProcess.Option.newOption();

                    // Transform 요소 확인
                    // Transform 처리가 없다면 그냥 패스한다
                    if (clipItem.degree != 0.0f
                            || clipItem.transformFilterTransformMode != GLTransformMode.NONE) {
                        mTransformFilter.setOutputSizeForced(clipItem.standardNaturalSize.toIntSize());
                        mTransformFilter.setResultTransformMode(clipItem.transformFilterTransformMode);
                        frameBuffer = mTransformFilter.processBuffer(frameBuffer, glProcessOption);

                    } else {
                        mPassFilter.setOutputSizeForced(clipItem.standardNaturalSize.toIntSize());
                        frameBuffer = mPassFilter.processBuffer(frameBuffer, glProcessOption);
                    }
                }

                // Source Buffer 캐싱
                if (frameBuffer != null) {
                    cacheSourceBuffer(frameBuffer, streamTag);
                } else {
                    // Caching null still releases the previous hold for this tag.
                    cacheSourceBuffer(null, streamTag) ;
                }

                // PreProcess 완료 후, 원본 버퍼 삭제
                destroyOriginalBuffer(trackBuffer) ;

                // 각 layer 처리
                if (clipItem != null) {
                    List<GLProcess> layerProcesses = clipItem.getLayerProcesses();
                    if (layerProcesses.size() > 0 ) {
                        // Layer processes chain in order, each receiving the previous result and
                        // no options.
                        for (GLProcess process : layerProcesses) {
                            frameBuffer = process.processBuffer(frameBuffer, null);
                        }
                    }
                }

                // 최종 Filter 결과를 Input Buffer에 담는다.
                cacheInputBuffer(frameBuffer, streamTag);

                // Canvas 처리
                if (clipItem != null) {

                    // The canvas filter receives the frame time and the clip's operation options,
                    // and works within the clip's time range.
                    glProcessOption = GLProcess.Option.newOption();
                    glProcessOption.time = time;
                    glProcessOption.data = clipItem.operationOptionMap;
                    
                    mCanvasFilter.setTimeRange(clipItem.timeRange);
                    mCanvasFilter.setOutputSizeForced(mProcessOutputSize.toIntSize());

                    frameBuffer = mCanvasFilter.processBuffer(frameBuffer, glProcessOption);
                }

                // 출력 필터 처리
                // Without a clip item the original buffer goes straight to the output processes
                GLBuffer processedBuffer = (clipItem != null) ? frameBuffer : sourceBuffer;
                // Output processes run on every stream, not only the primary one.
                for (GLProcess outputProcess : mOutputProcesses) {
                    processedBuffer = outputProcess.processBuffer(processedBuffer, null);
                }
                
                // 최종 필터 처리
                if (mFinalProcess != null) {
                    processedBuffer = mFinalProcess.processBuffer(processedBuffer, null);
                }

                // Every stream's output is cached, because the transition stage mixes non-primary
                // outputs into the primary one.
                cacheOutputBuffer(processedBuffer, streamTag);
            }
        });
    }

    /**
     * Order matters: every stream's output must exist before transitions, addons work on the
     * transition result, and the watermark goes last. The three primary buffers are held before
     * the caches are cleared. A cached buffer with one hold goes to two, drops back to one on
     * clearing, and reaches zero after the unhold below. That keeps it valid for bufferRunnable.
     */
    public void processBuffer(GLTrackCache trackCache, Time time, GLBufferRunnable.Triple bufferRunnable) {
        
        // Source, Input, Output 처리 과정만 알아볼수 있게
        AtomicReference<GLBuffer> sourceBufferAtomicReference = new AtomicReference<>();
        AtomicReference<GLBuffer> inputBufferAtomicReference = new AtomicReference<>();
        AtomicReference<GLBuffer> outputBufferAtomicReference = new AtomicReference<>();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                String primaryStreamTag = getPrimaryStreamTag(trackCache);
                processBasicBuffer(trackCache, time);

                //트랙간 전환 필터 처리
                processTransitionBuffer(trackCache, primaryStreamTag, time);

                // Addon Buffer 처리
                if (!isIgnoringAddonProcess()) {
                    processAddonBuffer(trackCache, primaryStreamTag, time);
                }

                // watermark
                if (isSaveProcess()) {
                    processWatermark(trackCache, primaryStreamTag, time);
                }

                sourceBufferAtomicReference.set(mSourceBufferMap.get(primaryStreamTag));
                inputBufferAtomicReference.set(mInputBufferMap.get(primaryStreamTag));
                outputBufferAtomicReference.set(mOutputBufferMap.get(primaryStreamTag));

                GLBufferPool.defaultPool().holdObject(sourceBufferAtomicReference.get());
                GLBufferPool.defaultPool().holdObject(inputBufferAtomicReference.get());
                GLBufferPool.defaultPool().holdObject(outputBufferAtomicReference.get());

                // Clearing here makes the next frame start with empty caches.
                clearSourceBufferMap();
                clearInputBufferMap();
                clearOutputBufferMap();

                // flush 해주기
                if (mGLContext != null) {
                    mGLContext.flush();
                }
            }
        };

        // Both branches run synchronously; only the callback differs.
        if (bufferRunnable == null) {
            run.run();

            GLBufferPool.defaultPool().unholdObject(sourceBufferAtomicReference.get());
            GLBufferPool.defaultPool().unholdObject(inputBufferAtomicReference.get());
            GLBufferPool.defaultPool().unholdObject(outputBufferAtomicReference.get());
        } else {
            run.run();

            bufferRunnable.run(sourceBufferAtomicReference.get(),
                    inputBufferAtomicReference.get(),
                    outputBufferAtomicReference.get());

            // Buffer 사용 후 반납 처리
            GLBufferPool.defaultPool().unholdObject(sourceBufferAtomicReference.get());
            GLBufferPool.defaultPool().unholdObject(inputBufferAtomicReference.get());
            GLBufferPool.defaultPool().unholdObject(outputBufferAtomicReference.get());
        }
    }

    /**
     * Applies the active transition processes to the primary stream's output and recaches it. Once
     * a mask or basic transition's range no longer contains the time, it passes the frame through,
     * empties the list and stops.
     */
    public void processTransitionBuffer(GLTrackCache trackCache, String primaryStreamTag, Time time) {
        GLBuffer primaryOutputBuffer = mOutputBufferMap.get(primaryStreamTag);

        // 전환 필터 처리
        if (mTransitionProcesses.size() > 0) {
            GLBuffer outputBuffer = null;

            GLProcess.Option processOption = GLProcess.Option.newOption(time);

            int i = 0;
            for (GLProcess addOnProcess : mTransitionProcesses) {

                // The option object is shared, so the flag set before the last process stays set.
                if (i == mTransitionProcesses.size() - 1) {
                    processOption.waitUntilCompleted = true;
                }

                if (addOnProcess instanceof GLFilterTransitionMask) {
                    GLFilterTransitionMask maskProcess  = (GLFilterTransitionMask) addOnProcess;

                    if (maskProcess.getTimeRange().contains(time, false)) {
                        maskProcess.setPrimaryBuffer(primaryOutputBuffer);

                        // Mask
                        if (mInputBufferMap.size() > 1 && mTransitionBuffer != null) {
                            // The forEach leaves the last non-primary output in map order; with
                            // two streams that is the other stream.
                            mOutputBufferMap.forEach((k,v) -> {
                                if (!k.equals(primaryStreamTag)) {
                                    maskProcess.setPrimaryBuffer(v);
                                }
                            });
                            maskProcess.setSecondaryBuffer(mTransitionBuffer);
                            primaryOutputBuffer = maskProcess.processBuffer(primaryOutputBuffer, processOption);
                            outputBuffer = primaryOutputBuffer;
                        }
                    } else {
                        primaryOutputBuffer = mPassFilter.processBuffer(primaryOutputBuffer, processOption);
                        // Clearing inside the for-each loop is followed at once by break, so
                        // iteration never resumes over the changed list.
                        mTransitionProcesses.clear();
                        outputBuffer = primaryOutputBuffer;
                        break;
                    }

                } else if (addOnProcess instanceof GLFilterTransitionBasic) {
                    GLFilterTransitionBasic basicProcess = (GLFilterTransitionBasic) addOnProcess;

                    if (basicProcess.getTimeRange().contains(time, false)) {

                        mOutputBufferMap.forEach((k,v) -> {
                            if (!k.equals(primaryStreamTag)) {
                                basicProcess.setPrimaryBuffer(v);
                            }
                        });

                        primaryOutputBuffer = basicProcess.processBuffer(primaryOutputBuffer, processOption);
                    } else {
                        primaryOutputBuffer = mPassFilter.processBuffer(primaryOutputBuffer, processOption);
                        mTransitionProcesses.clear();
                        outputBuffer = primaryOutputBuffer;
                        break;
                    }
                    outputBuffer = primaryOutputBuffer;

                } else if (addOnProcess instanceof GLProcessGroup) {

                    // Group members are checked without a time range. Only basic transitions and
                    // hue blends run; any other member is skipped.
                    List<GLProcess> processList = ((GLProcessGroup) addOnProcess).getProcesses();
                    for (GLProcess glProcess : processList) {
                        if (glProcess instanceof GLFilterTransitionBasic) {
                            GLFilterTransitionBasic basicProcess = (GLFilterTransitionBasic) glProcess;

                            mOutputBufferMap.forEach((k,v) -> {
                                if (!k.equals(primaryStreamTag)) {
                                    basicProcess.setPrimaryBuffer(v);
                                }
                            });
                            primaryOutputBuffer = basicProcess.processBuffer(primaryOutputBuffer, processOption);

                        } else if (glProcess instanceof GLFilterBlendHueBuffer) {

                            GLFilterBlendHueBuffer blend = (GLFilterBlendHueBuffer) glProcess;
                            // The hue blend takes the transition buffer as its primary input and
                            // the current output as the processed buffer.
                            blend.setPrimaryBuffer(mTransitionBuffer);
                            primaryOutputBuffer = blend.processBuffer(primaryOutputBuffer, processOption);
                        } else {
                            continue;
                        }
                        outputBuffer = primaryOutputBuffer;
                    }
                }
                i++;
            }

            // The cache changes only when some process produced a result.
            if (outputBuffer != null) {
                cacheOutputBuffer(outputBuffer, primaryStreamTag);
            }
        }
    }

    /**
     * Blends the watermark onto the primary output and recaches it. A missing output is cached as
     * null.
     */
    public void processWatermark(GLTrackCache trackCache, String primaryStreamTag, Time time) {
        if (!isEnableWatermark()) {
            return;
        }

        GLBuffer outputBuffer = mOutputBufferMap.get(primaryStreamTag);
        GLProcess.Option option = new GLProcess.Option();

        // Watermark 처리
        outputBuffer = (outputBuffer != null)
                ? (mWatermarkFilter.processBuffer(outputBuffer, option))
                : null;

        // OutputBuffer 캐싱
        cacheOutputBuffer(outputBuffer, primaryStreamTag);

    }

    public void setPreviewAddon(Addon addon) {
        mPreviewAddon = addon;
    }

    public  void setSaveProcess(boolean saveProcess) {
        mIsSaveProcess = saveProcess;
    }

    /**
     * Re-crops only when the stored timestamp differs from the track's current time value. Equal
     * values (1000 and 1000) keep the buffer; 1033 against 1000 returns the old buffer to the pool
     * with delay and crops a new one. A null crop result leaves the field null.
     */
    public void setTransitionBuffer(GLTrackBuffer buffer) {
        if (buffer == null) {
            return;
        }

        if (mTransitionBuffer != null) {
            if (mTransitionBuffer.getTimestamp() != buffer.getCurrent().getValue()) {
                mBufferPool.pushObjectDelayDefault(mTransitionBuffer);
                mTransitionBuffer = getBuffer(buffer, "transition-buffer");
                if (mTransitionBuffer != null) {
                    mTransitionBuffer.setTimestamp(buffer.getCurrent().getValue());
                }
            }
        } else {

            mTransitionBuffer = getBuffer(buffer, "transition-buffer");
            if (mTransitionBuffer != null) {
                mTransitionBuffer.setTimestamp(buffer.getCurrent().getValue());
            }
        }
    }

    /**
     * Stores the given buffer as is, with no crop and no timestamp, and does not return the
     * previous one to the pool.
     */
    public void setTransitionBuffer(GLBuffer buffer) {
        if (buffer == null) {
            return;
        }

        mTransitionBuffer = buffer;
    }
}
