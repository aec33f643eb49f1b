/*
 * Builds a bottom toolbar with a cancel button at the left, an OK button at the right and a
 * tappable center panel between them that shows a title, an optional subtitle and an optional
 * thumbnail. The constructor creates every child view once and sizes the center area from the
 * given bounds minus two square buttons. setTitle, setSubtitle and setThumbImage store the new
 * content and then run refreshCenterViews, which measures the text, shrinks the center panel to
 * fit and places the labels and thumbnail. A touch listener on the center button swaps the normal
 * and highlighted backgrounds on press and release, while the animate methods fade highlight
 * copies of the labels in and back out.
 */
package com.privodex.aimg.edit.action.view;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.AnimatorCallback;
import com.privodex.GlobalAnimator.Interpolator.EaseType;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.BorderedImageView;
import com.privodex.ui.text.TextAutoResizeLayout;

import java.util.List;

public class BottomMenuBar extends RelativeLayout {

	private static final String TAG = "NavigationBottomBar";
	
    /**
     * Assigned only through setOkButton, which also adds the view to this layout.
     */
    public ImageView okButton;
    public ImageView cancelButton;
    public RelativeLayout centerButton;
    public RelativeLayout centerView;
    public TextAutoResizeLayout titleLabel;
    public TextAutoResizeLayout highlightTitleLabel;
    public TextAutoResizeLayout subtitleLabel;
    public TextAutoResizeLayout highlightSubtitleLabel;
    /**
     * Kept at alpha 0 except while animateCenterBackground fades it in and out over the other two
     * backgrounds.
     */
    public BorderedImageView centerAnimateBackgroundView;
    public BorderedImageView centerHighLightedBackgroundView;
    public BorderedImageView centerNormalBackgroundView;
    public ImageView thumbImageView;
    /**
     * A null title measures as a 0x0 rectangle in refreshCenterViews. A null subtitle selects the
     * single-line layout there.
     */
    public String title = null;
    public String subtitle = null;
    /**
     * Kept for refreshCenterViews, where its width caps the center panel at the bar width minus
     * both buttons.
     */
    private Rect bounds;
    /**
     * Horizontal padding in pixels on each side of the label inside the center panel. It also
     * offsets the thumbnail from the left edge.
     */
    public float centerBlank;
    
    public BottomMenuBar(Context context, Rect bounds, OnClickListener okButtonListener, 
    		OnClickListener cancelButtonListener) {
    	this(context, bounds, okButtonListener, cancelButtonListener, null);
	}
    
