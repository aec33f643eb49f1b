/*
 * Shows short-lived notices over a parent ViewGroup: either a caller-supplied view or a text block
 * built here from white, shadowed TextLabel rows, centred on a point taken from an anchor rect, an
 * anchor view or an explicit centerPoint option. Most public overloads turn their arguments into
 * an options HashMap and funnel into the two core showNotice methods (custom view and text). The
 * static noticeLayouts list records each attached notice, and every show call first runs
 * initNoticeLayouts and hideAllNotice, so a new notice replaces whatever was tracked before. When
 * hide is requested, the notice can fade in, waits or fades out, is detached and untracked, and
 * only then runs the optional completion.
 */
package com.privodex.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members except the nested ShapeView are static, so the class is used without instances; its
 * shared state is the noticeLayouts list plus the curve type it sets on GlobalAnimator.
 */
public class Notice {

    private static final String TAG = "Notice";

    /**
     * Shared by every call: each notice added through addViewToParent or the base-plus-text
     * overload is appended here. hideAllNotice detaches and empties it, and it must be created by
     * initNoticeLayouts before anything is added or removed, because those helpers dereference it
     * without a null check.
     */
    public static ArrayList<View> noticeLayouts;

    /**
     * Picks a size in getFontSize. CENTER_LARGE and SEMI_LARGE depend on the phone check, while
     * the others use one value on every screen.
     */
    public enum Type {
        DEFAULT, CENTER_LARGE, CENTER_MIDDLE, CENTER_SMALL, SEMI_LARGE
    }

    // Add layout to parent.
    private static void addViewToParent(View view, ViewGroup parent) {
        // Attaches the view and records it in one step, so hideAllNotice can find it later.
        // parent.addView throws if the view already has a parent, so a caller-supplied view must
        // be detached first unless it is a notice that hideAllNotice just removed.
        parent.addView(view);
        noticeLayouts.add(view);
    }

    // Get default font size.
    public static float getDefaultFontSize() {
        // Returns the DEFAULT branch of getFontSize, that is GlobalResource.getPx(18f).
        return getFontSize(Type.DEFAULT);
    }

    /**
     * Shrinks a copy of rect by each inset, leaving the argument untouched. For example, rect
     * (0,0,100,50) with insets (10,5,10,5) gives (10,5,90,45). Insets larger than the rect give a
     * negative width or height.
     */
    static public Rect getEdgeInsetsInsetRect(Rect rect, Rect insets) {
        Rect resultRect = new Rect(rect);
        resultRect.left += insets.left;
        resultRect.top += insets.top;
        resultRect.right -= insets.right;
        resultRect.bottom -= insets.bottom;

        return resultRect;
    }

    // Get font size by type.
    public static float getFontSize(Type type) {
        // Each size goes through GlobalResource.getPx. For example, SEMI_LARGE gives getPx(28f) on
        // a phone and getPx(48f) otherwise, and any type not named below, including DEFAULT, falls
        // to getPx(18f).
        if (type == Type.CENTER_LARGE) {
            if (GlobalFeature.getScreenType().isPhone()) {
                return GlobalResource.getPx(40f);
            } else {
                return GlobalResource.getPx(80f);
            }
        } else if (type == Type.SEMI_LARGE) {
            if (GlobalFeature.getScreenType().isPhone()) {
                return GlobalResource.getPx(28f);
            } else {
                return GlobalResource.getPx(48f);
            }
        } else if (type == Type.CENTER_MIDDLE) {
            return GlobalResource.getPx(25f);
        } else if (type == Type.CENTER_SMALL) {
            return GlobalResource.getPx(15f);
        } else {
            return GlobalResource.getPx(18f);
        }
    }

    // Hide all notice.
    public static void hideAllNotice() {
        // Does nothing if the list was never created. Each tracked notice is detached from its
        // ViewGroup parent and set GONE. This does not cancel hide runnables scheduled by earlier
        // calls; when they run, removeViewFromParent finds neither a parent nor a list entry, and
        // their completions still fire.
        if (noticeLayouts != null) {
            for (View noticeLayout : noticeLayouts) {
                if (noticeLayout.getParent() != null) {
                    if (noticeLayout.getParent() instanceof ViewGroup) {
                        ViewGroup parent = ((ViewGroup) noticeLayout.getParent());

                        if (parent != null) {
                            parent.removeView(noticeLayout);
                        }
                    }
                }
                // Runs even for views that already have no parent, so an untracked leftover
                // reference stays invisible.
                noticeLayout.setVisibility(View.GONE);
            }

            // Emptied only after the loop, because removing entries while iterating with the
            // for-each loop would throw ConcurrentModificationException.
            noticeLayouts.clear();
        }
    }

