/*
 * Shared animation constants: R.anim resource IDs, int timings grouped by screen area, and one
 * mutable static flag, isAnimationWorking, shared by every caller. The _DURATION values fit the
 * long duration argument of the AnimationCreator factories, which Animation.setDuration reads as
 * milliseconds.
 */
package com.privodex.util.animation;

import com.privodex.R;

public class AnimationCommon {

	/**
	 * These five are resource IDs resolved at build time, not timings like the numbers below.
	 */
	public static final int BOTOOM_TO_TOP_ID = R.anim.activity_bottom_to_top;
	public static final int TOP_TO_BOTTOM_ID = R.anim.activity_top_to_bottom;

	public static final int HOLD_ID = R.anim.activity_hold;
	public static final int FADE_OUT_ID = R.anim.control_activity_fade_out;
	public static final int FADE_IN_ID = R.anim.control_activity_fade_in;
	/**
	 * 액션 작업 : 액션 항목.
	 */
	public static final int ACTION_FILTER_ITEM_DURATION = 170;
	
	/**
	 * 액션 작업 : 샤인 로테이션 줌. 
	 */
	public static final int ACTION_ROTATE_ZOOM_DURATION = 200;
	
	/**
	 * 텍스트 리사이즈, 위치변경.
	 */
	public static final int ACTION_SHAPE_RESIZE_DURATION = 300;
	/**
	 * Holds the same 300 as the resize timing above, but as a separate constant; changing one does
	 * not change the other.
	 */
	public static final int ACTION_SHAPE_RETURN_DURATION = 300;
	
	/**
	 * 액션 작업 : 스티커 그룹 변경 작업. 
	 */
	public static final int ACTION_STICKER_GROUP_BG_DUTATION = 300;
	public static final int ACTION_STICKER_GROUP_DUTATION = 350;
	
	/**
	 * 텍스트 깜빡임 작업.  
	 */
	public static final int ACTION_TEXT_CURSOR_BLINK_DURATION = 900;
	
	/**
	 * 하단 메뉴 : 초기 필터 그룹.
	 */
	public static final int BOTTOM_FILTER_GROUP_TITLE_COLOR_CHANGE = 1000;
	
	public static final int BOTTOM_MENU_TITLE_COLOR_CHANGE = 800;
	public static final int BOTTOM_EMPTY_MENU_DURATION = 600;
	
	public static final int TOP_PICTURE_LOAD_DURATION = 500;
	public static final int TOP_FILTER_LIST_UP_DURATION = 300;
	public static final int TOP_FILTER_LIST_DOWN_DURATION = 500;
	public static final int BOTTOM_ROTATE_MENU_CHANGE_DURATION = 300;
	
	/**
	 * 특이 상태 관련 값 
	 */
	public static boolean isAnimationWorking = false;
	
	/**
	 * 히스토리 백그라운드.
	 */
	public static final int HISTORY_BG_DURATION = 300;
	
	/**
	 * 뷰 : 텍스트 풍선 페이드.
	 */
	public static final int TEXT_POPUP_FADE_DURATION = 400;
	/**
	 * Read as milliseconds, 3000 is three seconds, more than seven times the 400 fade above.
	 */
	public static final int TEXT_POPUP_FLOATING_DURATION = 3000;
	
	public static final int ROOT_PROGRESS_CHANGE_DURATION = 500;
	public static final int ROOT_BOTTOM_ACTION_CHANGE_DURATION = 300;
	public static final int ROOT_BOTTOM_MENU_CHANGE_DURATION = 300;
	
	/**
	 * Deco 메뉴상단 
	 */
	public static final int TOP_DECO_CUSTOM_MODE_FADE_DUTATION = 400;
	public static final int TOP_DECO_CATEGORY_DUTATION = 250;
	
	/**
	 * 사진 전환 애니메이션.
	 */
	public static final int PICTURE_TRANSITION_DURATION = 450;
	public static final int PICTURE_TRANSITION_DELAY_DURATION = 100;
	
	/**
	 * 필터 페이스 변경. 
	 */
	public static final int TOP_FILTER_GROUP_DURATION = 400;
	
	/**
	 * Several timings in this group share 300, yet each is its own constant and can be changed
	 * alone.
	 */
	public static final int TOP_PICTURE_FADE_DURATION = 500;
	public static final int TOP_FILTER_FOCUS_FADE_DURATION = 300;
	public static final int TOP_FILTER_SEEKBAR_FADE_DURATION = 300;
	public static final int TOP_ICON_FADE_DURATION = 300;
	
	
}
