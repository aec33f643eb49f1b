/*
 * Shows one category's stickers in a grid and loads each thumbnail on a background AsyncTask.
 * Results go into a static LRU cache shared by every instance and keyed by category and item
 * index. The constructor fixes the category and derives all cell sizes and offsets from tablet or
 * phone values. The deco-line category maps grid positions through a fixed table, gives blank
 * slots zero-size cells, and shifts the side columns inward. Loading starts only after
 * setAdapterEnabled(true).
 */
package com.privodex.Moldiv.deco.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.ui.StateImageView;
import com.privodex.util.AssetUtil;
import com.privodex.util.SVGUtil;
import com.privodex.util.old.LruSoftCache;

import java.util.ArrayList;

public class StickerItemAdapter extends BaseAdapter {

	private static final String TAG = "StickerItemAdapter";

	/**
	 * Created once at class load with StickerObject.getCacheCount(), so its limit never changes
	 * later. releaseMemCache empties it for all adapters.
	 */
	private static BitmapMemCache memCache = new BitmapMemCache(StickerObject.getCacheCount());
	
	/**
	 * Added to the deco-line item count to cover the table's blank slots. getView turns positions
	 * of 39 and above into zero-size cells.
	 */
	private final int HIDDEN_ITEM_COUNT = 15;
	
	/**
	 * Holds only the most recently started task, which is the one dismiss can cancel.
	 */
	private StickerItemLoadTask processManager;

	private Context context;
	
	private int itemSize;
	private int wideItemWidth;
	private int wideItemHeight;
	private int wideItemExtraOffsetX;
	private int gridItemVerticalSpacing;
	private int gridItemHorizontalSpacing;
	private int wideItemVerticalSpacing;
	private int gridTotalWidth;
	private int gridSidePadding;
	private int gridTopBottomMargin;
	
	private int categoryIndex = 0;
	private ArrayList<StickerItem> itemList;
	
	private boolean isDecoLineCategory = false;

    public StickerItemAdapter(Context context, int categoryIndex, int horizontalCount) {

        this.context = context;

        // Must run first, because it reads the catalogue and sets isDecoLineCategory.
        this.setSelectedCategory(categoryIndex);

        this.itemSize                   = this.getItemSize();
        this.wideItemWidth              = this.getWideItemWidth();
        this.wideItemHeight             = this.getWideItemHeight();
        this.wideItemVerticalSpacing    = this.getWideItemVerticalSpacing();
        this.gridItemVerticalSpacing    = this.getGridItemVerticalSpacing();
        this.gridItemHorizontalSpacing  = this.getGridItemHorizontalSpacing();

        // The width of the items plus the gaps between them. For example, 3 columns of 84 with 22
        // spacing give 84*3 + 22*2 = 296.
        this.gridTotalWidth  = this.itemSize * horizontalCount + ( this.gridItemHorizontalSpacing  * (horizontalCount-1) );
        // Half of what the shorter content side leaves beyond the grid, which is each side margin
        // of a centered grid.
        this.gridSidePadding = ( (GlobalFeature.getContentSize().getShortLength() - gridTotalWidth) / 2 );

        // The extra height given to wide cells. With the phone figures it is 22 - 16 = 6 units.
        this.gridTopBottomMargin = this.wideItemVerticalSpacing - this.gridItemVerticalSpacing;

        if ( GlobalFeature.getScreenType().isTablet() ) {

            // 2유닛 넓이를 기준으로 정렬

            this.wideItemExtraOffsetX = ( (this.gridTotalWidth  - (this.itemSize * 2 + GlobalResource.getPxInt(82) + this.gridItemHorizontalSpacing) ) / 2 );
        } else {

            // Half the width difference between a wide item and a square item. With the phone
            // figures, (137 - 84) / 2 gives 26 by integer division.
            this.wideItemExtraOffsetX = ( (this.wideItemWidth - this.itemSize) / 2 );
        }

    }

	/**
	 * Maps a grid position to an item index, with -1 marking a blank slot. All 39 entries with
	 * position % 3 == 1 are blank. For example, position 3 gives 2 and position 5 gives 3. Callers
	 * keep the position below 39.
	 */
	private int getRealPosition(int position) {
		
		int realItemList[] = {
				 0,-1, 1, 2
				,-1, 3, 4
				,-1, 5, 6
				,-1, 7, 8
				,-1, 9,10
				,-1,11,12
				,-1,13,14
				,-1,15,16
				,-1,17,18
				,-1,19,20
				,-1,21,22
				,-1,23,24
				,-1,25		
		};
				
		return realItemList[position];
	}
	
