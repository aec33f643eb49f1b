/*
 * Shows photo folders as a multi-column grid. Each folder cell shows a thumbnail, the folder's
 * bucket name and its picture count, all read from GalleryUtils. The first HIDDEN_COLUMN cells are
 * blank placeholders that push the real folders down. refreshAdapterState sets the column count
 * and the square cell size from the orientation and screen width; the constructor calls it, and a
 * caller must call it again after a configuration change. Thumbnails load in a background task
 * through MemCache, and a tag on each thumbnail view stops a recycled cell from showing another
 * folder's image.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;

public class FolderGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public final int COLUMN_COUNT_PORT = 3;
	public final int COLUMN_COUNT_LAND = 4;

	/**
	 * This is static, so every instance and any outside reader share it. Only tablets change it;
	 * otherwise the default of 4 stays.
	 */
	public static int COLUMN_COUNT = 4;
	/**
	 * This is the number of leading placeholder cells. On tablets it equals the column count, so
	 * exactly one blank row appears above the folders.
	 */
	public static int HIDDEN_COLUMN = 3;

	private Context context;
	private int size;

	public FolderGridAdapter(Context context) {
		super();

		mInflater = LayoutInflater.from(context);
		this.context = context;

		refreshAdapterState();
	}


	/**
	 * 타블릿의 경우 Screen Orientation에 따라 열의 개수를 조정한다.
	 */
	private void getOrientationColumnCount() {
		if (GlobalFeature.getScreenType().isTablet()) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				COLUMN_COUNT = COLUMN_COUNT_LAND;
				HIDDEN_COLUMN = COLUMN_COUNT_LAND;
			} else {
				COLUMN_COUNT = COLUMN_COUNT_PORT;
				HIDDEN_COLUMN = COLUMN_COUNT_PORT;
			}
		}
	}

	public int getCount() {
		// Ten folders on a landscape tablet give 10 + 4 = 14 cells.
		return GalleryUtils.bucket_list.size() + HIDDEN_COLUMN;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FolderList_ViewHolder holder = null;

		// A placeholder from an earlier call has id -1 and no holder tag, so it is never reused
		// here and a new cell is inflated instead.
		if(convertView == null || convertView.getId() == -1){
			convertView = mInflater.inflate(R.layout.gallery_list_layout_tablet, null);
			holder = new FolderList_ViewHolder();
			holder.thumbnail = ((ImageView) convertView.findViewById(R.id.thumbnail));
			holder.thumbnail.getLayoutParams().width = size;
			holder.thumbnail.getLayoutParams().height = size;
			holder.folder_name = ((TextView) convertView.findViewById(R.id.folder_name));
			// The name is capped at three quarters of the cell, so a 300 px cell allows 225 px of
			// text.
			holder.folder_name.setMaxWidth((int)(size*0.75));
			holder.folder_count = ((TextView) convertView.findViewById(R.id.folder_count));
			holder.thumbnail.setBackgroundColor(Color.parseColor("#EEEEEE"));

			convertView.setTag(holder);
		}else{
			holder = (FolderList_ViewHolder)convertView.getTag();
		}

		// This maps the grid position to a bucket index. With 4 hidden cells, position 4 becomes
		// bucket 0.
		int newPosition = position - HIDDEN_COLUMN;

		// 숨겨진 열에는 빈 뷰를 반환한다
		if (newPosition < 0) {
			// A separate 50 dp tall empty view is returned instead of convertView, and its id of
			// -1 marks it as a placeholder for the reuse check.
			holder.folder_name.setText("");
			holder.folder_count.setText("");

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Util.changeDipToPixels(context, 50));
			View v = new View(context);
			v.setLayoutParams(params);
			v.setId(-1);

			return v;
		}
		// The label is the bucket name of the first picture in that folder's list, and the count
		// is the list size, for example " (12)".
		holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(newPosition)).get(0).bucket);
		holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(newPosition)).size() + ")");

		// A new task starts on every bind, including rebinds of a cell that is already showing.
		ThumbnailTask task = new ThumbnailTask(newPosition, holder);
		task.execute();

		return convertView;
	}

	public int refreshAdapterState() {
		getOrientationColumnCount();

		// The gap is 5 dp per column. If 5 dp converts to 10 px, a 1280 px wide screen with 4
		// columns gives a gap of 40 and a cell of (1280 - 40) / 4 = 310 px.
		int gap = (int) (Util.changeDipToPixels(context, 5) * COLUMN_COUNT);
		int cellScreenWidth = context.getResources().getDisplayMetrics().widthPixels - gap;

		this.size = (cellScreenWidth / COLUMN_COUNT);

		// The column count is returned so the caller can apply it to the grid.
		return COLUMN_COUNT;
	}

	private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

		private FolderList_ViewHolder holder;
		private int position;

		public ThumbnailTask(int position, FolderList_ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			if (position >= 0) {
				try {
					// The key combines this adapter's name with the bucket index, so the other
					// adapters' entries do not collide with it. A thumbnail is loaded once and
					// read from the cache afterwards. Any exception yields null, which leaves the
					// cell blank.
					if(MemCache.memCache.get("FolderGridAdapter_" + position)==null){
						MemCache.memCache.put("FolderGridAdapter_" + position,
								GalleryUtils.getThumbFromPath(context, position));
					}
					return MemCache.memCache.get("FolderGridAdapter_" + position);
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		/**
		 * This runs on the UI thread. The image is applied only if the view's tag still equals
		 * this task's position. A recycled cell that has been rebound to another folder carries
		 * the newer tag set by that folder's onPreExecute.
		 */
		protected void onPostExecute(final Bitmap bitmap) {
			if (bitmap != null) {

				holder.thumbnail.post(new Runnable() {
					@Override
					public void run() {
						if (Integer.valueOf(position).equals(holder.thumbnail.getTag())) {
							holder.thumbnail.setImageBitmap(bitmap);
						}
					}
				});

			}
		}

		/**
		 * This runs on the UI thread before the background load. It clears the previous image and
		 * stamps the current position for the check in onPostExecute.
		 */
		protected void onPreExecute() {
			if(holder !=null){
				holder.thumbnail.setImageBitmap(null);
				holder.thumbnail.setTag(position);
			}
			super.onPreExecute();
		}
	}


	private class FolderList_ViewHolder {
		ImageView thumbnail;
		TextView folder_name;
		TextView folder_count;
	}

}
