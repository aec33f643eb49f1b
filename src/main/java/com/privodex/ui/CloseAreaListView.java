/*
 * An abstract picker that shows the current choice as one image and, on tap, expands a horizontal
 * row of option images over a background that grows to fit them. The constructor calls the
 * subclass's initViewResorceList and initViewSize before building anything, so viewResList and
 * viewSize must be filled in those methods; subclass field initializers have not run yet at that
 * point. Selection lives in the children's selected flags and is mirrored into selectedView's
 * image. showHideListView opens or closes the row either instantly or by running width, slide and
 * fade animators together. The instant path resets what an animated close leaves behind.
 */
package com.privodex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

abstract public class CloseAreaListView extends RelativeLayout {

	private final String TAG = CloseAreaListView.class.getSimpleName();
	
	/**
	 * Sum of each option's width and margins, computed once in initContents; it is both the
	 * background's full width and the target of the resize animation.
	 */
	protected int buttonsViewWidth;
	/**
	 * Left margin given to every option except the first.
	 */
	protected int viewSpacingLength;
	protected ImageView bgImageView;
	protected int bgResId;
	protected AGSize viewSize;
	
	protected int selectedResId;
	protected ArrayList<String> viewResList;
	
	public LinearLayout buttonsView;
	public StateImageView selectedView;
	
	/**
	 * Tracks whether the row is open; it changes when an opening animation starts and when a
	 * closing animation ends.
	 */
	public boolean shown;
	
	public CloseAreaListView(Context context) {
		super(context);
        
        initViewResorceList();
        initViewSize();
        initLayout(context);
        initContents(context);
        
        // Added in this order so the background lies under the row and the selected view is drawn
        // on top.
        addView(bgImageView);
        addView(buttonsView);
        addView(selectedView);

        // Runs after the children exist, so the first option is marked and its image is copied to
        // selectedView.
        setSelecteItem(0);
        initAddition();
	}
	
	protected void initAddition() {
	}
	
	protected void initLayout(Context context) {
		
		LayoutParams relativeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(relativeLp);
		
		buttonsView = new LinearLayout(context);
		buttonsView.setLayoutParams(relativeLp);
		buttonsView.setOrientation(LinearLayout.HORIZONTAL);
		buttonsView.setGravity(Gravity.CENTER);
		buttonsView.setVisibility(View.INVISIBLE);
		
		shown = false;
	}
	
	protected void initContents(Context context) {
		
		bgResId = GlobalResource.getId("drawable", "camera_flash_bg");
		selectedResId = GlobalResource.getId("drawable", "camera_flash_bg_on");
		
		int i = 0;
		for(String viewResName : viewResList) {
			
			LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(viewSize.width, viewSize.height);
			
			// True for every option except the first, since i never exceeds the last index inside
			// this loop.
			if(i > 0 && i <= viewResList.size()-1) {
				
				linearLp.leftMargin = viewSpacingLength;
			}
			
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(GlobalResource.getDrawable(viewResName));
			imageView.setLayoutParams(linearLp);
			imageView.setOnClickListener(childClickListener);
			
			buttonsView.addView(imageView);
			
			// Three 40-wide options with spacing 10 give 40 + 50 + 50 = 140.
			buttonsViewWidth += viewSize.width + linearLp.leftMargin + linearLp.rightMargin;
			
			i++;
		}
		
		/*
		 * BackGroundView
		 */
		LayoutParams relativeLp = new LayoutParams(buttonsViewWidth, viewSize.height);
		
		// The background is given the full row width here but stays invisible until the row opens.
		bgImageView = new ImageView(context);
		bgImageView.setLayoutParams(relativeLp);
		bgImageView.setBackgroundResource(bgResId);
		bgImageView.setVisibility(View.INVISIBLE);

		/*
		 * SelectedView
		 */
		LayoutParams imageLp = new LayoutParams(viewSize.width, viewSize.height);
		
		selectedView = new StateImageView(context);
		selectedView.setLayoutParams(imageLp);
		selectedView.setOnClickListener(mainChildClickListener);

	}
	
