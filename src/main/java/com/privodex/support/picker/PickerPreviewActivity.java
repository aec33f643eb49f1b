/*
 * Shows a full-screen pager over the PickerService cursor for the selected type, opening on the
 * row named by the "selected_asset_position" extra. Each page change re-reads that row into
 * mCurrentAsset and shows or hides the video play time in the title. The preview fragments report
 * play time and fade changes back through the listener callbacks. The add button returns RESULT_OK
 * with the row in "position"; back returns RESULT_CANCELED. Both exits use the same hold and
 * fade-out transition.
 */
package com.privodex.support.picker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.app.AppActivity;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.adapter.PickerPreviewItemAdapter;
import com.privodex.support.picker.fragment.PickerPreviewFragment;
import com.privodex.support.picker.ui.PickerPreviewRootLayout;
import com.privodex.support.picker.ui.PickerTitleLayout;
import com.privodex.util.UIUtil;

public class PickerPreviewActivity extends AppActivity implements PickerTitleLayout.OnPickerTitleLayoutClickListener, PickerTitleLayout.OnPickerAddButtonClickListener, ViewPager.OnPageChangeListener, PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener {

    private static final String TAG = "PickerPreviewActivity";

    private Asset mCurrentAsset;
    /**
     * Found by walking the inflated view tree in onCreate; the layout must contain one, or the
     * title setup after the walk fails on null.
     */
    PickerPreviewRootLayout mRootLayout;

    public ViewPager mViewPager;
    protected PickerPreviewItemAdapter mViewPagerAdapter;
    /**
     * Updated with the left page index on every scroll callback.
     */
    protected int mPreviousPos = 0;
    /**
     * Serves as both a cursor row and a pager index; the two match because the adapter is built on
     * the same cursor.
     */
    private int mCurrentAssetPosition;

    public int getCurrentPosition() {
        return mCurrentAssetPosition;
    }

    /**
     * Rounds first, then passes Time one format with hours and one with minutes and seconds; Time
     * picks which one applies.
     */
    private String getRoundedDurationString(Time duration) {
        return duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);

        finish();
        // Called right after finish() so the closing animation replaces the default one.
        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "fragment_fade_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any replacement layout must still hold a PickerPreviewRootLayout with a title layout and
        // a view pager.
        int pickerPreviewActivityLayoutId = PickerFeature.feature().getPreviewActivityId();
        View view = getLayoutInflater().inflate(pickerPreviewActivityLayoutId, null);

        setContentView(view);

        UIUtil.enumerateChild(view, (world, level) -> {
            if (world instanceof PickerPreviewRootLayout) {
                mRootLayout = (PickerPreviewRootLayout) world;
            }
        });

        mRootLayout.getTitleLayout().setOnPickerTitleLayoutClickListener(this);
        mRootLayout.getTitleLayout().setOnPickerAddButtonClickListener(this);

        mViewPager = mRootLayout.getViewPager();

        int pageMargin = (int) GlobalResource.getDimension("gallery_preview_viewpager_item_side_margin");
        mViewPager.setPageMargin(pageMargin);
        mViewPager.addOnPageChangeListener(this);

        // The intent must carry extras; if the key is missing, getInt returns 0 and the preview
        // opens on the first row.
        mCurrentAssetPosition = getIntent().getExtras().getInt("selected_asset_position");

        PickerService pickerService = PickerService.service();
        Cursor cursor = pickerService.getCursor(pickerService.getSelectedType());
        // If the row cannot be reached, mCurrentAsset stays null and the play-time visibility
        // below is left as the layout set it.
        if (cursor.moveToPosition(mCurrentAssetPosition)) {
            mCurrentAsset = Asset.valueOf(cursor, Asset.Type.UNKNOWN);
        }

        // The activity passed last implements PickerPreviewFragment's play-time listener.
        mViewPagerAdapter = new PickerPreviewItemAdapter(getSupportFragmentManager(), cursor, null, this);

        if (null != mCurrentAsset) {
            if (mCurrentAsset.type == Asset.Type.VIDEO) {
                mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(true);
            } else {
                mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(false);
            }
        }

        // Keeps two pages on each side alive, so up to five pages exist at once.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Passing false jumps straight to the row without a scroll animation.
        mViewPager.setCurrentItem(mCurrentAssetPosition, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mViewPagerAdapter) {
            // Cleared after destroy so a second pass cannot destroy it again.
            mViewPagerAdapter.destroy();
            mViewPagerAdapter = null;
        }

        if (null != mCurrentAsset) {
            mCurrentAsset = null;
        }

        mViewPager = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPreviousPos = position;
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the shared cursor and reloads the asset; if the move fails, the previous asset
        // stays and drives the title below.
        setCurrentAssetPosition(position);

        if (mCurrentAsset.type == Asset.Type.VIDEO) {
            mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(true);
            // A newly selected video starts its shown time at 00:00, next to its rounded duration.
            mRootLayout.getTitleLayout().setCurrentVideoPreviewPlaytime("00:00", getRoundedDurationString(mCurrentAsset.duration));
        } else {
            mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPickerAddButtonClicked() {
        Intent intent = new Intent();
        // Returns the cursor row rather than an asset identifier, so the caller must read it
        // against the same cursor.
        intent.putExtra("position", mCurrentAssetPosition);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "fragment_fade_out"));
    }

    @Override
    public void onPickerTitleLayoutBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onPickerTitleLayoutTitleClicked() {

    }

    @Override
    public void onPlayTimeUpdate(String currentTime) {
        if (null != mCurrentAsset) {
            mRootLayout.getTitleLayout().setCurrentVideoPreviewPlaytime(currentTime, getRoundedDurationString(mCurrentAsset.duration));
        } else {
            Log.ast("currentAsset is null");
        }
    }

    @Override
    public void onPlayTimeViewAlpha(float alpha, float duration) {
        if (null != mCurrentAsset) {
            refreshPlayTimeViewAlpha(alpha, duration);
        } else {
            Log.ast("currentAsset is null");
        }
    }

    /**
     * The duration is given in seconds and converted to milliseconds, so 0.3 becomes 300 ms.
     */
    protected void refreshPlayTimeViewAlpha(float alpha, float duration) {
        ObjectAnimator playTimeViewAlphaAnimator = GlobalAnimator.getObjectAnimator(mRootLayout.getTitleLayout().getTimeLayout(), new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(playTimeViewAlphaAnimator);
        animatorSet.setDuration((long) (duration * 1000.0));
        animatorSet.start();
    }

    /**
     * Also public, so outside callers move the shared PickerService cursor as a side effect.
     */
    public void setCurrentAssetPosition(int position) {
        mCurrentAssetPosition = position;

        PickerService pickerService = PickerService.service();
        Cursor cursor = pickerService.getCursor(pickerService.getSelectedType());
        if (cursor.moveToPosition(mCurrentAssetPosition)) {
            mCurrentAsset = Asset.valueOf(cursor, Asset.Type.UNKNOWN);
        }
    }
}
