/*
 * Holds one placed stamp bitmap with its size, top-left origin and bounding rectangle. At creation
 * it also records the angle and distance from the rectangle's center to its top-right corner as
 * starting values for rotation and scale.
 */
package com.privodex.Moldiv.deco.text;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TextStamp {

	public Text text_value;
	
	public Bitmap stamp;					// 스탬프 이미지
	public int width, height;				// 스탬프 사이즈
	public float startX, startY;			// 스탬프 시작점
	
	public RectF rect_stamp;
	
	public int buttonSize;
	
	// 회전을 위한 변수
	public float angle;							
	public float startAngle;

	public float startDistance;
	public float scale = 1;

	TextStamp(Text text_value, Bitmap stamp, int width, int height, float startX, float startY, int buttonSize) {
		this.text_value = text_value;
		
		this.stamp = stamp;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		// Stored halved; copyStamp passes it doubled so the copy ends with the same value.
		this.buttonSize = buttonSize / 2;
		
		// Must run before setAngle and setDistance, which both read rect_stamp.
		setRectValues();
		
		// 최초 회전값 설정
		setAngle();

		// 거리설정 - Drag 이미지들
		setDistance();
		
	}
	
	private void setAngle() {
		// For a 200 by 100 rectangle, deltaX is -100 and deltaY is 50, so startAngle is about
		// 153.4 degrees.
		float deltaX = rect_stamp.centerX() - rect_stamp.right;
		float deltaY = rect_stamp.centerY() - rect_stamp.top;
		
		startAngle = (float) Math.atan2(deltaY, deltaX);
		startAngle = (float) Math.toDegrees(startAngle);
	}
	
	private void setDistance() {
		// Half the diagonal; a 200 by 100 stamp gives about 111.8.
		float stampX = Math.abs(rect_stamp.centerX() - rect_stamp.right);
		float stampY = Math.abs(rect_stamp.centerY() - rect_stamp.top);
		startDistance = (float) Math.sqrt(stampX*stampX + stampY*stampY);
	}
	
	public TextStamp copyStamp() {
		return new TextStamp(text_value, stamp.copy(Bitmap.Config.ARGB_8888, true), width, height, startX, startY, buttonSize * 2);
	}
	
	public void setRectValues() {
		if (rect_stamp == null ) {
            // 한번도 생성되지 않았을 때
            rect_stamp = new RectF(startX, startY, startX + width, startY + height);
        } else {
            // 이미 생성이 되었을 때
            rect_stamp.set(startX, startY, startX + width, startY + height);
        }

	}
}
