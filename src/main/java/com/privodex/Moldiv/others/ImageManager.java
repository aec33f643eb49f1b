/*
 * Lazily created singleton registry that hands out integer keys for ImageSet objects and applies
 * preview disposal, reload or full disposal to all of them. Keys come from a counter starting at
 * 1. removeAllImage disposes every set, empties the map and restarts the counter.
 */
package com.privodex.Moldiv.others;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

public class ImageManager
{
    private static ImageManager sharedInstance;

    /**
     * Starting at 1 leaves key 0 free to mean "no image", which getImage and removeImage reject.
     */
    private static int startingKey = 1;

    public static ImageManager sharedInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new ImageManager();
        }

        return sharedInstance;
    }

    private HashMap<Integer, ImageSet> images = null;

    private ImageManager()
    {
        images = new HashMap<Integer, ImageSet>();
    }

    private int currentKey = startingKey;

    public int addImage(ImageSet image)
    {
        images.put(currentKey, image);
        // The post-increment returns the current key and then advances it: the first call returns
        // 1, the next returns 2.
        return currentKey++;
    }

    public boolean anyPreviewImageLost()
    {
        Iterator<Integer> it = images.keySet().iterator();

        while(it.hasNext())
        {
            ImageSet image = images.get(it.next());

            // One set without a preview is enough to return true; an empty registry returns false.
            if(image.getPreview() == null)
            {
                return true;
            }
        }

        return false;
    }

    public void disposeAllPreviewImage()
    {
        Iterator<Integer> it = images.keySet().iterator();

        while(it.hasNext())
        {
            ImageSet image = images.get(it.next());
            image.disposePreview();
        }
    }

    public void reloadAllPreviewImage(Context context)
    {
        Iterator<Integer> it = images.keySet().iterator();

        while(it.hasNext())
        {
            ImageSet image = images.get(it.next());
            image.reload(context);
        }
    }

    public ImageSet getImage(int key)
    {
        if(key == 0)
        {
            return null;
        }

        return images.get(key);
    }

    public void removeImage(int key)
    {
        // Keys that are 0 or unknown are ignored instead of failing.
        if(key == 0 || images.get(key) == null)
        {
            return;
        }

        images.get(key).dispose();
        images.remove(key);
    }

    public void removeAllImage()
    {
        Iterator<Integer> keys = images.keySet().iterator();

        while(keys.hasNext())
        {
            ImageSet image = images.get(keys.next());
            image.dispose();
        }

        images.clear();

        // Keys restart at 1, so a key held from before this call may later match a newly added
        // image.
        currentKey = startingKey;
    }

    public void reset()
    {
        removeAllImage();
    }
}
