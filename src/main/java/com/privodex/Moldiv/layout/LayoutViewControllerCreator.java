/*
 * Builds the on-screen controller for a Layout: it resets the slot views shared through
 * SlotManager's singleton, then dispatches on the layout type to one of eight local
 * LayoutViewController subclasses. Each controller wraps a base view in a WrapView and attaches
 * the singleton's slots. On refreshView it recomputes every slot's frame, clipping path, shadow
 * and rotation from the layout's border margin, spacing, roundness and shadow settings, then runs
 * the optional Executor. Completion is counted: controllers declare the expected count with
 * setNumberOfSlotsToCount and register each slot with setSlotRefreshFinishObserver. Pivot, stitch,
 * collage and magazine variants add drag handles, a scrolling strip, free-floating decorations, or
 * extra shape and image views; LAYOUT_VIEW_MARGIN is shared static state.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.collage.edit.BottomMenuController;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.model.Pivot;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds only static factory methods; every controller class is declared locally inside its factory
 * method, so the only shared state here is the static margin below.
 */
public class LayoutViewControllerCreator {
	
	private final static String TAG = "LayoutVCCreator";
	
	// 공통
	public static int LAYOUT_VIEW_MARGIN = 30;
	
	/**
	 * Entry point for every layout type. It first puts the SlotManager singleton's global flags
	 * back to plain defaults (single tap and image scrolling on, no stitch delegate, not collage,
	 * no center exception). The stitch and collage controllers change these flags on the shared
	 * singleton, so a layout built afterwards would otherwise inherit them.
	 */
	public static LayoutViewController createLayoutView(Context context, Layout layout) {
		
		SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
		SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);
		SlotManager.sharedInstance().setSlotStitchDelegate(null);
		SlotManager.sharedInstance().setSlotIsCollage(false);
		SlotManager.sharedInstance().setCenterExceptionNull();
		
		if (layout == null)
			Log.i(TAG, "what the..?");
		
		// reset slots and detach them from their parents
		ArrayList<Float> angleList = layout.getAngles();
		// Walks every slot the manager holds, not just this layout's slot count, so slots left
		// over from a previous layout with more slots are also cleaned. Shadow and background are
		// cleared, visibility restored, and the slot is detached so the new controller's base view
		// can add it.
		for (int slot_number=0; slot_number < SlotManager.sharedInstance().getSlotCount(); slot_number++) {
			SlotView slot = SlotManager.sharedInstance().getSlot(slot_number);
			
			if (slot != null) {
				
				if (angleList != null) {
					// A slot gets its layout angle only when the list has an entry for its index
					// and that entry is nonzero; otherwise rotation goes back to 0. Example:
					// angles [15, 0] with three slots gives rotations 15, 0 and 0.
					if (angleList.size() > slot_number && angleList.get(slot_number) != 0) {
						slot.setRotation(angleList.get(slot_number));
					} else {
						slot.setRotation(0);
					}
				} else {
					slot.setRotation(0);
				}
				
				slot.setShadowPosition(0);
				slot.setShadowRadius(0);
				slot.setSlotBackgroundColor(Color.TRANSPARENT);
				
				slot.setVisibility(View.VISIBLE);
				
				// A View may have only one parent and addView throws if it already has one, so
				// each slot is removed here before a constructor re-adds it. Any existing parent
				// is assumed to be a RelativeLayout.
				if (slot.getParent() != null)
					((RelativeLayout)slot.getParent()).removeView(slot);
			}
		}
		
		// Each case builds a fresh controller; types not listed fall through to the null return
		// below.
		switch (layout.getType()) {
			case Shape:
				return createShapeLayoutView(context, layout);
				
			case Polygon:
				return createPolygonLayoutView(context, layout);
				
			case Stitch:
				return createStitchLayoutView(context, layout);
				
			case Collage:
				return createCollageLayoutView(context, layout);
				
			case Circle:
				return createCircleLayoutView(context, layout);
				
			case Stack:
				return createStackLayoutView(context, layout);
				
			case Curve:
				return createCurveLayoutView(context, layout);
				
			case Magazine:
				return createMagazineLayoutView(context, layout);
		}
		
