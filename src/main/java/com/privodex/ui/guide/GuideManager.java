/*
 * Creates small "tap here" hint views above target views, tracks them per screen, and stores in
 * shared preferences which hints the user has dismissed so they are not shown again. A static
 * stack keyed by activity class simple name holds one manager per activity. pushManager creates an
 * entry or moves it to the front, getManager returns the front entry, and popManager releases and
 * removes an entry. addTapHere skips hints whose stored flag is true, adds an invisible view to
 * the layout, and places and fades it in on the first layout pass. hideTapHere stores the flag,
 * fades the view out and then detaches it through didFinishUsingTapHere.
 */
package com.privodex.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.PositionUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TapHere 가이드 뷰를 생성하고 표시 상태를 관리하는 클래스
 *
 */
public class GuideManager {

    private final static String TAG = GuideManager.class.getSimpleName();


    /**
     * Global override for testing hints: when true, getBoolValue reports every hint as unseen, and
     * hideTapHere clears the stored flag instead of setting it.
     */
    public static boolean staticAlwaysShow = false;
    /**
     * Global override: when true, getBoolValue reports every hint as already seen, so addTapHere
     * creates nothing.
     */
    public static boolean staticPass = false;


    /* <Shared Manager Instance> */
    private static HashMap<String, GuideManager> sharedObjectMap;
    /**
     * Activity class simple names, with the most recently pushed first; the front entry is the
     * current manager. Two activities with the same simple name share one entry.
     */
    private static Deque<String> sharedKeyDeque;
    /**
     * Guards the map and deque in push and pop. It is created lazily by the first pushManager, so
     * pushManager must run before popManager.
     */
    private static Object sharedLock;

    // GuidManager Instance 를 관리하기 위한 스태틱 매니저
    public static GuideManager getManager() {
        // Returns null before the first push or after every manager has been popped; this read
        // does not take sharedLock.
        if (sharedKeyDeque != null && sharedKeyDeque.size() > 0) {
            return sharedObjectMap.get(sharedKeyDeque.peekFirst());
        }

        return null;
    }

    public static void popManager(Activity activity) {
        synchronized (sharedLock) {
            String className = activity.getClass().getSimpleName();
            GuideManager manager = sharedObjectMap.get(className);
            if (manager != null) {
                // Releasing first detaches every hint view the manager still tracks. Dropping both
                // the map and deque entries then lets getManager fall back to the next activity in
                // the deque.
                manager.release();

                sharedObjectMap.remove(className);
                sharedKeyDeque.remove(className);
            }
        }
    }

    public static void pushManager(Activity activity) {
        if (sharedObjectMap == null) {
            sharedObjectMap = new HashMap<>();
        }

        if (sharedKeyDeque == null) {
            sharedKeyDeque = new ArrayDeque<>();
        }

        if (sharedLock == null) {
            sharedLock = new Object();
        }

        synchronized (sharedLock) {
            String className = activity.getClass().getSimpleName();
            // A new class name gets a fresh manager tagged with that name. A name already present
            // keeps its manager and its hints and is only moved to the front: returning to
            // activity A after B turns deque [B, A] into [A, B].
            if (!sharedKeyDeque.contains(className)) {
                sharedObjectMap.put(className, new GuideManager(className));
                sharedKeyDeque.addFirst(className);
            } else {
                sharedKeyDeque.remove(className);
                sharedKeyDeque.addFirst(className);
            }
        }
    }
    /* </Shared Manager Instance> */


    /* <Static Registrations> */
    public static void registerGuideAlwaysShow(boolean isAlwaysShow) {
        // Always-show and pass are mutually exclusive; enabling either one clears the other.
        staticPass = false;
        staticAlwaysShow = isAlwaysShow;
    }

    public static void registerGuidePass(boolean isPass) {
        staticPass = isPass;
        staticAlwaysShow = false;
    }


    /**
     * TapHere Type 을 지정합니다.
     * <p>
     * DEFAULT: 기본값
     * IMAGE: ImageView
     * VIDEO: VideoView
     * TEXT_FADE: TextView 애니메이션 지원
     * IMAGE_SEQUENCE: ImageView type Sequence 지원
     * CUSTOM: 별도 만든 레이아웃에 애니메이션 적용
     */
    public enum TapHereType {
        DEFAULT,
        IMAGE,
        VIDEO,
        TEXT_FADE,
        IMAGE_SEQUENCE,
        CUSTOM
    }