	public static void releaseMemCache() {
		memCache.evictAll();
	}

	private class StickerItemLoadTask extends AsyncTask<Object, Integer, Bitmap> {

		private String stickerKey;
		private ImageView imageView;
		private int position;

		public StickerItemLoadTask(ImageView imageView, int position) {

			// For deco-line cells the index is the real one from the table, so the same sticker
			// always hits the same cache entry.
			this.stickerKey = StickerObject.getCacheKey(categoryIndex, position);
			this.imageView = imageView;
			this.position = position;

		}

		@Override
		protected void onPreExecute() {
			/** 태스크가 실행되기 전에 준비 작업을 합니다. */

		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			/**
			 * 리스트뷰의 오브젝트를 로딩하는 메소드.
			 */
			Bitmap bitmap = memCache.get(context, stickerKey);


            StickerItem stickerItem = itemList.get(position);


            // On a cache miss, non-BMP thumbnails load by name through GlobalResource. BMP
            // thumbnails are read from assets at the category folder plus the name plus ".png".
            if ( bitmap == null ) {

                String thumbnailFileName = stickerItem.getThumbFileName();

                try {

                    if ( stickerItem.getItemType() != SVGUtil.DecoItemType.BMP ) {

                        bitmap = GlobalResource.getBitmapFromDrawable(thumbnailFileName);
                    } else {

                        String thumbnailFolder   = StickerObject.getStickerCategoryFolder(stickerItem.getCategory());
                        String thumbnailPath = thumbnailFolder + thumbnailFileName + ".png";

                        bitmap = AssetUtil.getBitmap(thumbnailPath);
                    }

                } catch (Exception e) {

                    // Any load error yields null, which is neither cached nor shown, so a later
                    // bind retries the load.
                    bitmap = null;
                }

                if ( bitmap != null ) {

                    /** BitmapDrawable캐시에 데이터를 저장합니다. */
                    memCache.put(stickerKey, bitmap);
                }
            }

			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			/**
			 * 로드한 비트맵을 이미지뷰에 표시합니다.
			 */
			if (result != null) {
				// Only a successful load replaces the image; after a failure the view keeps its
				// previous content.
				imageView.setImageBitmap(result);
			}
		}
	}

	private static class BitmapMemCache extends LruSoftCache<String, Bitmap> {

        public BitmapMemCache(int maxSize) {
            super(maxSize);
        }

	}

	private class StickerItemLayout extends RelativeLayout {

		public StateImageView imageView;
		
		public StickerItemLayout(Context context) {
			super(context);
			init(context);
			// init must run first, because it creates imageView.
			addView(imageView);
		}
		
		private void init(Context context) {

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView = new StateImageView(context);
			imageView.setLayoutParams(params);

			imageView.setStateSelectedAlpha(1.0f);
		}	
	}

	/**
	 * False by default, so cells are laid out without any load until the owner enables it.
	 */
	private boolean enabled = false;
	
	public void setAdapterEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private void setSelectedCategory(int selectedCategory) {
		
		this.categoryIndex = selectedCategory;
		
		if (StickerObject.stickerCategoryList.get(categoryIndex).getCategoryId().equalsIgnoreCase("STICKER.DECOLINE"))
			isDecoLineCategory = true;
		
		itemList = StickerObject.stickerCategoryList.get(categoryIndex).getItemList();
		this.notifyDataSetChanged();
	}


    /**
     * Each size getter returns a tablet or phone value through GlobalResource.getPxInt. The
     * constructor stores the results.
     */
    public int getGridItemHorizontalSpacing() {

        if ( GlobalFeature.getScreenType().isTablet() ) {

            return GlobalResource.getPxInt(41);
        }

        return GlobalResource.getPxInt(22);
    }


    public int getGridItemVerticalSpacing() {

        if ( GlobalFeature.getScreenType().isTablet() ) {

            return GlobalResource.getPxInt(42);
        }

        return GlobalResource.getPxInt(16);
    }


    public int getWideItemVerticalSpacing() {

        if ( GlobalFeature.getScreenType().isTablet() ) {

            return GlobalResource.getPxInt(47);
        }

        return GlobalResource.getPxInt(22);
    }


