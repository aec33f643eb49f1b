/*
 * Base RelativeLayout for the capture screen's horizontal layout lists: a tinted background view
 * beneath a HorizontalScrollView that holds a horizontal LinearLayout of buttons. The constructor
 * fixes the order subclasses rely on: initViewSize stores the size, then initContent builds the
 * views and calls the initAdditions hook. Finally, setCollection stores the collection and calls
 * initContents, where subclasses add their buttons. Image loading, unloading and release walk the
 * shared buttons list, and taps are reported through LayoutListItemClickListener.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureLayoutListView extends RelativeLayout {

    private final String TAG = "LayoutListView";

    protected LinearLayout listLayout;			// 베이스 레이아웃
    protected HorizontalScrollView listScroll;

    protected JBSize<Integer> layoutSize;

    // 버튼들
    protected ArrayList<JBGLCaptureLayoutButton> buttons;
    private ImageView backgroundView;

    // 레이아웃 컬렉션
    public JBLayoutCollection collection;

    // 델리게이트
    public LayoutListItemClickListener delegate;

    // 출력 유무
    public boolean shown;

    public JBGLCaptureLayoutListView(Context context, JBSize<Integer> layoutSize, JBLayoutCollection collection) {

        // Subclass overrides of initViewSize and initContents run here, before the subclass's own
        // field initializers and constructor body.
        super(context);

        // 초기화 설정
        shown = false;

        // 서브 클래스 오버라이드 영역
        initViewSize(layoutSize);

        // 기본 컨텐츠
        initContent(context);

        // 서브클래스 오버라이드 영역
        setCollection(collection);

    }

    protected void initViewSize(JBSize<Integer> layoutSize) {

        this.layoutSize = layoutSize;

    }

    public void initContent(Context context) {

        buttons = new ArrayList<JBGLCaptureLayoutButton>();

        // 베이스 레이아웃 속성 설정
        RelativeLayout.LayoutParams listScrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize.height);
        listScroll = new HorizontalScrollView(context);
        listScroll.setLayoutParams(listScrollParams);
        listScroll.setHorizontalScrollBarEnabled(false);
        listScroll.setVerticalScrollBarEnabled(false);

        // 베이스 레이아웃 속성 설정
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize.height);
        // The same params object is also given to backgroundView, so both start at full width and
        // layoutSize.height.
        listLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        listLayout = new LinearLayout(context);
        listLayout.setClipChildren(false);
        listLayout.setLayoutParams(listLayoutParams);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setGravity(Gravity.CENTER);

        // 공통 루틴
        // 기본 배경색 설정
        backgroundView = new ImageView(context);
        backgroundView.setLayoutParams(listLayoutParams);
        backgroundView.setAlpha(0.8F);

        // It is added first so that it lies beneath the views from initAdditions and beneath
        // listScroll, which is added last.
        addView(backgroundView);
        // This goes to the overridden setBackgroundColor, so it needs backgroundView created
        // above.
        setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));

        // 하위 클래스를 위한 추가 영역
        initAdditions();

        addView(listScroll);

    }

    protected float convertDip(Context context, float dip) {

        // Converts dp to pixels with the display density; e.g. 88dp at density 2.0 gives 176px.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dip, context.getResources().getDisplayMetrics()));

    }

    protected void initAdditions() {

        // 사용자 정의 객체는 하위 클래스에서 추가한다.

    }

    // 리스트 스크롤 뷰 크기 설정
    public void refreshListScrollContentSizeWidth() {

        // 리스트 크기를 실제 보여지는 뷰 크기로 지정한다.
        JBSize<Integer> sz = listScrollSize();
        // listScroll must already hold listLayout as its child, or getChildAt(0) has nothing to
        // return.
        listScroll.getChildAt(0).getLayoutParams().width = sz.width;
        listScroll.getChildAt(0).getLayoutParams().height = sz.height;
        listScroll.getLayoutParams().width = sz.width;
        listScroll.getLayoutParams().height = sz.height;

    }

    public void release() {

        collection = null;
        // The buttons themselves are not released here; the subclasses release them.
        buttons.clear();

    }

    @Override
    public void setBackgroundColor(int color) {

        backgroundView.setBackgroundColor(color);

    }

    public void setCollection(JBLayoutCollection collection) {

        if( this.collection!=null ) {

            this.collection = null;

        }

        if( collection!=null ) {

            this.collection = collection;

        }

        // initContents runs on every call, even when the collection is null.
        initContents();

    }

    public JBSize<Integer> listScrollSize() {

        JBSize<Integer> sz = new JBSize<Integer>();

        // These start as MATCH_PARENT width and layoutSize.height unless something changes them.
        sz.set(listLayout.getLayoutParams().width, listLayout.getLayoutParams().height);

        return(sz);

    }

    protected void initContents() {

        // 각 리스트 컨텐츠는 서브클래스에서 구현한다.

    }

    public void loadLayoutImages() {

        // 개별 레이아웃 이미지 처리등 서브 클래스에서 구현한다.

        int index;

        // 레이아웃 이미지 로딩
        for( index=0; index<buttons.size(); index++ ) {

            buttons.get(index).loadLayoutImageAsyncWithCompletion(null, null);

        }

    }

    public void unloadLayoutImages() {

        // 개별 레이아웃 이미지 처리등 서브 클래스에서 구현한다.

        int index;

        // 레이아웃 이미지 제거
        for( index=0; index<buttons.size(); index++ ) {

            buttons.get(index).unloadLayoutImage();

        }

    }

    // 서브 클래스에서 오버라이드하여 사용한다.
    public boolean useOrientation() { return(false); }

    // 리스트 뷰 클릭시 델리게이트 호출
    public interface LayoutListItemClickListener {

        /**
         * Receives the list view and the button that was tapped.
         */
        public void listItemClickListener(JBGLCaptureLayoutListView listView, JBGLCaptureLayoutButton layoutButton);

    }

}
