/*
 * Keeps one shared instance that stores bitmaps as JPEG files in a gallery_cache folder under the
 * global temp path, one file per key. saveCacheBitmap writes a key's file only when none exists,
 * and existsCacheBitmap and getCacheBitmap check and decode that same path. resetManager creates
 * the folder or empties it, and a save into a missing folder fails silently, so resetManager has
 * to run before the first save.
 */
package com.privodex.gallery.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.global.GlobalControl;

import java.io.File;
import java.io.FileOutputStream;

public class GalleryStoreManager {

    private static final String TAG = "GalleryStoreMan.";

    private static GalleryStoreManager sharedInstance = null;

    /**
     * The key is used unchanged as the file name; for example, key "abc" maps to
     * <temp>/gallery_cache/abc.jpg.
     */
    private String getCacheBitmapPath(String key) {
        return getStorePath() + '/' + key + ".jpg";
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static GalleryStoreManager getManager() {
        if (null == sharedInstance) {
            newManager();
        }
        return sharedInstance;
    }

    private String getStorePath() {
        return GlobalControl.getTempPath() + "/gallery_cache";
    }

    private static void newManager() {
        sharedInstance = new GalleryStoreManager();
    }


    /**
     * key 에 해당하는 이미지 파일이 있는지 검사한다.
     * @param key 파일명
     * @return 이미지 파일의 존재 여부
     */
    public boolean existsCacheBitmap(String key) {

        File file = new File(getCacheBitmapPath(key));
        return file.exists();
    }

    /**
     * key 에 해당하는 이미지 파일에서 Bitmap 을 생선한다.
     * @param key 파일명
     * @return Bitmap 인스턴스
     */
    public Bitmap getCacheBitmap(String key) {

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers may check existsCacheBitmap first.
        return BitmapFactory.decodeFile(getCacheBitmapPath(key));
    }

    /**
     * 임시 디렉토리를 리셋한다.
     */
    public void resetManager() {

        File file = new File(getStorePath());

        // A missing folder is created, including its parents. For an existing folder, each direct
        // child is deleted but the folder itself stays. A child that is a non-empty directory is
        // not removed, because File.delete only deletes empty directories.
        if (!file.exists()) {
            file.mkdirs();
        }
        else if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
    }

    /**
     * key 에 따른 Bitmap 저장
     * @param bitmap Bitmap 인스턴스
     * @param key 파일명
     */
    public void saveCacheBitmap(Bitmap bitmap, String key) {

        File bitmapFile = new File(getCacheBitmapPath(key));
        // A file that already exists for the key is never overwritten, so saving a new bitmap
        // under an old key keeps the old image.
        if (!bitmapFile.exists()) {

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(bitmapFile);
                // Compresses at JPEG quality 90. Any exception is swallowed after the stream is
                // closed, which can leave a partial file behind.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            catch (Exception e) {

                if (null != out) {
                    try {
                        out.close();
                    } catch (Exception ee) {}
                }
            }
        }
    }

}
