/*
 * Keeps a registry of named managers, one of which is current, and gives each manager its own temp
 * and store folders, a single-thread task queue and the metadata of the image being edited.
 * newManagerWithName creates a manager and makes it current, releasing the previous current one,
 * and the constructor clears the temp folders and builds the queue. The path helpers build every
 * file name from GlobalControl's temp or store root plus the manager's name. Work goes to the
 * queue either asynchronously or by waiting for completion, and release deletes the temp files
 * before it clears the name those paths depend on.
 */
package com.privodex.edit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.privodex.engine.BitmapLoader;
import com.privodex.engine.Image;
import com.privodex.engine.ImageIO;
import com.privodex.engine.preset.edit.PresetFilter;
import com.privodex.engine.preset.edit.PresetTexture;
import com.privodex.engine.preset.edit.PresetTextureTheme;
import com.privodex.engine.preset.edit.PresetTheme;
import com.privodex.global.GlobalControl;
import com.privodex.GlobalMetadata;
import com.privodex.global.GlobalThread;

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

public class StoreManager {

	private static final String TAG = "StoreManager";

	// Shared storage
	private static StoreManager sharedObject;
	/**
	 * Every live manager. getManagerWithName scans it, so it must exist before any lookup or
	 * release by name, and newManagerWithName creates it.
	 */
	private static ArrayList<StoreManager> sharedManagerObjects;

	// -- Variables --------------------------------------------------------------------
	// Presets
	public ArrayList<PresetTheme> presetThemes;
	/**
	 * Together with presetThemes above, release sets these preset lists to null, so code still
	 * holding a released manager must null-check them.
	 */
	public ArrayList<PresetFilter> presetFilters;
	public ArrayList<PresetTextureTheme> presetTextureThemes;
	public ArrayList<PresetTexture> presetTextures;

	// Instance
	private String name;
	/**
	 * Built by resetStoreQueue with one worker thread and room for 100 waiting tasks, so tasks run
	 * one at a time in submission order.
	 */
	public ThreadPoolExecutor storeQueue;
	public String flurryName;

	// Etc
	private boolean isRunningConfirm = false;

	// Exif dic
	private HashMap<String, String> exifDictionary = null;
	/**
	 * Set by either setMetadata overload and read by getExifDate; it stays null until one of them
	 * runs.
	 */
	private GlobalMetadata _metadata;

	/** Initializing method */
	public StoreManager(String name) {
		super();

		// name must be set before the cleanup below, because every temp path is built from it.
		this.name = name;

		// Remove temp directory files
		removeDirectoryFiles(getTempDirPath());

		// Remove temp cache files
		removeDirectoryFiles(getTempCacheDirPath());

		// Remove filter preview files
		removeDirectoryFiles(getTempFilterPreviewDirPath());

		// Reset store queue
		resetStoreQueue();
	}

	// -- Static Methods -----------------------------------------------------------
	// -- Setting static variables
	/** Create new StoreManager with name */
	public static void newManagerWithName(String name) {

		Log.i(TAG, "sharedManagerObjects : " + sharedManagerObjects);
		Log.i(TAG, "sharedObject : " + sharedObject);

		// sharedManagerObjects is null, then create ArrayList
		if (sharedManagerObjects == null)
			sharedManagerObjects = new ArrayList<StoreManager>();

		// Original nil
		if (StoreManager.getManagerWithName(name) == null) {

			// Create new StoreManager with name
			synchronized (sharedManagerObjects) {

				// Again check original nil
				if (StoreManager.getManagerWithName(name) == null) {

					// If previous managet is exist, release previous manager
					if (sharedObject != null) {
						// The previous current manager is released, which wipes its temp files and
						// stops its queue, and it is removed from sharedManagerObjects.
						sharedManagerObjects.remove(sharedObject);
						sharedObject.release();
					}

					// Only reached when no manager has this name; calling again with an existing
					// name returns without making that manager current.
					sharedObject = new StoreManager(name);
					sharedManagerObjects.add(sharedObject);
				}
			}
		}
	}

	/**
	 * Returns null before the first newManagerWithName call, and after the current manager is
	 * released with no others left.
	 */
	public static StoreManager getManager() {
		return sharedObject;
	}

	/** Get manager with name */
	public static StoreManager getManagerWithName(String name) {

		// Find matched manager
		for (StoreManager manager : sharedManagerObjects) {
			// Returns the first match in insertion order; managers are removed from the list
			// before release clears their name, so a null name is never compared here.
			if (manager.name.equals(name)) {
				return manager;
			}
		}
		return null;
	}

