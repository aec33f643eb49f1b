/*
 * Full-screen tutorial overlay: a background image stacked under a layout inflated by resource
 * name, starting fully transparent. showTutorial and hideTutorial fade alpha to 1 and to 0 through
 * GlobalAnimator. Tapping the background or the named close view calls
 * OnCloseListener.onTutorialClose. When hideTutorial's fade completes it runs the caller's
 * runnable and then onTutorialFinalize. The overlay consumes all touches, so views underneath
 * don't receive them.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

public class TutorialLayout extends ViewGroup {
	
	private static final String TAG = "TutorialLayout";
	
	/**
	 * Resource ids resolved by GlobalResource.getId from the names given to the constructor.
	 */
	public int layoutId;
	public int closeId;
	public String key;
	
	/**
	 * inflate with attachToRoot true returns the root, so this refers to the overlay itself and
	 * findViewById on it searches every child.
	 */
	public View layoutView;
	public ImageView backgroundView;
	public View closeView;
	
	private OnCloseListener onCloseListener;
	
	
	
	public TutorialLayout(Context context, String layoutName, String closeName) {
		this(context, layoutName, closeName, null);
	}
	
	
	
	public TutorialLayout(Context context, String layoutName, String closeName, Bitmap bitmap) {
        super(context);

		backgroundView = new ImageView(context);
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (bitmap != null) {
		    backgroundView.setImageBitmap(bitmap);
        }
		
		// Index 0 puts the image under the inflated layout, so the tutorial content draws on top.
		addView(backgroundView, 0);
		
		// Get resource id.
		this.layoutId = GlobalResource.getId("layout", layoutName);
		this.closeId = GlobalResource.getId("id", closeName);
		
		// Get view from layout.
		layoutView = LayoutInflater.from(context).inflate(layoutId, this, true);
		
		// Starts invisible; showTutorial fades it in.
		setAlpha(0.0f);
		
		// Set touches.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes touches on the overlay itself, blocking views beneath
				// it.
				return true;
			}
			
		});
		
		// Set background listener.
		backgroundView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an event whose action is exactly ACTION_UP counts as a tap; every event is
				// consumed either way.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onClickBackgroundView();
				}
				return true;
			}
		});

	}

	public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }


	
	// Close handlers.
	
	public void onClickBackgroundView() {
		// Both handlers only notify the listener; neither hides the overlay, which is left to the
		// listener.
		if (onCloseListener != null) {
			onCloseListener.onTutorialClose();
		}
	}
	
	public void onClickCloseView() {
		if (onCloseListener != null) {
			onCloseListener.onTutorialClose();
		}
	}
	
	
	// Animate tutorial.
	
	public void showTutorial(final Runnable completion) {
		
		GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
			
			@Override
			public void animatorCompleted(boolean isCancel) {
				
				// Runs whether the fade finished or was cancelled, since isCancel is not checked.
				if (completion != null) {
					completion.run();
				}
				
			}
			
			@Override
			public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
				
				// Set alpha property.
				propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
				
			}
			
		});
		
		
	}
	
	public void hideTutorial(final Runnable completion) {
		
		GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
			
			@Override
			public void animatorCompleted(boolean isCancel) {
				
				// The caller's completion runs first, then the listener's finalize hook.
				if (completion != null) {
					completion.run();
				}

				if (onCloseListener != null) {
					onCloseListener.onTutorialFinalize();
				}
				
			}
			
			@Override
			public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
				
				// Set alpha property.
				propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
				
			}
			
		});
		
	}

	
	
	// Layout.
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child gets the full bounds, so background and tutorial content overlap exactly.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Children are forced to exactly this view's measured size.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
					);
		}
		
		// The close view is looked up and wired on the first measure pass; if the id isn't found,
		// the lookup repeats on later passes.
		if (closeView == null) {
			closeView = layoutView.findViewById(closeId);
			if (closeView != null) {
				closeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickCloseView();
					}
				});	
			}
		}

	}
	
	
	
	// Delegate.
	
	public interface OnCloseListener {
		public void onTutorialClose();
		public void onTutorialFinalize();
	}



	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}
}
