/*
 * Shows photo folders as a single-column list. It puts one blank 48 dp row above the folders,
 * shows each folder's upper-cased bucket name and picture count from GalleryUtils, and loads the
 * thumbnail in a background task cached under "FolderListAdapter_" keys. Each holder records the
 * bucket index it is bound to, and a finished task applies its bitmap only while that index still
 * matches.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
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

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;

public class FolderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * One blank row sits at the top, so getCount is the number of folders plus one.
	 */
	public static final int HIDDEN_COLUMN = 1;
	private Context context;

	public FolderListAdapter(Context context) {
		super();

		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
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

		// A placeholder row has id -1 and no holder tag, so a new row is inflated instead of
		// reusing it.
		if(convertView == null || convertView.getId() == -1){
			convertView = mInflater.inflate(R.layout.gallery_list_layout, null);
			holder = new FolderList_ViewHolder();
			holder.thumbnail = ((ImageView) convertView.findViewById(R.id.thumbnail));
			holder.folder_name = ((TextView) convertView.findViewById(R.id.folder_name));
			holder.folder_count = ((TextView) convertView.findViewById(R.id.folder_count));
			holder.thumbnail.setBackgroundColor(Color.parseColor("#EEEEEE"));

			convertView.setTag(holder);
		}else{
			holder = (FolderList_ViewHolder)convertView.getTag();
		}

		int newPosition = position - HIDDEN_COLUMN;
		// The index is recorded before the task starts, so a task that finishes after the row has
		// been rebound can see that it is out of date.
		holder.position = newPosition;
		ThumbnailTask task = new ThumbnailTask(newPosition, holder);
		// The task also starts for the placeholder row. With a negative position the background
		// step returns null, so only the image clearing in onPreExecute has any effect.
		task.execute();

		// 숨겨진 행에는 빈 뷰를 반환한다
		if (newPosition < 0) {
			holder.folder_name.setText("");
			holder.folder_count.setText("");

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Util.changeDipToPixels(context, 48));
			View v = new View(context);
			v.setLayoutParams(params);
			v.setId(-1);

			return v;
		}
		// The bucket name of the folder's first picture is shown in upper case.
		holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(newPosition)).get(0).bucket.toUpperCase());
		holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(newPosition)).size() + ")");


		return convertView;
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
					// A thumbnail is loaded once per bucket index and served from MemCache
					// afterwards. An exception yields null, and no image is set.
					if(MemCache.memCache.get("FolderListAdapter_" + position)==null){
						MemCache.memCache.put("FolderListAdapter_" + position,
								GalleryUtils.getThumbFromPath(context, position));
					}
					return MemCache.memCache.get("FolderListAdapter_" + position);
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		protected void onPostExecute(final Bitmap bitmap) {
			// The position is checked both here and inside the posted runnable, because the row
			// can be rebound between the post and the run.
			if (bitmap != null && holder.position == position) {

				holder.thumbnail.post(new Runnable() {
					@Override
					public void run() {
						if (holder.position == position) {
							holder.thumbnail.setImageBitmap(bitmap);
						}
					}
				});

			}
		}

		protected void onPreExecute() {
			if(holder !=null){
				// This clears the previous folder's thumbnail so a recycled row does not show it
				// while the new one loads.
				holder.thumbnail.setImageBitmap(null);
			}
			super.onPreExecute();
		}
	}


	private class FolderList_ViewHolder {
		ImageView thumbnail;
		TextView folder_name;
		TextView folder_count;
		/**
		 * This is the bucket index currently bound to the row, or -1 for the placeholder.
		 */
		int position;
	}

}
