/*
 * Runs a preset filter's processes over a reference-counted Image and can stamp a date in letters
 * taken from dateLetterBitmap. Each step retains the image it reads and releases the one it
 * replaces, so createProcessedImage hands back one reference owned by the caller. cacheImageAsync
 * precomputes chroma results on a background executor into cachedImages, keyed as "name:option",
 * and createProcessedImage waits for that executor to drain before reusing them. release() stops
 * the executor, releases the cached images and recycles the letter bitmap, and the processor is
 * not usable afterwards.
 */
package com.privodex.film;

import android.graphics.Bitmap;

import com.privodex.engine.BitmapEngine;
import com.privodex.engine.Image;
import com.privodex.engine.ImageEngine;
import com.privodex.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.engine.model.mesh.MeshChromaOption;
import com.privodex.engine.model.texture.letter.TextureLetterOption;
import com.privodex.engine.model.texture.letter.TextureLetterValue;
import com.privodex.engine.preset.PresetFilter;
import com.privodex.engine.preset.PresetProcess;
import com.privodex.geometry.RectF;
import com.privodex.global.GlobalThread;
import com.privodex.util.AssetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilmImageProcessor {

    private ThreadPoolExecutor processQueue = getThreadPoolExecutor();

    /**
     * Each entry holds one Image reference; a replaced entry is released in cacheImageAsync and
     * every entry is released in release().
     */
    private HashMap<String, Image> cachedImages = new HashMap<String, Image>();

    /**
     * Private copy of the caller's map, passed with the date text to build the lettering.
     */
    private HashMap<String, RectF> dateLetterMap;

    public Bitmap dateLetterBitmap;
    private TextureLetterOption dateLetterOption;

    public PresetFilter currentFilter;
    public Date date;
    public boolean dateTextEnabled;

    public boolean lightLeakEnabled;
    public TextureTransform lightLeakTransform;

    /**
     * Counts tasks from cacheImageAsync that are submitted but not yet finished; it is touched
     * only under a lock on this instance.
     */
    private int processThreadCount;

    public FilmImageProcessor(Bitmap dateLetterBitmap, TextureLetterOption option, HashMap<String, RectF> dateLetterMap) {

        this.dateLetterBitmap = dateLetterBitmap;
        this.dateLetterMap = new HashMap<String, RectF>(dateLetterMap);
        this.dateLetterOption = option;

        dateTextEnabled = true;
        lightLeakEnabled = true;
    }

    /**
     * Orders the two-digit year, month and day by where "yy", "M" and "d" first appear in the
     * default locale's pattern, and marks the year with an apostrophe. For "M/d/yy" the indexes
     * are month 0, day 2 and year 4, so the third branch gives "MM dd 'yy"; for "dd/MM/yy" the
     * second branch gives "dd MM 'yy". A token absent from the pattern has index -1 and so sorts
     * first, and ties go to the earlier branch.
     */
    public static String getFilmDateText(Date date){

        SimpleDateFormat df = new SimpleDateFormat();
        String format = df.toLocalizedPattern();

        int year = format.indexOf("yy");
        int month = format.indexOf("M");
        int day = format.indexOf("d");

        String yy = new SimpleDateFormat("yy").format(date);
        String MM = new SimpleDateFormat("MM").format(date);
        String dd = new SimpleDateFormat("dd").format(date);

        if( year <= month && year <= day ){
            return String.format("'%s %s %s", yy, MM, dd);

        } else if( day <= month && day <= year  ){
            return String.format("%s %s '%s", dd, MM, yy);

        } else if( month <= year && month <= day ){
            return String.format("%s %s '%s", MM, dd, yy);

        } else {
            return String.format("'%s %s %s", yy, MM, dd);

        }
    }

    /**
     * Counts the task before queuing it, so caching() turns true at once. The task keeps one
     * reference on a working image: each "Chroma" process replaces it with a chroma result and
     * "ColorShift" keeps it, and the result is stored under the key of the last such process. When
     * a completion is given, it runs on the main thread with that image, or with null when the
     * list had neither process.
     */
    public void cacheImageAsync(final Image image, final ArrayList<PresetProcess> processeArrayList, final Image.Runnable completion) {

        synchronized (this) {
            processThreadCount++;
        }
        processQueue.execute(new Runnable() {
            @Override
            public void run() {

                Image image0 = (Image) image.retain();

                String cacheKey = "";
                for( PresetProcess process : processeArrayList ){

                    if( process.name.equals("Chroma") || process.name.equals("ColorShift") ) {

                        // Moves the working reference into image1 so image0 can be reassigned;
                        // image1 is dropped once the new image0 exists.
                        Image image1 = (Image) image0.retain();
                        image0.release();

                        String option = (String) process.getProcessData().get("option");

                        // The key is overwritten on each match: Chroma with option "a" followed by
                        // ColorShift with option "b" ends as "ColorShift:b#".
                        cacheKey = String.format("%s%s", String.format("%s:", process.name), option);

                        if( process.name.equals("Chroma") ){
                            MeshChromaOption meshChromaOption = MeshChromaOption.createMeshChromaOption(option);
                            image0 = ImageEngine.createChroma(image1, meshChromaOption);

                        } else if( process.name.equals("ColorShift") ) {

                            image0 = (Image) image1.retain();

                        }
                        image1.release();

                        cacheKey = String.format("%s#", cacheKey);
                    }
                }

                if( cacheKey.length() > 0 ) {

                    // remove the trailing '#' character from cacheKey
                    cacheKey = cacheKey.replace(cacheKey.substring(cacheKey.length() - 1, cacheKey.length()), "");

                    // set cached image
                    Image previousImage = cachedImages.put(cacheKey, image0);
                    // The map now owns the working reference, and the image it displaced loses the
                    // map's reference.
                    if( previousImage != null ) {
                        previousImage.release();
                    }

                    if (completion != null) {
                        // This extra reference keeps the image alive until the callback has run,
                        // even if a later task replaces and releases the map entry.
                        final Image finalOutputImage = (Image) image0.retain();
                        GlobalThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {

                                completion.run(finalOutputImage);
                                finalOutputImage.release();
                            }
                        });
                    }

                } else {
                    image0.release();
                    if( completion != null ) {
                        GlobalThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                completion.run(null);
                            }
                        });
                    }
                }

                // finish
                synchronized (FilmImageProcessor.this) {
                    processThreadCount--;
                }
            }
        });
    }

    public boolean caching(){
        synchronized (this) {
            return processThreadCount > 0;
        }
    }

    /**
     * Blocks the caller, polling with a short sleep, until every submitted task has completed, so
     * cached chroma results are complete before they are looked up. Without a filter, the source
     * comes back with one added reference.
     */
    public Image createProcessedImage(Image sourceImage) {

        // wait until process queue is finished
        while((int) (processQueue.getTaskCount() - processQueue.getCompletedTaskCount()) != 0){
            GlobalThread.sleepCurrentThreadUnException(0.2F);
        }

        if( currentFilter != null ) {

            // One reference is held on image throughout; each step reads through a separate
            // reference, image1, and a non-null result replaces image.
            Image image = (Image) sourceImage.retain();

            Bitmap maskBitmap = dateLetterBitmap.copy(Bitmap.Config.ARGB_8888, true);

            ArrayList<PresetProcess>  processeArrayList =  currentFilter.getEnumeratedProcessArrayList();

            String dateText = null;
            if( date != null ) {

                dateText = getFilmDateText(date);
            }

            Image intermediaImage;
            for( PresetProcess process : processeArrayList ){

                String option = (String) process.getProcessData().get("option");

                // Chroma with option "soft" gives "Chroma:soft", the same key cacheImageAsync
                // stores once its trailing '#' is trimmed.
                String cacheKey = String.format("%s:", process.name);
                if( option != null ) {
                    cacheKey = String.format("%s%s", cacheKey, option);
                }

                Image image1 = (Image) image.retain();
                if( process.name.equals("LUT") ) {

                    intermediaImage = ImageEngine.createLookup(image1, String.format("film/%s", (String) process.getProcessData().get("lut")));

                } else if( process.name.equals("Chroma")) {

                    // check cache
                    intermediaImage = getCachedImage(cacheKey);
                    if( intermediaImage == null ) {
                        MeshChromaOption meshChromaOptions = MeshChromaOption.createMeshChromaOption(option);
                        intermediaImage = ImageEngine.createChroma(image1, meshChromaOptions);

                    // if cached image already exist
                    } else {
                        // The cache keeps its own reference; this one balances the release after
                        // "retain result".
                        intermediaImage.retain();
                    }

                } else if( process.name.equals("Vignetting")) {

                    intermediaImage = ImageEngine.createVignettingCenter(image1, process.opacity);

                } else if( process.name.equals("Grain")) {

                    intermediaImage = ImageEngine.createTextured(image1, image1.getSize(), AssetUtil.getBitmap(String.format("film/%s", (String) process.getProcessData().get("tex_normal"))), BlendMode.OVERLAY, TextureMode.FILL, process.opacity, 1);

                } else if( process.name.equals("Texture") || (process.name.equals("Light Leak") && lightLeakEnabled) ) {

                    // load texture
                    Bitmap texBm = AssetUtil.getTextureBitmap((String) process.getProcessData().get("tex_normal"));
                    // Light Leak textures are first transformed by lightLeakTransform, and the
                    // untransformed bitmap is recycled; blend and fill come from the process data.
                    if( process.name.equals("Light Leak") && lightLeakTransform != TextureTransform.NONE ){
                        Bitmap newTexBm = BitmapEngine.createTextureTransformed(texBm, lightLeakTransform, texBm.getWidth(), texBm.getHeight());
                        texBm.recycle();
                        texBm = newTexBm;
                    }

                    intermediaImage = ImageEngine.createTextured(image1, image1.getSize(), texBm, BlendMode.fromString((String) process.getProcessData().get("blend")), TextureMode.fromString((String) process.getProcessData().get("fill")), process.opacity, 1);

                    texBm.recycle();

                } else {

                    // Unknown names, and Light Leak while lightLeakEnabled is false, leave the
                    // image unchanged.
                    intermediaImage = null;
                }

                // retain result
                if( intermediaImage != null ) {
                    image.release();
                    image = (Image) intermediaImage.retain();
                    intermediaImage.release();
                }
                image1.release();

                cacheKey = String.format("%s#", cacheKey);
            }

            // Lettering runs after every process, so the date sits over the filtered result; it
            // needs a non-null date as well as dateTextEnabled.
            if( dateTextEnabled && dateText != null ) {

                Image image1 = (Image) image.retain();
                image.release();

                image = ImageEngine.createLettered(image1, maskBitmap, TextureLetterValue.createTextureLetterValue(dateText, dateLetterMap), dateLetterOption);

                // release temp image
                image1.release();
            }

            // The caller owns the one reference on the returned image.
            return image;

        } else {

            return (Image) sourceImage.retain();
        }
    }

    public Image getCachedImage(String cacheKey){

        String key = String.format("%s", cacheKey);
        return cachedImages.get(key);
    }


    protected ThreadPoolExecutor getThreadPoolExecutor(){
        // With core size 1 and a queue of 100, ThreadPoolExecutor adds a second thread only when
        // the queue is full, so tasks normally run one at a time in order.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
        return new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, queue);
    }

    /**
     * Interrupts all tasks and waits for them to end before the cached images are released, so no
     * task still writes the map; an interrupted wait restores the interrupt flag.
     */
    public void release(){

        if( processQueue != null ){
            processQueue.shutdownNow();
            try {
                processQueue.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            processQueue = null;
        }

        if( cachedImages != null ) {
            // release every cached image
            for (String key : cachedImages.keySet()) {

                cachedImages.get(key).release();
            }

            cachedImages.clear();
            cachedImages = null;
        }

        if( dateLetterMap != null ) {
            dateLetterMap.clear();
            dateLetterMap = null;
        }

        date = null;
        if( dateLetterBitmap != null ) {
            dateLetterBitmap.recycle();
            dateLetterBitmap = null;
        }
        currentFilter = null;
    }
}