    // Init all layouts.
    public static void initNoticeLayouts() {
        // Creates the list lazily and keeps it on later calls; every core show path calls this
        // before hideAllNotice and addViewToParent.
        if (noticeLayouts == null) {
            noticeLayouts = new ArrayList<View>();
        }
    }

    // Remove layout from parent.
    private static void removeViewFromParent(View view) {
        // Detaches the view only when its parent is a ViewGroup; untracking below still happens
        // either way.
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = ((ViewGroup) view.getParent());

                parent.removeView(view);
            }
        }

        // The lookup skips views that were already dropped, for example by hideAllNotice; remove
        // on an absent view would also just return false.
        if (noticeLayouts.indexOf(view) >= 0) {
            noticeLayouts.remove(view);
        }
    }

    // Layout custom view as notice.
    public static View showNotice(ViewGroup parent, Rect rawRect, ViewGroup addView, HashMap<String, Object> options) {
        return showNotice(parent, rawRect, addView, options, null);
    }

    // Layout custom view as notice, with completion.
    public static View showNotice(final ViewGroup parent, Rect rawRect, ViewGroup addView, final HashMap<String, Object> options, final Runnable completion) {
        // Final alias so the anonymous runnables below can capture the caller's view.
        final View tempNoticeLayout = addView;

        // Notice layouts 초기화.
        initNoticeLayouts();

        // Notice layouts 내 저장되어 있는 layout 삭제.
        hideAllNotice();

        // Parameters 를 가져온다.
        AGSize margin = new AGSize(0, 0);
        // The value must be an AGSize; its width shifts the centre on x and its height shifts it
        // on y. A missing key gives no shift.
        if (options.containsKey("margin")) {
            margin = (AGSize) options.get("margin");
        }

        // Insets 를 가져온다.
        Rect insets = (Rect) options.get("insets");

        // 중심점을 가져온다.
        Point centerPoint;
        // An explicit centerPoint wins and ignores rawRect and margin entirely. Otherwise the
        // centre is derived from rawRect with margin added.
        if (options.containsKey("centerPoint")) {
            centerPoint = (Point) options.get("centerPoint");
        } else {
            Point initCenterPoint = new Point(rawRect.centerX(), rawRect.centerY());
            Rect edgeInsetRect = new Rect(rawRect);

            if (options.containsKey("center")) {
                centerPoint = new Point(initCenterPoint.x + margin.width, initCenterPoint.y + margin.height);

            } else {
                // Without "center", the notice is centred on the rect's bottom edge. For example,
                // rawRect (0,0,200,100) with no margin gives centre (100,100), so half the notice
                // hangs below the rect.
                centerPoint = new Point(initCenterPoint.x + margin.width, edgeInsetRect.bottom + margin.height);
            }
        }

        boolean hide = false;
        boolean showAnimated = false;
        boolean hideAnimated = false;
        // Animation flags are read only when "hide" is present. "animated" then sets both flags;
        // otherwise both "showAnimated" and "hideAnimated" are read, and the casts unbox them, so
        // those keys must hold Boolean values.
        if (options.containsKey("hide")) {
            hide = (boolean) options.get("hide");

            if (options.containsKey("animated")) {
                showAnimated = (boolean) options.get("animated");
                hideAnimated = (boolean) options.get("animated");

            } else {
                showAnimated = (boolean) options.get("showAnimated");
                hideAnimated = (boolean) options.get("hideAnimated");
            }
        }

        // Duration.
        float duration;
        if (options.containsKey("duration")) {
            // The cast needs a boxed Float such as 1.5f; a Double like 1.5 throws
            // ClassCastException. 0.7f is the default used by both core overloads.
            duration = (float) options.get("duration");
        } else {
            duration = 0.7f;
        }

        // Add view.
        addViewToParent(addView, parent);

        // 중심점에 맞춰 위치를 설정한다.
        addView.setX(centerPoint.x - (addView.getLayoutParams().width / 2));
        // Placement uses the declared layout-param width and height, not the measured size, so
        // addView should carry explicit pixel sizes. For example, centre (200,300) with width 100
        // and height 40 gives x 150 and y 280.
        addView.setY(centerPoint.y - (addView.getLayoutParams().height / 2));

        // hide
        if (hide) {
            // Both runnables are built before the show step so the fade-in completion can choose
            // either one.
            final Runnable hideAnimation;
            final Runnable hideNoAnimation;

            // Final copies are needed because hideAnimated is reassigned above and so cannot be
            // captured by the anonymous classes.
            final float hideDuration = duration;
            final boolean hideAnimatedCopy = hideAnimated;

            // The runnables exist only when some animation is requested; the no-animation case is
            // handled inline in the else branch.
            if (showAnimated || hideAnimated) {
                // Fades alpha to 0 and only then detaches and calls completion, so the caller sees
                // completion after the view is gone.
                hideAnimation = new Runnable() {
                    @Override
                    public void run() {
                        // linear
                        GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Linear);
                        // The curve is a static setting on GlobalAnimator, so it is set
                        // immediately before each animateViews call rather than assumed from an
                        // earlier one.
                        GlobalAnimator.animateViews(0.2f, hideDuration, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                viewValuesHolders.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0f)));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Detaching also drops the view from noticeLayouts, so a later
                                // hideAllNotice will not touch it again.
                                removeViewFromParent(tempNoticeLayout);
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                };

                // Used when only the show is animated: the view is kept at full alpha for
                // hideDuration via AppThread.runAsync, then hidden, detached and completed without
                // fading.
                hideNoAnimation = new Runnable() {
                    @Override
                    public void run() {
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                tempNoticeLayout.setAlpha(0f);
                                removeViewFromParent(tempNoticeLayout);
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        }, hideDuration);
                    }
                };

                // show animation 이 있을 때만,
                if (showAnimated) {
                    // Starts transparent so the cubic fade to 1.0 is visible; the hide step is
                    // chained from its completion so it begins only after the fade-in.
                    addView.setAlpha(0f);
                    GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);
                    GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Reads the final copy because hideAnimated itself cannot be captured
                            // here.
                            if (hideAnimatedCopy) {
                                hideAnimation.run();
                            } else {
                                hideNoAnimation.run();
                            }
                        }
                    });

                    // show animation 이 없을 때.
                } else {
                    // Only the hide side is animated in this branch, so the view must start fully
                    // visible before its hide step starts.
                    addView.setAlpha(1.0f);

                    if (hideAnimated) {
                        hideAnimation.run();
                    } else {
                        hideNoAnimation.run();
                    }
                }

            } else {
                // 애니메이션이 없을 때.
                addView.setAlpha(1.0f);
                // Neither animation is requested: the notice stays opaque for duration, then is
                // hidden and detached in one step.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        tempNoticeLayout.setAlpha(0f);
                        removeViewFromParent(tempNoticeLayout);
                        if (completion != null) {
                            completion.run();
                        }
                    }
                }, duration);
            }
        }

        // Returned right after attaching, before any hide step has run. With hide false the notice
        // stays until the next show call clears it, and completion is never called.
        return addView;
    }

    // Require text notice.
    public static View showNotice(ViewGroup parent, Rect rawRect, String text, HashMap<String, Object> options) {
        return showNotice(parent, rawRect, text, options, null);
    }

    // Require text notice, with completion.
    public static View showNotice(final ViewGroup parent, Rect rawRect, String text, final HashMap<String, Object> options, final Runnable completion) {

        // Notice layouts 초기화.
        initNoticeLayouts();

        // Notice layouts 내 저장되어 있는 layout 삭제.
        hideAllNotice();

        // Parameters 를 가져온다.
        float font;
        // "font" takes precedence over "fontSize"; both must be Float values, and the default is
        // getPx(16f), which is separate from getFontSize's 18.
        if (options.containsKey("font")) {
            font = (float) options.get("font");
        } else if (options.containsKey("fontSize")) {
            font = (float) options.get("fontSize");
        } else {
            font = GlobalResource.getPx(16f);
        }

        // Margin 을 가져온다.
        AGSize margin = new AGSize(0, 0);
        if (options.containsKey("margin")) {
            margin = (AGSize) options.get("margin");
        }

        // 기존 설절된 insets 을 확인한다.
        Rect insets = (Rect) options.get("insets");

        // Insets 는 존재하지 않을 경우 기본 값으로 설정한다.
        if (insets == null) {
            // Zero insets keep rawRect unchanged when it is shrunk below.
            insets = new Rect(0, 0, 0, 0);
        }

        // 중심점을 가져온다.
        Point centerPoint;
        int width;

        if (options.containsKey("centerPoint")) {
            // With an explicit centerPoint there is no rect to size against, so the width is fixed
            // at getPxInt(320f).
            width = GlobalResource.getPxInt(320f);
            centerPoint = (Point) options.get("centerPoint");
        } else {
            // Width comes from the inset rect. For example, rawRect (0,0,400,100) with insets
            // (20,0,20,0) gives edgeInsetRect (20,0,380,100), width 360 and centre x 200.
            Rect edgeInsetRect = getEdgeInsetsInsetRect(new Rect(rawRect), insets);
            width = edgeInsetRect.width();

            Point initCenterPoint = new Point(edgeInsetRect.centerX(), edgeInsetRect.centerY());

            if (options.containsKey("center")) {
                centerPoint = new Point(initCenterPoint.x + margin.width, initCenterPoint.y + margin.height);
            } else if (options.containsKey("centerVertical")) {
                // The factor is a fraction of the inset rect's height measured from its top and
                // must be a Float. For example, top 100, height 200 and factor 0.25f give y 150
                // plus margin.height, truncated to int.
                centerPoint = new Point(initCenterPoint.x + margin.width, (int) (edgeInsetRect.top + (edgeInsetRect.height() * (float) options.get("centerVertical")) + margin.height));
            } else {
                centerPoint = new Point(initCenterPoint.x + margin.width, edgeInsetRect.bottom + margin.height);
            }
        }

        boolean hide = false;
        boolean showAnimated = false;
        boolean hideAnimated = false;

        if (options.containsKey("hide")) {
            hide = (boolean) options.get("hide");
            if (options.containsKey("animated")) {
                showAnimated = (boolean) options.get("animated");
                hideAnimated = (boolean) options.get("animated");
            } else {
                showAnimated = (boolean) options.get("showAnimated");
                hideAnimated = (boolean) options.get("hideAnimated");
            }
        }

        // Duration.
        float duration;
        if (options.containsKey("duration")) {
            duration = (float) options.get("duration");
        } else {
            duration = 0.7f;
        }

        // Background.
        boolean backgrounded = false;
        // Any present value other than Boolean.FALSE enables the background, including
        // Boolean.TRUE, a non-Boolean or a stored null.
        if (options.containsKey("background") && !Boolean.FALSE.equals(options.get("background"))) {
            backgrounded = true;
        }

        Context context = parent.getContext();

        // Text view 설정.
        ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(width, (int) ((font * 2) + GlobalResource.getPxInt(4f)));
        // The outer container starts at twice the font size plus getPxInt(4f). For example, with
        // font 20 and getPxInt(4f) giving 4, that is 44, and it may grow after the rows are laid
        // out.
        final View tempNoticeLayout = new RefConstraintLayout(context);
        tempNoticeLayout.setLayoutParams(containerLayoutParams);

        // The height 0 is a placeholder; it is replaced with the summed row height once all lines
        // are placed.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, 0);
        RefConstraintLayout textContainerLayout = new RefConstraintLayout(context);
        textContainerLayout.setLayoutParams(layoutParams);

        ((RefConstraintLayout) tempNoticeLayout).addView(textContainerLayout);

        // Split text with line breaker.
        String textList[] = text.split("\n");
        ArrayList<TextLabel> textViews = new ArrayList<TextLabel>();
        int textContainerHeight = 0;

        // Shadow radius.
        float shadowRadius;
        if (options.containsKey("shadowRadius")) {
            shadowRadius = (float) options.get("shadowRadius");
        } else {
            shadowRadius = 1.5f;
        }

        float shadowOpacity;
        if (options.containsKey("shadowOpacity")) {
            shadowOpacity = (float) options.get("shadowOpacity");
        } else {
            shadowOpacity = 0.8f;
        }

        // 텍스트를 라인 단위로 분리하여 표시하고, 라인 간 간격을 계산한다.
        for (String line : textList) {
            // Every row is as tall as the outer container's starting height, and rows overlap by
            // getPxInt(10f).
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, tempNoticeLayout.getLayoutParams().height);

            TextLabel textView = new TextLabel(context);
            textView.setLayoutParams(params);
            textView.setTextSize(font);
            textView.setTextColor(Color.WHITE);
            textView.setText(line);
            // Shadow alpha is the opacity scaled to 0–255. For example, the default 0.8f gives
            // (int)(255 * 0.8f) = 204 on black.
            textView.setShadowDp(shadowRadius, Color.argb((int) (255 * shadowOpacity), 0, 0, 0));
            // Rows are stacked by the running total. For example, with row height 44 and
            // getPxInt(10f) giving 10, rows sit at y 0, 34 and 68.
            textView.setY(textContainerHeight);
            textContainerLayout.addView(textView);

            textViews.add(textView);

            textContainerHeight += params.height - GlobalResource.getPxInt(10f);
        }

        // Adds back the overlap for the final row. For example, two rows of 44 give 34 + 34 + 10 =
        // 78, and one row gives exactly 44.
        textContainerHeight += GlobalResource.getPxInt(10f);

        // 만약 전체 높이가 기존값보다 높다면, 높이를 수정한다.
        textContainerLayout.getLayoutParams().height = textContainerHeight;

        // The container only grows to fit the text and never shrinks below its starting height;
        // with one row both heights are equal.
        if (textContainerHeight >= tempNoticeLayout.getLayoutParams().height) {
            tempNoticeLayout.getLayoutParams().height = textContainerHeight;
        }

        // 백그라운드를 추가한다.
        if (backgrounded) {

            // The rounded rect is narrower than its view by getPxInt(10f), so its right edge stops
            // short of the text container's width.
            RectF roundRect = new RectF(0f, 0f, textContainerLayout.getLayoutParams().width - GlobalResource.getPxInt(10f), textContainerLayout.getLayoutParams().height);
            ViewGroup.LayoutParams backgroundParams = new ViewGroup.LayoutParams(textContainerLayout.getLayoutParams().width, textContainerLayout.getLayoutParams().height);

            ShapeView shapeView = new ShapeView(context, roundRect);
            shapeView.setLayoutParams(backgroundParams);
            // Inserted at child index 0 so it is drawn before, and therefore behind, the text
            // rows.
            textContainerLayout.addView(shapeView, 0);
        }

        // Attached only after the final height is known, because the placement below reads the
        // container's layout params.
        addViewToParent(tempNoticeLayout, parent);

        // 중심점에 맞춰 위치를 설정한다.
        tempNoticeLayout.setX(centerPoint.x - (tempNoticeLayout.getLayoutParams().width / 2));
        // Centres the container on centerPoint. For example, centre (200,300), width 320 and
        // height 78 give x 40 and y 261.
        tempNoticeLayout.setY(centerPoint.y - (tempNoticeLayout.getLayoutParams().height / 2));

        // hide
        if (hide) {
            final Runnable hideAnimation;
            final Runnable hideNoAnimation;

            final float hideDuration = duration;
            final boolean hideAnimatedCopy = hideAnimated;

            if (showAnimated || hideAnimated) {
                hideAnimation = new Runnable() {
                    @Override
                    public void run() {
                        // linear
                        GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Linear);
                        GlobalAnimator.animateViews(0.2f, hideDuration, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                viewValuesHolders.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0f)));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                removeViewFromParent(tempNoticeLayout);

                                if (noticeLayouts.indexOf(tempNoticeLayout) > 0) {
                                    noticeLayouts.remove(tempNoticeLayout);
                                }

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                };

                hideNoAnimation = new Runnable() {
                    @Override
                    public void run() {
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                tempNoticeLayout.setAlpha(0f);
                                removeViewFromParent(tempNoticeLayout);

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        }, hideDuration);
                    }
                };

                // show animation 이 있을 때만,
                if (showAnimated) {
                    // Same flow as the custom-view overload: it starts transparent, fades in with
                    // the cubic curve, then the chosen hide step runs from the fade-in completion.
                    tempNoticeLayout.setAlpha(0f);
                    GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);
                    GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (hideAnimatedCopy) {
                                hideAnimation.run();
                            } else {
                                hideNoAnimation.run();
                            }
                        }
                    });

                    // show animation 이 없을 때.
                } else {
                    tempNoticeLayout.setAlpha(1.0f);

                    if (hideAnimated) {
                        hideAnimation.run();
                    } else {
                        hideNoAnimation.run();
                    }
                }

            } else {
                // 애니메이션이 없을 때.
                tempNoticeLayout.setAlpha(1.0f);
                // Without animation the text notice stays opaque for duration before it is hidden,
                // detached and its completion run.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        tempNoticeLayout.setAlpha(0f);
                        removeViewFromParent(tempNoticeLayout);

                        if (noticeLayouts.indexOf(tempNoticeLayout) > 0) {
                            noticeLayouts.remove(tempNoticeLayout);
                        }

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }, duration);
            }
        }

        // Returns the outer container that holds the text rows and any background.
        return tempNoticeLayout;
    }

    // Custom view sticky amid anchor view.
    static public View showNotice(ViewGroup parent, View anchorView, ViewGroup addView, HashMap<String, Object> options) {
        // Converts the anchor into a rect through PositionUtil.getRawRectOnParent and leaves
        // completion null.
        return showNotice(parent, PositionUtil.getRawRectOnParent(anchorView, parent), addView, options, null);
    }

    // Custom view sticky amid anchor view, with completion.
    static public View showNotice(ViewGroup parent, View anchorView, ViewGroup addView, HashMap<String, Object> options, Runnable completion) {
        return showNotice(parent, PositionUtil.getRawRectOnParent(anchorView, parent), addView, options, completion);
    }

    // Require text notice.
    static public View showNotice(ViewGroup parent, View anchorView, AGSize margin, String text, float duration, boolean centering, float font) {
        // Fixes hide, showAnimated and hideAnimated to true and background to false, and passes
        // duration and font as given.
        return showNotice(parent, anchorView, margin, text, true, true, true, font, duration, centering, false);
    }

    // Text notice joining base text and text.
    public static View showNotice(ViewGroup parent, View anchorView, AGSize margin, String base, String text, boolean hide, boolean animated) {
        // A simpler text notice: one label with fixed size, colour and shadow, placed above the
        // anchor's bottom edge, with no options map and no completion.
        initNoticeLayouts();

        hideAllNotice();

        Context context = parent.getContext();

        final View tempNoticeLayout = new RefConstraintLayout(context);

        TextLabel tempNoticeLabel = new TextLabel(context);

        // Size is fixed at getPxInt(18f) regardless of the Type sizes.
        tempNoticeLabel.setTextSize(GlobalResource.getPxInt(18f));
        tempNoticeLabel.setTextColor(Color.WHITE);
        tempNoticeLabel.setShadowDp(1.5f, Color.BLACK);
        // Joins the two parts with one space. For example, base "Saved" and text "3" give "Saved
        // 3".
        tempNoticeLabel.setText(String.format("%1$s %2$s", base, text));

        ((RefConstraintLayout) tempNoticeLayout).addView(tempNoticeLabel);

        // Attached and tracked directly, like addViewToParent, so the next show call or
        // hideAllNotice also clears it.
        parent.addView(tempNoticeLayout);
        noticeLayouts.add(tempNoticeLayout);

        Rect rect = PositionUtil.getRawRectOnParent(anchorView, parent);
        Point center = new Point(rect.centerX(), rect.centerY());
        Rect centerRect = new Rect(rect);

        tempNoticeLayout.setX(center.x + margin.width - (tempNoticeLayout.getLayoutParams().width / 2));
        // The centre x is the anchor's centre x plus margin.width; the centre y is the anchor's
        // bottom minus getPx(50f) plus margin.height, and both are offset by half the layout-param
        // size.
        tempNoticeLayout.setY((centerRect.bottom - GlobalResource.getPx(50f)) + margin.height - (tempNoticeLayout.getLayoutParams().height / 2));

        if (hide) {
            // The non-animated hide passes 0.1f to AppThread.runAsync instead of the 0.7f default
            // used by the options-based overloads.
            if (!animated) {
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        tempNoticeLayout.setAlpha(0f);
                        removeViewFromParent(tempNoticeLayout);
                    }
                }, 0.1f);

            } else {
                // No curve type is set here, so this fade uses whatever curve the last animated
                // notice set on GlobalAnimator.
                GlobalAnimator.animateViews(0.2f, 0.1f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                        viewValuesHolders.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0f)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromParent(tempNoticeLayout);
                    }
                });
            }
        }

        return tempNoticeLayout;
    }

    // Require text notice.
    public static View showNotice(ViewGroup parent, View anchorView, AGSize margin, String text, boolean hide, boolean animated) {
        // Uses a getPx(18f) font, no centring and no background, with the same flag for show and
        // hide animation.
        return showNotice(parent, anchorView, margin, text, hide, animated, GlobalResource.getPx(18f), false, false);
    }

    // Require text notice with font.
    public static View showNotice(ViewGroup parent, View anchorView, AGSize margin, String text, boolean hide, boolean animated, float font) {
        return showNotice(parent, anchorView, margin, text, hide, animated, font, false, false);
    }

    // Require text notice.
    public static View showNotice(ViewGroup parent, View anchorView, AGSize margin, String text, boolean hide, boolean animated, float font, boolean centering, boolean backgrounded) {
        // Uses the single animated flag for both showing and hiding, and the default duration of
        // 0.7f.
        return showNotice(parent, anchorView, margin, text, hide, animated, animated, font, 0.7f, centering, backgrounded);
    }

    // Require text notice with font, duration and background.
    static public View showNotice(ViewGroup parent, View anchorView, AGSize margin, String text, boolean hide, boolean showAnimated, boolean hideAnimated, float font, float duration, boolean centering, boolean backgrounded) {
        Rect rect = new Rect();
        // This centre comes from the anchor's global visible rect, unlike the overloads that use
        // PositionUtil.getRawRectOnParent.
        anchorView.getGlobalVisibleRect(rect);

        Point centerPoint = new Point(rect.centerX(), rect.centerY());
        Rect initRect = new Rect(rect);

        Point finalCenterPoint;
        if (centering) {
            finalCenterPoint = new Point(centerPoint.x + margin.width, centerPoint.y + margin.height);
        } else {
            finalCenterPoint = new Point(centerPoint.x + margin.width, initRect.bottom + margin.height);
        }

        HashMap<String, Object> options = new HashMap<>();
        options.put("hide", hide);
        options.put("showAnimated", showAnimated);
        options.put("hideAnimated", hideAnimated);
        options.put("font", font);
        options.put("duration", duration);
        // Because centerPoint is set, the text overload ignores the rect it computes from
        // anchorView and uses the fixed getPxInt(320f) width.
        options.put("centerPoint", finalCenterPoint);
        options.put("background", backgrounded);

        // The options are boxed as Boolean and Float, which matches the casts in the text
        // overload.
        return showNotice(parent, anchorView, text, options);
    }

    // Text notice.
    public static View showNotice(ViewGroup parent, View anchorView, String text, HashMap<String, Object> options) {
        // Resolves the anchor to a rect on parent and passes no completion.
        return showNotice(parent, PositionUtil.getRawRectOnParent(anchorView, parent), text, options, null);
    }

    // Text notice, with completion.
    public static View showNotice(ViewGroup parent, View anchorView, String text, HashMap<String, Object> options, Runnable completion) {
        return showNotice(parent, PositionUtil.getRawRectOnParent(anchorView, parent), text, options, completion);
    }

    // Text notice with centering.
    static public View showNotice(ViewGroup parent, View anchorView, boolean centering, String text, boolean hide, boolean animated) {
        // Uses a zero margin, a getPx(18f) font and no background; centering picks the anchor's
        // centre instead of its bottom edge.
        return showNotice(parent, anchorView, new AGSize(0, 0), text, hide, animated, GlobalResource.getPx(18f), centering, false);
    }

    /**
     * Background used for text notices: draws one filled rounded rect, whose size is fixed when it
     * is built, and ignores the view's own bounds.
     */
    static public class ShapeView extends View {
        private RectF roundRectF;
        private Paint paint;

        public ShapeView(Context context, RectF roundRectF) {
            super(context);

            this.roundRectF = roundRectF;

            paint = new Paint();
            paint.setAntiAlias(true);
            // Alpha 153 of 255 is a 60 percent opaque black fill.
            paint.setColor(Color.argb(153, 0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Corner radius is 4 on both axes in canvas units, drawn after the default View
            // drawing.
            canvas.drawRoundRect(roundRectF, 4f, 4f, paint);
        }
    }

}
