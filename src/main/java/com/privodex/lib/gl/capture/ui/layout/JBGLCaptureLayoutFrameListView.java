/*
 * Shows the layouts of one collection as a horizontal strip of frame thumbnail buttons and reports
 * taps to the delegate. The base constructor runs initViewSize for the margins, then initContents,
 * which builds each button, starts its image loading right away, and records the total content
 * width. onMeasure later uses that width to centre the strip when it is narrower than the view.
 * When useOrientation returns true, a second strip is built from rotated copies of the layouts.
 * Loading, unloading and release follow the same split between the portrait and landscape strips.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutUtil;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureLayoutFrameListView extends JBGLCaptureLayoutListView {

    private final String TAG = "FrameListView";

    // 세로/가로 스크롤
    private HorizontalScrollView portraitListScroll;		// 세로 레이아웃 스크롤 뷰
    private HorizontalScrollView landscapeListScroll;	// 가로 레이아웃 스크롤 뷰

    // 세로/가로 버튼
    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    // 세로/가로 컨텐츠 크기
    private float portraitListScrollContentWidth;
    /**
     * Summed inside initContents during the super constructor; an explicit initializer here would
     * run afterwards and reset the totals to zero.
     */
    private float landscapeListScrollContentWidth;

    private JBSize<Float> portraitListScrollContentSize;
    private JBSize<Float> landscapeListScrollContentSize;

    // 가로 버튼 레이아웃
    private LinearLayout landListLayout;

    // 버튼 마진 설정
    private int edgeSpacingLength;
    /**
     * Filled by initViewSize during the super constructor, before initContents reads them.
     */
    private int itemSpacingLength;

    // 생성자
    public JBGLCaptureLayoutFrameListView(Context context, JBSize<Integer> layoutSize, JBLayoutCollection collection) {

        super(context, layoutSize, collection);

    }

    // 컨텐츠 초기화
    @Override
    public void initContents() {

        super.initContents();

        Context context = getContext();
        int index;
        JBSize<Float> layoutImageSize;
        JBGLCaptureLayoutButton layoutButton;

        // The inherited listScroll becomes the portrait strip, so both names refer to one view.
        portraitListScroll = listScroll;

        portraitButtons = new ArrayList<JBGLCaptureLayoutButton>();

        // 레이아웃 컬렉션의 레이아웃 만큼 버튼 추가 : 세로
        for( index=0; index<collection.getLayouts().size(); index++ ) {

            // 레이아웃
            JBLayout layout = collection.getLayouts().get(index);

            // 썸네일 원본 비율
            JBSize<Float> sz = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

            // Magazine layouts keep their drawn size, read as dp; e.g. 120x80 at density 2 becomes
            // 240x160px. Other layout types have their longer side fitted to 88dp with the aspect
            // ratio kept. Both cases are then divided by the default scale.
            if (layout.type != JBLayout.Type.MAGAZINE) {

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

            } else {

                sz.width = convertDip(context, sz.width);
                sz.height = convertDip(context, sz.height);

            }

            sz.width /= JBLayoutUtil.getDefaultScale();
            sz.height /= JBLayoutUtil.getDefaultScale();

            // 레이아웃 이미지 크기 설정
            layoutImageSize = sz;

            // 버튼 추가

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // This always uses the default button class. The button itself fills its parent, and
            // the thumbnail size and margins are set on its image view instead.
            layoutButton = new JBGLCaptureLayoutButton(context);
            layoutButton.setLayoutParams(params);

            // 버튼 크기 설정
            // 레이아웃 이미지에 대한 레이아웃 파라메터 생성
            RelativeLayout.LayoutParams listItemParams = new RelativeLayout.LayoutParams(layoutImageSize.width.intValue(), layoutImageSize.height.intValue());
            listItemParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // 양 끝 여백 처리
            if (index == 0) {

                listItemParams.leftMargin = edgeSpacingLength;
                listItemParams.rightMargin = itemSpacingLength;

            } else if (index == collection.getLayouts().size() - 1) {

                listItemParams.rightMargin = edgeSpacingLength;

            } else {

                listItemParams.rightMargin = itemSpacingLength;

            }

            // Sizing the image view rather than the button is what gives each item its thumbnail
            // size and spacing.
            layoutButton.layoutImageView.setLayoutParams(listItemParams);
            layoutButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View view) {

                            if (delegate!=null) {

                                delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) view);

                            }

                        }
                    }
            );
            layoutButton.setLayout(layout);
            layoutButton.shown = true;

            // Each portrait button starts unselected and begins loading its image as soon as it is
            // built, with no collection text.
            layoutButton.setSelected(false);
            layoutButton.loadLayoutImageAsyncWithCompletion(null, null);

            // 컨텐츠 크기 계산
            portraitListScrollContentWidth += (layoutImageSize.width+(listItemParams.leftMargin+listItemParams.rightMargin));

            listLayout.addView(layoutButton);

            portraitButtons.add(layoutButton);
            buttons.add(layoutButton);

        }

        // 버튼들에 대한 컨테이너 부착
        portraitListScroll.addView(listLayout);

        // 컨텐츠 크기 설정
        portraitListScrollContentSize = new JBSize<Float>((float)portraitListScrollContentWidth, (float)layoutSize.height.intValue());

        // 레이아웃 리스트 가로 레이아웃이 사용중이면 가로 레이아웃 버튼 추가
        if( useOrientation() ) {

            // 버튼들 클리어
            landscapeButtons = new ArrayList<JBGLCaptureLayoutButton>();

            // 가로 레이아웃 버튼을 가진 컨테이너 추가
            RelativeLayout.LayoutParams landListParams2 = new RelativeLayout.LayoutParams(layoutSize.width.intValue(), layoutSize.height.intValue());
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(landListParams2);

            // 기존 레이아웃에 대한 파라메터 저장
            LinearLayout.LayoutParams listScrollParams = (LinearLayout.LayoutParams)listScroll.getLayoutParams();

            // 가로 레이아웃 스크롤 생성
            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            // This is the same params object that the portrait scroll view holds.
            landscapeListScroll.setLayoutParams(listScrollParams);

            // 전체 레이아웃에 부착
            addView(landscapeListScroll);

            // 레이아웃 컬렉션의 레이아웃 만큼 버튼 추가 : 가로
            for( index=0; index<collection.getLayouts().size(); index++ ) {

                // 원본
                JBLayout layout = collection.getLayouts().get(index).clone();

                // 방향 전환한 레이아웃 (썸네일용)
                layout.exchangeAspect();

                // 썸네일 원본 비율
                JBSize<Float> sz = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

                // Each landscape item uses a clone with its aspect swapped, so the collection's
                // own layouts stay unchanged. The rotated size is taken as dp with no 88dp
                // fitting.
                sz.width = convertDip(context, sz.width);
                sz.height = convertDip(context, sz.height);

                sz.width /= JBLayoutUtil.getDefaultScale();
                sz.height /= JBLayoutUtil.getDefaultScale();

                // 레이아웃 이미지 크기 설정
                layoutImageSize = sz;

                // 버튼 추가
                layoutButton = new JBGLCaptureLayoutButton(context);

                // 버튼 크기 설정
                // 레이아웃 이미지에 대한 레이아웃 파라메터 생성
                LinearLayout.LayoutParams listItemParams2 = new LinearLayout.LayoutParams(layoutImageSize.width.intValue(), layoutImageSize.height.intValue());

                // 양 끝 여백 처리
                if( index == 0 ) {

                    // Here the spacing sits on the left: the first item gets the left edge, the
                    // last gets item spacing on its left and the edge on its right, and the rest
                    // get item spacing on their left; a one-layout collection gets the left edge
                    // only.
                    listItemParams2.leftMargin = edgeSpacingLength;

                } else if( index == collection.getLayouts().size()-1 ) {

                    listItemParams2.leftMargin = itemSpacingLength;
                    listItemParams2.rightMargin = edgeSpacingLength;

                } else {

                    listItemParams2.leftMargin = itemSpacingLength;

                }

                // 레이아웃 버튼 추가
                layoutButton.setLayoutParams(listItemParams2);
                layoutButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override public void onClick(View view) {

                                if (delegate!=null) {

                                    delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) view);

                                }

                            }
                        }
                );
                // The button holds the rotated clone. Its image is not loaded here but by
                // loadLayoutImages.
                layoutButton.setLayout(layout);
                layoutButton.shown = true;

                // 컨텐츠 크기 계산
                landscapeListScrollContentWidth += (layoutImageSize.width+(listItemParams2.leftMargin+listItemParams2.rightMargin));

                landListLayout.addView(layoutButton);
                landscapeButtons.add(layoutButton);
                buttons.add(layoutButton);

            }

            // 버튼들에 대한 컨테이너 부착 및 컨텐츠 크기 설정
            landscapeListScroll.addView(landListLayout);
            // The content size pairs the summed widths with layoutSize.height.
            landscapeListScrollContentSize = new JBSize<Float>((float)landscapeListScrollContentWidth, (float)layoutSize.height.intValue());

        }

        // This needs listLayout already attached to the portrait scroll, since the override reads
        // its first child.
        refreshListScrollContentSizeWidth();

    }

    @Override
    protected void initViewSize(JBSize<Integer> layoutSize) {

        super.initViewSize(layoutSize);

        // This runs from the super constructor, so the margins are set before initContents builds
        // the buttons.
        edgeSpacingLength = (int)JBResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int)JBResource.getDimension("capture_layout_sub_spacing");

    }

    // 이미지 로딩 구현
    @Override
    public void loadLayoutImages() {

        int index;

        // 세로 레이아웃 이미지 로딩
        for( index=0; index<portraitButtons.size(); index++ ) {

            // Every button gets null text, so no collection label is drawn, and portrait images
            // are loaded again even though initContents already started them.
            portraitButtons.get(index).loadLayoutImageAsyncWithCompletion(null, null);

        }

        // 가로 레이아웃 이미지 로딩
        if( useOrientation() ) {

            // This is guarded by useOrientation rather than a null check, so it must return the
            // same value it returned during initContents.
            for( index=0; index<landscapeButtons.size(); index++ ) {

                landscapeButtons.get(index).loadLayoutImageAsyncWithCompletion(null, null);

            }

        }

    }

    // 리스트 스크롤 뷰 크기 설정
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // These are the sizes from the previous pass, read before super.onMeasure replaces them;
        // on the first pass both are 0.
        int previousWidth = getMeasuredWidth();
        int previousHeight = getMeasuredHeight();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The refresh runs only when the offered spec size differs from the last measured size, as
        // on the first layout pass.
        if (previousWidth != MeasureSpec.getSize(widthMeasureSpec) || previousHeight != MeasureSpec.getSize(heightMeasureSpec)) {

            refreshListScrollContentSizeWidth();

            // 컨텐츠의 크기가 리스트뷰 보다 작은경우 가운데 정렬
            if (portraitListScrollContentWidth<getMeasuredWidth()) {

                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)portraitListScroll.getLayoutParams();
                // The portrait strip is centred by its left margin; e.g. a measured width of 1080
                // with content of 680 gives 200. The cast holds because the base class gave
                // listScroll RelativeLayout params.
                contentParams.leftMargin = (int)(getMeasuredWidth()-portraitListScrollContentWidth)/2;

                portraitListScroll.setLayoutParams(contentParams);

            }

        }

    }

    // 이미지 제거 구현
    @Override
    public void unloadLayoutImages() {

        int index;

        // 세로 레이아웃 이미지 제거
        for( index=0; index<portraitButtons.size(); index++ ) {

            portraitButtons.get(index).unloadLayoutImage();

        }

        // 가로 레이아웃 이미지 제거
        if( useOrientation() ) {

            // This uses the same useOrientation guard as loading, so that value must not change
            // after initContents.
            for( index=0; index<landscapeButtons.size(); index++ ) {

                landscapeButtons.get(index).unloadLayoutImage();

            }

        }

    }

    // 리스트 스크롤 뷰 크기 설정
    @Override
    public void refreshListScrollContentSizeWidth() {

        // 리스트 크기를 실제 보여지는 뷰 크기로 지정한다.
        JBSize<Integer> sz = listScrollSize();
        // This is the same work as the base method, since portraitListScroll is listScroll;
        // getChildAt(0) needs listLayout attached.
        portraitListScroll.getChildAt(0).getLayoutParams().width = sz.width;
        portraitListScroll.getChildAt(0).getLayoutParams().height = sz.height;
        portraitListScroll.getLayoutParams().width = sz.width;
        portraitListScroll.getLayoutParams().height = sz.height;

    }

    @Override
    public void release() {

        // super.release runs first, dropping the collection and clearing the shared buttons list;
        // the portrait and landscape lists here are not cleared.
        super.release();

        // 세로 리스트 제거
        portraitListScroll.removeAllViews();
        listLayout.removeAllViews();

        // 가로 리스트 제거
        if( useOrientation() ) {

            // Both landscape views exist only if useOrientation was true during initContents.
            landscapeListScroll.removeAllViews();
            landListLayout.removeAllViews();

        }

    }

}
