/*
 * Builds a fixed-size home menu button at given bounds, with up to three children created on
 * demand: a title, an image and a red circular badge. The constructor measures the view to exactly
 * the bounds, so the setters can size children from getMeasuredWidth and getMeasuredHeight before
 * the view is attached. Each setter creates its child only on its first call. setBadgeoffset must
 * run before the first setBadge, and setTitle before setTitleColor, because both later calls read
 * state the earlier one sets.
 */
package com.privodex.Moldiv.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.main.util.UIColor;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

/**
 * 메뉴버튼 뷰 클래스
 *
 */
public class HomeMenuTopButton extends ControlBaseLayout {

    private final String TAG = "HomeMenuTopButton";			// TAG

    private ImageView badgeView;						    // 뱃지 아이콘 뷰
    private ImageView imageView;						    // 이미지 아이콘 뷰
    private ControlTextView titleView;					// 타이틀 뷰

    public boolean badge;               				    // 뱃지 유무

    /**
     * Added to the measured width for x and used directly as y, so a negative x places the badge
     * inside the right edge.
     */
    private Point badgeoffset;          				    // 뱃지 오프셋

    /**
     * Measures with EXACTLY specs so the measured size is valid before attachment; position is
     * applied with setX/setY rather than through layout params.
     */
    public HomeMenuTopButton(Context context, Rect bounds) {
        super(context);

        // 기본 레이아웃 설정
        setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));

        // 실제 크기 측정
        measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));

        // 레이아웃 설정
        setX(bounds.left);
        setY(bounds.top);
    }

    /**
     * Returns a square box anchored at measured width plus badgeoffset.x; its side is
     * getPxInt(7.0f) on tablets and getPxInt(5.0f) otherwise. For example, with width 100, offset
     * (-20, 4) and getPxInt(5.0f) returning 15, the box is (80, 4, 95, 19).
     */
    private Rect getMenuBadgeViewBounds() {

        if (GlobalDevice.getScreenType().isTablet()) {
            return new Rect(getMeasuredWidth() + badgeoffset.x, badgeoffset.y,
                    getMeasuredWidth() + badgeoffset.x + GlobalResource.getPxInt(7.0f),
                    badgeoffset.y + GlobalResource.getPxInt(7.0f));
        } else {
            return new Rect(getMeasuredWidth() + badgeoffset.x, badgeoffset.y,
                    getMeasuredWidth() + badgeoffset.x + GlobalResource.getPxInt(5.0f),
                    badgeoffset.y + GlobalResource.getPxInt(5.0f));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 뱃지 뷰를 셋팅한다.
     */
    public void setBadge(boolean visibility) {

        // 뷰 셋팅
        if (badgeView == null) {

            // 레이아웃 가져오기
            Rect bounds = getMenuBadgeViewBounds();

            // 비트맵 설정
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                    Bitmap.Config.ARGB_8888);

            // 캔버스 설정
            Canvas canvas = new Canvas(bitmap);

            // 페인트 설정
            Paint paint = new Paint();

            // Anti-aliasing smooths the edge of the filled oval drawn into the transparent
            // ARGB_8888 bitmap.
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(UIColor.UIPointColorType.RED_BADGE.asColor());

            // 빨간원 그리기
            canvas.drawOval(new RectF(0, 0, bounds.width(), bounds.height()), paint);

            // 레이아웃 설정
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

            // 이미지 설정
            badgeView = new ImageView(getContext());
            // Created only on the first call, so size and position are fixed from then on and a
            // later setBadgeoffset does not move it; appended last, it draws above the other
            // children.
            badgeView.setImageBitmap(bitmap);
            badgeView.setLayoutParams(layoutParams);

            // 위치 설정
            badgeView.setX(bounds.left);
            badgeView.setY(bounds.top);

            // 빨간원 추가하기
            addView(badgeView);
        }

        // 뱃지 유무 설정
        this.badge = visibility;

        // 뷰 숨기기
        if (visibility) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the dot but keeps it as a child with its layout space.
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 뱃지 오프셋을 셋팅한다.
     */
    public void setBadgeoffset(Point offset) {
        this.badgeoffset = offset;
    }

    /**
     * 뷰에 이미지를 셋팅한다
     * @param drawable 뷰 이미지
     */
    public void setImage(Drawable drawable) {

        // 뷰 셋팅
        if (imageView == null) {

            // 레이아웃 설정
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());

            // 이미지 설정
            imageView = new ImageView(getContext());
            // Later calls keep the first drawable. Index getChildCount() - 1 puts the image just
            // beneath the last child; with no children the index is -1, which appends.
            imageView.setImageDrawable(drawable);

            // 최하단 백그라운드 객체 하위에 추가하기
            addView(imageView, getChildCount() - 1, layoutParams);
        }
    }

    /**
     * 뷰에 타이틀 텍스트를 셋팅한다
     * @param title 뷰 타이틀
     */
    public void setTitle(String title, int color, float textSize) {

        // 뷰 셋팅
        if (titleView == null) {

            // 레이아웃 설정
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());

            // 타이틀 설정
            titleView = new ControlTextView(getContext(), true);
            // Later calls are ignored even with new text, color or size. Size is in raw pixels,
            // and index 0 draws the title under every other child.
            titleView.setText(title);
            titleView.setTextColor(color);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleView.setGravity(Gravity.CENTER);

            // 최하단에 추가하기
            addView(titleView, 0, layoutParams);
        }
    }

    /**
     * 타이틀 컬러를 변경한다.
     */
    public void setTitleColor(int color) {
        // Requires a prior setTitle call, since titleView is created only there.
        titleView.setTextColor(color);
    }
}
