/*
 * Builds and drives a horizontal, expandable strip of capture themes: each theme becomes a group
 * button with a row of filter buttons beside it, followed by a shuffle button and a reset button.
 * initListLayout fills groupDetailList so that index i holds theme i, then the shuffle entry, then
 * the reset entry, and the view tags repeat those indices. Filter clicks, shuffle and reset each
 * log an event, move the selection held in currentSelectedChildView and report the chosen filter
 * through ThemeListLayoutCallback. Sizes come from the fields set in initSizeValues, and cell
 * widths, margins and padding depend on which of two substrings the app package name contains.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class JBGLCaptureThemeListLayout extends JBHorizontalExpandableListLayout {

    private static final String TAG = "ThemeListLayout";

    /**
     * Receives filter choices: the two-argument themeFiltered is sent with false when a filter
     * animation starts and with true on shuffle, the one-argument form after the animation ends or
     * after a shuffle, and reset goes through themeLayoutAppliedNormalFilter.
     */
    public interface ThemeListLayoutCallback {
        public void themeFiltered(JBGLCaptureFilter filter);
        public void themeFiltered(JBGLCaptureFilter filter, boolean forced);
        public void themeLayoutClosed(JBGLCaptureThemeLayout themeLayout);
        public void themeLayoutAppliedNormalFilter(JBGLCaptureFilterButton filterView);
    }

    /**
     * Filter clicks check it for null, but resetClick and shuffleClick call it unchecked, so it
     * must be set before those buttons can be clicked.
     */
    private ThemeListLayoutCallback listLayoutCallback;

    public JBGLCaptureThemeListLayout(Context context) {
        super(context);
    }

    public void setListLayoutCallback(ThemeListLayoutCallback listLayoutCallback) {
        this.listLayoutCallback = listLayoutCallback;
    }

    /**
     * Dimension resources are rounded to whole pixels with Math.round; group cells use the theme
     * group size and filter cells the filter image size.
     */
    protected void initSizeValues() {
        groupItemSize = new JBSize<Integer>(
            Math.round(JBResource.getDimension("capture_theme_group_width")),
            Math.round(JBResource.getDimension("capture_theme_group_height"))
        );
        childItemSize = new JBSize<Integer>(
            Math.round(JBResource.getDimension("capture_filter_image_width")),
            Math.round(JBResource.getDimension("capture_filter_image_height"))
        );
        layoutMarginW = Math.round(JBResource.getDimension("capture_theme_layout_spacing"));
        groupSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
        childSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
    }

    /**
     * The reset target is always the first filter of the first theme, which is the button at
     * groupDetailList index 0, child 0.
     */
    protected void resetClick() {
        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterReset"));

        JBGLCaptureThemeManager.getManager();
        JBGLCaptureFilter resetFilter = JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0);

        // The old selection is cleared only when it shows a different filter, so a view already
        // showing the reset filter is not toggled off.
        if (currentSelectedChildView != null) {
            if (!((JBGLCaptureFilterButton) currentSelectedChildView).filter.name.equals(resetFilter.name)) {
                currentSelectedChildView.setSelected(false);
            }
        }

        currentSelectedChildView = groupDetailList.get(0).childList.get(0);
        currentSelectedChildView.setSelected(true);
        listLayoutCallback.themeLayoutAppliedNormalFilter((JBGLCaptureFilterButton) currentSelectedChildView);
    }

    /**
     * Gets a filter from the theme manager's shuffleFilter, then finds its button by matching
     * names across every theme.
     */
    protected void shuffleClick() {
        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterShuffle"));

        final JBGLCaptureThemeManager mTHManager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureFilter filter = mTHManager.shuffleFilter();

        if (currentSelectedChildView != null) {
            if (!((JBGLCaptureFilterButton) currentSelectedChildView).filter.name.equals(filter.name)) {
                currentSelectedChildView.setSelected(false);
            }
        }

        // Both indices stay 0 when no theme holds a filter with that name, so the first filter is
        // selected; the loops do not break, so with duplicate names the last match wins.
        int targetThemeIndexOfShuffle = 0, targetFilterIndexOfShuffle = 0;

        for (int themeIndex = 0; themeIndex < JBGLCaptureThemeManager.getThemes().size(); themeIndex++) {
            JBGLCaptureTheme theme = JBGLCaptureThemeManager.getThemes().get(themeIndex);

            for (int filterIndex = 0; filterIndex < theme.getFilters().size(); filterIndex++) {
                JBGLCaptureFilter filterTemp = theme.getFilters().get(filterIndex);

                if (filter.name.equals(filterTemp.name)) {
                    targetThemeIndexOfShuffle = themeIndex;
                    targetFilterIndexOfShuffle = filterIndex;
                }
            }
        }

        // This lookup works because groupDetailList index equals theme index and childList index
        // equals filter index, as built by initThemeGroupWithFilter.
        currentSelectedChildView = groupDetailList.get(targetThemeIndexOfShuffle).childList.get(targetFilterIndexOfShuffle);
        currentSelectedChildView.setSelected(true);
        // The group of the shuffled filter becomes both the selected and the current group.
        currentSelectedGroupView = groupDetailList.get(targetThemeIndexOfShuffle).groupView;
        currentGroupView = currentSelectedGroupView;

        // The forced call with true comes first, then the one-argument call, matching the start
        // and end notices of childClick but without an animation.
        listLayoutCallback.themeFiltered(filter, true);
        listLayoutCallback.themeFiltered(filter);
    }

    /**
     * The base class does its own selection work first; then the filter plays its selection
     * animation, and the callback hears of the choice twice: with forced false when the animation
     * starts and once more when it completes.
     */
    @Override
    public void childClick(View childView) {
        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterChoice"));

        super.childClick(childView);

        // Every child view in this layout is a JBGLCaptureFilterButton created in
        // initThemeGroupWithFilter, so the cast holds.
        final JBGLCaptureFilterButton filterView = (JBGLCaptureFilterButton) childView;

        AnimatorSet anim = getSelectChildAnimator(filterView);
        anim.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationCompleted(Animator anim) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter);
                }
            }

            @Override
            public void onAnimationStart(Animator anim) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter, false);
                }
            }
        });
        anim.start();
    }

    /**
     * Looks up animateWithCompletion(Runnable) by reflection on the class named under
     * filterButtonClass in the camera defaults, or on JBGLCaptureFilterButton when none is set, so
     * a subclass can supply its own animation; the returned Animator is the only one played by the
     * AnimatorSet.
     */
    protected AnimatorSet getSelectChildAnimator(View v) {
        AnimatorSet selectAnimSet = new AnimatorSet();
        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2,
            groupItemSize.height);
        vLp.setMargins(childSpacingLength / 2, 0, 0, 0);

        // Set excluded property from external.
        Class filterButtonClass;
        if (JBGLCameraDefaults.getString("filterButtonClass") != null) {
            filterButtonClass = JBClass.forName(JBGLCameraDefaults.getString("filterButtonClass"));
        } else {
            filterButtonClass = JBGLCaptureFilterButton.class;
        }
        Method animationMethod = JBClass.getMethod(filterButtonClass, "animateWithCompletion", Runnable.class);
        Animator anim = (Animator) JBClass.invoke((JBGLCaptureFilterButton)v, animationMethod, new Runnable() {
            @Override
            public void run() {

            }
        });
        selectAnimSet.play(anim);

        return selectAnimSet;
    }

    /**
     * Delegates with shuffle set to false.
     */
    public void setCurrentButton(JBGLCaptureThemeButton group, JBGLCaptureFilter filter, boolean animationed, boolean removePreFilter, final Runnable completion){
        setCurrentButton(group, filter, animationed, removePreFilter, false, completion);
    }

    /**
     * Only toggles currentGroupView off and back on, when one exists.
     */
    public void setCurrentButton(JBGLCaptureThemeButton group, JBGLCaptureFilter filter, boolean animationed, boolean removePreFilter, boolean shuffle, final Runnable completion){
        if (currentGroupView != null){
            currentGroupView.setSelected(false);
            currentGroupView.setSelected(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width is widened by one spacing before super measures, and afterwards half
        // of that spacing is set as left and right padding; e.g. a width of 1000 with
        // groupSpacingLength 20 measures at 1020 with padding 10 on each side. For other package
        // names width and padding are left as given.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth + groupSpacingLength, widthMode);
        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth + layoutMarginW, widthMode);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, widthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            // Padding is set only when it differs from the wanted value.
            if (getPaddingLeft() != groupSpacingLength / 2 || getPaddingRight() != groupSpacingLength / 2) {
                setPadding(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
            }
        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            if (getPaddingLeft() != layoutMarginW / 2 || getPaddingRight() != layoutMarginW / 2) {
                setPadding(layoutMarginW / 2, 0, layoutMarginW / 2, 0);
            }
        }
    }

    @Override
    protected void initListLayout(Context context) {
        // Each call to initThemeGroupWithFilter appends its own GroupDetailInfo, so after this
        // loop indices 0 to themes.size()-1 are themes.
        ArrayList<JBGLCaptureTheme> themes = JBGLCaptureThemeManager.getManager().getThemes();
        for (int i=0; i<themes.size(); i++) {
            RelativeLayout themeButton = initThemeGroupWithFilter(context, themes.get(i), i);
            addView(themeButton);
        }

        // Shuffle button placed after the theme groups.
        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength,
                groupItemSize.height);
        JBGLBorderedImageView shuffleView = new JBGLBorderedImageView(context);
        // The border runs from half a spacing to width plus half a spacing, centring the frame in
        // a cell one spacing wider than a group; with width 60 and spacing 20 the cell is 80 wide
        // and the border spans 10 to 70.
        shuffleView.setBorderBounds(groupSpacingLength / 2, 0.0f, groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        shuffleView.setImageDrawable(JBResource.getDrawable("camera_shuffle"));
        shuffleView.setLayoutParams(vLp);
        shuffleView.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        // Tag and GroupDetailInfo index both equal themes.size(), the slot right after the last
        // theme.
        shuffleView.setTag(themes.size());
        shuffleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base listener is told before shuffleClick moves the selection.
                listItemClickListener.onShuffleClick();
                shuffleClick();
            }
        });
        // Shuffle has no filter row or children, so those fields are null.
        GroupDetailInfo shuffleInfo = new GroupDetailInfo(themes.size(), shuffleView, null, null, 0);
        groupDetailList.add(shuffleInfo);

        // Reset button placed after the shuffle button.
        LinearLayout.LayoutParams vLp2 = null;
        // One app widens this cell by groupSpacingLength and the other by layoutMarginW, the same
        // amounts onMeasure adds to the strip width.
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            vLp2 = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength, groupItemSize.height);
        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            vLp2 = new LinearLayout.LayoutParams(groupItemSize.width + layoutMarginW, groupItemSize.height);
        }

        JBGLBorderedImageView resetView = new JBGLBorderedImageView(context);
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            resetView.setBorderBounds(groupSpacingLength / 2, 0.0f, groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            resetView.setBorderBounds(layoutMarginW / 2, 0.0f, groupItemSize.width + layoutMarginW / 2, groupItemSize.height);
        }
        resetView.setImageDrawable(JBResource.getDrawable("camera_reset"));
        resetView.setLayoutParams(vLp2);
        resetView.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        // Tag and index themes.size() + 1 put reset right after shuffle.
        resetView.setTag(themes.size() + 1);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickListener.onResetClick();
                resetClick();
            }
        });
        GroupDetailInfo resetInfo = new GroupDetailInfo(themes.size() + 1, resetView, null, null, 0);
        groupDetailList.add(resetInfo);

        // The views are added only after both entries are listed, keeping view order and
        // groupDetailList order the same: theme groups, shuffle, reset.
        addView(shuffleView);
        addView(resetView);
    }

    /**
     * Builds one theme cell: a RelativeLayout holding the theme button and, to its right, a
     * collapsed horizontal row of that theme's filter buttons, recorded together in a
     * GroupDetailInfo appended to groupDetailList. It also makes the first filter of theme 0 the
     * initial selection.
     */
    public RelativeLayout initThemeGroupWithFilter(Context context, final JBGLCaptureTheme theme, final int themeIndex) {
        ArrayList<View> childShouldInitUnitl = new ArrayList<>();
        LinearLayout.LayoutParams vLp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout gl = new RelativeLayout(context);
        gl.setGravity(Gravity.CENTER);
        gl.setLayoutParams(vLp3);

        if (JBGLCameraDefaults.getFloat("themeListPadding") > 0) {
            JBGLCameraDefaults.getFloat("themeListPadding");
        }

        RelativeLayout.LayoutParams vLpChildList = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            vLpChildList.setMargins(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            // In one app the first theme gets layoutMarginW/2 on its left instead of half a group
            // spacing, pairing with the padding onMeasure sets.
            if (themeIndex == 0) {
                vLpChildList.setMargins(layoutMarginW / 2, 0, groupSpacingLength / 2, 0);
            } else {
                vLpChildList.setMargins(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
            }
        }

        // Set excluded property from external.
        Class themeButtonClass;
        // A theme button subclass may be named in the camera defaults; when its (Context, JBSize)
        // constructor is not found, the base button is built from the context alone.
        if (JBGLCameraDefaults.getString("themeButtonClass") != null) {
            themeButtonClass = JBClass.forName(JBGLCameraDefaults.getString("themeButtonClass"));
        } else {
            themeButtonClass = JBGLCaptureThemeButton.class;
        }
        Constructor groupButtonConstructor = JBClass.getConstructor(themeButtonClass, Context.class, JBSize.class);
        JBGLCaptureThemeButton groupButton;
        if (groupButtonConstructor != null) {
            groupButton = (JBGLCaptureThemeButton) JBClass.newInstance(groupButtonConstructor, context, groupItemSize);
        } else {
            groupButton = new JBGLCaptureThemeButton(context);
        }
        vLpChildList.addRule(RelativeLayout.CENTER_VERTICAL);
        groupButton.setLayoutParams(vLpChildList);
        groupButton.setTag(themeIndex);
        groupButton.setOnClickListener(groupClickListener);

        // A button built through the found constructor gets its theme through a reflected
        // setTheme(JBGLCaptureTheme, Context); the fallback button uses setTheme(theme).
        if (themeButtonClass != null && groupButtonConstructor != null) {
            JBClass.invoke(groupButton, JBClass.getMethod(themeButtonClass, "setTheme", JBGLCaptureTheme.class, Context.class), theme, context);
        } else {
            groupButton.setTheme(theme);
        }

        // The filter row starts collapsed, with zero width and INVISIBLE.
        RelativeLayout.LayoutParams vLp4 = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout filterGroupLayout = new LinearLayout(context);
        filterGroupLayout.setClipChildren(false);
        filterGroupLayout.setGravity(Gravity.CENTER);
        filterGroupLayout.setOrientation(LinearLayout.HORIZONTAL);
        filterGroupLayout.setLayoutParams(vLp4);
        filterGroupLayout.setVisibility(View.INVISIBLE);

        ArrayList<JBGLCaptureFilter> filters = theme.getFilters();
        GroupDetailInfo groupInfo = new GroupDetailInfo(themeIndex, groupButton, filterGroupLayout, childShouldInitUnitl, 0);

        for (int filterIndex = 0; filterIndex < filters.size(); filterIndex++) {
            JBGLCaptureFilter filter = filters.get(filterIndex);

            // With childItemSize.width 50 and childSpacingLength 20, each filter cell is 60 wide
            // with a left margin of 10.
            LinearLayout.LayoutParams vLp5 = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2,
                    groupItemSize.height);
            vLp5.setMargins(childSpacingLength / 2, 0, 0, 0);

            // Set excluded property from external.
            Class filterButtonClass;
            if (JBGLCameraDefaults.getString("filterButtonClass") != null) {
                filterButtonClass = JBClass.forName(JBGLCameraDefaults.getString("filterButtonClass"));
            } else {
                filterButtonClass = JBGLCaptureFilterButton.class;
            }
            Constructor filterButtonConstructor = JBClass.getConstructor(filterButtonClass, Context.class, JBSize.class, JBSize.class);
            JBGLCaptureFilterButton filterButton;
            if (filterButtonConstructor != null) {
                filterButton = (JBGLCaptureFilterButton) JBClass.newInstance(filterButtonConstructor, context, groupItemSize, childItemSize);
            } else {
                filterButton = new JBGLCaptureFilterButton(context, groupItemSize, childItemSize);
            }
            filterButton.setLayoutParams(vLp5);
            // The tag is the filter index within its theme, the same as its childList index.
            filterButton.setTag(filterIndex);
            filterButton.setOnClickListener(childClickListener);

            // Thumbnail loading from filter.imageName is started before the filter is assigned to
            // the button.
            ResourceLoadTask resourceLoadTask = new ResourceLoadTask(filterButton.thumbnailView, filter.imageName);
            resourceLoadTask.execute();

            filterButton.setFilter(filter);

            // Only the first filter of the first theme starts selected, and it becomes
            // currentSelectedChildView, which resetClick, shuffleClick and setSelectedItemInfo
            // later replace.
            if (themeIndex == 0 && filterIndex == 0) {
                filterButton.setSelected(true);
                currentSelectedChildView = filterButton;
            } else {
                filterButton.setSelected(false);
            }

            groupInfo.addChildView(filterButton);
        }

        groupDetailList.add(groupInfo);

        // The id must exist before the RIGHT_OF rule is added, since that rule refers to the theme
        // button by id.
        groupButton.setId(JBFeature.generateViewId());

        // filterGroupLayout is added first, so the theme button is drawn above it.
        gl.addView(filterGroupLayout);
        gl.addView(groupButton);

        vLp4.addRule(RelativeLayout.RIGHT_OF, groupButton.getId());

        // Set again so the view picks up the RIGHT_OF rule added after the first call.
        filterGroupLayout.setLayoutParams(vLp4);

        return gl;
    }
}
