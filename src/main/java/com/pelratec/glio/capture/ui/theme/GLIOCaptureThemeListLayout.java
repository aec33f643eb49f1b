/*
 * Builds the horizontal theme and filter strip and moves the filter selection in response to taps,
 * shuffle and reset. initListLayout adds one group view per theme from the theme manager, then a
 * shuffle button and a reset button. Each is registered in groupDetailList at the index equal to
 * its view tag, so theme i sits at index i, shuffle at themes.size() and reset at themes.size()+1.
 * Group building reads the sizes that initSizeValues stores. Filter taps, shuffle and reset update
 * the inherited selectedChildView (shuffle also updates the group fields) and then report the
 * chosen filter through ThemeListLayoutCallback.
 */
package com.pelratec.glio.capture.ui.theme;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.pelratec.GlobalClass;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GLIOCaptureThemeListLayout extends HorizontalExpandableListLayout {

    private final static String TAG = "ThemeListLayout";

    private ThemeListLayoutCallback listLayoutCallback;

    public GLIOCaptureThemeListLayout(Context context) {
        super(context);
    }

    /**
     * Logs the choice and lets the superclass handle the tap before casting, so the tapped view
     * must be a GLIOCaptureFilterButton. The callback gets the will/did pair with isShuffle false
     * and isTap true, and only when one is set.
     */
    @Override
    public void childClick(View view) {

        GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("Action", "FilterChoice"));

        super.childClick(view);

        GLIOCaptureFilterButton filterButton = (GLIOCaptureFilterButton) view;

        getSelectChildAnimator(filterButton).start();//선택된 Filter애니메션 실행

        // 필터 변경 요청.
        if (listLayoutCallback != null) {
            listLayoutCallback.themeLayoutWillApplyFilter(filterButton.filter, false);
            listLayoutCallback.themeLayoutDidApplyFilter(filterButton.filter, false, true);
        }
    }

    /**
     * Resolves the button class the same way initThemeGroupWithFilter does, with an optional class
     * name from the camera defaults. It then looks up animateWithCompletion(Runnable) by
     * reflection and returns the AnimatorSet that call produces on the selected view, with an
     * empty completion.
     */
    @Override
    protected AnimatorSet getSelectChildAnimator(View selectedChildView) {
        LinearLayout.LayoutParams childViewParam = new LinearLayout.LayoutParams(childItemSize.width+childSpacingLength/2, groupItemSize.height);
        childViewParam.setMargins(childSpacingLength/2,0,0,0);

        Class filterButtonClass = GLIOCaptureFilterButton.class;
        if (GLIOCameraDefaults.getString("filterButtonClass") != null) {
            filterButtonClass = GlobalClass.forName(GLIOCameraDefaults.getString("filterButtonClass"));
        }

        Method method = GlobalClass.getMethod(filterButtonClass, "animateWithCompletion" , Runnable.class);

        AnimatorSet animatorSet = (AnimatorSet) GlobalClass.invoke(((GLIOCaptureFilterButton)selectedChildView), method, new Runnable() {
            @Override
            public void run() {

            }
        });

        return animatorSet;
    }

    /**
     * Groups are added first and the shuffle and reset buttons are added last, shuffle before
     * reset, so both trail the theme groups in the strip.
     */
    @Override
    protected void initListLayout(Context context) {

        ArrayList<GLIOCaptureTheme> themeArray = GLIOCaptureThemeManager.getManager().getThemes();

        for (int i = 0; i < themeArray.size(); i++) {
            RelativeLayout themeGroupView = initThemeGroupWithFilter(context, themeArray.get(i), i);
            addView(themeGroupView);
        }

        // 셔플 버튼 추가.
        LinearLayout.LayoutParams shuffleFilterButtonParams = new LinearLayout.LayoutParams(groupItemSize.width+groupSpacingLength,groupItemSize.height);
        GLIOBorderedImageView shuffleFilterButton = new GLIOBorderedImageView(context);

        {
            // The border is inset by half the spacing on each side of a width+spacing view. For
            // example, width 60 and spacing 10 give a 70-wide view with its border from 5 to 65.
            shuffleFilterButton.setBorderBounds(groupSpacingLength/2, 0, groupItemSize.width+groupSpacingLength/2, groupItemSize.height);
        }

        {
            shuffleFilterButton.setImageDrawable(GlobalResource.getDrawable("camera_shuffle"));
            shuffleFilterButton.setLayoutParams(shuffleFilterButtonParams);
            shuffleFilterButton.setBorderSize(GlobalResource.getDimension("capture_borderedview_filter_stroke_width"));
            // With 5 themes the shuffle tag is 5 and the reset tag is 6, which continues the theme
            // indices 0 to 4 used in groupDetailList.
            shuffleFilterButton.setTag(themeArray.size());
            shuffleFilterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared list listener is told first, and then shuffleClick moves the
                    // selection and notifies the callback.
                    listItemClickListener.onShuffleClick();
                    shuffleClick();
                }
            });

            groupDetailList.add(new GroupDetailInfo(themeArray.size(), shuffleFilterButton, null, null));
        }

        // 리셋 버튼 추가.
        LinearLayout.LayoutParams resetFilterButtonParams;
        // The reset width and border depend on the app package name. The second branch uses the
        // layout margin instead of the group spacing. If neither branch matches, the params stay
        // null and the border bounds are left unset.
        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            resetFilterButtonParams = new LinearLayout.LayoutParams(groupItemSize.width+groupSpacingLength, groupItemSize.height);
        }
        else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            resetFilterButtonParams = new LinearLayout.LayoutParams(groupItemSize.width+layoutMarginW, groupItemSize.height);
        }
        else {
            resetFilterButtonParams = null;
        }

        GLIOBorderedImageView resetFilterButton = new GLIOBorderedImageView(context);

        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            resetFilterButton.setBorderBounds(groupSpacingLength/2, 0, groupItemSize.width+groupSpacingLength/2, groupItemSize.height);
        }
        else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            resetFilterButton.setBorderBounds(layoutMarginW/2, 0, groupItemSize.width+layoutMarginW/2, groupItemSize.height);
        }

        resetFilterButton.setImageDrawable(GlobalResource.getDrawable("camera_reset"));

        // Layout params are applied only when one of the package branches produced them.
        if (resetFilterButtonParams != null) {
            resetFilterButton.setLayoutParams(resetFilterButtonParams);
        }
        resetFilterButton.setBorderSize(GlobalResource.getDimension("capture_borderedview_filter_stroke_width"));
        resetFilterButton.setTag(themeArray.size()+1);
        resetFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickListener.onResetClick();
                resetClick();
            }
        });

        groupDetailList.add(new GroupDetailInfo(themeArray.size()+1, resetFilterButton, null, null));

        addView(shuffleFilterButton);
        addView(resetFilterButton);
    }

    @Override
    protected void initSizeValues() {

        // All sizes are dimension resources rounded to whole pixels. Child spacing reads the same
        // resource as group spacing, so the two are equal.
        groupItemSize = new AGSize(Math.round(GlobalResource.getDimension("capture_theme_group_width")), Math.round(GlobalResource.getDimension("capture_theme_group_height")));
        childItemSize = new AGSize(Math.round(GlobalResource.getDimension("capture_filter_image_width")),Math.round(GlobalResource.getDimension("capture_filter_image_height")));

        layoutMarginW = Math.round(GlobalResource.getDimension("capture_theme_layout_spacing"));
        groupSpacingLength = Math.round(GlobalResource.getDimension("capture_theme_group_spacing"));
        childSpacingLength = Math.round(GlobalResource.getDimension("capture_theme_group_spacing"));
    }

    /**
     * Returns a wrap-content group holding the theme button and, to its right, a filter row that
     * starts at zero width and invisible. It also appends a GroupDetailInfo to groupDetailList.
     * That entry lands at index themeIndex only when the groups are built in theme order, as
     * initListLayout does.
     */
    public RelativeLayout initThemeGroupWithFilter(Context context, GLIOCaptureTheme theme, int themeIndex) {

        ArrayList<View> thumbArr = new ArrayList<View>();

        LinearLayout.LayoutParams themeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        RelativeLayout groupView = new RelativeLayout(context);
        groupView.setGravity(Gravity.CENTER);
        groupView.setLayoutParams(themeParam);

        float listFilterAreaPadding = GLIOCameraDefaults.getFloat("themeListPadding");
        if (listFilterAreaPadding > 0) {
            listFilterAreaPadding = GLIOCameraDefaults.getFloat("themeListPadding");
        }

        RelativeLayout.LayoutParams firstFilterParam = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);

        // In the second package branch the first theme gets half the outer layout margin on its
        // left and the other themes get half the group spacing, so the strip's leading edge can
        // differ from the gaps between groups.
        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            firstFilterParam.setMargins(groupSpacingLength/2, 0, groupSpacingLength/2, 0);
        }
        else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            if (themeIndex == 0) {
                firstFilterParam.setMargins(layoutMarginW/2, 0, groupSpacingLength/2, 0);
            }
            else {
                firstFilterParam.setMargins(groupSpacingLength/2, 0, groupSpacingLength/2, 0);
            }
        }

        firstFilterParam.addRule(RelativeLayout.CENTER_VERTICAL);

        GLIOCaptureThemeButton firstFilterButton;

        Class themeButtonClass = GLIOCaptureThemeButton.class;
        if (GLIOCameraDefaults.getString("themeButtonClass") != null) {
            themeButtonClass = GlobalClass.forName(GLIOCameraDefaults.getString("themeButtonClass"));
        }

        // A (Context, AGSize) constructor on the resolved class means it is built by reflection
        // and given the theme through setTheme(theme, context). Otherwise the base button is built
        // and receives setTheme(theme).
        Constructor constructur = GlobalClass.getConstructor(themeButtonClass, Context.class, AGSize.class);
        if (constructur != null) {
            firstFilterButton = (GLIOCaptureThemeButton) GlobalClass.newInstance(constructur, context, groupItemSize);
        } else {
            firstFilterButton = new GLIOCaptureThemeButton(context);
        }

        firstFilterButton.setLayoutParams(firstFilterParam);
        firstFilterButton.setTag(themeIndex);
        firstFilterButton.setOnClickListener(groupClickListener);
        if (themeButtonClass != null && constructur != null) {
            GlobalClass.invoke(firstFilterButton,
                    GlobalClass.getMethod(themeButtonClass, "setTheme", GLIOCaptureTheme.class, Context.class),
                    theme, context);
        }
        else {
            firstFilterButton.setTheme(theme);
        }

        // 필터 레이아웃 추가.
        RelativeLayout.LayoutParams filterLayoutParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);

        RelativeLayout filterLayout = new RelativeLayout(context);
        filterLayout.setGravity(Gravity.CENTER_VERTICAL);
        filterLayout.setClipChildren(false);
        filterLayout.setLayoutParams(filterLayoutParams);
        filterLayout.setVisibility(View.INVISIBLE);

        ArrayList<PresetFilter> presetFilters =  theme.getFilters();
        GroupDetailInfo groupInfo = new GroupDetailInfo(themeIndex, firstFilterButton, filterLayout, thumbArr);

        for (int i = 0 ; i < presetFilters.size() ; i++) {

            // Theme filters are cast, so every PresetFilter returned by the theme must be a
            // GLIOCaptureFilter.
            GLIOCaptureFilter filter = (GLIOCaptureFilter) presetFilters.get(i);


            // Each filter button is half a spacing wider than its image and has a left margin of
            // half a spacing. A 50-pixel image with spacing 10 gives a 55-wide button with a
            // 5-pixel left margin.
            RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(childItemSize.width+childSpacingLength/2, groupItemSize.height);
            filterParam.setMargins(childSpacingLength/2,0,0,0);

            GLIOCaptureFilterButton filterButton;

            Class filterButtonClass = GLIOCaptureFilterButton.class;
            if (GLIOCameraDefaults.getString("filterButtonClass") != null) {
                filterButtonClass = GlobalClass.forName(GLIOCameraDefaults.getString("filterButtonClass"));
            }

            Constructor filterButtonConstructur = GlobalClass.getConstructor(filterButtonClass, Context.class, AGSize.class, AGSize.class);
            if (filterButtonConstructur != null) {
                filterButton = (GLIOCaptureFilterButton)GlobalClass.newInstance(filterButtonConstructur, context, groupItemSize, childItemSize);
            }
            else {
                filterButton = new GLIOCaptureFilterButton(context, groupItemSize, childItemSize);
            }

            filterButton.setLayoutParams(filterParam);
            filterButton.setTag(i);
            filterButton.setOnClickListener(childClickListener);

            // The thumbnail is loaded by an async task from the filter's image name while the
            // button is set up.
            ResourceLoadTask task = new ResourceLoadTask(filterButton.thumbnailView, filter.imageName);
            task.execute();

            filterButton.setFilter(filter);

            // The first filter of the first theme starts selected and becomes selectedChildView,
            // which resetClick later treats as the default.
            if (themeIndex == 0 && i == 0) {
                filterButton.setSelected(true);

                selectedChildView = filterButton;
            }
            else {
                filterButton.setSelected(false);
            }

            groupInfo.addChildView(filterButton);
        }

        groupDetailList.add(groupInfo);


        // ID 부여.
        firstFilterButton.setId(GlobalControl.generateViewId());

        groupView.addView(filterLayout);
        groupView.addView(firstFilterButton);

        filterLayoutParams.addRule(RelativeLayout.RIGHT_OF, firstFilterButton.getId());
        filterLayout.setLayoutParams(filterLayoutParams);

        return groupView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The available width is widened by the spacing used at the strip edges before the
        // superclass measures. For example, 360 plus a group spacing of 10 is measured as 370. If
        // neither package check matches, the spec stays 0, which means unspecified mode with size
        // 0.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        widthMeasureSpec = 0;

        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size + groupSpacingLength, mode);
        }
        else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size + layoutMarginW, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            // Padding of half the edge spacing is applied only when it differs from the current
            // padding, so repeated measures do not keep resetting it.
            if (getPaddingLeft() != groupSpacingLength / 2 || getPaddingRight() != groupSpacingLength / 2) {

                setPadding(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
            }
        }
        else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            if (getPaddingLeft() != layoutMarginW / 2 || getPaddingRight() != layoutMarginW / 2) {

                setPadding(layoutMarginW / 2, 0, layoutMarginW / 2, 0);
            }
        }

    }

    /**
     * Resets to the first filter of the first theme. groupDetailList entry 0, child 0 must be that
     * filter's button, and a callback must have been set because it is called without a check.
     */
    protected void resetClick() {

        GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("Action", "FilterReset"));

        // Filter
        GLIOCaptureFilter defaultFilter = (GLIOCaptureFilter) GLIOCaptureThemeManager.getThemes().get(0).getFilters().get(0);

        // The current button is deselected only when it holds a different filter name. If it is
        // already the default it simply stays selected.
        if (selectedChildView != null && !((GLIOCaptureFilterButton) selectedChildView).filter.name.equals(defaultFilter.name)) {
            selectedChildView.setSelected(false);
        }

        selectedChildView = groupDetailList.get(0).childList.get(0);
        selectedChildView.setSelected(true);


        // 알림.
        listLayoutCallback.themeLayoutAppliedNormalFilter(((GLIOCaptureFilterButton) selectedChildView));
    }

    public void setCurrentButton(GLIOCaptureThemeButton groupButton, GLIOCaptureFilter filter, boolean shouldAnimate, boolean isSelected, Runnable completionBlock) {
        this.setCurrentButton(groupButton, filter, shouldAnimate, isSelected, false, completionBlock);
    }

    /**
     * If a group is open, its selected state is turned off and back on. Otherwise nothing happens.
     */
    public void setCurrentButton(GLIOCaptureThemeButton groupButton, GLIOCaptureFilter filter, boolean shouldAnimate, boolean isSelected, boolean isCheckOnly, Runnable completionBlock) {

        if (openedGroupView != null) {
            openedGroupView.setSelected(false);

            openedGroupView.setSelected(true);
        }

        return;
    }

    public void setListLayoutCallback(ThemeListLayoutCallback listLayoutCallback) {
        this.listLayoutCallback = listLayoutCallback;
    }

    /**
     * Asks the manager for a shuffled filter and locates its button by name across all themes. If
     * several filters share that name, the last match wins. If none matches, group 0 and child 0
     * are used.
     */
    protected void shuffleClick() {

        // log 이벤트
        GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("Action", "FilterShuffle"));

        // Filter
        GLIOCaptureFilter nextFilter = GLIOCaptureThemeManager.getManager().shuffleFilter();

        if (selectedChildView != null && !((GLIOCaptureFilterButton) selectedChildView).filter.name.equals(nextFilter.name)) {
            selectedChildView.setSelected(false);
        }

        int groupIndex = 0;
        int childIndex = 0;

        ArrayList<GLIOCaptureTheme> themeArray = GLIOCaptureThemeManager.getManager().getThemes();
        for (int i = 0; i < themeArray.size(); i++) {

            GLIOCaptureTheme theme = themeArray.get(i);

            for (int j = 0; j < theme.getFilters().size(); j++) {

                GLIOCaptureFilter filter = (GLIOCaptureFilter) theme.getFilters().get(j);

                if (nextFilter.name.equals(filter.name)) {
                    groupIndex = i;
                    childIndex = j;
                }
            }
        }

        // This lookup relies on groupDetailList index i and child index j matching the theme and
        // filter order in the manager.
        selectedChildView = groupDetailList.get(groupIndex).childList.get(childIndex);

        selectedChildView.setSelected(true);


        // The shuffled filter's group becomes both the selected group and the opened group.
        selectedGroupView = groupDetailList.get(groupIndex).groupView;

        openedGroupView = selectedGroupView;


        // 알림.
        if (listLayoutCallback != null ) {
            listLayoutCallback.themeLayoutWillApplyFilter(nextFilter, true);
            listLayoutCallback.themeLayoutDidApplyFilter(nextFilter, true, true);
        }
    }

    /**
     * The layout calls the will/did pair around a filter change, with isShuffle telling shuffle
     * apart from a tap. It calls themeLayoutAppliedNormalFilter after a reset.
     */
    public interface ThemeListLayoutCallback {
        void themeLayoutWillApplyFilter(GLIOCaptureFilter filter, boolean isShuffle);
        void themeLayoutDidApplyFilter(GLIOCaptureFilter filter, boolean isShuffle, boolean isTap);
        void themeLayoutAppliedNormalFilter(GLIOCaptureFilterButton filterButton);
        void themeLayoutClosed(GLIOCaptureThemeLayout themeLayout);
    }

}
