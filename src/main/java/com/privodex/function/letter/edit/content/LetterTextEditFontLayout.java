/*
 * A font and spacing editor panel for a letter text. It lists the recommended font group in a
 * vertical RecyclerView and shows three seek bars for item spacing, line spacing and strength;
 * these views are found by id in onFinishInflate, so every lifecycle callback relies on inflation
 * having run first. Tapping a font centres its row and remembers it as the current pick. If the
 * font has a cache key that is not cached yet, it is downloaded first, and then it is pushed to
 * mManager.editOptionMap under "font-item". Seek bar moves and resets go to the same manager as
 * per-bar option edits, and confirming writes the picked font into font history.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetGroup;
import com.privodex.preset.font.FontPresetHistoryData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.SeekBar;
import com.privodex.util.UIUtil;

import java.net.URL;

public class LetterTextEditFontLayout extends LetterTextEditContentLayout {
    
    /**
     * Besides feeding history on confirm, this field is what a finished download compares against,
     * so a download for a font the user has since tapped away from is not applied.
     */
    FontPresetItem mCurrentPresetItem;
    /**
     * Built in onFinishInflate over mRecommendGroup, so adapter positions are indexes into that
     * group's item list.
     */
    LetterTextEditFontItemAdapter mFontListAdapter;
    
    private SeekBar mItemSpacingSeekBar;
    private SeekBar mLineSpacingSeekBar;
    private SeekBar mStrengthSeekBar;
    
    private RecyclerView mFontListRecyclerView;
    /**
     * Loaded in init from the constructor, before inflation finishes, so it is ready when
     * onFinishInflate builds the adapter from it.
     */
    private FontPresetGroup mRecommendGroup;

    public LetterTextEditFontLayout(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public LetterTextEditFontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LetterTextEditFontLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    /**
     * Each constructor funnels here. Child views do not exist yet, so only non-view state is
     * prepared.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mRecommendGroup = FontPresetData.data().getRecommendGroup();
    }
    
    // Override Method

    @Override
    public void onCategoryEditInit(LetterText text, Time time) {
        super.onCategoryEditInit(text, time);

        // Look for the font and set focus to the font
        FontPresetItem presetItem = FontPresetData.data().getItem(text.getValue().getFontName());
        // index is -1 when the text's font is not among the recommended items, and that value is
        // passed on unchanged to the adapter and the scroll call.
        int index = mRecommendGroup.getItems().indexOf(presetItem);

        mFontListAdapter.setSelectedPosition(index);
        // A full refresh makes every row rebind against the new selected position, not just the
        // newly selected one.
        mFontListAdapter.notifyDataSetChanged();
        mFontListRecyclerView.scrollToPosition(index);

        // The bars are loaded from the text's stored values so that the next drag starts from what
        // the text already has.
        mItemSpacingSeekBar.setValue(text.getValue().getItemSpacing());
        mLineSpacingSeekBar.setValue(text.getValue().getLineSpacing());
        mStrengthSeekBar.setValue(text.getValue().getStrength());
    }

    @Override
    public void onCategoryEditStart() {
        super.onCategoryEditStart();

        mManager.playOptionMap(Time.invalid());
        mManager.setEditingTextAnimationEnable(false);
    }

    @Override
    public void onCategoryEditCancel() {
        super.onCategoryEditCancel();

        // Dropping the pick means a cancelled session never reaches saveFontHistoryData.
        mCurrentPresetItem = null;
    }

    @Override
    public void onCategoryEditConfirm() {
        super.onCategoryEditConfirm();

        // Records the last tapped font in history. Null until a font has been tapped, and cleared
        // again after each confirm or cancel.
        if (mCurrentPresetItem != null) {
            saveFontHistoryData(mCurrentPresetItem);
        }
        mCurrentPresetItem = null;

        // After confirming, the list returns to its first row and the selection moves to position
        // 0, ready for the next session.
        mFontListRecyclerView.smoothScrollToPosition(0);
        mFontListAdapter.setSelectedPosition(0);
    }

    @Override
    public void setEditing(boolean editing) {
        super.setEditing(editing);

        // Each time editing turns on, the rows are refreshed and the bars are reloaded from
        // mManager's current editing text, not from the text given to onCategoryEditInit.
        if (editing == true) {
            mFontListAdapter.notifyDataSetChanged();
            mItemSpacingSeekBar.setValue(mManager.getEditingText().getValue().getItemSpacing());
            mLineSpacingSeekBar.setValue(mManager.getEditingText().getValue().getLineSpacing());
            mStrengthSeekBar.setValue(mManager.getEditingText().getValue().getStrength());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child with an id is visited once, and a match assigns and configures the field. A
        // view not in the layout leaves its field null.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {

                if (id == R.id.av_letter_text_edit_font_seek_bar_item_spacing) {
                    mItemSpacingSeekBar = (SeekBar) view;
                    mItemSpacingSeekBar.setThumb(getKerningSeekBarThumb());
                    // The limits are minimum, maximum and base, taken from the LetterTextValue
                    // defaults, so values later set from a text fall in the same range.
                    mItemSpacingSeekBar.changeLimits(
                            LetterTextValue.defaultItemSpacingMinimum(),
                            LetterTextValue.defaultItemSpacingMaximum(),
                            LetterTextValue.defaultItemSpacingBase());
                    mItemSpacingSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    // All three bars share one listener, which tells them apart by object
                    // identity.
                    mItemSpacingSeekBar.setOnEventListener(seekBarEventListener);
                } else if (id == R.id.av_letter_text_edit_font_seek_bar_line_spacing) {
                    mLineSpacingSeekBar = (SeekBar)view;
                    mLineSpacingSeekBar.changeLimits(
                            LetterTextValue.defaultLineSpacingMinimum(),
                            LetterTextValue.defaultLineSpacingMaximum(),
                            LetterTextValue.defaultLineSpacingBase());
                    mLineSpacingSeekBar.setThumb(getSpacingSeekBarThumb());
                    mLineSpacingSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    mLineSpacingSeekBar.setOnEventListener(seekBarEventListener);
                } else if (id == R.id.av_letter_text_edit_font_seek_bar_text_opacity) {
                    mStrengthSeekBar = (SeekBar)view;
                    mStrengthSeekBar.changeLimits(
                            LetterTextValue.defaultStrengthMinimum(),
                            LetterTextValue.defaultStrengthMaximum(),
                            LetterTextValue.defaultStrengthBase());
                    mStrengthSeekBar.setThumb(getOpacitySeekBarThumb());
                    mStrengthSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    mStrengthSeekBar.setOnEventListener(seekBarEventListener);
                }

                if (id == R.id.av_letter_text_edit_font_recycler_view) {
                    mFontListRecyclerView = (RecyclerView)view;
                   // LinearLayoutManager with only a context lays rows out vertically, which
                   // scrollToCenter's vertical offset depends on.
                   LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                   mFontListRecyclerView.setLayoutManager(layoutManager);

                   mFontListAdapter = new LetterTextEditFontItemAdapter(getContext(), mRecommendGroup);
                   // The click listener is a field initialised at construction, so it is already
                   // set when inflation reaches this point.
                   mFontListAdapter.setOnItemClickListener(mOnItemClickListener);
                   mFontListRecyclerView.setAdapter(mFontListAdapter);
                }
            }
        });
    }

    // Event Listener

    protected LetterTextEditFontItemAdapter.OnItemClickListener mOnItemClickListener = new LetterTextEditFontItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final LetterTextEditFontItemAdapter.ViewHolder holder, final FontPresetItem item, int position) {

            // The row is centred before anything else, whether or not a download follows.
            scrollToCenter(holder.itemView);

            // The pick is set before any download starts, so the completion callback can check it
            // is still current.
            mCurrentPresetItem = item;

            try {
                // An exception from building the URL or starting the request lands in the catch
                // below; in that case the pick stays set and nothing is applied.
                URL url = WebFeature.cacheURL(item.getSubPath());
                String cacheKey = item.getCacheKey();

                // A null cache key means the font needs no download and is applied at once. A key
                // that is already cached is applied at once as well. Only an uncached key leads to
                // the connectivity check and the download.
                if (cacheKey != null) {

                    if (WebCache.existCacheKey(cacheKey) == false) {

                        if (GlobalFeature.isConnectedInternet(getContext()) == false) {
                            showNotConnectedNetwork();
                            // Row UI changes are posted to the item view so they run from its UI
                            // message queue. Offline, the spinner stops and the download icon is
                            // shown again.
                            holder.itemView.post(() -> {
                                holder.stopDownloadAnimation();
                                holder.showDownloadFromServerImageView();
                            });
                            return;
                        }

                        WebCache.requestDownloadCache(url, cacheKey, new WebCache.WebCacheRequestListener() {
                            @Override
                            public void webCacheRequestProgress(String cacheKey, double progress) {}

                            @Override
                            public void webCacheRequestCompleted(String imagePath, String cacheKey) {
                                // The row is always updated, but the font is applied only if the
                                // current pick's cache key equals the downloaded one. For example,
                                // tap A, then tap B before A finishes: A's completion sees B's
                                // key, so A is not selected.
                                holder.itemView.post(() -> {
                                    holder.stopDownloadAnimation();
                                    holder.setSelected(true);

                                    mFontListAdapter.notifyDataSetChanged();

                                    // Does the selected font and downloaded font match?
                                    if(mCurrentPresetItem != null && mCurrentPresetItem.getCacheKey() != null && cacheKey != null){
                                        if (mCurrentPresetItem.getCacheKey().equals(cacheKey)) {
                                            selectFontPresetItem(item);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void webCacheRequestFailed(URL urlPath, String cacheKey, Exception exception) {
                                // The failed key's cache directory is removed. The pick is cleared
                                // only if it is still this same item, so a later tap made during
                                // the download is kept.
                                WebCache.deleteCacheDirectory(cacheKey);

                                holder.itemView.post(() -> {
                                    if (mCurrentPresetItem == item) {
                                        mCurrentPresetItem = null;
                                    }
                                });

                                // The dialog's OK, or a back cancel, restores the row's download
                                // icon.
                                showDownloadFailDialog(holder);
                            }
                        });
                    } else {
                        holder.setSelected(true);
                        mFontListAdapter.notifyDataSetChanged();
                        selectFontPresetItem(item);
                    }
                } else {
                    holder.setSelected(true);
                    mFontListAdapter.notifyDataSetChanged();
                    selectFontPresetItem(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int intValue, boolean done) {
            if (seekBar == mItemSpacingSeekBar) {
                // Live changes carry done under "last" plus the bar's touch event type under a
                // per-bar key.
                mManager.editOptionMap("item-spacing", progress, "last", done, "item_spacing_seek_bar_event_type", seekBar.getTouchEventType());
            } else if (seekBar == mLineSpacingSeekBar) {
                mManager.editOptionMap("line-spacing", progress, "last", done, "line_spacing_seek_bar_event_type", seekBar.getTouchEventType());
            } else if (seekBar == mStrengthSeekBar) {
                mManager.editOptionMap("strength", progress, "last", done, "strength_seek_bar_event_type", seekBar.getTouchEventType());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {}

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // The bar is reset first, then its default value is sent with a RESET event type. No
            // "last" flag is passed on this path.
            seekBar.resetSeekBarValue();

            if (seekBar == mItemSpacingSeekBar) {
                mManager.editOptionMap("item-spacing", seekBar.getDefaultValue(), "item_spacing_seek_bar_event_type", SeekBar.TouchEventType.RESET);
            } else if (seekBar == mLineSpacingSeekBar) {
                mManager.editOptionMap("line-spacing", seekBar.getDefaultValue(), "line_spacing_seek_bar_event_type", SeekBar.TouchEventType.RESET);
            } else if (seekBar == mStrengthSeekBar) {
                mManager.editOptionMap("strength", seekBar.getDefaultValue(), "strength_seek_bar_event_type", SeekBar.TouchEventType.RESET);
            }
        }
    };

    // Method

    protected Drawable getKerningSeekBarThumb() {
        return GlobalResource.getDrawable("av_bar_but_spacing");
    }

    protected Drawable getOpacitySeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_off");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSpacingSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_spacing_line");
    }
    
    public void onFontItemClick(FontPresetItem fontPresetItem) {
        // A null item still sends an empty OptionMap to the manager rather than skipping the edit.
        OptionMap optionMap = new OptionMap();

        if (fontPresetItem != null) {
            optionMap.put("font-item", fontPresetItem);
        }

        mManager.editOptionMap(optionMap);
    }

    public void saveFontHistoryData(FontPresetItem item) {
        FontPresetHistoryData fontPresetHistoryData = FontPresetData.data().getHistoryData();

        // Nothing is recorded when history data is unavailable. A null item is only reported
        // through Log.ast.
        if (fontPresetHistoryData != null) {
            if (item != null) {
                fontPresetHistoryData.addPresetName(item.getName());
            } else {
                Log.ast("FontPresetItem is a null object");
            }
        }
    }

    public void scrollToCenter(View itemView) {
        // Example: a 1000px list and a 100px row whose top is at 700 give listTopSpace 450 and
        // scroll 250, moving the row's top to 450. A row above the centre gives a negative scroll,
        // which moves the list back.
        int recyclerViewHeight =  mFontListRecyclerView.getHeight();

        int viewTopMargin = itemView.getTop();                              // View의 상단 여백
        int viewHeight = itemView.getHeight();                              // View의 높이
        int listTopSpace = (recyclerViewHeight - viewHeight) / 2;         // 리스트 화면 상단에서 View의 위치에 있어야하는 여백
        int scroll = viewTopMargin - listTopSpace;                          // 해당 View가 화면에 중심에 위치하기 위해 변환되어야 하는 수치

        // The scroll runs for 350 ms with the app's current interpolator.
        mFontListRecyclerView.smoothScrollBy(0, scroll, GlobalAnimator.getCurrentInterpolator(), 350);
    }
    
    public void selectFontPresetItem(FontPresetItem item) {
        // Selecting a preset currently means sending it as a font-item edit.
        onFontItemClick(item);
    }

    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, Runnable positiveRunnable, Runnable negativeRunnable) {
        // isCapitalize is passed as true, so the dialog is shown at once with non-capitalised
        // buttons.
        createDialog(context, title, message, true, positiveText, negativeText, positiveRunnable, negativeRunnable);
    }

    public static AlertDialog.Builder createDialog(Context context, CharSequence title, CharSequence message, boolean isCapitalize, CharSequence positiveText, CharSequence negativeText, Runnable positiveRunnable, Runnable negativeRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveText != null || positiveRunnable != null) {
            // The positive button appears when either its text or its action is given; its label
            // falls back to the "ok" string. Tapping it runs the action and then dismisses.
            builder.setPositiveButton(positiveText != null ? positiveText : GlobalResource.getString("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            // With no negative button, backing out of the dialog also runs the positive action, so
            // that action runs however the dialog is left.
            if (negativeText == null && negativeRunnable == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }

        if (negativeText != null || negativeRunnable != null) {
            // The negative button follows the same rule, with the "cancel" string as the fallback
            // label.
            builder.setNegativeButton(negativeText != null ? negativeText : GlobalResource.getString("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            // A cancel listener is set here only when there is a negative action. This block runs
            // only when the positive block above did not set one.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }

        builder.create();

        // When isCapitalize is false the builder is returned unshown, and the caller must show it.
        if (isCapitalize) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    public static void showCapitalizedDialog(AlertDialog.Builder builder){
        if(builder != null){
            // builder.show() creates and displays the dialog; the button changes need that shown
            // dialog.
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            // Touching outside does not close the dialog, but the back key still cancels it and
            // triggers any cancel listener.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    final void showNotConnectedNetwork() {
        // The offline notice uses the same "iap_error_message" text as the download failure
        // dialog.
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null);
    }

    protected void showDownloadFailDialog(LetterTextEditFontItemAdapter.ViewHolder fontListViewHolder) {
        // The dialog is built through AppThread.runAsyncOnMain. It has only a positive action, so
        // createDialog also runs that action on a back cancel.
        AppThread.runAsyncOnMain(() -> {
            showDialog(getContext(), null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null, () -> {
                // Restoring the row is posted to its item view, stopping the spinner and showing
                // the download icon so the font can be tapped again.
                fontListViewHolder.itemView.post(() -> {
                    fontListViewHolder.stopDownloadAnimation();
                    fontListViewHolder.showDownloadFromServerImageView();
                });
            }, null);
        });
    }
}
