/*
 * Holds one process-wide set of layout resource ids for the picker and preview screens, which
 * defaults to the bundled av_ layouts and can be replaced through the setters. It also keeps a
 * static flag and a helper that formats durations. The first call to feature() creates the
 * instance, and that constructor registers the "PICKER" order-bar classes with OrderFeature.
 * Screens read an id when they inflate, as PickerPreviewActivity.onCreate does, so a setter call
 * changes only screens inflated after it.
 */
package com.privodex.support.picker;

import com.privodex.R;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderItemLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderScrollLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderScrollView;
import com.privodex.ui.order.OrderFeature;

import java.util.concurrent.TimeUnit;

public class PickerFeature {

    /**
     * This is static and not stored on the singleton, so it can be read or set without calling
     * feature() and does not trigger the "PICKER" registration; it starts false.
     */
    private static boolean staticIgnoringUnsupported;

    private int mActivityId = R.layout.av_picker_activity;
    private int mGridFragmentId = R.layout.av_picker_grid_fragment;
    private int mGridItemId = R.layout.av_picker_grid_item;
    private int mAlbumFragmentId = R.layout.av_picker_album_fragment;
    private int mAlbumItemId = R.layout.av_picker_album_item;
    private int mPreviewActivityId = R.layout.av_preview_activity;
    private int mPreviewItemId = R.layout.av_preview_item;
    private int mPreviewTitleLayoutId = R.layout.av_preview_title;
    private int mTitleLayoutId = R.layout.av_picker_title;

    /**
     * Holder idiom: the JVM initialises Holder, and so builds the instance, only on the first
     * feature() call, and class initialisation keeps that creation to a single thread-safe run.
     */
    private static class Holder {
        public static final PickerFeature SINGLETON_INSTANCE = new PickerFeature();
    }

    /**
     * Runs once per process, so code that needs the "PICKER" entry in OrderFeature must have
     * called feature() at least once before.
     */
    private PickerFeature() {
        // PickerRootLayout and PickerOrderLayout build their order bar from the parts under "PICKER".
        OrderFeature.feature().register("PICKER", PickerOrderLayout.class.getName(), PickerOrderContentLayout.class.getName(), PickerOrderScrollView.class.getName(), PickerOrderScrollLayout.class.getName(), PickerOrderItemLayout.class.getName());
    }

    public static PickerFeature feature() {
        return Holder.SINGLETON_INSTANCE;
    }

    public static boolean isIgnoringUnsupported() {
        return staticIgnoringUnsupported;
    }

    public static void registerIgnoringUnsupported(boolean isIgnoringUnsupported) {
        staticIgnoringUnsupported = isIgnoringUnsupported;
    }

    /**
     * Whole minutes come first, then the seconds left over: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, so "02:05". Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
     */
    public static String stringFrom(long timeMillis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeMillis), TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)));
    }

    public int getActivityId() {
        return mActivityId; }

    public int getAlbumFragmentId() {
        return mAlbumFragmentId; }

    public int getAlbumItemId() {
        return mAlbumItemId; }

    public int getGridFragmentId() {
        return mGridFragmentId; }

    public int getGridItemId() {
        return mGridItemId; }

    public int getPreviewActivityId() {
        return mPreviewActivityId; }

    public int getPreviewItemId() {
        return mPreviewItemId; }

    public int getPreviewTitleLayoutId() {
        return mPreviewTitleLayoutId; }

    public int getTitleLayoutId() {
        return mTitleLayoutId; }

    /**
     * The setters do not check the ids; a replaced layout must still hold the views that the
     * screens look up in it.
     */
    public void setActivityId(int activityId) {
        mActivityId = activityId; }

    public void setAlbumFragmentId(int albumFragmentId) {
        mAlbumFragmentId = albumFragmentId; }

    public void setAlbumItemId(int albumItemId) {
        mAlbumItemId = albumItemId; }

    public void setGridFragmentId(int gridFragmentId) {
        mGridFragmentId = gridFragmentId; }

    public void setGridItemId(int gridItemId) {
        mGridItemId = gridItemId; }

    public void setPreviewActivityId(int previewActivityId) {
        mPreviewActivityId = previewActivityId; }

    public void setPreviewItemId(int previewItemId) {
        mPreviewItemId = previewItemId; }

    public void setPreviewTitleLayoutId(int previewTitleLayoutId) {
        mPreviewTitleLayoutId = previewTitleLayoutId; }

    public void setTitleLayoutId(int titleLayoutId) {
        mTitleLayoutId = titleLayoutId; }
}
