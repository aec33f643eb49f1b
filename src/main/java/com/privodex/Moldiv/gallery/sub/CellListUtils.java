/*
 * Holds the state of one selectable cell: an on and an off bitmap, an image key, a new-item flag,
 * and an optional assigned picture. setPictureInfo and removePicturePath switch the picture, the
 * hasPicturePath flag and the folder index together. clear recycles both bitmaps and then drops
 * the picture. The id, orientation and path getters read pictureInfo directly, so they need a
 * prior setPictureInfo and cannot be used after removePicturePath.
 */
package com.privodex.Moldiv.gallery.sub;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class CellListUtils {

	private PictureInfo pictureInfo;

	private boolean hasPicturePath;
	private boolean isNewItem;

	private Bitmap cell_icon_on;
	private Bitmap cell_icon_off;

	/**
	 * The value -1 means no picture is assigned, and removePicturePath restores it.
	 */
	private int folder_position = -1;
	private int imageKey = 0;

	public void clear() {
		// Recycling frees the pixel memory, but the fields still point at the recycled bitmaps
		// until setCellBitmap replaces them.
		if (cell_icon_on != null) cell_icon_on.recycle();
		if (cell_icon_off != null) cell_icon_off.recycle();

		removePicturePath();
	}

	public Bitmap getCellBitmap(boolean isOn) {
		if (isOn) {
			return cell_icon_on;
		} else {
			return cell_icon_off;
		}
	}

	public int getCellBitmapSize() {
		// The size is the height of the on-state bitmap, so setCellBitmap(true, ...) must have run
		// first.
		return cell_icon_on.getHeight();
	}

	public int getFolder() {
		return folder_position;
	}

	public long getIdLong() {
		return pictureInfo.id_long;
	}

	public int getImageKey() {
		return imageKey;
	}

	public int getOrientation() {
		return pictureInfo.orientation;
	}

	public String getPath() {
		return pictureInfo.path;
	}

	public PictureInfo getPictureInfo() {
		return pictureInfo;
	}

	public Uri getUri() {
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(pictureInfo.id_long));
	}

	public boolean hasPicturePath() {
		return hasPicturePath;
	}

	public boolean isNewItem() {
		return isNewItem;
	}

	public void removePicturePath() {
		folder_position = -1;
		pictureInfo = null;
		hasPicturePath = false;
	}

	public void setCellBitmap(boolean isOn, Bitmap cell_bitmap) {
		if (isOn) {
			cell_icon_on = cell_bitmap;
		} else {
			cell_icon_off = cell_bitmap;
		}
	}

	public void setImageKey(int imageKey) {
		this.imageKey = imageKey;
	}

	public void setNewItemFlagOff() {
		isNewItem = false;
	}

	public void setNewItemFlagOn() {
		isNewItem = true;
	}

	public void setPictureInfo(PictureInfo pictureInfo) {
		// Copies the global selected folder at assignment time, so changing the selection later
		// does not change this cell's folder.
		this.folder_position = GalleryUtils.selected_folder;
		this.pictureInfo = pictureInfo;
		this.hasPicturePath = true;
	}

}
