/*
 * Builds and drives the top toolbar of an image editor: a translucent background, a back button, a
 * share/confirm button, an optional no-ad button, a progress strip, and either undo/redo buttons
 * or a history badge with a title. The constructor picks the view set from ViewStyle, and
 * addViewsToView then attaches every view to a caller's parent in a fixed z-order. The shownViews
 * and shownProgressView flags are the shared state behind the refresh animators and holders, which
 * compute each view's target translation and alpha from them and from CoordController's menu
 * animation type. Callers flip the flags first and then request refresh animators; refreshSubviews
 * syncs button state with ActionInfoManager's undo, redo and action counts.
 */
package com.privodex.aimg.edit.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.ui.badge.BadgeButton;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.text.TextAutoResizeLayout;

import java.util.ArrayList;
import java.util.List;

public class TopMenuBar {

    private static final String TAG = "TopMenuBar";

    /**
     * Each value except RESET reaches listeners through a view tag read in buttonClick; RESET is
     * only sent by resetButtonClick.
     */
    public enum ButtonType {
        BACK, UNDO, REDO, RESET, HISTORY, SHARE, NO_AD
    }

    /**
     * Receives the bar itself along with the button type, so one listener can serve several bars.
     */
    public interface OnTopButtonListener {
        void onTopButtonClick(TopMenuBar topMenuBar, ButtonType type);
    }

    /**
     * The two UNDO_REDO styles create undo and redo buttons and differ only in the share button's
     * icon; HISTORY_SHARE instead creates the history badge and title label.
     */
    public enum ViewStyle {
        UNDO_REDO_OK, UNDO_REDO_SHARE, HISTORY_SHARE
    }

    /* Views */
    private GlassBackgroundLayout backgroundView;
    /**
     * Always created; the undo, redo, history and title fields stay null unless viewStyle asks for
     * them, which is why later code null-checks them.
     */
    private ImageView backButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private BadgeButton historyButton;
    private TextAutoResizeLayout titleLabel;
    private ImageView shareButton;
    private ImageView noAdButton;

    /**
     * Public so callers can set progress directly; its maximum is fixed at 100 in init.
     */
    public ProgressBar progressBar;
    public RelativeLayout progressLayout;

    /**
     * Left for callers to hold a running progress animation; nothing in this class starts or
     * cancels it.
     */
    public Animator progressBarAnimator = null;

    /* Listener */
    private OnTopButtonListener topButtonListener;

    /* Values */
    private boolean shownViews;
    /**
     * Starts false, so a fresh bar lays out with the progress strip tucked above the top edge
     * until a caller sets it and refreshes.
     */
    private boolean shownProgressView;

    /**
     * Fixed at construction; refreshSubviews branches on it to know which optional views exist.
     */
    private ViewStyle viewStyle;

    /* init */
    public TopMenuBar(Context context, ViewStyle viewStyle) {
        // Every view is built here, so the bar is complete before addViewsToView is called.
        init(context, viewStyle);
    }

    /**
     * The share and no-ad buttons, the back button and the progress strip are made for every
     * style; the style branch then adds the optional views and picks the share icon. shownViews is
     * set true only at the very end.
     */
    private void init(Context context, ViewStyle viewStyle) {

        this.viewStyle = viewStyle;

        /* views frames */
        ConstraintLayout.LayoutParams backgroundFrame = ConstraintLayoutHelper.getParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopMenuBarHeight() + getProgressLayoutHeight());

        // The undo and redo frames share the button size; their position comes from the setX/setY
        // offsets further down, not from a parent constraint.
        ConstraintLayout.LayoutParams backButtonFrame = ConstraintLayoutHelper.getParams(getButtonWidth(), getButtonHeight());

        ConstraintLayout.LayoutParams undoButtonFrame = ConstraintLayoutHelper.getParams(getButtonWidth(), getButtonHeight());

