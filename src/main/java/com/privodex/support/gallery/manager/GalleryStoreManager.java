/*
 * Caches bitmaps as JPEG files in a gallery_cache folder under GlobalControl's temp path, named by
 * key plus ".jpg". getManager creates the single instance lazily. resetManager creates the folder
 * or empties it; saveCacheBitmap does not create it, so a save into a missing folder fails and the
 * error is caught and ignored.
 */
package com.privodex.support.gallery.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.GlobalControl;

import java.io.File;
import java.io.FileOutputStream;

public class GalleryStoreManager {

	
	private static final String TAG = "GalleryStoreMan.";
	
	
	
	private static GalleryStoreManager sharedInstance;
	
	
	public static GalleryStoreManager getManager() {
		if ( sharedInstance == null ) newManager();
		return sharedInstance;
	}
	
	
	
	
	
	
	private String getCacheBitmapPath( String aFileName ) {
		return this.getStorePath() + "/" + aFileName + ".jpg";
	}
	
	private String getStorePath() {
		return GlobalControl.getTempPath() + "/gallery_cache";
	}
	
	
	
	
	
	
	private static void newManager() {
		sharedInstance = new GalleryStoreManager();
	}
	
	
	public boolean existsCacheBitmap( String aFileName ) {
		File colFile = new File( this.getCacheBitmapPath( aFileName ) );
		return colFile.exists();
	}
	
	public Bitmap getCacheBitmap( String aFileName ) {
		return BitmapFactory.decodeFile( this.getCacheBitmapPath( aFileName ) );
	}
	
	/**
	 * Deletes only the folder's direct entries; File.delete leaves any non-empty subfolder in
	 * place.
	 */
	public void resetManager() {
		File colFile = new File( getStorePath() );
		if ( ! colFile.exists() ) {
			colFile.mkdirs();
		}
		else if ( colFile.isDirectory() ) {
			
			String colChildren[] = colFile.list();
			for (int i = 0; i < colChildren.length; i++) {
				new File( colFile, colChildren[i] ).delete();
			}
		}
	}

	/**
	 * A file that already exists is never overwritten, so the first bitmap saved under a name is
	 * kept. It is written as JPEG at quality 90.
	 */
	public void saveCacheBitmap( Bitmap aBitmap, String aFileName ) {
		
		
		
		File colFile = new File( this.getCacheBitmapPath( aFileName ) );
		
		if ( ! colFile.exists() ) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(  colFile  );
				aBitmap.compress( Bitmap.CompressFormat.JPEG , 90, fos );
				
				fos.close();
			}
			catch (Exception e) {
				if ( fos != null ) {
					try {
						fos.close();
					}
					catch ( Exception err ) {
					}
				}
			}
		}
	}
}
