/*
 * Builds a horizontal, expandable strip of filter themes for the collage editor. Each theme
 * becomes a group: a theme button plus a row of filter buttons that starts hidden. The strip ends
 * with a shuffle button, and clicks on groups, filters and shuffle are forwarded to an
 * OnListListener. setFilterListThumbnail starts one ThumbnailTask per filter of one group; each
 * task renders a downscaled copy of the current slot's image through that filter and caches the
 * result in filteredBitmapMap by filter name. removeBitmapInfo clears those thumbnails from the
 * buttons and recycles them, sharing the map's lock with the tasks.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.ui.BorderedImageView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group index equals theme index in FilterService.photoAndNormalPresetThemes, and child tags equal
 * filter indexes within the theme; the thumbnail tasks and the scroll view look filters up through
 * that pairing.
 */
public class FilterThemeListLayout extends HorizontalExpandableListLayout {
    private static final String TAG = "FilterThemeListLayout";
    
    private OnListListener listListener;
    
    /**
     * Filtered thumbnails keyed by filter name, shared by every group, so filters with equal names
     * reuse one bitmap. The map is also the lock that keeps background rendering and
     * removeBitmapInfo from overlapping.
     */
    private HashMap<String, Bitmap> filteredBitmapMap = new HashMap<>();
    
    /**
     * Source thumbnail whose longer side is at most 200 px; it is shown as a placeholder until
     * each filtered version is ready.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Engine wrapper of thumbnailBitmap that every filter renders from; removeBitmapInfo releases
     * it and sets it to null.
     */
    private Image thumbnailImage;

    public FilterThemeListLayout(Context context) {
        super(context);
    }

    private int getChildSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    /**
     * Rounds the two dimension resources to whole pixels.
     */
    private AGSize getFilterItemSize() {
        return new AGSize(Math.round(GlobalResource.getDimension("capture_filter_image_width")),
                Math.round(GlobalResource.getDimension("capture_filter_image_height")));
    }

    private int getGroupSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    private int getLayoutMarginWidth() {
        return GlobalResource.getPxInt(6);
    }
    
    /**
     * Static so that a parent can reserve the strip's height before an instance exists.
     */
    public static int getThemeListLayoutHeight() {
        return GlobalResource.getPxInt(70);
    }

    public interface OnListListener {
        void onItemClickListener(FilterButton before, FilterButton after);
        void onCategoryClickListener(FilterThemeButton themeButton);
        void onShuffleClickListener();
    }

    @Override
    public void childClick(View view) {
        // Read before the superclass handles the click, so the listener gets the selection as it
        // stood before this tap.
        final FilterButton before = (FilterButton) getSelectedChildView();
        final FilterButton after = (FilterButton) view;

        getSelectChildAnimator(after).start();

        super.childClick(view);

        // Posting defers the callback until the current click handling and the start of the
        // animation have returned.
        after.post(new Runnable() {
            @Override
            public void run() {
                if(listListener != null){
                    listListener.onItemClickListener(before, after);
                }
            }
        });
    }

    /**
     * Pulls a group's x back so it lies no further right than the group layout width minus half
     * the content width; otherwise it returns 0. Example: width 1000 and content width 400 give a
     * limit of 800; group_x 900 yields -100, while group_x 500 yields 0.
     */
    protected int distanceOffsetCenterXCurrentToDefault(int group_x) {
        int offset = 0;

        int width = getGroupLayoutWidth();
        if (group_x > width - GlobalFeature.getContentSize().width / 2) {
            offset = width - GlobalFeature.getContentSize().width / 2 - group_x;
        } else {
            offset = 0;
        }

        return offset;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        
        super.finalize();
    }

    /**
     * Callers pass a FilterButton or a FilterThemeButton; the animation comes from that button's
     * own getAnimateWithCompletion.
     */
    @Override
    protected AnimatorSet getSelectChildAnimator(View view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2,
                groupItemSize.height);
        layoutParams.setMargins(childSpacingLength / 2, 0, 0, 0);

        AnimatorSet animatorSet = null;

        if (view instanceof FilterButton) {
            animatorSet = (AnimatorSet) ((FilterButton) view).getAnimateWithCompletion(view, null);
        } else if (view instanceof FilterThemeButton) {
            animatorSet = (AnimatorSet) ((FilterThemeButton) view).getAnimateWithCompletion(view, null);
        }
        
