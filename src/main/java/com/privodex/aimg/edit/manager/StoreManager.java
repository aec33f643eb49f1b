/*
 * Keeps a registry of named store managers, each owning temporary folders under the global temp
 * path and a one-thread executor for background save work. newManagerWithName releases the current
 * shared manager and makes a new one shared; releaseManagerWithName drops a manager and falls back
 * to the last remaining one. Every cache path is built from getTempDirPath, which uses the
 * manager's name, so the save, delete and cleanup methods all agree on where files live. Images
 * are written as JPEG at quality 100, and metadata comes from a file's EXIF through Sanselan, or
 * only from its modification time when EXIF can't be read.
 */
package com.privodex.aimg.edit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.privodex.GlobalControl;
import com.privodex.GlobalMetadata;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageIO;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.sanselan.Sanselan;

/**
 * file system manager, 스토어에 이름으로 구분되는 각각의 폴더를 만들어 놓고 임시 공간을 만들어 관리 하도록 쓰이고 저장 관련 함수를 정의하여 함수들을 제공한다.
 *
 */

public class StoreManager {

    private static final String TAG = "StoreManager";

    /**
     * The manager returned by getManager; newManagerWithName replaces it with each newly created
     * manager.
     */
    private static StoreManager sharedObject;
    /**
     * Registry searched by name; it stays null until the first newManagerWithName call, so lookups
     * and releases before that throw NullPointerException.
     */
    private static ArrayList<StoreManager> sharedManagerObjects;

    /** 스토어를 구분하는 이름 */
    private String name;
    public String flurryName;

    /**
     * Public preset lists that this class only clears in release.
     */
    public ArrayList<PresetTheme> presetThemes;
    public ArrayList<PresetFilter> presetFilters;
    public ArrayList<PresetTextureTheme> presetTextureThemes;
    public ArrayList<PresetTexture> presetTextures;

    /** EXIF 정보가 이 Dictionary에 저장 되며 사용 목적에 따라서 Hash Map에 접근하여 쓰면 됨. */
    private HashMap<String, String> exifDictionary = null;

    /**
     * Plain flag with no synchronization; it is only stored and returned here.
     */
    private boolean isRunningConfirm = false;

    /** 스토어 큐 */
    public ThreadPoolExecutor storeQueue;

    /** 이미지 메타데이터 */
    private GlobalMetadata _metadata;

    /** 공유 객체를 제공한다. */
    public static StoreManager getManager() {
        // Returns null before any manager exists, or after the shared one is released with no
        // other manager left.
        return sharedObject;
    }

    /**
     * Linear search by equals, which returns the first match or null.
     */
    public static StoreManager getManagerWithName(String name) {
        for (StoreManager manager : sharedManagerObjects) {
            // 해제된 manager는 이름이 null 이므로 건너뛴다.
            if (manager.name != null && manager.name.equals(name))
                return manager;
        }

        return null;
    }

    /** 이미지 URI로 Meta Data를 받아서 리턴한다. */
    public static GlobalMetadata getMetadataWithUri(String uri) {
        // java.io.File.lastModified returns 0 when the file doesn't exist, so a bad path still
        // yields metadata with time 0.
        File file = new File(uri);
        long imageTimeStamp = file.lastModified();

        GlobalMetadata meta;
        try {
            meta = new GlobalMetadata(Sanselan.getMetadata(file), imageTimeStamp, 0, null);
        } catch (Exception e) {
            // Exif를 읽지 못하면 파일 시간만으로 메타데이터를 만든다.
            meta = new GlobalMetadata(imageTimeStamp, 0, null);
            e.printStackTrace();
        }
        // The metadata is logged on both the EXIF and the fallback paths.
        Log.w(TAG, "SET META : " + meta.toString());

        return meta;
    }

