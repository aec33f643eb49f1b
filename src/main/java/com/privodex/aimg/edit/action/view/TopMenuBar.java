/*
 * Places up to four image buttons (left, a sub-button beside the left one, right and center)
 * inside a separate target ViewGroup, using absolute X/Y values derived from the stored left,
 * right and top paddings and the target's measured width. Each button setter removes any earlier
 * button in that slot from the target and wraps the new view with a fixed inset on every side. It
 * then adds the view fully transparent at a starting position. A padding change either moves the
 * present buttons at once or appends GlobalAnimator translation holders to a caller's list, and
 * the show/hide methods build alpha holders the caller runs to fade buttons.
 */
package com.privodex.aimg.edit.action.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.Property;
import com.privodex.GlobalAnimator.ViewValuesHolder;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;
import java.util.List;

public class TopMenuBar extends RelativeLayout {

    /**
     * Pixel insets from the target's edges: paddingTop is the Y of every button, paddingRight
     * offsets the right button, and paddingLeft positions the left button and also shifts the
     * center button.
     */
    private int paddingLeft, paddingRight, paddingTop;

    /**
     * Inset added on all four sides of every button, so a button's layout size is its content size
     * plus twice this value; it also sets how far the sub-button overlaps the left button.
     */
    private int defaultBlank = GlobalResource.getPxInt(7);

    /**
     * Buttons are added to this group, not to the bar itself, and its measured width drives right
     * and center placement, so it must be set, and ideally measured, before any button setter or
     * refresh runs.
     */
    private ViewGroup targetView;

    public ImageView leftButton;
    public ImageView leftSubButton;
    public ImageView rightButton;
    public ImageView centerButton;

    /**
     * The single-argument padding setters reposition the present buttons immediately; the
     * overloads taking a list only append animation targets and leave the views where they are
     * until that list is run.
     */
    public void setPaddingLeft(int padding) {
        paddingLeft = padding;
        refreshPadding();
    }

    public void setPaddingLeft(int padding, List<ViewValuesHolder> vvhs) {
        paddingLeft = padding;
        refreshPadding(vvhs);
    }

    public void setPaddingRight(int padding) {
        paddingRight = padding;
        refreshPadding();
    }

    public void setPaddingRight(int padding, List<ViewValuesHolder> vvhs) {
        paddingRight = padding;
        refreshPadding(vvhs);
    }

    public void setPaddingTop(int padding) {
        paddingTop = padding;
        refreshPadding();
    }

    public void setPaddingTop(int padding, List<ViewValuesHolder> vvhs) {
        paddingTop = padding;
        refreshPadding(vvhs);
    }

    public TopMenuBar(Context context) {
        super(context);
    }

    /**
     * Every present button gets Y = paddingTop. For the right button with a target width of 1080,
     * a layout width of 100 and paddingRight 20, X = 1080 - 100 - 20 = 960, so its right edge sits
     * 20 px from the target's edge.
     */
    public void refreshPadding() {

        int tempMoveX, tempMoveY;

        if (leftButton != null) {

            tempMoveX = paddingLeft;
            tempMoveY = paddingTop;

            leftButton.setX(tempMoveX);
            leftButton.setY(tempMoveY);
        }

        if (rightButton != null) {

            tempMoveX = targetView.getMeasuredWidth() - rightButton.getLayoutParams().width - paddingRight;
            tempMoveY = paddingTop;

            rightButton.setX(tempMoveX);
            rightButton.setY(tempMoveY);
        }

        if (centerButton != null) {

            // Integer division centres the button and then shifts it right by half of paddingLeft:
            // with width 1080, button 100 and paddingLeft 40, X = (1080 - 100 + 40) / 2 = 510,
            // while a plain centre would be 490.
            tempMoveX = (targetView.getMeasuredWidth() - centerButton.getLayoutParams().width + paddingLeft) / 2;
            tempMoveY = paddingTop;

            centerButton.setX(tempMoveX);
            centerButton.setY(tempMoveY);
        }

        // Reads leftButton without a null check, so a sub-button needs a left button, and this
        // block must stay after the left button's block so it sees the X just assigned there.
        if (leftSubButton != null) {

            // With the left button at X 40, width 100 and inset d, the sub-button lands at 140 - d
            // - getPxInt(2), overlapping the left button's trailing inset plus two more pixels.
            tempMoveX = (int)(leftButton.getX() + leftButton.getLayoutParams().width - defaultBlank - GlobalResource.getPxInt(2));
            tempMoveY = paddingTop;

            leftSubButton.setX(tempMoveX);
            leftSubButton.setY(tempMoveY);
        }

    }