    public BottomMenuBar(Context context, Rect bounds, OnClickListener okButtonListener, 
    		OnClickListener cancelButtonListener, OnClickListener centerButtonListener) {
    	super(context);
    	this.bounds = bounds;
    	
    	// Both buttons are square, and the center area later subtracts twice this width from the
    	// bar width.
    	AGSize buttonSize = getButtonSize();
    	
    	// set default background
        setBackgroundColor(Color.parseColor("#070707"));
        
        // ok button
        LayoutParams okButtonLayoutParams = new LayoutParams(buttonSize.width, buttonSize.height);
        okButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView okButton = new ImageView(context);
        okButton.setLayoutParams(okButtonLayoutParams);
        // The horizontal position comes from the bounds passed in rather than from a layout rule,
        // so the OK button's right edge lines up with bounds.width().
        okButton.setX(bounds.width() - buttonSize.width);
        okButton.setY(0);
        okButton.setImageDrawable(GlobalResource.getDrawable("sub_edit_ok_off"));
        okButton.setOnClickListener(okButtonListener);
        // The local okButton shadows the field. setOkButton is what stores it in the field and
        // attaches it.
        setOkButton(okButton);

        // cancel button
        LayoutParams cancelButtonLayoutParams = new LayoutParams(buttonSize.width, buttonSize.height);
        cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView cancelButton = new ImageView(context);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        cancelButton.setX(0);
        cancelButton.setY(0);
        cancelButton.setImageDrawable(GlobalResource.getDrawable("sub_edit_close_off"));
        cancelButton.setOnClickListener(cancelButtonListener);
        setCancelButton(cancelButton);

        // center view
        LayoutParams centerLayoutParams = new LayoutParams(bounds.width() - buttonSize.width*2, bounds.height());
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.centerView = new RelativeLayout(context);
        this.centerView.setLayoutParams(centerLayoutParams);
        addView(this.centerView);

        // center button
        this.centerButton = new RelativeLayout(context);
        this.centerButton.setLayoutParams(new LayoutParams(bounds.width() - buttonSize.width*2, bounds.height()));
        // The touch listener drives the highlight and fires the click itself, because it consumes
        // every event.
        this.centerButton.setOnTouchListener(centerButtonTouchListener);
        this.centerButton.setOnClickListener(centerButtonListener);
        this.centerView.addView(this.centerButton);
        
        // title
        LayoutParams titleLabelParams = new LayoutParams(bounds.width() - buttonSize.width*2, bounds.height());
        titleLabelParams.topMargin = GlobalResource.getPxInt(1);
        this.titleLabel = new TextAutoResizeLayout(context);
        this.titleLabel.setLayoutParams(titleLabelParams);
        this.titleLabel.textView.setTextColor(Color.WHITE);
        this.titleLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.centerButton.addView(this.titleLabel);

        this.highlightTitleLabel = new TextAutoResizeLayout(context);
        this.highlightTitleLabel.setLayoutParams(titleLabelParams);
        this.highlightTitleLabel.textView.setTextColor(Color.WHITE);
        this.highlightTitleLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The highlight copy sits exactly over the plain title and stays invisible until
        // animateTitleLabel fades it in.
        this.highlightTitleLabel.setAlpha(0);
        this.centerButton.addView(this.highlightTitleLabel);

        // subtitle
        this.subtitleLabel = new TextAutoResizeLayout(context);
        this.subtitleLabel.setLayoutParams(titleLabelParams);
        this.subtitleLabel.textView.setTextColor(Color.GRAY);
        this.subtitleLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The plain subtitle goes into centerButton along with its highlight copy, so both are
        // positioned from the same parent in refreshCenterViews.
        this.centerButton.addView(this.subtitleLabel);
        
        this.highlightSubtitleLabel = new TextAutoResizeLayout(context);
        this.highlightSubtitleLabel.setLayoutParams(titleLabelParams);
        this.highlightSubtitleLabel.textView.setTextColor(Color.WHITE);
        this.highlightSubtitleLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        this.highlightSubtitleLabel.setAlpha(0);
        this.centerButton.addView(this.highlightSubtitleLabel);
        
        // thumb
        this.thumbImageView = new ImageView(context);
        // While the params width is WRAP_CONTENT (a negative constant), refreshCenterViews clamps
        // it to 0 and treats the bar as having no thumbnail.
        this.thumbImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.centerButton.addView(this.thumbImageView);
        
        // background views
        this.centerHighLightedBackgroundView = new BorderedImageView(context);
        this.centerHighLightedBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.centerHighLightedBackgroundView.setVisibility(View.INVISIBLE);
        // The backgrounds are inserted at indices 0 to 2 ahead of centerButton, which was added
        // first. The button and its labels therefore draw on top, with the animated background
        // above the normal one and the normal one above the highlighted one.
        this.centerView.addView(this.centerHighLightedBackgroundView, 0);
        
        this.centerNormalBackgroundView = new BorderedImageView(context);
        this.centerNormalBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.centerView.addView(this.centerNormalBackgroundView, 1);

        this.centerAnimateBackgroundView = new BorderedImageView(context);
        this.centerAnimateBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.centerAnimateBackgroundView.setAlpha(0);
        this.centerView.addView(this.centerAnimateBackgroundView, 2);
        
        // The padding is in pixels from getPxInt, while the 5.0f gaps in refreshCenterViews are
        // raw pixels.
        this.centerBlank = GlobalResource.getPxInt(13);
    }
    
