/*
 * Keeps a single shared, ordered list of slot views whose list index is the slot number used by
 * layouts, selection, popup menus and drag-and-drop, with image key 0 meaning an empty slot. Bulk
 * methods fan one setting out to every non-null slot. The private action delegate, attached to
 * each slot that getSlot creates, turns touches into selection, long-press grabbing, dragging with
 * stitch auto-scroll, and swapping. A two-stage animation swaps slots in switch mode.
 * PhotoLoadAsyncTask reveals newly added images one by one. setContext is needed before getSlot
 * creates a slot, and the drag-end and switch paths call the delegate without a null check.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.collage.edit.EditArea;
import com.privodex.Moldiv.collage.edit.ZoomInSlotBaseView;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.slot.SlotView.SlotActionDelegate;
import com.privodex.Moldiv.layout.slot.SlotView.Status;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.ViewAssist;
import com.privodex.util.animation.ViewPositionSwitchAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SlotManager {
	/**
	 * Created lazily by sharedInstance() with no locking, so every caller shares this one list and
	 * its touch state.
	 */
	private static SlotManager sharedInstance;
	/**
	 * Index is the slot number; entries may be null, which is why nearly every loop skips nulls.
	 */
	private ArrayList<SlotView> slots = null;

	private Context context = null;
	private SlotManagerDelegate delegate = null;

	private EditArea editArea = null;
	private StitchDelegate stitchDelegate = null;

	/**
	 * -1 means no slot is selected; set by selectSlot and cleared by cancelSelection.
	 */
	private int currentSelectedSlotNumber = -1;
	/**
	 * Held weakly so that remembering the zoomed slot does not keep a detached view alive; the
	 * getters return null once it is collected.
	 */
	private WeakReference<SlotView> zoomedSlotView = null;
	private WeakReference<ZoomInSlotBaseView> zoomedSlotBaseView = null;
	private int zoomedSlotIndex = 0;

	// mode and action
	private boolean isSlotSwitchModeOn = false;
	/**
	 * Slot chosen when switch mode was turned on; it is highlighted and excluded from the numbered
	 * labels.
	 */
	private SlotView switchTargetSlot = null;
	/**
	 * Set by beginLongPress and cleared by endSlotGrab or by the end of the drag.
	 */
	private boolean isSlotGrabbed = false;

	/**
	 * First slot to get a touch-down in the current gesture; later touches on other slots do not
	 * replace it, and isOtherSlotTouched compares against it.
	 */
	private SlotView firstTouchedSlotView = null;

	private SlotManager() {
		slots = new ArrayList<SlotView>();
	}

	/**
	 * Not synchronized, so it is meant to be reached from a single thread.
	 */
	public static SlotManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new SlotManager();
		}
		return sharedInstance;
	}

	// # 슬롯별로 함수타면서 실행
    public void allSlotFilterReset() {
        // Writes the same "no filter" values that isSetSlotFilter tests for: filter number -1 is
        // what makes it report false afterwards.
        if (slots != null) {
            for (SlotView sv : slots ) {
                if (sv == null) {
                    continue;
                }
                int imageKey = sv.getImageKey();
                ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);

                if (imgSet != null) {
                    imgSet.setFilterCategoryName(null);
                    imgSet.setFilterName("None");
                    imgSet.setFilterNumber(-1);
                    imgSet.setFilteredPreview(null);
                }
            }
        }
    }

	/**
	 * Only requests a redraw; no zoom or layout values change.
	 */
	public void allSlotInvalidate() {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.invalidate();
		}
	}

	// set origin behavior
	public void allSlotReturnToOriginalPosition() {

		// get each slot and its original position
		SparseArray<SlotView> arr = new SparseArray<SlotView>();
		// Keys are the values assigned by allSlotSetOriginalPosition. Reading back with arr.get(i)
		// for i below arr.size() assumes they run 0..n-1 without gaps; a slot whose key lies past
		// that range would not be re-added.
		for (int i = 0; i < slots.size(); i++) {
			SlotView sv = slots.get(i);
			if (sv != null) {
				arr.put(sv.getOriginalPosition(), sv);
			}
		}

		// re-order slots
		slots.clear();
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) != null)
				slots.add(arr.get(i));
		}

		// re-organize depth
		slotReorder();
	}
    /**
     * Clears the flips, the inner rotation and the outer rotation, which are the four properties
     * isSetSlotRotate checks.
     */
    public void allSlotRotateReset() {
        if (slots != null) {
            for (SlotView sv : slots ) {
                if (sv == null) {
                    continue;
                }
                sv.resetFlip();
                sv.setInnerDegree(0);
                sv.resetOuterDegree();
            }
        }
    }
	/**
	 * Records each non-null slot's current list order as 0, 1, 2 …, so
	 * allSlotReturnToOriginalPosition can later undo swaps and shuffles.
	 */
	public void allSlotSetOriginalPosition() {
		int order = 0;
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setOriginalPosition(order);
			order++;
		}
	}
	/**
	 * Only slots whose fitToBoundary(false) returns false are invalidated here.
	 */
	public void allSlotZoomRefresh() {
		// re-calculate zoom factor
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (!sv.fitToBoundary(false)) {
				sv.invalidate();
			}
		}
	}
	/**
	 * Unlike allSlotZoomRefresh, this discards each slot's current zoom instead of re-fitting it.
	 */
	public void allSlotZoomReset() {
		// reset back to origin zoom scale
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.resetZoomScale();
		}
	}

	// # 슬롯과 관련해서 액션을 취한
	//  특히 애니메이션 구현
	public void animateAppearSlotsWithNewImage(Layout layout, final LayoutViewController lvc, ProgressChangeExecutor progress, final Executor completion) {
		// Stitch layouts scroll to the newest image instead of fading images in; other layouts use
		// PhotoLoadAsyncTask when at least one image is still new.
		if (layout.getType() == LayoutType.Stitch) {
			// every new image is marked old; the last new slot is kept
			SlotView lastNewSV = null;
			for (SlotView sv : slots) {
				if (sv == null) {
					continue;
				}
				int imageKey = sv.getImageKey();
				if (imageKey != 0) {
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);
					if (imgSet.isNew()) {
						imgSet.makeOld();
						lastNewSV = sv;
					}
				}
			}
			// Scrolls when an image was newly added or when the activity flag asks for it;
			// otherwise the cached offset is restored immediately.
			if (lastNewSV != null || EditActivity.shouldStitchScroll) {
				lvc.view.setVisibility(View.VISIBLE);
				final SlotView tempSlotView = lastNewSV;
				// The 500 ms delay on the main looper gives the now-visible stitch view time to
				// lay out before the 900 ms scroll starts.
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message Mes) {
						if (tempSlotView != null) {
							// If the newest image sits in the last filled slot, for example index
							// 2 when three slots are filled, the view scrolls to the end;
							// otherwise it scrolls so that slot's top (its negated y) reaches the
							// view.
							if (slots.indexOf(tempSlotView) == countImageFilledSlot() - 1) {
								lvc.view.stitchScrollToLast(900, completion);
							} else {
								lvc.view.stitchScrollTo(-1 * tempSlotView.getY(), 900, completion);
							}
						} else if (EditActivity.shouldStitchScroll) {
							lvc.view.stitchScrollToLast(900, completion);
						}
					}
				}.sendEmptyMessageDelayed(0, 500);
			} else {
				lvc.view.setStitchOffsetY(EditActivity.cachedStitchViewOffset);
				lvc.view.setVisibility(View.VISIBLE);
				if (completion != null) {
					completion.execute();
				}
			}
		} else {
			// Any non-zero count means at least one slot still needs its appearance animation.
			int numOfNewSlots = countNewSlots();
			if (numOfNewSlots > 0) {
				PhotoLoadAsyncTask task = new PhotoLoadAsyncTask();
				task.execute(completion, progress);
			} else {
				if (completion != null) {
					completion.execute();
				}
			}
		}
	}

	/**
	 * Only clears state when a slot is selected; the slot is looked up again by its number, so the
	 * list must not have shrunk below that number since selectSlot.
	 */
	public void cancelSelection() {
		if (currentSelectedSlotNumber != -1) {
			SlotView sv = getSlot(currentSelectedSlotNumber);
			sv.setStatus(Status.Normal);
			currentSelectedSlotNumber = -1;
		}
	}

	/**
	 * Diagnostic only: logs the list size and whether each entry is null.
	 */
	public void checkSlotsStatus() {
		int slotsSize = slots.size();
		Log.i("checkSlotsStatus", "slotsSize: " + slotsSize);
		for(int i=0; i<slotsSize;i++){
			Log.i("checkSlotsStatus", "slot(" + i + ") is null? " + (sharedInstance().getSlot(i) == null));
		}
	}
	
	/**
	 * Counts slots with a non-zero image key; stitch code uses it both as the number of shown
	 * slots and, minus one, as the index of the last one.
	 */
	public int countImageFilledSlot() {
		int count = 0;
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (sv.getImageKey() != 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Calls isNew() on whatever ImageManager returns for each non-zero key, so every such key must
	 * resolve to an image set.
	 */
	public int countNewSlots() {
		int count = 0;
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			int imageKey = sv.getImageKey();
			if (imageKey != 0) {
				ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);
				if (imgSet.isNew()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Restores long-touch on every slot and stops auto-scroll; highlighted drop targets only lose
	 * their highlight, while the grabbed slot is unlocked and returned to Normal.
	 */
	public void endSlotGrab() {
		if (isSlotGrabbed) {
			isSlotGrabbed = false;
			setSlotLongTouchEnabled(true);
			actionDelegate.setWasGrabbed(false);
			actionDelegate.finishAutoScrolling();

			for (SlotView sv : slots) {
				if (sv == null) {
					continue;
				}
				if (sv.isHighlighted()) {
					sv.setHighlited(false);
				} else if (sv.getStatus() == Status.Grabbed) {
					sv.imageScrollingUnlock();
					sv.setStatus(Status.Normal);
				}
			}
		}
	}

	// find slot view for particular deco control view
	public SlotView findSlotByCollageItem(DecoControlView collageItem) {
		// Matches with equals against each slot's collage control; returns null when no slot owns
		// the item.
		for (SlotView sv : slots ) {
			if (sv == null) {
				continue;
			}
			if (sv.getCollageSlot() != null && sv.getCollageSlot().equals(collageItem)) {
				return sv;
			}
		}
		return null;
	}

	/**
	 * Returns -1 when the view is not in the list.
	 */
	public int findSlotNumber(SlotView slotView) {
		return slots.indexOf(slotView);
	}

	/**
	 * Clears the first-touch record even if no matching touch-up arrives, then tells the delegate
	 * the touch ended.
	 */
	public void forceFinishSlotTouch() {
		if (firstTouchedSlotView != null) {
			firstTouchedSlotView = null;
		}
		if (this.delegate != null) {
			this.delegate.slotTouchEnded();
		}
	}

	/**
	 * Goes through getSlot, so a selected number past the list end would create and insert a new
	 * empty slot instead of returning null.
	 */
	public SlotView getCurrentSelectedSlot() {
		if (currentSelectedSlotNumber == -1) {
			return null;
		} else {
			return getSlot(currentSelectedSlotNumber);
		}
	}

	public int getCurrentSelectedSlotNumber() {
		return currentSelectedSlotNumber;
	}

	/**
	 * Positions count only non-null entries; shuffleSlot uses them as slot indices.
	 */
	public ArrayList<Integer> getImageFilledSlotList() {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		int order = 0;

		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (sv.getImageKey() != 0) {
				arrayList.add(order);
			}
			order++;
		}
		return arrayList;
	}
	/**
	 * A missing slot is created with the stored context and the shared action delegate, then
	 * inserted at slotIndex. This only works when slotIndex equals the current size: a larger
	 * index makes ArrayList.add throw, so slots are expected to be requested in ascending order
	 * from 0.
	 */
	public SlotView getSlot(int slotIndex) {
		if (slots.size() > slotIndex) {
			return slots.get(slotIndex);
		} else {
			SlotView sv = new SlotView(context);
			sv.setSlotActionDelegate(actionDelegate);
			slots.add(slotIndex, sv);
			return sv;
		}
	}
	/**
	 * Includes null entries and slots without images.
	 */
	public int getSlotCount() {
		return slots.size();
	}

	/**
	 * Null when nothing was set or the weakly held view has been collected.
	 */
	public ZoomInSlotBaseView getZoomedSlotBaseView() {
		if (zoomedSlotBaseView == null) {
			return null;
		} else {
			return zoomedSlotBaseView.get();
		}
	}
	/**
	 * Plain stored value; nothing here keeps it in step with getZoomedSlotView.
	 */
	public int getZoomedSlotIndex() {
		return zoomedSlotIndex;
	}
	public SlotView getZoomedSlotView() {
		if (zoomedSlotView == null) {
			return null;
		} else {
			return zoomedSlotView.get();
		}
	}

	// 앞에서부터가 아닌 순서상 image가 있는 slot의 순서
	//  있는 slot의 최소값을 찾는 함수
	public int getfirstImageFilledSlotNumber() {
		// index 를 구하는 거니까 0 부터
		int order = 0;
		// Returns the position of the first slot with an image; when none has one it returns the
		// count of non-null slots, for example 3 for three empty slots.
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (sv.getImageKey() != 0) {
				return order;
			} else {
				order++;
			}
		}
		return order;
	}
    /**
     * Paired with PhotoLoadAsyncTask, which turns drawing back on for these slots one at a time.
     */
    public void hideSlotsWithNewImage() {
        for (SlotView sv : slots) {
            if (sv == null) {
                continue;
            }
            int imageKey = sv.getImageKey();
            if (imageKey != 0) {
                ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);
                if (imgSet.isNew()) {
                    sv.setShouldDrawImage(false);
                }
            }
        }
    }

	/**
	 * True as soon as any slot's image has a filter number other than -1, the value
	 * allSlotFilterReset writes.
	 */
	public boolean isSetSlotFilter() {
		if (slots != null) {
			for (SlotView sv : slots ) {
				if (sv == null) {
					continue;
				}
				int imageKey = sv.getImageKey();
				ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);

				if (imgSet != null && imgSet.getFilterNumber() != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if any slot is flipped either way or has a non-zero inner or outer rotation.
	 */
	public boolean isSetSlotRotate() {
		if (slots != null) {
			for (SlotView sv : slots) {
				if (sv == null) {
					continue;
				} else if (sv.getVerticalFlipped() || sv.getHorizontalFlipped() || sv.getInnerDegree() != 0 || sv.getOuterDegree() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSlotGrabbed() {
		return isSlotGrabbed;
	}

	public boolean isSlotSwitchModeOn() {
		return isSlotSwitchModeOn;
	}
	/**
	 * True from the first touch-down on a slot until that slot's drag ends or forceFinishSlotTouch
	 * runs.
	 */
	public boolean isSlotTouched() {
		return (firstTouchedSlotView == null ? false : true);
	}

	/**
	 * Only images still flagged new are reloaded; their flag is left unchanged here.
	 */
	public void refreshSlotsWithNewImage() {
		for (final SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			int imageKey = sv.getImageKey();
			if (imageKey != 0) {
				ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);
				if (imgSet.isNew()) {
					sv.refreshImage();
				}
			}
		}
	}

	/**
	 * Empty slots are collected first and removed after the loop, because removing from slots
	 * while iterating it would throw ConcurrentModificationException.
	 */
	public void removeEmptySlots() {
		ArrayList<SlotView> toBeDeleted = new ArrayList<SlotView>();
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (sv.getImageKey() == 0) {
				// remove empty slot view
				ViewGroup vg = (ViewGroup) sv.getParent();
				if (vg != null) {
					vg.removeView(sv);
				}
				toBeDeleted.add(sv);

				// remove deco item
				CollageControlView slot = sv.getCollageSlot();
				if (slot != null) {
					ViewGroup vg2 = (ViewGroup) slot.getParent();
					if (vg2 != null) {
						vg2.removeView(slot);
					}
					DecoLayout.removeDecoItem(slot);
					slot.dispose();
					sv.setCollageSlot(null);
				}
			}
		}
		slots.removeAll(toBeDeleted);
	}
	/**
	 * Throws if slotNumber is out of range. The slot view is kept: its key becomes 0, the image is
	 * removed from the image manager, and flips and rotations are cleared so the next image starts
	 * unrotated.
	 */
	public void removeImageFromSlot(int slotNumber) {
		SlotView sv = slots.get(slotNumber);
		if (sv == null) {
			return;
		}
		// remove image from manager
		int imageKey = sv.getImageKey();
		sv.setImageKey(0);
		ImageManager.sharedInstance().removeImage(imageKey);

		sv.resetFlip();
		sv.resetOuterDegree();
		sv.setInnerDegree(0);
	}
	/**
	 * Every slot holding the key is emptied and loses its collage control, but the slot view
	 * itself stays in the list and its image stays in the image manager.
	 */
	public void removeSlotWithImageKey(int imageKey) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			if (sv.getImageKey() == imageKey) {
				sv.setImageKey(0);

				// remove deco item
				CollageControlView slot = sv.getCollageSlot();
				if (slot != null) {
					ViewGroup vg2 = (ViewGroup) slot.getParent();
					if (vg2 != null) {
						vg2.removeView(slot);
					}
					DecoLayout.removeDecoItem(slot);
					slot.dispose();
					sv.setCollageSlot(null);
				}
			}
		}
	}
	/**
	 * Emptying every slot first makes removeEmptySlots detach every view and dispose every collage
	 * item before the list is cleared.
	 */
	public void reset() {
		for (int i = 0; i < slots.size(); i++) {
			removeImageFromSlot(i);
		}

		removeEmptySlots();
		slots.clear();
	}
	/**
	 * Each listener removes itself on its first layout, so the saved offset and zoom are restored
	 * once, after the slot has its new size.
	 */
	public void restoreEachSlotRelativeOffsetAndZoom() {
		for (final SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(sv, this);
					sv.restoreRelativeOffsetAndZoom();
				}
			});
		}
	}

	/**
	 * Saves each slot's offset and zoom relative to its own size;
	 * restoreEachSlotRelativeOffsetAndZoom applies them after the next layout.
	 */
	public void saveEachSlotRelativeOffsetAndZoom() {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.saveRelativeOffsetAndZoom();
		}
	}

	/**
	 * Does not clear an earlier selection; cancelSelection must be called first or the previous
	 * slot keeps its Selected status.
	 */
	public void selectSlot(int slotNumber) {
		SlotView sv = getSlot(slotNumber);
		sv.setStatus(Status.Selected);
		currentSelectedSlotNumber = slotNumber;
	}
	public void setCenterExceptionNull() {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setCenterException(null);
		}
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setDelegate(SlotManagerDelegate delegate) {
		this.delegate = delegate;
	}

	public void setEditArea(EditArea editArea) {
		this.editArea = editArea;
	}
	/**
	 * Passes the flag to each non-null slot unchanged.
	 */
	public void setShouldRefreshIfShown(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setShouldRefreeshIfShow(flag);
		}
	}

	/**
	 * Passes the flag to each non-null slot's drawing cache.
	 */
	public void setSlotDrawingCache(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setDrawingCache(flag);
		}
	}

	public void setSlotImageScrollingEnabled(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setImageScrollingEnabled(flag);
		}
	}
	/**
	 * Passes the flag to each non-null slot unchanged.
	 */
	public void setSlotInteractionEnabled(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setInteractionEnabled(flag);
		}
	}

	public void setSlotIsCollage(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setIsCollage(flag);
		}
	}

	/**
	 * Turned off while a slot is grabbed so that no second long-press can start a grab on another
	 * slot.
	 */
	public void setSlotLongTouchEnabled(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setLongTouchEnabled(flag);
		}
	}
	public void setSlotShadowVisible(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setShadowOn(flag);
		}
	}
	public void setSlotSingleTapEnabled(boolean flag) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setSingleTapEnabled(flag);
		}
	}
	/**
	 * Stored so that the swap animations and the drag handlers can refresh or scroll the stitch
	 * view; it is also pushed to the existing slots.
	 */
	public void setSlotStitchDelegate(StitchDelegate stitchDelegate) {
		this.stitchDelegate = stitchDelegate;
		for(SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.setStitchDelegate(stitchDelegate);
		}
	}

	/**
	 * Repeating the current mode does nothing. Turning it on numbers the other slots in index
	 * order: with four slots and target 1, slots 0, 2 and 3 show "1", "2" and "3". Turning it off
	 * requires switchTargetSlot to be set, which holds only after the mode was turned on.
	 */
	public void setSlotSwitchMode(boolean flag, int slotNumber) {
		if (flag == isSlotSwitchModeOn) {
			return;
		}

		isSlotSwitchModeOn = flag;
		if (flag) {
			setSlotImageScrollingEnabled(false);
			switchTargetSlot = sharedInstance().getSlot(slotNumber);
			switchTargetSlot.setHighlited(true);
			switchTargetSlot.redraw();

			// change all slots' post and label for switching
			int stringCount = 1;
			// Uses the layout's slot count rather than the list size, so getSlot may create
			// missing slots here.
			int num = LayoutManager.sharedInstance().getCurrentLayout().getNumberOfSlots();
			for (int i = 0; i < num; i++) {
				if (i != slotNumber) {
					SlotView sv = sharedInstance().getSlot(i);
					if (sv != null) {
						sv.setShowString(String.format("%d", stringCount));
						sv.redraw();
						stringCount++;
					}
				}
			}

		} else {

			// change all slots' post and label back to normal
			EditActivity.subviewController.showShuffleTapHere();
			setSlotImageScrollingEnabled(true);
			switchTargetSlot.setHighlited(false);
			switchTargetSlot = null;
			for (SlotView sv : slots) {
				if (sv == null) {
					continue;
				} else {
					sv.setShowString(null);
					sv.invalidate();
				}
			}
		}
	}
	public void setZoomedSlotBaseView(ZoomInSlotBaseView zisbv) {
		if (zisbv == null) {
			zoomedSlotBaseView = null;
		} else {
			zoomedSlotBaseView = new WeakReference<ZoomInSlotBaseView>(zisbv);
		}
	}
	public void setZoomedSlotIndex(int slotIndex) {
		zoomedSlotIndex = slotIndex;
	}
	public void setZoomedSlotView(SlotView slotView) {
		if (slotView == null) {
			zoomedSlotView = null;
		} else {
			zoomedSlotView = new WeakReference<SlotView>(slotView);
		}
	}

	public void shuffleSlot() {
		// shuffle slot using time (ms) seed
		Time time = new Time();
		time.setToNow();
		// Seeds with the current wall-clock milliseconds, so repeated shuffles give different
		// orders.
		Random rd = new Random(time.toMillis(false));

		ArrayList<Integer> alreadyChosen = new ArrayList<Integer>();
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		ArrayList<Integer> imageFilledSlots = getImageFilledSlotList();
		
		boolean foundSimilarNumber = false;
		
		while (true) {
			// Draws random indices until every layout slot index has been picked once. For
			// Magazine layouts the filled slot positions are taken first, in order, so image slots
			// keep their places.
			int temp = rd.nextInt(layout.getNumberOfSlots());
			
			if(layout.getType()==LayoutType.Magazine&&!imageFilledSlots.isEmpty()){
				temp = imageFilledSlots.remove(0);
			}
			for (int number : alreadyChosen) {
				if (temp == number) {
					foundSimilarNumber = true;
					break;
				} else {
					foundSimilarNumber = false;
				}
			}
			if (foundSimilarNumber) {
				continue;
			} else {
				alreadyChosen.add(temp);
			}
			
			if (alreadyChosen.size() >= layout.getNumberOfSlots()) {
				break;
			}
		}

		ArrayList<SlotView> tempArray = new ArrayList<SlotView>();

		for (int i = 0; i < alreadyChosen.size(); i++) {
			// Needs at least as many list entries as the layout has slots, or get throws.
			tempArray.add(slots.get(alreadyChosen.get(i)));
		}

		// append the slots that were not chosen
		for (int i = 0; i < slots.size(); i++) {
			if (!tempArray.contains(slots.get(i)))
				tempArray.add(slots.get(i));
		}

		slots.clear();
		slots = tempArray;
		slotReorder();
	}
	/**
	 * bringToFront is called in list order, so the last slot processed ends up on top. Shape
	 * layouts raise only slot 0, stitch raises only filled slots, collage and magazine keep their
	 * current stacking, and others raise every layout slot.
	 */
	public void slotReorder() {
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

		// layout shape
		if (layout.getType() == LayoutType.Shape) {
			SlotView sv = sharedInstance().getSlot(0);
			sv.bringToFront();
		}
		// layout stitch
		else if (layout.getType() == LayoutType.Stitch) {
			for (int i = 0; i < countImageFilledSlot(); i++) {
				SlotView sv = sharedInstance().getSlot(i);
				sv.bringToFront();
			}
		}
		//layout Collage
		else if (layout.getType() == LayoutType.Collage) {
			
		}
		// layout magazine
		else if (layout.getType() == LayoutType.Magazine) {
			
			
		}
		// ordinary layout
		else {
			for (int i = 0; i < layout.getNumberOfSlots(); i++) {
				if (sharedInstance().getSlot(i) != null)
					sharedInstance().getSlot(i).bringToFront();
			}

		}
	}
	/**
	 * Stage one animates both views and swaps their list entries when it ends. Stage two starts
	 * once both views have been laid out again, triggered by the delayed layout refresh below.
	 * Touches are blocked from the start of stage one until stage two ends.
	 */
	public void switchSlot(final SlotView sv1, final SlotView sv2) {
		ViewPositionSwitchAnimation anim = new ViewPositionSwitchAnimation(true, sv1, sv2, new Executor() {
			@Override
			public void execute() {
				if (stitchDelegate != null) {
					stitchDelegate.refreshStitchView();
				}
			}
		});
		anim.setDuration(300);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
				}
			}

			public void onAnimationEnd(Animation animation) {
				Collections.swap(slots, slots.indexOf(sv1), slots.indexOf(sv2));

				// start the second animation once both slots have been laid out
				final int globalLayoutCounter[] = {0};
				sv1.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(sv1, this);
						globalLayoutCounter[0]++;

						if (globalLayoutCounter[0] >= 2) {
							switchAnimationPart(sv1, sv2);
						}
					}
				});
				sv2.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(sv2, this);
						globalLayoutCounter[0]++;

						if (globalLayoutCounter[0] >= 2) {
							switchAnimationPart(sv1, sv2);
						}
					}
				});

				// The 300 ms delay lets the first animation settle before the relayout that fires
				// both listeners above.
				sv1.postDelayed(new Runnable() {
					@Override
					public void run() {
						delegate.requestLayoutRefresh();
					}
				}, 300);

				EditActivity.subviewController.showShuffleTapHere();
				EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			}
		});
		sv1.startAnimation(anim);
	}
    /**
     * Waits 350 ms, clears zoom on both slots so their images fit the new sizes, then plays the
     * 200 ms position animation. Its end restores stacking and unblocks touches.
     */
    private void switchAnimationPart(final SlotView sv1, final SlotView sv2){

        sv1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // reset zoom scale
                sv1.resetZoomScale();
                sv2.resetZoomScale();

                // do position animation
                ViewPositionSwitchAnimation anim = new ViewPositionSwitchAnimation(false, sv1, sv2, new Executor() {
                    @Override
                    public void execute() {
                        if (stitchDelegate != null) {
                            stitchDelegate.refreshStitchView();
                        }
                    }
                });
                anim.setDuration(200);
                anim.setAnimationListener(new AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        slotReorder();
                        Common.isAnimationWorking = false;
                        if (EditActivity.globalAccess != null) {
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                        }
                    }
                });
                sv1.startAnimation(anim);
            }
        }, 350);

        // Runs right away, before the delayed runnable, which ends switch mode's hold on the
        // target slot.
        switchTargetSlot = null;
    }

    /**
     * Every slot zooms by the same factor around the point (0, 0).
     */
    public void zoomEachSlotBy(float factor) {
		for (SlotView sv : slots) {
			if (sv == null) {
				continue;
			}
			sv.zoomBy(factor, new Point(0, 0));
		}
	}

	// handle action delegate
	private SlotActionDelegate actionDelegate = new SlotActionDelegate() {
		// Child index of the grabbed view in its parent before bringToFront, used to put it back
		// or hand that index to the slot it swaps with.
		private int grabbedSlotPrevIndex = -1;

		// Set when a long-press starts and reset on each touch-down, so a tap that ends a grab
		// does not also open the popup menu.
		private boolean wasGrabbed = false;
		SlotView grabbedSlotView = null;
		boolean finishAutoScroll = false;
		private int scrollValue = 0;

		// Runs on the looper of the thread that creates this delegate. Every 20 ms it scrolls the
		// stitch view by scrollValue and moves the grabbed view by the same amount in the opposite
		// sense, so the view stays under the finger. Once finishAutoScroll is set, the next tick
		// clears the auto-scroll state instead of scheduling another.
		private final Handler autoScrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!finishAutoScroll && grabbedSlotView != null) {
					Point scrolled = stitchDelegate.requestScrollBy(new Point(0, scrollValue));
					grabbedSlotView.setY(grabbedSlotView.getY() - scrolled.y);
					autoScrollHandler.sendEmptyMessageDelayed(0, 20);
				} else {
					grabbedSlotView = null;
					finishAutoScroll = false;
					scrollValue = 0;
				}
			}
		};
		// Ignores long-presses on any slot but the first one touched, and any while a popup menu
		// is open. Single-slot layouts and stitch layouts with one image only set the grab flags;
		// slots are not moved.
		private void beginLongPress(SlotView sv) {
			if ((firstTouchedSlotView != sv) || PopupMenu.isPopupMenuShowing == true) {
				return;
			}

			wasGrabbed = true;
			isSlotGrabbed = true;
			Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

			// layout with a single slot
			if (layout.getNumberOfSlots() == 1) {
			// layout type = stitch
			} else if (layout.getType() == LayoutType.Stitch && countImageFilledSlot() == 1) {
			} else {
				int toBeGrabbedSlotNumber = slots.indexOf(sv);
				// This local is separate from the auto-scroll field of the same name.
				SlotView grabbedSlotView = getSlot(toBeGrabbedSlotNumber);

				// lock image scrolling
				grabbedSlotView.imageScrollingLock();
				// set grab status
				grabbedSlotView.setStatus(Status.Grabbed);

				// bring to front
				grabbedSlotPrevIndex = grabbedSlotView.getIndex();
				grabbedSlotView.bringToFront();
				grabbedSlotView.redraw();

				setSlotLongTouchEnabled(false);
			}
		}
		@Override
		public void finishAutoScrolling() {
			// The auto-scroll loop sees this on its next tick and stops.
			finishAutoScroll = true;
		}

		@Override
		public boolean isOtherSlotTouched(SlotView sv) {
			if (firstTouchedSlotView == null) {
				return false;
			} else if (firstTouchedSlotView.equals(sv)) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void onBeginTouch(SlotView sv, MotionEvent event) {
			// Keeps the first slot of a multi-touch gesture; later touch-downs still notify the
			// delegate.
			if (firstTouchedSlotView == null) {
				firstTouchedSlotView = sv;
			}
			if (delegate != null) {
				delegate.slotTouchBegin();
			}
			wasGrabbed = false;
		}

		@Override
		public void onLongPress(SlotView sv) {
			beginLongPress(sv);
		}

		@Override
		public void onMove(SlotView sv, MotionEvent event, PointF currentPoint, PointF previousPoint) {
			// Dragging the switch-mode target leaves switch mode and grabs that slot at once,
			// except in stitch layouts.
			if (isSlotSwitchModeOn && sv == switchTargetSlot && LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch) {
				setSlotSwitchMode(false, 0);
				beginLongPress(sv);
			}

			if (sv.getStatus() == Status.Grabbed) {
				// Raw screen coordinates minus the top cutout inset, to match the coordinates
				// containsPoint expects.
				Point touchedPointOnMainView = new Point((int) event.getRawX(), (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop()));

				// find other slot view if touched point is in there
				// for stitch layout, there is problem of detecting which slot was touched
				if (stitchDelegate != null) {
					Rect drawableArea = editArea.getCurrentArea(false);

					// Zones near the edges pick the scroll speed: within 50 px of the top it
					// scrolls 80 per tick, within 150 px it scrolls 30, and the bottom uses -80
					// and -30; for example y = top + 100 gives 30. A new loop starts only when
					// none is pending.
					if (touchedPointOnMainView.y < drawableArea.top+50) {
						scrollValue = 80;
						if (!autoScrollHandler.hasMessages(0)) {
							grabbedSlotView = sv;
							autoScrollHandler.sendEmptyMessage(0);
						}
					} else if (touchedPointOnMainView.y > drawableArea.bottom-50) {
						scrollValue = -80;
						if (!autoScrollHandler.hasMessages(0)) {
							grabbedSlotView = sv;
							autoScrollHandler.sendEmptyMessage(0);
						}
					} else if (touchedPointOnMainView.y < drawableArea.top+150) {
						scrollValue = 30;
						if (!autoScrollHandler.hasMessages(0)) {
							grabbedSlotView = sv;
							autoScrollHandler.sendEmptyMessage(0);
						}
					} else if (touchedPointOnMainView.y > drawableArea.bottom-150) {
						scrollValue = -30;
						if (!autoScrollHandler.hasMessages(0)) {
							grabbedSlotView = sv;
							autoScrollHandler.sendEmptyMessage(0);
						}
					} else {
						scrollValue = 0;
					}

					// Converts from screen to stitch-content coordinates by removing the current
					// scroll offset.
					Point stitchOffset = stitchDelegate.getStitchOffset();
					touchedPointOnMainView.x -= stitchOffset.x;
					touchedPointOnMainView.y -= stitchOffset.y;
				}

				// Drop-target highlighting is skipped while auto-scrolling. The search runs from
				// the end of the list, so only the last containing slot is highlighted and every
				// other slot loses its highlight.
				if (stitchDelegate == null || scrollValue == 0) {
					boolean isTouchedTargetSlotHighlighted = false;

					// start searching for last (because of depth)
					for (int i = slots.size() - 1; i >= 0; i--) {
						SlotView sv2 = slots.get(i);
						if (sv2 == null) {
							continue;
						}
						// same instance
						if (sv2.equals(sv)) {
							continue;
						}
						// whether or not contains point
						if (sv2.containsPoint(new Point(touchedPointOnMainView.x, touchedPointOnMainView.y)) && !isTouchedTargetSlotHighlighted) {
							if (sv2.isHighlighted() == false) {
								sv2.setHighlited(true);
								sv2.invalidate();
							}
							isTouchedTargetSlotHighlighted = true;
						} else {
							if (sv2.isHighlighted() == true) {
								sv2.setHighlited(false);
								sv2.invalidate();
							}
						}
					}
				}

				// The grabbed view follows the finger by the movement since the previous event.
				float diffX = currentPoint.x - previousPoint.x;
				float diffY = currentPoint.y - previousPoint.y;
				sv.setX(sv.getX() + diffX);
				sv.setY(sv.getY() + diffY);

				if (stitchDelegate != null) {
					stitchDelegate.refreshStitchView();
				}
			}
		}

		@Override
		public void onMoveEnd(final SlotView sv, MotionEvent event, PointF firstPoint, PointF lastPoint) {
			// Only a grabbed slot is dropped; any other touch just falls through to the
			// first-touch cleanup below.
			if (sv.getStatus() == Status.Grabbed) {
				if (isSlotSwitchModeOn) {
					setSlotSwitchMode(false, -1);
				}

				// finish grabbing slot & restore mode
				isSlotGrabbed = false;
				setSlotLongTouchEnabled(true);
				finishAutoScroll = true;
				// reset scrolling flag
				sv.imageScrollingUnlock();
				// reset status flag
				sv.setStatus(Status.Normal);

				Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
				int numberOfSlots = layout.getNumberOfSlots();

				// Stitch and collage layouts search only the filled slots, which appear first in
				// the list.
				if (layout.getType() == LayoutType.Stitch || layout.getType() == LayoutType.Collage) {
					numberOfSlots = countImageFilledSlot();
				}

				Point touchedPointOnMainView = new Point((int) event.getRawX(), (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop()));
				
				// add stitch view offset if stitch mode
				if (stitchDelegate != null) {
					Point stitchOffset = stitchDelegate.getStitchOffset();
					touchedPointOnMainView.x -= stitchOffset.x;
					touchedPointOnMainView.y -= stitchOffset.y;
				}

				// start searching for last (because of depth)
				int otherSlotNumber = -1;
				// Searches from the highest index down and stops at the first slot under the
				// finger, matching the order used for highlighting in onMove.
				for (int i = numberOfSlots - 1; i >= 0; i--) {
					SlotView sv2 = slots.get(i);
					if (sv2 == null) {
						continue;
					}
					// same instance
					if (sv2.equals(sv)) {
						continue;
					}
					// whether or not contains point
					if (sv2.containsPoint(new Point(touchedPointOnMainView.x, touchedPointOnMainView.y))) {
						otherSlotNumber = slots.indexOf(sv2);
						break;
					}
				}

				// remove highlighted to all child slots
				for (SlotView sv2 : slots) {
					if (sv2 == null) {
						continue;
					}
					if (sv2.isHighlighted()) {
						sv2.setHighlited(false);
						sv2.redraw();
					}
				}

				// move to original position
				if (otherSlotNumber == -1) {
					ViewAssist.insertViewAt(sv, grabbedSlotPrevIndex);
					delegate.requestLayoutRefresh();
				}
				// swap original position
				else {
					final SlotView otherSlot = slots.get(otherSlotNumber);
					otherSlot.setHighlited(false);

					// The two views trade child indices in the parent and trade places in the
					// list. Their zoom is reset after the next layout, once each has its new size.
					ViewAssist.insertViewAt(sv, otherSlot.getIndex());
					ViewAssist.insertViewAt(otherSlot, grabbedSlotPrevIndex);
					Collections.swap(slots, slots.indexOf(sv), otherSlotNumber);

					// re-calculate zoom factor
					sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(sv, this);
							sv.resetZoomScale();
						}
					});
					otherSlot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(otherSlot, this);
							otherSlot.resetZoomScale();
						}
					});

					delegate.requestLayoutRefresh();
					EditActivity.subviewController.setAdjustResetButtonEnabled(true);
				}
			}
			
			// Clears the gesture owner only for the slot that started it, then tells the delegate
			// the touch ended.
			if(firstTouchedSlotView == sv) {
				firstTouchedSlotView = null;
			}
			if (delegate != null) {
				delegate.slotTouchEnded();
			}
		}

		@Override
		public void onSingleTap(final SlotView sv) {
			// In switch mode, tapping the target cancels it. Tapping another slot leaves the mode
			// by hand, without setSlotSwitchMode, so switchTargetSlot is still set when switchSlot
			// is called; switchAnimationPart clears it later.
			if (isSlotSwitchModeOn) {
				// if touched == target slot
				if (sv == switchTargetSlot) {
					setSlotSwitchMode(false, 0);
				} else {
					isSlotSwitchModeOn = false;
					setSlotImageScrollingEnabled(true);
					switchTargetSlot.setHighlited(false);
					for (SlotView sv2 : slots) {
						if (sv2 == null) {
							continue;
						} else {
							sv2.setShowString(null);
							sv2.invalidate();
						}
					}
					switchSlot(sv, switchTargetSlot);
				}
			} else if (delegate != null && !wasGrabbed) {
				// Ignored when this touch turned into a grab, so dropping a slot does not also
				// open the popup menu.
				int slotNumber = slots.indexOf(sv);
				selectSlot(slotNumber);
				delegate.showPopupMenuAtSlot(slotNumber);
			}
		}

		@Override
		public void onZoom(SlotView sv) {

		}

		@Override
		public void setWasGrabbed(boolean was) {
			wasGrabbed = was;
		}
	};

	/**
	 * Implemented by the screen that hosts the slots; the manager uses it for layout refreshes,
	 * popup menus and touch start and end notices.
	 */
	public interface SlotManagerDelegate {
		void requestLayoutBaseViewInvalidate();
		void requestLayoutRefresh();
		void requestLayoutRefresh(Executor finishExecutor);
		void showPopupMenuAtSlot(int slotNumber);
		void slotTouchBegin();
		void slotTouchEnded();
	}
	
	
	// 슬롯별로 AsyncTask
	private class PhotoLoadAsyncTask extends AsyncTask<Object, Void, String> {
		/**
		 * Taken from the first execute() argument and run once, 300 ms after the last slot
		 * appears.
		 */
		private Executor completion = null;
		
		/**
		 * Runs on a background thread. Each new image is marked old and gets a main-thread message
		 * at order × 250 ms, with order already increased, so the first appears at 250 ms and the
		 * second at 500 ms. With four new slots, progress goes 25, 50, 75, 100.
		 */
		@Override
		protected String doInBackground(Object... params) {
			completion = (Executor)params[0];
			
			final ProgressChangeExecutor progressChange = (ProgressChangeExecutor)params[1];
			// Counted before any image is marked old, so it matches the number of messages posted
			// below.
			final int numberOfNewSlots = countNewSlots();
			progressChange.execute(0);
			int order = 0;

			for (int i = 0; i < slots.size(); i++) {
				final SlotView sv = slots.get(i);
				if (sv == null) {
					continue;
				}
				int imageKey = sv.getImageKey();

				if (imageKey != 0) {
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imageKey);
					if (imgSet.isNew()) {
						imgSet.makeOld();

						final int tempOrder = order;
						order++;
                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                sv.setShouldDrawImage(true);
                                sv.invalidate();
                                if (tempOrder == numberOfNewSlots - 1) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressChange.execute(100);
                                            if (completion != null) {
                                                completion.execute();
                                            }
                                        }
                                    }, 300);
                                }
                                progressChange.execute((int) (((float) (tempOrder + 1) / numberOfNewSlots) * 100.0f));
                            }
                        };
						mHandler.sendEmptyMessageDelayed(0, order*250);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