    /**
     * Appends two holders per present button, translationX then translationY, in left, right,
     * center, sub order; nothing moves until the caller animates the list.
     */
    public void refreshPadding(List<ViewValuesHolder> vvhs) {

        int tempMoveX, tempMoveY;

        if (leftButton != null) {

            tempMoveX = paddingLeft;
            tempMoveY = paddingTop;

            vvhs.add(GlobalAnimator.getVVH(leftButton, GlobalAnimator.getTranslationXHolder(tempMoveX)));
            vvhs.add(GlobalAnimator.getVVH(leftButton, GlobalAnimator.getTranslationYHolder(tempMoveY)));
        }

        if (rightButton != null) {

            tempMoveX = targetView.getMeasuredWidth() - rightButton.getLayoutParams().width - paddingRight;
            tempMoveY = paddingTop;

            vvhs.add(GlobalAnimator.getVVH(rightButton, GlobalAnimator.getTranslationXHolder(tempMoveX)));
            vvhs.add(GlobalAnimator.getVVH(rightButton, GlobalAnimator.getTranslationYHolder(tempMoveY)));
        }

        if (centerButton != null) {

            tempMoveX = (targetView.getMeasuredWidth() - centerButton.getLayoutParams().width + paddingLeft) / 2;
            tempMoveY = paddingTop;

            vvhs.add(GlobalAnimator.getVVH(centerButton, GlobalAnimator.getTranslationXHolder(tempMoveX)));
            vvhs.add(GlobalAnimator.getVVH(centerButton, GlobalAnimator.getTranslationYHolder(tempMoveY)));
        }

        if (leftSubButton != null) {

            // Uses the translation target queued above for leftButton, not its current X.
            tempMoveX = (paddingLeft + leftButton.getLayoutParams().width - defaultBlank - GlobalResource.getPxInt(2));
            tempMoveY = paddingTop;

            vvhs.add(GlobalAnimator.getVVH(leftSubButton, GlobalAnimator.getTranslationXHolder(tempMoveX)));
            vvhs.add(GlobalAnimator.getVVH(leftSubButton, GlobalAnimator.getTranslationYHolder(tempMoveY)));
        }

    }