        // Every touch event is ignored for the whole animation, with begin and end paired by the
        // start and end callbacks.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {
                GlobalInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
        
        return animatorSet;
    }

    /**
     * Center = left offset + half a group width + one group spacing. Example: offset 300, group
     * width 60 and spacing 7 give 337.
     */
    public int getSelectedGroupOffsetCenterXInScrollLayout(int groupIndex, boolean movePositionDefault) {
        return getSelectedGroupOffsetXInScrollLayout(groupIndex, movePositionDefault) + groupItemSize.width / 2 + groupSpacingLength;
    }

    @Override
    public int getSelectedGroupOffsetXInScrollLayout(int groupIndex, boolean movePositionDefault) {
        // With movePositionDefault the offset is clamped by distanceOffsetCenterXCurrentToDefault,
        // so groups near the right end are not scrolled past the content.
        int offset = getGroupOffsetXInGroupLayout(groupIndex);

        if (movePositionDefault) {
            offset += distanceOffsetCenterXCurrentToDefault(offset);
        }

        return offset;
    }

    @Override
    protected void groupClick(View view) {
        FilterThemeButton filterThemeButton = (FilterThemeButton) view;

        // The listener hears of the category before the superclass handles the open or selection.
        if (listListener != null) {
            listListener.onCategoryClickListener(filterThemeButton);
        }

        super.groupClick(view);
    }

    @Override
    protected void initListLayout(final Context context) {
        // Groups are added in this list's order, which makes the group index equal to the theme
        // index.
        final ArrayList<PresetTheme> themes = FilterService.getService().photoAndNormalPresetThemes;

        // Building runs later on the main thread, so groupDetailList is still empty right after
        // this method returns.
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < themes.size(); i++) {
                    PresetTheme theme = themes.get(i);
                    addView(initThemeGroupWithFilter(context, theme, i));
                }

                // The shuffle group is half a spacing wider than its button, and the button is
                // aligned right, so the gap sits on the left next to the last theme.
                RelativeLayout.LayoutParams shuffleGroupLayoutParams = new RelativeLayout.LayoutParams(groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);

                RelativeLayout shuffleGroup = new RelativeLayout(context);
                shuffleGroup.setLayoutParams(shuffleGroupLayoutParams);
                addView(shuffleGroup);

                final RelativeLayout.LayoutParams shuffleButtonLayoutParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
                shuffleButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                BorderedImageView shuffle = new BorderedImageView(context);
                shuffle.setLayoutParams(shuffleButtonLayoutParams);
                shuffle.setImageDrawable(GlobalResource.getDrawable("fx_shuffle"));
                shuffle.setBorderWidth(GlobalResource.getPxInt(1));
                shuffle.setBorderColor(Color.WHITE);
                shuffle.setBorderEnable(true);
                
                shuffleGroup.addView(shuffle);

                shuffle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listListener != null) {
                            listListener.onShuffleClickListener();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initSizeValues() {
        // These fields are read by initListLayout and initThemeGroupWithFilter, so they must be
        // set before any group is built.
        groupItemSize = FilterThemeButton.getThemeButtonSize();
        childItemSize = FilterButton.getThumbnailSize(); 

        layoutMarginW = getLayoutMarginWidth();
        groupSpacingLength = getGroupSpacingLength();
        childSpacingLength = getChildSpacingLength();
    }

    /**
     * Builds one group: the theme button, then a filter row to its right that starts with zero
     * width and is invisible. It registers a GroupDetailInfo in groupDetailList in call order.
     */
    public RelativeLayout initThemeGroupWithFilter(Context context, final PresetTheme theme, final int groupIndex) {
        final ArrayList<View> childList = new ArrayList<>();

        final LinearLayout.LayoutParams groupLayoutParams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout groupLayout = new RelativeLayout(context);
        groupLayout.setClipChildren(false);
        groupLayout.setGravity(Gravity.CENTER);
        groupLayout.setLayoutParams(groupLayoutParams);

        RelativeLayout.LayoutParams groupButtonLayoutParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
        groupButtonLayoutParams.setMargins(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        groupButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        final FilterThemeButton groupButton = new FilterThemeButton(context, groupItemSize);
        groupButton.setLayoutParams(groupButtonLayoutParams);
        groupButton.setTag(groupIndex);
        groupButton.setOnClickListener(groupClickListener);
        groupButton.setTheme(theme, context);

        // Zero width keeps the filter row collapsed until the base class expands it.
        RelativeLayout.LayoutParams childListLayoutParams = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout childListLayout = new RelativeLayout(context);
        childListLayout.setGravity(Gravity.CENTER_VERTICAL);
        childListLayout.setLayoutParams(childListLayoutParams);
        childListLayout.setClipChildren(false);
        childListLayout.setVisibility(INVISIBLE);

        final ArrayList<PresetFilter> filters = theme.getFilters();

        GroupDetailInfo groupDetailInfo = new GroupDetailInfo(groupIndex, groupButton, childListLayout, childList);

        for (int i = 0; i < filters.size(); i++) {
            PresetFilter filter = filters.get(i);

            RelativeLayout.LayoutParams childButtonLayoutParams = new RelativeLayout.LayoutParams(childItemSize.width, groupItemSize.height);
            childButtonLayoutParams.setMargins(childSpacingLength / 2, 0, childSpacingLength / 2, 0);

            // The button is built with the group size, while its layout width uses childItemSize.
            FilterButton childButton = new FilterButton(context, groupItemSize);
            childButton.setLayoutParams(childButtonLayoutParams);
            // The tag is the filter index within the theme, not a global index.
            childButton.setTag(i);
            childButton.setOnClickListener(childClickListener);
            childButton.setFilter(filter);

            // Only the first filter of the first theme starts selected, and it becomes
            // selectedChildView.
            if (groupIndex == 0 && i == 0) {
                childButton.setSelected(true);
                selectedChildView = childButton;
            } else {
                childButton.setSelected(false);
            }

            groupDetailInfo.addChildView(childButton);
        }

        groupDetailList.add(groupDetailInfo);

        // A generated id is needed so that the RIGHT_OF rule below can reference the theme button.
        groupButton.setId(GlobalControl.generateViewId());

        groupLayout.addView(childListLayout);
        groupLayout.addView(groupButton);

        // The rule is added after both views are children and the params are set again, so the
        // change is applied.
        childListLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupButton.getId());
        childListLayout.setLayoutParams(childListLayoutParams);

        return groupLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Measures with one extra group spacing of width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + groupSpacingLength, widthMode), heightMeasureSpec);

        // Horizontal padding is forced to layoutMarginW, but setPadding is called only when it
        // differs, so repeated measures do not request layout again.
        if( getPaddingLeft() != layoutMarginW || getPaddingRight() != layoutMarginW ){
            setPadding(layoutMarginW, 0, layoutMarginW, 0);
        }
    }
    
    public void release(){
        removeBitmapInfo();
    }
    
    /**
     * Runs with all events ignored and under the map lock. It releases the engine image, clears
     * every filter button's thumbnail before recycling, so that no view still draws a recycled
     * bitmap, and then empties the cache. thumbnailBitmap itself is kept.
     */
    public void removeBitmapInfo(){
        GlobalInteraction.beginIgnoringAllEvents();
        
        synchronized (filteredBitmapMap) {
        // 기존하던 이미지 지우기
        if(thumbnailImage != null){
            thumbnailImage.release();
            thumbnailImage = null;
        }
        
        if(!filteredBitmapMap.isEmpty()){
            // 리스트에서 기존 이미지 제거
            for(int ix = 0; ix < groupDetailList.size(); ix++ ){
                ArrayList<View> arrays = groupDetailList.get(ix).childList;
                
                for(int ix2 = 0; ix2 < arrays.size(); ix2++ ){
                    ((FilterButton)arrays.get(ix2)).thumbnailView.setImageBitmap(null);
                }
            }
            
            for(String filterName : filteredBitmapMap.keySet()){
                filteredBitmapMap.get(filterName).recycle();
            }
            
            filteredBitmapMap.clear();
        }
        }

        GlobalInteraction.endIgnoringAllEvents();
    }

    /**
     * Deselects and forgets the opened group, the selected group and the selected child, so
     * nothing stays highlighted.
     */
    public void resetSelectedItem() {
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
        }

        openedGroupView = null;

        if (selectedGroupView != null) {
            selectedGroupView.setSelected(false);
        }

        selectedGroupView = null;

        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }

        selectedChildView = null;
    }

    public void setCurrentButton(GLIOCaptureThemeButton selectedSingleThemeButton,
                                 GLIOCaptureFilter selectedSingleFilter,
                                 boolean changeSelectedButton,
                                 boolean setStartButtons,
                                 Runnable completion) {
        // Forwards with iFromSubCategoryLayout set to false.
        setCurrentButton(selectedSingleThemeButton, selectedSingleFilter, changeSelectedButton, setStartButtons, false, completion);
    }

    public void setCurrentButton(GLIOCaptureThemeButton selectedSingleThemeButton,
                                 GLIOCaptureFilter selectedSingleFilter, boolean changeSelectedButton, boolean setStartButtons,
                                 boolean iFromSubCategoryLayout, Runnable completion) {
        // Only the opened group view is affected: its selected state is set false and then true
        // again; the remaining arguments do not change that.
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
            openedGroupView.setSelected(true);
        }
    }
    
    /**
     * When a slot is selected, reloads its thumbnail and scales it so the longer side is at most
     * 200 px. For example, 800x600 gives a ratio of 0.25 and a 200x150 result. It then starts one
     * task per filter of the group at position. With no slot selected, the previous thumbnailImage
     * is reused.
     */
    public void setFilterListThumbnail(int position){
        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        if( slotView != null ){
            // 이미지 정보 가져오기
            int imageKey = slotView.getImageKey();
            
            thumbnailBitmap = ImageManager.sharedInstance().getImage(imageKey).getThumbnail();
            if( Math.max(thumbnailBitmap.getWidth(),thumbnailBitmap.getHeight()) > 200 ){
                float ratio = (float)200 / (float)Math.max(thumbnailBitmap.getWidth(),thumbnailBitmap.getHeight());
                
                thumbnailBitmap = ImageEngine.resizeByRatio(thumbnailBitmap, ratio);
            }
            
            thumbnailImage = new Image(thumbnailBitmap);
        }
        
        // position indexes both groupDetailList and the theme list, because groups were added in
        // theme order.
        ArrayList<View> arrays = groupDetailList.get(position).childList;
        
        for(int index = 0; index<arrays.size(); index++ ){
            FilterButton child = (FilterButton)arrays.get(index);
            
            child.setFilterName();
            
            // A new task is created for each filter, since an AsyncTask can be executed only once.
            ThumbnailTask task = new ThumbnailTask(position, index, child.thumbnailView);
            task.execute();
                
        }
        
    }
    
    private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
        private ImageView imageView;
        private int groupIndex, filterIndex;
        
        public ThumbnailTask( int position, int index, ImageView image){
            this.groupIndex = position;
            this.filterIndex = index;
            this.imageView = image;
        }
        
        @Override
        protected Bitmap doInBackground(Object... params) {
            try{
                if(isCancelled()) return null;
                
                // The filter is looked up with the same indexes the buttons were built from.
                PresetFilter filter = FilterService.getService().photoAndNormalPresetThemes.get(this.groupIndex).getFilters().get(this.filterIndex);
                
                // 이미지 새로 만들어주고 넣어주기
                synchronized (filteredBitmapMap) {
                // Rendering happens inside the lock, so removeBitmapInfo cannot recycle or release
                // while a bitmap is being created. A name already cached is not rendered again.
                if( !filteredBitmapMap.containsKey(filter.name) ){
                    Image image = filter.createFiltered(thumbnailImage);
                    
                    // The bitmap is kept in the cache and the intermediate Image is released at
                    // once.
                    Bitmap bitmap = image.getBitmap(true);
                    filteredBitmapMap.put(filter.name, bitmap);
                    image.release();
                }
                
                return filteredBitmapMap.get(filter.name);
                }
            }catch(Exception e){
                // Any failure, for example with a null thumbnailImage, returns null and leaves the
                // unfiltered placeholder in place.
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if(bitmap != null){
                imageView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The bitmap may have been recycled by removeBitmapInfo between the end of
                        // the task and this posted run, so it is checked first.
                        if(!bitmap.isRecycled()) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the unfiltered thumbnail until the filtered one arrives.
            imageView.setImageBitmap(thumbnailBitmap);
        }
    }

    public void setOnListListener(OnListListener listListener) {
        this.listListener = listListener;
    }
}