    private String getTempCacheThumbnailJPGPathWithIndex(int index) {
        // For example, index 3 gives "<cache dir>/thm_3.jpg".
        String thm_fname = String.format("/thm_%1$d.jpg", index);
        return String.format("%1$s%2$s", getTempCacheDirPath(), thm_fname);
    }

    private String getTempDirPath() {
        // For a store named "frame", this gives "<temp path>/tmp/frame". After release the name is
        // null and String.format prints "null" instead.
        return String.format("%1$s%2$s%3$s", GlobalControl.getTempPath(), "/tmp/", name);
    }

    /** StoreManager에 manager 객체를 생성한다. */
    public static synchronized void newManagerWithName(String name) {
        Log.i(TAG, "sharedManagerObjects : " + sharedManagerObjects);
        Log.i(TAG, "sharedObject : " + sharedObject);

        // Lazy creation, which must happen before the getManagerWithName calls below.
        if (sharedManagerObjects == null)
            sharedManagerObjects = new ArrayList<StoreManager>();

        // The method is synchronized, so two callers can't both create a manager for the same
        // name.
        if (getManagerWithName(name) == null) {
            // The lookup is repeated while holding the list's monitor.
            synchronized (sharedManagerObjects) {
                if (getManagerWithName(name) == null) {
                    // The current shared manager is released and removed from
                    // sharedManagerObjects, so it can't become the shared one again.
                    if (sharedObject != null) {
                        // release empties this manager's temp folders and stops its queue before
                        // the new manager takes over.
                        StoreManager.getManager().release();
                        sharedManagerObjects.remove(sharedObject);
                    }

                    // The constructor empties or creates the new manager's temp folders, so the
                    // new store starts empty.
                    sharedObject = new StoreManager(name);
                    sharedManagerObjects.add(sharedObject);
                }
            }
        }
    }

    /**
     * Order matters: deleteAllStorage builds its paths from name, so clearing name first would
     * make it clean "…/tmp/null" instead. shutdownNow interrupts the running task and drops queued
     * ones.
     */
    private void release() {
        deleteAllStorage();
        this.name = null;
        this.flurryName = null;
        this.storeQueue.shutdownNow();

        this.presetThemes = null;
        this.presetFilters = null;
        this.exifDictionary = null;
        this.presetTextureThemes = null;
        this.presetTextures = null;
    }

    /**
     * Only the shared manager is released. A non-shared manager is just removed from the list, so
     * its files and queue are left as they are.
     */
    public static void releaseManagerWithName(String name) {
        if (getManagerWithName(name) != null) {
            StoreManager manager = getManagerWithName(name);
            sharedManagerObjects.remove(manager);

            if (sharedObject == manager) {
                sharedObject.release();
                sharedObject = null;

                // The fallback is the most recently added manager still in the list.
                if (sharedManagerObjects.size() > 0)
                    sharedObject = sharedManagerObjects.get(sharedManagerObjects.size() - 1);
            }
        }
    }

