/*
 * Abstract controller that ties a Layout model to its on-screen BaseView and the WrapView around
 * it, leaving view building and refreshing to subclasses. The change methods only update the
 * model, and a subclass's refresh methods make the change visible. getViewRect and changeViewRect
 * size and place the view inside the EditArea, scale the wrapper to fit the current area, and keep
 * the shared deco layer clipped to the view. A slot-refresh counter lets one Executor run after a
 * set number of slot views have finished layout.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.collage.edit.BottomMenuController;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.collage.edit.EditArea;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.larvalabs.svgandroid.SVGSmartPath;

public abstract class LayoutViewController {

	public WrapView wrapView;
	public BaseView view;
	protected EditArea editArea;
	protected LayoutViewControllerDelegate delegate;

	public Layout layout;
	
	protected boolean isPivotOn;
	/**
	 * Counts slot views that have reported layout since the last completed batch.
	 */
	protected int slotRefreshFinishObserverCounter;
	protected int numberOfSlotsToCount;
	protected Executor executorForSlotRefreshFinish;
	
	public interface LayoutViewControllerDelegate {
		
		void onLayoutBaseTouchDown();
		void onLayoutBaseTouchUp();
		void requestShowPopupMenuAt(Point position, int slotIndex);
	}
	
	/**
	 * Collaborators start null; setEditArea must be called before getViewRect or changeViewRect,
	 * which read editArea.
	 */
	public LayoutViewController(Context context, Layout layout) {

		this.layout = layout;

		wrapView = null;
		view = null;
		editArea = null;
		delegate = null;

		isPivotOn = false;
		slotRefreshFinishObserverCounter = 0;
		numberOfSlotsToCount = 0;
		executorForSlotRefreshFinish = null;
	}
	
	public void addNewSlotToView(int lastSlotIndex, Executor executor) {}
	
	public abstract void refreshView();
	
	public abstract void refreshView(Executor executor);
	
	public abstract void refreshViewSize();

	public void animateAppear(Executor executor) {}

	public void cleanUp() {}
	
	/**
	 * Like the other change methods, this only updates the model; refreshBackground copies the new
	 * values to the view.
	 */
	public void changeLayoutBackground(Layout.LayoutBGType BGType, Object BGInfo, int BGNumber, String BGDetail) {
		layout.setBackgroundType(BGType);
		layout.setBackgroundInfo(BGInfo);
		layout.setBackgroundNumber(BGNumber);
		layout.setBackgroundDetail(BGDetail);
	};
	
	public void changeLayoutBorderMargin(float borderMargin) {
		layout.setBorderMargin(borderMargin);
	}
	
	public void changeLayoutBorderSpacing(float borderSpacing) {
		layout.setBorderSpacing(borderSpacing);
	};
	
	public void changeLayoutRatio(float layoutRatio) {
		layout.setRatio(layoutRatio);
	};
	
	public void changeLayoutRoundness(float roundness) {
		layout.setRoundness(roundness);
	}
	
	public void changeLayoutShadow(float shadowStrength) {
		layout.setShadowStrength(shadowStrength);
	}

	/**
	 * Applies the rect to the view, reclips the deco layer to it, then scales and moves the
	 * wrapper so the view fits the edit area's current size.
	 */
	protected void changeViewRect(Rect viewRect) {
		
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewRect.width(),
				viewRect.height());
		
		view.setLayoutParams(lp);
		
        view.setX(viewRect.left);
        view.setY(viewRect.top);

        // The deco layer is clipped in parent coordinates by the rect and in view-local
        // coordinates by the path.
        if (DecoLayout.deco_item_layout != null) {

        	Path decoClipPath = getDecoClipPath(viewRect);
        	DecoLayout.deco_item_layout.setClipRect(viewRect);
        	DecoLayout.deco_item_layout.setClipPath(decoClipPath);
        	DecoLayout.deco_item_layout.invalidate();
        }

        // wrapview scale 처리
        Rect scaleRect = this.editArea.getCurrentArea(true);
        // Ratios of the current area to the view, e.g. a 1000x800 area over a 500x500 view gives
        // 2.0 and 1.6.
        float sx = (float) scaleRect.width() / viewRect.width();
        float sy = (float) scaleRect.height() / viewRect.height();

        // The smaller ratio is used on both axes so the view keeps its shape and fits inside the
        // area; in the example the scale is 1.6.
        if (sx < sy) {
        	wrapView.setScaleX(sx);
        	wrapView.setScaleY(sx);
        } else {
        	wrapView.setScaleX(sy);
        	wrapView.setScaleY(sy);
        }

        // wrapview tx/ty 처리
        sx = scaleRect.centerX() - viewRect.centerX();
        sy = scaleRect.centerY() - viewRect.centerY();

        // The sx and sy variables are reused to hold the offsets that put the view's center on the
        // area's center.
        wrapView.setTranslationX(sx);
        wrapView.setTranslationY(sy);
	}

	/**
	 * Returns null when the layout has no outside clipping; with a null rect the path is fitted to
	 * the view's current size, always starting at 0,0.
	 */
	public Path getDecoClipPath(Rect rect) {

		if (this.layout.isOutsideClipped()) {

			SVGSmartPath outterPath = new SVGSmartPath(this.layout.getOutsideClippingPath());

			RectF rectF = (rect != null) ?
					new RectF(0, 0, rect.width(),  rect.height()) :
					new RectF(0, 0, view.getWidth(), view.getHeight());

			outterPath.fillInRect(rectF);

			return outterPath.createAndroidPath();
		}

		return null;
	}

	/**
	 * Uses the area of the main frame-editing mode whatever mode is active, so the rect is stable
	 * across menu changes.
	 */
	public Rect getViewRect() {

		Rect areaRect = editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None,
				BottomMenuController.BottomMenuMode.Main);
		float layoutRatio = layout.getRatio();

		int orgViewWidth = areaRect.width();
		int viewWidth = orgViewWidth;
		// The ratio is height over width, so 4/3 makes the view taller than it is wide.
		int viewHeight = (int) (viewWidth * layoutRatio);

		// Width is used first and shrunk only if the height overflows: in a 1080x1500 area, ratio
		// 1.5 gives 1620 rows, so the height becomes 1500 and the width 1000.
		if (viewHeight > areaRect.height()) {
			viewHeight = areaRect.height();
			viewWidth = (int) (viewHeight / layoutRatio);
		}

		// Centers the view; in that example the left edge moves in by 40 pixels.
		int areaLeft = areaRect.left + (int) ((areaRect.width() - viewWidth) / 2.0f);
		int areaTop = areaRect.top + (int) ((areaRect.height() - viewHeight) / 2.0f);

		return new Rect(areaLeft, areaTop, areaLeft + viewWidth, areaTop + viewHeight);
	}

	public AGSize getViewSizeForSave() {
		return new AGSize(this.view.getWidth(), this.view.getHeight());
	}

	public void onCollageDoubleTap(int position) {}
	
	public void refreshBackground() {
		
		view.setBGType(layout.getBackgroundType());
		view.setBGInfo(layout.getBackgroundInfo());

		view.refreshBackground();
	}
	
	/**
	 * Reclips the deco layer to wherever the view currently sits, using its live position and
	 * size.
	 */
	public void refreshDecoLayoutClipArea() {

        Rect _viewRect = new Rect(
				(int)view.getX(),
				(int)view.getY(),
				(int)(view.getX() + view.getWidth()),
				(int)(view.getY() + view.getHeight()));

        if (DecoLayout.deco_item_layout != null) {
        	Path decoClipPath = getDecoClipPath(null);
        	DecoLayout.deco_item_layout.setClipRect(_viewRect);
        	DecoLayout.deco_item_layout.setClipPath(decoClipPath);
			DecoLayout.deco_item_layout.invalidate();
        }
	}
		
	public Point requestScrollBy(Point position) { return null; }
	
	public void setDelegate(LayoutViewControllerDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setEditArea(EditArea editArea) {
		this.editArea = editArea;
	}
	
	public void setExecutorForSlotRefreshFinish(Executor executor) {
		this.executorForSlotRefreshFinish = executor;
	}
	
	public void setIsPivotOn(boolean isPivotOn) {
		this.isPivotOn = isPivotOn;
	}
	
	protected void setNumberOfSlotsToCount(int numberOfSlotToCount) {
		this.numberOfSlotsToCount = numberOfSlotToCount;
	}
	
	/**
	 * Registers nothing unless an executor has been set, so setExecutorForSlotRefreshFinish must
	 * come first.
	 */
	protected void setSlotRefreshFinishObserver(final SlotView slotView) {

		if (executorForSlotRefreshFinish != null) {

			ViewTreeObserver viewTreeObserver = slotView.getViewTreeObserver();

			ViewTreeObserver.OnGlobalLayoutListener observer = new ViewTreeObserver.OnGlobalLayoutListener() {

		        @Override
		        public void onGlobalLayout() {
		        	// The listener removes itself before counting, so each slot view is counted
		        	// once per registration.
		        	OSVersionException.removeOnGlobalLayoutListener(slotView, this);
		        	slotRefreshFinished(slotView);
		        }
		    };

			viewTreeObserver.addOnGlobalLayoutListener(observer);
		}
	}
	
	public void setSlotShadowVisible(boolean visible) {
		SlotManager.sharedInstance().setSlotShadowVisible(visible);
	}

	public void setViewInteractionEnabled(boolean interactionEnabled) {}
	
	/**
	 * Once the count reaches numberOfSlotsToCount, the executor runs once and the counter, target
	 * and executor are cleared; with a target of 3, the third callback runs it.
	 */
	protected void slotRefreshFinished(SlotView slotView) {
		
		slotRefreshFinishObserverCounter++;
		
		if (slotRefreshFinishObserverCounter >= numberOfSlotsToCount && executorForSlotRefreshFinish != null) {
			
			slotRefreshFinishObserverCounter = 0;
			numberOfSlotsToCount = 0;
			
			executorForSlotRefreshFinish.execute();
			executorForSlotRefreshFinish = null;
		}
	}

	public void willAnimateAppear() {}

}