        ConstraintLayout.LayoutParams redoButtonFrame = ConstraintLayoutHelper.getParams(getButtonWidth(), getButtonHeight());

        // The history and title frames use parent-side params, so they are pinned by a side rule
        // instead of being offset by hand.
        ConstraintLayout.LayoutParams historyButtonFrame = ConstraintLayoutHelper.getParentSideParams(getButtonWidth(), getButtonHeight(), 4113);

        ConstraintLayout.LayoutParams titleLabelFrame = ConstraintLayoutHelper.getParentSideParams(getTitleWidth(), getTitleHeight(), 4112);

        ConstraintLayout.LayoutParams shareButtonFrame = ConstraintLayoutHelper.getParentSideParams(getButtonWidth(), getButtonHeight(), 4097);

        // Takes the same side rule as shareButtonFrame; the right margin given just below is what
        // sets it apart from the share button.
        ConstraintLayout.LayoutParams noAdFrame = ConstraintLayoutHelper.getParentSideParams(getButtonWidth(), getButtonHeight(), 4097);

        /* backgroundView */
        backgroundView = new GlassBackgroundLayout(context);
        // The background is one bar height plus one progress strip height tall, so the strip area
        // can be shown or hidden by shifting the background vertically.
        backgroundView.setLayoutParams(backgroundFrame);

