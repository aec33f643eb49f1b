/*
 * Supplies one page of 20 frame-layout thumbnails, where page p shows layouts p*20 through p*20+19
 * from LayoutManager. The constructor builds every item's StateListDrawable up front, and getView
 * only picks one from state_list and sets the view's selected and enabled flags. Which item looks
 * selected comes from static positions on CollageActivity. Pages at or above
 * PREMIUM_PAGE_START_POSITION are greyed out and never selected unless the frame purchase key is
 * owned. setItemSize must run before getView to size the items, and after clearStateList the
 * bitmaps are recycled and getView shows no image.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalPayment;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutThumbnailCreator;

import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<StateListDrawable> state_list = new ArrayList<>();
	private int viewSize;
	private int halfPadding;
	private int page_position;
	private boolean isClear = false;

    public static final int FRAME_COUNT_SINGLE_PAGE = 20;
    public static final int PREMIUM_PAGE_START_POSITION = 4;

	public FrameListAdapter(Context c, int position) {
		page_position = position;
		mInflater = LayoutInflater.from(c);
		for (int index = 0; index < FRAME_COUNT_SINGLE_PAGE; index++) {
		    // The global layout index is page-relative: for example, page 2, item 3 builds layout
		    // 43.
		    state_list.add(createStateDrawable(c, (page_position * FRAME_COUNT_SINGLE_PAGE) + index));
		}
	}

	/**
	 * StateListDrawable uses the first state set that matches, in the order added, so the empty
	 * set goes last as the fallback. Because state_enabled maps to the selected bitmap, getView
	 * has to disable an item for it to show its normal image.
	 */
	private StateListDrawable createStateDrawable(Context context, int position) {
		StateListDrawable item = new StateListDrawable();
		
		Bitmap iconBitmap = LayoutThumbnailCreator.createLayoutThumbnail(LayoutManager.sharedInstance().layoutAt(position), LayoutThumbnailCreator.ThumbnailType.LIST_NORMAL, 0, 120);
		Bitmap selectedBitmap = LayoutThumbnailCreator.createLayoutThumbnail(LayoutManager.sharedInstance().layoutAt(position), LayoutThumbnailCreator.ThumbnailType.LIST_SELECTED, 0, 120);
		BitmapDrawable selected = new BitmapDrawable(context.getResources(), selectedBitmap);

		item.addState(new int[] { android.R.attr.state_selected }, selected);
		item.addState(new int[] { android.R.attr.state_pressed }, selected);
		item.addState(new int[] { android.R.attr.state_focused }, selected);
        item.addState(new int[]{android.R.attr.state_enabled}, selected);

		BitmapDrawable normal = new BitmapDrawable(context.getResources(), iconBitmap);
		item.addState(new int[] {}, normal);

		return item;
	}
	/**
	 * Recycles each bitmap held by a StateListDrawable's children and nulls its slot, skipping
	 * null slots. The one selected BitmapDrawable fills four slots, so the isRecycled check stops
	 * its shared bitmap being recycled again once the first slot has freed it.
	 */
	private void removeBitmap(DrawableContainer.DrawableContainerState state) {
		final Drawable[] states = state.getChildren();

		for (int k = 0; k < states.length; k++) {
			Drawable drawable = states[k];
			if (drawable != null) {
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					states[k] = null;
				}
			}
		}
	}
	
	/**
	 * isClear is set before the bitmaps are recycled, so any later getView sets a null drawable
	 * instead of drawing a recycled bitmap.
	 */
	public void clearStateList() {
		isClear = true;
		if (state_list != null) {
			for (int k = 0; k < state_list.size(); k++) {
				removeBitmap((DrawableContainer.DrawableContainerState) state_list.get(k).getConstantState());
			}
			state_list.clear();
		}
	}

    @Override
    public int getCount() {
        return FRAME_COUNT_SINGLE_PAGE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        Frame_ViewHolder holder;
        // A view with no id (-1) is inflated afresh rather than reused.
        if (contentView == null || contentView.getId() == -1) {
            contentView = mInflater.inflate(R.layout.main_frame_thumbnail_layout, null);
            holder = new Frame_ViewHolder();
            holder.image = (ImageView) contentView.findViewById(R.id.image);
            contentView.setTag(holder);
        } else {
            holder = (Frame_ViewHolder) contentView.getTag();
        }

        // A new view has width 0, so its size and padding get applied there. For example,
        // setItemSize(100, 10) gives a 110px square with 5px padding on each side.
        if (contentView.getWidth() != viewSize) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewSize, viewSize);
            holder.image.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
            holder.image.setLayoutParams(params);
        }

        // Locked premium page: items are never shown as selected, and they are disabled so the
        // state list falls back to the normal bitmap.
        if (this.page_position >= PREMIUM_PAGE_START_POSITION && !GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            holder.image.setSelected(false);
            holder.image.setEnabled(false);

            if (!isClear) {
                holder.image.setImageDrawable(state_list.get(position));
            } else {
                holder.image.setImageDrawable(null);
            }

            if (holder.image.getDrawable() != null) {
                // SRC_IN with an opaque grey turns every visible pixel grey and keeps the
                // thumbnail's alpha. The filter stays on the shared drawable in state_list, which
                // is why the other branch clears it.
                holder.image.getDrawable().setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.SRC_IN);
            }

        } else {
            // A cached position takes precedence and only marks items on page 0. Otherwise the
            // item at the selected page and item position is marked.
            if (CollageActivity.cachedFrameItemPosition != -1
                    && this.page_position == 0 /* 기본 프레임 리스트 */
                    && position == CollageActivity.cachedFrameItemPosition) {

                holder.image.setSelected(true);
                holder.image.setEnabled(true);

            } else if (CollageActivity.cachedFrameItemPosition == -1
                    && this.page_position == CollageActivity.selectedFramePagePosition
                    && position == CollageActivity.selectedFrameItemPosition) {

                holder.image.setSelected(true);
                holder.image.setEnabled(true);

            } else {
                holder.image.setSelected(false);
                holder.image.setEnabled(false);
            }

            if (!isClear) {
                holder.image.setImageDrawable(state_list.get(position));
            } else {
                holder.image.setImageDrawable(null);
            }

            if (holder.image.getDrawable() != null) {
                holder.image.getDrawable().setColorFilter(null);
            }
        }

        holder.image.invalidate();

        return contentView;
    }
	
	/**
	 * The padding is split so that half sits on each side. The item stays size+padding wide,
	 * leaving the thumbnail area at size.
	 */
	public void setItemSize(int size, int padding) {
		halfPadding = padding / 2;
		viewSize = size + padding;
	}
	
	private class Frame_ViewHolder {
        ImageView image;
    }
}
