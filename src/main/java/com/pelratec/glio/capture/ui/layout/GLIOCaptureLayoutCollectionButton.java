/*
 * Shows the thumbnail of one LayoutCollection as a bordered image; loadCollectionImage sets the
 * collection's drawable and unloadCollectionImage clears it. Passing null to setCollection keeps
 * the current collection.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;

import com.privodex.function.layout.LayoutCollection;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class GLIOCaptureLayoutCollectionButton extends GLIOBorderedImageView {

    private final String TAG = "CollectionButton";

    public LayoutCollection collection;

    public GLIOCaptureLayoutCollectionButton(Context context) {
        super(context);
    }

    public void loadCollectionImage() {

        // Reads the drawable again on each call, so the collection must be set before this runs.
        setImageDrawable(collection.getThumbnailDrawable());
    }

    public void setCollection(LayoutCollection collection) {
        if (this.collection != null) {
            this.collection = null;
        }

        if (collection != null) {
            this.collection = collection;
        }
    }

    public void unloadCollectionImage() {

        setImageBitmap(null);
    }
}
