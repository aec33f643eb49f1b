/*
 * Shows a settings banner in which three background photos cross-fade in a loop with slow
 * pan-and-zoom motion. Over the photos sits either a promotion panel or, for premium owners, a
 * member panel with the purchase date. onFinishInflate picks a banner variant num that differs
 * from the stored last one, binds the child views (the three photos go to first, second and third
 * roles according to num) and registers a one-shot layout listener. On the first layout,
 * setImageViews sizes the photos and computes mRatio; only then does createAnimation build and
 * start four animator sets, because their pan offsets depend on mRatio. The instance set plays
 * once, while the three role sets restart themselves on end and share a 16650 ms cycle until
 * destroy stops them.
 */
package com.privodex.Moldiv.main.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.support.setting.ui.SettingContentLayout;
import com.privodex.support.store.StoreService;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * The type Setting content premium banner layout.
 */
public class SettingContentPremiumBannerLayout extends SettingContentLayout {

	// UI
	private RefConstraintLayout mDefaultLayout;
	/**
	 * Shown instead of mDefaultLayout when premium is owned, and then raised above the photos in
	 * setImageViews.
	 */
	private RefConstraintLayout mPurchasedLayout;
	private TextView mPurchasedTitleText;
	/**
	 * Filled by setPurchasedDateText, which checks it for null because it is set only if a child
	 * with that id is found.
	 */
	private TextView mDateText;
	private ImageView mBlackPanel;
	private TextView mMainTitleText;
	private TextView mSubTitleText;
	private ImageView mShopGo;
	/**
	 * Visible only while the banner is pressed; see setPressed.
	 */
	private View mOverlayView;
	/**
	 * Collects the photo sizes and anchors computed in setImageViews, which then applies them to
	 * this layout.
	 */
	private ConstraintSet mSet;

	/**
	 * Filled by setFirstImage, setSecondImage and setThirdImage, so which inflated photo each role
	 * holds depends on num; mFirstImage is the photo that is visible when the animation begins.
	 */
	private ImageView mFirstImage;
	private ImageView mSecondImage;
	private ImageView mThirdImage;

	/**
	 * One looping set per role; each restarts from its own end listener until destroy removes the
	 * listeners and nulls the field.
	 */
	private AnimatorSet mFirstAnimatorSet;
	private AnimatorSet mSecondAnimatorSet;
	private AnimatorSet mThirdAnimatorSet;
	/**
	 * Plays once: it finishes the opening photo's motion and fade-out, then resets that photo's
	 * transforms.
	 */
	private AnimatorSet mInstanceAnimatorSet;
	/**
	 * Children that set*Animation appends and then hands to playTogether; they are created in
	 * onFinishInflate, which must therefore run before those methods.
	 */
	private ArrayList<Animator> mFirstAnimators;
	private ArrayList<Animator> mSecondAnimators;
	private ArrayList<Animator> mThirdAnimators;
	/**
	 * Children of mInstanceAnimatorSet, recreated on each setInstanceAnimation call.
	 */
	private ArrayList<Animator> mAnimators;

	/**
	 * Banner variant from 0 to 2; it is stored as num + 1 so the next inflation can avoid showing
	 * the same one.
	 */
	private int num;
	/**
	 * Layout width divided by 678, set on the first layout; it scales every pixel offset in the
	 * pans. A width of 1356 gives 2, so an offset of 80 becomes 160 px.
	 */
	private float mRatio;
	/**
	 * Length of one pan-and-zoom pass in seconds. Where it is written as (long) this.kenBurns *
	 * 1000, the cast truncates first, giving 8 * 1000 = 8000 ms.
	 */
	private float kenBurns = 8.05f;
	/**
	 * Cross-fade length in seconds; (long) (fade * 1000) gives 2500 ms.
	 */
	private float fade = 2.5f;

