/*
 * Describes a stamp as a Type plus a string-keyed bag of values, and turns that description into a
 * Drawable. The setStampInfo overloads fill the type and the bag from another instance, from
 * key/value varargs, from a map, or from a sticker category and item. getStampDrawable picks a
 * loading path by type: it decodes an asset or file bitmap, rasterises SVG paths, strips the
 * background of a gray PNG, or asks the magazine attachment. The keys the setters write, such as
 * assetPath, must match the keys getStampDrawable reads through getString.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.layout.model.MagazineAttachment;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.util.AssetUtil;
import com.privodex.util.SVGUtil;
import com.privodex.util.SVGUtil.DecoItemType;
import com.larvalabs.svgandroid.SVGSmartPath;
import com.larvalabs.svgandroid.SVGSmartPathCalculation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StampInfo {

	private final static String TAG = "StampInfo";

	public enum Type { BMP, PNG, GRAY_PNG, SVG, PHOTO_STAMP, MAGAZINE }
	
	private Type type;

	/**
	 * Values are untyped, and only String values can be read back through getString.
	 */
	private Map<String, Object> store = new HashMap<String, Object>();
	/**
	 * Read only for MAGAZINE stamps, and setStampInfo(StampInfo) does not copy it.
	 */
	private MagazineAttachment magazineAttachment;

	public StampInfo() {
		
	}

	public MagazineAttachment getMagazineAttachment() {
		return magazineAttachment;
	}

	/**
	 * PNG and a null type match no branch and return null.
	 */
	public static Drawable getStampDrawable(Context context, final StampInfo stampInfo) {
	    if ( stampInfo.type == Type.MAGAZINE ) {
			return stampInfo.getMagazineAttachment().sourceImage(context);
        }
		else if (stampInfo.type == Type.PHOTO_STAMP) {
			return new BitmapDrawable(context.getResources(), stampInfo.getString("photoStampPath"));
		}
		else if (stampInfo.type == Type.BMP) {
			Bitmap tempBmp = AssetUtil.getBitmap(stampInfo.getString("assetPath"));
			return new BitmapDrawable(context.getResources(), tempBmp);
		}
		else if (stampInfo.type == Type.SVG) {
			ArrayList<SVGSmartPath> pathArray;
			pathArray = SVGUtil.pathWithFrame(context, stampInfo.getString("assetPath"));

			// The longer side of the viewBox is scaled to 800 and the other side keeps its
			// proportion. A 400 by 200 viewBox gives ratio 2, so the bitmap is 800 by 400.
			float stickerSize = 800.0F;
			// Only the first path's viewBox sets the size, so the SVG must yield at least one
			// path.
			float width = pathArray.get(0).getTargetRectF(SVGSmartPathCalculation.VIEW_BOX).width();
			float height = pathArray.get(0).getTargetRectF(SVGSmartPathCalculation.VIEW_BOX).height();

			if (width > height) {
				float ratio = stickerSize / width;
				height = height * ratio;
				width = stickerSize;
			}
			else {
				float ratio = stickerSize / height;
				width = width * ratio;
				height = stickerSize;
			}

			RectF result = new RectF(0, 0, width, height);

			//Android 버전으로 변환
			for (int i = 0; i < pathArray.size(); i++) {
				// Every path is fitted into the same target rect, so the paths keep their relative
				// layout.
				pathArray.get(i).fillInRect(result, SVGSmartPathCalculation.VIEW_BOX);
			}

			// Create a paint object
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Every path is filled in white with this single paint.
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			//Bitmap 객체
			Bitmap tempBmp = Bitmap.createBitmap((int) result.width(), (int) result.height(), Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBmp);

			for (int i = 0; i < pathArray.size(); i++) {
				tempCanvas.drawPath(pathArray.get(i).createAndroidPath(), paint);
			}

			return new BitmapDrawable(context.getResources(), tempBmp);
		}
		else if (stampInfo.type == Type.GRAY_PNG) {

			Bitmap tempOriBmp;
			Bitmap tempBmp = null;

			try {
				tempOriBmp = AssetUtil.getBitmap(stampInfo.getString("assetPath"));
				tempBmp = Bitmap.createBitmap(tempOriBmp.getWidth(), tempOriBmp.getHeight(), Config.ARGB_8888);

				// Writes the background-removed image into tempBmp, which has the source's size.
				// The source is then recycled because only the copy is kept.
				ImageLegacyEngine.RemoveBackgroundColor(tempOriBmp, tempBmp);
				tempOriBmp.recycle();
			}
			catch(Exception e) {
				// An exception is only logged, and the drawable below is still built from whatever
				// tempBmp holds.
				e.printStackTrace();
			}
			return new BitmapDrawable(context.getResources(), tempBmp);
		}

		return null;
	}

	public void setStampInfo(StampInfo another) {
		// Copies the type and merges the other store into this one: shared keys take the other's
		// values, and keys found only here are kept.
		setStampInfo(another.type);
		store.putAll(another.store);
	}

	public void setStampInfo(Type type) {
		this.type = type;
	}

	public void setStampInfo(Type type, Object... data) {
		setStampInfo(type);

		// An odd-length list stores nothing, though the type is still set. Pairs with a non-String
		// key are skipped, so ("assetPath", "a.svg", 5, "x") stores only assetPath.
		if( data.length % 2 == 0 ) {
			int count = data.length / 2;

			Object key = null, value = null;
			for (int i = 0; i < count; i++) {
				key = data[i*2];
				value = data[i*2 + 1];
				if ((key instanceof String)) {
					store.put(key.toString(), value);
				}
			}
		}
	}

	public void setStampInfo(Type type, Map<String, Object> data) {
		setStampInfo(type);
		store.putAll(data);
	}

	/**
	 * The type changes only for the four item types tested below. For any other item type the
	 * previous type stays, while the category and path keys are still written.
	 */
	public void setStampInfo(StickerCategory stickerCategory, StickerItem stickerItem) {

		store.put("categoryFlurry", stickerCategory.getFlurry());
		store.put("categoryNumber", String.valueOf(stickerCategory.getCategoryNumber()));

		store.put("thumbPath", stickerItem.getThumbFileName());
		store.put("sourcePath", stickerItem.getSourceFileName());

		if ( stickerItem.getItemType() == DecoItemType.SVG ) {
			type = Type.SVG;
			// The asset path is the category folder, then the source name, then the extension.
			store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory()) + stickerItem.getSourceFileName() + ".svg");
		}
		else if ( stickerItem.getItemType() == DecoItemType.BMP ) {
			type = Type.BMP;
			store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory()) + stickerItem.getSourceFileName() + ".png");
		}
		else if ( stickerItem.getItemType() == DecoItemType.PNG ) {
			type = Type.PNG;
			// PNG items store filePath rather than assetPath, and getStampDrawable has no PNG
			// branch.
			store.put("filePath", stickerItem.getSourceFileName());
		}
		else if ( stickerItem.getItemType() == DecoItemType.GRAY_PNG ) {
			type = Type.GRAY_PNG;
			store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory()) + stickerItem.getSourceFileName() + ".png");
		}
	}

	public boolean isPhotoStamp() {
	    return type == Type.PHOTO_STAMP;
    }

    public boolean isMagazineItem() {
        return type == Type.MAGAZINE;
    }

    public void setMagazineAttachment(MagazineAttachment magazineAttachment) {
        this.magazineAttachment = magazineAttachment;
    }

	/**
	 * Returns "" both when the key is absent and when its value is not a String.
	 */
	public String getString(String key) {
		if ( store.containsKey(key) ) {
			Object value = store.get(key);
			if ( value instanceof String ) {
				return (String) value;
			}
		}

		return "";
	}

}
