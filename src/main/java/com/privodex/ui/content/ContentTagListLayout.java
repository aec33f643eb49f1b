/*
 * Builds a horizontally scrolling row of tag buttons, one per item in the given list, inside a
 * padded content layout. init runs from the constructor and creates the scroll view and content
 * layout first. initContents then asks getContentTagButton for each item's button, which is built
 * reflectively from whatever class getContentTagButtonClass returns. A click on a button is
 * forwarded to the registered OnTagClickListener and scrolls that button to the centre. Selection
 * is separate state that only setSelectedTagButton changes.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.HorizontalScrollView;

import java.util.ArrayList;

public class ContentTagListLayout<T extends PresetTagItem> extends FrameLayout {

    protected HorizontalScrollView mScrollView;
    protected FrameLayout mContentLayout;

    protected OnTagClickListener mTagClickListener;

    protected ArrayList<ContentTagButton> tagButtons;
    protected ContentTagButton selectedTagButton;

    protected int defaultTagLayoutHorizontalMargin() {
        return GlobalResource.getPxInt(15.f);
    }

    protected int defaultTagButtonHorizontalMargin() {
        return GlobalResource.getPxInt(8.f);
    }

    /**
     * Passes null attributes to init. Because init calls overridable methods inside this
     * constructor, subclass overrides of getContentTagButtonClass or the margin methods run before
     * the subclass's own field initializers.
     */
    public ContentTagListLayout(Context context, ArrayList<T> tags) {
        super(context);
        init(context, tags, null);
    }

    /**
     * Looks up a constructor whose parameter types are exactly (Context, PresetTagItem) and
     * invokes it. A constructor declaring a narrower item type does not match. Any exception is
     * printed and null is returned.
     */
    public ContentTagButton getContentTagButton(Context context, PresetTagItem tagItem) {
        Class contentTagButtonClass = getContentTagButtonClass();
        Class[] constructor = new Class[2];
        constructor[0] = Context.class;
        constructor[1] = PresetTagItem.class;

        Object object = null;

        try {
            object = contentTagButtonClass.getDeclaredConstructor(constructor).newInstance(context, tagItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (ContentTagButton) object;
    }

    public Class getContentTagButtonClass() {
        return ContentTagButton.class;
    }

    protected void init(Context context, ArrayList<T> tags, AttributeSet attrs) {
        if (getId() == -1) {
            setId(View.generateViewId());
        }

        initScrollView(context);
        initContents(context, tags);
    }

    protected void initScrollView(Context context) {
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(layoutParams);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView);

        mContentLayout = new FrameLayout(context);
        mContentLayout.setId(View.generateViewId());

        LayoutParams contentLayoutLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(contentLayoutLayoutParams);
        mContentLayout.setPadding(defaultTagLayoutHorizontalMargin(), 0, defaultTagLayoutHorizontalMargin(), 0);
        mScrollView.addView(mContentLayout);
    }

    protected void initContents(Context context, ArrayList<T> tags) {
        tagButtons = new ArrayList<>();

        // Running x offset, relative to the content padding. Example: button widths 100 and 80
        // with an 8 px gap give left margins 0 and 108, and a third button would start at 196.
        int buttonOriginX = 0;

        for (T tagItem : tags) {
            ContentTagButton contentTagButton = ContentTagListLayout.this.getContentTagButton(context, tagItem);
            contentTagButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notifies and scrolls; the selection is not changed here, so
                    // click-to-select must be done from the listener through setSelectedTagButton.
                    // With no listener set, a click does not scroll either.
                    if (mTagClickListener != null&& v instanceof ContentTagButton) {
                        ContentTagButton contentTagButton = (ContentTagButton) v;
                        mTagClickListener.onTagClick(contentTagButton, contentTagButton.getTagItem());
                        mScrollView.scrollToCenter(v);
                    }
                }
            });

            // The button reports its own size before layout, and the layout params pin it to that
            // size.
            Size tagButtonSize = contentTagButton.getMeasureSize();
            LayoutParams buttonLayoutParam = new LayoutParams(tagButtonSize.getWidth(), tagButtonSize.getHeight());
            buttonLayoutParam.setMargins(buttonOriginX, 0, 0, 0);
            buttonLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            contentTagButton.setLayoutParams(buttonLayoutParam);

            mContentLayout.addView(contentTagButton);

            buttonOriginX += tagButtonSize.getWidth() + defaultTagButtonHorizontalMargin();
            tagButtons.add(contentTagButton);
        }
    }

    public ContentTagButton getSelectedTagButton() {
        return selectedTagButton;
    }

    /**
     * Indices at or beyond the list size are ignored, as is a call before initContents has filled
     * the list.
     */
    public void setSelectedTagButton(int tagButtonIndex) {
        if (tagButtons != null && tagButtonIndex < tagButtons.size()) {
            setSelectedTagButton(tagButtons.get(tagButtonIndex));
        }
    }

    /**
     * Clears the previous selection first. Passing null leaves nothing selected, and passing the
     * already selected button leaves it selected.
     */
    public void setSelectedTagButton(ContentTagButton tagButton) {
        if (selectedTagButton != null) {
            selectedTagButton.setSelected(false);
        }

        selectedTagButton = tagButton;

        if (tagButton != null) {
            tagButton.setSelected(true);
        }
    }

    public ContentTagButton getTagButton(int tagButtonIndex) {
        return tagButtons.get(tagButtonIndex);
    }

    public void setTagClickListener(OnTagClickListener tagClickListener) {
        this.mTagClickListener = tagClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(ContentTagButton contentTagButton, PresetTagItem tagItem);
    }
}