	/**
	 * Instantiates a new Setting content premium banner layout.
	 *
	 * @param context the context
	 */
	public SettingContentPremiumBannerLayout(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new Setting content premium banner layout.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new Setting content premium banner layout.
	 *
	 * @param context      the context
	 * @param attrs        the attrs
	 * @param defStyleAttr the def style attr
	 */
	public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Decides which text panel is shown in onFinishInflate and which one is raised above the
	 * photos in setImageViews.
	 */
	private boolean checkPremiumMember() {
		return GlobalPayment.ownedPremium();
	}

	/**
	 * Appends one AnimatorSet with the full pan-and-zoom for a photo, delayed by startTime seconds
	 * inside the caller's set. Pattern 0 zooms out from 1.1 to 0.88; pattern 1 pans left and up
	 * while zooming in to 1.1; pattern 2 pans right and down, scaling X to 1.075 and Y to 1.1. For
	 * every num, the callers pass 0 for the image_a photo, 1 for image_b and 2 for image_c,
	 * matching where setImageViews anchors each of them.
	 */
	private void chooseAnimation(ArrayList<Animator> animators, ImageView imageView, float startTime, int pattern) {
		AnimatorSet set = new AnimatorSet();

		if (pattern == 0) {

			Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.1f, 0.88f);
			Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.1f, 0.88f);

			// The cast truncates kenBurns to 8 before multiplying, so the pass lasts 8000 ms,
			// while a startTime of 8.6 becomes 8600 ms.
			set.setDuration((long) this.kenBurns * 1000);
			set.setStartDelay((long) (startTime * 1000));
			set.playTogether(scaleX, scaleY);

			animators.add(set);

		} else if (pattern == 1) {

			// Offsets are pixels scaled by mRatio; with mRatio 1, X moves from -27 to -80 and Y
			// ends at -15.
			Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int) (27 * this.mRatio), -(int) (80 * this.mRatio));
			Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int) (15 * this.mRatio));
			Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0f, 1.1f);
			Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0f, 1.1f);

			set.setDuration((long) this.kenBurns * 1000);
			set.setStartDelay((long) (startTime * 1000));
			set.playTogether(translationX, translationY, scaleX, scaleY);

			animators.add(set);

		} else {

			// The double negation gives positive offsets: with mRatio 1, X moves from 17 to 64 and
			// Y ends at 7, mirroring pattern 1.
			Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int) (-17 * this.mRatio), -(int) (-64 * this.mRatio));
			Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int) (-7 * this.mRatio));
			Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0f, 1.075f);
			Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0f, 1.1f);

			set.setDuration((long) this.kenBurns * 1000);
			set.setStartDelay((long) (startTime * 1000));
			set.playTogether(translationX, translationY, scaleX, scaleY);

			animators.add(set);

		}
	}

	/**
	 * Starts all four sets at once on a shared clock. The opening photo is already visible and
	 * fades out over 3050–5550 ms in the instance set, while the second set fades its photo in
	 * over the same span. The third photo fades in at 8600 ms as the second fades out. The first
	 * set's photo returns at 14100 ms as the third starts fading out at 14150 ms.
	 */
	private void createAnimation() {
		setInstanceAnimation();

		mInstanceAnimatorSet.start();

		setFirstAnimation();

		// This 5500 plus the 8600 ms child delays places the first photo's return at 14100 ms,
		// after the instance pass. The end listener clears this delay, so later cycles keep step
		// with the 16650 ms loops of the other two sets.
		mFirstAnimatorSet.setStartDelay(5500);
		mFirstAnimatorSet.start();

		setSecondAnimation();

		mSecondAnimatorSet.start();

		setThirdAnimation();

		mThirdAnimatorSet.start();
	}

	//	프리미엄 배너 이미지 애니메이션 설정
	private void setFirstAnimation() {
		if (this.num == 0) {
			chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 0);
		} else if (this.num == 1) {
			chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 1);
		} else {
			chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 2);
		}

		Animator thinkIn = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 1.0f);

		thinkIn.setDuration((long) (this.fade * 1000));
		thinkIn.setStartDelay(8600);
		mFirstAnimators.add(thinkIn);

		Animator thinkOut = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 0);

		thinkOut.setDuration((long) (this.fade * 1000));
		thinkOut.setStartDelay(14150);
		mFirstAnimators.add(thinkOut);

		mFirstAnimatorSet.playTogether(mFirstAnimators);
		// Runs on every natural end. destroy removes this listener before calling end, so ending
		// does not restart the set, and the null check skips a call that arrives after the field
		// was cleared.
		mFirstAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if (Objects.nonNull(mFirstAnimatorSet)) {
					mFirstAnimatorSet.setStartDelay(0);
					mFirstAnimatorSet.start();
				}
			}
		});
	}

	//	프리미엄 배너 이미지 지정 (배너 번호에 따라 순서를 바꿈)
	private void setFirstImage(ImageView image) {
		// Routes the image_a view: to the first role for num 0, the third for 1 and the second for
		// 2. setSecondImage and setThirdImage rotate image_b and image_c the same way, so each
		// role gets exactly one photo and num selects which photo opens.
		if (this.num == 0) {
			mFirstImage = image;
		} else if (this.num == 1) {
			mThirdImage = image;
		} else {
			mSecondImage = image;
		}
	}

	//	프리미엄 배너 인스턴스 애니메이션
	private void setInstanceAnimation() {
		// Builds the one-time opening for the photo that is visible before any loop runs. It
		// continues that photo's pattern from partway along, fades the photo out, and later snaps
		// it back to neutral scale and position.
		mAnimators = new ArrayList<>();
		mInstanceAnimatorSet = new AnimatorSet();

		if (this.num == 0) {
			// The pattern equals num here, which is the slot of the photo that num placed in the
			// first role.
			chooseInstanceAnimation(mAnimators, mFirstImage, 0.0f, 0, 0);
		} else if (this.num == 1) {
			chooseInstanceAnimation(mAnimators, mFirstImage, 0.0f, 1, 0);
		} else {
			chooseInstanceAnimation(mAnimators, mFirstImage, 0.0f, 2, 0);
		}

		Animator thinkOut = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 0);
		thinkOut.setDuration((long) (this.fade * 1000));
		// With kenBurns 8.05 and fade 2.5 this is (8.05 - 5.0) * 1000 = 3050 ms, the moment the
		// second set starts fading its photo in, so the two cross-fade until 5550 ms.
		thinkOut.setStartDelay((long) ((this.kenBurns - this.fade * 2) * 1000));
		mAnimators.add(thinkOut);

		if (this.num == 0) {
			// animStatus 1 at a start time of kenBurns gives 1 ms resets at 8050 ms, after this
			// photo has already faded out.
			chooseInstanceAnimation(mAnimators, mFirstImage, this.kenBurns, 0, 1);
		} else if (this.num == 1) {
			chooseInstanceAnimation(mAnimators, mFirstImage, this.kenBurns, 1, 1);
		} else {
			chooseInstanceAnimation(mAnimators, mFirstImage, this.kenBurns, 2, 1);
		}

		mInstanceAnimatorSet.playTogether(mAnimators);
	}

	//	프리미엄 배너 이미지 애니메이션 설정
	private void setSecondAnimation() {

		// Builds the looping set for the photo that follows the opening one. In each pass it fades
		// in over 3050–5550 ms, pans from 3050 to 11050 ms and fades out over 8600–11100 ms.
		Animator alphaIn = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 1.0f);
		alphaIn.setDuration((long) (this.fade * 1000));
		alphaIn.setStartDelay(3050);
		mSecondAnimators.add(alphaIn);

		if (this.num == 0) {
			chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 1);
		} else if (this.num == 1) {
			chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 2);
		} else {
			chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 0);
		}

		Animator alphaOut = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 0);
		alphaOut.setDuration((long) (this.fade * 1000));
		alphaOut.setStartDelay(8600);
		mSecondAnimators.add(alphaOut);

		// Targets the alpha that was already reached at 11100 ms; it stretches the set to 14150 +
		// 2500 = 16650 ms, so this loop has the same period as the other two.
		Animator thinkOut = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 0);
		thinkOut.setDuration((long) (this.fade * 1000));
		thinkOut.setStartDelay(14150);
		mSecondAnimators.add(thinkOut);

		mSecondAnimatorSet.playTogether(mSecondAnimators);
		mSecondAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if (Objects.nonNull(mSecondAnimatorSet)) {
					// The set has no start delay, so each pass begins right where the previous one
					// stopped.
					mSecondAnimatorSet.start();
				}
			}
		});
	}

	//	프리미엄 배너 이미지 지정 (배너 번호에 따라 순서를 바꿈)
	private void setSecondImage(ImageView image) {
		// Routes the image_b view: to the second role for num 0, the first for 1 and the third for
		// 2.
		if (this.num == 0) {
			mSecondImage = image;
		} else if (this.num == 1) {
			mFirstImage = image;
		} else {
			mThirdImage = image;
		}
	}

	//	프리미엄 배너 이미지 애니메이션 설정
	private void setThirdAnimation() {

		// Builds the looping set for the last photo. In each pass it fades in over 8600–11100 ms
		// while the second photo fades out, pans from 8600 to 16600 ms, and fades out over
		// 14150–16650 ms as the first photo returns.
		Animator alphaIn = GlobalAnimator.getObjectAnimator(mThirdImage, GlobalAnimator.Property.ALPHA, 1.0f);
		alphaIn.setDuration((long) (this.fade * 1000));
		alphaIn.setStartDelay(8600);
		mThirdAnimators.add(alphaIn);

		if (this.num == 0) {
			chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 2);
		} else if (this.num == 1) {
			chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 0);
		} else {
			chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 1);
		}

		Animator thinkOut = GlobalAnimator.getObjectAnimator(mThirdImage, GlobalAnimator.Property.ALPHA, 0);
		thinkOut.setDuration((long) (this.fade * 1000));
		thinkOut.setStartDelay(14150);
		mThirdAnimators.add(thinkOut);

		mThirdAnimatorSet.playTogether(mThirdAnimators);
		mThirdAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if (Objects.nonNull(mThirdAnimatorSet)) {
					mThirdAnimatorSet.start();
				}
			}
		});
	}

	//	프리미엄 배너 이미지 지정 (배너 번호에 따라 순서를 바꿈)
	private void setThirdImage(ImageView image) {
		// Routes the image_c view: to the third role for num 0, the second for 1 and the first for
		// 2.
		if (this.num == 0) {
			mThirdImage = image;
		} else if (this.num == 1) {
			mSecondImage = image;
		} else {
			mFirstImage = image;
		}
	}

	/**
	 * Choose instance animation.
	 *
	 * @param animators  the animators
	 * @param imageView  the image view
	 * @param startTime  the start time
	 * @param pattern    the pattern
	 * @param animStatus the anim status
	 */
	protected void chooseInstanceAnimation(ArrayList<Animator> animators, ImageView imageView, float startTime, int pattern, int animStatus) {

		// animStatus 0 appends a pan that begins partway along the pattern chooseAnimation uses,
		// so the visible photo keeps moving from a less extreme start. Any other animStatus
		// appends a 1 ms set that returns scale to 1 and, for patterns 1 and 2, translation to 0.
		AnimatorSet set = new AnimatorSet();

		if (animStatus == 0) {

			if (pattern == 0) {

				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.03f, 0.88f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.03f, 0.88f);

				// Here the subtraction comes before the cast: 8.05 - 2.5 = 5.55 truncates to 5,
				// giving 5000 ms, shorter than the 8000 ms of the other patterns.
				set.setDuration((long) (this.kenBurns - this.fade) * 1000);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(scaleX, scaleY);

				animators.add(set);

			} else if (pattern == 1) {

				// With mRatio 1, X starts at -45 instead of -27, and scale starts at 1.0265
				// instead of 1.0.
				Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int) (45 * this.mRatio), -(int) (80 * this.mRatio));
				Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int) (4 * this.mRatio), -(int) (15 * this.mRatio));
				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0265f, 1.1f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0265f, 1.1f);

				set.setDuration((long) this.kenBurns * 1000);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(translationX, translationY, scaleX, scaleY);

				animators.add(set);

			} else {

				Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int) (-27 * this.mRatio), -(int) (-64 * this.mRatio));
				Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int) (-2 * this.mRatio), -(int) (-7 * this.mRatio));
				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.02f, 1.075f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0265f, 1.1f);

				set.setDuration((long) this.kenBurns * 1000);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(translationX, translationY, scaleX, scaleY);

				animators.add(set);

			}
		} else {

			// Pattern 0 never translates, so only scale is reset.
			if (pattern == 0) {

				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0f);

				set.setDuration(1);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(scaleX, scaleY);

				animators.add(set);

			} else if (pattern == 1) {

				Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, 0);
				Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, 0);
				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0f);

				set.setDuration(1);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(translationX, translationY, scaleX, scaleY);

				animators.add(set);

			} else {

				Animator translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, 0);
				Animator translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, 0);
				Animator scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0f);
				Animator scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0f);

				set.setDuration(1);
				set.setStartDelay((long) (startTime * 1000));
				set.playTogether(translationX, translationY, scaleX, scaleY);

				animators.add(set);

			}
		}
	}

	/**
	 * Destroy.
	 */
	public void destroy() {
		// removeAllListeners comes before end because end fires onAnimationEnd, and the looping
		// listeners would otherwise start their set again. Nulling each field afterwards makes
		// pause, resume and the listeners' null checks skip that set.
		if (mInstanceAnimatorSet != null) {
			mInstanceAnimatorSet.removeAllListeners();
			mInstanceAnimatorSet.end();
			mInstanceAnimatorSet = null;
		}
		if (mFirstAnimatorSet != null) {
			mFirstAnimatorSet.removeAllListeners();
			mFirstAnimatorSet.end();
			mFirstAnimatorSet = null;
		}
		if (mSecondAnimatorSet != null) {
			mSecondAnimatorSet.removeAllListeners();
			mSecondAnimatorSet.end();
			mSecondAnimatorSet = null;
		}
		if (mThirdAnimatorSet != null) {
			mThirdAnimatorSet.removeAllListeners();
			mThirdAnimatorSet.end();
			mThirdAnimatorSet = null;
		}

		// The child lists are emptied and dropped along with their sets.
		if (mFirstAnimators != null) {
			mFirstAnimators.clear();
			mFirstAnimators = null;
		}
		if (mSecondAnimators != null) {
			mSecondAnimators.clear();
			mSecondAnimators = null;
		}
		if (mThirdAnimators != null) {
			mThirdAnimators.clear();
			mThirdAnimators = null;
		}
	}

	// 날짜 포맷을 바꿔주기 위한 작업
	public String getDateFormattedString(Date date) {
		// Uses the long date style of the first locale in the app context's configuration, not
		// Locale.getDefault().
		Context context = GlobalContext.context();
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);

		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);

		return df.format(date);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// setClipToOutline keeps the photos, which are sized and scaled larger than the banner,
		// clipped to its outline.
		super.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		setClipToOutline(true);

		// The lists and sets must exist before the layout listener calls createAnimation, which
		// adds to them and starts them.
		mFirstAnimators = new ArrayList<>();
		mSecondAnimators = new ArrayList<>();
		mThirdAnimators = new ArrayList<>();

		mFirstAnimatorSet = new AnimatorSet();
		mSecondAnimatorSet = new AnimatorSet();
		mThirdAnimatorSet = new AnimatorSet();

		//		지난번과 같은 배너가 연속으로 뜨지 않게 하기 위한 조건문 설정
		int num = StoreService.service().getInteger("SETTING_PHOTO_LAST_BANNER_NUMBER");
		// A stored 0 is treated as no previous banner, so any of 0, 1 or 2 can be drawn.
		if (num == 0) {

			this.num = (int) (3 * Math.random());

		} else {

			// Draws 1 or 2 and bumps a match to the next value, so the 1-based result differs from
			// the stored one. A stored 2 gives 1 or 3; a stored 3 gives 1 or 2; for a stored 1,
			// both draws end at 2.
			int choosenNum = (int) (2 * Math.random() + 1);

			if (choosenNum == num) {
				choosenNum++;
			}

			this.num = choosenNum - 1;

		}

		// Saved 1-based so that 0 stays free for the no-previous-banner case.
		StoreService.service().setValue("SETTING_PHOTO_LAST_BANNER_NUMBER", this.num + 1);

		mSet = new ConstraintSet();

		// Must come after num is chosen, because the photo views are routed to roles by num as
		// they are found.
		UIUtil.enumerateChild(this, (view, id, tag) -> {
			if ((view instanceof RefConstraintLayout) && (id == R.id.setting_content_premium_default_layout)) {
				mDefaultLayout = (RefConstraintLayout) view;

			} else if ((view instanceof RefConstraintLayout) && (id == R.id.setting_content_premium_purchased_layout)) {
				mPurchasedLayout = (RefConstraintLayout) view;

			} else if ((view instanceof TextView) && (id == R.id.setting_content_premium_purchased_title)) {
				mPurchasedTitleText = (TextView) view;
				mPurchasedTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
				mPurchasedTitleText.setText(GlobalResource.getString("general_premium_member"));

			} else if ((view instanceof TextView) && (id == R.id.setting_content_premium_purchased_date)) {
				mDateText = (TextView) view;
				mDateText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

			} else if ((view instanceof ImageView) && (id == R.id.setting_content_premium_panel)) {
				mBlackPanel = (ImageView) view;
				mBlackPanel.setBackgroundColor(Color.BLACK);
				mBlackPanel.setAlpha(0.5f);

			} else if ((view instanceof TextView) && (id == R.id.setting_content_premium_banner_title_text)) {
				mMainTitleText = (TextView) view;
				mMainTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
				mMainTitleText.setShadowLayer(4f, 0, 0, Color.argb(153, 0, 0, 0));

			} else if ((view instanceof TextView) && (id == R.id.setting_content_premium_banner_sub_title_text)) {
				mSubTitleText = (TextView) view;
				mSubTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
				mSubTitleText.setShadowLayer(4f, 0, 0, Color.argb(153, 0, 0, 0));

			} else if ((view instanceof ImageView) && (id == R.id.setting_content_premium_banner_go)) {
				mShopGo = (ImageView) view;

			} else if ((view instanceof ImageView) && (id == R.id.setting_content_premium_banner_photo_image_a)) {
				setFirstImage((ImageView) view);

			} else if ((view instanceof ImageView) && (id == R.id.setting_content_premium_banner_photo_image_b)) {
				setSecondImage((ImageView) view);

			} else if ((view instanceof ImageView) && (id == R.id.setting_content_premium_banner_photo_image_c)) {
				setThirdImage((ImageView) view);

			} else if (id == R.id.setting_content_premium_banner_overlay_view) {
				mOverlayView = view;

			}
		});

		// All three photo ids must be among the children, since these calls run without null
		// checks.
		mFirstImage.setClipToOutline(true);
		mSecondImage.setClipToOutline(true);
		mThirdImage.setClipToOutline(true);

		// Only one text panel is visible, chosen by premium ownership at inflate time.
		if (checkPremiumMember()) {
			mDefaultLayout.setVisibility(GONE);
			mPurchasedLayout.setVisibility(VISIBLE);
		} else {
			mDefaultLayout.setVisibility(VISIBLE);
			mPurchasedLayout.setVisibility(GONE);
		}

		setMainTitleText("settings_premium");
		setSubTitleText("settings_membership");
		setPurchasedDateText();

		// The size is unknown until layout, so setup waits for the first layout pass. Removing the
		// listener inside it means setImageViews and createAnimation run once; a second run would
		// add more children to the lists and start the sets again.
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				setImageViews(right, left, top, bottom);

				removeOnLayoutChangeListener(this);

				createAnimation();
			}
		});
	}

	/**
	 * Pause all animatior set.
	 */
	public void pauseAllAnimatiorSet() {
		// mInstanceAnimatorSet is null until the first layout, and every set is null after
		// destroy; the checks skip those sets.
		if (mInstanceAnimatorSet != null) {
			mInstanceAnimatorSet.pause();
		}
		if (mFirstAnimatorSet != null) {
			mFirstAnimatorSet.pause();
		}
		if (mSecondAnimatorSet != null) {
			mSecondAnimatorSet.pause();
		}
		if (mThirdAnimatorSet != null) {
			mThirdAnimatorSet.pause();
		}
	}

	/**
	 * Resume all animator set.
	 */
	public void resumeAllAnimatorSet() {
		// Mirrors pauseAllAnimatiorSet with the same null checks.
		if (mInstanceAnimatorSet != null) {
			mInstanceAnimatorSet.resume();
		}
		if (mFirstAnimatorSet != null) {
			mFirstAnimatorSet.resume();
		}
		if (mSecondAnimatorSet != null) {
			mSecondAnimatorSet.resume();
		}
		if (mThirdAnimatorSet != null) {
			mThirdAnimatorSet.resume();
		}
	}

	//	프리미엄 배너 이미지 크기와 위치 설정
	protected void setImageViews(int right, int left, int top, int bottom) {
		// The bounds come from the layout listener; a width of 678 gives mRatio 1, and 1356 gives
		// 2.
		this.mRatio = (right - left) / 678f;

		// Whichever role holds the image_a photo is sized to 1.1764705 times the banner on both
		// axes and centred by linking all four sides to the parent. The image_b photo gets 1.15
		// times the banner and sits at top-left; the image_c photo gets 1.15 by 1.075 and sits at
		// top-right. The branches differ only in which role field holds each photo. For a 678 by
		// 200 banner the centred photo is 797 by 235, and at pattern 0's smallest scale of 0.88 it
		// still spans about 1.035 times the banner.
		if (num == 0) {

			mSet.constrainWidth(mFirstImage.getId(), (int) ((right - left) * 1.1764705f));
			mSet.constrainHeight(mFirstImage.getId(), (int) ((bottom - top) * 1.1764705f));
			mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mFirstImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
			mSet.connect(mFirstImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
			mSet.connect(mFirstImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mSecondImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mSecondImage.getId(), (int) ((bottom - top) * 1.15f));
			mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mSecondImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mThirdImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mThirdImage.getId(), (int) ((bottom - top) * 1.075f));
			mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mThirdImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		} else if (num == 1) {

			mSet.constrainWidth(mThirdImage.getId(), (int) ((right - left) * 1.1764705f));
			mSet.constrainHeight(mThirdImage.getId(), (int) ((bottom - top) * 1.1764705f));
			mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mThirdImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
			mSet.connect(mThirdImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
			mSet.connect(mThirdImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mFirstImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mFirstImage.getId(), (int) ((bottom - top) * 1.15f));
			mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mFirstImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mSecondImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mSecondImage.getId(), (int) ((bottom - top) * 1.075f));
			mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mSecondImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		} else {

			mSet.constrainWidth(mSecondImage.getId(), (int) ((right - left) * 1.1764705f));
			mSet.constrainHeight(mSecondImage.getId(), (int) ((bottom - top) * 1.1764705f));
			mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mSecondImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
			mSet.connect(mSecondImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
			mSet.connect(mSecondImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mThirdImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mThirdImage.getId(), (int) ((bottom - top) * 1.15f));
			mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mThirdImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

			mSet.constrainWidth(mFirstImage.getId(), (int) ((right - left) * 1.15f));
			mSet.constrainHeight(mFirstImage.getId(), (int) ((bottom - top) * 1.075f));
			mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			mSet.connect(mFirstImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		}

		// CENTER_CROP fills the enlarged views without distorting the pictures.
		mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mSecondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mThirdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Raises the visible text panel so it draws above the photos.
		if (checkPremiumMember()) {
			mPurchasedLayout.bringToFront();
		} else {
			mDefaultLayout.bringToFront();
		}

		// Commits the sizes and anchors recorded above to this layout.
		mSet.applyTo(this);

		// Start state for createAnimation: only the opening photo is visible, and the others wait
		// for their fade-ins.
		mFirstImage.setAlpha(1.0f);
		mSecondImage.setAlpha(0.0f);
		mThirdImage.setAlpha(0.0f);
	}

	/**
	 * Sets main title text.
	 *
	 * @param key the key
	 */
	public void setMainTitleText(String key) {
		// Looks up the string resource named by key; does nothing if the title view was not bound.
		if (mMainTitleText != null) {
			String value = GlobalResource.getString(key);

			mMainTitleText.setText(GlobalResource.getString(key));
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		// The overlay is shown while the banner is pressed and hidden otherwise, giving touch
		// feedback over the photos.
		if (pressed) {
			mOverlayView.setVisibility(VISIBLE);
		} else {
			mOverlayView.setVisibility(GONE);
		}
	}

	/**
	 * Sets purchased date text.
	 */
	public void setPurchasedDateText() {
		// Needs both the date view and an owned premium; the long-format purchase date is inserted
		// into the settings_since_date format string.
		if (mDateText != null && GlobalPayment.ownedPremium()) {
			Date date = GlobalPayment.getPurchasedDate();

			String dateText = getDateFormattedString(date);
			String text = String.format(GlobalResource.getString("settings_since_date"), dateText);

			mDateText.setText(text);
		}
	}

	/**
	 * Sets sub title text.
	 *
	 * @param key the key
	 */
	public void setSubTitleText(String key) {
		// Like setMainTitleText, this does nothing if the subtitle view was not bound.
		if (mSubTitleText != null) {
			mSubTitleText.setText(GlobalResource.getString(key));
		}
	}
}
