/*
 * Runs a media picker screen. Assets of three types are loaded through the shared PickerService
 * singleton and shown as grid pages in a ViewPager2 with tabs, and an album list can slide down
 * over the grid to switch the source album. Picked assets go into an order strip at the bottom.
 * Pager, tabs and listeners are set up only in onCreateAfterPermission. That method runs once
 * storage permissions are granted, or after the user comes back from the permission dialog or the
 * app settings screen. Each pick, whether from the grid or returned by the preview activity,
 * passes size and audio checks and is then added both to PickerService's selected list and to the
 * order strip. Pressing OK copies the strip's order back into the service and calls
 * onFinalizedEvent.
 */
package com.privodex.support.picker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppActivity;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.EditActivity;
import com.privodex.lang.Log;
import com.privodex.support.picker.adapter.PickerGridFragmentAdapter;
import com.privodex.support.picker.fragment.PickerAlbumFragment;
import com.privodex.support.picker.fragment.PickerGridFragment;
import com.privodex.support.picker.ui.PickerRootLayout;
import com.privodex.support.picker.ui.PickerTitleLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderTitleLayout;
import com.privodex.ui.SelectedTextView;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.UIUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PickerActivity extends AppActivity
        implements
        PickerAlbumFragment.OnAlbumDataClickListener, PickerAlbumFragment.OnAlbumFragmentClosedListener,
        PickerGridFragment.OnAssetItemClickListener, PickerGridFragment.OnAssetItemPreviewClickListener,
        PickerTitleLayout.OnPickerTitleLayoutClickListener,
        PickerService.OnChangeListener,
        OrderScrollView.OnOrderItemRemoveListener, PickerOrderLayout.OnPickerOkButtonClickListener {

    /**
     * Log tag; only declared here, the Log calls below pass their own text.
     */
    private static final String TAG = "PickerActivity";

    /**
     * Outcome handed to onFinalizedEvent; within this class only OK is ever passed.
     */
    public enum FinalizedEvent {
        OK, BACK
    }

    /**
     * Request codes that route results back into onRequestPermissionsResult and onActivityResult;
     * code 1 is also used when the settings screen is opened directly from onCreate.
     */
    private final int REQUEST_PERMISSION_CODE = 1;
    private final int REQUEST_AFTER_PERMISSION_SETTING = 2;
    private final int REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY = 3;

    /**
     * Set while a result from the preview activity is being handled, so that onResume skips
     * refreshing the grid fragments.
     */
    protected boolean mIgnoringUpdate = false;

    protected PickerRootLayout mRootLayout;
    protected FrameLayout mAlbumFragmentContainer;

    /**
     * Created in onCreateAfterPermission, so it is null until permissions are granted; onResume
     * checks for that.
     */
    protected PickerGridFragmentAdapter mGridAdapter;

    protected Toast mToast;

    public PickerActivity() {
    }

    //
    // Override - Activity
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load all assets and albums
        new Thread(() -> {
            // Thread.run() is called directly, so this block executes on the calling thread before
            // the layout is inflated. The selected album becomes the one built by
            // Album.valueAll(0L), and loaders start for types 2, 3 and 4, the same values the
            // pager pages select.
            LoaderManager loaderManager = LoaderManager.getInstance(PickerActivity.this);
            PickerService service = PickerService.service();
            service.setSelectedAlbum(Album.valueAll(0L));
            service.loadAssets(PickerActivity.this, loaderManager, new int[]{2, 3, 4});
            service.loadAlbum(PickerActivity.this, LoaderManager.getInstance(PickerActivity.this));
        }).run();

        // 현재 액티비티 클래스 설정
        GlobalControl.setCurrentActivity(this);

        // The layout resource comes from PickerFeature; it must contain a PickerRootLayout and a
        // FrameLayout tagged album_fragment_container, because later methods use both fields
        // directly.
        int layoutId = PickerFeature.feature().getActivityId();

        View root = getLayoutInflater().inflate(layoutId, null);
        setContentView(root);

        UIUtil.enumerateChild(root, (view, index) -> {
            if (view instanceof PickerRootLayout) {
                mRootLayout = (PickerRootLayout) view;
                // The order strip starts fully transparent; appending the first item fades it to
                // alpha 1 and removing the last item fades it back to 0.
                mRootLayout.getOrderLayout().setAlpha(0f);

                // The OK button starts invisible with alpha 0 until performShowAnimateOkButton
                // reveals it; removing the last item restores this same state.
                if (mRootLayout.getOrderLayout() instanceof PickerOrderLayout) {
                    ((PickerOrderLayout) mRootLayout.getOrderLayout()).setOnPickerOkButtonClickListener(this);
                    ((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setAlpha(0f);
                    ((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setVisibility(View.INVISIBLE);
                }
            }
            else if (view instanceof FrameLayout && view.getTag() != null && view.getTag().equals("album_fragment_container")) {
                mAlbumFragmentContainer = (FrameLayout) view;
            }
        });

        // With every permission already granted, setup runs at once; otherwise the system dialog
        // or the settings screen is shown first.
        String[] permissions = GlobalControl.getPermissionsForReadTotalAndWrite();

        /**
         * 권한이 이미 허용된 상태
         */
        if (GlobalControl.isGrantedPermissions(this, permissions))
            onCreateAfterPermission();
        /**
         * 사용자가 권한 요청을 거졀 한적이 있거나 혹은 최초인 상태
         * shouldShowRequestPermissionRationale() 이 메세드는 권한 요청 시도 전까지 값이 없음
         */
        else {
            // Requests with REQUEST_PERMISSION_CODE; the answer arrives in
            // onRequestPermissionsResult.
            if (GlobalControl.shouldShowPermissionsRequestRationale(permissions)) {
                Log.d(TAG, "외부 저장소 읽기 권한 요청");

                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
            }

            /**
             * 사용자가 권한 요청을 계속 거절한 상태
             */
            else {
                // When no rationale is to be shown, the app details settings screen opens under
                // REQUEST_PERMISSION_CODE. That code has no case of its own in onActivityResult,
                // so on return its default branch runs onCreateAfterPermission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_PERMISSION_CODE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult is delivered before onResume, so the ignoring flag set there suppresses
        // this refresh when returning from the preview screen.
        if (!isIgnoringUpdate())
            if (mGridAdapter != null)
                mGridAdapter.refreshFragments();
    }

    @Override
    protected void onDestroy() {
        // Clears the observers registered on the shared PickerService, so a later picker instance
        // starts with none attached.
        super.onDestroy();

        // 갤러리 액티비티가 종료될 때 PickerService에 추가된 옵저버들 초기화
        PickerService.service().reset();

        // 현재 액티비티 클래스 설정
        GlobalControl.resetCurrentActivity(this);
    }

    //
    // Override - Layout
    //

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //
    // Override - On callback
    //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        switch (requestCode) {
            // The settings screen opened from onRequestPermissionsResult uses this code. Setup
            // then runs whatever the result code is.
            case REQUEST_AFTER_PERMISSION_SETTING:
                onCreateAfterPermission();
                break;
            // Return from PickerPreviewActivity, which was started with
            // REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY from onPickerItemPreviewClicked.
            case REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY:
                beginIgnoringUpdate();

                // On RESULT_OK the preview returns a "position" extra. It is an index into the
                // cursor of the currently selected type, and -1 means no asset. A missing intent,
                // a missing extra or -1 only prints a stack trace and adds nothing.
                if (resultCode == RESULT_OK) {
                    GlobalLog.logEvent("Gallery", GlobalLog.getParams("GalleryPreviewMenu", "Plus"));

                    if (intent != null) {
                        if (intent.hasExtra("position")) {
                            int position = Objects.requireNonNull(intent.getExtras()).getInt("position");

                            if (position != -1) {
                                // getAsset returns null when the cursor cannot move to that
                                // position.
                                Asset selectedAsset = getAsset(position);
                                // The append waits 130 ms and the flag is cleared after 100 ms,
                                // both measured from roughly the same moment, so the asset is
                                // added only after update handling has resumed.
                                mRootLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onAssetItemClicked(selectedAsset, null);
                                    }
                                }, 130);
                            } else {
                                try {
                                    throw new Throwable("Received fail...");
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                throw new Throwable("Received fail... Because Intent doesn't have extra");
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            throw new Throwable("Received fail... Because getIntent() is null");
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    GlobalLog.logEvent("Gallery", GlobalLog.getParams("GalleryPreviewMenu", "Back"));
                }

                finishActivity(RESULT_CANCELED);

                // Keeps updates ignored for 100 ms, which covers the onResume call that follows
                // this result.
                mRootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endIgnoringUpdate();
                    }
                }, 100);
                break;
            default:
                onCreateAfterPermission();
                break;
        }

        // Super is called only after the request-specific handling above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /*
        Picker
     */

    private Fragment getPickerAlbumFragment() {
        // Returns whatever fragment currently sits in the album container. It is null if the album
        // list was never opened or has already been popped from the back stack.
        return getSupportFragmentManager().findFragmentById(mAlbumFragmentContainer.getId());
    }

    /**
     * Decides whether a video's audio track is playable. The check returns true when PickerFeature
     * ignores unsupported files, for images, when no descriptor can be opened, and when any
     * exception escapes. Only a non-image with an audio track that fails the limits below returns
     * false.
     */
    private boolean isSupportSound(Asset asset) {
        if (PickerFeature.isIgnoringUnsupported()) return true;

        try {
            // Builds a fresh Asset from the id and type and opens its file descriptor; both the
            // extractor and the descriptor are released in the finally block.
            Asset asset1 = Asset.valueOf(GlobalContext.context(), asset.id, asset.type);
            AssetFileDescriptor assetFileDescriptor = asset1.openDescriptor();

            if (asset1.type != Asset.Type.IMAGE && assetFileDescriptor != null) {
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(assetFileDescriptor);
                    int codecCount = mediaExtractor.getTrackCount();

                    MediaFormat mediaFormat = null;
                    String mineType = "";
                    int channelCount = 0;
                    int sampleRate = 0;
                    // Scans every track, and each later audio track overwrites the values from
                    // earlier ones, so the last audio track decides. If reading the channel count
                    // or sample rate throws, the values from before that track stay.
                    for (int i = 0; i < codecCount; i++) {
                        mediaFormat = mediaExtractor.getTrackFormat(i);
                        if (mediaFormat.getString(MediaFormat.KEY_MIME).contains("audio/")) {
                            mineType = mediaFormat.getString(MediaFormat.KEY_MIME);
                            try {
                                channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Rejects MIME types containing "raw" or "pcm", more than 2 channels, or more
                    // than 48000 Hz. Stereo AAC at 44100 Hz passes; a 6-channel track fails. With
                    // no audio track the type is "" and both counts are 0, so the result is true.
                    return (!mineType.contains("raw") && !mineType.contains("pcm") && channelCount <= 2 && sampleRate <= 48000);
                } finally {
                    mediaExtractor.release();
                    assetFileDescriptor.close();
                }
            } else {
                if (assetFileDescriptor != null)
                    assetFileDescriptor.close();
                return true;
            }

        } catch (Exception e) {
            Log.logInfo("isSupportSound Exception");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Entry point for a pick from a grid fragment, and also used for the asset returned by the
     * preview screen, where the thumbnail is null.
     */
    @Override
    public void onAssetItemClicked(Asset selectedAsset, Bitmap assetThumbnail) {
        if (selectedAsset.type == Asset.Type.VIDEO) {
            GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "AddVideoClip"));
        }
        else {
            GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "AddPhotoClip"));
        }

        // An asset whose size GlobalCodec rejects gets a dialog and is never added.
        if (!GlobalCodec.isSupportAssetSize(selectedAsset)) {
            GlobalControl.showDialog(null, GlobalResource.getString("unsupported_file"), GlobalResource.getString("ok"), null);
            return;
        }

        // When the audio check fails, the dialog is given a Runnable that appends the asset, so
        // the asset can still be added through the dialog.
        if (!isSupportSound(selectedAsset)) {
            GlobalControl.showDialog(null, GlobalResource.getString("unsupported_audio"), GlobalResource.getString("ok"), null,
                    new Runnable() {
                        @Override
                        public void run() {
                            appendAssetItem(selectedAsset, assetThumbnail);
                        }
                    },
                    null);
            return;
        }

        appendAssetItem(selectedAsset, assetThumbnail);
    }

    /**
     * Adds the asset to PickerService's selection, then mirrors it in the order strip and
     * refreshes the strip's title and time text from the service.
     */
    private void appendAssetItem(Asset selectedAsset, Bitmap assetThumbnail) {
        PickerService.service().addSelectedAsset(selectedAsset);

        if (PickerService.service().selectedItemList.size() > 0) {
            if (!mRootLayout.getOrderLayout().isShown()) {
                // The fade-in runs only when the strip is hidden and the selection has exactly one
                // item, which is the transition from empty to non-empty.
                if (PickerService.service().selectedItemList.size() == 1) {
                    GlobalAnimator.animateViews(200, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorCompleted(boolean isCancel) {
                            super.animatorCompleted(isCancel);
                        }

                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.getVVH(mRootLayout.getOrderLayout(), GlobalAnimator.getAlphaHolder(1f)));
                        }
                    });
                }
            }

            // The OK button bubble plays on every append, not only the first.
            performShowAnimateOkButton();

            if (!mRootLayout.getOrderLayout().isShown()) {
                mRootLayout.getOrderLayout().setVisibility(View.VISIBLE);

                // Moves the container's bottom guideline up by the strip's content height so the
                // grid ends above the strip. The fast-scroll bars are refreshed in a posted
                // runnable, after that layout change has been applied.
                mRootLayout.getContainerLayout().setBottomGuidelineEnd(mRootLayout.getOrderLayout().getContentLayoutHeight());
                mRootLayout.getContainerLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        mGridAdapter.enumerateFragment(fragment -> fragment.refreshFastScrollBar(true));
                    }
                });
            }

            // Item data is keyed by "asset_item_info"; onOkButtonClicked reads the same key back
            // to rebuild the ordered list. A thumbnail is stored only when one was supplied.
            HashMap<String, Object> map = new HashMap<>();
            map.put("asset_item_info", selectedAsset);

            if (assetThumbnail != null) {
                map.put("asset_thumbnail", assetThumbnail);
            }

            mRootLayout.getOrderLayout().getContentLayout().addItemLayout(map);
        }

        // 주요 정보 타이틀 텍스트 설정
        View contentView = mRootLayout.getOrderLayout().getContentLayout();
        // Title and time text are updated only when the content layout is a
        // PickerOrderContentLayout.
        if (contentView instanceof PickerOrderContentLayout) {
            PickerOrderTitleLayout title = ((PickerOrderContentLayout) contentView).getTitleLayout();
            title.setTitleText(PickerService.service().getSelectedAssetTitleText());
            title.setTimeText(PickerService.service().getSelectedAssetTimeText());
        }
    }

    /**
     * Only a PickerOrderLayout has an OK button. It is made visible after an 80 ms delay through a
     * Handler on the current thread's looper, then the bubble animation starts.
     */
    protected void performShowAnimateOkButton() {
        if (mRootLayout.getOrderLayout() instanceof PickerOrderLayout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PickerOrderLayout orderLayout = (PickerOrderLayout) mRootLayout.getOrderLayout();
                    orderLayout.getPickerOkButton().setVisibility(View.VISIBLE);
                    startOkButtonBubbleAnimation(orderLayout.getPickerOkButton());
                }
            }, 80);
        }
    }

    /*
        PickerTitleLayout.OnPickerTitleLayoutClickListener
     */

    @Override
    public void onPickerTitleLayoutBackButtonClicked() {
        // The back arrow in the title closes the album list first, when it is showing, before
        // acting as the system back.
        Fragment pickerAlbumFragment = getPickerAlbumFragment();

        if (pickerAlbumFragment != null && pickerAlbumFragment.isVisible()) {
            onAlbumFragmentClosed();
            return;
        }

        onBackPressed();
    }

    @Override
    public void onPickerTitleLayoutTitleClicked() {
        // The title toggles the album list. Opening it flips the arrow with
        // changeArrowDirection(true); closing it, here or elsewhere, passes false.
        Fragment pickerAlbumFragment = getPickerAlbumFragment();

        if (pickerAlbumFragment != null && pickerAlbumFragment.isVisible()) {
            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "AlbumClose"));
                }
            });

            onAlbumFragmentClosed();
        }
        else {
            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "AlbumOpen"));
                }
            });

            mRootLayout.getTitleLayout().changeArrowDirection(true);
            startAlbumFragment();
        }
    }

    /**
     * Removes the selection entry at the same position the strip is removing, so the service list
     * and the strip have to stay index-aligned. The content layout is cast to
     * PickerOrderContentLayout without a check.
     */
    @Override
    public void onOrderItemRemoving(int position, boolean isGesture) {
        if (isGesture) {
            GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "DeleteClipGesture"));
        }
        else {
            GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "DeleteClip"));
        }

        // Remove asset data
        PickerService.service().removeSelectedAsset(position);

        // 주요 정보 타이틀 텍스트 설정
        PickerOrderContentLayout contentLayout = (PickerOrderContentLayout) mRootLayout.getOrderLayout().getContentLayout();
        PickerOrderTitleLayout title = contentLayout.getTitleLayout();
        title.setTitleText(PickerService.service().getSelectedAssetTitleText());
        title.setTimeText(PickerService.service().getSelectedAssetTimeText());

        // Hide the order layout once the last item is removed
        if (PickerService.service().selectedItemList.size() == 0) {
            // When the last item goes, the OK button bubble is stopped and the strip fades out
            // over 150 ms.
            stopOkButtonBubbleAnimation(((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton());
            GlobalAnimator.animateViews(150, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorCompleted(boolean isCancel) {
                    // On completion the strip and OK button are restored to their onCreate state:
                    // invisible, alpha 0, scroll reset. The next first append can then fade them
                    // in again.
                    super.animatorCompleted(isCancel);
                    contentLayout.resetScrollViewState();
                    mRootLayout.getOrderLayout().setVisibility(View.INVISIBLE);
                    ((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setVisibility(View.INVISIBLE);
                    ((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setAlpha(0f);
                }

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    viewValuesHolders.add(GlobalAnimator.getVVH(mRootLayout.getOrderLayout(), GlobalAnimator.getAlphaHolder(0f)));
                    // The guideline drops to 0 while the fade is being set up, so the grid grows
                    // back to full height as the strip fades. The fast-scroll bars refresh after
                    // that layout pass.
                    mRootLayout.getContainerLayout().setBottomGuidelineEnd(0);
                    mRootLayout.getContainerLayout().post(new Runnable() {
                        @Override
                        public void run() {
                            mGridAdapter.enumerateFragment(fragment -> fragment.refreshFastScrollBar(true));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onOrderItemRemoved(OrderItemLayout removedItemLayout) { }

    /*
        Popup Animation
     */

    protected void startOkButtonBubbleAnimation(View view) {
        // 애니메이션 : 커지는 동안 Alpha 1
        AnimatorSet animatorSet = new AnimatorSet();

        // Two 150 ms scale steps with mirrored values, the first eased in and the second eased
        // out, are played one after the other for 300 ms in total. Alongside them, the alpha goes
        // to 1 over 200 ms.
        Animator scaleUp = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getScaleXYHolder(1f, 1f, 1.2f, 1.2f)).setDuration(150);
        Animator scaleDown = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getScaleXYHolder(1.2f, 1.2f, 1f, 1f)).setDuration(150);

        scaleUp.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseIn, GlobalAnimator.Interpolator.CurveType.Quad));
        scaleDown.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseOut, GlobalAnimator.Interpolator.CurveType.Quad));

        animatorSet.playSequentially(scaleUp, scaleDown);
        animatorSet.start();
        GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getAlphaHolder(1f)).setDuration(200).start();
    }

    protected void stopOkButtonBubbleAnimation(View view) {
        view.clearAnimation();
    }

    /*
        Fragment
     */

    private void startAlbumFragment() {
        // Adds a new album fragment on top of the container and records it on the back stack. The
        // same slide-from-top animations then play in reverse when onAlbumFragmentClosed pops it.
        PickerAlbumFragment fragment = PickerAlbumFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top, R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        transaction.add(mAlbumFragmentContainer.getId(), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Super is never called. Back closes the album list when it is visible. Otherwise it finishes
     * only when there is a calling activity whose package passes GlobalFeature.checkedPrivoDexApp;
     * in every other case nothing happens.
     */
    @Override
    public void onBackPressed() {
        GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "Back"));

        Fragment pickerAlbumFragment = getPickerAlbumFragment();
        if (pickerAlbumFragment != null && pickerAlbumFragment.isVisible()) {
            onAlbumFragmentClosed();
        }
        else if (getCallingActivity() != null && GlobalFeature.checkedPrivoDexApp(getCallingActivity().getPackageName())){
            Log.logInfo(getCallingActivity().getPackageName());

            // The activity's own launch intent is returned as the result, with "function" set to
            // "picker_back".
            Intent data = getIntent();
            setResult(RESULT_OK, data);

            data.putExtra("function", "picker_back");
            finish();

            overridePendingTransition(R.anim.activity_hold, R.anim.activity_top_to_bottom);

            // 갤러리 액티비티가 종료될 때 PickerService에 추가된 옵저버들 초기화
            PickerService.service().stopLoaderOperators();
            // Loaders are stopped and listeners cleared here, in addition to the reset done in
            // onDestroy.
            PickerService.service().clearListener();

            // 현재 액티비티 클래스 설정
            GlobalControl.resetCurrentActivity(this);
        }
    }

    @Override
    public void onAlbumDataClick(Album album) {
        if (album != null) {
            mRootLayout.getTitleLayout().changeArrowDirection(false);

            PickerService service = PickerService.service();

            Album selectedAlbum = service.getSelectedAlbum();
            // The album is compared by bucketId. Choosing the album already selected only resets
            // the arrow; a different album replaces the selection and restarts media loading.
            if (selectedAlbum.bucketId != album.bucketId) {
                service.setSelectedAlbum(album);
                service.restartLoadMedias();
            }
        }
    }

    @Override
    public void onAlbumFragmentClosed() {
        // Popping the back stack removes the fragment added by startAlbumFragment, with its exit
        // animation.
        getSupportFragmentManager().popBackStack();
        mRootLayout.getTitleLayout().changeArrowDirection(false);
    }

    /**
     * Looks up a position in the cursor of the type currently selected by the pager.
     */
    protected Asset getAsset(int position) {
        return getAsset(PickerService.service().getSelectedType(), position);
    }

    /**
     * Returns null when the position is outside the cursor. The cursor is used in place, so its
     * current row changes.
     */
    protected Asset getAsset(int type, int position) {
        Cursor cursor = PickerService.service().getCursor(type);
        if (cursor.moveToPosition(position)) {
            return Asset.valueOf(cursor, Asset.Type.UNKNOWN);
        }
        else {
            return null;
        }
    }

    public PickerRootLayout getRootLayout() {
        return mRootLayout;
    }

    /**
     * Paired with endIgnoringUpdate; onResume reads the flag through isIgnoringUpdate.
     */
    public void beginIgnoringUpdate() {
        mIgnoringUpdate = true;
    }

    public void endIgnoringUpdate() {
        mIgnoringUpdate = false;
    }

    public boolean isIgnoringUpdate() {
        return mIgnoringUpdate;
    }

    /**
     * Accepts a null completion; the positive action then does nothing.
     */
    private void showDialog(String message, final Runnable completion) {
        GlobalControl.showPositiveDialog(null, message, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }
                }
        });
    }

    /*
        권한
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:

                boolean isGranted = grantResults.length > 0;

                // All results must be granted. An empty result array (the request was dismissed)
                // counts as denied.
                for (int i = 0; i < grantResults.length; i++) {
                    isGranted = isGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                if (isGranted) {
                    onCreateAfterPermission();
                }
                else {
                    // Any denial opens the app settings screen under
                    // REQUEST_AFTER_PERMISSION_SETTING. On return onCreateAfterPermission runs
                    // whatever the user chose there.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_AFTER_PERMISSION_SETTING);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets up the pager, tabs and listeners, and registers this activity for PickerService changes
     * such as an album switch.
     */
    private void onCreateAfterPermission() {
        PickerService.service().setOnChangeListener(this);

        // 메인 화면 ViewPager 스크롤 민감도 낮추기
        reduceViewPagerDragSensitivity(mRootLayout.getViewPager());

        // 페이저 어댑터 설정
        mGridAdapter = new PickerGridFragmentAdapter(getSupportFragmentManager(), getLifecycle(), this, this);
        // The pager is forced to left-to-right, so page 0 stays the leftmost tab even under a
        // right-to-left locale.
        mRootLayout.getViewPager().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mRootLayout.getViewPager().setAdapter(mGridAdapter);
        final int marginPx = GR.pxInt(1.0f);
        final int pageWidth = getResources().getDisplayMetrics().widthPixels;
        mRootLayout.getViewPager().setPageTransformer((page, position) -> {
            // The expression reduces to position * marginPx, whatever pageWidth is. With marginPx
            // of 3 px, a page at position 1 shifts 3 px right and one at -0.5 shifts 1.5 px left.
            float offset = position * (pageWidth - (pageWidth - 2 * marginPx) - marginPx);
            page.setTranslationX(offset);
        });

        // 페이저 스크롤 콜백 설정
        mRootLayout.getViewPager().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Page 0 selects type 2, page 1 type 3, and any other page type 4, matching the
                // types loaded in onCreate and the All, Videos and Photos labels used in
                // okButtonEventLog.
                int type;
                if (position == 0) {
                    type = 2;
                }
                else if (position == 1) {
                    type = 3;
                }
                else {
                    type = 4;
                }

                PickerService.service().setSelectedType(type);
            }
        });

        // 탭 레이아웃 설정
        new TabLayoutMediator(mRootLayout.getTabLayout(), mRootLayout.getViewPager(), new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Every tab gets a custom text view labelled from
                // PickerGridFragmentAdapter.TITLES, so TITLES needs at least as many entries as
                // the adapter has pages.
                addCustomTextView(tab, position);
            }
        }).attach();

        // Layout Listener Setting
        mRootLayout.getTitleLayout().setOnPickerTitleLayoutClickListener(this);
        // Listeners are attached last, after the pager and tabs exist.
        mRootLayout.getOrderLayout().setOnOrderItemRemoveListener(this);
    }

        /*
        TabLayout
     */

    // 탭 레이아웃 커스텀 설정
    private void addCustomTextView(@NonNull TabLayout.Tab tab, int position) {
        // Builds an 86 by 38 tab label and hands SelectedTextView two white colour and alpha pairs
        // (0.5 and 1.0) and two typefaces (REGULAR_300 and REGULAR_700). setTextSize(14) is in sp.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlobalResource.getPxInt(86.0f), GlobalResource.getPxInt(38.0f));
        SelectedTextView view = new SelectedTextView(getBaseContext());
        view.setTextColor(Color.WHITE, 0.5f, Color.WHITE, 1.0f);
        view.setTextFont(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300), GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        view.setLayoutParams(params);
        view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setText(PickerGridFragmentAdapter.TITLES[position]);

        tab.setCustomView(view);
    }

    /**
     * Reads ViewPager2's private inner RecyclerView and its touch slop through reflection. If
     * either field cannot be found or read, the stack trace is printed and the pager keeps its
     * default slop.
     */
    private void reduceViewPagerDragSensitivity(ViewPager2 viewPager) {
        try {
            Field RECYCLER_VIEW = ViewPager2.class.getDeclaredField("mRecyclerView");
            RECYCLER_VIEW.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) RECYCLER_VIEW.get(viewPager);

            Field TOUCH_SLOP = RecyclerView.class.getDeclaredField("mTouchSlop");
            TOUCH_SLOP.setAccessible(true);
            int touchSlop = (int) TOUCH_SLOP.get(recyclerView);

            // Triples the slop, so a drag must travel three times as far before paging starts; for
            // example, 24 px becomes 72 px.
            TOUCH_SLOP.set(recyclerView, 3 * touchSlop);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /*
        PickerService.OnChangeListener
     */

    @Override
    public void onPickerServiceChangeSelectedAlbum(PickerService service, Album album) {
        // PickerService calls this when the selected album changes, and the title then shows that
        // album's name.
        mRootLayout.getTitleLayout().setCurrentAlbumDisplayName(album);
    }

    /*
        OnAssetItemPreviewClickListener
     */

    @Override
    public void onPickerItemPreviewClicked(int position, Asset selectedAsset) {
        GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "Preview"));

        // The same size check as a pick, applied before the preview opens.
        if (!GlobalCodec.isSupportAssetSize(selectedAsset)) {
            GlobalControl.showDialog(null, GlobalResource.getString("unsupported_file"), GlobalResource.getString("ok"), null);
            return;
        }

        Intent intent = new Intent(PickerActivity.this, PickerPreviewActivity.class);
        // The preview receives the current page index and the item's position. It may send back a
        // "position" that onActivityResult appends after the delays shown there.
        intent.putExtra("current_selected_fragment", mRootLayout.getViewPager().getCurrentItem());
        intent.putExtra("selected_asset_position", position);
        startActivityForResult(intent, REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY);
        overridePendingTransition(R.anim.fragment_fade_in, R.anim.activity_hold);
    }

    /*
        OnPickerOkButtonClickListener
     */

    @Override
    public void onOkButtonClicked() {
        okButtonEventLog();

        final List<Asset> orderedAssetList = new ArrayList<>();
        // The item layouts are read on the calling thread. The loop below then runs in the
        // Runnable given to AppThread.runAsync.
        final ArrayList<OrderItemLayout> orderItemLayouts = mRootLayout.getOrderLayout().getContentLayout().getItems("asset_item_info");

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // The list is built in the order the strip holds its items. Items without
                // "asset_item_info" data are skipped.
                for (int i = 0; i < orderItemLayouts.size(); i++) {
                    Asset asset = (Asset) orderItemLayouts.get(i).getItemData().get("asset_item_info");

                    if (asset != null) {
                        orderedAssetList.add(asset);
                    }
                }

                PickerService service = PickerService.service();
                // The service selection is replaced with the strip's order before the editor is
                // opened.
                service.refreshSelectedAssetList(orderedAssetList);

                // onFinalizedEvent is called from inside that Runnable, so overrides run there
                // too.
                onFinalizedEvent(FinalizedEvent.OK);
            }
        }, AppThread.Type.NEW);

    }

    /**
     * OK opens the video editor with the ordered assets; subclasses may override.
     */
    public void onFinalizedEvent(FinalizedEvent finalizedEvent) {
        // Only OK has an action here: it starts EditActivity. BACK does nothing unless a subclass
        // overrides this method.
        if (finalizedEvent == FinalizedEvent.OK) startActivity(new Intent(this, EditActivity.class));
    }

    private void okButtonEventLog() {
        // Types 2, 3 and 4 are logged as All, Videos and Photos; any other type logs an empty
        // category.
        String categoryStr = "";
        if (PickerService.service().getSelectedType() == 2) {
            categoryStr = "All";
        }
        else if (PickerService.service().getSelectedType() == 3) {
            categoryStr = "Videos";
        }
        else if (PickerService.service().getSelectedType() == 4) {
            categoryStr = "Photos";
        }

        // The total count is the size of the service's selection list; the video and photo counts
        // come from PickerService per asset type.
        String totalCnt = String.valueOf(PickerService.service().selectedItemList.size());
        String videoCnt = String.valueOf(PickerService.service().getSelectedAssetCount(Asset.Type.VIDEO));
        String imageCnt = String.valueOf(PickerService.service().getSelectedAssetCount(Asset.Type.IMAGE));

        GlobalLog.logEvent("Gallery", GlobalLog.getParams("Category", categoryStr,
                "Menu", "Apply",
                "CountTotalLength", PickerService.service().getSelectedAssetTimeText(),
                "CountTotalClips", totalCnt,
                "CountVideoClips", videoCnt,
                "CountPhotoClips", imageCnt));
    }
}