        /* backButton */
        backButton = new ImageView(context);
        backButton.setLayoutParams(backButtonFrame);
        // The tag is what buttonClick reports, so each clickable view must carry its own
        // ButtonType.
        backButton.setTag(ButtonType.BACK);
        backButton.setImageDrawable(GlobalResource.getDrawable("top_edit_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(view);
            }
        });

        /* shareButton */
        shareButton = new ImageView(context);
        shareButton.setLayoutParams(shareButtonFrame);
        shareButton.setTag(ButtonType.SHARE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(view);
            }
        });

        /* noAdButton */
        noAdFrame.rightMargin = getButtonWidth();
        // With a right margin of one button width and the same side rule as the share button, the
        // no-ad button sits one button slot inward of the share button.
        noAdButton = new ImageView(context);
        noAdButton.setLayoutParams(noAdFrame);
        noAdButton.setTag(ButtonType.NO_AD);
        noAdButton.setImageDrawable(GlobalResource.getDrawable("top_ad_default"));
        noAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(view);
            }
        });

        /* progress */
        final int progressPadding = getProgressPaddingHeight();
        // The strip is as wide as the parent and getPxInt(16) tall; the bar inside it is only
        // getPxInt(3) tall and centered by the layout's gravity.
        ConstraintLayout.LayoutParams progressFrame = ConstraintLayoutHelper.getParams(ViewGroup.LayoutParams.MATCH_PARENT, getProgressLayoutHeight());
        progressLayout = new RelativeLayout(context);
        progressLayout.setLayoutParams(progressFrame);
        // Starts shifted up by the bar height; the refresh holders later move it to 0 or to minus
        // the strip height.
        progressLayout.setY(-getProgressBarHeight());
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setPadding(progressPadding, 0, progressPadding, 0);

        // The base layer is a transparent fill, so the track color comes only from the progress
        // bar's dark background set below.
        ShapeDrawable progressBarBase = new ShapeDrawable();
        progressBarBase.getPaint().setStyle(Paint.Style.FILL);
        progressBarBase.getPaint().setColor(Color.TRANSPARENT);
        ShapeDrawable progressBarProgress = new ShapeDrawable();
        progressBarProgress.getPaint().setStyle(Paint.Style.FILL);
        progressBarProgress.getPaint().setColor(Color.parseColor("#ffffff"));

        // Layer 0 is a ClipDrawable over a white fill that clips horizontally from the left by its
        // level, so the white part grows from the left edge as progress rises.
        Drawable[] progress = new Drawable[2];
        progress[0] = new ClipDrawable(progressBarProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progress[1] = progressBarBase;

        LayerDrawable layerDrawableForProgressBar = new LayerDrawable(progress);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getProgressBarHeight());
        // The horizontal style is required for a determinate bar that draws a progress drawable
        // rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setProgressDrawable(layerDrawableForProgressBar);
        // This dark background is the visible track under the clipped white fill.
        progressBar.setBackgroundColor(Color.parseColor("#333333"));
        progressLayout.addView(progressBar);

        // Undo and redo exist only for the two UNDO_REDO styles; any other style falls through to
        // the history branch.
        if (this.viewStyle == ViewStyle.UNDO_REDO_OK || this.viewStyle == ViewStyle.UNDO_REDO_SHARE) {

            /* undoButton */
            undoButton = new ImageView(context);
            undoButton.setLayoutParams(undoButtonFrame);
            // The fixed X and Y offsets nudge each image inside its button frame; redo is pushed
            // further left than undo.
            undoButton.setX(-GlobalResource.getPxInt(13f));
            undoButton.setY(GlobalResource.getPxInt(13f));
            undoButton.setTag(ButtonType.UNDO);
            undoButton.setImageDrawable(GlobalResource.getDrawable("top_undo_default"));
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClick(view);
                }
            });

            /* redoButton */
            redoButton = new ImageView(context);
            redoButton.setLayoutParams(redoButtonFrame);
            redoButton.setX(-GlobalResource.getPxInt(33f));
            redoButton.setY(GlobalResource.getPxInt(13f));
            redoButton.setTag(ButtonType.REDO);
            redoButton.setImageDrawable(GlobalResource.getDrawable("top_redo_default"));
            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClick(view);
                }
            });

            // UNDO_REDO_OK shows a confirm icon on the share button; UNDO_REDO_SHARE shows the
            // save icon used by HISTORY_SHARE too.
            if (this.viewStyle == ViewStyle.UNDO_REDO_OK) {
                shareButton.setImageDrawable(GlobalResource.getDrawable("top_edit_ok"));
            }
            else {
                shareButton.setImageDrawable(GlobalResource.getDrawable("top_save_default"));
            }

        }
        else {

            /* historyButton */
            historyButton = new BadgeButton(context);
            // The badge type and the undo icon are set on the badge's inner image view;
            // refreshSubviews later feeds it the count.
            historyButton.setLayoutParams(historyButtonFrame);
            historyButton.setBadgeType(BadgeButton.ButtonType.INNER_MOLDIV);
            historyButton.setTag(ButtonType.HISTORY);
            historyButton.imageView.setImageDrawable(GlobalResource.getDrawable("top_undo_default"));
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClick(view);
                }
            });

            /* titleLabel */
            titleLabel = new TextAutoResizeLayout(context);
            titleLabel.setLayoutParams(titleLabelFrame);
            // The text is nudged down by getPxInt(1); getRefreshViewValueHolders offsets the
            // title's target by the same amount.
            titleLabel.textView.setY(GlobalResource.getPxInt(1f));
            titleLabel.textView.setTextColor(Color.WHITE);
            titleLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            titleLabel.textView.setText(GlobalResource.getString("edit"));
            titleLabel.textView.setSingleLine(true);

            shareButton.setImageDrawable(GlobalResource.getDrawable("top_save_default"));
        }

        /* refresh */
        refreshSubviewsForNoAd();

        /* values */
        shownViews = true;
    }

    /**
     * Detaches every view this bar may own; the null entries for a style's absent views are
     * skipped by the helper below.
     */
    private void removeViewsFromParent() {
        removeViewsFromParent(backgroundView);
        removeViewsFromParent(backButton);
        removeViewsFromParent(undoButton);
        removeViewsFromParent(redoButton);
        removeViewsFromParent(historyButton);
        removeViewsFromParent(titleLabel);
        removeViewsFromParent(shareButton);
        removeViewsFromParent(noAdButton);
        removeViewsFromParent(progressLayout);
    }

    /**
     * Only removes from a ViewGroup parent, and a null or unattached view is a no-op, so calling
     * this more than once is harmless.
     */
    private void removeViewsFromParent(View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /* get */
    public GlassBackgroundLayout getBackgroundView() {
        return backgroundView;
    }

    /**
     * Sizes here are passed through GlobalResource.getPxInt so layout and animation targets use
     * the same unit.
     */
    private static int getButtonWidth() {
        return GlobalResource.getPxInt(42f);
    }

    private static int getButtonHeight() {
        return GlobalResource.getPxInt(46f);
    }

    private static int getTitleWidth() {
        return GlobalResource.getPxInt(200f);
    }

    private static int getTitleHeight() {
        return GlobalResource.getPxInt(25f);
    }

    /**
     * Public and static so other layouts can reserve the bar's height without an instance; the
     * progress strip height is not included.
     */
    public static int getTopMenuBarHeight() {
        return GlobalResource.getPxInt(48f);
    }

    private int getProgressLayoutHeight() {
        return GlobalResource.getPxInt(16f);
    }

    private int getProgressPaddingHeight() {
        return GlobalResource.getPxInt(5f);
    }

    private int getProgressBarHeight() {
        return GlobalResource.getPxInt(3f);
    }

    /* add */
    public void addViewsToView(ViewGroup parentView) {
        // Add order sets drawing order: the background goes first so it is beneath the buttons,
        // and the progress strip goes last so it draws above them.
        parentView.addView(backgroundView);

        parentView.addView(backButton);
        // Only the views that the style created are added; the null ones are skipped.
        if (undoButton != null) parentView.addView(undoButton);
        if (redoButton != null) parentView.addView(redoButton);
        if (historyButton != null) parentView.addView(historyButton);
        if (titleLabel != null) parentView.addView(titleLabel);
        parentView.addView(shareButton);
        parentView.addView(noAdButton);
        parentView.addView(progressLayout);

        /* animate */
        GlobalAnimator.animateViews(0f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {
                // The refresh holders skip any view with no parent, so this call must follow the
                // addView calls; it places the views at the targets for the current flags right
                // after attaching them.
                viewValuesHolders.addAll(getRefreshViewValueHolders());
            }
        });
    }

    /**
     * For each attached view, slides it down from getPxInt(25) above its current Y to that Y while
     * fading alpha to 1; the caller decides when and how to play the list.
     */
    public ArrayList<Animator> getEnterAnimators() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        // The same slide distance is used in getExitAnimators, so an exit followed by an enter
        // returns each view to where it started.
        final float animateDistence = GlobalResource.getPxInt(25f);

        /* backButton */
        if (backButton.getParent() != null) {
            float buttonValue = backButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* shareButton */
        if (shareButton.getParent() != null) {
            float buttonValue = shareButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* noAdButton */
        if (noAdButton.getParent() != null && noAdButton.getVisibility() != View.GONE) {
            // A GONE no-ad button is skipped, so no animator can bring back a button that
            // refreshSubviewsForNoAd has hidden.
            float buttonValue = noAdButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* undoButton */
        if (undoButton != null && undoButton.getParent() != null) {
            float buttonValue = undoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* redoButton */
        if (redoButton != null && redoButton.getParent() != null) {
            float buttonValue = redoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* historyButton */
        if (historyButton != null && historyButton.getParent() != null) {
            float buttonValue = historyButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.ALPHA, 1f));
        }

        /* titleLabel */
        if (titleLabel != null && titleLabel.getParent() != null) {
            float buttonValue = titleLabel.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.TRANSLATION_Y, buttonValue-animateDistence, buttonValue));
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.ALPHA, 1f));
        }

        return animatorList;
    }

    /**
     * Mirror of getEnterAnimators: each attached view moves from its current Y to getPxInt(25)
     * above it and fades to 0. The background and progress strip are left out of both lists.
     */
    public ArrayList<Animator> getExitAnimators() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        final float animateDistence = GlobalResource.getPxInt(25f);

        /* backButton */
        if (backButton.getParent() != null) {
            // The start value is read now, so the list must be built just before it is played, or
            // the slide begins from an outdated Y.
            float buttonValue = backButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* shareButton */
        if (shareButton.getParent() != null) {
            float buttonValue = shareButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* noAdButton */
        if (noAdButton.getParent() != null && noAdButton.getVisibility() != View.GONE) {
            float buttonValue = noAdButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* undoButton */
        if (undoButton != null && undoButton.getParent() != null) {
            float buttonValue = undoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* redoButton */
        if (redoButton != null && redoButton.getParent() != null) {
            float buttonValue = redoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* historyButton */
        if (historyButton != null && historyButton.getParent() != null) {
            float buttonValue = historyButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.ALPHA, 0f));
        }

        /* titleLabel */
        if (titleLabel != null && titleLabel.getParent() != null) {
            float buttonValue = titleLabel.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, buttonValue-animateDistence));
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.ALPHA, 0f));
        }

        return animatorList;
    }

    /**
     * Builds animators that move every attached view to the layout for the current shownViews and
     * shownProgressView flags, so set the flags before calling this.
     */
    public ArrayList<Animator> getRefreshAnimators() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        /* defs */
        final int backgroundSize = getTopMenuBarHeight()+getProgressLayoutHeight();

        // trailProgress is 0 when the strip is shown and minus the strip height when hidden, which
        // hides the strip's share of the background above the top edge.
        final int trailProgress = (shownProgressView == true) ? 0 : -getProgressLayoutHeight();
        // centerY is the vertical center the buttons aim for. Shown: getPxInt(25), plus the strip
        // height if the strip is shown. Hidden: getPxInt(25) in fade mode so only alpha changes,
        // else minus getPxInt(25), above the top. If getPxInt doubles its input, shown with the
        // strip gives 50 + 32 = 82, and a button's target is 82 - 92/2 = 36.
        final int centerY = (shownViews == true) ? GlobalResource.getPxInt(25f) + ((shownProgressView == true) ? getProgressLayoutHeight() : 0) :
                (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) ? GlobalResource.getPxInt(25f) : -GlobalResource.getPxInt(25f);

        /* method type */
        final CoordController.MenuAnimationType methodType = CoordController.menuAnimationType();

        /* backgroundView */
        if (backgroundView.getParent() != null) {
            if (shownViews == true) {
                // Shown with the strip puts the background at 0; shown without it moves the
                // background up by the strip height, leaving exactly the bar height on screen.
                if (shownProgressView == true) animatorList.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.TRANSLATION_Y, 0f));
                else animatorList.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.TRANSLATION_Y,  trailProgress));
                animatorList.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 1f));
            }
            else {
                // Hidden in push mode slides the background up by its full height, bar plus strip;
                // other modes only fade it.
                if (methodType == CoordController.MenuAnimationType.MenuAnimationTypePush) {
                    animatorList.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.TRANSLATION_Y, -backgroundSize));
                }
                animatorList.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 0f));
            }
        }

        /* buttonAlpha */
        float buttonAlpha = (methodType == CoordController.MenuAnimationType.MenuAnimationTypeFade) ? ((shownViews == true) ? 1f : 0f) : 1f;

        /* backButton */
        if (backButton.getParent() != null) {
            float buttonValue = backButton.getY();
            // The end value centers the button on centerY, so the same target works whether or not
            // the strip is shown.
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(getButtonHeight()/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(backButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* shareButton */
        if (shareButton.getParent() != null) {
            float buttonValue = shareButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(getButtonHeight()/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(shareButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* noAdButton */
        if (noAdButton.getParent() != null && noAdButton.getVisibility() != View.GONE) {
            float buttonValue = noAdButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(getButtonHeight()/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(noAdButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* undoButton */
        if (undoButton != null && undoButton.getParent() != null) {
            float buttonValue = undoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(getButtonHeight()/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(undoButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* redoButton */
        if (redoButton != null && redoButton.getParent() != null) {
            float buttonValue = redoButton.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(getButtonHeight()/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(redoButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* historyButton */
        if (historyButton != null && historyButton.getParent() != null) {
            float buttonValue = historyButton.getY();
            // The history and title views center on their own layout heights instead of the button
            // height, since their frames differ in size.
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(historyButton.getLayoutParams().height/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(historyButton, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* titleLabel */
        if (titleLabel != null && titleLabel.getParent() != null) {
            float buttonValue = titleLabel.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.TRANSLATION_Y, buttonValue, centerY-(titleLabel.getLayoutParams().height/2)));
            animatorList.add(GlobalAnimator.getObjectAnimator(titleLabel, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        /* progressLayout */
        if (progressLayout.getParent() != null) {
            // The strip follows trailProgress and takes the buttons' alpha, so in fade mode it
            // fades with them and otherwise stays opaque while it slides.
            float progressValue = progressLayout.getY();
            animatorList.add(GlobalAnimator.getObjectAnimator(progressLayout, GlobalAnimator.Property.TRANSLATION_Y, progressValue, trailProgress));
            animatorList.add(GlobalAnimator.getObjectAnimator(progressLayout, GlobalAnimator.Property.ALPHA, buttonAlpha));
        }

        return animatorList;
    }

    /**
     * Same targets as getRefreshAnimators, returned as value holders for GlobalAnimator to
     * combine; here centerY uses half the bar height instead of getPxInt(25), and the title is
     * shifted up by getPxInt(1) more.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> getRefreshViewValueHolders() {
        ArrayList<GlobalAnimator.ViewValuesHolder> animatorList = new ArrayList<>();

        /* defs */
        final int backgroundSize = getTopMenuBarHeight()+getProgressLayoutHeight();

        final int trailProgress = (shownProgressView == true) ? 0 : -getProgressLayoutHeight();

        // With a bar height of 96 after getPxInt, shown with a 32 strip gives 48 + 32 = 80; hidden
        // gives 48 in fade mode or -48 otherwise.
        final int centerY = (shownViews == true) ? (getTopMenuBarHeight()/2) + ((shownProgressView == true) ? getProgressLayoutHeight() : 0) :
                (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) ? (getTopMenuBarHeight()/2) : -(getTopMenuBarHeight()/2);

        /* method type */
        final CoordController.MenuAnimationType methodType = CoordController.menuAnimationType();

        /* backgroundView */
        if (backgroundView.getParent() != null) {
            if (shownViews == true) {
                // Background handling matches getRefreshAnimators: 0 with the strip, trailProgress
                // without it, and in push mode a full-height move up when hidden.
                if (shownProgressView == true) animatorList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getTranslationYHolder(0f)));
                else animatorList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getTranslationYHolder(trailProgress)));
                animatorList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(1f)));
            }
            else {
                if (methodType == CoordController.MenuAnimationType.MenuAnimationTypePush) {
                    animatorList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getTranslationYHolder(-backgroundSize)));
                }
                animatorList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(0f)));
            }
        }

        /* buttonAlpha */
        float buttonAlpha = (methodType == CoordController.MenuAnimationType.MenuAnimationTypeFade) ? ((shownViews == true) ? 1f : 0f) : 1f;

        /* backButton */
        if (backButton.getParent() != null) {
            float buttonValue = backButton.getY();
            animatorList.add(GlobalAnimator.getVVH(backButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(getButtonHeight()/2))));
            animatorList.add(GlobalAnimator.getVVH(backButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* shareButton */
        if (shareButton.getParent() != null) {
            float buttonValue = shareButton.getY();
            animatorList.add(GlobalAnimator.getVVH(shareButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(getButtonHeight()/2))));
            animatorList.add(GlobalAnimator.getVVH(shareButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* noAdButton */
        if (noAdButton.getParent() != null && noAdButton.getVisibility() != View.GONE) {
            float buttonValue = noAdButton.getY();
            animatorList.add(GlobalAnimator.getVVH(noAdButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(getButtonHeight()/2))));
            animatorList.add(GlobalAnimator.getVVH(noAdButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* undoButton */
        if (undoButton != null && undoButton.getParent() != null) {
            float buttonValue = undoButton.getY();
            animatorList.add(GlobalAnimator.getVVH(undoButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(getButtonHeight()/2))));
            animatorList.add(GlobalAnimator.getVVH(undoButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* redoButton */
        if (redoButton != null && redoButton.getParent() != null) {
            float buttonValue = redoButton.getY();
            animatorList.add(GlobalAnimator.getVVH(redoButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(getButtonHeight()/2))));
            animatorList.add(GlobalAnimator.getVVH(redoButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* historyButton */
        if (historyButton != null && historyButton.getParent() != null) {
            float buttonValue = historyButton.getY();
            animatorList.add(GlobalAnimator.getVVH(historyButton, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(historyButton.getLayoutParams().height/2))));
            animatorList.add(GlobalAnimator.getVVH(historyButton, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* titleLabel */
        if (titleLabel != null && titleLabel.getParent() != null) {
            float buttonValue = titleLabel.getY();
            // The extra getPxInt(1) taken off offsets the text view's downward nudge made in init.
            animatorList.add(GlobalAnimator.getVVH(titleLabel, GlobalAnimator.getTranslationYHolder(buttonValue, centerY-(titleLabel.getLayoutParams().height/2)-(GlobalResource.getPxInt(1f)))));
            animatorList.add(GlobalAnimator.getVVH(titleLabel, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        /* progressLayout */
        if (progressLayout.getParent() != null) {
            float progressValue = progressLayout.getY();
            // Moves the strip to 0 when shown or up by its own height when hidden, matching the
            // background shift.
            animatorList.add(GlobalAnimator.getVVH(progressLayout, GlobalAnimator.getTranslationYHolder(progressValue, trailProgress)));
            animatorList.add(GlobalAnimator.getVVH(progressLayout, GlobalAnimator.getAlphaHolder(buttonAlpha)));
        }

        return animatorList;
    }

    /* set */
    public void setOnTopButtonListener(OnTopButtonListener topButtonListener) {
        // Only one listener is held; a new one replaces the old, and null silences all clicks.
        this.topButtonListener = topButtonListener;
    }

    /**
     * Only records the flag; nothing moves until the caller plays refresh animators or holders. It
     * also gates buttonClick, so taps are ignored while false.
     */
    public void setShownViews(boolean shownViews) {
        this.shownViews = shownViews;
    }

    /* get */
    public boolean getShownViews() {
        return shownViews;
    }

    /**
     * Like setShownViews, this only stores the flag that the refresh methods read.
     */
    public void setShownProgressView(boolean shownProgressView) {
        this.shownProgressView = shownProgressView;
    }

    public boolean getShownProgressView() {
        return shownProgressView;
    }

    /* changes */
    public void changeBackgroundOpacityWithOffset(RectF scrollView) {
        // Fades the background in as content scrolls under the bar: opacity is 1 minus the content
        // top over the bar height.
        final float topMenuBarHeight = getTopMenuBarHeight();

        // A top at or above the bar height leaves the background fully clear.
        if (scrollView.top <= topMenuBarHeight) {
            float opacity = 1f-(scrollView.top/topMenuBarHeight);

            // A negative top would give more than 1, so it is clamped; with a bar height of 96, a
            // top of 48 gives 0.5, a top of 0 gives 1 and a top of -20 gives 1.21, clamped to 1.
            if (opacity > 1f) opacity = 1f;

            changeBackgroundOpacity(opacity);
        }
        else {
            changeBackgroundOpacity(0f);
        }
    }

    /**
     * The color layer tops out at 70 percent of the given opacity while the glass layer uses it in
     * full, so the tint never covers the blur entirely.
     */
    public void changeBackgroundOpacity(float opacity) {
        backgroundView.getColorView().setAlpha(0.7f*opacity);
        backgroundView.getGlassView().setAlpha(opacity);
    }

    public void refreshBlurWithGlassBitmap(Bitmap glassBitmap) {
        // Scales from view pixels to bitmap pixels by comparing widths, so backgroundView must
        // already be laid out with a non-zero width.
        final float divRatio = (float)glassBitmap.getWidth() / (float)backgroundView.getWidth();
        // Keeps only the top band of the bitmap that lies under the bar; a 540-wide bitmap behind
        // a 1080-wide, 128-tall background gives a ratio of 0.5 and a 64-row crop. The bitmap must
        // be at least that tall or createBitmap throws.
        Bitmap divBitmap = Bitmap.createBitmap(glassBitmap, 0, 0, glassBitmap.getWidth(), (int)(backgroundView.getHeight()*divRatio));

        /* refresh glass */
        backgroundView.refreshBlurWithGlassBitmap(divBitmap);
    }

    /* refresh */
    public void refreshSubviews() {
        /* undoButton, redoButton */
        if (viewStyle == ViewStyle.UNDO_REDO_OK || viewStyle == ViewStyle.UNDO_REDO_SHARE) {
            // Each button is enabled exactly when ActionInfoManager has at least one action on
            // that stack.
            if (ActionInfoManager.getManager().getUndoActionsCount() != 0) undoButton.setEnabled(true);
            else undoButton.setEnabled(false);

            if (ActionInfoManager.getManager().getRedoActionsCount() != 0) redoButton.setEnabled(true);
            else redoButton.setEnabled(false);
        }

        /* historyButton */
        else if (viewStyle == ViewStyle.HISTORY_SHARE)  {
            // The badge shows the action count minus one, so one action gives 0 and three give 2.
            historyButton.setCount(ActionInfoManager.getManager().getActionsCount()-1);

            // Reads back the badge's count after setting it: at 0 or below the title takes the
            // slot, otherwise the badge does. The two views swap between VISIBLE and INVISIBLE, so
            // neither one's layout space is released.
            if (historyButton.count <= 0) {
                historyButton.setVisibility(View.INVISIBLE);
                titleLabel.setVisibility(View.VISIBLE);
            }
            else {
                historyButton.setVisibility(View.VISIBLE);
                titleLabel.setVisibility(View.INVISIBLE);
            }
        }

        refreshSubviewsForNoAd();
    }

    /**
     * Subclasses return true to keep the no-ad button. Because init calls this during
     * construction, an override runs before the subclass's own fields are set and must not depend
     * on them.
     */
    protected boolean defaultNoAdEnabled() {
        return false;
    }

    /**
     * This method only ever hides the button; when defaultNoAdEnabled is true it leaves the
     * visibility untouched rather than setting it back to VISIBLE.
     */
    public void refreshSubviewsForNoAd() {
        if (defaultNoAdEnabled() == false)
            noAdButton.setVisibility(View.GONE);
    }

    /* units */
    private void buttonClick(View view) {
        // Taps do nothing while the bar is marked hidden or no listener is set; otherwise the
        // tapped view's tag is cast to ButtonType, so each clickable view needs a ButtonType tag.
        if (topButtonListener != null && shownViews == true) {
            topButtonListener.onTopButtonClick(this, (ButtonType)view.getTag());
        }
    }

    /**
     * Reports RESET regardless of the view passed and, unlike buttonClick, ignores shownViews.
     */
    private void resetButtonClick(View view) {
        if (topButtonListener != null) {
            topButtonListener.onTopButtonClick(this, ButtonType.RESET);
        }
    }

    /* release */
    public void release() {

        /* views */
        removeViewsFromParent();
    }
}