    public void animateTitleLabel() {
    	// Fades the highlight title from its current alpha to 1 over 0.25. When that finishes, the
    	// Runnable starts a second animateView call that takes it back to 0.
    	GlobalAnimator.animateView(this.highlightTitleLabel, 0.25f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
				animations.add(GlobalAnimator.getAlphaHolder(1.0f));
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The ease type is set on GlobalAnimator itself, not on this view, before the
				// fade-out is started.
				GlobalAnimator.setCurrentEaseType(EaseType.EaseInOut);
				GlobalAnimator.animateView(highlightTitleLabel, 0.25f, 0.7f, new AnimatorCallback() {
					@Override
					public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
						animations.add(GlobalAnimator.getAlphaHolder(0.0f));
					}
				}, null);
			}
		});
    }
    
    /**
     * Uses the same fade-in-then-fade-out pattern as animateTitleLabel, but on the overlay
     * background with 0.3f and 0.5f values.
     */
    private void animateCenterBackground() {
        GlobalAnimator.animateView(this.centerAnimateBackgroundView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view,
					List<PropertyValuesHolder> animations) {
				 animations.add(GlobalAnimator.getAlphaHolder(1.0f));
			}
		}, new Runnable() {
			@Override
			public void run() {
				GlobalAnimator.setCurrentEaseType(EaseType.EaseInOut);
				GlobalAnimator.animateView(centerAnimateBackgroundView, 0.3f, 0.5f, new AnimatorCallback() {
					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> animations) {
						animations.add(GlobalAnimator.getAlphaHolder(0.0f));
					}
				}, null);
			}
		});
    }
    
    /**
     * Unlike the other two animations, this one does not set an ease type before the fade-out, so
     * it runs with whatever ease GlobalAnimator currently holds.
     */
    private void animateSubtitleLabel() {
        GlobalAnimator.animateView(this.highlightSubtitleLabel, 0.25f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view,
					List<PropertyValuesHolder> animations) {
				 animations.add(GlobalAnimator.getAlphaHolder(1.0f));
			}
		}, new Runnable() {
			@Override
			public void run() {
				GlobalAnimator.animateView(highlightSubtitleLabel, 0.25f, 0.7f, new AnimatorCallback() {
					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> animations) {
						animations.add(GlobalAnimator.getAlphaHolder(0.0f));
					}
				}, null);
			}
		});
    }
    
    private void refreshCenterViews() {
    	// The highlight subtitle text is only refreshed when there is a subtitle.
    	if (this.subtitle == null) {
            this.titleLabel.textView.setText(this.title);
            this.highlightTitleLabel.textView.setText(this.title);
    	} else {
            this.titleLabel.textView.setText(this.title);
            this.highlightTitleLabel.textView.setText(this.title);
            this.subtitleLabel.textView.setText(this.subtitle);
            this.highlightSubtitleLabel.textView.setText(this.subtitle);
    	}
        
        // When title is null the rectangle stays empty, which gives a 0x0 size and leaves
        // labelWidth at just the 4 px slack.
        Rect titleRect = new Rect();
        AGSize titleSize;
        if (this.title != null) {
            TextPaint textPaint = this.titleLabel.textView.getPaint();
            textPaint.getTextBounds(this.title, 0, this.title.length(), titleRect);
        }
        titleSize = new AGSize(titleRect.width(), titleRect.height());
        
        Rect subtitleRect = new Rect();
        AGSize subtitleSize;
        if (this.subtitle != null) {
            TextPaint textPaint = this.subtitleLabel.textView.getPaint();
            textPaint.getTextBounds(this.subtitle, 0, this.subtitle.length(), subtitleRect);
        }
        subtitleSize = new AGSize(subtitleRect.width(), subtitleRect.height());
        
        AGSize buttonSize = getButtonSize();
        float emptyWidth = buttonSize.width*2;
        
        float blank = this.centerBlank;
        float maxWidth = (float)Math.ceil(this.bounds.width() - emptyWidth);
        // The label gets the wider of the two measured texts plus 4 px of slack. For example, with
        // a title 80 wide and a subtitle 60 wide it gets floor(80 + 4) = 84.
        float labelWidth = (float)Math.floor(((titleSize.width > subtitleSize.width) ? titleSize.width : subtitleSize.width) + GlobalResource.getPxInt(4));
        
        // Math.max turns the WRAP_CONTENT default into 0, which selects the thumbnail-free width
        // formula below.
        float thumbWidth = Math.max(0, this.thumbImageView.getLayoutParams().width);
        
        // center view width to fit content
        float actualWidth = (float)(thumbWidth == 0 ? Math.floor(blank + labelWidth + blank) : Math.floor(blank + labelWidth + 5.0f + thumbWidth + blank));
        // If the bar is 360 wide with 40 px buttons, maxWidth is 280. A labelWidth of 300 with no
        // thumbnail needs 326, so the label is cut to 280 - 0 - getPxInt(22) and the panel is
        // pinned at 280.
        if (actualWidth > maxWidth) {	// OVER FILL
        	labelWidth = maxWidth - thumbWidth - GlobalResource.getPxInt(22);
            actualWidth = maxWidth;
        }
        this.centerView.getLayoutParams().width = (int)actualWidth;
        // The thumbnail's left edge is placed after the label and the same 5 px gap used in
        // actualWidth. For labelWidth 84 and blank 13 that is 102.
        float startLeft = labelWidth + 5.0f + blank;
        
        if (this.subtitle == null) {
            // Because the labels share one LayoutParams object, these writes also resize the
            // subtitle labels, which stay empty or unseen in this branch.
            this.titleLabel.getLayoutParams().width = (int)labelWidth;
            this.titleLabel.getLayoutParams().height = GlobalResource.getPxInt(19);
            this.titleLabel.setX(blank);
            this.titleLabel.setY(GlobalResource.getPxInt(4));
            
            this.highlightTitleLabel.getLayoutParams().width = (int)labelWidth;
            this.highlightTitleLabel.getLayoutParams().height = GlobalResource.getPxInt(19);
            this.highlightTitleLabel.setX(blank);
            this.highlightTitleLabel.setY(GlobalResource.getPxInt(4));
            
            this.centerButton.getLayoutParams().width = (int)actualWidth;
            // Single-line mode makes the button 26 tall at y 10, with the title 19 tall at y 4
            // inside it.
            this.centerButton.getLayoutParams().height = GlobalResource.getPxInt(26);
            this.centerButton.setY(GlobalResource.getPxInt(10));
    	} else {
            this.titleLabel.getLayoutParams().width = (int)labelWidth;
            this.titleLabel.getLayoutParams().height = GlobalResource.getPxInt(18);
            this.titleLabel.setX(blank);
            this.titleLabel.setY(GlobalResource.getPxInt(5));
            
            this.highlightTitleLabel.getLayoutParams().width = (int)labelWidth;
            this.highlightTitleLabel.getLayoutParams().height = GlobalResource.getPxInt(18);
            this.highlightTitleLabel.setX(blank);
            this.highlightTitleLabel.setY(GlobalResource.getPxInt(5));
            
            this.subtitleLabel.getLayoutParams().width = (int)labelWidth;
            this.subtitleLabel.getLayoutParams().height = GlobalResource.getPxInt(18);
            this.subtitleLabel.setX(blank);
            this.subtitleLabel.setY(GlobalResource.getPxInt(20));
            
            this.highlightSubtitleLabel.getLayoutParams().width = (int)labelWidth;
            this.highlightSubtitleLabel.getLayoutParams().height = GlobalResource.getPxInt(18);
            this.highlightSubtitleLabel.setX(blank);
            this.highlightSubtitleLabel.setY(GlobalResource.getPxInt(20));
            
            this.centerButton.getLayoutParams().width = (int)actualWidth;
            // Two-line mode makes the button 40 tall at y 3, with the title at y 5 and the
            // subtitle at y 20, each 18 tall.
            this.centerButton.getLayoutParams().height = GlobalResource.getPxInt(40);
            this.centerButton.setY(GlobalResource.getPxInt(3));
    	}
        
        if (this.thumbImageView != null) {
            int x = (int)Math.floor(startLeft);
            this.thumbImageView.setX(x);
        }
    }
    
    /**
     * Called on ACTION_DOWN. It shows the highlighted background in place of the normal one and
     * marks the title and thumbnail as selected.
     */
    public void centerButtonDown() {
        this.centerHighLightedBackgroundView.setVisibility(View.VISIBLE);
        this.centerNormalBackgroundView.setVisibility(View.INVISIBLE);
        this.titleLabel.setSelected(true);
        this.thumbImageView.setSelected(true);
    }
    
    /**
     * Called on ACTION_UP and ACTION_CANCEL to undo every change that centerButtonDown makes.
     */
    public void centerButtonUp() {
        this.centerHighLightedBackgroundView.setVisibility(View.INVISIBLE);
        this.centerNormalBackgroundView.setVisibility(View.VISIBLE);
        this.titleLabel.setSelected(false);
        this.thumbImageView.setSelected(false);
    }

    /**
     * Each call returns a new 40 x 40 size, converted through getPxInt. The constructor and
     * refreshCenterViews both depend on it, so changing it moves the buttons and resizes the
     * center panel.
     */
    public AGSize getButtonSize() {
    	return new AGSize(GlobalResource.getPxInt(40), GlobalResource.getPxInt(40));
    }
    
    public void setOkButtonImageDrawable(Drawable drawable) {
        this.okButton.setImageDrawable(drawable);
    }

    public void setCancelButtonImageDrawable(Drawable drawable) {
        this.cancelButton.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
    	this.title = title;
        // The text is also written again inside refreshCenterViews, which copies the title to the
        // highlight label and relays out the panel for the new width.
        this.titleLabel.textView.setText(title);
        refreshCenterViews();
    }

    public void setSubtitle(String subtitle) {
    	this.subtitle = subtitle;
        // Passing null switches refreshCenterViews to the single-line layout. The highlight
        // subtitle keeps its previous text but remains hidden at alpha 0.
        this.subtitleLabel.textView.setText(subtitle);
        refreshCenterViews();
    }

    /**
     * The plain subtitle label is left out here, so it keeps the gray set in the constructor.
     */
    public void setTextColor(int color) {
        this.titleLabel.textView.setTextColor(color);
        this.highlightTitleLabel.textView.setTextColor(color);
        this.highlightSubtitleLabel.textView.setTextColor(color);
    }
    
    public void setThumbImage(Bitmap bitmap, AGSize size) {
    	// Writing a non-negative width here is what makes refreshCenterViews reserve space for the
    	// thumbnail.
    	this.thumbImageView.getLayoutParams().width = size.width;
    	this.thumbImageView.getLayoutParams().height = size.height;
		this.thumbImageView.setImageBitmap(bitmap);
		refreshCenterViews();
    }
    
    // set properties
    
    private void setCancelButton(ImageView cancelButton) {
        // Any previous cancel button is detached first, so repeated calls leave only one in the
        // layout.
        if (this.cancelButton != null) {
            this.removeView(this.cancelButton);
        }

        this.cancelButton = cancelButton;
        this.addView(this.cancelButton);
    }
    
    private void setOkButton(ImageView okButton) {
        // Any previous OK button is detached first, so repeated calls leave only one in the
        // layout.
        if (this.okButton != null) {
            this.removeView(this.okButton);
        }

        this.okButton = okButton;
        this.addView(this.okButton);
    }
        
    private void setCenterBackgroundViewAlpha(float alpha) {
    	this.centerAnimateBackgroundView.setAlpha(alpha);
    }
    
    /**
     * The new padding takes effect at the next refreshCenterViews, since nothing here triggers a
     * relayout.
     */
    private void setCenterBlank(float blank) {
        this.centerBlank = blank;
    }
    
    // override
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    // events
    
    private View.OnTouchListener centerButtonTouchListener = new View.OnTouchListener( ) {        
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN, UP and CANCEL change the highlight; MOVE and all other actions leave it
            // as it is.
            switch(event.getAction()) {
            	case MotionEvent.ACTION_UP: 
                	centerButtonUp();
                	view.performClick();
            		break;
            	case MotionEvent.ACTION_CANCEL:
                	centerButtonUp();
            		break;
                case MotionEvent.ACTION_DOWN:
                	centerButtonDown();
                	break;
                default:
                	break;
            }
            
            // Returning true consumes every event, so the normal click detection never runs. The
            // click listener fires only through the performClick call on ACTION_UP.
            return true;
        }
    };
}
