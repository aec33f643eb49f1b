/*
 * Exercises the video timeline model and the parts around it. It checks how MultiTrack lays out
 * clips with transitions that overlap their neighbours, and how projects survive a save and load
 * through MultiTrackParser's XML. It also covers edge cases in assets, decoders, GL read-back,
 * thumbnails, frame strokes and add-on tracks. Timeline tests build tracks from clips(), call
 * refresh() to lay them out, and then check starts and ranges in seconds with assertRange. Several
 * tests first call Screens.freshProcess. A few replace platform parts with Robolectric shadows, or
 * use Asset subclasses that record the file descriptors they open.
 */
package com.privodex.av.multitrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.privodex.HostGLES20Shadow;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.av.AVSource;
import com.privodex.av.AVUtil;
import com.privodex.av.asset.Asset;
import com.privodex.av.async.decoder.AVADecoder;
import com.privodex.av.async.decoder.thread.AVADecoderLoopThread;
import com.privodex.av.async.decoder.thread.AVADecoderSync;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.frame.MultiTrackFrame;
import com.privodex.av.multitrack.frame.MultiTrackFrameStrokeType;
import com.privodex.av.multitrack.frame.MultiTrackFrameTransformStroke;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.support.Screens;
import com.privodex.support.picker.HostOsShadow;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.ui.timeline.model.ThumbnailItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.FakeMediaProvider;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The video timeline, clips laid out with transitions (MultiTrack/Clip/Transition). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiTrackTest {

    /** Clips of 3 s each. */
    private static Clip[] clips(int count) {
        // Each clip is an AssetClip built from an empty option map, so none refers to a real file;
        // only the duration is set.
        Clip[] clips = new Clip[count];
        for (int i = 0; i < count; i++) {
            clips[i] = new AssetClip(new OptionMap());
            clips[i].setDuration(Time.valueOf(3.0));
        }
        return clips;
    }

    /**
     * ProcessTransition serves as a concrete Transition; only its length is set here, and its
     * position comes from the track's layout.
     */
    private static Transition transition(double seconds) {
        Transition transition = new ProcessTransition();
        transition.setDuration(Time.valueOf(seconds));
        return transition;
    }

    /**
     * Compares in seconds with a tolerance of 1e-6, because Time values are converted to doubles.
     */
    private static void assertRange(double start, double duration, TimeRange range) {
        assertEquals(start, range.getStart().getSeconds(), 1e-6);
        assertEquals(duration, range.getDuration().getSeconds(), 1e-6);
    }

    @Test
    public void clipsOverlapByTheirTransitionAndTheOverlapIsSplitAtItsMiddle() {
        Clip[] clips = clips(3);
        Clip a = clips[0], b = clips[1], c = clips[2];
        // Only a and c get a transition. c's is dropped because c is the last clip, so only a's 1
        // s overlap shifts the later clips.
        a.setTransition(transition(1.0));
        c.setTransition(transition(1.0));
        MultiTrack track = new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720);
        track.refresh();

        // With 3 s clips and a 1 s overlap between a and b, b starts at 3 - 1 = 2 s, c at 2 + 3 =
        // 5 s, and the track lasts 5 + 3 = 8 s.
        assertEquals(2.0, b.getStart().getSeconds(), 1e-6);
        assertEquals(5.0, c.getStart().getSeconds(), 1e-6);
        assertEquals(8.0, track.getTotalDuration().getSeconds(), 1e-6);
        // a's transition spans the 2..3 s overlap, and a leads alone over 0..2 s. Priority splits
        // at the overlap's middle, so a owns 0..2.5 s and b owns 2.5..5 s. b leads alone from the
        // overlap's end at 3 s up to c's start at 5 s.
        assertRange(2.0, 1.0, a.getTransition().getTimeRange());
        assertRange(0.0, 2.0, a.getLeadingRange());
        assertRange(0.0, 2.5, a.getPriorityRange());
        assertRange(3.0, 2.0, b.getLeadingRange());
        assertRange(2.5, 2.5, b.getPriorityRange());
        // The last clip keeps no transition: nothing follows it.
        assertFalse(c.hasTransition());
        // Lookup follows the priority ranges: 2.4 s is before the 2.5 s split and gives a, 2.6 s
        // gives b, and 7 s lies inside c's 5..8 s.
        assertSame(a, track.getClipAt(Time.valueOf(2.4)));
        assertSame(b, track.getClipAt(Time.valueOf(2.6)));
        assertSame(c, track.getClipAt(Time.valueOf(7.0)));
    }

    @Test
    public void aTransitionTakesAtMostHalfOfTheShorterClipAndNoneBelowTheMinimum() {
        Clip[] clips = clips(2);
        Clip a = clips[0], b = clips[1];
        // The two 3 s clips are laid out by the refresh before validateDuration works on them.
        new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720).refresh();
        // A 2.5 s request is capped at half of the shorter 3 s clip, 1.5 s, and ends at a's end,
        // so it starts at 3 - 1.5 = 1.5 s.
        Transition capped = Transition.validateDuration(a, b, transition(2.5));
        assertRange(1.5, 1.5, capped.getTimeRange());

        // A 0.3 s clip allows at most 0.15 s, which falls below the minimum, so validation returns
        // null and no transition is made.
        b.setDuration(Time.valueOf(0.3));
        assertNull(Transition.validateDuration(a, b, transition(1.0)));
    }

    @Test
    public void pastACutClipsKeptPartThePlayerHoldsTheFilesEnd() {
        // A 10 s file with 3 s to 7 s cut out keeps 6 s; at 8 s (its last delay) the end frame stays.
        AssetInfo info = new AssetInfo();
        // The pass range starts at 3 s and lasts 4 s, so it cuts 3..7 s; makeSegments is called
        // after the ranges are set and before any mapping. Track time 4 s is past the cut's start
        // and maps to 4 + 4 = 8 s of the file.
        info.fileDuration = Time.valueOf(10.0);
        info.passRanges.add(new TimeRange(Time.valueOf(3.0), Time.valueOf(4.0)));
        info.makeSegments();
        assertEquals(Time.valueOf(8.0).getValue(), info.getLocalTimeFrom(Time.valueOf(4.0).getValue()));
        assertEquals(Time.valueOf(10.0).getValue(), info.getLocalTimeFrom(Time.valueOf(8.0).getValue()));
    }

    @Test
    public void removingAClipPullsTheLaterClipsBackByItsLength() {
        Clip[] clips = clips(3);
        // Clip lengths of 3, 2 and 3 put the third clip at 3 + 2 = 5 s; with no transitions
        // nothing overlaps.
        clips[1].setDuration(Time.valueOf(2.0));
        MultiTrack track = new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720);
        track.refresh();
        assertEquals(5.0, clips[2].getStart().getSeconds(), 1e-6);

        // Removing the 2 s middle clip moves the third clip from 5 s back to 3 s and shrinks the
        // total from 8 s to 6 s, without another refresh call.
        track.removeClip(clips[1]);
        assertEquals(Arrays.asList(clips[0], clips[2]), track.getClips());
        assertEquals(3.0, clips[2].getStart().getSeconds(), 1e-6);
        assertEquals(6.0, track.getTotalDuration().getSeconds(), 1e-6);
    }

    @Test
    public void aSavedProjectLoadsBackWithItsClipsAndTransition() {
        Clip[] clips = clips(2);
        Transition fade = transition(1.0);
        // The apply duration and class name are set so the saved XML carries them; the name and
        // the time range are checked after loading.
        fade.setApplyDuration(Time.valueOf(1.0));
        fade.setClassName("GLFilterTransitionFade");
        clips[0].setTransition(fade);
        MultiTrack track = new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720);
        track.setName("Trip");
        track.refresh();
        // initWithMultiTrack turns the track into XML, read back through getXmlString. A second
        // parser parses that string, so the loaded track shares no object with the saved one.
        MultiTrackParser saved = new MultiTrackParser();
        saved.initWithMultiTrack(track);

        // On the loaded track, clip 1 starts at 3 - 1 = 2 s and the transition keeps its 2..3 s
        // range, so the overlap is rebuilt on load.
        MultiTrack loaded = new MultiTrackParser().parseMultiTrack(saved.getXmlString()).getTrack();
        assertEquals("Trip", loaded.getName());
        assertEquals(2, loaded.getClips().size());
        assertEquals(2.0, loaded.getClip(1).getStart().getSeconds(), 1e-6);
        assertRange(2.0, 1.0, loaded.getClip(0).getTransition().getTimeRange());
        assertEquals("GLFilterTransitionFade", loaded.getClip(0).getTransition().getClassName());
    }

    @Test
    public void aSavedClipOfFortyMinutesLoadsBackWithItsLength() {
        Clip[] clips = clips(1);
        // 2400 s is forty minutes, and the round trip must keep it to within 1e-6 s.
        clips[0].setDuration(Time.valueOf(2400.0));
        MultiTrack track = new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720);
        track.refresh();
        MultiTrackParser saved = new MultiTrackParser();
        saved.initWithMultiTrack(track);

        MultiTrack loaded = new MultiTrackParser().parseMultiTrack(saved.getXmlString()).getTrack();
        assertEquals(2400.0, loaded.getClip(0).getDuration().getSeconds(), 1e-6);
    }

    /** A clip of the device's media, listed by the media store under its folder and name. */
    private static AssetClip storeClip(Uri table, String name, Asset.Type type) {
        // Inserts a row with a display name and relative path into the given media-store table and
        // points the asset's descriptor at the row URI that comes back; no file content is written
        // for it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        Asset asset = new Asset();
        asset.setDescriptorUri(RuntimeEnvironment.getApplication().getContentResolver().insert(table, values));
        asset.type = type;
        asset.displayName = name;
        asset.relativePath = "DCIM/Camera/";
        // The asset reaches the clip through the option map under the key asset.
        AssetClip clip = new AssetClip(new OptionMap("asset", asset));
        clip.setDuration(Time.valueOf(3.0));
        return clip;
    }

    @Test
    public void aSavedProjectWhoseVideoAndPhotoCannotBeReadStillLoads() throws Exception {
        Screens.freshProcess();
        // Registers the fake media provider for the store's authority so the inserts made in
        // storeClip succeed.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The video has no metadata to read and the photo's file is gone; the store still lists both.
        AssetClip video = storeClip(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Trip.mp4", Asset.Type.VIDEO);
        AssetClip photo = storeClip(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Trip.jpg", Asset.Type.IMAGE);
        MultiTrack track = new MultiTrack(Arrays.<Clip>asList(video, photo), AGRatio.defaults(), 720);
        MultiTrackParser saved = new MultiTrackParser();
        saved.initWithMultiTrack(track);

        // Each loads back as its placeholder, carrying the read error.
        MultiTrack loaded = new MultiTrackParser().parseMultiTrack(saved.getXmlString()).getTrack();
        // The video comes back as BLANK_VIDEO and the photo as BLANK_IMAGE, each with a non-null
        // exception, so loading keeps both clips instead of failing.
        assertEquals(Asset.Type.BLANK_VIDEO, ((AssetClip) loaded.getClip(0)).getAsset().type);
        assertEquals(Asset.Type.BLANK_IMAGE, ((AssetClip) loaded.getClip(1)).getAsset().type);
        assertNotNull(loaded.getClip(0).getException());
        assertNotNull(loaded.getClip(1).getException());
    }

    @Test
    public void aSavedTransitionFlippedSideToSideLoadsBackFlipped() {
        Clip[] clips = clips(2);
        Transition wipe = transition(1.0);
        wipe.setApplyDuration(Time.valueOf(1.0));
        // The flip is set on the transition and must come back unchanged on the loaded track's
        // first clip.
        wipe.setTransformMode(GLTransformMode.FLIP_HORIZONTAL);
        clips[0].setTransition(wipe);
        MultiTrack track = new MultiTrack(Arrays.asList(clips), AGRatio.defaults(), 720);
        track.refresh();
        MultiTrackParser saved = new MultiTrackParser();
        saved.initWithMultiTrack(track);

        MultiTrack loaded = new MultiTrackParser().parseMultiTrack(saved.getXmlString()).getTrack();
        assertEquals(GLTransformMode.FLIP_HORIZONTAL, loaded.getClip(0).getTransition().getTransformMode());
    }

    /** The GPU's framebuffer holds a magenta texture of 4x3; nothing is read outside it. */
    @Implements(GLES20.class)
    public static class MagentaTextureOfFourByThree extends HostGLES20Shadow {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Fills only the first 3 rows and 4 columns of the requested area, writing each
            // pixel's 4 bytes at its row-major offset (row * width + column) * 4. A larger read
            // leaves the rest of the buffer untouched.
            for (int row = 0; row < Math.min(height, 3); row++) {
                for (int column = 0; column < Math.min(width, 4); column++) {
                    ((ByteBuffer) pixels).putInt((row * width + column) * 4, 0xFF00FFFF);
                }
            }
        }
    }

    @Test
    @Config(shadows = MagentaTextureOfFourByThree.class)
    public void aFrameReadAtTwiceItsSizeIsTheWholeFrameEnlarged() {
        // The texture is 4x3 with a null context, and createBitmap(2) must give 8x6. If the frame
        // were read at 8x6 directly, only its top-left 4x3 would be filled, and (7,5) would not be
        // magenta.
        GLBuffer frame = new GLBuffer(new OptionMap(GLBuffer.Key.TEXTURE,
                new GLTexture(4, 3, GLTexture.Type.TEXTURE_2D, 1), GLBuffer.Key.CONTEXT, null));
        Bitmap bitmap = frame.createBitmap(2);
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        assertEquals(Color.MAGENTA, bitmap.getPixel(7, 5));
    }

    @Test
    public void aClipsTurnFlippedTwiceTheSameWayComesBackAndBothFlipWaysAgree() {
        // For every transform mode and each single flip, the static flipTransformMode and the
        // instance flip must agree, and flipping the same way twice must give back the starting
        // mode.
        for (GLTransformMode mode : GLTransformMode.values()) {
            for (AGFlip flip : new AGFlip[] {AGFlip.HORIZONTAL, AGFlip.VERTICAL}) {
                GLTransformMode flipped = GLTransformMode.flipTransformMode(mode, flip);
                assertEquals(mode + " " + flip, mode.flip(flip), flipped);
                assertEquals(mode + " " + flip, mode, GLTransformMode.flipTransformMode(flipped, flip));
            }
        }
        // Both flips at once are a half turn.
        assertEquals(GLTransformMode.ROTATE_RIGHT, GLTransformMode.ROTATE_LEFT.flip(AGFlip.HORIZONTAL_VERTICAL));
    }

    @Test
    public void aClipWhoseFileUriHoldsAPercentEscapeIsSaved() {
        // valueOfDirect takes the URI string as given, and the saved file attribute must keep the
        // %20 escape rather than a space.
        Asset asset = Asset.valueOfDirect(null, "file:///sdcard/Movies/Trip%202024.mp4", Asset.Type.VIDEO);
        asset.displayName = "Trip 2024.mp4";
        asset.duration = Time.valueOf(3.0);
        MultiTrack track = new MultiTrack(Arrays.<Clip>asList(new AssetClip(new OptionMap("asset", asset))), AGRatio.defaults(), 720);
        MultiTrackParser saved = new MultiTrackParser();
        saved.initWithMultiTrack(track);

        assertTrue(saved.getXmlString().contains("file='file:///sdcard/Movies/Trip%202024.mp4'"));
    }

    @Test
    public void aStickerLoadsBackWithItsSavedSize() {
        StickerAddon sticker = new StickerAddon();
        // The size sits under extra, then size-data, as a string of the form {w,h}; initParsable
        // must read 320 by 240 from it.
        sticker.initParsable(ParsableMap.getMap(new OptionMap("extra",
                new OptionMap("size-data", new OptionMap("size", "{320,240}")))));
        assertEquals(320, sticker.getSize().width);
        assertEquals(240, sticker.getSize().height);
    }

    @Test
    public void aCopiedFrameStrokeKeepsItsPatternAndAngle() {
        // clone must carry both the pattern name and the 45 degree angle that the repeated
        // setPatternName call produces.
        MultiTrackFrameTransformStroke stroke = new MultiTrackFrameTransformStroke();
        stroke.setLineWidth(2.0);
        stroke.setPatternName("dots");
        // the same pattern again turns it by 45 degrees
        stroke.setPatternName("dots");
        MultiTrackFrameTransformStroke copy = (MultiTrackFrameTransformStroke) stroke.clone();
        assertEquals("dots", copy.getPatternName());
        assertEquals(45f, copy.getDegree(), 0f);
    }

    @Test
    public void aFrameStrokeLoadsBackWithItsTypeWidthAndTag() {
        // Stroke values arrive as strings under stroke_data: the type dash maps to DASH,
        // line_width parses to 2.0, and the tag stays the string 3.
        MultiTrackFrame frame = new MultiTrackFrame(new OptionMap("stroke_data",
                new OptionMap("type", "dash", "line_width", "2.0", "tag", "3")));
        assertEquals(MultiTrackFrameStrokeType.DASH, frame.getStroke().getType());
        assertEquals(2.0, frame.getStroke().getLineWidth(), 0.0);
        assertEquals("3", frame.getStroke().getTag());
    }

    @Test
    public void aProjectWhoseReadingStopsPartWayIsNotLoaded() {
        // The option has lost its key, so the walk stops there.
        String xml = "<multi-track version='" + MultiTrackBase.defaultVersion() + "'>"
                + "<video><options><option>1</option></options></video></multi-track>";
        // The version is the current default, so only the keyless option is wrong; the parser must
        // then return null for the whole project rather than a partial track.
        assertNull(new MultiTrackParser().parseMultiTrack(xml));
    }

    @Test
    public void aVideoFileThatCannotBeReadLoadsWithItsError() {
        // No file exists at this path; valueOf still returns an asset and records the failure as
        // its exception.
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), "/sdcard/Movies/Trip.mp4", Asset.Type.VIDEO);
        assertNotNull(asset.getException());
    }

    @Test
    public void aFrameTimeOfAVideoThatCannotBeOpenedDoesNotHoldTheNextRequest() throws Exception {
        Screens.freshProcess();
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), "/sdcard/Movies/Trip.mp4", Asset.Type.VIDEO);
        // The first request starts the frame-time scan, which cannot open the file.
        asset.getFrameTime(Time.valueOf(1.0));
        // The second request runs on another thread with a 10 s limit; it must return a frame time
        // of 0 rather than keep waiting on the failed scan.
        Future<Time> next = Executors.newSingleThreadExecutor().submit(() -> asset.getFrameTime(Time.valueOf(1.0)));
        assertEquals(0L, next.get(10, TimeUnit.SECONDS).getValue());
    }

    @Test
    public void aBundledVideosFrameTimesAreRead() throws Exception {
        Screens.freshProcess();
        // The video is bundled with the app's assets and is read as ASSET_VIDEO.
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), "video/intro.mp4", Asset.Type.ASSET_VIDEO);
        asset.getFrameTime(Time.zero());
        // The second request waits for the scan that the first one started.
        asset.getFrameTime(Time.zero());
        // frameTimes is filled by the scan, so finding entries after the second call shows that
        // the wait ended with results.
        assertFalse(asset.frameTimes.isEmpty());
    }

    @Test
    public void aBlankVideoClipPassedThroughAParcelStaysBlank() {
        // Writing the asset and then rewinding the parcel to 0 lets CREATOR read the same bytes
        // back; a blank video asset must come back as BLANK_VIDEO.
        Parcel parcel = Parcel.obtain();
        Asset.createBlankAsset(Asset.Type.VIDEO).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Asset.Type.BLANK_VIDEO, Asset.CREATOR.createFromParcel(parcel).type);
    }

    @Test
    public void aVideoClipPassedThroughAParcelLoadsItsValuesAgain() {
        Parcel parcel = Parcel.obtain();
        // No file exists for this asset. After the parcel round trip, loadExtraValues on its
        // descriptor URI must leave it in MEDIA_METADATA mode.
        Asset.valueOf(RuntimeEnvironment.getApplication(), "/sdcard/Movies/Trip.mp4", Asset.Type.VIDEO).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Asset asset = Asset.CREATOR.createFromParcel(parcel);
        asset.loadExtraValues(RuntimeEnvironment.getApplication(), asset.getDescriptorUri());
        assertEquals(Asset.LoadMode.MEDIA_METADATA, asset.mode);
    }

    @Test
    public void aThumbnailShownWhileLoadingComesFromTheSameClip() throws Exception {
        Screens.freshProcess();
        ThumbnailItemManager manager = new ThumbnailItemManager();
        // Only a bitmap for clip other at 5 is stored, so asking for a near item to trip at 7 must
        // give trip's item at 0, never the other clip's cached one.
        manager.putBitmap(ThumbnailItem.getItem("other", 5), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(ThumbnailItem.getItem("trip", 0), manager.getNearItem(ThumbnailItem.getItem("trip", 7)));
    }

    @Test
    public void anAddonMovedToATrackOutOfRangeStaysOnItsTrack() {
        // Track 1 holds the sticker, and the move to index getMaximumTrackCount must be refused,
        // leaving the sticker on track 1.
        AddonTrackGroup group = new AddonTrackGroup(AddonTrackGroup.Type.AUDIO);
        StickerAddon sticker = new StickerAddon();
        group.getAddonTrack(1).add(sticker);
        group.change(sticker, group.getMaximumTrackCount());
        assertEquals(1, group.getAddonTrackIndex(sticker));
    }

    /**
     * Writes an 8x8 PNG to a temp file that is deleted when the JVM exits, giving the tests a real
     * image to open.
     */
    private static File photoFile() throws Exception {
        File png = File.createTempFile("clip", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void aClipImageIsReadWithoutLeavingItsFileOpen() throws Exception {
        File photo = photoFile();
        ParcelFileDescriptor[] opened = new ParcelFileDescriptor[1];
        // openDescriptor records each descriptor it opens so the test can check afterwards that it
        // was closed; ParcelFileDescriptor.getFd throws IllegalStateException once a descriptor is
        // closed.
        Asset asset = new Asset() {
            @Override
            public AssetFileDescriptor openDescriptor(Context context) throws FileNotFoundException {
                opened[0] = ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(opened[0], 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        };
        // Type IMAGE and the 8x8 size are set by hand, because this asset is not loaded from
        // anywhere.
        asset.type = Asset.Type.IMAGE;
        asset.width = 8;
        asset.height = 8;
        assertNotNull(AVUtil.getOriginalResizedBitmap(new AssetClip(new OptionMap("asset", asset))));
        assertThrows("already closed", IllegalStateException.class, opened[0]::getFd);
    }

    @Test
    @Config(shadows = HostOsShadow.class)
    public void aClipImageLoadsAndIsPreparedWithoutLeavingItsFileOpen() throws Exception {
        File photo = photoFile();
        List<ParcelFileDescriptor> opened = new ArrayList<>();
        Asset asset = new Asset() {
            @Override
            public AssetFileDescriptor openDescriptor(Context context) throws FileNotFoundException {
                opened.add(ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY));
                return new AssetFileDescriptor(opened.get(opened.size() - 1), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        };
        // Loading the image values and then preparing a temp JPEG must open the file 4 times in
        // all, and every one of those descriptors must end up closed.
        asset.loadImageValues(RuntimeEnvironment.getApplication(), Uri.fromFile(photo));
        asset.prepareImage(File.createTempFile("clip", ".jpg").getPath());
        assertEquals(4, opened.size());
        for (ParcelFileDescriptor descriptor : opened) {
            assertThrows("already closed", IllegalStateException.class, descriptor::getFd);
        }
    }

    /** A decoder that takes itself off the shared decoder loop during its given turn. */
    private static class TurnDecoder extends AVADecoder {
        /**
         * turns counts the calls to onCommandThreadPerform, and removed is released once the
         * decoder has taken itself off the loop.
         */
        final AtomicInteger turns = new AtomicInteger();
        final CountDownLatch removed = new CountDownLatch(1);
        private final int lastTurn;

        TurnDecoder(AVSource source, int lastTurn) {
            super(RuntimeEnvironment.getApplication(), source, new AVADecoderSync());
            this.lastTurn = lastTurn;
        }

        @Override public boolean onCommandThreadAvailable() { return true; }

        /**
         * On the lastTurn-th call the decoder removes itself from the shared loop while still
         * inside its own turn, which is the case under test, and then releases the latch.
         */
        @Override public boolean onCommandThreadPerform() {
            if (turns.incrementAndGet() == lastTurn) {
                AVADecoderLoopThread.INSTANCE.removeDecoder(this);
                removed.countDown();
            }
            return false;
        }

        /**
         * The remaining overrides do nothing or return fixed values, so only the turn counting
         * above does any work.
         */
        @Override protected void initDetails() {}
        @Override protected void destroyFront() {}
        @Override protected void destroyBack() {}
        @Override public boolean configEnablePerform(boolean force) { return true; }
        @Override public boolean configDisablePerform(boolean force) { return true; }
        @Override public void setup(OptionMap optionMap) {}
        @Override public boolean onCommandPlayInput(long commandCount) { return false; }
        @Override public boolean onCommandPlayOutput(long commandCount) { return false; }
        @Override public boolean onCommandSeekInput(long commandCount) { return false; }
        @Override public boolean onCommandSeekOutput(long commandCount) { return false; }
        @Override public String defaultMimeType() { return "video/"; }
    }

    @Test
    public void aDecoderRemovedDuringItsTurnLeavesTheDecoderLoop() throws Exception {
        // Both decoders share one source built from a temp PNG; the source is only needed to
        // construct them.
        AVSource source = new AVSource(RuntimeEnvironment.getApplication(), Uri.fromFile(photoFile()));
        TurnDecoder once = new TurnDecoder(source, 1);
        TurnDecoder thrice = new TurnDecoder(source, 3);
        // Both decoders join the same loop: once leaves on its first turn and thrice on its third.
        // Waiting up to 10 s for thrice shows the loop kept running after once left mid-turn, and
        // once must have been called exactly one time.
        AVADecoderLoopThread.INSTANCE.addDecoder(once);
        AVADecoderLoopThread.INSTANCE.addDecoder(thrice);
        assertTrue(thrice.removed.await(10, TimeUnit.SECONDS));
        assertEquals(1, once.turns.get());
    }
}