	/** Release manager */
	private void release() {

		// Delete all temp files
		deleteAllStorage();

		// Set all variables to null
		name = null;
		// Storage is deleted above before name is cleared, because every temp path is built from
		// name.
		flurryName = null;

		// Kill store queue
		storeQueue.shutdownNow();

		// Set all contents to null
		presetThemes = null;
		// After shutdownNow the running task is interrupted, queued tasks are dropped, and any
		// later run on this manager's queue throws RejectedExecutionException.
		presetFilters = null;
		exifDictionary = null;
		presetTextureThemes = null;
		presetTextures = null;
	}

	public static void releaseManagerWithName(String name) {

		if (StoreManager.getManagerWithName(name) != null) {

			// Get target manager
			StoreManager manager = StoreManager.getManagerWithName(name);
			sharedManagerObjects.remove(manager);

			// The target manager is released. If it was the current one, another becomes current.
			if (sharedObject == manager) {

				// Relase previous manager
				sharedObject.release();
				sharedObject = null;

				// Set new manager
				if (sharedManagerObjects.size() > 0) {
					// Example: with A, B and C registered and C current, releasing C leaves A and
					// B, and B, the last one added, becomes current.
					sharedObject = sharedManagerObjects.get(sharedManagerObjects.size() - 1);
				}
			} else {
				// A manager that is not current is released without changing which one is current.
				manager.release();
			}
		}
	}

	/**
	 * Command Queue
	 */