		return null;
	}
	
	private static LayoutViewController createShapeLayoutView(Context context, Layout layout) {
		
		// One or two slots: slot 0 is a shape placed inside the bordered panel, and when the
		// layout is not single-slot, slot 1 is the rest of the panel with that shape cut out.
		class ShapeLayoutViewController extends LayoutViewController {
			
			public ShapeLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < this.layout.getNumberOfSlots(); i++) {
					// Only the first getNumberOfSlots() slots are attached; slot 0 must exist,
					// since it is raised just below.
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
				}
				
				// Raising slot 0 makes the shape slot draw above slot 1, which surrounds it.
				SlotManager.sharedInstance().getSlot(0).bringToFront();
				
				// The base view receives the layout's outside clip flag and path once here;
				// refreshView builds its own scaled copy of that path for slot clipping.
				view.setIsOutsideClipped(this.layout.isOutsideClipped());
				view.setOutsideClipPath(this.layout.getOutsideClippingPath());
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			/**
			 * Lays out the slots synchronously and runs after as soon as they are invalidated, not
			 * when their drawing finishes. The margins scale with the shorter view side.
			 */
			@Override
			public void refreshView(Executor after) {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				// 뷰가 가로 세로중 작은 사각형 값
				int smallerLength = (view_rect.width() > view_rect.height()) ? view_rect.height() : view_rect.width();
				
				// 테두리 설정값에 따라 마진 구함
				int margin_int = (int)(smallerLength * (layout.getBorderMargin() * 0.15f)) * 2;
				// margin_int is twice the per-side border. Example: view 1000x800 with border
				// margin 0.5 gives 800 * 0.075 = 60 per side, margin_int 120, so the panel is
				// 880x680 and shapeLength is 680.
				int margin_int_half = margin_int / 2;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				// Shadow offset and radius come from the Layout helpers; the radius also scales
				// with the shorter side.
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), smallerLength);
				
				// 테두리 크기만큼 가로 세로 줄인 사각형
				int panel_width = view_rect.width() - (margin_int);
				int panel_height = view_rect.height() - (margin_int);
				
				// 줄인 사각형의 가로 세로중 작은 값
				int shapeLength = Math.min(panel_width, panel_height);
				
				// 파시 머지 적용
				SVGSmartPath base_path = null;
				if (layout.isOutsideClipped()) {
					// The outside clip path is scaled into the panel rectangle inside the border;
					// it is only used when slot 1 exists.
					base_path = new SVGSmartPath(layout.getOutsideClippingPath());
					base_path.fillInRect(new RectF(margin_int_half, margin_int_half, margin_int_half + panel_width, margin_int_half + panel_height));
				}
				
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				ArrayList<PointF> centerExceptionList = layout.getCenterException();
				
				RectF small_shape_rect = layout.getShapeRect();
				
				// 내부 쉐입 영역 지정
				float margin_inside_left;
				float margin_inside_top;
				// The shape occupies a shapeLength square. Center centres it in the panel, TopLeft
				// pins it to the panel's top-left corner, and any other type pins it top-right. In
				// the 880x680 example, Center gives left 60 + 100 = 160 and top 60, while the
				// top-right case gives left 260.
				if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.Center) {
					margin_inside_left = margin_int_half + (panel_width - shapeLength) / 2f;
					margin_inside_top = margin_int_half + (panel_height - shapeLength) / 2f;
				} else if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.TopLeft) {
					margin_inside_left = margin_int_half;
					margin_inside_top = margin_int_half;
				} else {
					margin_inside_left = margin_int_half + (panel_width - shapeLength);
					margin_inside_top = margin_int_half;
				}
				
				// 작은 내부 쉐입 사각형 영역
				RectF shape_fill_rect = new RectF(margin_inside_left + small_shape_rect.left * shapeLength,
												  margin_inside_top + small_shape_rect.top * shapeLength,
												  margin_inside_left + small_shape_rect.right * shapeLength,
												  margin_inside_top + small_shape_rect.bottom * shapeLength);
				
				// 최종적으로 남는 shape 패스. content 사이즈 맞춤
				SVGSmartPath small_shape_path = layout.getShapePath();
				// getShapeRect is in units of that square. Example: a shape rect of 0.25..0.75 in
				// the Center case spans x 330..670 and y 230..570. The layout's shape path is
				// fitted into this rectangle in place.
				small_shape_path.fillInRect(shape_fill_rect);
				
				// 슬롯 두개인 경우 - 패스 만들기
				if (!layout.getIsSingleSlot()) {
					
					// 기본 패스
					SVGSmartPath base_rect_path = new SVGSmartPath(new RectF(margin_int_half, margin_int_half, panel_width + margin_int_half, panel_height + margin_int_half));
					
					// 파시 머지 클립
					if (layout.isOutsideClipped())
						base_rect_path = base_rect_path.createClippedPath(base_path, SVGSmartPath.PathClipType.Intersection, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);
					
					// 둘레 구하기용
					SVGSmartPath base_rect_path_outline = new SVGSmartPath(base_rect_path);
					
					// 쉐입 패스를 제외한 나머지 영역
					SVGSmartPath master_second_slot_path = base_rect_path.createClippedPath(small_shape_path, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);
					
					// 쉐입 패스를 제외한 나머지 영역에 테두리 주기
					master_second_slot_path = master_second_slot_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					
					// 중심을 원점으로
					RectF second_path_rect = master_second_slot_path.getBoundsF();
					// The outline copy was taken before the shape was subtracted, so it keeps the
					// full panel edge. It is shifted by the same amount as the slot path so both
					// share the slot's local coordinates.
					master_second_slot_path.move(-second_path_rect.left, -second_path_rect.top);
					base_rect_path_outline.move(-second_path_rect.left, -second_path_rect.top);
					
					// Slot 1 gets the panel minus the shape, grown outward by one pixel, so its
					// edge overlaps the shape slot's edge by a pixel.
					SlotView second_slot = SlotManager.sharedInstance().getSlot(1);
					second_slot.setPosition(second_path_rect);
					second_slot.setShadowPosition(shadowPosition);
					second_slot.setShadowRadius(shadowRadius);
					second_slot.setPath(master_second_slot_path);
					// This form also hands the slot the shifted panel outline alongside its path.
					second_slot.setPath(master_second_slot_path, base_rect_path_outline, null);
					second_slot.invalidate();
					// Each laid-out slot is registered so its finish can be counted against
					// setNumberOfSlotsToCount.
					setSlotRefreshFinishObserver(second_slot);
					
					if (centerExceptionList != null)
						second_slot.setCenterException(centerExceptionList.get(1));
				}
				
				// 메인 쉐입 패스
				// 중심을 원점으로
				RectF small_shape_path_rect = small_shape_path.getBoundsF();
				// The shape path is moved to the origin; its bounds taken before the move become
				// slot 0's frame in base-view coordinates.
				small_shape_path.move(-small_shape_path_rect.left, -small_shape_path_rect.top);
				
				// 최종적으로 나올 슬롯
				SlotView first_slot = SlotManager.sharedInstance().getSlot(0);
				first_slot.setPosition(small_shape_path_rect);
				first_slot.setShadowPosition(shadowPosition);
				first_slot.setShadowRadius(shadowRadius);
				first_slot.setPath(small_shape_path);
				first_slot.invalidate();
				setSlotRefreshFinishObserver(first_slot);
				
				// When a center exception list is present, it needs one entry per laid-out slot:
				// index 0 here, and index 1 above for two-slot layouts.
				if (centerExceptionList != null)
					first_slot.setCenterException(centerExceptionList.get(0));
				
				if (after != null)
					after.execute();
			}
			
			/**
			 * Recomputes the view rectangle and passes it to the inherited changeViewRect without
			 * touching the slot paths.
			 */
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
		}
		
		return new ShapeLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createPolygonLayoutView(Context context, Layout layout) {
		
		// Slots are polygons over a shared list of normalized points. When the layout defines
		// pivots, draggable PivotViews sit above the base view in the WrapView and trigger a full
		// relayout through an Executor.
		class PolygonLayoutViewController extends LayoutViewController {
			/**
			 * Stays null for layouts without pivots; refreshView skips every pivot step in that
			 * case.
			 */
			private ArrayList<PivotView> pivotViews = null;
			
			public PolygonLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < layout.getNumberOfSlots(); i++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
				}
				
				// Each pivot gets the layout's point list and an executor that calls refreshView,
				// so a pivot can request a relayout of every slot.
				ArrayList<Pivot> pivots = layout.getPivots();
				if (pivots != null) {
					pivotViews = new ArrayList<PivotView>();
					
					for (int i=0; i<pivots.size(); i++) {
						PivotView pivotView = new PivotView(context, pivots.get(i));
						pivotView.setPoints(layout.getPoints());
						pivotView.setControllerRef(this);
						pivotView.setRefreshLayoutViewExecutor(new Executor() {
							
							@Override
							public void execute() {
								refreshView();
							}
						});
						
						pivotViews.add(pivotView);
						this.wrapView.addView(pivotView);
					}
				}
				
				view.setIsOutsideClipped(layout.isOutsideClipped());
				view.setOutsideClipPath(layout.getOutsideClippingPath());
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			/**
			 * Unlike the Shape controller, the margins here scale with the larger view side.
			 */
			@Override
			public void refreshView(Executor after) {
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				// 세부 슬롯 사각형 배열 선언
				ArrayList<PointF> points = layout.getPoints();
				ArrayList<Polygon> polygons = layout.getPolygons();
				ArrayList<Float> angleList = layout.getAngles();
				
				// 뷰가 가로 세로중 큰 값
				int smallerLength = Math.max(view_rect.width(), view_rect.height());
				
				// 테두리 설정값에 따라 마진 구함
				int margin_int = (int)(smallerLength * (layout.getBorderMargin() * 0.15f)) * 2;
				// Example: a 1000x800 view with border margin 0.5 gives (int)(1000 * 0.075) * 2 =
				// 150, so half is 75.
				int margin_int_half = margin_int / 2;
				
				// 슬롯간 설정값에 따라 마진 구함
				int panel_margin_int = (int)((smallerLength - margin_int) * (layout.getBorderSpacing() * 0.1f));
				// Spacing is taken from what remains after the border. With spacing 0.5, (1000 -
				// 150) * 0.05 = 42.5 truncates to 42, and each piece is later inset by 21.
				float panel_margin_int_half = panel_margin_int / 2f;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), smallerLength);
				
				// Shape 클리핑일 때는 슬롯간 간격 없음
				if (layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
					// Shape clipping draws the pieces edge to edge, so spacing is forced to zero
					// before the panel size and the clip offset are computed.
					panel_margin_int = 0;
					panel_margin_int_half = 0;
				}
				
				// 테두리 설정값과 슬롯간 설정값으로 인해 최종적으로 크기가 줄어든 사각형
				int panel_width = view_rect.width() - margin_int - panel_margin_int;
				// In the example the panel is 1000 - 150 - 42 = 808 by 800 - 150 - 42 = 608;
				// polygons are scaled to this size.
				int panel_height = view_rect.height() - margin_int - panel_margin_int;
				
				// 전체 바깥쪽 마진
				SVGSmartPath base_path = null;
				// The outside clip path is fitted to the whole view, then shrunk inward by half
				// the border plus the full spacing, with round joins.
				if (layout.isOutsideClipped()) {
					base_path = new SVGSmartPath(layout.getOutsideClippingPath());
					base_path.fillInRect(new RectF(0, 0, view_rect.width(), view_rect.height()));
					base_path = base_path.createOffsetPath(-(margin_int_half + panel_margin_int), SVGSmartPath.PathJoinType.Round, SVGSmartPath.PathEndType.Round, 2.0f);
				}
				
				// 세부 슬롯 사각형 배열 선언
				ArrayList<SVGSmartPath> polygonPathList = new ArrayList<SVGSmartPath>();
				int roundRadius = 0;
				
				// rect 검사
				for (int i=0; i<polygons.size(); i++){
					
					// The largest shorter side among the rectangular pieces sets one corner radius
					// shared by all of them. Example: pieces of 400x300 and 200x600 give 300; with
					// roundness 0.2 the corner radius is 300 * 0.2 / 2 = 30.
					SVGSmartPath path = polygons.get(i).getSmartPath(points, panel_width, panel_height);
					polygonPathList.add(path);
					
					if (path.isRect(null)) {
						RectF panel_path_rect = path.getBoundsF();
						int smaller = (int)((panel_path_rect.width() > panel_path_rect.height()) ? panel_path_rect.height() : panel_path_rect.width());
						if (smaller > roundRadius)
							roundRadius = smaller;
					}
				}
				
				// Stays 0 when no piece is rectangular; non-rectangular pieces round through
				// createRoundedPath instead.
				float cornerRadius = roundRadius * layout.getRoundness() / 2f;
				
				setNumberOfSlotsToCount(polygons.size());
				
				// Each piece is shifted past the border plus half the spacing, then inset by half
				// the spacing. Two neighbours therefore end up one full spacing apart, and outer
				// pieces one spacing from the border.
				for (int i=0; i<polygons.size(); i++){
					SVGSmartPath master_path = polygonPathList.get(i);
					master_path.move(margin_int_half + panel_margin_int_half, margin_int_half + panel_margin_int_half);
					
					if (panel_margin_int_half > 0)
						master_path = master_path.createOffsetPath(-panel_margin_int_half);
					
					// round
					if (layout.getRoundness() > 0 && layout.getOutsideClipType() != Layout.OutsideClippingType.Shape) {
						// Rectangles share the common corner radius so all their corners match;
						// other polygons are rounded by the roundness factor. Rounding is skipped
						// entirely under Shape clipping.
						if (master_path.isRect(null)) {
							master_path = master_path.createRoundedPathWithRadius(cornerRadius);
							master_path.flatten(false);
						} else {
							master_path = master_path.createRoundedPath(layout.getRoundness());
							master_path.flatten(false);
						}
					}
					
					// Clipping to the outside path comes after rounding, so the outer outline cuts
					// through already-rounded corners.
					if (layout.isOutsideClipped())
						master_path = master_path.createClippedPath(base_path);
					
					// With no spacing, each piece grows by one pixel so neighbouring slots overlap
					// instead of leaving a gap.
					if (panel_margin_int <= 0)
						master_path = master_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					
					// The bounds become the slot's frame in base-view coordinates, and the path is
					// moved to start at the slot's own origin.
					RectF rect = master_path.getBoundsF();
					master_path.move(-rect.left, -rect.top);
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					setSlotRefreshFinishObserver(slot);
					
					slot.setPosition(rect);
					slot.setShadowPosition(shadowPosition);
					slot.setShadowRadius(shadowRadius);
					// When an angle list exists it needs an entry for every polygon. A nonzero
					// angle passes a rotated copy of the path as the third argument.
					if (angleList != null && angleList.get(i) != 0) {
						slot.setPath(master_path, null, (new SVGSmartPath(master_path)).rotate(angleList.get(i)));
					} else
						slot.setPath(master_path);
					slot.invalidate();
				}
				
				// No slot was registered, so completion is reported directly rather than waiting
				// for an observer that never fires.
				if (polygons.size() == 0)
					slotRefreshFinished(null);
				
				// Pivots are placed in a frame equal to the panel rectangle offset by view_rect,
				// since they live in the WrapView and not in the base view. They are raised only
				// when they become visible, which keeps them above the slots.
				if (pivotViews != null) {
					if (isPivotOn) {
						float pivot_frame_left = view_rect.left + margin_int_half + panel_margin_int_half;
						float pivot_frame_top = view_rect.top + margin_int_half + panel_margin_int_half;
						RectF pivot_frame = new RectF(pivot_frame_left, pivot_frame_top, pivot_frame_left + panel_width, pivot_frame_top + panel_height);
						
						for(PivotView pivot : pivotViews) {
							
							if (pivot.getVisibility() != View.VISIBLE) {
								pivot.setVisibility(View.VISIBLE);
								pivot.bringToFront();
							}
							
							pivot.refreshView(pivot_frame);
						}
					} else {
						for(PivotView pivot : pivotViews) {
							if (pivot.getVisibility() != View.INVISIBLE)
								pivot.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				// Rotation is reapplied to every managed slot on each refresh. When there is no
				// angle list, rotations stay as createLayoutView left them.
				for (int slot_number=0; slot_number < SlotManager.sharedInstance().getSlotCount(); slot_number++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(slot_number);
					
					if (angleList != null) {
						if (angleList.size() > slot_number && angleList.get(slot_number) != 0) {
							slot.setRotation(angleList.get(slot_number));
						} else {
							slot.setRotation(0);
						}
					}
				}
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
		}
		
		return new PolygonLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createStitchLayoutView(Context context, Layout layout) {
		
		// Stacks every image-filled slot vertically at full width, each one's height following its
		// image's aspect ratio. BaseViewStitch scrolls the stack and reports touches, scrolling
		// and popup requests back through the delegate methods below.
		class StitchLayoutViewController extends LayoutViewController implements BaseViewStitch.BaseViewStitchDelegate {
			
			/**
			 * Same object as the inherited view field, kept with its concrete type for the
			 * stitch-specific calls.
			 */
			BaseViewStitch stitchView = null;
			
			public StitchLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				stitchView = new BaseViewStitch(context);
				stitchView.setDelegate(this);
				
				view = stitchView;
				
				wrapView.addView(view);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
					// All slots the manager holds are attached here, not only the layout's count,
					// and each is registered with the stitch view.
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
					stitchView.addSlot(slot);
				}
				
				// The stitch view becomes the global stitch delegate; createLayoutView clears it
				// when the next layout is built.
				SlotManager.sharedInstance().setSlotStitchDelegate(stitchView);
			}

			@Override
			public void refreshView() {
				refreshView(false, null);
			}
			
			@Override
			public void refreshView(Executor after) {
				refreshView(false, after);
			}
			
			/**
			 * The view rectangle is computed from screen geometry rather than getViewRect. On
			 * tablets it is a centred column; on phones it is the WrapView's bounds inset by
			 * LAYOUT_VIEW_MARGIN on every side.
			 */
			public void refreshView(boolean isForSaving, Executor after) {
				
				Rect view_rect;
				
				// 태블릿일 경우
				if (GlobalFeature.getScreenType().isTablet()) {
					
					// Example: with a 1200x900 base area and margin 40, the column width is 900 -
					// 160 = 740 and its height 900 - 80 = 820. It sits at x 230, y 40.
					int margin_left = LAYOUT_VIEW_MARGIN;
					int margin_top = LAYOUT_VIEW_MARGIN;
					
					Rect baseArea = editArea.getBaseArea();
					
					Rect safe_area = new Rect(0, 0, baseArea.width(), baseArea.height());
					
					// 뷰 레이아웃
					int square_length = Math.min(safe_area.width(), safe_area.height()) - (margin_left * 4);
					
					// 그런데 여기서 세로 길이를 정함.
					int margin_vertical_amount = margin_top * 2;
					
					int base_view_height = safe_area.height() - (margin_vertical_amount);
					
					// 여기서는 가로 중심, 대신 세로 중심은 자름
					int tablet_preview_view_x = (int)((safe_area.width() - (square_length)) / 2f);
					int tablet_preview_view_y = (int)((safe_area.height() - (base_view_height)) / 2f);
					
					view_rect = new Rect(tablet_preview_view_x, tablet_preview_view_y, tablet_preview_view_x + square_length, tablet_preview_view_y + base_view_height);
				}
				// 폰일 경우
				else {
					int margin_left = LAYOUT_VIEW_MARGIN;
					int margin_top = LAYOUT_VIEW_MARGIN;
					
					view_rect = new Rect(wrapView.getLeft() + margin_left, wrapView.getTop() + margin_top, wrapView.getRight() - margin_left, wrapView.getBottom() - margin_top);
				}
				
				// Border and spacing are fractions of the column width. Example: width 740 with
				// border 0.2 gives round(22.2) = 22; spacing 0.1 gives round(7.4) = 7.
				float panel_size = view_rect.width();
				
				// 테두리 설정값
				float factor_int = Math.round(layout.getBorderMargin() * panel_size * 0.15f);
				
				// 슬롯간 설정값
				float factor_int_2 = Math.round(layout.getBorderSpacing() * panel_size * 0.1f);
				
				// Shadow radius scales with the column width here.
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), panel_size);
				
				// 이미지들의 실제 사이즈에 따라 위치할 rect 구함
				ArrayList<RectF> rect_list = new ArrayList<RectF>();
				int roundRadius = 0;
				int temp_top = (int)(factor_int);
				
				for (int i=0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
					
					SlotView slotView = SlotManager.sharedInstance().getSlot(i);
					
					int bgImageKey = slotView.getImageKey();
					
					// Slots without an image (key 0) contribute no rectangle.
					if (bgImageKey == 0)
						continue;
					
					Bitmap original_bitmap = ImageManager.sharedInstance().getImage(bgImageKey).getPreview();
					
					// 뷰 넓이 기준으로 비율이 맞게 높이 구하기
					int item_width = (int)(panel_size - (factor_int_2 * 2) - (factor_int * 2));
					// Each item spans the width minus spacing and border on both sides and keeps
					// its image's aspect ratio. Example: 740 - 14 - 44 = 682 wide; a 1364x1023
					// preview gives ratio 0.5 and height round(511.5) = 512. The first item's top
					// is 22 + 7 = 29 below the column top.
					float item_ratio = (float)item_width / original_bitmap.getWidth();
					int item_height = Math.round(original_bitmap.getHeight() * item_ratio);
					int item_left = (int)(factor_int + factor_int_2) + view_rect.left;
					int item_top = (int)(temp_top + factor_int_2);
					
					item_top += (view_rect.top);
					
					RectF item_rect = new RectF(item_left, item_top, item_left + item_width, item_top + item_height);
					
					rect_list.add(item_rect);
					
					int smaller = (int)((item_rect.width() > item_rect.height()) ? item_rect.height() : item_rect.width());
					
					if (smaller > roundRadius)
						roundRadius = smaller;
					
					// temp_top advances by the spacing plus the item height, so consecutive items
					// are one spacing apart.
					temp_top += factor_int_2 + item_height;
				}
				
				// The largest shorter side among the items sets a shared corner radius, scaled by
				// roundness.
				float cornerRadius = roundRadius * layout.getRoundness() / 2f;
				
				// Adding the bottom border and spacing makes temp_top the total content height:
				// border + Σ(spacing + height) + spacing + border.
				temp_top += factor_int;
				temp_top += factor_int_2;
				
				// The expected finish count equals the number of image-filled slots; rectangle i
				// is assigned to slot i.
				setNumberOfSlotsToCount(rect_list.size());
				
				// 반복문 통해 rect 들이 나열된 배열 안에서 순서대로 뺴와서 각각에 적용시켜 줌
				for (int i=0; i < rect_list.size(); i++) {
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					
					setSlotRefreshFinishObserver(slot);
					
					RectF item_rect = rect_list.get(i);
					
					slot.setPosition(item_rect);
					slot.setShadowPosition(shadowPosition);
					slot.setShadowRadius(shadowRadius);
					
					SVGSmartPath master_path = new SVGSmartPath(new RectF(0, 0, item_rect.width(), item_rect.height()));
					
					// Each slot path is a plain rectangle at its own origin, grown by one pixel
					// when spacing is zero and then rounded when the corner radius is positive.
					if (factor_int_2 <= 0) {
						master_path = master_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					}
					
					// round
					if (cornerRadius > 0) {
						master_path = master_path.createRoundedPathWithRadius(cornerRadius);
						master_path.flatten(false);
					}
					
					slot.setPath(master_path);
					
					slot.invalidate();
				}
				
				if (rect_list.size() == 0)
					slotRefreshFinished(null);
				
				// The content rectangle starts at the column's origin and is as tall as the
				// stacked content, so it can exceed the visible area and the stitch view scrolls
				// it.
				stitchView.setContentRect(new Rect(view_rect.left, view_rect.top, view_rect.left + (int)panel_size, view_rect.top + temp_top));
				
				if (after != null)
					after.execute();
			}
			
			/**
			 * Intentionally empty: sizing for this layout happens inside refreshView.
			 */
			@Override
			public void refreshViewSize() {
			}
			
			@Override
			public void setViewInteractionEnabled(boolean enabled) {
				stitchView.setInteractionEnabled(enabled);
			}
			
			/**
			 * Slot number -1 tells the delegate the popup belongs to no slot.
			 */
			@Override
			public void addPhotoButtonOn(Point position) {
				if (delegate != null)
					delegate.requestShowPopupMenuAt(position, -1);
			}

			/**
			 * The popup point is the slot's position plus its center plus the stitch view's
			 * current scroll offset; the slot number is looked up from the manager.
			 */
			@Override
			public void requestShowPopupMenuAt(SlotView slotView) {
				
				if (delegate != null) {
					PointF center = slotView.getCenterPoint();
					Point offset = stitchView.getOffset();
					Point point = new Point((int)slotView.getX() + (int)center.x + offset.x, (int)slotView.getY() + (int)center.y + offset.y);
					
					delegate.requestShowPopupMenuAt(point, SlotManager.sharedInstance().findSlotNumber(slotView));
				}
				
			}

			@Override
			public Point requestScrollBy(Point scroll) {
				return stitchView.requestScrollBy(scroll);
			}

			/**
			 * Empty slots are ignored. Otherwise the slot is moved from its current parent into
			 * the stitch view and given the stitch view as its delegate; after runs only when the
			 * slot is actually added.
			 */
			@Override
			public void addNewSlotToView(int slotNumber, Executor after) {
				
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNumber);
				
				// 이미지 없는 상태에서는 추가 안해야함!
				if (slot.getImageKey() == 0)
					return;
				
				ViewGroup temp_viewgroup = (ViewGroup)slot.getParent();
				
				if (slot.getParent() != null)
					temp_viewgroup.removeView(slot);
				
				view.addView(slot);
				stitchView.addSlot(slot);
				
				slot.setStitchDelegate(stitchView);
				
				if (after != null)
					after.execute();
			}

			@Override
			public void onTouchDownOnBase() {
				if (delegate != null)
					delegate.onLayoutBaseTouchDown();
			}

			@Override
			public void onTouchUpOnBase() {
				if (delegate != null)
					delegate.onLayoutBaseTouchUp();
			}

			/**
			 * Publishes the scroll offset and visible clip to DecoLayout's static fields and
			 * scrolls each decoration to match. Nothing happens while DecoLayout has no decoration
			 * list.
			 */
			@Override
			public void onScrolling(Point scroll, Rect clip) {
				if (DecoLayout.deco_list != null) {
					DecoLayout.stitchOffset = scroll;
					
					DecoParentLayout.clipRect.set(clip);
					
					for (int i=0; i<DecoLayout.deco_list.size(); i++) {
						
						DecoControlView dcv = DecoLayout.deco_list.get(i);
						
						dcv.scrollByForStitch(clip);
					}
				}
			}
			
			/**
			 * The decoration clip is the content rectangle shifted by the scroll offset and sized
			 * to the content size.
			 */
			@Override
			public void refreshDecoLayoutClipArea() {
				
				Rect rect = stitchView.getContentRect();
				AGSize size= stitchView.getContentSize();
				Point offset = stitchView.getOffset();
				
				Rect clipRect = new Rect(rect.left + offset.x, rect.top + offset.y, rect.left + offset.x + size.width, rect.top + offset.y + size.height);
				
				// clip path of DecoLayout
				if (DecoLayout.deco_item_layout != null) {
					
					Path clipPath = getDecoClipPath(null);
					DecoLayout.deco_item_layout.setClipRect(clipRect);
					DecoLayout.deco_item_layout.setClipPath(clipPath);
					DecoLayout.deco_item_layout.invalidate();
				}
			}

			/**
			 * The saved image size is the full scrollable content, returned as a fresh AGSize.
			 */
			@Override
			public AGSize getViewSizeForSave() {
				AGSize size = stitchView.getContentSize();

				return new AGSize(size.width, size.height);
			}
		}
		
		return new StitchLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createCollageLayoutView(Context context, Layout layout) {
		// The slots themselves stay hidden. Each image slot is drawn into a framed, optionally
		// shadowed bitmap, which a CollageControlView in DecoLayout.deco_list shows as a freely
		// movable item. The first refreshView only sizes and reparents the slots; the bitmaps are
		// built by refreshViewBody once every counted slot reports finished, and on each later
		// refresh.
		class CollageLayoutViewController extends LayoutViewController implements BaseViewCollage.BaseViewCollageDelegate {
			private BaseViewCollage collageView = null;
			/**
			 * True until the first refreshView runs the one-time slot setup.
			 */
			private boolean needSlotInitialize = false;
			/**
			 * The weak reference does not keep the Context reachable; methods that need it return
			 * early once it has been cleared.
			 */
			private WeakReference<Context> cashedContext = null;
			
			public CollageLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				cashedContext = new WeakReference<Context>(context);
				
				wrapView = new WrapView(context);
				collageView = new BaseViewCollage(context);
				collageView.setDelegate(this);
				
				view = collageView;
				wrapView.addView(view);
				
				needSlotInitialize = true;
			}
			
			/**
			 * Returns a new bitmap holding the image inside a frame, padded by a fixed 20-pixel
			 * band on each side, or null when the Context is gone. The caller still owns and
			 * recycles the input image.
			 */
			private Bitmap createCollageImage(Bitmap image, int thickness, boolean needShadow, float shadowSpace, int shadowRadius) {
				
				Context context = cashedContext.get();
				
				if (context == null)
					return null;
				
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				
				Paint temp_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				temp_paint.setStyle(Paint.Style.FILL);
				if (thickness <= 0)
					temp_paint.setColor(Color.TRANSPARENT);
				else
					temp_paint.setColor(Color.WHITE);
				
				// Example: a 400x300 image with thickness 9 gives a 418x318 frame on a 458x358
				// canvas. The frame is drawn at (20,20) and the image at (29,29); with thickness 0
				// the frame fill is transparent.
				int newBitmapWidth = image.getWidth() + (thickness * 2);
				int newBitmapHeight = image.getHeight() + (thickness * 2);
				
				int canvasWidth = newBitmapWidth + (20 * 2);
				int canvasHeight = newBitmapHeight + (20 * 2);
				
				Bitmap newBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
				BitmapDrawable ninePatchDrawable = new BitmapDrawable(context.getResources(), newBitmap);
				
				Canvas newBitmapCanvas = new Canvas(newBitmap);
				
				// white frame drawing
				newBitmapCanvas.drawRect(20, 20, 20 + newBitmapWidth, 20 + newBitmapHeight, temp_paint);
				
				// image drawing
				newBitmapCanvas.drawBitmap(image, 0 + thickness + 20, 0 + thickness + 20, paint);
				
				if (needShadow) {
					
					// The shadow is built from a half-size copy and drawn back at twice that size,
					// offset by shadowSpace, onto a second canvas of the same size. The framed
					// image is drawn over it, and both intermediate bitmaps are recycled.
					if (shadowRadius > 0) {
						
						Bitmap shadowBitmap = ImageEngine.resizeByRatio(newBitmap, 0.5f);
						shadowBitmap = ImageEngine.createShadowImage(shadowBitmap, shadowRadius);
						
						BitmapDrawable shadowNinePatchDrawable = new BitmapDrawable(context.getResources(), shadowBitmap);
						
						Bitmap shadowBitmapWithFrameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
						Canvas shadowBitmapWithFrameBitmapCanvas = new Canvas(shadowBitmapWithFrameBitmap);
						
						shadowNinePatchDrawable.setBounds((int) shadowSpace, (int) shadowSpace, (int) shadowSpace + (shadowBitmap.getWidth() * 2), (int) shadowSpace + (shadowBitmap.getHeight() * 2));
						shadowNinePatchDrawable.draw(shadowBitmapWithFrameBitmapCanvas);
						
						shadowBitmap.recycle();
						
						ninePatchDrawable.setBounds(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
						ninePatchDrawable.draw(shadowBitmapWithFrameBitmapCanvas);
						
						newBitmap.recycle();
						
						newBitmap = shadowBitmapWithFrameBitmap;
					}
				}
				
				return newBitmap;
			}
			
			private void refreshViewBody() {
				refreshViewBody(null);
			}
			
			/**
			 * Rebuilds the bitmap for each slot in order and stops at the first slot without an
			 * image. Each bitmap is the slot's size minus the 40-pixel padding, so together with
			 * that band it matches the slot.
			 */
			private void refreshViewBody(Executor after) {
				
				Context context = cashedContext.get();
				
				if (context == null)
					return;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), Common.getCollageItemStandardSize());
				
				for (int i=0; i < layout.getNumberOfSlots(); i++) {
					
					SlotView originalSlot = SlotManager.sharedInstance().getSlot(i);
					BitmapDrawable ninePatchDrawable;
					
					if (originalSlot.getImageKey() == 0)
						break;
					
					// A slot that is not yet measured would give a zero or negative size, so each
					// dimension is clamped to at least 1 before createBitmap.
					int originalBitmapWidth = originalSlot.getWidth() - (20 * 2);
					if (originalBitmapWidth <= 0)
						originalBitmapWidth = 1;
					
					int originalBitmapHeight = originalSlot.getHeight() - (20 * 2);
					if (originalBitmapHeight <= 0)
						originalBitmapHeight = 1;
					
					// Frame thickness scales with the collage standard item size rather than with
					// the view.
					int thickness = ((int)Math.floor(Common.getCollageItemStandardSize() * layout.getBorderMargin() * 0.15f));
					
					// With no frame, the canvas is one pixel smaller in each direction and
					// pre-filled white before the slot draws into it.
					Bitmap originalBitmap = Bitmap.createBitmap(originalBitmapWidth - ((thickness <= 0)?1:0), originalBitmapHeight - ((thickness <= 0)?1:0), Bitmap.Config.ARGB_8888);
					Canvas originalBitmapCanvas = new Canvas(originalBitmap);
					
					if (thickness <= 0) {
						Paint paint = new Paint();
						paint.setColor(Color.WHITE);
						paint.setStyle(Paint.Style.FILL);
						
						originalBitmapCanvas.drawPaint(paint);
					}
					
					originalSlot.drawCanvasForCollage(originalBitmapCanvas);
					
					// create background canvas for collage layout
					Bitmap bmp = createCollageImage(originalBitmap, thickness, originalSlot.isShadowOn(), shadowPosition, shadowRadius);
					originalBitmap.recycle();
					
					ninePatchDrawable = new BitmapDrawable(context.getResources(), bmp);
					
					// create or update the collage control view of the slot
					CollageControlView ccv = originalSlot.getCollageSlot();
					
					// On first use a CollageControlView is created, linked to the slot, and
					// inserted into the decoration list at the slot's index; later refreshes only
					// swap its drawable. The inset 20 + thickness is where the image begins inside
					// the bitmap.
					if (ccv == null) {
						ccv = new CollageControlView(context.getApplicationContext(),
								300,
								ninePatchDrawable,
								20 + thickness);
						
						ccv.setSlotKey(i);
						
						originalSlot.setCollageSlot(ccv);
						DecoLayout.deco_list.add(i, ccv);
					} else {
						
						ccv.changeDrawable(ninePatchDrawable, (20 + thickness));
						ccv.setSlotKey(i);
					}
				}
				
				collageView.invalidate();
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor after) {
				
				// First call only: the expected finish count is the number of image-filled slots.
				// Each such slot is sized so its longer side equals the collage standard size,
				// hidden, and moved into the collage view; the bitmaps follow in
				// slotRefreshFinished.
				if (needSlotInitialize) {
					needSlotInitialize = false;
					
					int countImageFilledSlot = SlotManager.sharedInstance().countImageFilledSlot();
					setNumberOfSlotsToCount(countImageFilledSlot);
					
					for (int i=0; i<layout.getNumberOfSlots(); i++) {
						SlotView slot = SlotManager.sharedInstance().getSlot(i);
						int bgImageKey = slot.getImageKey();
						
						if (bgImageKey != 0) {
							
							// Drawing cache is turned off before the slot is registered for the
							// finish count.
							slot.setDrawingCache(false);
							
							setSlotRefreshFinishObserver(slot);
							
							Bitmap original_bitmap = ImageManager.sharedInstance().getImage(bgImageKey).getPreview();
							// Example: standard size 600 and a 300x200 preview give ratio 2, so
							// the slot becomes 600x400.
							float item_ratio = Common.getCollageItemStandardSize() / Math.max(original_bitmap.getWidth(), original_bitmap.getHeight());
							
							// 뷰 넓이 기준으로 비율이 맞게 높이 구하기
							float item_width = original_bitmap.getWidth() * item_ratio;
							float item_height = original_bitmap.getHeight() * item_ratio;
							
							RectF item_rect = new RectF(0, 0, item_width, item_height);
							slot.setPosition(item_rect);
							
							slot.setPath(new SVGSmartPath(new RectF(0, 0, item_rect.width(), item_rect.height())));
							slot.setVisibility(View.INVISIBLE);
							
							ViewGroup temp_viewgroup = (ViewGroup)slot.getParent();
							
							if (slot.getParent() != null)
								temp_viewgroup.removeView(slot);
							view.addView(slot);
						}
					}
					
					// From here on the manager treats its slots as collage items; createLayoutView
					// turns this off again.
					SlotManager.sharedInstance().setSlotIsCollage(true);
					
					// With no image-filled slot, no observer fires, so completion is reported
					// directly.
					if (countImageFilledSlot == 0)
						slotRefreshFinished(null);
					
					if (after != null)
						after.execute();
				} else
					refreshViewBody(after);
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}

			/**
			 * Sizes and hides a newly filled slot the same way as the first refresh, marks it as a
			 * collage item and reparents it. The after executor runs on the slot's next global
			 * layout pass, once it has been measured; the listener removes itself first so it
			 * fires only once.
			 */
			@Override
			public void addNewSlotToView(int slotNumber, Executor after) {
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNumber);
				int bgImageKey = slot.getImageKey();
				Bitmap original_bitmap = ImageManager.sharedInstance().getImage(bgImageKey).getPreview();
				float item_ratio = Common.getCollageItemStandardSize() / Math.max(original_bitmap.getWidth(), original_bitmap.getHeight());
				
				// 뷰 넓이 기준으로 비율이 맞게 높이 구하기
				float item_width = original_bitmap.getWidth() * item_ratio;
				float item_height = original_bitmap.getHeight() * item_ratio;
				
				RectF item_rect = new RectF(0, 0, item_width, item_height);
				slot.setPosition(item_rect);
				
				slot.setPath(new SVGSmartPath(new RectF(0, 0, item_rect.width(), item_rect.height())));
				slot.setIsCollage(true);
				slot.setVisibility(View.INVISIBLE);
				
				ViewGroup temp_viewgroup = (ViewGroup)slot.getParent();
				
				if (slot.getParent() != null)
					temp_viewgroup.removeView(slot);
				view.addView(slot);
				
				ViewTreeObserver observer = slot.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(slot, this);
						
						if (after != null)
							after.execute();
					}
				});
			}
			
			/**
			 * Interaction is toggled on both the collage view and DecoLayout, since the visible
			 * items live in DecoLayout.
			 */
			@Override
			public void setViewInteractionEnabled(boolean enabled) {
				collageView.setInteractionEnabled(enabled);
				DecoLayout.setInteractionEnabled(enabled);
			}
			
			@Override
			public void showPopupMenuAt(Point point) {
				if (delegate != null)
					delegate.requestShowPopupMenuAt(point, -1);
			}

			@Override
			public void onTouchDownOnBase() {
				if (delegate != null)
					delegate.onLayoutBaseTouchDown();
			}

			@Override
			public void onTouchUpOnBase() {
				if (delegate != null)
					delegate.onLayoutBaseTouchUp();
			}

			/**
			 * decoKey indexes DecoLayout.deco_list. The popup opens at that item's center, with
			 * the number of the slot that owns it.
			 */
			@Override
			public void onCollageDoubleTap(int decoKey) {
				
				DecoControlView dcv = DecoLayout.deco_list.get(decoKey);
				
				SlotView slotView = SlotManager.sharedInstance().findSlotByCollageItem(dcv);
				
				Point point = new Point((int)dcv.getCenterX(), (int)dcv.getCenterY());
				
				if (delegate != null)
					delegate.requestShowPopupMenuAt(point, SlotManager.sharedInstance().findSlotNumber(slotView));
			}
			
			/**
			 * Counts finished slots. When the expected count is reached and an executor is
			 * pending, the counters are reset, the collage bitmaps are rebuilt, the executor runs
			 * and is cleared, and the bitmaps are rebuilt again so they reflect any change the
			 * executor made.
			 */
			@Override
			protected void slotRefreshFinished(SlotView renderedSlot) {
				// The counter is not reset while no executor is pending, so it can go on rising
				// past the expected count until one is set.
				slotRefreshFinishObserverCounter++;
				
				if (slotRefreshFinishObserverCounter >= numberOfSlotsToCount && executorForSlotRefreshFinish != null) {
					slotRefreshFinishObserverCounter = 0;
					numberOfSlotsToCount = 0;
					refreshViewBody();
					executorForSlotRefreshFinish.execute();
					executorForSlotRefreshFinish = null;
					refreshViewBody();
				}
			}
		}
		
		return new CollageLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createCircleLayoutView(Context context, Layout layout) {
		
		// Three slots fill the panel: slot 0 is a centred circle, and slots 1 and 2 are the left
		// and right halves with the circle cut out. The layout needs at least three slots, and
		// when a center exception list exists it needs three entries.
		class CircleLayoutViewController extends LayoutViewController {
			
			public CircleLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < this.layout.getNumberOfSlots(); i++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
				}
				
				view.setIsOutsideClipped(false);
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor after) {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				// 뷰가 가로 세로중 큰 값
				int smallerLength = (view_rect.width() < view_rect.height()) ? view_rect.height() : view_rect.width();
				
				// 테두리 설정값에 따라 마진 구함
				int margin_int = (int)(smallerLength * (layout.getBorderMargin() * 0.15f));
				// Unlike the other controllers, margin_int here is not doubled, and the
				// half-margin is integer. Example: a 1000x800 view with border 0.5 and spacing 0
				// gives margin 75, half 37, and a 925x725 panel.
				int margin_int_half = margin_int / 2;
				
				int panel_margin_int = (int)((smallerLength - margin_int) * (layout.getBorderSpacing() * 0.1f));
				int panel_margin_int_half = panel_margin_int / 2;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), smallerLength);
				
				// 테두리 설정값에 따라 마진 사용하여 최종적으로 크기가 줄어든 사각형
				int panel_width = view_rect.width() - (margin_int) - (panel_margin_int);
				int panel_height = view_rect.height() - (margin_int) - (panel_margin_int);
				
				// The outer corner radius is a quarter of the panel's shorter side times
				// roundness; in the example that is 181.25 * roundness.
				int bezierCurveStrength = Math.min(panel_width, panel_height);
				float cornerInfluence = (bezierCurveStrength / 4f) * layout.getRoundness();
				
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				int bezierSquareSize = Math.min(panel_width, panel_height);
				// The circle is 60% of the shorter side, centred with integer division. Example:
				// (int)(725 * 0.6) = 435, placed at left (925 - 435) / 2 = 245, top 145.
				int circle_size = (int)(bezierSquareSize * 0.6f);
				RectF circle_panel_rect = new RectF((panel_width - circle_size) / 2, (panel_height - circle_size) / 2, (panel_width - circle_size) / 2 + circle_size, (panel_height - circle_size) / 2 + circle_size);
				
				// Rounding a square with half its side as the radius gives the circle outline.
				SVGSmartPath circle_path = (new SVGSmartPath(circle_panel_rect)).createRoundedPathWithRadius(circle_size / 2);
				circle_path.flatten(false);
				
				// corner indices 2, 3 / 0, 1 are rounded on the left / right half
				SVGSmartPath left_path = new SVGSmartPath(new RectF(0, 0, panel_width / 2f, panel_height));
				if (cornerInfluence > 0) {
					left_path = left_path.createRoundedPathWithRadius(cornerInfluence, new int[]{2, 3});
					left_path.flatten(false);
				}
				// Each half loses the circle area, so the halves and the circle tile the panel
				// without overlap.
				left_path = left_path.createClippedPath(circle_path, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);

				SVGSmartPath right_path = new SVGSmartPath(new RectF(panel_width / 2f, 0, panel_width, panel_height));
				if (cornerInfluence > 0) {
					right_path = right_path.createRoundedPathWithRadius(cornerInfluence, new int[]{0, 1});
					right_path.flatten(false);
				}
				right_path = right_path.createClippedPath(circle_path, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);
				
				// The array order fixes the slot mapping: circle to slot 0, left to 1, right to 2.
				SVGSmartPath[] pathList = new SVGSmartPath[] {circle_path, left_path, right_path};
				
				ArrayList<PointF> centerExceptionList = layout.getCenterException();
				
				for (int i=0; i<pathList.length; i++){
					SVGSmartPath master_path = pathList[i];
					master_path.move(margin_int_half + panel_margin_int_half, margin_int_half + panel_margin_int_half);
					
					// With spacing, each piece is inset by half of it; otherwise it grows by one
					// pixel so neighbours overlap.
					if (panel_margin_int > 0)
						master_path = master_path.createOffsetPath(-panel_margin_int_half);
					else
						master_path = master_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					
					RectF rect = master_path.getBoundsF();
					master_path.move(-rect.left, -rect.top);
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					
					if (centerExceptionList != null)
						slot.setCenterException(centerExceptionList.get(i));
					
					setSlotRefreshFinishObserver(slot);
					
					slot.setPosition(rect);
					slot.setShadowPosition(shadowPosition);
					slot.setShadowRadius(shadowRadius);
					slot.setPath(master_path);
					slot.invalidate();
				}
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
		}
		
		return new CircleLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createStackLayoutView(Context context, Layout layout) {
		
		// Polygon layout in which later pieces are stacked on top of the first. The first piece is
		// never inset by spacing, and the panel excludes only the border.
		class StackLayoutViewController extends LayoutViewController {
			private ArrayList<PivotView> pivotViews = null;
			
			public StackLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < layout.getNumberOfSlots(); i++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
				}
				
				ArrayList<Pivot> pivotDataList = layout.getPivots();
				if (pivotDataList != null) {
					pivotViews = new ArrayList<PivotView>();
					
					for (int i=0; i < pivotDataList.size(); i++) {
						PivotView pivotView = new PivotView(context, pivotDataList.get(i));
						pivotView.setPoints(layout.getPoints());
						pivotView.setRefreshLayoutViewExecutor(new Executor() {

							@Override
							public void execute() {
								refreshView();
							}
						});
						
						pivotViews.add(pivotView);
						wrapView.addView(pivotView);
					}
				}
				
				view.setIsOutsideClipped(layout.isOutsideClipped());
				view.setOutsideClipPath(layout.getOutsideClippingPath());
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor after) {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				// 세부 슬롯 사각형 배열 선언
				ArrayList<PointF> points = layout.getPoints();
				ArrayList<Polygon> polygons = layout.getPolygons();
				
				// 뷰가 가로 세로중 큰 값
				int smallerLength = (view_rect.width() < view_rect.height()) ? view_rect.height() : view_rect.width();
				
				// 테두리 설정값에 따라 마진 구함
				int margin_int = (int)(smallerLength * (layout.getBorderMargin() * 0.15f)) * 2;
				// Example: a 1000x800 view with border 0.5 gives margin_int 150 and a 75-pixel
				// offset; spacing 0.5 gives 42, so later pieces are inset by 21.
				float margin_int_half = margin_int / 2f;
				
				// 슬롯간 설정값에 따라 마진 구함
				int panel_margin_int = (int)((smallerLength - margin_int) * (layout.getBorderSpacing() * 0.1f));
				float panel_margin_int_half = panel_margin_int / 2f;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), smallerLength);
				
				// 테두리 설정값으로 인해 최종적으로 크기가 줄어든 사각형
				int panel_width = view_rect.width() - margin_int;
				// Spacing is not subtracted here, so the first piece fills the whole bordered
				// panel.
				int panel_height = view_rect.height() - margin_int;
				
				// 세부 슬롯 사각형 배열 선언
				ArrayList<SVGSmartPath> polygonPathList = new ArrayList<SVGSmartPath>();
				// -1 marks "no rectangle seen". The smallest shorter side among the rectangular
				// pieces sets the corner radius. Example: pieces 400x300 and 200x600 give 200.
				int roundRadius = -1;
				
				// rect 검사
				for (int i=0; i<polygons.size(); i++){
					
					SVGSmartPath polygon_path = polygons.get(i).getSmartPath(points, panel_width, panel_height);
					
					polygonPathList.add(polygon_path);
					
					if (polygon_path.isRect(null)) {
						
						RectF rect = polygon_path.getBoundsF();
						int smaller = (int)((rect.width() > rect.height()) ? rect.height() : rect.width());
						
						if (smaller < roundRadius || roundRadius == -1)
							roundRadius = smaller;
					}
				}
				
				// If no piece is rectangular this value is negative, but it is then only reached
				// for pieces that isRect reports as rectangles.
				float cornerRadius = roundRadius * layout.getRoundness() / 2f;
				
				setNumberOfSlotsToCount(polygons.size());
				
				for (int i=0; i<polygons.size(); i++){
					SVGSmartPath master_path = polygonPathList.get(i);
					
					// stack 은 맨 첫번째 path 에는 슬롯간 간격이 적용되지 않음.
					if (i == 0) {
						// Both branches shift by the border; only later pieces shrink by half the
						// spacing, which leaves the first one as the full backdrop.
						master_path.move(margin_int_half, margin_int_half);
					} else {
						master_path.move(margin_int_half, margin_int_half);
						
						if (panel_margin_int_half > 0)
							master_path = master_path.createOffsetPath(-panel_margin_int_half);
					}
					
					// round
					if (layout.getRoundness() > 0) {
						
						if (master_path.isRect(null)) {
							master_path = master_path.createRoundedPathWithRadius(cornerRadius);
							master_path.flatten(false);
						} else {
							master_path = master_path.createRoundedPath(layout.getRoundness());
							master_path.flatten(false);
						}
					}
					
					// With no spacing, every piece grows by one pixel.
					if (panel_margin_int_half <= 0)
						master_path = master_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					
					RectF rect = master_path.getBoundsF();
					master_path.move(-rect.left, -rect.top);
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					setSlotRefreshFinishObserver(slot);
					
					slot.setPosition(rect);
					slot.setShadowPosition(shadowPosition);
					slot.setShadowRadius(shadowRadius);
					slot.setPath(master_path);
					slot.invalidate();
				}
				
				if (polygons.size() == 0)
					slotRefreshFinished(null);
				
				// Pivot visibility is set on every refresh, and the frame is the bordered panel
				// offset by view_rect.
				if (pivotViews != null) {
					if (isPivotOn) {
						float pivot_frame_left = view_rect.left + margin_int_half;
						float pivot_frame_top = view_rect.top + margin_int_half;
						RectF pivot_frame = new RectF(pivot_frame_left, pivot_frame_top, pivot_frame_left + panel_width, pivot_frame_top + panel_height);
						
						for(PivotView pivot : pivotViews) {
							
							pivot.setVisibility(View.VISIBLE);
							pivot.refreshView(pivot_frame);
						}
					} else {
						for(PivotView pivot : pivotViews) {
							pivot.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
		}
		
		return new StackLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createCurveLayoutView(Context context, Layout layout) {
		
		// Polygon layout whose pieces are rounded by createRoundedPathForCurve at per-polygon
		// corner indices. It sets no outside clip on the base view.
		class CurveLayoutViewController extends LayoutViewController {
			private ArrayList<PivotView> pivotViews = null;
			
			public CurveLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < layout.getNumberOfSlots(); i++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					view.addView(slot);
				}
				
				ArrayList<Pivot> pivotDataList = layout.getPivots();
				if (pivotDataList != null) {
					pivotViews = new ArrayList<PivotView>();
					
					for (int i=0; i < pivotDataList.size(); i++) {
						PivotView pivotView = new PivotView(context, pivotDataList.get(i));
						pivotView.setPoints(layout.getPoints());
						pivotView.setRefreshLayoutViewExecutor(new Executor() {
							
							@Override
							public void execute() {
								refreshView();
							}
						});
						
						pivotViews.add(pivotView);
						wrapView.addView(pivotView);
					}
				}
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor after) {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				// 세부 슬롯 사각형 배열 선언
				ArrayList<PointF> points = layout.getPoints();
				ArrayList<Polygon> polygons = layout.getPolygons();
				// Needs one list of corner indices per polygon, indexed like getPolygons.
				ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();
				
				// 뷰가 가로 세로중 큰 값
				int smallerLength = (view_rect.width() < view_rect.height()) ? view_rect.height() : view_rect.width();
				
				// 테두리 설정값에 따라 마진 구함
				int margin_int = (int)(smallerLength * (layout.getBorderMargin() * 0.15f)) * 2;
				// Same margin and spacing arithmetic as the Polygon controller: the larger side is
				// the base, and the border is doubled.
				int margin_int_half = margin_int / 2;
				
				// 슬롯간 설정값에 따라 마진 구함
				int panel_margin_int = (int)((smallerLength - margin_int) * (layout.getBorderSpacing() * 0.1f));
				float panel_margin_int_half = panel_margin_int / 2f;
				
				float shadowStrength = layout.getShadowStrength();
				float shadowPosition = Layout.getShadowPosition(shadowStrength);
				int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowStrength), smallerLength);
				
				// 테두리 설정값과 슬롯간 설정값으로 인해 최종적으로 크기가 줄어든 사각형
				int panel_width = view_rect.width() - margin_int - panel_margin_int;
				// The panel excludes both the border and the spacing.
				int panel_height = view_rect.height() - margin_int - panel_margin_int;
				
				ArrayList<SVGSmartPath> pathList = new ArrayList<SVGSmartPath>();
				int roundRadius = 0;
				
				// polygon 의 포지션 정보를 통해 실제 master path 생성
				for (int i=0; i<polygons.size(); i++){
					SVGSmartPath path = polygons.get(i).getSmartPath(points, panel_width, panel_height);
					pathList.add(path);
					
					RectF rect = path.getBoundsF();
					int smaller = (int)((rect.width() > rect.height()) ? rect.height() : rect.width());
					
					if (smaller > roundRadius)
						roundRadius = smaller;
				}
				
				setNumberOfSlotsToCount(polygons.size());
				
				// 반복문 통해 master path 들이 나열된 배열 안에서 순서대로 뺴와서 각각에 적용시켜 줌
				for (int i=0; i<polygons.size(); i++){
					SVGSmartPath master_path = pathList.get(i);
					// Rounding is applied first, at the piece's panel-space size, and only then is
					// the path shifted and inset.
					ArrayList<Integer> rounding = roundingPoint.get(i);
					
					// round
					master_path = master_path.createRoundedPathForCurve(layout.getRoundness(), rounding);
					master_path.flatten(false);
					
					// The shift of half the border plus half the spacing, followed by the inset of
					// half the spacing, leaves neighbours one spacing apart.
					master_path.move(margin_int_half + panel_margin_int_half, margin_int_half + panel_margin_int_half);
					
					if (panel_margin_int_half > 0)
						master_path = master_path.createOffsetPath(-panel_margin_int_half);
					else
						master_path = master_path.createOffsetPath(1, SVGSmartPath.PathJoinType.Miter, SVGSmartPath.PathEndType.Square, 9999.9f);
					
					RectF rect = master_path.getBoundsF();
					master_path.move(-rect.left, -rect.top);
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					setSlotRefreshFinishObserver(slot);
					
					slot.setPosition(rect);
					slot.setShadowPosition(shadowPosition);
					slot.setShadowRadius(shadowRadius);
					slot.setPath(master_path);
					slot.invalidate();
				}
				
				if (polygons.size() == 0)
					slotRefreshFinished(null);
				
				// Pivots use the same panel-sized frame as the Polygon controller.
				if (pivotViews != null) {
					if (isPivotOn) {
						float pivot_frame_left = view_rect.left + margin_int_half + panel_margin_int_half;
						float pivot_frame_top = view_rect.top + margin_int_half + panel_margin_int_half;
						RectF pivot_frame = new RectF(pivot_frame_left, pivot_frame_top, pivot_frame_left + panel_width, pivot_frame_top + panel_height);
						
						for(PivotView pivot : pivotViews) {
							
							pivot.setVisibility(View.VISIBLE);
							pivot.refreshView(pivot_frame);
						}
					} else {
						for(PivotView pivot : pivotViews) {
							pivot.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
		}
		
		return new CurveLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createMagazineLayoutView(Context context, Layout layout) {
		
		// Places elements at frames given as fractions of the view. Slot elements position shared
		// slots, shape elements get MagazineShapeViews with an optional mask path, and image
		// elements get ImageViews. Each element's isViewMade flag marks whether its view exists;
		// after that the view is found again by its tag. The appear animation runs in two stages:
		// shapes and images first, then slots.
		class MagazineLayoutViewController extends LayoutViewController {
			/**
			 * Keeps every drawable created for image elements so cleanUp can recycle their
			 * bitmaps.
			 */
			private ArrayList<Drawable> imageDrawables = null;
			/**
			 * The weak reference does not keep the Context reachable; refreshView does nothing
			 * once it is cleared.
			 */
			private WeakReference<Context> cashedContext = null;
			
			public MagazineLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				cashedContext = new WeakReference<Context>(context);
				
				imageDrawables = new ArrayList<Drawable>();
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				// 슬롯 뷰 만들어서 넣어주기
				for (int i=0; i < this.layout.getNumberOfSlots(); i++) {
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					
					if (slot != null)
						view.addView(slot);
				}
				
				view.setIsOutsideClipped(this.layout.isOutsideClipped());
				view.setOutsideClipPath(this.layout.getOutsideClippingPath());
			}
			
			/**
			 * Fades in each animated slot element whose view exists, 400 ms each. All animations
			 * start together with the same duration, so the listener is attached only to the
			 * first, and after runs once when it ends. When nothing is animated, after runs
			 * immediately.
			 */
			private void animateAppearSlots(final Executor after) {
				
				ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();

				View targetView = null;

				boolean isCompletionSeted = false;
				
				for (MagazineElement magazineElement : magazineElements) {
					
					if (magazineElement.isAnimateAppear() == false)
						continue;
					
					targetView = null;
					
					if (magazineElement.getType() == MagazineElement.Type.Slot && magazineElement.isViewMade()) {
						
						int tag = magazineElement.getTag();
						targetView = view.findViewWithTag(tag);
					}
					
					if (targetView == null)
						continue;
					
					ViewAlphaAnimation animation = new ViewAlphaAnimation(targetView, 1);
					animation.setDuration(400);

					// Only the first animation carries the completion listener; later ones start
					// without one.
					if (isCompletionSeted == false) {
						isCompletionSeted = true;
						
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								if (after != null)
									after.execute();
							}
						});
					}

					targetView.startAnimation(animation);
				}
				
				if (isCompletionSeted == false && after != null)
					after.execute();
			}
			
			/**
			 * Sets alpha 0 on every element that will animate so it starts hidden. Slots are
			 * looked up by slot number, shapes and images by tag. It then calls
			 * magazineAttachmentHide on DecoLayout's stamp layout.
			 */
			@Override
			public void willAnimateAppear() {
				ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();
				
				for (MagazineElement magazineElement : magazineElements) {
					
					if (magazineElement.isAnimateAppear() == false)
						continue;
					
					// 슬롯
					if (magazineElement.getType() == MagazineElement.Type.Slot) {
						
						int slotNumber = magazineElement.getSlotNumber();
						SlotView slotView = null;
						
						if (magazineElement.isViewMade() && slotNumber != -1) {
							slotView = SlotManager.sharedInstance().getSlot(slotNumber);
						}
						
						if (slotView == null)
							continue;
						
						// Slot lookups are skipped when the view is not made or the slot number is
						// -1; the shape and image lookups by tag are not null-checked.
						slotView.setAlpha(0);
						
					}
					// 쉐입
					else if (magazineElement.getType() == MagazineElement.Type.Shape) {
						
						View shapeView = null;
						
						if (magazineElement.isViewMade()) {
							int tag = magazineElement.getTag();
							shapeView = view.findViewWithTag(tag);
							
							shapeView.setAlpha(0);
						}
					}
					// 이미지
					else if (magazineElement.getType() == MagazineElement.Type.Image) {
						
						View imageView = null;
						
						if (magazineElement.isViewMade()) {
							int tag = magazineElement.getTag();
							imageView = view.findViewWithTag(tag);
							
							imageView.setAlpha(0);
						}
					}
				}
				
				// DecoLayout hide
				DecoLayout.stamp_layout.magazineAttachmentHide(false);
			}
			
			/**
			 * Stage one fades shape and image elements, and the first animation's end starts the
			 * slot stage. When none are animated, a Handler on the calling thread's looper starts
			 * the slot stage after the same 400 ms. DecoLayout's attachments are shown
			 * immediately, not after the animation.
			 */
			@Override
			public void animateAppear(final Executor after) {
				
				ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();

				ViewAlphaAnimation animation;
				View targetView = null;

				boolean isCompletionSeted = false;
				
				for (MagazineElement magazineElement : magazineElements) {
					
					if (magazineElement.isAnimateAppear() == false)
						continue;
					
					targetView = null;
					
					// 쉐입, 이미지
					if (magazineElement.getType() == MagazineElement.Type.Shape || magazineElement.getType() == MagazineElement.Type.Image) {
						if (magazineElement.isViewMade()) {
							int tag = magazineElement.getTag();
							targetView = view.findViewWithTag(tag);
						}
					}
					
					if (targetView == null)
						continue;
					
					animation = new ViewAlphaAnimation(targetView, 1);
					animation.setDuration(400);

					if (isCompletionSeted == false) {
						isCompletionSeted = true;
						
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								animateAppearSlots(after);
							}
						});
					}

					targetView.startAnimation(animation);
				}
				
				// Waiting 400 ms keeps the delay to the slot stage the same whether or not stage
				// one had anything to animate.
				if (isCompletionSeted == false) {
					
					Handler h = new Handler() {
						
						@Override
						public void handleMessage(Message msg) {
							animateAppearSlots(after);
						}
					};
					
					h.sendEmptyMessageDelayed(0, 400);
				}
				
				// DecoLayout show
				DecoLayout.stamp_layout.magazineAttachmentShow(true);
			}
			
			@Override
			public void refreshView() {
				refreshView(null);
			}
			
			/**
			 * Walks the elements in list order and raises each view to the front, so later
			 * elements draw above earlier ones.
			 */
			@Override
			public void refreshView(Executor after) {
				
				Context context = cashedContext.get();
				
				if (context == null)
					return;
				
				// 배경 뷰 폭, 높이 구함
				Rect view_rect = getViewRect();
				
				float parentWidth = view_rect.width();
				float parentHeight = view_rect.height();
				
				// 각 magazine element 작성
				ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();
				
				for (MagazineElement magazineElement : magazineElements) {
				
					// 슬롯
					if (magazineElement.getType() == MagazineElement.Type.Slot) {
						
						// calculate frame by parent width & height
						RectF frame = magazineElement.getFrame();
						
						// Left and top are truncated and right and bottom rounded up, so the pixel
						// frame always covers its fractional extent. Example: 0.1234..0.5678 of a
						// width of 1000 becomes 123..568.
						frame = new RectF((int)(frame.left * parentWidth), (int)(frame.top * parentHeight), (int)Math.ceil(frame.right * parentWidth), (int)Math.ceil(frame.bottom * parentHeight));
						
						// Pixel correction grows the slot frame by one pixel on each side.
						if (magazineElement.useViewPXCorrection())
							frame = new RectF(frame.left - 1, frame.top - 1, frame.right + 1, frame.bottom + 1);
						
						int slotNumber = magazineElement.getSlotNumber();
						
						SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);

						// launched at first
						if (magazineElement.isViewMade() == false || slotNumber == -1) {
							
							magazineElement.setIsViewMade(true);
						}
						
						// Tagging the slot with the element's tag lets animateAppearSlots find it
						// with findViewWithTag.
						slotView.setTag(magazineElement.getTag());

						setSlotRefreshFinishObserver(slotView);
						
						slotView.setPosition(frame);
						
						// Rotation is applied only when nonzero; otherwise the slot keeps the
						// rotation createLayoutView gave it.
						if (magazineElement.getDegree() != 0) {
							slotView.setRotation(magazineElement.getDegree());
						}
						
						// The mask path is built at the frame's size at the origin, in the slot's
						// own coordinates.
						SVGSmartPath path = magazineElement.pathWithFrame(context, new RectF(0, 0, frame.width(), frame.height()));
						slotView.setPath(path);
						
						slotView.setSlotBackgroundColor(magazineElement.getBackgroundColor());

						slotView.bringToFront();
						
						slotView.invalidate();
						
					}
					// 쉐입
					else if (magazineElement.getType() == MagazineElement.Type.Shape) {
						
						// calculate frame by parent width & height
						RectF frame = magazineElement.getFrame();

						frame = new RectF((int)(frame.left * parentWidth), (int)(frame.top * parentHeight), (int)Math.ceil(frame.right * parentWidth), (int)Math.ceil(frame.bottom * parentHeight));
						
						// masking path
						SVGSmartPath path = null;
						
						// The view is sized by layout params but positioned with setX and setY,
						// and its right and bottom margins are set to minus its own size.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)Math.ceil(frame.width()), (int)Math.ceil(frame.height()));
						lp.rightMargin = - (int)frame.width();
						lp.bottomMargin = - (int)frame.height();
						
						// launched at first
						if (magazineElement.isViewMade() == false) {
							
							// First pass only: the shape view is created, tagged and added. Its
							// mask path is set unless the source is "rectangle"
							// (case-insensitive), in which case the view stays unmasked.
							MagazineShapeView shapeView = new MagazineShapeView(context);
							shapeView.setLayoutParams(lp);
							shapeView.setX(frame.left);
							shapeView.setY(frame.top);
							
							shapeView.setTag(magazineElement.getTag());
							
							shapeView.setBGColor(magazineElement.getBackgroundColor());
							
							shapeView.setUseOnePXCorrection(magazineElement.useViewPXCorrection());
							
							view.addView(shapeView);
							
							if (!magazineElement.getMaskingPathSource().equalsIgnoreCase("rectangle")) {
								path = magazineElement.pathWithFrame(context, new RectF(0, 0, frame.width(), frame.height()));
								shapeView.setPath(path.createAndroidPath());
							}
							
							magazineElement.setIsViewMade(true);
						}
						// 한번 만들어졌으면 새로 만드는게 아니라, 찾아오는 것!
						else {
							
							// Later passes find the view by tag and update its size, position,
							// order and mask; the element is skipped if the view cannot be found.
							MagazineShapeView shapeView = (MagazineShapeView) view.findViewWithTag(magazineElement.getTag());
							
							if (shapeView != null) {
								shapeView.setLayoutParams(lp);
								shapeView.setX(frame.left);
								shapeView.setY(frame.top);
								shapeView.bringToFront();
								
								if (!magazineElement.getMaskingPathSource().equalsIgnoreCase("rectangle")) {
									path = magazineElement.pathWithFrame(context, new RectF(0, 0, frame.width(), frame.height()));
									shapeView.setPath(path.createAndroidPath());
								}
							}
						}
					}
					// 이미지
					else if (magazineElement.getType() == MagazineElement.Type.Image) {
						
						// calculate frame by parent width & height
						RectF frame = magazineElement.getFrame();

						frame = new RectF((int)(frame.left * parentWidth), (int)(frame.top * parentHeight), (int)Math.ceil(frame.right * parentWidth), (int)Math.ceil(frame.bottom * parentHeight));
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)Math.ceil(frame.width()), (int)Math.ceil(frame.height()));
						lp.rightMargin = - (int)frame.width();
						lp.bottomMargin = - (int)frame.height();
						
						// launched at first
						if (magazineElement.isViewMade() == false) {
							
							// The ImageView is created once, and its drawable is kept in
							// imageDrawables so cleanUp can recycle it.
							ImageView imageView = new ImageView(context);
							imageView.setLayoutParams(lp);
							imageView.setX(frame.left);
							imageView.setY(frame.top);
							
							imageView.setTag(magazineElement.getTag());
							
							imageView.setBackgroundColor(magazineElement.getBackgroundColor());
							
							Drawable drawable = magazineElement.sourceImage(context);

							// add drawable as reference
							imageDrawables.add(drawable);
							
							imageView.setImageDrawable(drawable);
							
							view.addView(imageView);
							
							magazineElement.setIsViewMade(true);
						}
						// 한번 만들어졌으면 새로 만드는게 아니라, 찾아오는 것!
						else {
							// If the tagged view has vanished, it is rebuilt like a first pass,
							// and continue skips the update below.
							View imageView = view.findViewWithTag(magazineElement.getTag());
							if (imageView == null) {
								
								ImageView newImageView = new ImageView(context);
								newImageView.setLayoutParams(lp);
								newImageView.setX(frame.left);
								newImageView.setY(frame.top);
								
								newImageView.setTag(magazineElement.getTag());
								
								newImageView.setBackgroundColor(magazineElement.getBackgroundColor());
								
								Drawable drawable = magazineElement.sourceImage(context);

								// add drawable as reference
								imageDrawables.add(drawable);
								
								newImageView.setImageDrawable(drawable);
								
								view.addView(newImageView);
								
								magazineElement.setIsViewMade(true);
								
								continue;
							}
							
							imageView.setLayoutParams(lp);
							imageView.setX(frame.left);
							imageView.setY(frame.top);
							
							imageView.bringToFront();
						}
					}
				}
				
				if (after != null)
					after.execute();
			}
			
			@Override
			public void refreshViewSize() {
				
				// 뷰 레이아웃
				Rect view_rect = getViewRect();
				
				changeViewRect(view_rect);
			}
			
			/**
			 * Fits the layout's ratio into the edit area and centres the result; the ratio is
			 * height over width. Example: a 1000x1200 area with ratio 1.5 wants height 1500, which
			 * is too tall, so the height is clamped to 1200 and the width to 800, placed at left +
			 * 100.
			 */
			@Override
			public Rect getViewRect() {
				
				// 뷰 레이아웃
				Rect baseArea = editArea.getArea(true, true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
				
				float rectRatio = layout.getRatio();
				
				int targetWidth = baseArea.width();
				int targetHeight = (int) (targetWidth * rectRatio);
				
				// Falling back to the height keeps the rectangle inside the area for tall ratios.
				if (targetHeight > baseArea.height()) {
					targetHeight = baseArea.height();
					targetWidth = (int) (targetHeight / rectRatio);
				}
				
				// 영역 안에서 가운데 정렬
				int targetLeft = baseArea.left + (int) ((baseArea.width() - targetWidth) / 2f);
				int targetTop = baseArea.top + (int) ((baseArea.height() - targetHeight) / 2f);
				
				Rect view_rect = new Rect(
						targetLeft,
						targetTop,
						targetLeft + targetWidth,
						targetTop + targetHeight);
				
				return view_rect;
			}
			
			/**
			 * Sizes and places the base view at rect and updates DecoLayout's clip. It then scales
			 * the WrapView uniformly so rect fills a second edit area and translates it so their
			 * centres match. Example: a 1080x1400 area with an 800x1200 rect gives scales 1.35 and
			 * 1.167, so 1.167 is used.
			 */
			@Override
			protected void changeViewRect(Rect rect) {
				
				RelativeLayout.LayoutParams wrapViewLayoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
	    		view.setLayoutParams(wrapViewLayoutParams);
	    		
	    		view.setX(rect.left);
	    		view.setY(rect.top);
	    		
	    		// clip path of DecoLayout
				if (DecoLayout.deco_item_layout != null) {
					
					// DecoLayout's clip follows the new rectangle only when its item layout
					// exists.
					Path clipPath = getDecoClipPath(rect);
					DecoLayout.deco_item_layout.setClipRect(rect);
					DecoLayout.deco_item_layout.setClipPath(clipPath);
					DecoLayout.deco_item_layout.invalidate();
				}
				
				Rect baseArea = editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
				
				float maxScaleX = ((float)baseArea.width() / (float)rect.width());
				float maxScaleY = ((float)baseArea.height() / (float)rect.height());
				
				// The smaller scale keeps the whole rectangle inside the area.
				float scale = (maxScaleX < maxScaleY) ? maxScaleX : maxScaleY;
				
				float translateX = (baseArea.centerX() - rect.centerX());
				float translateY = (baseArea.centerY() - rect.centerY());
				
				wrapView.setScaleX(scale);
				wrapView.setScaleY(scale);
				
				wrapView.setTranslationX(translateX);
				wrapView.setTranslationY(translateY);
			}
			
			/**
			 * Recycles the bitmap behind every image drawable, each of which must be a
			 * BitmapDrawable, then drops the list. No image element may be created after this
			 * call, since the list is then null.
			 */
			@Override
			public void cleanUp() {
				
				// recycle bitmaps of the image drawables
				for (Drawable drawable : imageDrawables) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					bitmap.recycle();
				}
				
				imageDrawables.clear();
				imageDrawables = null;
			}
		}
		
		return new MagazineLayoutViewController(context, layout);
	}
	
	/**
	 * Sets the shared margin to 40 dp on tablets and 20 dp on phones, converted to pixels. Until
	 * this runs the margin stays 30; the stitch controller reads it on every refresh.
	 */
	public static void setLayoutViewMargin(Context context) {
		if (GlobalFeature.getScreenType().isTablet()) 
			LAYOUT_VIEW_MARGIN = (int) Util.changeDipToPixels(context, 40);
		else
			LAYOUT_VIEW_MARGIN = (int) Util.changeDipToPixels(context, 20);
	}
}