    /**
     * Hint views currently added by this manager. It is copy-on-write so that
     * didFinishUsingTapHere can remove entries while release is iterating over the list.
     */
    private CopyOnWriteArrayList<GuideTapHereView> mTapHereViews;


    /**
     * Completion callback that receives the hint view after it has been positioned and shown. It
     * is separate from java.lang.Runnable, which hideTapHere uses.
     */
    public static abstract interface Runnable {
        public abstract void run(GuideTapHereView tapHereView);
    }

    private String mTag;

    public GuideManager() {
        this.init("");
    }

    public GuideManager(String tag) {
        this.init(tag);
    }

    /**
     * Replaces the tracked list and sets the tag; views tracked before the call are forgotten, not
     * released.
     */
    public void init(String tag) {
        this.mTapHereViews = new CopyOnWriteArrayList<>();
        this.mTag = tag;
    }

    /**
     * Each view is detached separately, so an exception from one is printed and the loop continues
     * with the rest. The final clear drops any entries that were left.
     */
    public void release() {
        if (this.mTapHereViews != null) {
            synchronized (this.mTapHereViews) {
                for (GuideTapHereView tapHereView : mTapHereViews) {
                    try {
                        didFinishUsingTapHere(tapHereView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            this.mTapHereViews.clear();
        }
    }

    /**
     * The key passes through unchanged under "%s" formatting; a null key becomes the string
     * "null".
     */
    public String getSharedPreferencesGuideKey(String key) {
        return String.format("%s", key);
    }

    /**
     * Precedence is staticPass, then staticAlwaysShow, then the stored flag. The stored flag
     * defaults to false, so a key that was never saved means "show the hint".
     */
    public boolean getBoolValue(Context context, String key) {
        if (staticPass) {
            return true;
        } else if (staticAlwaysShow) {
            return false;
        }

        SharedPreferences sp = GlobalPreferences.getSharedPreferences(context);
        return sp.getBoolean(getSharedPreferencesGuideKey(key), false);
    }

    public void setBoolValue(Context context, boolean value, String key) {
        SharedPreferences sp = GlobalPreferences.getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(getSharedPreferencesGuideKey(key), value);
        // commit writes synchronously, so the flag is persisted before hideTapHere starts the
        // fade-out.
        editor.commit();
    }

    public String getTapHereKey(String key) {
        return String.format("%s", key);
    }


    /**
     * Matches keys case-insensitively, returns the first match, and returns null when nothing
     * matches.
     */
    public GuideTapHereView getTapHereView(String key) {
        if (this.mTapHereViews == null || this.mTapHereViews.isEmpty()) {
            return null;
        }

        for (GuideTapHereView i : this.mTapHereViews) {
            String _key = getTapHereKey(key);

            if (i.getKey().equalsIgnoreCase(_key)) {
                return i;
            }
        }

        return null;
    }


    public boolean getTapHereBoolValue(Context context, String key) {
        return getBoolValue(context, getTapHereKey(key));
    }


    public void addTapHere(Context context, ViewGroup layout, View targetView, String key) {
        addTapHere(context, layout, targetView, key, TapHereType.DEFAULT, null, null);
    }


    public void addTapHere(Context context, final ViewGroup layout, final View targetView, String key, TapHereType tapHereType, HashMap<String, Object> options, final Runnable completion) {
        final Runnable tempCompletion = completion;

        // Returns early when the hint was already seen or staticPass is set.
        if (this.getBoolValue(context, getTapHereKey(key))) {
            return;
        }

        // Nothing is created or stored when the layout or the target is null.
        if (layout == null || targetView == null) {
            return;
        }

        key = this.getTapHereKey(key);

        HashMap<String, Object> tempHashMap = options;

        if (options == null) {
            tempHashMap = new HashMap<>();
        }

        AGSize size = null;

        // Size ( 기본은 콘텐츠 크기, 옵션으로 사이즈 값을 넣어줄 수 있음 )
        if (tempHashMap.containsKey("size")) {
            size = (AGSize) tempHashMap.get("size");
        } else {
            size = new AGSize(GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        }

        // The key is written into the options so the view's constructor can read it; a map passed
        // in by the caller is modified in place.
        tempHashMap.put("key", key);

        final GuideTapHereView tapHereView;

        // The type chooses the view subclass; DEFAULT and null both fall through to the default
        // view.
        if (tapHereType == TapHereType.IMAGE) {
            tapHereView = new GuideImageTapHereView(context, tempHashMap);
        } else if (tapHereType == TapHereType.VIDEO) {
            tapHereView = new GuideVideoTapHereView(context, tempHashMap);
        } else if (tapHereType == TapHereType.TEXT_FADE) {
            tapHereView = new GuideTextFadeTapHereLayout(context, tempHashMap);
        } else if (tapHereType == TapHereType.IMAGE_SEQUENCE) {
            tapHereView = new GuideImageSequenceTapHere(context, tempHashMap);
        } else if (tapHereType == TapHereType.CUSTOM) {
            tapHereView = new GuideCustomTapHereView(context, tempHashMap);
        } else {
            tapHereView = new GuideDefaultTapHereView(context, tempHashMap);
        }


        tapHereView.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        // The view stays invisible until the layout listener has placed it, so it never appears at
        // its unpositioned origin.
        tapHereView.setVisibility(View.INVISIBLE);

        layout.addView(tapHereView);
        this.mTapHereViews.add(tapHereView);

        final HashMap<String, Object> detailOptions = tempHashMap;

        // Runs once: the listener removes itself first, so later layout passes do not move the
        // hint or show it again.
        tapHereView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 메인 thread 에서 실행
                tapHereView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                AGRect absoluteLayoutRect = new AGRect(PositionUtil.getRectFInWindow(layout));
                AGRect absoluteTargetViewRect = new AGRect(PositionUtil.getRectFInWindow(targetView));

                // Centres the hint horizontally over the target and places it directly above the
                // target's top edge, in layout-local coordinates. Example: a target spanning
                // window x 100–200 with its top at 500, a layout at window (0, 50) and a 60×40
                // view give x = 150 − 30 − 0 = 120 and y = 500 − 40 − 50 = 410.
                float x = absoluteTargetViewRect.centerX() - ((float) tapHereView.getMeasuredWidth()) / 2f - absoluteLayoutRect.left();
                float y = absoluteTargetViewRect.top() - tapHereView.getMeasuredHeight() - absoluteLayoutRect.top();

                tapHereView.setX(x);
                tapHereView.setY(y);
                tapHereView.setVisibility(View.VISIBLE);

                boolean useAlphaAnimation = true;

                // An "alphaAnimation" option must be a Boolean and decides whether the looping
                // pulse follows the fade-in. Without it, show() is called, which passes true.
                if (detailOptions.containsKey("alphaAnimation")) {
                    useAlphaAnimation = (boolean) detailOptions.get("alphaAnimation");
                    tapHereView.show(useAlphaAnimation);
                } else {
                    tapHereView.show();
                }

                // The completion runs after show has started the fade-in, on the same layout
                // callback.
                if (tempCompletion != null) {
                    tempCompletion.run(tapHereView);
                }
            }
        });
    }


    /**
     * Releases animators and detaches the view only if this manager tracks that instance. The list
     * removal afterwards happens in every case.
     */
    public void didFinishUsingTapHere(GuideTapHereView tapHereView) {
        for (GuideTapHereView i : this.mTapHereViews) {
            if (i == tapHereView) {
                tapHereView.release();

                // TapHereView 를 ParentView 에서 제거
                if (i.getParent() != null && i.getParent() instanceof ViewGroup) {
                    ((ViewGroup) i.getParent()).removeView(i);
                    break;
                }
            }
        }
        this.mTapHereViews.remove(tapHereView);
    }


    public void hideTapHere(final GuideTapHereView tapHereView) {
        if (tapHereView == null) {
            return;
        }

        // In always-show mode the flag is reset to false so the hint appears again next time;
        // otherwise it is set to true so the hint is suppressed.
        if (this.staticAlwaysShow) {
            // Key 값에 대한 상태를 해제합니다.
            setBoolValue(tapHereView.getContext(), false, tapHereView.getKey());
        } else {
            // Key 값에 대한 상태를 저장합니다.
            setBoolValue(tapHereView.getContext(), true, tapHereView.getKey());
        }
        // Detaching waits until the fade-out ends, so the view stays in its parent while it fades.
        tapHereView.hideWithCompletion(new java.lang.Runnable() {
            @Override
            public void run() {
                didFinishUsingTapHere(tapHereView);
            }
        });
    }
}