	protected View.OnClickListener mainChildClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With the row open, a tap on the selected view confirms the current option and closes
			// the row; with it closed, the subclass is told of the tap and the row opens.
			if(buttonsView.isShown()) {
				childClick(getSelectedChild());
				
				hideListView(true, null);
			} else {
				mainChildClick(v);
				
				showListView(true, null);
			}
		}
	};
	
	protected abstract void mainChildClick(View v);

	protected View.OnClickListener childClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			childClick(v);
			
			int index = buttonsView.indexOfChild(v);
			
			// The tapped index is stored as selectedView's tag before the selection moves to it.
			selectedView.setTag(index);
			
			setSelecteItem(index);
			
			hideListView(true, null);
		}
	};
	
	abstract protected void childClick(View v);
	
	abstract protected void initViewResorceList();
	abstract protected void initViewSize();
	
	public void setBackgroundResId(int resId) {
		bgResId = resId;
		bgImageView.setBackgroundResource(resId);
	}
	
	public void setSelectedResId(int resId) {
		// Takes effect on the next setSelecteItem call; the current selection keeps its
		// background.
		selectedResId = resId;
	}

	public void release() {
	    
	    // The options stay in buttonsView after this, so the loop below can still clear their
	    // images before removing them.
	    this.removeAllViews();
	    for(int i = 0; i < buttonsView.getChildCount(); i++) {
	        ((ImageView)buttonsView.getChildAt(i)).setImageBitmap(null);
        }
        buttonsView.removeAllViews();
        
        selectedView.setImageBitmap(null);
	}

    /**
     * Marks only the child at selectIndex, gives it selectedResId as background and copies its
     * drawable into selectedView; an index outside the row unmarks every child and leaves
     * selectedView's image unchanged.
     */
    public void setSelecteItem(int selectIndex) {

        int childCount = buttonsView.getChildCount();

        for (int i = 0; i < childCount; i++) {

            if(i == selectIndex) {
                View selectedView = buttonsView.getChildAt(i);
                selectedView.setSelected(true);
                selectedView.setBackgroundResource(selectedResId);
                this.selectedView.setImageDrawable(GlobalResource.getDrawable(viewResList.get(i)));
            } else {
                View normalView = buttonsView.getChildAt(i);
                normalView.setSelected(false);
                normalView.setBackgroundResource(0);
            }
        }
    }
    
    /**
     * Falls back to the first child when none is marked, and returns null if the row has no
     * children.
     */
    public View getSelectedChild() {
    	
    	for (int i = 0; i < buttonsView.getChildCount(); i++) {
        
            if(buttonsView.getChildAt(i).isSelected()) {
                return buttonsView.getChildAt(i);
            }
        }
    	
    	return buttonsView.getChildAt(0);
    }
    
    /*
     * List Show Animation
     */
    
    public void hideListView(boolean animated, Runnable runnable) {
        showHideListView(false, animated, runnable);
    }

    public void showHideListView(final boolean isTurnOn, boolean animated, final Runnable runnable) {
        // Animated runs last 300 ms and call the runnable after the animation ends; the instant
        // path calls it right away.
        if(animated) {
            AnimatorSet animSet = getOpenCloseAnimatorSet(isTurnOn);
            animSet.setDuration(300);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    
                    // Closing hides the row only at the end, so the slide-out and fade stay
                    // visible.
                    if(!isTurnOn) {
                        buttonsView.setVisibility(View.INVISIBLE);
                        bgImageView.setVisibility(View.INVISIBLE);
                        shown = false;
                    }
                    
                    if(runnable != null) {
                        runnable.run();
                    }
                }
                
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    
                    // Opening shows the row at the start, so the slide-in and fade are visible.
                    if(isTurnOn) {
                        buttonsView.setVisibility(View.VISIBLE);
                        bgImageView.setVisibility(View.VISIBLE);
                        shown = true;
                    }
                }
            });
            animSet.start();
            
        } else {
            if(isTurnOn) {
                // Without an animation, selectedView jumps straight onto the selected option's
                // position.
                PointF pointF = getSelectedChildOffset();
                
                selectedView.setTranslationX(pointF.x);
                selectedView.setTranslationY(pointF.y);
                
                // Undo whatever an earlier animated close left behind.
                for(int i = 0; i < buttonsView.getChildCount(); i++) {
                    buttonsView.getChildAt(i).setTranslationX(0);
                }
                buttonsView.setAlpha(1f);
                bgImageView.setAlpha(1f);
                bgImageView.getLayoutParams().width = buttonsViewWidth;
                bgImageView.requestLayout();
                
                buttonsView.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.VISIBLE);
                shown = true;
                
            } else {
                selectedView.setTranslationX(0);
                selectedView.setTranslationY(0);

                buttonsView.setVisibility(View.INVISIBLE);
                bgImageView.setVisibility(View.INVISIBLE);
                shown = false;
            }
            
            if(runnable != null) {
                runnable.run();
            }
        }        
    }
    
    public void showListView(boolean animated, Runnable runnable) {
    	showHideListView(true, animated, runnable);
    }
    
    /**
     * Returns the selected option's left and top within buttonsView, or selectedView's own
     * position if no option is selected.
     */
    private PointF getSelectedChildOffset() {
        PointF pointF = new PointF(selectedView.getLeft(), selectedView.getTop());
        
        for(int i = 0; i < buttonsView.getChildCount(); i++) {
            ImageView tmpView = (ImageView) buttonsView.getChildAt(i);
            
            if(tmpView.isSelected()) {
                pointF.set(tmpView.getLeft(), tmpView.getTop());
                break;
            }
        }
        
        return pointF;
    }
    
    private AnimatorSet getOpenCloseAnimatorSet(boolean isOpen) {
        ArrayList<Animator> animArray = new ArrayList<Animator>();
        
        // background animator
        animArray.add(getResizeBgAnimator(isOpen));
        
        // children animator
        for(int i = 0; i < buttonsView.getChildCount(); i++) {
            ImageView tmpView = (ImageView) buttonsView.getChildAt(i);
            animArray.add(getTransViewAnimator(tmpView, isOpen));
            
            // The selected view gets its own slide between its position and the selected option's
            // position.
            if(tmpView.isSelected()) {
                animArray.add(getTransViewAnimator(selectedView, tmpView, isOpen));
            }
        }
        
        // fade animator
        float startFade = 0f;
        float endFade = 1f;
        
        // Closing reverses the fade, taking the row and background from opaque to clear.
        if(!isOpen) {
            startFade = 1f;
            endFade = 0f;
        }
        
        animArray.add(GlobalAnimator.getObjectAnimator(bgImageView, GlobalAnimator.Property.ALPHA, startFade, endFade));
        animArray.add(GlobalAnimator.getObjectAnimator(buttonsView, GlobalAnimator.Property.ALPHA, startFade, endFade));
        
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animArray);
        
        return animSet;
    }

    /**
     * Opening slides the option from -left to 0, so all options start stacked at the row's left
     * edge; closing slides them back there.
     */
    private Animator getTransViewAnimator(View view, boolean isOpen) {
        float start = 0f;
        float end = 0f;
        
        if(isOpen) {
            start = -view.getLeft();
        } else {
            end = -view.getLeft();
        }
        
        return getTransViewAnimator(view, start, end);
    }
    
    /**
     * Left positions are used as translation values: with selectedView at left 0 and the chosen
     * option at left 100, opening moves it from 0 to 100 and closing from 100 to 0.
     */
    private Animator getTransViewAnimator(View view, View targetView, boolean isOpen) {
        float start = 0f;
        float end = 0f;
        
        if(isOpen) {
            start = view.getLeft();
            end = targetView.getLeft();
        } else {
            start = targetView.getLeft();
            end = view.getLeft();
        }
        
        return getTransViewAnimator(view, start, end);
    }
    
    private Animator getTransViewAnimator(View view, float start, float end) {
        return GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_X, start, end);
    }

    /**
     * Animates the background's layout width between 0 and buttonsViewWidth, requesting a layout
     * on each frame.
     */
    private Animator getResizeBgAnimator(boolean isOpen) {
        int startWidth = 0;
        int endWidth = 0;
        
        if(isOpen) {
            endWidth = buttonsViewWidth;
        } else {
            startWidth = buttonsViewWidth;
        }
        
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                
                bgImageView.getLayoutParams().width = curValue;
                bgImageView.requestLayout();
            }
        });
        
        return valueAnimator;
    }
}
