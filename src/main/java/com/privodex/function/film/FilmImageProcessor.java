/*
 * Applies a film-style effect chain to images. A preset filter's processes (lookup table, chroma,
 * vignetting, grain, textures and light leaks) run in order, and the result can then be blended
 * with the unfiltered input and stamped with a date drawn from the glyphs of a letter bitmap.
 * cacheImageAsync can precompute chroma results on a small background pool and store them by key;
 * createProcessedImage waits for that pool to go idle and reuses a matching entry instead of
 * recomputing it. Images are held through retain/release pairs, and release() tears down the pool,
 * the cache and the letter bitmap.
 */
package com.privodex.function.film;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.model.mesh.MeshChromaOption;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterValue;
import com.privodex.aimg.engine.preset.PresetFilter;
import com.privodex.aimg.engine.preset.PresetProcess;
import com.privodex.app.AppThread;
import com.privodex.util.AssetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only the cache map and the task counter are touched under the instance lock; the public settings
 * such as date, currentFilter and lightLeakTransform are read without it.
 */
public class FilmImageProcessor {

    // Thread
    private ThreadPoolExecutor processQueue = getThreadPoolExecutor();
    /**
     * Counts cacheImageAsync tasks that were submitted and have not finished. It changes only
     * under the instance lock, and volatile lets the unlocked read in caching() see the latest
     * value.
     */
    private volatile int processThreadCount;

    // Images
    private HashMap<String, Image> cachedImages = new HashMap<>();

    // Date text
    public boolean dateTextEnabled;
    /**
     * When non-null, getFilmDateText formats it and the text is stamped on outputs; null turns the
     * stamp off.
     */
    public Date date;
    /**
     * Glyph sheet for the date stamp. It is stored by reference, copied before each stamp and
     * recycled by release(), so the caller hands it over.
     */
    public Bitmap dateLetterBitmap;
    /**
     * Maps each glyph to its rectangle in the glyph sheet; the constructor copies the caller's
     * map, so later edits to that map are not seen.
     */
    private HashMap<String, AGRectF> dateLetterMap;
    private TextureLetterOption dateLetterOption;

    // Light leak
    public boolean lightLeakEnabled;
    /**
     * Used only for "Light Leak" textures; NONE uses the texture as loaded.
     */
    public TextureTransform lightLeakTransform;

    /**
     * Supplies the processes that createProcessedImage runs; null makes it return the input
     * unchanged.
     */
    public PresetFilter currentFilter;


    /**
     * Date stamping and light leaks both start enabled, but date stays null, so no stamp appears
     * until a date is set.
     */
    public FilmImageProcessor(final Bitmap dateLetterBitmap, final TextureLetterOption dateLetterOption, final HashMap<String, AGRectF> dateLetterMap) {
        this.dateLetterBitmap = dateLetterBitmap;
        this.dateLetterMap = new HashMap<>(dateLetterMap);
        this.dateLetterOption = dateLetterOption;

        dateTextEnabled = true;
        lightLeakEnabled = true;
    }


