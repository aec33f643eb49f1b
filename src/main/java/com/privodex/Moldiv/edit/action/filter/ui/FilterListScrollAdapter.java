/*
 * Backs a grid of filter previews. init scales the editor's preview image into a small thumbnail.
 * getView then starts an AsyncTask per cell, which either decodes that position's cached JPEG or
 * applies the filter to the thumbnail and writes the result to the cache. Tasks that render are
 * queued in taskList and processTaskMap, and a finished one starts the pending ones.
 * filterTaskCount tracks in-flight tasks, so clear can wait for them before releasing the
 * thumbnail.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FilterListScrollAdapter extends BaseAdapter {

    private final static String TAG = "FXListScrollAdapter";

    private Context context;

    private int itemWidth;
    private int itemHeight;

    private int itemSpacingBottom;
    private int itemSpacingLast;
    private int itemColumnsNum;

    /**
     * Grid position whose image gets a border in getView.
     */
    private int selectedFilterIndex;

    /**
     * Incremented in onPreExecute and decremented in onPostExecute. It is volatile because the
     * wait loop in clear reads it from another thread.
     */
    private volatile int filterTaskCount = 0;
    private int filterTotalCount = 0;

    /**
     * Rendering is skipped for positions more than this far from lastPosition.
     */
    private int displayItemCount;

    /**
     * processNextTask is the queued rendering task last started; while it is non-null, getView
     * only queues new work.
     */
    private ImageListProcessTask processLoadBitmapTask, processNextTask;

    /**
     * Downscaled source for every rendered preview; rendering is skipped while it is null.
     */
    private Image thumbPreviewImage;

    /**
     * Set only at the end of init, so getCount reports no items before init or after clear.
     */
    private boolean isViewSet = false;

    private boolean isPreloading;

    private int maxWidth;

    /**
     * Position most recently passed to getView.
     */
    private int lastPosition = 0;

    /**
     * Render tasks keyed by position string, with taskList holding their positions in request
     * order; a repeated position replaces its map entry.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<>();
    private ArrayList<Integer> taskList = new ArrayList<>();

    public FilterListScrollAdapter(Context context) {
        this.context = context;
    }

    /**
     * Releases the thumbnail only once no task is running, so a task never filters a released
     * image.
     */
    public void clear() {
        isViewSet = false;
        // The image is captured now so that a newer thumbnail from a later init is neither nulled
        // nor released here.
        final Image releaseImage = thumbPreviewImage;
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                while (filterTaskCount > 0) {
                    AppThread.sleepCurrentThreadUnException(0.01f);
                }

                // Release runs on the main thread, where the tasks' onPostExecute also runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (thumbPreviewImage == releaseImage) {
                            thumbPreviewImage = null;
                        }
                        releaseImage.release();
                    }
                });
            }
        }, AppThread.Type.NEW);

        // The queues are emptied right away on the caller's thread, while the release is still
        // pending.
        taskList.clear();
        processTaskMap.clear();
    }

    public void init(int itemWidth, int itemHeight, int itemSpacingBottom, int itemSpacingLast,
                     int itemColumnsNum, int selectedFilterIndex) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;

        // Screen height over item height, doubled, plus four; e.g. 1920 / 240 = 8, so 8 * 2 + 4 =
        // 20.
        displayItemCount = (context.getResources().getDisplayMetrics().heightPixels / itemHeight) * 2 + 4;

        AGSize previewSzie = new AGSize(ImageManager.getManager().previewImage.getWidth(),
                ImageManager.getManager().previewImage.getHeight());

        float ratio = (float) previewSzie.width / (float) previewSzie.height;
        float density = GlobalFeature.getScreenDensity();

        // Thumbnail width: item width in density-independent units, scaled by the density ratio.
        float baseSize = ((float) itemWidth / density) * GlobalFeature.getScreenDensityRatio(0.5f);

        // Wider than 2:1 gives a height of baseSize / 2; e.g. baseSize 100 gives a 100 x 50
        // thumbnail.
        if (ratio > 2.0f) {
            float widthRatio = baseSize / ((float) previewSzie.height * 2);

            // 가로로 엄청 길경우
            thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) (baseSize), (int) (previewSzie.height * widthRatio));
        } else if (ratio < 0.5f) {
            // Taller than 1:2 gives a height of 2 * baseSize; e.g. baseSize 100 gives a 100 x 200
            // thumbnail.
            float widthRatio = (baseSize * 2.0f) / (float) previewSzie.height;

            // 세로로 엄청 길경우
            thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) (baseSize), (int) (previewSzie.height * widthRatio));
        } else {
            // Otherwise the aspect ratio is kept; e.g. a 1000 x 800 preview with baseSize 100
            // becomes 100 x 80.
            float widthRatio = baseSize / (float) previewSzie.width;

            // 일반적인 종횡비
            thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) (previewSzie.width * widthRatio), (int) (previewSzie.height * widthRatio));
        }

        filterTotalCount = StoreManager.getManager().presetFilters.size();

        this.selectedFilterIndex = selectedFilterIndex;

        isViewSet = true;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        // Reports zero until init has run and themes are loaded, so getView never runs without a
        // thumbnail and count.
        if (isViewSet && StoreManager.getManager().presetThemes != null &&
                !StoreManager.getManager().presetThemes.isEmpty() && !isPreloading) {
            return filterTotalCount;
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getFilterTotalCount() {
        return filterTotalCount;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // 필터 정보
        PresetFilter filter = StoreManager.getManager().presetFilters.get(position);
        PresetTheme theme = filter.getTheme();

        // These indexes feed the last-row test below and let the task look the filter up again.
        int themeIndex = StoreManager.getManager().presetThemes.indexOf(theme);
        int themeSize = StoreManager.getManager().presetThemes.size();

        int filterIndex = theme.getFilters().indexOf(filter);
        int filterSize = theme.getFilters().size();

        FilterListItemView convertView;

        if (view == null) {
            // Create item view
            convertView = new FilterListItemView(context);
        } else {
            convertView = (FilterListItemView) view;
        }

        // 필터 마지막 라인
        if ((filterIndex >= filterSize - ((filterTotalCount - 1) % itemColumnsNum + 1) &&
                themeIndex == themeSize - 1)) {
            // The filters of the final theme in the bottom grid row get
            // itemSpacingLast instead of itemSpacingBottom.
            convertView.setSize(itemWidth, itemHeight, itemSpacingLast);
        } else {
            // Every other item uses itemSpacingBottom. The last row holds (filterTotalCount - 1) %
            // itemColumnsNum + 1 items; e.g. 22 filters in 4 columns gives 2.
            convertView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        // Updated on each bind; tasks compare their position with it to decide whether to render.
        lastPosition = position;

        // Reset item view
        convertView.imageView.setImageDrawable(null);

        if (selectedFilterIndex == position) {
            convertView.imageView.setBorderEnable(true);
        } else {
            convertView.imageView.setBorderEnable(false);
        }
        // The position string marks which cell this view currently shows; tasks compare it before
        // drawing into a recycled view.
        convertView.imageView.setTag(String.valueOf(position));
        convertView.textView.setText(filter.name.toUpperCase());

        // A cached file needs only decoding, so this task does not take part in the queue.
        if (containsListFile(position)) {
            processLoadBitmapTask = new ImageListProcessTask(convertView, themeIndex, filterIndex, position, false);
            processLoadBitmapTask.execute();
        } else {
            // With renders already queued, the new task is recorded and starts only if no queued
            // task is being tracked.
            if (taskList.isEmpty() == false) {
                ImageListProcessTask imageTask =  new ImageListProcessTask(convertView, themeIndex, filterIndex, position, true);

                if (processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }
                processTaskMap.put(String.valueOf(position), imageTask);
                taskList.add(position);

                if (processNextTask == null) {
                    processNextTask = imageTask;
                    imageTask.execute();
                }
            }
            else {
                // Empty queue: record the task and start it at once.
                ImageListProcessTask imageTask = new ImageListProcessTask(convertView, themeIndex, filterIndex, position, true);

                if (processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }
                processTaskMap.put(String.valueOf(position), imageTask);
                taskList.add(position);

                imageTask.execute();
            }
        }

        return convertView;
    }

    /**
     * Produces one cell's bitmap. The work thread loads or renders it, and the main thread draws
     * it into the view only if the view still shows the same position.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {
        private FilterListItemView filterItemView;

        private String tag;

        private Runnable completion;
        private PresetTheme theme;
        private PresetFilter filter;
        private int position;
        private final boolean doNextProcess;

        public ImageListProcessTask(FilterListItemView filterItemView, int themeIndex, int filterIndex,int position, boolean doNextProcess) {
            super();
            this.filterItemView = filterItemView;
            this.position = position;
            // Read at construction, right after getView set it, so it matches position at this
            // point.
            this.tag = (String) filterItemView.imageView.getTag();
            this.doNextProcess = doNextProcess;
            this.theme = StoreManager.getManager().presetThemes.get(themeIndex);
            this.filter = theme.getFilters().get(filterIndex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            filterTaskCount++;

            if (filterItemView != null) {
                filterItemView.progressBar.startProgress();
                filterItemView.imageView.setImageDrawable(null);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // Returns null without work if cancelled or if the position and tag differ.
            if (isCancelled() || position != Integer.parseInt(tag)) {
                return null;
            }

            Bitmap bitmap = null;
            String filePath = StoreManager.getManager().getTempFilterPreviewJPGPathWithName(String.valueOf(position));

            if (containsListFile(position)) {
                bitmap = loadTempBitmap(filePath);
            }
            else {
                // Renders only when near the latest bound position, so a fast scroll does not
                // render every cell it passed; a far position returns null and leaves the spinner
                // running.
                if (Math.abs(position - lastPosition) <= displayItemCount ||
                        completion != null) {
                    // 썸네일 비트맵 이미지가 존재할때만
                    if (thumbPreviewImage != null) {
                        bitmap = getBitmap(theme, filter);
                        cacheTempBitmap(filePath, bitmap);
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag check stops a recycled view from showing a bitmap for a position it no
            // longer displays.
            if (bitmap != null && filterItemView != null) {
                if (position == Integer.parseInt((String) filterItemView.imageView.getTag())) {
                    filterItemView.progressBar.stopProgress();
                    filterItemView.imageView.setImageBitmap(bitmap);
                }
            }

            // Rendering tasks drop the head of taskList, then start any queued task that is
            // neither running nor finished.
            if (doNextProcess) {
                if (taskList.isEmpty() == false) {
                    taskList.remove(0);
                }

                // 다음 task 실행
                if (taskList.isEmpty() == false) {
                    // processNextTask ends as the last queued task started, or null if the last
                    // entry was already running or finished.
                    for (int i=0; i<taskList.size(); i++) {

                        int nextPosition = taskList.get(i);
                        ImageListProcessTask task = processTaskMap.get(String.valueOf(nextPosition));
                        if (task.getStatus() != AsyncTask.Status.RUNNING &&
                                task.getStatus() != AsyncTask.Status.FINISHED) {
                            task.execute();
                            processNextTask = task;
                        } else {
                            processNextTask = null;
                        }
                    }
                }
            }

            if (completion != null) {
                completion.run();
            }

            // Decremented last, so clear cannot release the thumbnail before this task is done
            // with it.
            filterTaskCount--;
        }
    }

    /**
     * Renders and caches one position synchronously on the calling thread; does nothing if its
     * file already exists.
     */
    public void cacheBitmap(int position) {
        if (containsListFile(position) != false) {
            return;
        }

        // 필터 정보
        PresetFilter filter = StoreManager.getManager().presetFilters.get(position);
        PresetTheme theme = filter.getTheme();

        int themeIndex = StoreManager.getManager().presetThemes.indexOf(theme);
        int themeSize = StoreManager.getManager().presetThemes.size();

        int filterIndex = theme.getFilters().indexOf(filter);
        int filterSize = theme.getFilters().size();

        String filePath = StoreManager.getManager().getTempFilterPreviewJPGPathWithName(String.valueOf(position));

        if (thumbPreviewImage != null) {
            cacheTempBitmap(filePath, getBitmap(theme, filter));
        }
    }

    /**
     * Applies the filter to the thumbnail and frees the filtered Image once its Bitmap is taken;
     * callers first check thumbPreviewImage for null.
     */
    public Bitmap getBitmap(PresetTheme theme, PresetFilter filter) {
        Image image = filter.createFiltered(thumbPreviewImage);

        Bitmap bitmap = image.getBitmap(true);
        image.release();

        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. A null bitmap writes nothing.
     */
    public static void cacheTempBitmap(String filePath, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // The cache directory is created on first write.
        File poolDir = new File(StoreManager.getManager().getTempFilterPreviewDirPath());
        if (!poolDir.exists()) {
            poolDir.mkdirs();
        }

        File bitmapFile = new File(filePath);
        // An existing file is never overwritten. Write errors are printed and the file is removed.
        if (!bitmapFile.exists()) {
            FileOutputStream out = null;
            try {
                bitmapFile.createNewFile();
                out = new FileOutputStream(bitmapFile);
                // A failed compress leaves no partial file behind.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    bitmapFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmapFile.delete();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when no file exists for the path; otherwise returns what BitmapFactory decodes.
     */
    private static Bitmap loadTempBitmap(String filePath) {
        Bitmap bitmap;
        File myBitmap = new File(filePath);
        if (myBitmap.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(filePath, options);
            return bitmap;
        }
        else {
            return null;
        }
    }

    /**
     * Cache files are named only by list position; each call logs the position and the result.
     */
    private static boolean containsListFile(int position) {
        File bitmapFile = new File(StoreManager.getManager().getTempFilterPreviewJPGPathWithName(String.valueOf(position)));

        Log.w(TAG, "containsListFile : " + position + " / " + bitmapFile.exists());

        if (bitmapFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