    private void resetStoreQueue() {
        // shutdown lets tasks already queued on the old executor finish. New work goes only to the
        // replacement.
        if (this.storeQueue != null)
            this.storeQueue.shutdown();
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);
        // One worker thread runs tasks in submission order. The queue holds at most 100 waiting
        // tasks, and execute rejects any more.
        this.storeQueue = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, workQueue);
    }

    private String tempCachePathWithName(String name) {
        // For example, name "a" gives "<cache dir>/frm_a.png".
        return getTempCacheDirPath() + "/frm_" + name + ".png";
    }

    /**
     * Only enqueues the completion behind earlier tasks and returns at once without waiting.
     */
    private void waitStoreQueueWithCompletion(Runnable completion) {
        if (completion != null)
            storeQueue.execute(completion);
    }

    public StoreManager(String name) {
        super();

        // Must be set before the path getters below, since they all build on name.
        this.name = name;

        // Each call creates its folder if it is missing, or deletes its direct files. The tmp
        // folder's "images" subfolder survives because a non-empty folder can't be deleted.
        removeDirectoryFiles(getTempDirPath());
        removeDirectoryFiles(getTempCacheDirPath());
        removeDirectoryFiles(getTempFilterPreviewDirPath());

        resetStoreQueue();
    }

    /**
     * Removes the preview, original and thumbnail cached under the same index.
     */
    private void deleteImageAtIndex(int index) {
        removeFileAt(getTempCachePreviewJPGPathWithIndex(index));
        removeFileAt(getTempCacheOriginalJPGPathWithIndex(index));
        removeFileAt(getTempCacheThumbnailJPGPathWithIndex(index));
    }

    /** srcPath에서 dstPath 까지 복사하기 */
    public void copyFileToFile(String srcPath, String dstPath) {
        // Copies one byte at a time until read returns -1. An IOException is only printed, so the
        // caller can't tell the copy failed, and a partly written file may remain.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(dstPath);

            int data;
            while ((data = fis.read()) != -1) {
                fos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * Closing failures are printed and swallowed so one stream's failure doesn't stop the other
     * from closing.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 임시 캐쉬 이미지와 디렉토리를 지운다. */
    public void deleteAllBitmaps() {
        removeDirectoryFiles(getTempCacheDirPath());
    }

    /** filter preview 이미지들을 지운다. */
    public void deleteAllFilterPreviewBitmaps() {
        removeDirectoryFiles(getTempFilterPreviewDirPath());
    }

    /** 모든 스토어 저장 공간을 날린다. */
    public void deleteAllStorage() {
        // Each call deletes only direct children, so the folder tree stays in place. The last call
        // also removes the extra_*.jpg files at the tmp root.
        removeDirectoryFiles(getTempCacheDirPath());
        removeDirectoryFiles(getTempFilterPreviewDirPath());
        removeDirectoryFiles(getTempTexturePreviewDirPath());
        removeDirectoryFiles(getTempDirPath());
    }

    public void deleteAllTexturePreviewBitmaps() {
        removeDirectoryFiles(getTempTexturePreviewDirPath());
    }

    /**
     * Divides by 1024 with integer truncation, at most twice. For example, 5,000,000 bytes gives
     * 4882 KB, which becomes "4MB". Values under 1024 get no suffix, as in "999".
     */
    public String formatSize(long filesize) {
        long kb = 1024;

        String suffix = null;
        long val = filesize;

        if (val >= kb) {
            suffix = "KB";
            val = val / kb;
            if (val >= kb) {
                suffix = "MB";
                val = val / kb;
            }
        }

        StringBuilder builder = new StringBuilder(Long.toString(val));
        // Commas are inserted from the right every three digits. For example, "1907348" becomes
        // "1907,348" and then "1,907,348".
        for (int i = builder.length() - 3; i > 0; i -= 3)
            builder.insert(i, ',');

        if (suffix != null)
            builder.append(suffix);
        return builder.toString();
    }

    public Bitmap getBitmapWithPath(String path) {
        return BitmapLoader.getBitmap(path, BitmapLoader.Mode.NATIVE);
    }

    /** EXIF date 를 구함. Calendar usage. */
    public Date getExifDate() {
        // A creation time of -1 means none, and the current time is used. A missing metadata
        // object throws inside the try and also falls back to now.
        Timestamp t;
        Date exifDate;

        try {
            if (getMetadata().getImageCreationTimeStamp() != -1) {
                t = new Timestamp(getMetadata().getImageCreationTimeStamp());
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                // Formats the time and parses it back with the locale's default pattern, so the
                // result keeps only the fields that pattern prints.
                String exifDateString = dateFormat.format(t);
                exifDate = dateFormat.parse(exifDateString);
            } else {
                Calendar cal = Calendar.getInstance();
                exifDate = cal.getTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Calendar cal = Calendar.getInstance();
            exifDate = cal.getTime();
        }

        return exifDate;
    }

    public Image getImage(String path, Context context) {
        return new Image(path, context);
    }

    /** 정보를 취합해서 Dictinary로 결과를 만들고 리턴한다. */
    public HashMap<String, Object> getInformation() {
        // A copy is handed out so callers can't change the stored EXIF map through the result.
        HashMap<String, String> exif = new HashMap<String, String>();

        if (this.exifDictionary != null)
            exif.putAll(this.exifDictionary);

        Date date = getExifDate();

        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("exif", exif);
        info.put("date", date);

        return info;
    }

    public long getInteralMemorySize() {
        // Free bytes on the data partition, computed as block size times available blocks.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long sdAvailBlock = statFs.getAvailableBlocksLong();
        long availableSize = blockSize * sdAvailBlock;

        return availableSize;
    }

    public boolean getIsRunningConfirm() {
        return isRunningConfirm;
    }

    public GlobalMetadata getMetadata() {
        return _metadata;
    }

    public String getStoreCacheDirPath() {
        // Store files live under "<store path>/FrameList/<name>/images". These are separate from
        // the temp tree that the delete methods clear.
        return String.format("%1$s%2$s", getStoreDirPath(), "/images");
    }

    public String getStoreCachePathWithName(String name) {
        return getStoreCacheDirPath() + "/frm_" + name + ".png";
    }

    /**
     * 스토어 디렉토리 패스
     */
    public String getStoreDirPath() {
        return String.format("%1$s%2$s%3$s", GlobalControl.getStorePath(), "/FrameList/", name);
    }

    public String getTempCacheDirPath() {
        // The tree is "<temp path>/tmp/<name>/images/cached". Originals, previews and thumbnails
        // all go here by index.
        return String.format("%1$s%2$s", getTempDirPath(), "/images/cached");
    }

    public String getTempCacheOriginalJPGPathWithIndex(int index) {
        String ori_fname = String.format("/ori_%1$d.jpg", index);
        return String.format("%1$s%2$s", getTempCacheDirPath(), ori_fname);
    }

    public String getTempCachePreviewJPGPathWithIndex(int index) {
        String pre_fname = String.format("/pre_%1$d.jpg", index);
        return String.format("%1$s%2$s", getTempCacheDirPath(), pre_fname);
    }

    public String getTempCacheSourceOriginalJPGPath() {
        // Index 0 is the slot for the source image.
        return getTempCacheOriginalJPGPathWithIndex(0);
    }

    public String getTempCacheSourcePreviewJPGPath() {
        return getTempCachePreviewJPGPathWithIndex(0);
    }

    public String getTempExtraDataPathWithIndex(int index1, int index2) {
        // These files sit at the tmp root, not in the cache folder, so deleteAllBitmaps leaves
        // them. For example, (2, 5) gives "<tmp dir>/extra_2_5.jpg".
        String extra_fname = String.format("/extra_%1$d_%2$d.jpg", index1, index2);
        return String.format("%1$s%2$s", getTempDirPath(), extra_fname);
    }

    public String getTempFilterPreviewDirPath() {
        return String.format("%1$s%2$s", getTempDirPath(), "/images/filterPreview");
    }

    public String getTempFilterPreviewJPGPathWithName(String name) {
        // For example, name "mono" gives "<filterPreview dir>/fpr_mono.jpg".
        String fpr_fname = String.format("/fpr_%1$s.jpg", name);
        return String.format("%1$s%2$s", getTempFilterPreviewDirPath(), fpr_fname);
    }

    public String getTempTexturePreviewDirPath() {
        return String.format("%1$s%2$s", getTempDirPath(), "/images/texturePreview");
    }

    public String getTempTexturePreviewJPGPathWithName(String name) {
        String tpr_fname = String.format("/tpr_%1$s.jpg", name);
        return String.format("%1$s%2$s", getTempTexturePreviewDirPath(), tpr_fname);
    }

    public long getTotalInteralMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long sdTotalBlock = statFs.getBlockCountLong();
        long totalSize = blockSize * sdTotalBlock;

        return totalSize;
    }

    public void printFileListWithPath() {
        File dir = new File(getTempCacheDirPath());
        // listFiles returns null when the folder is missing or not a folder, hence the null check
        // below.
        File[] list = dir.listFiles();

        Log.w(TAG, "file : " + dir + ", list : " + list);

        Log.w(TAG, "------------------------------");
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                Log.w(TAG, "list " + i + " ] " + list[i].getName());
            }
        }
        Log.w(TAG, "------------------------------");
    }

    public void removeDirectoryFiles(String dirPath) {
        // After this call the folder exists, unless mkdirs fails. Only direct children are
        // deleted, each delete's failure is ignored, and a path that names a regular file is left
        // alone.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    public void removeFileAt(String path) {
        new File(path).delete();
    }

    /** 큐에 Runnable을 넣어서 실행한다. */
    public void runAsyncOnStoreQueue(Runnable runnable) {
        // Null is ignored. execute throws RejectedExecutionException when 100 tasks are already
        // waiting or the queue was shut down.
        if (runnable != null)
            storeQueue.execute(runnable);
    }

    /** 큐에 Runnable을 넣어서 끝날 때까지 기다린다. */
    public void runSyncOnStoreQueue(Runnable runnable) {
        // Waits until every task submitted so far has finished, not just this one, and it waits
        // even when runnable is null. It must not be called from a task on storeQueue, since that
        // task's own count would never complete and the loop would never end.
        if (runnable != null) {
            storeQueue.execute(runnable);
        }
        // completion이 끝날 때까지 대기
        while (!(storeQueue.getTaskCount() == storeQueue.getCompletedTaskCount())) {
            // Polls the executor's counters with a short sleep between checks.
            AppThread.sleepCurrentThreadUnException(0.01f);
        }
    }

    public boolean saveImage(Image image, String path) {
        try {
            // Unlike the save methods below, this does not create the parent folder first.
            ImageIO.saveImageToJPEG(image, path, 100);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** original image를 임시 폴더에 cache시킨다. */
    public boolean saveOriginalImage(Image image, int index) {
        try {
            String path = getTempCacheOriginalJPGPathWithIndex(index);
            File file = new File(path);

            // The path always contains a slash, so getParentFile is not null here.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            ImageIO.saveImageToJPEG(image, path, 100);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /** preview image를 임시 폴더에 cache시킨다. */
    public boolean savePreviewImage(Image image, int index) {
        try {
            String path = getTempCachePreviewJPGPathWithIndex(index);
            File file = new File(path);

            // Same folder handling as saveOriginalImage, writing into the pre_<index>.jpg slot.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            ImageIO.saveImageToJPEG(image, path, 100);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 확인중인 실행내용이 있는지 판별
     *
     * @param isRunningConfirm the isRunningConfirm to set
     */
    public void setIsRunningConfirm(boolean isRunningConfirm) {
        this.isRunningConfirm = isRunningConfirm;
    }

    public void setMetadata(GlobalMetadata metadata) {
        // Null is ignored and the previous metadata is kept.
        if (metadata != null)
            _metadata = metadata;
    }

    /** Image Path로 부터 메타 데이터 받기 */
    public void setMetadata(String imageUri) {
        // Same EXIF-or-file-time logic as getMetadataWithUri, but it stores the result on this
        // manager instead of returning it.
        File file = new File(imageUri);
        long imageTimeStamp = file.lastModified();

        try {
            _metadata = new GlobalMetadata(Sanselan.getMetadata(file), imageTimeStamp, 0, null);
        } catch (Exception e) {
            // Exif를 읽지 못하면 파일 시간만으로 메타데이터를 만든다.
            _metadata = new GlobalMetadata(imageTimeStamp, 0, null);
            e.printStackTrace();
        }
    }

}