    /**
     * Runs only the Chroma and ColorShift steps of processList, in list order, on the pool, and
     * caches the image left after the last such step. Chroma replaces the working image with
     * createChroma output, while ColorShift keeps the current image. The completion, if given, is
     * posted to the main thread with the cached image, or with null when the list has neither
     * step.
     */
    public void cacheImageAsync(final Image image, final ArrayList<PresetProcess> processList, final Image.Runnable completion) {
        synchronized (this) {
            // The counter is raised before submission, so caching() reports true as soon as this
            // method returns, not only once a worker starts the task.
            ++processThreadCount;
        }
        processQueue.execute(new Runnable() {
            @Override
            public void run() {
                // Working reference for the chain; both branches below release it.
                Image copiedInputImage = image.retain();

                // Key of the last chroma / color shift process
                String imageKey = "";
                for (PresetProcess process : processList) {
                    if (process.name.equals("Chroma") || process.name.equals("ColorShift")) {
                        // The step's input is held before the working reference is dropped, so it
                        // stays alive while the new result is built from it.
                        Image inputImage = copiedInputImage.retain();
                        copiedInputImage.release();

                        // A missing option shows up as "null" in the key, because %s formats null
                        // that way.
                        String data = (String) process.getProcessData().get("option");
                        String processKey = String.format("%s:%s", process.name, data);

                        // Chroma
                        if (process.name.equals("Chroma")) {
                            copiedInputImage = ImageEngine.createChroma(inputImage, MeshChromaOption.createMeshChromaOption(data));
                        }
                        else if (process.name.equals("ColorShift")) {
                            copiedInputImage = inputImage.retain();
                        }

                        inputImage.release();
                        // The key is assigned, not appended, so only the last matching step's key
                        // survives. For example, "Chroma:a" followed by "ColorShift:b" leaves
                        // "ColorShift:b#".
                        imageKey = String.format("%s#", processKey);
                    }
                }

                if (imageKey.length() > 0) {
                    // replace removes every occurrence of the final character, which is the '#'
                    // added above. "Chroma:abc#" thus becomes "Chroma:abc", the form
                    // createProcessedImage looks up.
                    imageKey = imageKey.replace(imageKey.substring(imageKey.length() - 1, imageKey.length()), "");
                    Image previousImage = null;
                    // release() nulls the map under the same lock, so a task that finishes after
                    // teardown skips the put instead of caching into a discarded map.
                    synchronized (FilmImageProcessor.this) {
                        if (cachedImages != null) {
                            // The cache keeps its own retained reference. An image already stored
                            // under the same key comes back from put and is released below, so a
                            // repeated key replaces the entry.
                            previousImage = cachedImages.put(imageKey, copiedInputImage.retain());
                        }
                    }
                    if (previousImage != null) {
                        previousImage.release();
                    }

                    if (completion != null) {
                        // The main-thread callback gets its own reference, released after the
                        // callback runs, because the working reference is released right after
                        // posting.
                        final Image finalOutputImage = copiedInputImage.retain();
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                completion.run(finalOutputImage);
                                finalOutputImage.release();
                            }
                        });
                    }
                    copiedInputImage.release();

                } else {
                    // With no Chroma or ColorShift step, nothing is cached and the callback
                    // receives null.
                    copiedInputImage.release();
                    if (completion != null) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                completion.run(null);
                            }
                        });
                    }
                }

                // Lowered at the very end of the task on the worker thread; caching() turns false
                // once the count reaches zero.
                synchronized (FilmImageProcessor.this) {
                    --processThreadCount;
                }
            }
        });
    }

    /**
     * True while any cacheImageAsync task is submitted but unfinished.
     */
    public boolean caching() {
        return processThreadCount > 0;
    }

    /**
     * Mixes image and blendImage at blendAlpha, then stamps the date. Exactly 1.0 or 0.0 skips the
     * blend and returns a retained reference to blendImage or image; 0.4, for example, calls
     * createBlend in NORMAL mode at 0.4. Unlike createProcessedImage, the stamp here depends only
     * on dateTextEnabled and date.
     */
    public Image createBlendProcessedImage(final Image image, final Image blendImage, float blendAlpha) {

        // Each call makes its own mutable ARGB_8888 copy of the glyph sheet for lettering rather
        // than handing over the shared one.
        Bitmap letterBitmap = dateLetterBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Image outputImage = null;
        if (blendAlpha == 1.0) {
            outputImage = blendImage.retain();

        } else if (blendAlpha == 0.0) {
            outputImage = image.retain();

        } else {
            outputImage = ImageEngine.createBlend(image, blendImage, BlendMode.NORMAL, blendAlpha);
        }


        // Date text
        String filmDate = date != null ? getFilmDateText(date) : null;
        if (dateTextEnabled && filmDate != null) {
            // The retained copy keeps the blended image alive as the lettering input after the
            // working reference is dropped.
            Image copiedImage = outputImage.retain();
            outputImage.release();
            outputImage = ImageEngine.createLettered(copiedImage, letterBitmap, TextureLetterValue.createTextureLetterValue(filmDate, dateLetterMap), dateLetterOption);
            copiedImage.release();
        }

        return outputImage;
    }

    /**
     * Full-strength filter with no date stamp.
     */
    public Image createProcessedImage(final Image image) {
        return createProcessedImage(image, 1.0f, false);
    }

    /**
     * Runs currentFilter's processes over image in order, with each step's output feeding the
     * next. The result is then blended back over the original at mixAlpha. The date is stamped
     * only when includeDateText is true, dateTextEnabled is set and date is non-null.
     */
    public Image createProcessedImage(final Image image, float mixAlpha, boolean includeDateText) {

        // Wait until the caching tasks are finished
        while ((int) (processQueue.getTaskCount() - processQueue.getCompletedTaskCount()) != 0) {
            // Blocks the calling thread, sleeping 0.2 between checks, until the executor's task
            // count minus its completed count is zero. That difference covers both queued and
            // running cache tasks, so Chroma steps below can find their results.
            AppThread.sleepCurrentThreadUnException(0.2f);
        }

        // No filter or a zero mix returns the input retained, with no date stamp even when one was
        // requested.
        if (currentFilter == null || mixAlpha == 0.0) {
            return image.retain();
        }

        // Copied images
        Image outputImage = image.retain();

        // Date text
        Bitmap letterBitmap = dateLetterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Resolved before the chain, so the stamp test at the end only has to check
        // dateTextEnabled.
        String filmDate = includeDateText && date != null ? getFilmDateText(date) : null;

        for (PresetProcess process : currentFilter.getEnumeratedProcessArrayList()) {
            String data = (String) process.getProcessData().get("option");
            // Matches the cacheImageAsync key once its trailing '#' is stripped: the process name,
            // a colon, then the option if there is one, e.g. "Chroma:abc".
            String imageKey = String.format("%s:", process.name);
            if (data != null) {
                imageKey = String.format("%s%s", imageKey, data);
            }

            // Retained input for this step. It is released at the end of the iteration whether or
            // not the step produced an image.
            Image inputImage = outputImage.retain();
            // Steps with other names, such as ColorShift, and a Light Leak step while
            // lightLeakEnabled is false, leave this null and pass the image on unchanged.
            Image processedImage = null;

            // Look-up table
            if (process.name.equals("LUT")) {
                // The step's "lut" value names a file under the film/ asset folder.
                String lutFilePath = String.format("film/%s", (String) process.getProcessData().get("lut"));
                processedImage = ImageEngine.createLookup(inputImage, lutFilePath);
            }

            // Chroma
            else if (process.name.equals("Chroma")) {
                // A cached Chroma image was built from the image given to cacheImageAsync, not
                // from this chain's current output, so it replaces whatever earlier steps
                // produced.
                processedImage = getCachedImage(imageKey);
                if (processedImage == null) {
                    processedImage = ImageEngine.createChroma(inputImage, MeshChromaOption.createMeshChromaOption(data));
                } else {
                    // getCachedImage does not retain. This retain offsets the release after the
                    // swap below, so the cache keeps its own reference.
                    processedImage.retain();
                }
            }

            // Vignetting center
            else if (process.name.equals("Vignetting")) {
                processedImage = ImageEngine.createVignettingCenter(inputImage, process.opacity);
            }

            // Grain
            else if (process.name.equals("Grain")) {
                // Grain overlays the step's "tex_normal" texture from film/ with OVERLAY blend,
                // FILL mode and the step's opacity.
                Bitmap textureBitmap = AssetUtil.getBitmap(String.format("film/%s", (String) process.getProcessData().get("tex_normal")));
                processedImage = ImageEngine.createTextured(inputImage, inputImage.getSize(), textureBitmap,
                        BlendMode.OVERLAY, TextureMode.FILL, process.opacity, 1.0f);
            }

            // Texture
            // Light leak
            else if (process.name.equals("Texture") || (process.name.equals("Light Leak") && lightLeakEnabled)) {
                // Both texture kinds take their blend and fill modes from the step's "blend" and
                // "fill" strings.
                Bitmap overlayBitmap = AssetUtil.getTextureBitmap((String) process.getProcessData().get("tex_normal"));

                Bitmap transformedBitmap;
                // Transform
                if (process.name.equals("Light Leak") && lightLeakTransform != TextureTransform.NONE) {
                    // The transformed copy keeps the source dimensions. The loaded bitmap is
                    // recycled at once because only the copy is used from here on.
                    transformedBitmap = BitmapEngine.createTextureTransformed(overlayBitmap, lightLeakTransform, overlayBitmap.getWidth(), overlayBitmap.getHeight());
                    overlayBitmap.recycle();
                } else {
                    transformedBitmap = overlayBitmap;
                }

                processedImage = ImageEngine.createTextured(inputImage, inputImage.getSize(), transformedBitmap,
                        BlendMode.fromString((String) process.getProcessData().get("blend")),
                        TextureMode.fromString((String) process.getProcessData().get("fill")),
                        process.opacity, 1.0f);
                // When no transform was applied, this variable refers to the loaded bitmap, so
                // this call recycles it too.
                transformedBitmap.recycle();
            }

            // Update image for next effects
            if (processedImage != null) {
                // The step result replaces the working image; after the retain and release pair,
                // only outputImage holds it.
                outputImage.release();
                outputImage = processedImage.retain();
                processedImage.release();
            }

            inputImage.release();

            imageKey = String.format("%s#", imageKey);
        }

        if (mixAlpha < 1.0) {
            // Blends the original input with the filtered result; mixAlpha 0.7, for example, gives
            // createBlend(image, film, NORMAL, 0.7). The stamp comes after this, so the date is
            // not faded by the mix.
            Image filmImage = outputImage.retain();
            outputImage.release();
            outputImage = ImageEngine.createBlend(image, filmImage, BlendMode.NORMAL, mixAlpha);
            filmImage.release();
        }

        // Date text
        if (dateTextEnabled && filmDate != null) {
            Image copiedImage = outputImage.retain();
            outputImage.release();

            // Stamps the mixed image, and the lettered result is returned directly.
            Image letteredImage = ImageEngine.createLettered(copiedImage, letterBitmap, TextureLetterValue.createTextureLetterValue(filmDate, dateLetterMap), dateLetterOption);
            copiedImage.release();

            return letteredImage;

        } else {
            return outputImage;
        }
    }

    /**
     * Reads the cache without the lock and without retaining, so a caller that keeps the image
     * must retain it. Formatting with %s turns a null key into "null".
     */
    public Image getCachedImage(String key) {
        key = String.format("%s", key);
        return cachedImages.get(key);
    }

    /**
     * One core thread, up to two threads, and an idle extra thread ends after one minute. With the
     * bounded 100-slot queue, a second thread starts only when the queue is full, and execute
     * rejects tasks once both threads are busy and the queue is full.
     */
    protected ThreadPoolExecutor getThreadPoolExecutor() {
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);
        return new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, workQueue);
    }

    /**
     * Stops the pool with shutdownNow, which interrupts running tasks. Then, under the instance
     * lock, it releases each cached image and nulls the map so that late tasks skip caching. It
     * also recycles the glyph sheet given to the constructor, after which the date-stamping
     * methods have no bitmap to copy.
     */
    public void release() {

        if (processQueue != null) {
            processQueue.shutdownNow();
            processQueue = null;
        }

        synchronized (this) {
        if (cachedImages != null) {

            for (String imageKey : cachedImages.keySet()) {
                cachedImages.get(imageKey).release();
            }
            cachedImages.clear();
            cachedImages = null;
        }
        }

        if (dateLetterMap != null) {
            dateLetterMap.clear();
            dateLetterMap = null;
        }

        date = null;

        if (dateLetterBitmap != null) {
            dateLetterBitmap.recycle();
            dateLetterBitmap = null;
        }

        currentFilter = null;
    }

    /**
     * Orders the two-digit year, month and day the way the default locale's SimpleDateFormat
     * pattern does, putting an apostrophe before the year. Each field's position is its first
     * index in that pattern, or -1 when it is absent, and the smallest index leads; ties go to
     * year, then day, then month. For example, the pattern "M/d/yy h:mm a" gives year 4, month 0
     * and day 2, so the result is "MM dd 'yy".
     */
    public static String getFilmDateText(Date date) {
        String reverseDateFormat = new SimpleDateFormat().toLocalizedPattern();
        int indexOfYear = reverseDateFormat.indexOf("yy");
        int indexOfMonth = reverseDateFormat.indexOf("M");
        int indexOfDay = reverseDateFormat.indexOf("d");

        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads.
        String year = new SimpleDateFormat("yy").format(date);
        String month = new SimpleDateFormat("MM").format(date);
        String day = new SimpleDateFormat("dd").format(date);

        String finalDate;
        if (indexOfYear <= indexOfMonth && indexOfYear <= indexOfDay) {
            // Year MM DD
            finalDate = String.format("'%s %s %s", year, month, day);
        } else if (indexOfDay <= indexOfMonth && indexOfDay <= indexOfYear) {
            // DD MM Year
            finalDate = String.format("%s %s '%s", day, month, year);
        } else if (indexOfMonth <= indexOfYear && indexOfMonth <= indexOfDay) {
            // MM DD Year
            finalDate = String.format("%s %s '%s", month, day, year);
        } else {
            // Year MM DD
            finalDate = String.format("'%s %s %s", year, month, day);
        }

        return finalDate;
    }
}
