/*
 * Base container for the Giphy panel that StickerContentListLayout hosts: it switches itself
 * between VISIBLE and GONE through showHideLayout, holds a download listener, and offers an empty
 * scrollToTop for the host to call.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class StickerGiphyBaseLayout extends ConstraintLayout {

    protected OnGiphyDownloadRequestListener mListener;

    public StickerGiphyBaseLayout(Context context) {
        super(context);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showHideLayout(boolean show){
        if(show){
            setVisibility(VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so the hidden panel takes no space.
            setVisibility(GONE);
        }
    }

    public void setOnDownloadRequestListener(OnGiphyDownloadRequestListener listener) {
        mListener = listener;
    }

    /**
     * Has no body, so the host's scroll-to-top has no effect on this class unless a subclass
     * overrides it.
     */
    public void scrollToTop(){
    }

    /**
     * Receives an item id and its download URL; nothing in this class calls it, it is only stored
     * in mListener.
     */
    public interface OnGiphyDownloadRequestListener {
        void onGiphyDownloadRequest(String id, String downloadUrl);
    }

}
