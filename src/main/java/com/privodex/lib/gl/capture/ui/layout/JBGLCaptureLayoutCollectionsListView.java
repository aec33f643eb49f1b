/*
 * Builds a horizontal strip of layout thumbnail buttons for every layout of every collection the
 * capture layout manager holds, and forwards taps to the list's delegate. The base constructor
 * first runs initViewSize, which loads the margin sizes. It then runs initContents, which creates,
 * sizes and adds the buttons and ends by starting image loading through loadLayoutImages. All of
 * this happens before this class's own constructor body runs. Loading, unloading and release walk
 * the portrait button list and the inherited buttons list, and a landscape strip from the
 * inherited collection is built only when useOrientation returns true.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutUtil;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class JBGLCaptureLayoutCollectionsListView extends JBGLCaptureLayoutListView {

    private static final String TAG = "JBGLCaptureLayoutCollectionsListView";

    // 레이아웃 컬렉션
    private ArrayList<JBLayoutCollection> collections;

    // 세로/가로 스크롤
    private HorizontalScrollView portraitListScroll;		// 세로 레이아웃 스크롤 뷰
    private HorizontalScrollView landscapeListScroll;	// 가로 레이아웃 스크롤 뷰

    // 세로/가로 버튼
    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    // 세로/가로 컨텐츠 크기
    private float portraitListScrollContentWidth;
    /**
     * Summed inside initContents, which runs from the super constructor; an explicit initializer
     * on these fields would run afterwards and reset the totals to zero.
     */
    private float landscapeListScrollContentWidth;

    private JBSize<Float> portraitListScrollContentSize;
    private JBSize<Float> landscapeListScrollContentSize;

    // 가로 버튼 레이아웃
    private LinearLayout landListLayout;

    // 버튼 마진 설정
    private int edgeSpacingLength;
    /**
     * Filled by initViewSize during the super constructor, before initContents reads them for
     * margins.
     */
    private int itemSpacingLength;

    // 생성자
    public JBGLCaptureLayoutCollectionsListView(Context context, JBSize<Integer> layoutSize, ArrayList<JBLayoutCollection> collections) {

        // The first collection becomes the base class's single collection; an empty list throws
        // here, so callers must pass at least one collection.
        super(context, layoutSize, collections.get(0));

        this.collections = collections;

    }

    // 첫 번째 컬렉션 반환 (없으면 null)
    public JBLayoutCollection collection() {

        // Guards both a null field, which is the case during construction, and an empty list.
        if( collections!=null && !collections.isEmpty() ) {

            return collections.get(0);

        }

        return null;

    }

    // 컨텐츠 초기화
    @Override
    public void initContents() {

        super.initContents();

        Context context = getContext();
        int collectionIndex;
        int index;
        JBSize<Float> layoutImageSize;
        JBGLCaptureLayoutButton layoutButton;

        // The inherited scroll view serves as the portrait strip; listLayout is attached to it
        // only after all buttons are added.
        portraitListScroll = listScroll;

        portraitButtons = new ArrayList<JBGLCaptureLayoutButton>();

        // This equals layoutSize.height, because the base class creates listScroll with that
        // height.
        int height = listScroll.getLayoutParams().height;

        // The manager's list is used, not the constructor argument, which has not been assigned
        // yet at this point.
        ArrayList<JBLayoutCollection> collections = JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        // 레이아웃 버튼 클래스 생성자 (설정이 없으면 기본 버튼 클래스)
        Constructor<?> objectConstructor = JBClass.getConstructor(JBGLCameraDefaults.getString("layoutButtonClass") != null ? JBClass.forName(JBGLCameraDefaults.getString("layoutButtonClass")) : JBGLCaptureLayoutButton.class, Context.class);

        // 레이아웃 컬렉션의 레이아웃 만큼 버튼 추가 : 세로
        for( collectionIndex=0; collectionIndex<collections.size(); collectionIndex++ ) {

            JBLayoutCollection collection = collections.get(collectionIndex);

            // The index restarts for each collection, so edge margins are applied per collection
            // rather than once for the whole strip.
            for (index = 0; index < collection.getLayouts().size(); index++) {

                // 레이아웃
                JBLayout layout = collection.getLayouts().get(index);

                // 썸네일 원본 비율
                JBSize<Float> sz = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

                // The longer side of the drawn thumbnail becomes 88dp and the other side keeps the
                // aspect ratio; e.g. 200x100 gives a ratio of 0.5, so at density 2 the width is
                // 176px and the height 88px before both are divided by the default scale. A square
                // thumbnail takes the else branch and gets 88dp on both sides.
                if (sz.width > sz.height) {

                    float originRatio = sz.height/sz.width;

                    sz.width = convertDip(context, 88.f);
                    sz.height = sz.width*originRatio;

                }
                else {

                    float originRatio = sz.width/sz.height;

                    sz.height = convertDip(context, 88.f);
                    sz.width = sz.height*originRatio;

                }

                sz.width /= JBLayoutUtil.getDefaultScale();
                sz.height /= JBLayoutUtil.getDefaultScale();

                // 버튼 추가
                layoutImageSize = sz;
                LinearLayout.LayoutParams listItemParams = new LinearLayout.LayoutParams(layoutImageSize.width.intValue(), layoutImageSize.height.intValue());

                // The first layout of a collection gets edge spacing on its left and item spacing
                // on its right, the last gets edge spacing on its right, and the rest get item
                // spacing on their right; a collection with one layout takes only the first
                // branch.
                if (index == 0) {

                    listItemParams.leftMargin = edgeSpacingLength;
                    listItemParams.rightMargin = itemSpacingLength;

                } else if (index == collection.getLayouts().size() - 1) {

                    listItemParams.rightMargin = edgeSpacingLength;

                } else {

                    listItemParams.rightMargin = itemSpacingLength;

                }

                // The configured button class is used when its constructor was found; otherwise
                // the default button class is used.
                if (objectConstructor != null) {

                    layoutButton = (JBGLCaptureLayoutButton) JBClass.newInstance(objectConstructor, context);

                } else {

                    layoutButton = new JBGLCaptureLayoutButton(context);

                }

                // Taps go to layoutButton, which passes this list and the button to the delegate.
                layoutButton.setOnClickListener(
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                layoutButton((JBGLCaptureLayoutButton) view);
                            }
                        }
                );
                layoutButton.setLayout(layout);
                layoutButton.shown = true;
                layoutButton.setLayoutParams(listItemParams);

                // Each item adds its width plus both margins; e.g. a 176px thumbnail with margins
                // of 16 and 8 adds 200.
                portraitListScrollContentWidth += layoutImageSize.width + (listItemParams.leftMargin + listItemParams.rightMargin);

                listLayout.addView(layoutButton);

                portraitButtons.add(layoutButton);
                // Every button sits in both lists, so the base class's loading and release also
                // see it.
                buttons.add(layoutButton);

            }

        }

        // The base class overrides setBackgroundColor to colour backgroundView, so this makes that
        // view transparent, not this layout.
        setBackgroundColor(Color.TRANSPARENT);

        portraitListScroll.addView(listLayout);

        // The content size pairs the summed item widths with the scroll view's height.
        portraitListScrollContentSize = new JBSize<Float>((float)portraitListScrollContentWidth, (float)height);

        // 레이아웃 리스트 가로 레이아웃이 사용중이면 가로 레이아웃 버튼 추가
        if( useOrientation() ) {

            // 가로 레이아웃 버튼을 가진 컨테이너 추가
            RelativeLayout.LayoutParams landListParams2 = new RelativeLayout.LayoutParams(layoutSize.width.intValue(), layoutSize.height.intValue());

            // Landscape buttons come only from the inherited collection, the first constructor
            // argument, and go into a second scroll view added to this layout.
            landscapeButtons = new ArrayList<JBGLCaptureLayoutButton>();

            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(landListParams2);

            // 기존 레이아웃에 대한 파라메터 저장
            LinearLayout.LayoutParams listScrollParams = (LinearLayout.LayoutParams)listScroll.getLayoutParams();

            // 가로 레이아웃 스크롤 생성
            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            // This is the same params object that the portrait scroll view holds, not a copy.
            landscapeListScroll.setLayoutParams(listScrollParams);

            // 전체 레이아웃에 부착
            addView(landscapeListScroll);

            // 레이아웃 컬렉션의 레이아웃 만큼 버튼 추가 : 가로
            for( index=0; index<collection.getLayouts().size(); index++ ) {

                // 원본
                JBLayout layout = collection.getLayouts().get(index);

                // 썸네일 원본 비율
                JBSize<Float> sz = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

                if (sz.width > sz.height) {

                    float originRatio = sz.height/sz.width;

                    sz.width = convertDip(context, 88.f);
                    sz.height = sz.width*originRatio;

                }
                else {

                    float originRatio = sz.width/sz.height;

                    sz.height = convertDip(context, 88.f);
                    sz.width = sz.height*originRatio;

                }

                sz.width /= JBLayoutUtil.getDefaultScale();
                sz.height /= JBLayoutUtil.getDefaultScale();

                // 레이아웃 이미지 크기 설정
                layoutImageSize = sz;

                // 레이아웃 이미지에 대한 레이아웃 파라메터 생성
                RelativeLayout.LayoutParams listItemParams2 = new RelativeLayout.LayoutParams(layoutImageSize.width.intValue(), layoutImageSize.height.intValue());
                listItemParams2.addRule(RelativeLayout.CENTER_VERTICAL);

                if( index == 0 ) {

                    listItemParams2.leftMargin = edgeSpacingLength;
                    listItemParams2.rightMargin = itemSpacingLength;

                } else if( index == collection.getLayouts().size()-1 ) {

                    listItemParams2.rightMargin = edgeSpacingLength;

                } else {

                    listItemParams2.rightMargin = itemSpacingLength;

                }

                // 레이아웃 버튼 추가
                JBGLCaptureLayoutButton layoutButton2 = null;
                if (objectConstructor != null) {
                    try {
                        layoutButton2 = (JBGLCaptureLayoutButton) objectConstructor.newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    layoutButton2 = new JBGLCaptureLayoutButton(context);
                }
                layoutButton2.setOnClickListener(
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                layoutButton((JBGLCaptureLayoutButton) view);
                            }
                        }
                );
                layoutButton2.setLayout(layout);
                layoutButton2.shown = true;
                layoutButton2.setLayoutParams(listItemParams2);

                // 컨텐츠 크기 계산
                landscapeListScrollContentWidth += (layoutImageSize.width+(listItemParams2.leftMargin+listItemParams2.rightMargin));

                landListLayout.addView(layoutButton2);
                landscapeButtons.add(layoutButton2);
                buttons.add(layoutButton2);

            }

            // 버튼들에 대한 컨테이너 부착
            landscapeListScroll.addView(landListLayout);

            // 컨텐츠 크기 설정
            landscapeListScrollContentSize = new JBSize<Float>((float)landscapeListScrollContentWidth, (float)height);

        }

        // This copies listLayout's layout-param size onto listLayout itself and onto listScroll,
        // and it needs listLayout already added to the scroll view, as done above.
        refreshListScrollContentSizeWidth();

        // Image loading starts as soon as the contents are built.
        loadLayoutImages();

    }

    @Override
    protected void initViewSize(JBSize<Integer> layoutSize) {

        super.initViewSize(layoutSize);

        // This runs from the super constructor before initContents, so the margins are set before
        // any button is laid out.
        edgeSpacingLength = (int)JBResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int)JBResource.getDimension("capture_layout_sub_spacing");

    }

    // 레이아웃 버튼 클릭 이벤트
    public void layoutButton(JBGLCaptureLayoutButton layoutButton) {

        // 델리게이트 실행
        if( delegate!=null ) delegate.listItemClickListener(this, layoutButton);


    }

    // 이미지 로딩 구현
    @Override
    public void loadLayoutImages() {

        int index;

        // 레이아웃 이미지 로딩
        for( index=0; index<portraitButtons.size(); index++ ) {

            JBGLCaptureLayoutButton button = (JBGLCaptureLayoutButton)portraitButtons.get(index);

            // Only the layout at position 0 in its own collection receives the collection's text,
            // so each collection's label is shown once, on its first thumbnail.
            button.loadLayoutImageAsyncWithCompletion(null, button.getLayout().getCollection().getLayouts().indexOf(button.getLayout()) == 0 ? button.getLayout().getCollection().text : null);

        }

        // 레이아웃 이미지 로딩
        if( landscapeButtons!=null ) {

            // landscapeButtons stays null unless the landscape branch of initContents ran.
            for( index=0; index<landscapeButtons.size(); index++ ) {

                JBGLCaptureLayoutButton button = (JBGLCaptureLayoutButton)landscapeButtons.get(index);
                // This follows the same first-of-collection rule for the label as the portrait
                // loop.
                button.loadLayoutImageAsyncWithCompletion(null, button.getLayout().getCollection().getLayouts().indexOf(button.getLayout()) == 0 ? button.getLayout().getCollection().text : null);

            }

        }

    }

    @Override
    public void unloadLayoutImages() {

        int index;

        // 세로 레이아웃 이미지 제거
        for( index=0; index<portraitButtons.size(); index++ ) {

            portraitButtons.get(index).unloadLayoutImage();

        }

        // 가로 레이아웃 이미지 제거
        if( landscapeButtons!=null ) {

            for (index = 0; index < landscapeButtons.size(); index++) {

                JBGLCaptureLayoutButton button = landscapeButtons.get(index);

                button.unloadLayoutImage();

            }

        }

    }

    // 해제
    @Override
    public void release() {

        // The scroll views and background are detached from this layout first, then each strip is
        // emptied.
        removeAllViews();

        // 세로 리스트 제거
        portraitListScroll.removeAllViews();
        for( JBGLCaptureLayoutButton button : portraitButtons ) {

            button.release();

        }
        // The inherited buttons list is cleared by super.release, which also drops the collection.
        portraitButtons.clear();

        // 가로 리스트 제거
        if( landscapeListScroll!=null ) {

            landscapeListScroll.removeAllViews();

        }
        if( landscapeButtons!=null ) {

            for( JBGLCaptureLayoutButton button : landscapeButtons ) {

                button.release();

            }
            landscapeButtons.clear();

        }

        // The base release runs last, after every button has been released.
        super.release();

    }

}
