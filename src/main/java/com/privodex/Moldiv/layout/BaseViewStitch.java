/*
 * Shows photo slots stacked in a content rectangle that scrolls vertically, with an add-photo
 * strip drawn a margin below the content. Every touch is intercepted here: the strip is
 * hit-tested, each registered slot gets a copy of the event moved into its own coordinates, and
 * single-finger events go to a gesture detector that scrolls or flings. Every change to the scroll
 * offset passes through setOffset, which keeps both coordinates between zero and a negative limit
 * built from contentRect, the view height, endMargin and the strip height. dispatchDraw applies
 * the offset, steps any running Scroller animation through scrollTo and reports the visible rect
 * to the delegate. setContentRect should run before scrolling, because the limits and the strip
 * position come from it.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Executor;
import com.privodex.util.ViewAssist;

import java.util.ArrayList;

public class BaseViewStitch extends BaseView implements StitchDelegate {

    /**
     * Gap in pixels used above the add-photo strip and again below it when computing how far the
     * content may scroll.
     */
    private static final int endMargin = 40;
    /**
     * Static, so it is shared by every instance; it is assigned in the constructor from 35 dp
     * converted to pixels and feeds every scroll limit.
     */
    private static int addPhotoButtonHeight;
    /**
     * Translucent black backgrounds for the strip in its released and pressed states.
     */
    private final int addPhotoButtonOffColor = Color.argb(70, 0, 0, 0);
    private final int addPhotoButtonOnColor = Color.argb(160, 0, 0, 0);

    protected GestureDetector gestureDetector = null;
    protected Scroller scroller = null;
    private LinearLayout addPhotoLayout = null;
    /**
     * Set when a press starts on the strip, so a release over the strip only counts as a tap if
     * the press began there.
     */
    private boolean isTouchDownInsideAddPhotoButton = false;
    private BaseViewStitchDelegate delegate = null;
    /**
     * When false, onTouchEvent only reports down and up to the delegate and does no scrolling or
     * slot forwarding.
     */
    private boolean isInteractionEnabled = true;
    /**
     * Current scroll translation added to content positions; setOffset keeps x and y at or below
     * zero and replaces this object rather than changing it, while getStitchOffset hands out the
     * live instance.
     */
    private Point offset = new Point(0, 0);
    /**
     * Only changes the lower y limit in setOffset: when false, the strip height and one margin are
     * not added to the scrollable range.
     */
    private boolean isAddPhotoButtonShow = true;

    private Rect contentRect = new Rect();
    /**
     * Width and height of contentRect, recomputed in setContentRect.
     */
    private AGSize contentSize = new AGSize(0, 0);

    private ArrayList<SlotView> slots = new ArrayList<SlotView>();

    /**
     * Cleared on the first finger down and set when a second finger lands; while set, scroll and
     * fling are ignored so pinches go to the slots.
     */
    private boolean isMultiTouch = false;

    /**
     * Controls only whether the scroll position indicator is painted in dispatchDraw.
     */
    boolean stitchLocationIndicatorVisible = true;

    public BaseViewStitch(Context context) {

        super(context);

        // 높이 설정.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, addPhotoButtonHeight = GlobalResource.getPxInt(35.0F));

        // 이미지 뷰 생성.
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(BitmapResourceManager.loadBitmap(R.drawable.collage_stitch_add));

        // Add Photo 레이아웃 디자인.
        addPhotoLayout = new LinearLayout(context);
        addPhotoLayout.setBackgroundColor(addPhotoButtonOffColor);
        addPhotoLayout.setGravity(Gravity.CENTER);
        addPhotoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addPhotoLayout.addView(imageView);

        // The strip is added as a child, but dispatchDraw also draws it itself, translated under
        // the visible content.
        addView(addPhotoLayout);

        // Scrolling 위함.
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Gesture Detector.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e1) {

                // A touch stops a running fling and re-enables the deco layer that onFling
                // disabled.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    DecoLayout.setInteractionEnabled(true);
                }

                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // While a slot is being dragged, the view itself must not scroll.
                if (SlotManager.sharedInstance().isSlotGrabbed()) {
                    return false;
                }

                // Scrolling is single-finger only; extra pointers are left to the slots.
                if (isMultiTouch) {
                    return false;
                }
                if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }

                // 스크롤 중, 슬롯 탭 차단.
                SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

                // distanceY is the previous minus the current position, so it is negated: a finger
                // moving down 10 px gives distanceY -10 and raises offset.y by 10, moving content
                // down.
                scrollBy(0, (int) -distanceY);

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (isMultiTouch) {
                    return false;
                }
                if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }

                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    DecoLayout.setInteractionEnabled(true);
                }

                // Lowest fling offset, equal to getStitchYLimit because top + height is the
                // bottom. Example: bottom 3000, view height 1000, strip 100, margin 40 gives
                // -(3000 - 1000 + 100 + 80) = -2180.
                int minY = -(contentRect.top + contentSize.height - getHeight() + addPhotoButtonHeight + (endMargin * 2));

                // x is pinned to 0 and y may run from minY up to 0; the animation is applied frame
                // by frame in dispatchDraw through scrollTo.
                scroller.fling(0, offset.y, 0, (int) velocityY, 0, 0, minY, 0);
                invalidate();

                // The deco layer stays disabled during the fling; dispatchDraw re-enables it once
                // the Scroller reports it is finished.
                DecoLayout.setInteractionEnabled(false);

                return true;
            }
        });
    }

    // y position limit.
    private float getStitchYLimit(){
        // Same bound setOffset uses when the strip is shown: the content bottom plus one margin,
        // the strip and another margin must fit in the view. Example: bottom 3000, height 1000,
        // strip 100 gives -2180.
        return -(contentRect.bottom - getHeight() + endMargin + addPhotoButtonHeight + endMargin);
    }

    private void setAddPhotoButtonSelected(boolean isSelected) {

        if (isSelected) {
            addPhotoLayout.setBackgroundColor(addPhotoButtonOnColor);
        } else {
            addPhotoLayout.setBackgroundColor(addPhotoButtonOffColor);
        }

        invalidate();
    }

    /**
     * No redraw is requested; visibility for the new slot count is decided on the next
     * dispatchDraw.
     */
    public void addSlot(SlotView slotView) {
        slots.add(slotView);
    }

    @Override
    public void animateHideAddPhotoButton() {

        // The target leaves out the strip and one margin, so the content bottom ends one margin
        // above the view bottom. Example: bottom 3000, height 1000 gives minY -2040 instead of the
        // full limit -2180.
        Point targetOffset = new Point(offset);
        int minY = -(contentRect.top + contentSize.height - getHeight() + endMargin);

        // x 관련, 스크롤 가능 범위.
        if (targetOffset.x < -contentSize.width) {
            targetOffset.x = -(contentSize.width - getWidth());
        }

        // y 관련, 스크롤 가능 범위.
        if (targetOffset.y < minY) {
            targetOffset.y = minY;
        }

        // x 관련, 스크롤 가능 범위.
        if (targetOffset.x > 0) {
            targetOffset.x = 0;
        }

        // y 관련, 스크롤 가능 범위.
        if (targetOffset.y > 0) {
            targetOffset.y = 0;
        }

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        // Only y animates, from the current offset to the clamped target over 500 ms.
        scroller.startScroll(offset.x, offset.y, 0, -(offset.y - targetOffset.y), 500);

        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        int currentOffsetX = offset.x;
        int currentOffsetY = offset.y;

        // 실제 콘텐츠 영역.
        Rect currentShowRect2 = new Rect(
                contentRect.left + currentOffsetX,
                contentRect.top + currentOffsetY,
                contentRect.left + currentOffsetX + contentSize.width,
                contentRect.top + currentOffsetY + contentSize.height
        );

        // 스티칭 뷰 위치 표시기 관련 사각 영역.
        Rect pinchRect = new Rect(0, 0, getWidth(), getHeight());

        // 스티칭 뷰 위치 표시기 관련 수치 계산.
        float endTop = contentRect.bottom - pinchRect.height() + addPhotoButtonHeight + endMargin * 2;
        // Indicator length follows the visible fraction of the content. Example: view 1000,
        // content 4000 gives rate 0.25 and a 250 px thumb; at offset -1090 with endTop 2180 the
        // rate is 0.5 and the top is (1000 - 250) * 0.5 = 375.
        float pinchHeightRate = (float) pinchRect.height() / contentSize.height;
        float pinchTopRate = (float) -offset.y / endTop;
        int pinchHeight = (int) (pinchRect.height() * pinchHeightRate);
        int pinchTop = (int) ((float) (pinchRect.height() - pinchHeight) * pinchTopRate);
        int pinchPaddingRight = 12;
        int pinchHeightPadding = 0;
        int pinchWidthPadding = 2;
        int pinchRight = getWidth() - pinchPaddingRight;
        int pinchBottom = pinchTop + pinchHeight;

        // A 10 px wide rounded strip running from 12 px to 2 px left of the right edge.
        RectF pinchRecF = new RectF(
                pinchRight,
                pinchTop,
                getWidth() - pinchWidthPadding,
                pinchBottom + pinchHeightPadding
        );

        // 스티칭 뷰 위치 표시기 그리기.
        if (stitchLocationIndicatorVisible) {
            Paint pinchPaint = new Paint();
            pinchPaint.setAntiAlias(true);
            pinchPaint.setColor(Color.BLACK);
            pinchPaint.setStyle(Paint.Style.FILL);
            pinchPaint.setAlpha(100);
            canvas.drawRoundRect(pinchRecF, 5, 5, pinchPaint);
        }

        // 실제 콘텐츠 영역 -> 내부 영역으로.
        pinchRect.offset(-currentOffsetX, -currentOffsetY);

        // 각 슬롯의 현재 화면에 표시되는 영역 설정.
        for (SlotView slotView : slots) {
            slotView.setCurrentShowRect(pinchRect);
        }

        // 콘텐츠 영역으로 잘라 배경과 자식 뷰를 오프셋만큼 이동하여 그림.
        canvas.save();
        // The clip keeps the background and children inside the visible content. setMatrix
        // replaces the canvas transform with a pure translation by the offset, so children draw
        // scrolled; restore brings the earlier state back.
        canvas.clipRect(currentShowRect2);
        {

            drawBackground(canvas);

            Matrix matrix = new Matrix();
            matrix.postTranslate(currentOffsetX, currentOffsetY);
            canvas.setMatrix(matrix);

            super.dispatchDraw(canvas);
        }
        canvas.restore();

        // 슬롯 유무에 따라 표시 여부 결정.
        if (slots.size() == 0) {
            setVisibility(View.INVISIBLE);
            addPhotoLayout.setVisibility(View.INVISIBLE);
        } else if (getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
            addPhotoLayout.setVisibility(View.VISIBLE);
        }

        // 슬롯 없을 경우, 건너뜀.
        if (slots.size() != 0) {

            // 콘텐츠 아래에 Add Photo 버튼 그리기.
            canvas.save();
            {
                // The strip follows the scrolled content and is placed one margin below its
                // visible bottom edge.
                canvas.translate(currentShowRect2.left, currentShowRect2.bottom + endMargin);
                addPhotoLayout.draw(canvas);
            }
            canvas.restore();
        }

        if (delegate != null) {
            // The delegate gets the live offset object, not a copy.
            delegate.onScrolling(offset, currentShowRect2);
        }

        // 스크롤 애니메이션 준비.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            return;
        }

        // 스크롤 애니메이션 용 버그 픽스.
        DecoLayout.setInteractionEnabled(true);
    }

    @Override
    public void drawBackground(Canvas canvas) {

        // Origin of the content in view coordinates; the fill is drawn from 0,0 after this
        // translation.
        int offsetX = contentRect.left + offset.x;
        int offsetY = contentRect.top + offset.y;
        Rect rect = new Rect(0, 0, contentSize.width, contentSize.height);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);

        switch (bgType) {
            // For Color, bgInfo holds the color integer as a decimal string.
            case Color:
                paint.setColor(Integer.parseInt((String) bgInfo));
                break;

            case Pattern: {
                Bitmap image = (Bitmap) bgInfo;

                // The algebra reduces to imageScale = content width / 1200, whatever the image
                // width. Example: content width 600 draws the pattern tiles at half size.
                float halfSize = 1200f;
                float scaleRatio = halfSize / image.getWidth();
                float imageTargetSize = rect.width() / scaleRatio;
                float imageScale = imageTargetSize / image.getWidth();

                Bitmap newImage = ImageEngine.resizeByRatio(image, imageScale);

                paint.setShader(new BitmapShader(newImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                break;
            }

            case Image: {
                Bitmap image = (Bitmap) bgInfo;

                // The image is scaled to the content width, clamped sideways and repeated
                // vertically down the long content.
                float imageWidth = image.getWidth();
                float rectWidth = rect.width();
                float scaleRatio = rectWidth / imageWidth;

                Bitmap newImage = ImageEngine.resizeByRatio(image, scaleRatio);

                paint.setShader(new BitmapShader(newImage, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
                break;
            }
        }

        canvas.save();
        {
            Matrix matrix = new Matrix();
            matrix.setTranslate(offsetX, offsetY);

            canvas.concat(matrix);

            canvas.drawRect(rect, paint);
        }
        canvas.restore();
    }

    @Override
    public void drawBackgroundForKitkat(Canvas canvas) {

        // Same placement as drawBackground, but the pattern is drawn unscaled and the Image case
        // is filled with plain white.
        int offsetX = contentRect.left + offset.x;
        int offsetY = contentRect.top + offset.y;
        Rect rect = new Rect(0, 0, contentSize.width, contentSize.height);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);

        switch (bgType) {
            case Color:
                paint.setColor(Integer.parseInt((String) bgInfo));
                break;

            case Pattern: {
                Bitmap image = (Bitmap) bgInfo;
                paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                break;
            }

            case Image: {
                paint.setColor(Color.WHITE);
                break;
            }
        }

        canvas.save();
        {
            Matrix matrix = new Matrix();
            matrix.setTranslate(offsetX, offsetY);

            canvas.concat(matrix);

            canvas.drawRect(rect, paint);
        }
        canvas.restore();
    }

    /**
     * Returns a copy, unlike getContentSize, which returns the stored object.
     */
    public Rect getContentRect() {
        return new Rect(contentRect);
    }

    public AGSize getContentSize() {
        return contentSize;
    }

    /**
     * Whole content rectangle in view coordinates, not limited to the view bounds.
     */
    @Override
    public Rect getDecoClippingRect() {

        int offsetX = contentRect.left + offset.x;
        int offsetY = contentRect.top + offset.y;

        return new Rect(
                offsetX,
                offsetY,
                contentSize.width + offsetX,
                contentSize.height + offsetY
        );
    }

    @Override
    public Rect getInnerArea() {

        int currentOffsetX = offset.x;
        int currentOffsetY = offset.y;

        // 화면에 보이는 콘텐츠 영역.
        Rect innerArea = new Rect(
                contentRect.left + currentOffsetX,
                contentRect.top + currentOffsetY,
                contentRect.left + currentOffsetX + contentSize.width,
                contentRect.top + currentOffsetY + contentSize.height
        );

        // If the content and view do not overlap, Rect.intersect leaves innerArea unchanged and
        // returns false, so the full shifted content rect is returned.
        innerArea.intersect(new Rect(0, 0, getWidth(), getHeight()));

        return innerArea;
    }

    /**
     * Copy of the offset; getStitchOffset below returns the live instance that setOffset replaces.
     */
    public Point getOffset() {
        return new Point(offset);
    }

    @Override
    public Point getStitchOffset() {
        return offset;
    }

    @Override
    public int getStitchOffsetY() {
        return offset.y;
    }

    /**
     * Offset as a fraction of the lower limit: 0 at the top, 1 at the limit. Example: -1090 /
     * -2180 = 0.5.
     */
    @Override
    public float getStitchRelativeOffsetY() {
        float yLimit = getStitchYLimit();

        return offset.y / yLimit;
    }

    @Override
    public float getStitchRelativeOffsetY2() {
        // Content top on screen divided by content height; it becomes negative once the top
        // scrolls above the view.
        return (float) (contentRect.top + offset.y) / contentSize.height;
    }

    @Override
    public Rect getStitchShowingRect() {
        int offsetX = contentRect.left + offset.x;
        int offsetY = contentRect.top + offset.y;

        Rect rect = new Rect(
                offsetX,
                offsetY,
                contentSize.width + offsetX,
                contentSize.height + offsetY
        );
        // The visible part of the content is then shifted back by the offset, giving it in the
        // same unscrolled coordinates as contentRect.
        rect.intersect(new Rect(0, 0, getWidth(), getHeight()));

        rect.left = rect.left - offset.x;
        rect.right = rect.right - offset.x;
        rect.top = rect.top - offset.y;
        rect.bottom = rect.bottom - offset.y;

        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get touches directly; onTouchEvent forwards adjusted copies to the slots.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isInteractionEnabled) {
            // getAction is compared without masking, so only the first pointer's down and up reach
            // the delegate.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (delegate != null) {
                    delegate.onTouchDownOnBase();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (delegate != null) {
                    delegate.onTouchUpOnBase();
                }
            }

            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;

                // 멀티 터치 결과 도출 전이므로 슬롯에 우선 차단.
                SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
                SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;

                // 멀티터치로 판명났을 때, 슬롯으로 차단되었던 제스처 처리 해제.
                SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);

                break;
            case MotionEvent.ACTION_UP:

                // 터치 해제.
                SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);

                break;
        }

        // Add Photo 버튼 눌림 판정.
        Rect addPhotoButtonFrame = new Rect();
        // The screen position minus the offset and the top cutout and window insets is compared
        // with the strip frame set in setContentRect, which is in unscrolled coordinates.
        int eventX = (int) (event.getRawX() - offset.x);
        int eventY = (int) (event.getRawY() - offset.y - GlobalFeature.getCutoutInsetTop() - GlobalFeature.getWindowInsetTop());
        addPhotoButtonFrame.left = (int) addPhotoLayout.getX();
        addPhotoButtonFrame.top = (int) addPhotoLayout.getY();
        addPhotoButtonFrame.right = (int) addPhotoLayout.getX() + addPhotoLayout.getWidth();
        addPhotoButtonFrame.bottom = (int) addPhotoLayout.getY() + addPhotoLayout.getHeight();

        // Add Photo 버튼 터치 리스너.
        if (addPhotoButtonFrame.contains(eventX, eventY)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAddPhotoButtonSelected(true);
                isTouchDownInsideAddPhotoButton = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && isTouchDownInsideAddPhotoButton) {
                setAddPhotoButtonSelected(false);

                invalidate();

                if (this.delegate != null) {
                    // Point 3 px above the centre of the strip's top edge, in view coordinates
                    // after scrolling.
                    Point position = new Point(addPhotoButtonFrame.centerX() + offset.x, addPhotoButtonFrame.top + offset.y - 3);
                    this.delegate.addPhotoButtonOn(position);
                }
            }
        } else {
            // Moving off the strip cancels the pressed look and the pending tap.
            if (isTouchDownInsideAddPhotoButton) {
                setAddPhotoButtonSelected(false);
                isTouchDownInsideAddPhotoButton = false;
            }
        }

        // 슬롯 + 제스처 처리.
        for (SlotView slotInstance : slots) {

            // 이벤트 좌표 보정하여 처리.
            MotionEvent newEvent = MotionEvent.obtain(event);
            // Each slot gets its own copy, moved by minus its window position and minus the scroll
            // offset; the copy is recycled after use.
            Point slotLocationOnWindow = ViewAssist.getViewLocationInWindow(slotInstance);

            Matrix matrix = new Matrix();
            matrix.postTranslate(-slotLocationOnWindow.x - offset.x, -slotLocationOnWindow.y - offset.y);
            newEvent.transform(matrix);
            slotInstance.onTouchEvent(newEvent);
            newEvent.recycle();
        }

        // 스크롤 관련.
        if (!isMultiTouch) {
            // Multi-touch events are kept from the gesture detector, so a pinch never scrolls the
            // view.
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public void refreshOffset() {
        setOffset(offset);
    }

    @Override
    public void refreshStitchView() {
        invalidate();
    }

    @Override
    public Point requestScrollBy(Point distance) {

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        // Clamps to the full limit, including the strip whatever isAddPhotoButtonShow is, and
        // returns the distance actually applied. Example: offset -2100, request -200, limit -2180
        // gives target -2180 and returns -80.
        Point currentOffset = new Point(offset.x + distance.x, offset.y + distance.y);
        float yLimit = getStitchYLimit();

        // x 관련, 스크롤 가능 범위.
        if (currentOffset.x < -contentSize.width) {
            currentOffset.x = -(contentSize.width - getWidth());
        }

        // y 관련, 스크롤 가능 범위.
        if (currentOffset.y < yLimit) {
            currentOffset.y = (int) yLimit;
        }

        // x 관련, 스크롤 가능 범위.
        if (currentOffset.x > 0) {
            currentOffset.x = 0;
        }

        // y 관련, 스크롤 가능 범위.
        if (currentOffset.y > 0) {
            currentOffset.y = 0;
        }

        Point realDistance = new Point(
                currentOffset.x - offset.x,
                currentOffset.y - offset.y
        );

        // 요청 결과.
        scrollBy(realDistance.x, realDistance.y);

        return realDistance;
    }

    @Override
    public void requestShowPopupMenuAt(SlotView slot) {
        if (this.delegate != null) {
            this.delegate.requestShowPopupMenuAt(slot);
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {

        // Replaces View scrolling: only the offset changes, clamped by setOffset, and a redraw is
        // requested.
        Point result = new Point(offset.x + dx, offset.y + dy);

        setOffset(result);

        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {

        Point result = new Point(x, y);

        setOffset(result);

        invalidate();
    }

    @Override
    public void setAddPhotoButtonShow(boolean isShow) {
        isAddPhotoButtonShow = isShow;
    }

    public void setContentRect(Rect rect) {

        // The strip is placed one margin below the content and sized to the content width; the
        // current offset is not re-clamped here.
        contentRect.set(rect);
        contentSize = new AGSize(contentRect.width(), contentRect.height());

        addPhotoLayout.setX(contentRect.left);
        addPhotoLayout.setY(contentRect.bottom + endMargin);
        addPhotoLayout.getLayoutParams().width = contentSize.width;
    }

    public void setDelegate(BaseViewStitchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setInteractionEnabled(boolean isEnabled) {
        isInteractionEnabled = isEnabled;
    }

    /**
     * The given point is changed in place and kept as the new offset, so refreshOffset can pass
     * the current offset to re-clamp it.
     */
    public void setOffset(Point point) {

        int bottomMargin = endMargin;
        // Example: bottom 3000, height 1000, margin 40 gives -2040, then -2180 once the 100 px
        // strip and another margin are added.
        int minY = -(contentRect.bottom - getHeight() + bottomMargin);

        if (isAddPhotoButtonShow) {
            minY -= addPhotoButtonHeight + endMargin;
        }

        // x 관련, 스크롤 가능 범위.
        if (point.x < -contentSize.width) {
            // Example: content width 1000, view width 800, x -1200 becomes -200.
            point.x = -(contentSize.width - getWidth());
        }

        // y 관련, 스크롤 가능 범위.
        if (point.y < minY) {
            point.y = minY;
        }

        // x 관련, 스크롤 가능 범위.
        if (point.x > 0) {
            point.x = 0;
        }

        // y 관련, 스크롤 가능 범위.
        if (point.y > 0) {
            point.y = 0;
        }

        // 적용.
        offset = point;
    }

    @Override
    public void setStitchLocationIndicatorVisible(boolean visible){
        stitchLocationIndicatorVisible = visible;
    }

    @Override
    public void setStitchOffsetY(int y) {
        setOffset(new Point(offset.x, y));
    }

    @Override
    public void setStitchRelativeOffsetY(float y) {
        float yLimit = getStitchYLimit();

        // Inverse of getStitchRelativeOffsetY: 0.5 with limit -2180 sets y to -1090.
        setOffset(new Point(offset.x, (int) (yLimit * y)));
    }

    @Override
    public void stitchRemoveSlot(SlotView slotView) {
        slots.remove(slotView);
    }

    @Override
    public void stitchScrollTo(float y, final int duration, final Executor completion) {
        stitchScrollTo(y, duration, completion, true);
    }

    @Override
    public void stitchScrollTo(final float y, final int duration, final Executor completion, final boolean touchBlock) {

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        if (touchBlock && EditActivity.globalAccess != null) {
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
        }

        Common.isAnimationWorking = true;

        // Animates y from the current offset to the target over the given duration; dispatchDraw
        // applies each step.
        scroller.startScroll(offset.x, offset.y, 0, (int) (y - offset.y), duration);

        invalidate();

        // Cleanup runs on a timer of duration plus 100 ms, not when the Scroller finishes: the
        // flag is cleared, the completion runs, and touches are unblocked if they were blocked.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Common.isAnimationWorking = false;

                if (completion != null) {
                    completion.execute();
                }

                if (touchBlock && EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                }
            }
        }.sendEmptyMessageDelayed(0, duration + 100);
    }

    @Override
    public void stitchScrollToLast(final int duration, final Executor completion) {
        // Scrolls to the lowest offset, where the add-photo strip and its margins are fully
        // visible.
        stitchScrollTo(getStitchYLimit(), duration, completion);
    }

    /**
     * Callbacks for the owner: raw down and up while interaction is off, taps on the add-photo
     * strip with an anchor point, popup menu requests from slots, and the offset and visible
     * content rect on every draw.
     */
    public interface BaseViewStitchDelegate {

        public void onTouchDownOnBase();
        public void onTouchUpOnBase();
        public void addPhotoButtonOn(Point position);
        public void requestShowPopupMenuAt(SlotView targetSlot);
        public void onScrolling(Point offset, Rect currentShowRect);
    }
}