	private void resetStoreQueue() {
		if (storeQueue != null) {
			// shutdown lets tasks already queued on the old executor finish while the new executor
			// starts empty.
			storeQueue.shutdown();
		}

		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
		// With core and maximum size both 1 the keep-alive never ends the single thread; when 100
		// tasks are waiting and the thread is busy, execute throws RejectedExecutionException.
		storeQueue = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, queue);
	}

	private String tempCachePathWithName(String name) {
		// For name "a" this gives <temp root>/tmp/<manager name>/images/cached/frm_a.png.
		return getTempCacheDirPath() + "/frm_" + name + ".png";
	}

	/**
	 * Wait method
	 */
	private void waitStoreQueueWithCompletion(Runnable runnable) {
		// Only enqueues the runnable and returns before it runs; runSyncOnStoreQueue is the
		// variant that blocks.
		if (runnable != null) {

			// Execute command
			storeQueue.execute(runnable);
		}
	}

	public void copyFileToFile(String srcPath, String dstPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcPath);
			fos = new FileOutputStream(dstPath);

			int data = 0;
			// Copies one byte per read call; if the source cannot be opened the destination is
			// never created, and any IOException is printed and swallowed, so the destination may
			// be left partly written.
			while ((data = fis.read()) != -1) {
				fos.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failure; closeStream skips a stream that never
			// opened.
			closeStream(fis);
			closeStream(fos);
		}
	}

	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteAllBitmaps() {
		// Remove temp bitmap files directory
		removeDirectoryFiles(getTempCacheDirPath());
	}

	public void deleteAllFilterPreviewBitmaps() {
		// Remove temp filter preview bitmap files directory
		removeDirectoryFiles(getTempFilterPreviewDirPath());
	}

	/**
	 * Files inside the images/... subdirectories are removed first, then the direct children.
	 */
	public void deleteAllStorage() {
		// Remove temp image files
		removeDirectoryFiles(getTempCacheDirPath());
		removeDirectoryFiles(getTempFilterPreviewDirPath());
		removeDirectoryFiles(getTempTexturePreviewDirPath());

		// Remove temp files
		removeDirectoryFiles(getTempDirPath());
	}

	public void deleteAllTexturePreviewBitmaps() {
		// Remove temp texture preview bitmap files directory
		removeDirectoryFiles(getTempTexturePreviewDirPath());
	}

	private void deleteImageAtIndex(int index) {
		// Removes the preview, original and thumbnail files of one index; a missing file is
		// ignored because File.delete just returns false.
		removeFileAt(getTempCachePreviewJPGPathWithIndex(index));
		removeFileAt(getTempCacheOriginalJPGPathWithIndex(index));
		removeFileAt(getTempCacheThumbnailJPGPathWithIndex(index));
	}

	public String formatSize(long size) {
		String suffix = null;

		// Integer division truncates at each step: 1536 gives "1KB", 5,000,000 gives 4882 KB and
		// then "4MB", and 5 GB gives "5,120MB" since MB is the largest unit.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;

			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Insert thousands separators
		int commaOffset = resultBuffer.length() - 3;
		// Commas go in from the right every three digits: "1023" has length 4, so one comma at
		// offset 1 gives "1,023".
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);

		return resultBuffer.toString();
	}

	public Bitmap getBitmapWithPath(String pathString) {
		return BitmapLoader.getBitmap(pathString, BitmapLoader.Mode.NATIVE);
	}

	public Date getExifDate() {
		Date date = null;

		try {
			// A value of -1 means no creation time, giving the current time; if no metadata was
			// set, the NullPointerException is caught below and the current time is returned too.
			if (getMetadata().getImageCreationTimeStamp() != -1) {
				Timestamp stamp = new Timestamp(getMetadata().getImageCreationTimeStamp());
				SimpleDateFormat simpleDate = new SimpleDateFormat();
				// Formatting and parsing again with the default-locale pattern keeps only the
				// fields that pattern prints, so the result can be less precise than the stamp.
				String inputDateString = simpleDate.format(stamp);
				date = simpleDate.parse(inputDateString);
			} else {
				date = Calendar.getInstance().getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
			date = Calendar.getInstance().getTime();
		}

		return date;
	}

	public static GlobalMetadata getMetadataWithUri(String uri) {

		GlobalMetadata metadata;
		// uri is used as a plain file path; File.lastModified gives 0 when the file does not
		// exist.
		File file = new File(uri);
		long lastModified = file.lastModified();
		try {
			metadata = new GlobalMetadata(Sanselan.getMetadata(file), lastModified, 0, null);
		} catch (Exception e) {
			// When Sanselan cannot read the file, the fallback keeps only the modification time.
			metadata = new GlobalMetadata(lastModified, 0, null);
			e.printStackTrace();
		}

		Log.w(TAG, "SET META : " + metadata.toString());

		// Unlike setMetadata(String), this only returns the result and leaves _metadata unchanged.
		return metadata;
	}

	public Image getImage(String pathString, Context context) {
		return new Image(pathString, context);
	}

	public HashMap<String, Object> getInformation() {

		HashMap<String, String> dict = new HashMap<String, String>();

		if (exifDictionary != null) {
			// The EXIF entries are copied into a new map so callers changing the result do not
			// alter exifDictionary; when it is null, "exif" maps to an empty map.
			dict.putAll(exifDictionary);
		}

		Date date = getExifDate();

		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("exif", dict);
		result.put("date", date);

		return result;
	}

	public long getInteralMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		// Available bytes on the data partition, multiplied as longs.
		long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

		return bytesAvailable;
	}

	public boolean getIsRunningConfirm() {
		return isRunningConfirm;
	}

	public GlobalMetadata getMetadata() {
		return _metadata;
	}

	/**
	 * Store Frame list cache images
	 */
	public String getStoreCacheDirPath() {
		return String.format("%1$s%2$s", getStoreDirPath(), "/images");
	}

	public String getStoreCachePathWithName(String name) {
		// For name "x" this gives <store root>/FrameList/<manager name>/images/frm_x.png.
		return getStoreCacheDirPath() + "/frm_" + name + ".png";
	}

	public String getStoreDirPath() {
		return String.format("%1$s%2$s%3$s", GlobalControl.getStorePath(), "/FrameList/", name);
	}

	public String getTempCacheDirPath() {
		// Temp layout: <temp root>/tmp/<manager name> holds extra files, and its images/cached,
		// images/filterPreview and images/texturePreview subfolders hold the image variants.
		return String.format("%1$s%2$s", getTempDirPath(), "/images/cached");
	}

	/**
	 * Temp path
	 */
	public String getTempCacheOriginalJPGPathWithIndex(int index) {
		String subPathString = String.format("/ori_%1$d.jpg", index);
		return String.format("%1$s%2$s", getTempCacheDirPath(), subPathString);
	}

	public String getTempCachePreviewJPGPathWithIndex(int index) {
		String subPathString = String.format("/pre_%1$d.jpg", index);
		return String.format("%1$s%2$s", getTempCacheDirPath(), subPathString);
	}

	private String getTempCacheThumbnailJPGPathWithIndex(int index) {
		String subPathString = String.format("/thm_%1$d.jpg", index);
		return String.format("%1$s%2$s", getTempCacheDirPath(), subPathString);
	}

	public String getTempCacheSourceOriginalJPGPath() {
		// Index 0 is the source image, so the source files are ori_0.jpg and pre_0.jpg in the
		// cache folder.
		return getTempCacheOriginalJPGPathWithIndex(0);
	}

	public String getTempCacheSourcePreviewJPGPath() {
		return getTempCachePreviewJPGPathWithIndex(0);
	}

	// -- Path method
	private String getTempDirPath() {
		return String.format("%1$s%2$s%3$s", GlobalControl.getTempPath(), "/tmp/", name);
	}

	public String getTempExtraDataPathWithIndex(int index, int count) {
		// For index 2 and count 5 the file is extra_2_5.jpg directly in the manager's temp folder,
		// which deleteAllStorage clears last.
		String subPathString = String.format("/extra_%1$d_%2$d.jpg", index, count);
		return String.format("%1$s%2$s", getTempDirPath(), subPathString);
	}

	public String getTempFilterPreviewDirPath() {
		return String.format("%1$s%2$s", getTempDirPath(), "/images/filterPreview");
	}

	public String getTempFilterPreviewJPGPathWithName(String name) {
		String subPathString = String.format("/fpr_%1$s.jpg", name);
		return String.format("%1$s%2$s", getTempFilterPreviewDirPath(), subPathString);
	}

	public String getTempTexturePreviewDirPath() {
		return String.format("%1$s%2$s", getTempDirPath(), "/images/texturePreview");
	}

	public String getTempTexturePreviewJPGPathWithName(String name) {
		String subPathString = String.format("/tpr_%1$s.jpg", name);
		return String.format("%1$s%2$s", getTempTexturePreviewDirPath(), subPathString);
	}

	public long getTotalInteralMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		long bytesTotal = stat.getBlockSizeLong() * stat.getBlockCountLong();

		return bytesTotal;
	}

	public void printFileListWithPath() {
		File file = new File(getTempCacheDirPath());

		// listFiles returns null when the folder is missing, which the check below allows for; the
		// first log line prints the array reference, not its entries.
		File list[] = file.listFiles();

		Log.w(TAG, "file : " + file + ", list : " + list);

		Log.w(TAG, "------------------------------");
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				Log.w(TAG, "list " + i + " ] " + list[i].getName());
			}
		}
		Log.w(TAG, "------------------------------");
	}

	public void removeDirectoryFiles(String path) {
		File file = new File(path);

		if (!file.exists()) {
			// A missing folder is created instead of cleared, so after the constructor the temp,
			// cache and filter preview folders exist.
			file.mkdirs();
		} else if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				// Only direct children are deleted, and File.delete fails on a non-empty
				// subfolder, which is why deleteAllStorage clears the images subfolders before the
				// temp folder.
				new File(file, children[i]).delete();
			}
		}
	}

	public void removeFileAt(String path) {
		File file = new File(path);
		// The boolean result is ignored, so a file that cannot be deleted is left without notice.
		file.delete();
	}

	/**
	 * Async & Sync methods
	 */
	public void runAsyncOnStoreQueue(Runnable runnable) {

		// A null runnable is ignored; otherwise the task is queued behind earlier ones and this
		// returns at once.
		if (runnable != null) {
			// Execute command
			storeQueue.execute(runnable);
		}
	}

	public void runSyncOnStoreQueue(Runnable runnable) {

		if (runnable != null) {
			// Execute command
			storeQueue.execute(runnable);
		}

		// Polls until every task ever submitted has completed, not just this one, so it also waits
		// on earlier async work; it must not be called from a task on storeQueue, since that task
		// counts as unfinished and the loop would never end.
		while (storeQueue.getTaskCount() != storeQueue.getCompletedTaskCount()) {
			GlobalThread.sleepCurrentThreadUnException(0.01f);
		}
	}

	public boolean saveImage(Image image, String pathString) {

		try {
			// Writes at quality 100; any exception is printed and turned into a false result.
			ImageIO.saveImageToJPEG(image, pathString, 100);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Save methods
	 */
	public boolean saveOriginalImage(Image image, int index) {

		try {
			String outputPath = getTempCacheOriginalJPGPathWithIndex(index);

			// Create directory
			File file = new File(outputPath);
			// Creates the images/cached folder when it is missing so the write has a folder to go
			// into.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Save image
			ImageIO.saveImageToJPEG(image, outputPath, 100);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean savePreviewImage(Image image, int index) {

		try {
			// Works like saveOriginalImage but writes pre_<index>.jpg.
			String outputPath = getTempCachePreviewJPGPathWithIndex(index);

			// Create directory
			File file = new File(outputPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Save image
			ImageIO.saveImageToJPEG(image, outputPath, 100);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void setIsRunningConfirm(boolean isRunningConfirm) {
		this.isRunningConfirm = isRunningConfirm;
	}

	public void setMetadata(GlobalMetadata metadata) {
		// A null argument is ignored and the previous metadata is kept.
		if (metadata != null) {
			_metadata = metadata;
		}
	}

	public void setMetadata(String uri) {
		File file = new File(uri);
		long lastModified = file.lastModified();
		try {
			// Unlike the other overload, this always replaces _metadata, falling back to an object
			// with only the modification time when Sanselan fails.
			_metadata = new GlobalMetadata(Sanselan.getMetadata(file), lastModified, 0, null);
		} catch (Exception e) {
			_metadata = new GlobalMetadata(lastModified, 0, null);
			e.printStackTrace();
		}
	}

}
