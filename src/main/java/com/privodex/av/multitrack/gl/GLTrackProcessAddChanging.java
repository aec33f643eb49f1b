/*
 * Brings a GLTrackProcess's GL filter processes in line with the edit model at a given time:
 * per-clip items (sizes, transform mode, input layer processes), operation layer options, addon
 * processes per track group, and transition processes. Most paths follow the same cycle: look for
 * an existing process that is similar to the model element, reuse it, or create one if none is
 * found, then push the element's values into it. For addons and transitions, stored processes that
 * were not reused are destroyed, and the new list replaces the stored one. All state lives on the
 * GLTrackProcess (mClipItemMap, mAddonProcessMap and its sibling maps, mTransitionProcesses,
 * mPreviewAddon, mStandardLength), and clip items are created on first use by getClipItem.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.filter.blend.GLFilterBlendBufferAlpha;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.text.GLFilterLetterText;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLTrackProcessAddChanging {

    private static final String TAG = GLTrackProcessAddChanging.class.getSimpleName();

    // Change Clip.
    public static void changeClip(GLTrackProcess trackProcess, Clip clip, String clipID, Time aTime) {

        // Update time range in clip item change.
        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, clipID);
        // clipItem is null only when the track process has no clip item map; any other id gets an
        // item, created on first use.
        if (clipItem != null) {
            // The clip's ranged time range is copied into a new TimeRange object rather than
            // shared.
            clipItem.timeRange = new TimeRange(clip.getTimeRangePassRanged());
        }

        // Change input layer.
        changeInputLayers(trackProcess,
                clip.getLayers(Layer.Location.INPUT),
                clipID, aTime,
                clip.getNaturalDegree(), clip.getFlip(), clip.getSize(),
                clip.getLeadingRect(), clip.getNaturalSize());

    }

    /**
     * Recomputes the clip item's sizes and transform mode from the base buffer, leading rect and
     * export size, then rebuilds its layer process list in the order of inputLayers, reusing
     * matching processes. The later size steps read clipItem.leadingSize, so the assignments at
     * the top are a required starting point. leadingRect and naturalSize are overwritten below by
     * their scaled and limited forms.
     */
    public static void changeInputLayers(GLTrackProcess trackProcess,
                                         List<Layer> inputLayers,
                                         String id, Time aTime,
                                         double baseDegree, AGFlip baseFlip,
                                         final AGSizeF bufferSize, final AGRect leadingRect, final AGSizeF exportSize) {

        // Create new process item.
        List<GLProcess> processes = new ArrayList<GLProcess>();

        // Get clip item to edit.
        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, id);

        // Update degree in clip item change.
        clipItem.degree = baseDegree;

        // Update buffer size in clip item change.
        clipItem.originalSize = bufferSize;
        // The scaling below reads this unscaled leading size as its base, so it must be set
        // first.
        clipItem.leadingSize = leadingRect.size.toFloatSize();
        clipItem.leadingRect = leadingRect;
        clipItem.naturalSize = exportSize;

        // Limit original size max length by device.
        int maxEncoderSizeLength = GlobalCodec.getMaxEncoderSize().width;
        // maxLength is the smaller of the GL texture limit and the encoder's maximum width. For
        // example, a texture limit of 4096 and an encoder width of 3840 give 3840.
        float maxLength = GlobalFeature.getGlMaximumTextureLength();
        maxLength = (maxLength < maxEncoderSizeLength ? maxLength : maxEncoderSizeLength);
        clipItem.originalSize = AGSizeF.getLimitedSize(bufferSize, maxLength);

        // The scale is the ratio of the limited size to the original size along the longer side,
        // with width used when the sides are equal. For example, if a 7680-wide buffer is limited
        // to 3840, the scale is 0.5.
        float scale = 0;
        if (bufferSize.width >= bufferSize.height) {
            scale = clipItem.originalSize.width / bufferSize.width;
        } else {
            scale = clipItem.originalSize.height / bufferSize.height;
        }

        // The leading region is scaled by the same factor so that it stays aligned with the
        // limited buffer, and the origin is truncated to int. For example, a rect at (101, 51)
        // sized 1920x1080 with scale 0.5 becomes (50, 25) sized 960x540.
        clipItem.leadingSize = new AGSizeF(clipItem.leadingSize.width * scale, clipItem.leadingSize.height * scale);
        clipItem.leadingRect = new AGRect((int) (leadingRect.leftTop().x * scale), (int) (leadingRect.leftTop().y * scale), clipItem.leadingSize.toIntSize());

        // Limit export size max length by device.
        clipItem.naturalSize = AGSizeF.getLimitedSize(exportSize, maxLength);

        // Create standard size.
        AGSizeF standardLeadingSize = leadingRect.size.toFloatSize();
        // The clone keeps standardNaturalSize a separate object from the caller's exportSize.
        AGSizeF standardNaturalSize = exportSize.clone();

        // Standard leading size by standard length.
        if (trackProcess.mStandardLength < standardLeadingSize.getShortLength()) {
            // A size is standardized only when its shorter side exceeds mStandardLength. With a
            // standard length of 1080, a 3840x2160 size is reduced, while a 1280x720 size is kept
            // as is.
            standardLeadingSize = AGSizeF.getStandardSize(leadingRect.size, trackProcess.mStandardLength, false);
        }

        // Standard natural size by standard length.
        if (trackProcess.mStandardLength < standardNaturalSize.getShortLength()) {
            standardNaturalSize = AGSizeF.getStandardSize(exportSize, trackProcess.mStandardLength, false);
        }

        // Limit standard size max length by device.
        standardLeadingSize = AGSizeF.getLimitedSize(standardLeadingSize, maxLength);
        standardNaturalSize = AGSizeF.getLimitedSize(standardNaturalSize, maxLength);

        clipItem.standardLeadingSize = standardLeadingSize;
        clipItem.standardNaturalSize = standardNaturalSize;

        // Create transform filter transform mode by clip item flip and degree.
        GLTransformMode transformMode = GLTransformMode.NONE;
        // The flip is applied first and the rotation second. AGFlip values other than the three
        // listed leave the mode at NONE.
        if (baseFlip == AGFlip.HORIZONTAL) {
            transformMode = transformMode.flip(AGFlip.HORIZONTAL);
        } else if (baseFlip == AGFlip.VERTICAL) {
            transformMode = transformMode.flip(AGFlip.VERTICAL);
        } else if (baseFlip == AGFlip.HORIZONTAL_VERTICAL) {
            transformMode = transformMode.flip(AGFlip.HORIZONTAL_VERTICAL);
        }
        if (baseDegree != 0) {
            // The degree is truncated to int, so 90.7 becomes 90.
            transformMode = transformMode.rotate((int) baseDegree);
        }

        clipItem.transformFilterTransformMode = transformMode;

        // Get input layer process, reusing a similar existing one.
        for (Layer inputLayer : inputLayers) {

            // Each layer takes the first similar process still left in the clip item's list. The
            // match is then removed from that list, so a second identical layer cannot claim the
            // same process and falls through to the next match or to a new process.
            GLProcess inputLayerProcess = null;

            // The loop stops at the first match. That matching existing process is added, and it is
            // the one removed and updated below.
            for (GLProcess inputLayerProcessCompare : clipItem.getLayerProcesses()) {
                if (GLTrackProcessAddLayer.similarProcess(trackProcess, inputLayerProcessCompare, inputLayer)) {
                    processes.add(inputLayerProcessCompare);
                    inputLayerProcess = inputLayerProcessCompare;
                    break;
                }
            }

            if (inputLayerProcess == null) {
                inputLayerProcess = GLTrackProcessAddLayer.createProcess(trackProcess, inputLayer);
                // The new list follows the order of inputLayers, whether its entries are reused or
                // created.
                processes.add(inputLayerProcess);

            } else {
                clipItem.getLayerProcesses().remove(inputLayerProcess);

            }

            if (inputLayerProcess != null) {
                // Opacity and values are reapplied on every change, including for reused
                // processes, so edits to an unchanged layer type still reach the filter.
                inputLayerProcess.setOpacity((float) inputLayer.getOpacity());
                changeProcess(trackProcess, inputLayerProcess, inputLayer.getValues());
                changeProcess(trackProcess, inputLayerProcess, inputLayer.getOptionMap(), aTime);

            }
        }

        // Processes that matched no layer stay in the clip item's old list; the new list is handed
        // over here.
        clipItem.changeLayerProcesses(processes);

    }

    // Change Operation Layer.
    public static void changeOperationLayer(GLTrackProcess trackProcess,
                                            Layer operationLayer,
                                            String id, Time aTime,
                                            AGSize exportSize) {

        // Get operation layer output size.
        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, id);

        // The output size comes from the track process, not from the exportSize argument.
        clipItem.operationOutputSize = trackProcess.mProcessOutputSize;

        // The save flag is placed first and the operation layer's options are merged after it. A
        // null layer leaves a map that holds only the save flag.
        OptionMap optionMap = OptionMap.getMap();
        optionMap.put( "save", trackProcess.isSaveProcess() );

        if (operationLayer != null) {
            optionMap.putAll(operationLayer.getOptionMap());
        }

        clipItem.operationOptionMap = optionMap;

    }

    // Change OutPut Layer.
    public static void changeOutputLayers(GLTrackProcess trackProcess, List<Layer> outputLayers, Time aTime) {

    }

    // Change process by Layer.
    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, int index, double value) {
        // The Layer overloads forward by layer type string. Here index picks the nth process of
        // that type.
        changeProcess(trackProcess, layer.getType(), index, value);
    }

    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, OptionMap parameters) {}

    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, List<Double> values) {
        changeProcess(trackProcess, layer.getType(), values);
    }

    // Change process by GLProcess.
    public static void changeProcess(GLTrackProcess trackProcess, GLProcess process, double value) {
        // A single number is treated as the process opacity, narrowed to float.
        process.setOpacity((float) value);
    }

    /**
     * Only two pairings do anything: an alpha blend filter with a sticker addon, and a letter text
     * filter with a text addon. Any other combination returns without changes. A null timeRange
     * falls back to the addon's natural range.
     */
    public static void changeProcess(GLTrackProcess trackProcess, GLProcess process, Addon addon, Time aTime, TimeRange timeRange) {

        if (timeRange == null) {
            timeRange = addon.getNaturalTimeRange();
        }

        if ( process instanceof GLFilterBlendBufferAlpha && addon instanceof StickerAddon ) {

            StickerAddon stickerAddon = (StickerAddon) addon;
            GLFilterBlendBufferAlpha alphaBlendFilter = (GLFilterBlendBufferAlpha) process;

            TrackImageSource currentImageSource = alphaBlendFilter.getImageSource();
            String sourceDirPath = stickerAddon.getSourceDirPath();
            TrackImageSource trackImageSource = null;

            // Check source is exist. And get source in once.
            if ( currentImageSource == null ) {

                // With no source on the filter yet, a source is loaded from the sticker's
                // directory, and the save flag is passed along.
                trackImageSource = stickerAddon.getImageSource(sourceDirPath, trackProcess.isSaveProcess());

            } else {

                String sourceIdentifierString = (alphaBlendFilter.getImageSource() != null ? alphaBlendFilter.getImageSource().getIdentifier() : null);
                // Sources count as the same only when the filter's source has a non-null
                // identifier equal to the addon's identifier string, so a matching source is kept
                // instead of being loaded again.
                boolean sameSource = (sourceIdentifierString != null && (sourceIdentifierString == null || sourceIdentifierString.equals(stickerAddon.getIdentifierString())));

                if (sameSource) {

                    // Use exist source in blend filter.
                    trackImageSource = alphaBlendFilter.getImageSource();

                } else {

                    trackImageSource = stickerAddon.getImageSource(sourceDirPath, trackProcess.isSaveProcess());

                }

            }

            // Change source option.
            trackImageSource.setTimeRange(timeRange);
            // The time range and speed rate are set on every call, whether the source was reused
            // or newly loaded.
            trackImageSource.setSpeedRate(stickerAddon.getSpeedRate());

            // Check animation source option is updated.
            if (trackImageSource instanceof TrackStickerSource) {

                TrackStickerSource trackStickerSource = (TrackStickerSource) trackImageSource;
                // The flag is compared before it is overwritten. The filter cache is reset only
                // when animation is toggled, so frames built for the old animation state are not
                // shown.
                boolean animateSourceEnabledChange = (trackStickerSource.getAnimatedEnabled() != stickerAddon.getAnimateEnabled());
                trackStickerSource.setAnimatedEnabled(stickerAddon.getAnimateEnabled());

                if (animateSourceEnabledChange) {
                    alphaBlendFilter.resetCache();
                }

            }

            // Set sticker value to blend.
            float textureScale = (float) stickerAddon.defaultTextureScale(trackProcess.isSaveProcess());
            alphaBlendFilter.setImageSource(trackImageSource);
            alphaBlendFilter.setTextureScale(textureScale);
            alphaBlendFilter.setTransform3D(stickerAddon.getTransform3D());
            alphaBlendFilter.setAnimationIn(stickerAddon.getAnimationIn());
            alphaBlendFilter.setAnimationOut(stickerAddon.getAnimationOut());

            // Set color option.
            alphaBlendFilter.setHue(stickerAddon.getHue().floatValue());
            alphaBlendFilter.setAlphaEnabled(stickerAddon.getAlphaEnabled());

            // A null color leaves whatever color string the filter already holds.
            if (stickerAddon.getColor() != null) {
                alphaBlendFilter.setColorString(stickerAddon.getColor());
            }

            alphaBlendFilter.setOpacity(stickerAddon.getRenderingOpacity().floatValue());

        } else if ( process instanceof GLFilterLetterText && addon instanceof TextAddon ) {

            TextAddon textAddon = (TextAddon) addon;
            LetterText letterText = textAddon.getLetterText();

            GLFilterLetterText letterTextFilter = (GLFilterLetterText) process;

            // The text filter gets the letter text together with the resolved time range, which is
            // either the one passed in or the addon's natural range.
            letterTextFilter.setLetterText(letterText, timeRange);
            letterTextFilter.setTransform3D(textAddon.getTransform3D());

        }

    }

    /**
     * Pushes a transition's settings into its process. The casts expect the process kind that
     * matches the transition kind: a mask filter for an asset transition and a basic filter for a
     * process transition. A complex transition is applied only when the process is a group, and
     * then only to its basic transition and hue blend children.
     */
    public static void changeProcess(GLTrackProcess trackProcess, GLProcess process, Transition processTransition, Time aTime) {

        if (processTransition instanceof AssetTransition) {

            // Set time range for asset transition filter.
            GLFilterTransitionMask maskTransitionFilter = (GLFilterTransitionMask) process;
            maskTransitionFilter.setTimeRange(processTransition.getTimeRange());
            maskTransitionFilter.setTransformMode(processTransition.getTransformMode(), processTransition.getFillMode(), processTransition.getMaskPosition());

        } else if (processTransition instanceof ProcessTransition) {

            GLFilterTransitionBasic basicTransitionFilter = (GLFilterTransitionBasic) process;
            basicTransitionFilter.setTimeRange(processTransition.getTimeRange());

        } else if (processTransition instanceof ComplexTransition) {

            final ComplexTransition complexTransition = (ComplexTransition) processTransition;

            if (process instanceof GLProcessGroup) {
                GLProcessGroup processGroup = (GLProcessGroup) process;

                for (GLProcess subProcess : processGroup.getProcesses()) {
                    if (subProcess instanceof GLFilterTransitionBasic) {
                        GLFilterTransitionBasic basicTransitionFilter = (GLFilterTransitionBasic) subProcess;
                        // Basic children of a complex transition take processTimeRange() rather
                        // than the transition's own getTimeRange().
                        basicTransitionFilter.setTimeRange(complexTransition.processTimeRange());

                    } else if (subProcess instanceof GLFilterBlendHueBuffer) {
                        GLFilterBlendHueBuffer blendHueBuffer = (GLFilterBlendHueBuffer) subProcess;

                        // Texture transform and blend clipping are switched on before the mode
                        // values are set, on every call.
                        blendHueBuffer.setTextureTransformModeEnabled(true);
                        blendHueBuffer.setTextureTransformMode(complexTransition.getTransformMode());
                        blendHueBuffer.setBlendTextureClipEnabled(true);
                        blendHueBuffer.setBlendMode(complexTransition.getBlendMode());
                        blendHueBuffer.setFillMode(complexTransition.getFillMode());
                        blendHueBuffer.setHueValue(complexTransition.getHue());
                    }
                }
            }
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess process, OptionMap parameters, Time aTime) {}

    /**
     * For a group, value i sets the opacity of child i. The loop stops at the shorter of the two
     * lists, so three children with two values leave the third child unchanged. A color or light
     * filter reads values 0 to 4 by position, a sharpen or vignetting filter reads value 0, and
     * any other process takes value 0 as its opacity.
     */
    public static void changeProcess(GLTrackProcess trackProcess, GLProcess process, List<Double> values) {

        if (process instanceof GLProcessGroup) {

            GLProcessGroup processGroup = (GLProcessGroup) process;

            for (int i = 0; i < processGroup.getProcesses().size(); i++) {
                if (i >= values.size()) {
                    break;
                }

                changeProcess(trackProcess, processGroup.getProcesses().get(i), values.get(i));
            }

        } else {

            if (process instanceof GLFilterColor) {

                GLFilterColor colorFilter = (GLFilterColor) process;

                // Update option and parameter.
                colorFilter.setHue(values.get(0).floatValue());
                colorFilter.setSaturation(values.get(1).floatValue());
                colorFilter.setVibrance(values.get(2).floatValue());
                colorFilter.setTemperature(values.get(3).floatValue());
                colorFilter.setTint(values.get(4).floatValue());

            } else if (process instanceof GLFilterLight) {

                GLFilterLight lightFilter = (GLFilterLight) process;

                // Update option and parameter.
                lightFilter.setBrightness(values.get(0).floatValue());
                lightFilter.setContrast(values.get(1).floatValue());
                lightFilter.setFade(values.get(2).floatValue());
                lightFilter.setHighlight(values.get(3).floatValue());
                lightFilter.setShadow(values.get(4).floatValue());

            } else if (process instanceof GLFilterSharpen) {

                GLFilterSharpen sharpenFilter = (GLFilterSharpen) process;

                // Update option and parameter.
                sharpenFilter.setStrength(values.get(0).floatValue());

            } else if (process instanceof GLFilterVignetting) {

                GLFilterVignetting vignettingFilter = (GLFilterVignetting) process;

                // Update option and parameter.
                vignettingFilter.setStrength(values.get(0).floatValue());

            } else {

                // An empty list leaves an unrecognized process unchanged, and a null first element
                // fails the Number check and is skipped.
                if (values.size() > 0) {

                    Object object = values.get(0);
                    if (object instanceof Number) {
                        changeProcess(trackProcess, process, ((Number) object).doubleValue());
                    }

                }

            }
        }

    }

    // Change process by String.
    public static void changeProcess(final GLTrackProcess trackProcess, String type, int index, double value) {
        // An index at or past the number of processes of that type is ignored.
        List<GLProcess> processes = trackProcess.getProcesses(type);
        if (processes.size() > index) {
            changeProcess(trackProcess, processes.get(index), value);
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, String type, OptionMap parameters) { }

    public static void changeProcess(GLTrackProcess trackProcess, String type, List<Double> values) {
        List<GLProcess> processes = trackProcess.getProcesses(type);
        // Value i goes to the opacity of process i of the given type, and the loop stops at the
        // shorter list. Each step looks the list up again through the index overload.
        for (int i = 0; i < processes.size(); i++) {
            if (i >= values.size()) {
                break;
            }
            changeProcess(trackProcess, type, i, values.get(i));
        }
    }

    // Change AddonTrackGroup.
    public static void changeAddonTrackGroup(final GLTrackProcess trackProcess, AddonTrackGroup addonTrackGroup, Time aTime) {

        // Audio groups have no GL processes, so their map entries are left untouched.
        if (addonTrackGroup.getType() == AddonTrackGroup.Type.AUDIO) {
            return;
        }

        // Get key for addon process.
        final String key = GLTrackProcessAddAddon.getAddonTrackGroupKey(addonTrackGroup);

        List<GLProcess> existProcesses;
        List<GLProcess> processes;
        List<TimeRange> timeRanges;
        List<Time> times;
        List<Time> durations = new ArrayList<>();

        // Processes stored under this key on the previous call are the candidates for reuse.
        if (trackProcess.mAddonProcessMap.containsKey(key)){

            // Get exist process.
            existProcesses = trackProcess.mAddonProcessMap.get(key);

        } else {

            existProcesses = new ArrayList<GLProcess>();

        }

        // Create new lists for the processes in use.
        processes = new ArrayList<>();
        // processes, timeRanges and times each gain one entry for every active addon, so the same
        // index refers to the same addon in all three lists.
        timeRanges = new ArrayList<>();
        times = new ArrayList<>();

        // Add each addon in addon track group.
        for (Addon addon : addonTrackGroup.getSortAddons()) {

            // Get time range if addon has preview mode.
            GLProcess aProcess = null;
            // The preview addon is found by identity. Its range runs from its start to Time.max,
            // and it gets a process whatever aTime is.
            boolean isPreviewMode = (trackProcess.mPreviewAddon != null && trackProcess.mPreviewAddon == addon);
            TimeRange addonTimeRange = (isPreviewMode ? new TimeRange(addon.getStart(), Time.max()) : addon.getNaturalTimeRange());

            // While another addon is previewed, apply this addon at the player time.
            if (trackProcess.mPreviewAddon != null && !isPreviewMode) {
                if (addonTimeRange.contains(PlayerService.service().getTime())) {
                    // The first similar stored process is reused. Stored processes are not removed
                    // from existProcesses when they are matched.
                    for (GLProcess existProcess : existProcesses) {
                        // Check if it is a similar process to the exist process.
                        if (existProcess != null && GLTrackProcessAddAddon.similarProcess(trackProcess, existProcess, addon)) {
                            processes.add(existProcess);
                            aProcess = existProcess;
                            break;
                        }
                    }

                    // Create new one.
                    if (aProcess == null) {
                        aProcess = GLTrackProcessAddAddon.createProcess(trackProcess, addon);
                        processes.add(aProcess);
                    }

                    timeRanges.add(addonTimeRange);
                    times.add(PlayerService.service().getTime());
                    changeProcess(trackProcess, aProcess, addon, PlayerService.service().getTime(), addonTimeRange);
                }
                continue;
            }

            // Addon is current in current time range.
            if (addonTimeRange.contains(aTime) || isPreviewMode) {

                for (GLProcess existProcess : existProcesses) {
                    // Check if it is a similar process to the exist process.
                    if (existProcess != null && GLTrackProcessAddAddon.similarProcess(trackProcess, existProcess, addon)) {
                        processes.add(existProcess);
                        aProcess = existProcess;
                        break;
                    }
                }

                // Create new one.
                if (aProcess == null) {
                    aProcess = GLTrackProcessAddAddon.createProcess(trackProcess, addon);
                    processes.add(aProcess);
                }

                timeRanges.add(addonTimeRange);
                times.add(aTime);
                changeProcess(trackProcess, aProcess, addon, aTime, addonTimeRange);
            }
        }

        // Check already exist addon process. If is unused, destroy process.
        for (GLProcess process : existProcesses) {
            if (processes.indexOf(process) == -1) {
                process.destroy();
            }
        }

        // Update process.
        trackProcess.mAddonProcessMap.put(key, processes);
        trackProcess.mAddonTimeRangeMap.put(key, timeRanges);
        trackProcess.mAddonDurationMap.put(key, durations);
        trackProcess.mAddonTimeMap.put(key, times);
    }

    // Change Transition.
    public static void changeTransition(GLTrackProcess trackProcess, Transition transition, Time aTime) {

        // A transition keeps processes only while its range contains aTime. Outside that range, or
        // when the transition is null, every stored transition process is destroyed.
        if (transition != null) {

            // Create new list.
            List<GLProcess> processes = new ArrayList<GLProcess>();

            TimeRange timeRange = transition.getTimeRange();
            GLProcess aProcess = null;

            // Add transition.
            if (timeRange.contains(aTime)) {

                // The loop has no break, so every similar stored process is kept, and aProcess
                // ends as the last one found.
                for (GLProcess existProcess : trackProcess.mTransitionProcesses) {
                    if (GLTrackProcessAddTransition.similarProcess(existProcess, transition)) {
                        processes.add(existProcess);
                        aProcess = existProcess;
                    }
                }

                // Get process.
                if (aProcess == null) {
                    // Creation may return null. In that case nothing is added or configured, and
                    // all stored processes are destroyed below.
                    aProcess = GLTrackProcessAddTransition.createProcessWithTransition(trackProcess, transition);
                    if (aProcess != null) processes.add(aProcess);
                }

                if (aProcess != null) changeProcess(trackProcess, aProcess, transition, aTime);
            }

            // Update process.
            for (GLProcess existProcess : trackProcess.mTransitionProcesses) {
                if (processes.indexOf(existProcess) == -1) {
                    existProcess.destroy();
                }
            }
            // The list is cleared and refilled in place, so the same list object keeps its
            // contents up to date.
            trackProcess.mTransitionProcesses.clear();
            trackProcess.mTransitionProcesses.addAll(processes);

        } else {

            // Create new list.
            List<GLProcess> processes = new ArrayList<GLProcess>();

            // Clear transition processes.
            for (GLProcess existProcess : trackProcess.mTransitionProcesses) {
                existProcess.destroy();
            }
            trackProcess.mTransitionProcesses.clear();
            trackProcess.mTransitionProcesses.addAll(processes);

        }

    }

    /**
     * Returns the item for id, creating and storing an empty one on first use, so repeated calls
     * with one id share the same item. The result is null only when mClipItemMap is null.
     */
    private static GLTrackProcessClipItem getClipItem(GLTrackProcess trackProcess, String id) {

        GLTrackProcessClipItem clipItem = null;
        if (trackProcess.mClipItemMap != null) {
            if (trackProcess.mClipItemMap.containsKey(id)) {
                clipItem = trackProcess.mClipItemMap.get(id);
            } else {
                clipItem = new GLTrackProcessClipItem();
                trackProcess.mClipItemMap.put(id, clipItem);
            }
        }
        return clipItem;
    }

    public static void changeGlassFrameProcess(GLTrackProcess trackProcess, OptionMap glassFrameOption) {
    }

}
