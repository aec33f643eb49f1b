/*
 * Backs a grid of texture thumbnails, where each cell shows a texture applied to a small copy of
 * the current preview image. init sizes the cells and builds that copy. getView binds a recycled
 * cell and starts an AsyncTask for its position, which either decodes a JPEG already cached for
 * that position or renders the texture and caches the result. Rendering tasks are queued through
 * taskList and processTaskMap, and further queued tasks are started from the onPostExecute of a
 * finished one, while cache loads run at once. The cell's image tag carries its position so that
 * late results for a recycled cell are dropped, and clear releases the preview copy only once no
 * task is running.
 */
package com.privodex.Moldiv.edit.action.texture.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;
import com.privodex.app.AppThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TextureListScrollAdapter extends BaseAdapter {

	private static final String TAG = TextureListScrollAdapter.class.getSimpleName();
	
	private Context context;
    
    /**
     * Raised in onPreExecute and lowered at the end of onPostExecute; volatile because clear polls
     * it from another thread until it reaches zero.
     */
    private volatile int textureTaskCount = 0;
    private int textureTotalCount = 0;
    private int itemSpacingBottom;
    private int itemSpacingLast;
	private int itemWidth;
	private int itemHeight;
	private int itemColumnsNum;
	/**
	 * Set in init; a rendering task whose position is farther than this from lastPosition returns
	 * nothing.
	 */
	private int displayItemCount;
	private int maxWidth;
    /**
     * Position whose cell is drawn with a border.
     */
    private int selectedTextureIndex;

	private boolean isViewSet = false;
	
    /**
     * Scaled copy of the preview image that every rendered thumbnail is built from; while it is
     * null, rendering tasks return nothing.
     */
    private volatile Image thumbPreviewImage;

    private ImageListProcessTask processLoadBitmapTask;
    /**
     * The rendering task last started from the queue; while it is non-null, getView only queues
     * new rendering tasks instead of starting them.
     */
    private ImageListProcessTask processNextTask;

    /**
     * Position of the cell bound most recently in getView, read by background tasks to skip
     * positions that have scrolled far away.
     */
    private int lastPosition = 0;

    /**
     * Latest rendering task for each position, keyed by the position as a string, so onPostExecute
     * can find the task for a queued position.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<String, ImageListProcessTask>();
    /**
     * Positions of rendering tasks in the order getView queued them; a finishing chained task
     * drops the head entry.
     */
    private ArrayList<Integer> taskList = new ArrayList<Integer>();

    public TextureListScrollAdapter(Context context) {
        this.context = context;
    }

    /**
     * Produces the bitmap for one cell. With doNextProcess false it is a plain cache load; with
     * true it is a rendering task that, when done, starts queued tasks that are still pending.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private TextureListItemView textureItemView;
        private Runnable completion;
        private int position;
        private String tag;
        private PresetTextureTheme theme;
        private PresetTexture texture;
        private final boolean doNextProcess;

        public ImageListProcessTask(TextureListItemView textureItemView, int subSectionIndex, int section, int position, boolean doNextProcess) {

            this.textureItemView = textureItemView;
            this.position = position;

            this.tag = (String) textureItemView.imageView.getTag();
            this.doNextProcess = doNextProcess;

            // subSectionIndex picks the theme, and section picks the texture inside that theme.
            this.theme = StoreManager.getManager().presetTextureThemes.get(subSectionIndex);
            this.texture = theme.getTextures().get(section);

        }

        protected Bitmap doInBackground(Object... param) {

            if(isCancelled())
                return null;

            if(position != Integer.parseInt(tag))
                return null;

            String fileName = StoreManager.getManager().getTempTexturePreviewJPGPathWithName(String.valueOf(position));

            // A cached file, possibly written by an earlier task, short-cuts rendering.
            if(containsListFile(position)) {

                return loadTempBitmap(fileName);

            }

            // Skips rendering for far-away cells when no completion is set. With a 1920-pixel
            // screen and 200-pixel items, displayItemCount is 22, so position 40 is skipped while
            // lastPosition is 10.
            if(Math.abs(position - lastPosition) > displayItemCount && completion == null)
                return null;

            // clear may already have dropped the preview copy.
            if(thumbPreviewImage == null)
                return null;

            Bitmap bitmap = getBitmap(theme, texture);

            // Caches the result so later binds of this position take the file path.
            cacheTempBitmap(fileName, bitmap);

            return bitmap;

        }

        protected void onPostExecute(Bitmap bitmap) {

            // Draws only if the cell still shows this position; a recycled cell carries another
            // tag and waits for its own result.
            if(bitmap != null && textureItemView != null && (position == Integer.parseInt((String) textureItemView.imageView.getTag()))) {

                textureItemView.progressBar.stopProgress();
                textureItemView.imageView.setImageBitmap(bitmap);
            }

            // Starts every queued task that has not run yet. processNextTask ends as the task of
            // the last entry if it was started here, or as null if it was already running or
            // finished, which lets getView start the next new task itself.
            if(doNextProcess) {

                if(!taskList.isEmpty())
                    taskList.remove(0);

                if(!taskList.isEmpty()) {

                    for(int i=0; i<taskList.size(); i++) {

                        int pos = taskList.get(i);

                        ImageListProcessTask task = processTaskMap.get(String.valueOf(pos));

                        if (task.getStatus() != AsyncTask.Status.RUNNING && task.getStatus() != AsyncTask.Status.FINISHED) {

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

            // Lowered last, after the completion has run, so clear keeps waiting until this point.
            textureTaskCount--;
        }

        protected void onPreExecute() {

            // Counted on the main thread before doInBackground starts, so clear already sees the
            // task as running.
            textureTaskCount++;

            if (textureItemView != null) {
                textureItemView.progressBar.startProgress();
                // Shows an empty, spinning cell until the result arrives.
                textureItemView.imageView.setImageDrawable(null);
            }

        }
    }

	public void clear() {

        // Only an image built by init since the last clear is released.
        final Image image = isViewSet ? thumbPreviewImage : null;

        // From here getCount returns 0.
        isViewSet = false;

        AppThread.runAsync(new Runnable() {

            @Override
            public void run() {

                // Polls with short sleeps until no task is between onPreExecute and the end of
                // onPostExecute, so no task renders from the image while it is released.
                while (textureTaskCount > 0)
                    AppThread.sleepCurrentThreadUnException(0.01f);

                if (image != null)
                    image.release();
                // Clears the field only if init has not stored a new copy meanwhile.
                if (thumbPreviewImage == image)
                    thumbPreviewImage = null;

            }

        }, AppThread.Type.NEW);

        // The queue is emptied at once on the calling thread, while the release happens later on
        // the new thread.
        taskList.clear();
        processTaskMap.clear();

	}
	
	/**
	 * Applies the texture to the preview copy at its own size and converts the result to a Bitmap,
	 * releasing the intermediate Image afterwards. thumbPreviewImage must be non-null.
	 */
	public Bitmap getBitmap(PresetTextureTheme theme, PresetTexture texture) {

        Image image = thumbPreviewImage;

        Image textureImage = texture.createTexturedImage(image, image.getSize());
        Bitmap bitmap = textureImage.getBitmap(false);
        textureImage.release();

        return bitmap;

    }

    /**
     * An existing file is never overwritten. A null bitmap writes nothing. Write errors are
     * printed and swallowed, and a failed write leaves no file.
     */
    public static void cacheTempBitmap(String fileName, Bitmap bitmap) {

        if(bitmap != null) {

            // mkdir creates only the last directory level, so the parent of the temp preview
            // directory must already exist.
            File pathDir = new File(StoreManager.getManager().getTempTexturePreviewDirPath());

            if (!pathDir.exists()) {
                pathDir.mkdir();
            }

            File file = new File(fileName);
            OutputStream os = null;
            boolean written = false;

            if (!file.exists()) {
                try {
                    file.createNewFile();
                    os = new FileOutputStream(file);
                    // JPEG at quality 100; compress returns false on failure, which leaves written
                    // false.
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!written) {
                        file.delete();
                    }
                }
            }

        }

    }

    /**
     * True when a cached JPEG exists for this position; cached files are named after the position.
     */
    private static boolean containsListFile(int position) {

        String fileName = StoreManager.getManager().getTempTexturePreviewJPGPathWithName(String.valueOf(position));
        File file = new File(fileName);

        return file.exists();

    }

    /**
     * Same check as containsListFile, callable from outside the adapter.
     */
    public static boolean contatinsListFile(int position) {

        String fileName = StoreManager.getManager().getTempTexturePreviewJPGPathWithName(String.valueOf(position));
        File file = new File(fileName);

        return file.exists();

    }

    /**
     * Returns null when the file is missing; BitmapFactory also returns null when it cannot decode
     * the file.
     */
    private static Bitmap loadTempBitmap(String fileName) {

        File file = new File(fileName);

        if(file.exists()) {
            return BitmapFactory.decodeFile(fileName, new BitmapFactory.Options());
        } else {
            return null;
        }

    }

	@Override
	public int getCount() {
		
		// Zero before init and after clear, so the grid stays empty while there is no preview
		// copy.
		if(!isViewSet)
			return 0;
		
		if(StoreManager.getManager().presetTextureThemes == null || StoreManager.getManager().presetTextureThemes.isEmpty())
			return 0;
		
		// Count captured by init, not read again from the store.
		return textureTotalCount;

	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; getView reads the texture from the store directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create or reuse a TextureListItemView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        int[] indexArray = new int[4];

        // Position indexes the flat texture list, and the theme index and the texture's index
        // inside its theme are looked up from it.
        PresetTexture texture = StoreManager.getManager().presetTextures.get(position);
        PresetTextureTheme theme = texture.getTextureTheme();

        indexArray[0] = StoreManager.getManager().presetTextureThemes.indexOf(theme);
        indexArray[1] = StoreManager.getManager().presetTextureThemes.size();
        indexArray[2] = theme.getTextures().indexOf(texture);
        indexArray[3] = theme.getTextures().size();

		int subSectionIndex = indexArray[0];
		int subSectionCount = indexArray[1];
		int section = indexArray[2];
		int sectionCount = indexArray[3];

		TextureListItemView textureItemView;
		
		if (convertView == null) {
			textureItemView = new TextureListItemView(this.context);
		} else {
            textureItemView = (TextureListItemView) convertView;
        }
		
		// Cells in the last row of the last theme get the last spacing. With 10 textures and 3
		// columns, sections 7, 8 and 9 qualify.
		if (section >= sectionCount-itemColumnsNum && subSectionIndex == subSectionCount-1){
			textureItemView.setSize(itemWidth, itemHeight, itemSpacingLast);
		} else {
			textureItemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
		}

        lastPosition = position;

        // Clears the picture left over from a recycled cell.
        textureItemView.imageView.setImageDrawable(null);

        if(selectedTextureIndex == position)
            textureItemView.imageView.setBorderEnable(true);
        else
            textureItemView.imageView.setBorderEnable(false);

        // The task compares this tag with its position to detect recycling.
        textureItemView.imageView.setTag(String.valueOf(position));

        textureItemView.textView.setText(texture.name.toUpperCase());

        // Cached thumbnails are loaded right away, outside the queue.
        if(containsListFile(position)) {

            // 리스트 내 이미지가 파일로 존재시 파일에서 이미지 로드
            ImageListProcessTask processTask = new ImageListProcessTask(textureItemView, subSectionIndex, section, position, false);
            processTask.execute();
            processLoadBitmapTask = processTask;

        } else {

            // With nothing queued, the new rendering task starts at once and becomes the head of
            // taskList.
            if(taskList.isEmpty()) {

                ImageListProcessTask processTask = new ImageListProcessTask(textureItemView, subSectionIndex, section, position, true);

                if(!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                // Replaces any earlier task for this position, so onPostExecute can start only the
                // latest one.
                processTaskMap.put(String.valueOf(position), processTask);

                taskList.add(position);
                processTask.execute();

            } else {

                ImageListProcessTask processTask = new ImageListProcessTask(textureItemView, subSectionIndex, section, position, true);

                if(!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                processTaskMap.put(String.valueOf(position), processTask);

                taskList.add(position);

                // Otherwise the task waits in the queue until a finishing chained task starts it.
                if(processNextTask == null) {
                    processNextTask = processTask;
                    processTask.execute();
                }

            }

        }

        return textureItemView;

	}

    public void init(int itemWidth, int itemHeight, int itemSpacingBottom, int itemSpacingLast, int itemColumnsNum, int selectedTextureIndex) {

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;
        // Integer division: with 1920 and 200, 1920 / 200 gives 9, so displayItemCount is 9 * 2 +
        // 4 = 22. itemHeight must not be zero.
        this.displayItemCount = context.getResources().getDisplayMetrics().heightPixels / itemHeight * 2 + 4;

        AGSize size = new AGSize(ImageManager.getManager().previewImage.getWidth(), ImageManager.getManager().previewImage.getHeight());

        float ratio = (float) size.width / size.height;
        float imageSize = (itemWidth / GlobalFeature.getScreenDensity() * GlobalFeature.getScreenDensityRatio(0.5f));

        // Previews wider than 2:1 become imageSize by imageSize / 2, and previews taller than 1:2
        // become imageSize by imageSize * 2, whatever their exact ratio. Others keep their aspect
        // with width imageSize. For 3000x1000 and an imageSize of 100 the wide branch gives
        // 100x50; for 1000x800 the last branch gives 100x80.
        if (ratio > 2.0f) {

            ratio = imageSize / (float) (size.height * 2);

            this.thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) imageSize, (int) (size.height * ratio));

        } else if (ratio < 0.5f) {

            ratio = imageSize * 2.0f / (float) size.height;

            this.thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) imageSize, (int) (size.height * ratio));

        } else {

            ratio = imageSize / (float) size.width;

            this.thumbPreviewImage = ImageEngine.createResize(ImageManager.getManager().previewImage, (int) (size.width * ratio), (int) (size.height * ratio));

        }

        // Snapshot used by getCount.
        this.textureTotalCount = StoreManager.getManager().presetTextures.size();
        this.selectedTextureIndex = selectedTextureIndex;

        // Set last, so getCount reports items only once the preview copy exists.
        isViewSet = true;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;

    }

	public int getItemHeight() {
		return itemHeight;
	}

	public int getItemWidth() {
		return itemWidth;
	}

}
