package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.others.Util;

import java.util.Random;

public class DecoControlView extends View {
	
	//////////////////////////////////////////////////////
	//###### 비트맵 스티커, 텍스트 스티커 분기문구 시작 ######
	//////////////////////////////////////////////////////
	
	public static final int TEXT_ITEM = 100;
	public static final int STAMP_ITEM = 200;
	public static final int COLLAGE_ITEM = 300;

	//////////////////////////////////////////////////////
	//###### 비트맵 스티커, 텍스트 스티커 분기문구  종료 ######
	//////////////////////////////////////////////////////
	
	
	public int viewW, viewH;		// view size value
	
	
	public Drawable deco_stamp; 	// 리소스
	private static Random randomGenerator; // random 값을 위한 인스턴스변수

	//create 'paint' class for drawing stamp line
	protected Paint line_paint = new Paint(); // 도형 테두리를 그리기 위한 Paint 객체

	//middle x,y position and angle in screen Frame mode
	protected float frameX = -1.0f, frameY = -1.0f; // Canvas 상의 좌표값 (프레임 모드)
	protected float collageX = -1.0f, collageY = -1.0f; // Canvas 상의 좌표값 (콜라주 모드)
	protected float stitchX = -1.0f, stitchY = -1.0f; // Canvas 상의 좌표값 (스티치 모드)

	// 0.0 ~ 1.0%의 범위로 설정된 각 모드별 좌표값
	private PointF positionRatioFrame = new PointF(); // 프레임 모드 좌표값
	private PointF positionRatioCollage = new PointF(); // 콜라주 모드 좌표값
	
	
	protected float frameAngle; // 프레임 모드 회전 각
	protected float collageAngle; 
	protected float stitchAngle;
	
	//   각 모드별 크기 비율 
	protected float frameScale = 1.0f; 
	protected float collageScale = 1.0f;
	protected float stitchScale = 1.0f;
	
	// 최소, 최대 크기 비율
	protected float MIN_SCALE = 0.30f; // item의 minimum size value
	protected float MAX_SCALE = 5.00f; // item의 maximum size value
	
	public int item_type;	//text item: 100 / stamp ( photo ): 200
	
	// 반전 여부
	protected float flip = 1.0f; // 1.0: 변동없음  / -1.0: x축 반전  	

	/**
	 * This is the clip rect left at stitch placement, the baseline for the horizontal shift in
	 * setConfigurationChange.
	 */
	private float savedClipRectLeft;

	/** set real stamp width, height */
	protected int  itemW, itemH;
	
	/**
	 * -999 marks "no long touch in progress".
	 */
	protected float startX = -999.0f, startY = -999.0f; // for long Touch

	// drawable line alpha value
	protected int remove_alpha = 255; // 테두리 라인 알파 값

	// remove drawable scale value
	protected float remove_scale = 1.0f; // 클리어 이펙트 비율 값

	/** view is setted or not */
	public boolean isViewSet;

	//moving anim value 
	protected int slotKey;

	/** draw border and button or not */
	public boolean drawFlag; // 테두리 라인 및 회전, 크기조절 버튼이 그려지는지 여부
	
	/** draw visible button size */
	protected float buttonW; // 회전, 크기조절 버튼 크기
	
	/** draw line rect */
	protected Rect item_rect, item_line_rect; // 그려지는 도형의 직사각형
	
	protected Drawable button;
	protected Bitmap size_button; // decoitem의 회전,확대 버튼을 위한 비트맵
	protected Context context; // context value 

