/*
 * Shows the font presets of one group as a RecyclerView list, where each row shows the preset name
 * in its own typeface, or a thumbnail for download-type presets, plus a download icon and a
 * rotating progress image. Selection is kept as a single adapter position. It starts at -1 and is
 * set on the first bind whose item name matches the recent preset read at construction. A row tap
 * goes from the row view to the holder's listener, which onBindViewHolder sets to a new listener
 * on every bind. That listener records the position, starts the download animation for
 * undownloaded presets, then calls the external OnItemClickListener.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetGroup;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.ui.text.SingleLineTextView;

public class LetterTextEditFontItemAdapter extends RecyclerView.Adapter<LetterTextEditFontItemAdapter.ViewHolder>
{
    private FontPresetGroup mRecommendGroup;
    public OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * -1 means no selection is known yet; while it stays -1, each bind compares names with
     * mSelectedFontPreset. Once a bind, a click or setSelectedPosition sets it, the name matching
     * stops.
     */
    private int mSelectedPosition;
    /**
     * May be null, in which case no row is selected at startup.
     */
    private FontPresetItem mSelectedFontPreset;

    public LetterTextEditFontItemAdapter(Context context, FontPresetGroup fontPresetRecommendListData)
    {
        mContext = context;
        mRecommendGroup = fontPresetRecommendListData;
        
        mSelectedPosition = -1;
        mSelectedFontPreset = FontPresetData.data().getRecentPresetItem();
    }

    public interface OnItemClickListener
    {
        void onItemClick(ViewHolder viewHolder, FontPresetItem presetItem, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public interface OnFontPresetItemClickListener
        {
            void onClickPresetItem(ViewHolder holder, FontPresetItem presetItem, int position);
        }

        /**
         * Null until setPresetItem runs, so a tap on a holder that was never bound passes a null
         * item.
         */
        private FontPresetItem mPresetItem;

        private SingleLineTextView mFontTextView;
        
        private ImageView mFontImageView;
        private ImageView mDownloadFromServerImageView;
        private ImageView mDownloadingImageView;
        private Animation mDownloadAnimation;
        /**
         * Repeat count defined by the animation resource, kept because stopDownloadAnimation
         * overwrites it with 0.
         */
        private int mDownloadRepeatCount;
        
        private OnFontPresetItemClickListener mClickListener;

        public ViewHolder(View view)
        {
            super(view);

            mFontTextView = (SingleLineTextView) view.findViewById(R.id.av_letter_text_edit_font_item_text_view);
            mFontImageView = (ImageView) view.findViewById(R.id.av_letter_text_edit_font_image_view);
            mDownloadFromServerImageView = (ImageView) view.findViewById(R.id.av_letter_text_edit_font_download_from_server_image_view);
            mDownloadingImageView = (ImageView) view.findViewById(R.id.av_letter_text_edit_font_downloading_image_view);
            
            // Loaded once per holder and reused for every start and stop, so startDownloadAnimation
            // restores the repeat count that stopDownloadAnimation clears.
            mDownloadAnimation = AnimationUtils.loadAnimation(GlobalContext.context(), R.anim.av_letter_text_edit_content_font_downloading_image_rotate);
            mDownloadRepeatCount = mDownloadAnimation.getRepeatCount();
            
            // Inside the anonymous listener, this refers to the listener, so the holder is
            // captured here.
            final ViewHolder holder = this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // has no current adapter position; that value then reaches
                        // mSelectedPosition and turns name matching back on.
                        mClickListener.onClickPresetItem(holder, mPresetItem, getAdapterPosition());
                    }
                }
            });
        }

        protected int getDefaultFontColor()
        {
            return GlobalResource.getColor("av_letter_text_edit_font_default_font_text_list");
        }

        protected int getSelectedFontColor()
        {
            return GlobalResource.getColor("av_letter_text_edit_font_selected_font_text_color");
        }

        protected void refreshFontTypeface()
        {
            mFontTextView.setText(mPresetItem.getDisplayName());
            mFontTextView.setTypeface(mPresetItem.getTypeface(GlobalContext.context().getAssets()));
            // Turning off font padding keeps fonts with tall ascent or descent metrics from
            // shifting the text vertically inside the row.
            mFontTextView.setIncludeFontPadding(false);
        }
        
        /**
         * Hides the downloading image for every item, so a recycled holder never shows the spinner
         * of the row it showed before.
         */
        protected void refreshDownloadIcon()
        {
            if (!mPresetItem.isDownloaded()) {
                mDownloadFromServerImageView.setBackground(getDownloadImageDrawable());
                mDownloadFromServerImageView.setVisibility(View.VISIBLE);
                mDownloadingImageView.setVisibility(View.GONE);
            } else {
                mDownloadFromServerImageView.setVisibility(View.GONE);
                mDownloadingImageView.setVisibility(View.GONE);
            }
        }
        
        /**
         * Download-type presets swap the text for a thumbnail image. The text branch clears the
         * image so a recycled holder drops its old thumbnail.
         */
        protected void refreshContentView()
        {
            if (mPresetItem.isDownloadType()) {
                mFontTextView.setVisibility(View.GONE);
                mFontImageView.setVisibility(View.VISIBLE);
                
                if (mPresetItem.getThumbnailName() != null) {
                    mFontImageView.setImageDrawable(GlobalResource.getDrawable(mPresetItem.getThumbnailName()));
                    mFontImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                mFontTextView.setVisibility(View.VISIBLE);
                mFontImageView.setVisibility(View.GONE);
                mFontImageView.setImageDrawable(null);
            }
        }
        
        private Drawable getDownloadImageDrawable()
        {
            return GlobalResource.getDrawable("av_letter_text_font_download");
        }

        
        // -------------------------------------
        //  For View
        // -------------------------------------

        // 'Setter' statements.
        
        public void setClickListener(OnFontPresetItemClickListener listener)
        {
            mClickListener = listener;
        }
        
        /**
         * The field must be assigned first, because all three refresh methods read mPresetItem.
         */
        public void setPresetItem(FontPresetItem fontPresetItem)
        {
            mPresetItem = fontPresetItem;
            refreshFontTypeface();
            refreshDownloadIcon();
            refreshContentView();
        }

        public void setSelected(boolean selected)
        {
            if (selected) {
                mFontTextView.setTextColor(getSelectedFontColor());
                // SRC_IN keeps the thumbnail's alpha shape and fills it with the selected color.
                mFontImageView.setColorFilter(getSelectedFontColor(), PorterDuff.Mode.SRC_IN);
            } else {
                mFontTextView.setTextColor(getDefaultFontColor());
                mFontImageView.clearColorFilter();
            }
        }

        public void showDownloadFromServerImageView()
        {
            mDownloadFromServerImageView.setBackground(getDownloadImageDrawable());
            mDownloadFromServerImageView.setVisibility(View.VISIBLE);
        }

        public void startDownloadAnimation()
        {
            // A linear interpolator gives a constant rotation speed with no easing at each repeat.
            mDownloadAnimation.setInterpolator(new LinearInterpolator(GlobalContext.context(), null));
            mDownloadAnimation.setRepeatCount(mDownloadRepeatCount);

            mDownloadingImageView.setVisibility(View.VISIBLE);
            mDownloadingImageView.startAnimation(mDownloadAnimation);
        }

        public void stopDownloadAnimation()
        {
            // A repeat count of 0 ends any cycle still running, and the next start restores the
            // saved count.
            mDownloadAnimation.setRepeatCount(0);

            mDownloadingImageView.setAnimation(null);
            mDownloadingImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public LetterTextEditFontItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.av_letter_text_edit_content_font_item_layout, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        FontPresetItem fontPresetItem = mRecommendGroup.getItem(position);
        viewHolder.setPresetItem(fontPresetItem);

        // Example: the recent preset matches the item at position 3. Binding rows 0 to 2 leaves
        // the value at -1, and binding row 3 sets it to 3.
        if (mSelectedPosition == -1) {
            if (mSelectedFontPreset != null && mSelectedFontPreset.getName().equals(fontPresetItem.getName())) {
                mSelectedPosition = position;
            }
        }

        // Holders are recycled, so the highlight is cleared before it is applied only to the
        // selected position.
        viewHolder.setSelected(false);
        
        if (mSelectedPosition == position) {
            viewHolder.setSelected(true);
        }

        // Replaced on each bind so the click handler uses this holder and this adapter's state.
        viewHolder.setClickListener(new ViewHolder.OnFontPresetItemClickListener() {
            @Override
            public void onClickPresetItem(ViewHolder holder, FontPresetItem presetItem, int position) {
                // No notify call is made here, so the previously highlighted row stays highlighted
                // until it is rebound or the caller refreshes the list.
                mSelectedPosition = position;

                // Swaps the download icon for the spinning image. Stopping the animation is left
                // to whoever handles the download result through the holder.
                if (!presetItem.isDownloaded()) {
                    viewHolder.mDownloadFromServerImageView.setVisibility(View.GONE);
                    viewHolder.startDownloadAnimation();
                }

                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(holder, presetItem, position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mRecommendGroup.getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setSelectedPosition(int position)
    {
        // Sets the position only and does not redraw any row, so the caller must notify the
        // adapter for the highlight to move.
        mSelectedPosition = position;
    }

    public int getSelectedPosition()
    {
        return mSelectedPosition;
    }

    public boolean availablePosition(int position)
    {
        // Checks a position against the group's current count. With 5 items, 0 to 4 pass, and -1
        // or 5 fail.
        return (position >= 0 && position < getItemCount());
    }
}
