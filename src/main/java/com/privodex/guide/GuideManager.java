/*
 * Keeps one guide manager per activity class and shows "tap here" hint views above target views
 * until the user dismisses them for good. pushManager and popManager maintain a shared map from
 * the activity's simple class name to its manager, plus a deque whose first key picks the manager
 * that getManager returns. addTapHere reads a boolean preference, builds a hint view of the
 * requested type, adds it hidden to the layout, and positions and fades it in after the first
 * layout pass. hideTapHere records the dismissal in preferences and detaches the view, while the
 * static pass and always-show switches override what preferences say.
 */
package com.privodex.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalPreferences;
import com.privodex.util.PositionUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuideManager {

	private static String TAG = "GuideManager";

    /**
     * Override flags read by getBoolValue and hideTapHere; each register method clears the other
     * flag, so at most one of them is true.
     */
    private static boolean staticAlwaysShow = false;
    private static boolean staticPass = false;

	private static HashMap<String, GuideManager> sharedObjectMap = null;
	private static Deque<String> sharedKeyDeque = null;
	private static Object sharedLock = null;

	/**
	 * Returns the manager of the most recently pushed activity class, or null when the deque is
	 * empty; pushManager creates the shared collections, so it has to run first.
	 */
	public static GuideManager getManager() {
		if (sharedKeyDeque.size() > 0) {
			return sharedObjectMap.get(sharedKeyDeque.peekFirst());
		}
		else {
			return null;
		}
	}

	/**
	 * Releases the manager's hint views before dropping it from both the map and the deque, so a
	 * later push of the same class builds a fresh manager.
	 */
	public static void popManager(Activity activity) {
		synchronized (sharedLock) {
			String key = activity.getClass().getSimpleName();
			GuideManager manager = sharedObjectMap.get(key);
			if (manager!= null) {
				manager.release();
				sharedObjectMap.remove(key);
				sharedKeyDeque.remove(key);
			}
		}
	}

	/**
	 * Lazily creates the shared collections, then keys by simple class name. A new class gets a
	 * new manager at the front, while a known class keeps its manager and only moves to the front,
	 * so two live activities of one class share one manager.
	 */
	public static void pushManager(Activity activity) {
		if (sharedObjectMap == null) {
			sharedObjectMap = new HashMap<String, GuideManager>();
		}
		if (sharedKeyDeque == null) {
			sharedKeyDeque = new ArrayDeque<String>();
		}
		if (sharedLock == null) {
			sharedLock = new Object();
		}
		synchronized (sharedLock) {
			String key = activity.getClass().getSimpleName();
			if (!sharedKeyDeque.contains(key)) {
				sharedObjectMap.put(key, new GuideManager(key));
				sharedKeyDeque.addFirst(key);
			}
			else {
				sharedKeyDeque.remove(key);
				sharedKeyDeque.addFirst(key);
			}
		}
	}


	public static void registerGuideAlwaysShow(boolean alwaysShow) {
        staticPass = false;
		staticAlwaysShow = alwaysShow;
	}

	public static void registerGuidePass(boolean pass) {
		staticPass = pass;
		staticAlwaysShow = false;
	}

	/**
	 * Copy-on-write list, so release can remove entries through didFinishUsingTapHere while
	 * iterating its snapshot.
	 */
	private CopyOnWriteArrayList<GuideTapHereView> mTapHereViews;
	private String mTag;

	public GuideManager () {
		init("");
	}

	public GuideManager(String tag) {
		init(tag);
	}

	/**
	 * @param key
	 * 키는 Preference 키를 만드는 데 사용된다.
	 */
	public void addTapHere(Context context, ViewGroup layout, View targetView, String key) {
		this.addTapHere(context, layout, targetView, key, TapHereType.DEFAULT, null, null);
	}

	/**
	 * @param key
	 * 키는 Preference 키를 만드는 데 사용된다.
	 */
	public void addTapHere(Context context, final ViewGroup layout, final View targetView, String key, TapHereType type, HashMap<String, Object> map, final Runnable completion) {

		// Skips hints already dismissed: key "foo" becomes tap-here key "TAPHERE_HIDE_foo", which
		// is stored under preference "JB_GUIDE_TAPHERE_HIDE_foo".
		if (getBoolValue(context, getTapHereKey(key))) {
			return;
		}

		if (layout == null || targetView == null) {
			return;
		}

		final String tapherekey = getTapHereKey(key);

		// A passed map is the caller's own map and gets the "key" entry written into it below.
		final HashMap<String, Object> detailOptions = map == null ? new HashMap<String, Object>() : map;

		Size tapherevewsize;

		if (detailOptions.containsKey("size")) {
			tapherevewsize = (Size) detailOptions.get("size");
		}
		else {
			// Without a "size" option the hint is laid out at the full content size.
			tapherevewsize = new Size(GlobalDevice.getContentSize().width, GlobalDevice.getContentSize().height);
		}

		// The view reads its key back from this entry, and getTapHereView and hideTapHere rely on
		// that key.
		detailOptions.put("key", tapherekey);

		GuideTapHereView temp = null;
		if (type == TapHereType.IMAGE) {
			temp = new GuideImageTapHereView(context, detailOptions);
		}
		else if (type == TapHereType.VIDEO) {
			temp = new GuideVideoTapHereView(context, detailOptions);
		}
		else if (type == TapHereType.CUSTOM) {
			temp = new GuideCustomTapHereView(context, detailOptions);
		}
		else {
			temp = new GuideDefaultTapHereView(context, detailOptions);
		}
		final GuideTapHereView tapHereView = temp;

		tapHereView.setLayoutParams(new ViewGroup.LayoutParams(tapherevewsize.width, tapherevewsize.height));
		// Stays invisible until the layout listener has measured and positioned it.
		tapHereView.setVisibility(View.INVISIBLE);
		layout.addView(tapHereView);
		mTapHereViews.add(tapHereView);



        // Position above the target once the view has been measured
        tapHereView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				float x, y;
				// Removed first, so positioning and the fade-in happen only on the first layout
				// pass.
				tapHereView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				Rect layoutRect = new Rect(PositionUtil.getRectFInWindow(layout));
				Rect targetRect = new Rect(PositionUtil.getRectFInWindow(targetView));

				// Centres the view horizontally on the target and puts its bottom edge on the
				// target's top, in layout coordinates. For example, target centreX 300 and top
				// 500, view 200x80, layout at (0,100) give x = 300-100-0 = 200 and y = 500-80-100
				// = 320.
				x = targetRect.centerX() - tapHereView.getMeasuredWidth() / 2.0f - layoutRect.left();
				y = targetRect.top() - tapHereView.getMeasuredHeight() - layoutRect.top();

				tapHereView.setX(x);
				tapHereView.setY(y);
				tapHereView.setVisibility(View.VISIBLE);
				// The option decides whether the blinking loop follows the fade-in; without it the
				// loop runs.
				if (detailOptions.containsKey("alphaAnimation")) {
					boolean alphaAnimation = (Boolean) detailOptions.get("alphaAnimation");
					tapHereView.show(alphaAnimation);
				}
				else {
					tapHereView.show();
				}



                // Runs right after show starts the fade-in, not when it ends.
                if (completion != null) {
                    completion.run(tapHereView);
                }
			}

		});

	}

	public void didFinishUsingTapHere(GuideTapHereView tapHereView) {

		// Releases the matching view's animations and detaches it from its parent; the list entry
		// is removed afterwards even if the view had no parent.
		for (GuideTapHereView temp : mTapHereViews) {
			if (temp == tapHereView) {
				tapHereView.release();
				if (temp.getParent() != null && temp.getParent() instanceof ViewGroup) {
					((ViewGroup) tapHereView.getParent()).removeView(temp);
					break;
				}
			}
		}

		mTapHereViews.remove(tapHereView);
	}

	public boolean getBoolValue(Context context, String key) {
        // Pass makes every guide count as already seen and always-show makes every guide count as
        // unseen; only otherwise is the stored flag read, defaulting to false.
        if (staticPass) {
            return true;
        }
        
        if (staticAlwaysShow) {
            return false;
        }

		SharedPreferences pref = GlobalPreferences.getSharedPreferences(context);
		return pref.getBoolean(getSharedPreferencesGuideKey(key), false);
	}

	public String getSharedPreferencesGuideKey(String key) {
		// getBoolValue and setBoolValue both add this prefix, so they address the same preference.
		return String.format("JB_GUIDE_%s", key);
	}

	@SuppressWarnings("deprecation")
	public boolean getTapHereBoolValue(Context context, String key) {
		return getBoolValue(context, getTapHereKey(key));
	}

	public String getTapHereKey(String key) {
		return String.format("TAPHERE_HIDE_%s", key);
	}

	public GuideTapHereView getTapHereView (String key) {
		if (mTapHereViews != null && !mTapHereViews.isEmpty()) {
			for (GuideTapHereView temp : mTapHereViews) {
				// Compares against the prefixed key, ignoring case, because views store the
				// prefixed form.
				if (temp.getKey().equalsIgnoreCase(getTapHereKey(key))) {
					return temp;
				}
			}
		}

		return null;
	}

	public void hideTapHere(GuideTapHereView tapHereView) {
		if (tapHereView != null) {
            // Under always-show the flag is stored as false so the hint appears again; otherwise
            // true keeps addTapHere from showing it again. The view's key is already prefixed, so
            // this hits the preference addTapHere checks.
            if (staticAlwaysShow) {
                setBoolValue(tapHereView.getContext(), false, tapHereView.getKey());
            }
            else {
                setBoolValue(tapHereView.getContext(), true, tapHereView.getKey());
            }
			tapHereView.hideWithCompletion(null);
			didFinishUsingTapHere(tapHereView);
		}
	}

	public void init (String tag) {
		mTapHereViews = new CopyOnWriteArrayList<GuideTapHereView>();
		this.mTag = tag;
	}

	public void release() {
		if (mTapHereViews != null) {
			synchronized (mTapHereViews) {
				for (GuideTapHereView temp : mTapHereViews) {
					// Each view is finished in its own try, so one failure does not stop the rest.
					try {
						this.didFinishUsingTapHere(temp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			mTapHereViews.clear();
		}
	}

	@SuppressWarnings("deprecation")
	public void setBoolValue(Context context, boolean value, String key) {
		SharedPreferences pref = GlobalPreferences.getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(getSharedPreferencesGuideKey(key), value);
		// commit writes synchronously, so the flag is saved before the method returns.
		editor.commit();
	}

	public static enum TapHereType {
		DEFAULT,
		IMAGE,
		VIDEO,
		CUSTOM,
	};

    public interface Runnable {
        public void run(GuideTapHereView tapHereView);
    }

}