	// stamp scroll animation 완료 후 line view를 fade out 하기 위한 핸들러
	private final Handler fadeout_line_handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message lowers alpha by 10, so from 255 it takes 26 steps (255, 245, ... 5,
			// then -5 clamped to 0). Only the step that clamps hides the border and clears the
			// selection. The next message sees 0 and stops the chain.
			if (remove_alpha > 0) {
				remove_alpha -= 10;
				if (remove_alpha < 0) {
					remove_alpha = 0;
					drawFlag = false;
					isStampClick = false;
				}
				invalidate();
				fadeout_line_handler.sendEmptyMessage(0);
			}
		}
	};

	//after scroll animation, posting default gallery animation
	// 클리어 이펙트를 실행하기 위한 핸들러
	public final Handler remove_scale_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (remove_scale > 0) {
				// Each message shrinks the item by 5%, so after 14 messages it is drawn at about
				// half size (0.95^14 ≈ 0.49).
				remove_scale *= 0.95f;
				if (remove_scale < Float.MIN_NORMAL)
					remove_scale = 0;
				invalidate();
				remove_scale_handler.sendEmptyMessage(0);
			} else {
				invalidate();
			}
		}
	};

	// 테두리선이 보여지는지 여부
	public boolean isStampClick; // decoitem 선택 여부

	public boolean isVertical;

	/**
	 * temple Constructor
	 * @param context context value
	 */
	public DecoControlView(Context context) {
		super(context);
	}

	/**
	 * Loading spot Constructor
	 * @param context context value
	 * @param text_flag 텍스트 스티커 여부
	 * @param viewW view width
	 * @param viewH view height
	 * @param deco_stamp resource bitmap
	 */
	public DecoControlView(Context context, int text_flag, int viewW, int viewH, Drawable deco_stamp) {
		super(context);

		this.context = context;
		this.item_type = text_flag;

		// Non-text items must be BitmapDrawable, or the cast throws ClassCastException.
		if (text_flag != DecoControlView.TEXT_ITEM) { // stamp item
			((BitmapDrawable) deco_stamp).setAntiAlias(true); // 크기 변경 시 Drawable의 안티 에일리어스를 실행하게 합니다.
		}

		this.deco_stamp = deco_stamp;

		setBasicSetting(viewW, viewH, false);
	}

	/**
	 * 스티커 컨트롤 뷰 생성자
	 * @param context context value
	 * @param text_flag 텍스트 스티커 여부
	 * @param deco_stamp resource bitmap
	 */
	public DecoControlView(Context context, int text_flag, Drawable deco_stamp) {
		super(context);

		this.context = context;
		this.item_type = text_flag;

		if (text_flag != DecoControlView.TEXT_ITEM) { // stamp item
			((BitmapDrawable) deco_stamp).setAntiAlias(true); // 크기 변경 시 Drawable의 안티 에일리어스를 실행하게 합니다.
		}

		this.deco_stamp = deco_stamp;

		// Nothing is drawn until setBasicSetting has run.
		isViewSet = false;
	}

	/**
	 * 스티커가 삭제되어야 할 상태를 반환합니다. (스티커 중심이 뷰 아래로 벗어난 경우)
	 * @return boolean value(삭제되어야 할 상태 true || false)
	 */
	public boolean checkRemove() {
		// The item counts as removable only when its centre has moved below the view height.
		if (item_rect.centerY() > viewH) {
			return true;
		}
		
		return false;
	}

	/** 스티커 터치 상태를 체크합니다. */
	public TouchStatus checkTouch(float x, float y) {
		return TouchStatus.NONE;
	}

	public static enum TouchStatus {
		NONE,
		STAMP,
		SCALE,
		EDIT,
		VERTICAL,
		CLEAR,
		CANCEL
	}

	/**
	 * @return random int
	 */
	private static int randomInt(int range) {
		// The generator is created on first use, seeded from the current time.
		if (randomGenerator == null) {
			Time now = new Time();
			now.setToNow();
			randomGenerator = new Random(now.toMillis(false));
		}
		// range must be positive, or nextInt throws IllegalArgumentException.
		return randomGenerator.nextInt(range);
	}

	/** 스티커 리소스와 버튼 비트맵을 해제합니다. */
	public void dispose() {
		// Afterwards onDraw returns early, because isViewSet is false and deco_stamp is null.
		isViewSet = false;
		drawFlag = false;

		if (deco_stamp != null) {
			((BitmapDrawable) deco_stamp).getBitmap().recycle();
			deco_stamp = null;
		}

		if (size_button != null) {
			size_button.recycle();
			size_button = null;
		}
	}
	
	// M : S : setBasicSetting : Decoitem view constructor에서 setting 되어야 할 값들을 다 세팅
	/**
	 * set basic view setting (constructor)
	 * @param viewW view width
	 * @param viewH view height
	 */
	public void setBasicSetting(int viewW, int viewH, boolean isAcceptRatio) {
		
		// The order matters. The item size is needed for the half sizes, the rects must exist
		// before setStampPosition and setStartDistanceAndAngle, and isViewSet is set last so
		// onDraw never sees partial state.
		this.viewW = viewW;
		this.viewH = viewH;

		/** set real item width, height */
		setItemSize();
		
		///// M : M : set default position ///// 
		setDefaultPosition(isAcceptRatio);
		
		// decoitem rect setting 
		float half_w = getHalfStampW();
		float half_h = getHalfStampH();

		deco_stamp.setBounds((int) (getStampX() - half_w), (int) (getStampY() - half_h), (int) (getStampX() + half_w), (int) (getStampY() + half_h));
		
		/** decoitem rect setting*/
		//set rectangles
		item_rect = new Rect();
		item_line_rect = new Rect();
		
		/** 선 위치 및 회전, 확대 버튼 위치 설정 */
		
		setStampPosition();

		//paint the line
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setAntiAlias(true);

		//setting for scale and rotation button
		size_button = BitmapFactory.decodeResource(getResources(), R.drawable.preview_scale);
		button = new BitmapDrawable(getResources(), size_button);
		
		buttonW = (int) GlobalResource.getDimension("action_deco_sub_button_size");
		
		/** 스티커 회전, 확대 및 스티커 이동시 필요한 각도조절, 확대조절을 계산하기 위한 값 계산 및 설정 */
		setStartDistanceAndAngle();

		// PSM : 스티커 view setting 완료 
		isViewSet = true;
		
		invalidate();

	}

	/** configruation이 변하였을 때 실행합니다. */
	public void setConfigurationChange() {

		// tablet이 아니라면 그냥 return합니다.
		if (!GlobalFeature.getScreenType().isTablet()) {
			return;
		}

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		Rect rect = new Rect(DecoParentLayout.clipRect);

		if (type == LayoutType.Stitch) {
			// Stitch items are absolute, so only the horizontal shift of the clip rect is applied.
			// With a saved left of 100, a new left of 160 and x 300, x becomes 360. The new left
			// is then the baseline for the next change.
			float tempX = stitchX + rect.left - savedClipRectLeft;
			float tempY = stitchY;
			savedClipRectLeft = DecoParentLayout.clipRect.left;

			setStampXY(tempX, tempY);
			setLineRect();
			invalidate();
			return;
		}

		PointF positionRatio = getPositionRatioValues();

		// Other layouts rebuild the absolute position from the stored 0..1 ratio. Ratio 0.5 with
		// width 800 and left 40 gives 440.
		float tempX = (rect.width() * positionRatio.x) + rect.left;
		float tempY = (rect.height() * positionRatio.y) + rect.top;
		setStampXY(tempX, tempY);
		setLineRect();
		invalidate();
	}
	
	/**
	 * decoitem draw stamp
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isViewSet || deco_stamp == null) {
			return;
		}

		////////////////////////////////////////////////
		////// M : M : draw stamp  ////// 
		///////////////////////////////////////////////
		
		canvas.save(); // 도형의 위치를 변경한 후 다른 View영역(다른 액션)에 영향을 미치지 않게 하기 위한 메소드
		float scale = getScale();
			
		if (GlobalFeature.getScreenType().isTablet()) {
			scale = scale * DecoParentLayout.getCurrentConfigurationRatio();
		}

		float angle = getAngle();
			
		// A flip of -1 mirrors around the item centre. The angle is multiplied by flip too,
		// because a mirrored canvas turns the other way. That way the stamp still looks rotated by
		// the plain angle, which is the angle the border below uses.
		canvas.scale(flip * scale * remove_scale, scale * remove_scale, item_rect.centerX(), item_rect.centerY()); // dx, dy를 기준으로 현재의 Canvas에 단위 크기를 변경
		// The stamp's scale is applied by the canvas here, so item_rect stays at the unscaled item
		// size; only item_line_rect (setLineRect) carries the scale.
		canvas.rotate(flip * angle, item_rect.centerX(), item_rect.centerY()); // 현재의 캔버스를 degrees 각도만큼 회전
		
		deco_stamp.setBounds(item_rect); // 해당 도형의 위치와 크기 설정
		deco_stamp.draw(canvas); // 도형 그리기
		
		canvas.restore();
			
		
		////////////////////////////////////////////////
		////// M : E : draw stamp  ////// 
		///////////////////////////////////////////////
			
		////////////////////////////////////////////////
		////// M : S :  draw lines if drawFlag is true ////// 
		///////////////////////////////////////////////
						
		// M : S :  line draw 
		if (drawFlag) {
			canvas.save();
			
			// Only rotation is applied for the border and button, so the button keeps its size at
			// any item scale, while the border gets the scale from setLineRect.
			canvas.rotate(angle, item_rect.centerX(), item_rect.centerY()); // 현재의 캔버스를 degrees 각도만큼 회전
				
			setLineRect();
			

			if (item_type != COLLAGE_ITEM) {

				// The 6px stroke is drawn first and the 5px white stroke over it, leaving a thin
				// outer edge. At remove_alpha 255 that edge is black (255 - 255 = 0), and it turns
				// lighter as the lines fade.
				line_paint.setStrokeWidth(6);
				// 테두리 굵기 
				line_paint.setARGB(remove_alpha, 255 - remove_alpha, 255 - remove_alpha, 255- remove_alpha); // 테두리 라인 알파 값
				canvas.drawRect(item_line_rect, line_paint); // 도형의 위치와 크기를 설정한 후 테두리 선을 그리기
				
				line_paint.setStrokeWidth(5);
				line_paint.setARGB(remove_alpha, 255, 255, 255);
				canvas.drawRect(item_line_rect, line_paint);
			
			}

			// draw  Scale and rotation button
			// 버튼 이미지 Size 및 위치 세팅 
			button.setAlpha(remove_alpha); // setting alpha value about drawable drawn
			// The button is centred on the top-right corner of the border, the same corner
			// setStartDistanceAndAngle measures from.
			int w = (int) buttonW;
			int buttonTop = item_line_rect.top - w / 2;
			int buttonLeft = item_line_rect.right - w / 2;
			button.setBounds(buttonLeft, buttonTop, buttonLeft + w, buttonTop + w);
			button.draw(canvas);
			canvas.restore(); 
		}

		////////////////////////////////////////////////
		////// M : E :  draw lines if drawFlag is true ////// 
		///////////////////////////////////////////////
			
	}

	
	// DecoControl View의 가로,세로 값을 멤버변수(viewW , viewH)에 저장
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// These replace the sizes given to setBasicSetting; checkRemove and the stitch placement
		// read them.
		viewW = w;
		viewH = h;
		
	}

	/** long touch 시작 좌표 초기화 */
	public void resetLongTouchValues() {
		startX = -999.0f;
		startY = -999.0f;
	}

	/** stamp rotate setting */
	public void rotate_move(float x, float y) {

		// 현재 user가 선택한 stamp의 중심 좌표 계산
		float centerX = item_rect.centerX();
		float centerY = item_rect.centerY();
		
		centerY -= y;
		centerX -= x;
			
		// 역탄젠트(tan^-1,x) 함수를 이용한 해당 스티커의 최종 터치 지점별 라디안 각 산출.
		float degre = (float) Math.toDegrees((float) Math.atan2(centerY, centerX));
		// Subtracting startAngle makes a drag that begins at the unrotated top-right corner give
		// angle 0. The vector runs from touch to centre, the same direction
		// setStartDistanceAndAngle uses.
		setAngle(degre - startAngle);

		centerX = Math.abs(centerX);
		centerY = Math.abs(centerY);
		
		// 반지름을 구하기 위한 식
		float distance = (float) Math.sqrt((centerX * centerX) + (centerY * centerY));
		
		// Scale is absolute, not relative to the previous scale: touch distance over the corner
		// distance. With a start distance of 100, dragging to 150 gives 1.5, and dragging to 20
		// gives 0.2, which setScale raises to 0.3.
		float scale = distance / getStartDistance();

		setScale(scale);
			
		invalidate();
	}
		
	/** stamp scroll setting */
	public void scrollBy(float dx, float dy) {
		
		setStampXY(getStampX() + dx, getStampY() + dy);
		setStampPosition();
			
		invalidate();
	}

	public void scrollBy(MotionEvent event) {
	}

	/** stamp scroll setting for stitch mode */
	public void scrollByForStitch(Rect tempRect) {
		setStampPosition();
		invalidate();
	}

	/**
	 * 영상 반전 
	 */
	public void setFlip() {
		flip *= -1.0f;
	}

	/**
	 * 영상 반전 
	 * @param flip 1.0: 변동없음  / -1.0: x축 변동 
	 */
	public void setFlip(float flip) {
		this.flip = flip;
	}

	/**
	 * rotate angle
	 * @param angle assign angle value
	 */
	public void setAngle(float angle) {
		
		// Position, angle and scale are kept separately per layout type, so switching layout
		// brings back the item's state in that layout. Any type other than Collage or Stitch uses
		// the frame values.
		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			collageAngle = angle;
		} else if (type == LayoutType.Stitch) {
			stitchAngle = angle;
		} else {
			frameAngle = angle;
		}
	}

	public float getAngle() {

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			return collageAngle;
		} else if (type == LayoutType.Stitch) {
			return stitchAngle;
		}

		return frameAngle;
	}

	/**
	 * stamp view의 현재 Scale값을 반환합니다.
	 * 
	 * @return float value
	 */
	public float getScale() {

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			return collageScale;
		} else if (type == LayoutType.Stitch) {
			return stitchScale;
		}

		return frameScale;

	}

	/**
	 * set current scale ratio value
	 * @param scale_value assign scale ratio value
	 */
	public void setScale(float scale_value) {
		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();

		// Scale is always clamped to MIN_SCALE..MAX_SCALE (0.3..5.0) before it is stored.
		if (scale_value < MIN_SCALE) {
			scale_value = MIN_SCALE;
		} else if (scale_value > MAX_SCALE) {
			scale_value = MAX_SCALE;
		}

		if (type == LayoutType.Collage) {
			collageScale = scale_value;
		} else if (type == LayoutType.Stitch) {
			stitchScale = scale_value;
		} else {
			frameScale = scale_value;
		}
	}

	/**
	 * set current x , y position value of item
	 * @param x view center x position
	 * @param y view center y position
	 */
	public void setStampXY(float x, float y) {

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			collageX = x;
			collageY = y;
		} else if (type == LayoutType.Stitch) {
			stitchX = x;
			stitchY = y;
		} else {
			frameX = x;
			frameY = y;
		}

		setStampPosition();
	}

	/**
	 * 현재 right expanding button을 klick 한 touch point와 decoItem center point 와의 거리(direction ignored)를 반환합니다.
	 * @return return distance between touch point and decoItem center point 
	 */
	public float getStartDistance() {
		// On tablets the drawing scale is multiplied by the configuration ratio, so the reference
		// distance is scaled the same way to keep the rotate_move ratio consistent.
		if (GlobalFeature.getScreenType().isTablet()) {
			return originalStartDistance * DecoParentLayout.getCurrentConfigurationRatio();
		}

		return originalStartDistance;
	}

	/**
	 * set start angle , distance value between touch point and center point, rotation button and center point 
	 */
	protected void setStartDistanceAndAngle() {
		
		// stamp가 라운딩된 각도 계산
		float radian = (float) Math.atan2(item_rect.centerY() - item_rect.top, item_rect.centerX() - item_rect.right); // atan 함수로 tan값을 구한다.
		// The angle and distance are taken from the centre to the top-right corner of the unscaled
		// item_rect. This is where the scale and rotate button sits.
		this.startAngle = (float) Math.toDegrees(radian); // Radian값을 angle값으로 변환

		// 기존 distance 계산 
		float dx = Math.abs(item_rect.centerY() - item_rect.top);
		float dy = Math.abs(item_rect.centerX() - item_rect.right);
		// This is the half diagonal. For a 200x100 rect it is sqrt(100² + 50²) ≈ 111.8.
		originalStartDistance = (float) Math.sqrt((dx * dx) + (dy * dy)); // 제곱근 산수식
		
	}

	/** resize bigger than small assistant button */
	protected void setItemSize() {

		// The shorter side is sized to 100dp, or to its own intrinsic pixel count if that is
		// smaller. Then the longer side is capped to the clip rect.
		if (deco_stamp.getIntrinsicHeight() > deco_stamp.getIntrinsicWidth()) { // 원본이미지의 높이가 폭보다 큰 경우 = 세로로 긴 이미지
			/////////////////////////////////////////

			int max_size = 100; // unit dp

			if (Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight()) <= max_size) {
				max_size = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());
			}

			// For example, a 300x600 image at density 2 gets 200px / 300, so it becomes 200x400.
			float ratio = (Util.changeDipToPixels(context, max_size)) / deco_stamp.getIntrinsicWidth();

			itemW = (int) (ratio * deco_stamp.getIntrinsicWidth());
			itemH = (int) (ratio * deco_stamp.getIntrinsicHeight());

			//over height ratio
			//////////////////////////////
			float maxHeight = DecoParentLayout.clipRect.height();

			if (itemH > maxHeight) {
				ratio = maxHeight / itemH;
				itemW *= ratio;
				itemH = (int) maxHeight;
			}
			//////////////////////////////

			return;
		}

		///////////////////////////////////
		int max_size = 100; // unit dp

		if (Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight()) <= max_size) {
			max_size = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());
		}

		// For example, an 80x40 image caps max_size to 40. At density 2 that is 80px / 40 = 2, so
		// it becomes 160x80.
		float ratio = (Util.changeDipToPixels(context, max_size)) / deco_stamp.getIntrinsicHeight();

		itemW = (int) (ratio * deco_stamp.getIntrinsicWidth());
		itemH = (int) (ratio * deco_stamp.getIntrinsicHeight());

		float maxWidth = DecoParentLayout.clipRect.width();

		//bigger than max size
		if (itemW > maxWidth) {
			ratio = maxWidth / itemW;
			itemW = (int) (maxWidth);
			itemH *= ratio;
		}
	}

	public int getStampW() {
		return itemW;
	}

	public int getStampH() {
		return itemH;
	}

	public float getStampX() {

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			return collageX;
		} else if (type == LayoutType.Stitch) {
			return stitchX;
		}

		return frameX;
	}

	public float getStampY() {

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Collage) {
			return collageY;
		} else if (type == LayoutType.Stitch) {
			return stitchY;
		}

		return frameY;
	}

	/** 
	 * @return X position of draw item 
	 */
	public float getCenterX() {
		return item_rect.centerX();
	}
	
	/**  
	 * @return Y position of draw item 
	 */
	public float getCenterY() {
		return item_rect.centerY();
	}
		
	/**  
	 * @return rect of draw item 
	 */
	public Rect getItemRect() {
		return item_rect;
	}

	
	
	// M : S : setDefaultPosition :  스티커 뷰의 위치와 각도, 비율값들의 자동 설정을 위해 필요한 공식들
	/**
	 * 스티커 뷰의 위치와 각도, 비율값들의 자동 설정을 위해 필요한 공식들
	 * 
	 */
	public void setDefaultPosition(boolean isAcceptRatio) {

		/** photoStamp로 추가된 경우 무작위 위치를 사용하지 않음 */
		if (isPhotoStamp) {
			// A photo stamp is placed centred and unrotated once, then the flag is cleared so
			// later calls behave normally.
			isAcceptRatio = false;
			isPhotoStamp = false;
		}

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		int rand_degree = 0; // 해당 user가 선택한 decoitem 회전 

		// Collage mode일떄  Default position
		if (type == LayoutType.Collage) {

			// The coordinates start at -1 to mean "not placed yet". Because ceil is used, any
			// value in (-2, -1] counts as unset. Once placed, the item is rebuilt from its saved
			// ratio instead of being placed again.
			if (Math.ceil(collageX) != -1.0 || Math.ceil(collageY) != -1.0) {

				// 이미 위치가 설정된 경우, 비율값으로 view의 절대좌표값 설정
				PointF positionRatio = getPositionRatioValues();
				collageX = DecoParentLayout.clipRect.width() * positionRatio.x + DecoParentLayout.clipRect.left;
				collageY = DecoParentLayout.clipRect.height() * positionRatio.y + DecoParentLayout.clipRect.top;

				return;
			}

			if (isAcceptRatio) {

				float variance = Util.changeDipToPixels(context, 50); // 변이값 (50dp)

				// 중앙 기준 -variance/2 ~ variance/2 범위의 수평 랜덤값 설정
				int randomW = randomInt((int) (variance));
				// The random value is shifted to centre around 0. With 50dp at 100px, randomInt
				// gives 0..99, and minus 50 gives -50..49.
				randomW = (int) (((float) randomW) - variance / 2.0f);

				// x, y 각각의 좌표값 설정 
				if (item_type == TEXT_ITEM) {

					collageX = DecoParentLayout.clipRect.centerX() + randomW;
					collageY = DecoParentLayout.clipRect.centerY() - DecoParentLayout.clipRect.height() * 0.25f;

				} else if (item_type == STAMP_ITEM) {
					collageX = DecoParentLayout.clipRect.centerX() + randomW;
					collageY = DecoParentLayout.clipRect.centerY() + DecoParentLayout.clipRect.height() * 0.25f;

				} else {
					// collage 및 디폴트 좌표값 설정
					collageX = DecoParentLayout.clipRect.centerX();
					collageY = DecoParentLayout.clipRect.centerY();
				}

				// randomInt(40) gives 0..39, and minus 20 gives -20..19 degrees.
				rand_degree = randomInt(40); // -20 ~ 19도 사이의 무작위 기울기
				rand_degree -= 20;
				collageAngle = rand_degree;

				if (item_type == TEXT_ITEM) {
					collageScale = getDefaultScale();
				} else {
					collageScale = 1.0f;
				}

			} else {

				if (item_type == COLLAGE_ITEM) {
					collageX = DecoParentLayout.clipRect.centerX();
					collageY = DecoParentLayout.clipRect.centerY();
				} else {
					collageX = DecoParentLayout.clipRect.centerX();
					collageY = DecoParentLayout.clipRect.centerY();
				}

				collageAngle = 0f;

				if (item_type == TEXT_ITEM) {
					collageScale = getDefaultScale();
				} else {
					collageScale = 1.0f;
				}

				setPositionRatio();
			}

		} else if (type == LayoutType.Stitch) {

			// A stitch item is placed only while both coordinates are unset. Later calls adjust y
			// against the current clip rect.
			if (Math.ceil(stitchX) == -1.0 && Math.ceil(stitchY) == -1.0) { // Stamp가 처음 PreView 화면에 올라갈 때.

				if (isAcceptRatio) {

					float variance = Util.changeDipToPixels(context, 50); // 변이값 (50dp)

					// 중앙 기준 -variance/2 ~ variance/2 범위의 수평 랜덤값 설정
					int randomW = randomInt((int) (variance));
					randomW = (int) (((float) randomW) - variance / 2.0f);

					if (item_type == TEXT_ITEM) {
						stitchX = getViewW() / 2 + randomW;
						stitchY = getViewH() * 0.5f * 0.5f;
					} else if (item_type == STAMP_ITEM) {
						stitchX = getViewW() / 2 + randomW;
						stitchY = getViewH() * 0.5f * 1.5f;
					} else {
						stitchX = getViewW() / 2 + randomW;
						stitchY = getViewH() / 2;
					}

					// Stitch coordinates are stored without stitchOffset; setStampPosition and
					// mappingPosition add it back.
					stitchX -= DecoLayout.stitchOffset.x;
					stitchY -= DecoLayout.stitchOffset.y;

					rand_degree = randomInt(40); // -20 ~ 19도 사이의 무작위 기울기
					rand_degree -= 20;
					stitchAngle = rand_degree;

					if (item_type == TEXT_ITEM) {
						stitchScale = getDefaultScale();
					} else {
						stitchScale = 1.0f;
					}

				} else {

					stitchX = DecoLayout.deco_item_layout.getWidth() / 2 - DecoLayout.stitchOffset.x;
					stitchY = DecoLayout.deco_item_layout.getHeight() / 2 - DecoLayout.stitchOffset.y;

					stitchAngle = 0f;

					if (item_type == TEXT_ITEM) {
						stitchScale = getDefaultScale();
					} else {
						stitchScale = 1.0f;
					}
				}

				// 절대 좌표 저장
				savedClipRectLeft = DecoParentLayout.clipRect.left;

			} else { // Stamp를 PreView 화면에 올려 놓은 담에 Stamp의 위치를 다시 계산해야 될 경우. 예를 들면 Stitch PreView들을 스크롤 할 때.

				// If the clip rect is shorter than the view and the item sits below the clip
				// height, it is moved to the clip centre instead of being shifted.
				if (DecoParentLayout.clipRect.height() < this.getViewH() && DecoParentLayout.clipRect.height() < this.stitchY) { // 바뀔 스치치 height가 화면 높이 보다 작으면서 현재 위치하는 y값이 화면 높이 보다 큰 경우
					this.stitchY = DecoParentLayout.clipRect.centerY(); // Default값으로 강제 지정. 이 분기문에 여러번 걸려서 중심에서부터 벗어난 그림들을 중심으로 옮길때.
					return;
				}

				// Only items below the clip height are moved up by the changed height.
				if (DecoParentLayout.clipRect.height() < stitchY) { // current clip rect 크기보다 Stamp의 y 좌표가 더 큰경우에만 수정한다.
					this.stitchY = this.stitchY - DecoParentLayout.getChangedClipRectHeight();
				}
			}

		} else { // frame일때 Deafult Position

			if (Math.ceil(frameX) != -1.0 || Math.ceil(frameY) != -1.0) {

				PointF positionRatio = getPositionRatioValues();
				frameX = DecoParentLayout.clipRect.width() * positionRatio.x + DecoParentLayout.clipRect.left;
				frameY = DecoParentLayout.clipRect.height() * positionRatio.y + DecoParentLayout.clipRect.top;
				return;
			}

			if (isAcceptRatio) {

				float variance = Util.changeDipToPixels(context, 50); // 변이값 (50dp)

				// 중앙 기준 -variance/2 ~ variance/2 범위의 수평 랜덤값 설정
				int randomW = randomInt((int) (variance));
				randomW = (int) (((float) randomW) - variance / 2.0f);

				if (item_type == TEXT_ITEM) {
					// text stamp 가 생성될때 높이 0.25만큼 올라가야합니다.

					frameX = DecoParentLayout.clipRect.centerX() + randomW;
					frameY = DecoParentLayout.clipRect.centerY() - DecoParentLayout.clipRect.height() * 0.25f;

				} else if (item_type == STAMP_ITEM) {

					frameX = DecoParentLayout.clipRect.centerX() + randomW;
					frameY = DecoParentLayout.clipRect.centerY() + DecoParentLayout.clipRect.height() * 0.25f;
				}

				rand_degree = randomInt(40); // -20 ~ 19도 사이의 무작위 기울기
				rand_degree -= 20;
				frameAngle = rand_degree;

				frameScale = 1.0f;

			} else {
				
				frameX = DecoParentLayout.clipRect.centerX();
				frameY = DecoParentLayout.clipRect.centerY();

				frameAngle = 0f;

				if (item_type == TEXT_ITEM) {
					frameScale = getDefaultScale();
				} else {
					frameScale = 1.0f;
				}
			}

			// 프레임, 콜라제 모드표로 저장되어있는 Decoitem 좌표값을 비율값으로 저장하는 메소드
			setPositionRatio();
		}

	}

	/** set stamp view position value */
	public void setStampPosition() {

		//get x,y position
		float drawX = getStampX(); // current x position value
		float drawY = getStampY(); // current y position value

		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		// The stitch offset is applied only when building the rect, never stored in
		// stitchX/stitchY.
		if (type == LayoutType.Stitch) {
			drawX += DecoLayout.stitchOffset.x;
			drawY += DecoLayout.stitchOffset.y;
		}

		float half_w = getHalfStampW(); // item' halfwidth 
		float half_h = getHalfStampH(); // item' halfheight

		if (item_rect == null) {
			item_rect = new Rect();
		}
				
		if (item_line_rect == null) {
			item_line_rect = new Rect();
		}
		
		item_rect.set((int) (drawX - half_w), (int) (drawY - half_h), (int) (drawX + half_w), (int) (drawY + half_h));

		// Item의 좌표값을 변경하면 비율값도 변경해야 한다.
		setPositionRatio();
	}

	public void setDefaultScale(float scale) {
		defaultScale = scale;
	}

	public float getDefaultScale() {
		return defaultScale;
	}

	// PRM : S : getter 
	public int getViewW() {
		return viewW;
	}

	public int getViewH() {
		return viewH;
	}

	public float getFlip() {
		return flip;
	}

	public int getSlotKey() {
		return slotKey;
	}

	public void setSlotKey(int slotKey) {
		this.slotKey = slotKey;
	}

	public float getHalfStampW() {
		// Integer division happens before the float conversion, so an itemW of 101 gives 50.
		return itemW / 2;
	}

	public float getHalfStampH() {
		return itemH / 2;
	}

	////////////////////////////////////////////////
	////// PRM : S : turn on / off decoitem frame ////// 
	///////////////////////////////////////////////

	// M : M : 테두리선이 보여지는 decoitem 을 다른 decoitem 선택으로 인하여 fadeout 시키기 위한 작업
	/**
	 * 테두리선이 보여지는 decoitem 을 다른 decoitem 선택으로 인하여 fadeout 시키기 위해 
	 * @param millis_time : animation time 
	 */
	public void fadeOutLines(int millis_time) {
	
		// M : S : drawFlag가 true일 때만 fadeout 
		if (!drawFlag)
			return;
		
		// Any pending fade is cancelled, so the delay restarts instead of two chains stepping the
		// alpha at once.
		if (fadeout_line_handler.hasMessages(0)) {
			fadeout_line_handler.removeMessages(0);
		}
	
		/** M : S : decoItem layout이 dispatch touch 영역을 off */

		DecoLayout.deco_item_layout.toggleClippingFlag(true);
		
		//DecoItemView invalidate 
		invalidate();
		// Lines stay fully visible for millis_time, then the handler fades them in 10-point steps.
		fadeout_line_handler.sendEmptyMessageDelayed(0, millis_time);
	}

	/**
	 * 테두리선이 보이도록 하는 작업 
	 */
	public void fadeInLines() {
		// The running fade is cancelled first; otherwise it would keep lowering the alpha that was
		// just reset to 255.
		if (fadeout_line_handler.hasMessages(0)) {
			fadeout_line_handler.removeMessages(0);
		}
		
		remove_alpha = 255;
		drawFlag = true;
		invalidate();
	}

	// M : M : Scroll시 Line을 제거하는 작업
	/**
	 * scroll 될 때 line 을 즉시 제거 시키기 위한 작업 
	 */
	public void setOffLines() {
		
		if (fadeout_line_handler.hasMessages(0)) {
			fadeout_line_handler.removeMessages(0);
		}
		
		/** M : S : 테두리선을 제거하므로 decoItem layout이 dispatch touch 영역을 off */
		remove_alpha = 0;
		drawFlag = false;
		DecoLayout.deco_item_layout.toggleClippingFlag(true);
		invalidate();
	}

	/**
	 * 삭제영역에 drop될 때 line 을 즉시 fade out 시키기 위한 작업
	 */
	public void setRemoveAnimationValues() {

		// The fade is stopped without resetting alpha, so the border disappears at once through
		// drawFlag.
		if (fadeout_line_handler.hasMessages(0)) {
			fadeout_line_handler.removeMessages(0);
		}
		
		DecoLayout.deco_item_layout.toggleClippingFlag(false);
		drawFlag = false;
	}
	
	
	/**
	 * set mapped point value
	 * @param x x position value
	 * @param y y position value
	 */
	protected void mappingPosition(float x, float y) {

		// x,y : 해당 Point를 변형 시키고자 하는 자리의 x,y 좌표
		// 스티커가 위치한 x,y 좌표

		float drawX = getStampX();
		float drawY = getStampY();
		
		LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (type == LayoutType.Stitch) {
			drawX = getStampX() + DecoLayout.stitchOffset.x;
			drawY = getStampY() + DecoLayout.stitchOffset.y;
		}

		// P1. 터치좌표 와 스티커가 위치한 좌표 와의 간격을 구한다
		float gap_x = drawX - x;
		float gap_y = drawY - y;

		// 스티커의 현재 크기, 회전값 적용시 터치좌표의 위치를 컨트롤하기 위해 필요한 값.
		float scale = getScale();
		// Maps the touch point into the item's unrotated, unscaled frame. The distance from the
		// centre is divided by scale, and the direction is turned back by the item angle. The
		// result is left in mapped_point.
		float angle = getAngle();

		// M : S : Mapping Point
		float diagonal_length = (float) Math.sqrt((gap_x * gap_x) + (gap_y * gap_y)) / scale;

		// 스티커의 회전각을 되돌린 방향의 라디안 값
		float radian = (float) -(Math.toRadians(angle) - Math.atan2(gap_y, gap_x) + Math.PI);

		int mapped_x = (int) (diagonal_length * Math.cos(radian) + drawX);
		int mapped_y = (int) (diagonal_length * Math.sin(radian) + drawY);
		
		mapped_point.set(mapped_x, mapped_y);
	}

	/**
	 * This is written by mappingPosition and reused between calls.
	 */
	protected Point mapped_point = new Point(); // 변형된 좌표값

	/**
	 * 스케일이 적용된 테두리 라인 rect 설정
	 */
	public void setLineRect() {

		float scale = getScale();
		
		float half_w = (item_rect.width() / 2) * scale;
		float half_h = (item_rect.height() / 2) * scale;


		if (GlobalFeature.getScreenType().isTablet()) {
			half_w = (item_rect.width() / 2) * scale * DecoParentLayout.getCurrentConfigurationRatio();
			half_h = (item_rect.height() / 2) * scale * DecoParentLayout.getCurrentConfigurationRatio();
		}

		float drawX = item_rect.centerX();
		float drawY = item_rect.centerY();
		// 스티커를 rotate, scale 조절할 때 활용되는 line rect 설정
		item_line_rect.set((int) (drawX - half_w), (int) (drawY - half_h), (int) (drawX + half_w), (int) (drawY + half_h));
	}

	/** photoStamp 로 이미지가 들어와서 적용되는 case 땜시 만듬 */
	private boolean isPhotoStamp;

	public void setPhotoStampFlag() {
		isPhotoStamp = true;
	}

	/** 
	 * 비율계산을 함수 Frame / Collage 각각에 비율값을 다르게 저장한다.
	 */
	public void setPositionRatio() {

		// Hidden collage items and stitch items keep absolute coordinates, and their ratio is left
		// as it was.
		if (!this.isShown() && item_type == DecoControlView.COLLAGE_ITEM) {
			return; // 절대좌표 사용 (1)
		}

		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Stitch) { // 절대좌표 사용 (2) Stitch일 때.
			return;
		}

		Rect rect = new Rect(DecoParentLayout.clipRect);
		float tempX = getStampX() - rect.left;
		float tempY = getStampY() - rect.top;

		// The ratio is the offset inside the clip rect over its size. x 240 with left 40 and width
		// 400 gives 0.5.
		setPositionRatioValues(tempX / rect.width(), tempY / rect.height());
	}

	/**
	 * 타입별로 비율값 세이브
	 * @param x
	 * @param y
	 */
	private void setPositionRatioValues(float x, float y) {

		// Only collage has its own ratio; every other layout that reaches here shares
		// positionRatioFrame.
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Collage) {
			positionRatioCollage.set(x, y);
			return;
		}

		positionRatioFrame.set(x, y);
	}

	/**
	 * 타입별로 비율값 받기
	 * @return
	 */
	public PointF getPositionRatioValues() {

		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Collage) {
			return positionRatioCollage;
		}

		return positionRatioFrame;
	}

	public void setNewStampPositionForRatio(Rect beforeClipRect, Rect newClipRect) {

		// Only stamp and text items are repositioned, and only coordinates that are already
		// placed. After that, item_rect and the ratio are refreshed.
		if (item_type != STAMP_ITEM && item_type != TEXT_ITEM) { // 비트맵 스티커, 텍스트 스티커 일때만 사용한다.
			return;
		}

		//////////////////////////////////////////////////////
		//###### 콜라제 비율값 계산 분기문구 시작  ######
		/////////////////////////////////////////////////////

		// 콜라제 스티커들 세팅

		if (Math.ceil(collageX) != -1.0 && Math.ceil(collageY) != -1.0) {

			PointF positionRatio = positionRatioCollage;

			collageX = DecoParentLayout.clipRect.width() * positionRatio.x + DecoParentLayout.clipRect.left;
			collageY = DecoParentLayout.clipRect.height() * positionRatio.y + DecoParentLayout.clipRect.top;
		}
		//////////////////////////////////////////////////////
		//###### 콜라제 비율값 계산 분기문구 종료  ######
		/////////////////////////////////////////////////////
		 

		//////////////////////////////////////////////////////
		//###### 프레임 비율값 계산 분기문구 시작  ######
		/////////////////////////////////////////////////////

		// 프레임 스티커들 세팅
		if (Math.ceil(frameX) != -1.0 && Math.ceil(frameY) != -1.0) {

			PointF positionRatio = positionRatioFrame;

			frameX = DecoParentLayout.clipRect.width() * positionRatio.x + DecoParentLayout.clipRect.left;
			frameY = DecoParentLayout.clipRect.height() * positionRatio.y + DecoParentLayout.clipRect.top;
		}

		//////////////////////////////////////////////////////
		//###### 프레임 비율값 계산 분기문구 종료 ######
		/////////////////////////////////////////////////////

		this.setStampPosition();
	}

	/**
	 * 액션 시작할 떄 Button을 눌렀는지 확인하기 위해 저장하는 거리값.
	 * 최종 계산 값에다 DPI 적용해야함. (적용 전 값)
	 */
	protected float originalStartDistance;

	// 회전, 리사이징 start 시 기준 각도.
	protected float startAngle;

	protected float defaultScale = 1.0f;
}