    public int getItemSize() {

        if ( GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(120);
        }

        return GlobalResource.getPxInt(84);
    }


    public int getWideItemWidth() {

        if( GlobalFeature.getScreenType().isTablet() ) {

            return GlobalResource.getPxInt(160);
        }

        return GlobalResource.getPxInt(137);
    }


    public int getWideItemHeight() {

        if( GlobalFeature.getScreenType().isTablet() ) {

            return GlobalResource.getPxInt(36);
        }

        return GlobalResource.getPxInt(31);
    }


	@Override
	public int getCount() {
		if (itemList == null || itemList.isEmpty()) return 0;
		if (isDecoLineCategory)
			return itemList.size() + HIDDEN_ITEM_COUNT;
		else
			return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StickerItemLayout layout;

        if ( convertView == null ) {

            layout = new StickerItemLayout(context);
            convertView = layout;
        }
        else {

            layout = (StickerItemLayout) convertView;
        }

        // Reset because a recycled cell may still carry a side-column shift.
        layout.setTranslationX(0);

        if ( this.isDecoLineCategory ) {

            // 배치 테이블 범위 밖의 위치는 숨김
            if ( position >= 39 ) {

                layout.setLayoutParams(new AbsListView.LayoutParams(0, 0));

                return convertView;
            }

            int realPosition = getRealPosition(position);

            layout.setTag(realPosition);
            layout.imageView.setTag(realPosition);

            // 빈공간 처리
            if( realPosition == -1 ) {

                layout.setLayoutParams(new AbsListView.LayoutParams(0, 0));

                return convertView;
            }

            // The image params are edited in place. Each branch clears the other branch's rule
            // with 0, because a recycled cell may hold it.
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) layout.imageView.getLayoutParams();
            iconLayoutParams.width  = this.wideItemWidth;
            iconLayoutParams.height = this.wideItemHeight;

            // Items 0 to 23 sit at the bottom of a cell one margin taller than the image. Items 24
            // and up are centered, with the margin added on both sides.
            if( realPosition < 24 ) {

                // 아래 1,2 번째 라인

                layout.setLayoutParams(new AbsListView.LayoutParams(this.wideItemWidth, this.wideItemHeight + this.gridTopBottomMargin));
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            } else {

                // 가운대 라인

                layout.setLayoutParams(new AbsListView.LayoutParams(this.wideItemWidth, this.wideItemHeight + this.gridTopBottomMargin * 2));
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            layout.imageView.setLayoutParams(iconLayoutParams);
            layout.setTag(realPosition);
            layout.imageView.setTag(realPosition);

            // The expressions reduce to +wideItemExtraOffsetX for column 0 and
            // -wideItemExtraOffsetX for column 2. Column 1 holds only blanks, which return
            // earlier.
            int remain = position % 3;

            if ( remain == 0 ) {

                layout.setTranslationX(this.gridSidePadding - (this.gridSidePadding - this.wideItemExtraOffsetX));
            } else if ( remain == 2 ) {

                layout.setTranslationX(-this.gridSidePadding + (this.gridSidePadding - this.wideItemExtraOffsetX));
            }

            if ( this.enabled ) {

                processManager = new StickerItemLoadTask(layout.imageView, realPosition);
                processManager.execute();
            }

        } else {

            // Other categories use square cells of itemSize, with the image filling the cell.
            layout.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
            layout.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.itemSize, this.itemSize));
            layout.imageView.setTag(position);

            if ( this.enabled ) {

                processManager = new StickerItemLoadTask(layout.imageView, position);
                processManager.execute();
            }
        }

        return convertView;
    }
	
	public void dismiss() {
		// Cancels with interruption only while the task is pending or running.
		if (processManager != null && (processManager.getStatus() == AsyncTask.Status.RUNNING || processManager.getStatus() == AsyncTask.Status.PENDING)) {
			processManager.cancel(true);
		}
	}
	
	/**
	 * Releases the bitmap held by a cell of this adapter; other views are ignored.
	 */
	public void dismissChild(View cv) {
		
		if ( cv instanceof StickerItemLayout ) {
			
			StickerItemLayout layout = (StickerItemLayout) cv;
			layout.imageView.setImageBitmap(null);
		}
	}
	
	public boolean isDecoLineCategory() {
		return this.isDecoLineCategory;
	}

}