    /**
     * Takes the content size from the view's current layout params, so the view must already carry
     * layout params.
     */
    public void setLeftButton(ImageView imageView) {
        setLeftButton(imageView, new AGSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height));
    }

    /**
     * A 40x40 icon with inset d becomes a (40 + 2d)-square view. It starts at X 0, ignoring
     * paddingLeft until a refresh runs, and at alpha 0, so it stays invisible until the show
     * holders are run.
     */
    public void setLeftButton(ImageView imageView, AGSize size) {

        if (leftButton != null) {
            targetView.removeView(leftButton);
        }

        leftButton = imageView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width + defaultBlank * 2, size.height + defaultBlank * 2);
        leftButton.setLayoutParams(layoutParams);

        leftButton.setPadding(defaultBlank, defaultBlank, defaultBlank, defaultBlank);
        leftButton.setX(0);
        leftButton.setY(paddingTop);
        leftButton.setAlpha(0f);

        targetView.addView(leftButton);
    }

    public void setLeftSubButton(ImageView imageView) {
        setLeftSubButton(imageView, new AGSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height));
    }

    public void setLeftSubButton(ImageView imageView, AGSize size) {

        if (leftSubButton != null) {
            targetView.removeView(leftSubButton);
        }

        leftSubButton = imageView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width + defaultBlank * 2, size.height + defaultBlank * 2);
        leftSubButton.setLayoutParams(layoutParams);

        leftSubButton.setPadding(defaultBlank, defaultBlank, defaultBlank, defaultBlank);
        // Starts overlapping the left button by exactly one inset; refreshPadding later pulls it
        // two more pixels to the left.
        leftSubButton.setX(leftButton.getX() + leftButton.getLayoutParams().width - defaultBlank);
        leftSubButton.setY(paddingTop);
        leftSubButton.setAlpha(0f);

        targetView.addView(leftSubButton);
    }

    public void setRightButton(ImageView imageView) {
        setRightButton(imageView, new AGSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height));
    }

    public void setRightButton(ImageView imageView, AGSize size) {

        if (rightButton != null) {
            targetView.removeView(rightButton);
        }

        rightButton = imageView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width + defaultBlank * 2, size.height + defaultBlank * 2);
        rightButton.setLayoutParams(layoutParams);

        rightButton.setPadding(defaultBlank, defaultBlank, defaultBlank, defaultBlank);
        // Starting X puts the right edge flush with the target, since size.width + 2 × inset is
        // the layout width; paddingRight is applied only by a refresh.
        rightButton.setX(targetView.getMeasuredWidth() - size.width - defaultBlank * 2);
        rightButton.setY(paddingTop);
        rightButton.setAlpha(0f);

        targetView.addView(rightButton);
    }

    public void setCenterButton(ImageView imageView) {
        setCenterButton(imageView, new AGSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height));
    }

    public void setCenterButton(ImageView imageView, AGSize size) {

        if (centerButton != null) {
            targetView.removeView(centerButton);
        }

        centerButton = imageView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width + defaultBlank * 2, size.height + defaultBlank * 2);
        centerButton.setLayoutParams(layoutParams);

        centerButton.setPadding(defaultBlank, defaultBlank, defaultBlank, defaultBlank);
        // (W - size.width) / 2 - inset equals (W - layoutWidth) / 2, a true centre without the
        // paddingLeft shift that refreshPadding applies; for W 1080 and size 60 this gives 510 -
        // inset.
        centerButton.setX((targetView.getMeasuredWidth() - size.width) / 2.0f - defaultBlank);
        centerButton.setY(paddingTop);
        centerButton.setAlpha(0f);

        targetView.addView(centerButton);
    }

    /**
     * Returns a new list with an alpha-0 holder for each of the left, sub and right buttons that
     * is present; the caller decides when to animate it.
     */
    public ArrayList<ViewValuesHolder> getHideButtonsVVH() {

        ArrayList<ViewValuesHolder> vvhs = new ArrayList<ViewValuesHolder>();

        if (leftButton != null) {
            vvhs.add(GlobalAnimator.getVVH(leftButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 0.0f)));
        }

        if (leftSubButton != null) {
            vvhs.add(GlobalAnimator.getVVH(leftSubButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 0.0f)));
        }

        if (rightButton != null) {
            vvhs.add(GlobalAnimator.getVVH(rightButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 0.0f)));
        }

        return vvhs;
    }

    /**
     * Returns a new list with an alpha-1 holder for each present button, including the center
     * button.
     */
    public ArrayList<ViewValuesHolder> getShowButtonsVVH() {

        ArrayList<ViewValuesHolder> vvhs = new ArrayList<ViewValuesHolder>();

        if (leftButton != null) {
            vvhs.add(GlobalAnimator.getVVH(leftButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 1.0f)));
        }

        if (leftSubButton != null) {
            vvhs.add(GlobalAnimator.getVVH(leftSubButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 1.0f)));
        }

        if (rightButton != null) {
            vvhs.add(GlobalAnimator.getVVH(rightButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 1.0f)));
        }

        if (centerButton != null) {
            vvhs.add(GlobalAnimator.getVVH(centerButton, GlobalAnimator.getPropertyHolder(Property.ALPHA, 1.0f)));
        }

        return vvhs;
    }

    public void setTargetView(ViewGroup viewGroup) {
        this.targetView = viewGroup;
    }

}
