/*
 * Drives the save-quality menu inside EditActivity's save_size_layout, with one row per
 * SAVE_SIZE_ITEM; the HIGH row is left out when Common.MAX_MEMORY is below 256.
 * toggleSaveSizeLayout slides the menu in or out, disables the layout, slot and deco interaction
 * while it is shown, and blocks touches until the animation ends. The first show animation caches
 * each row's screen rectangle, and the touch listener hit-tests against that cache. On ACTION_UP
 * over a row, the listener runs the write-permission flow and then reports the matching
 * SaveQuality to the delegate.
 */
package com.privodex.Moldiv.collage.edit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.OSVersionException;
import com.privodex.util.SystemStringSize;
import com.privodex.util.animation.AnimationCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveMenuController {

    /**
     * Used for strings, layout inflation and the package manager; the constructor also casts it to
     * EditActivity.
     */
    private Context context;
    private LayoutViewController controller;
    private LinearLayout save_size_layout;
    /**
     * Stays null until setDelegate is called; a selection made before then is dropped.
     */
    private SaveMenuDelegate delegate = null;
    /**
     * Screen rectangles of the rows, in child order, so index i in the hit test is child i. The
     * list is filled only once, when it is empty, at the end of the first show animation.
     */
    private ArrayList<Rect> save_size_item_rect = new ArrayList<Rect>();
    public interface SaveMenuDelegate {
        public void onSaveSizeButtonUp(LayoutSaveImageCreator.SaveQuality saveQuality);
    }

    /**
     * The context must be an EditActivity whose view tree contains R.id.save_size_layout, because
     * the rows are built immediately and the cast would throw for any other Activity type.
     */
    public SaveMenuController(Context context, LayoutViewController controller) {
        this.context = context;
        this.controller = controller;
        addSaveSizeItemLayout((EditActivity)context);
    }

    public void toggleSaveSizeLayout(boolean isShown) {
        // View.isShown also requires every ancestor to be visible, so the call does nothing when
        // the effective visibility already matches the request.
        if (save_size_layout.isShown() != isShown) {
            // Editing interaction is switched off while the menu is up and back on when it hides.
            controller.setViewInteractionEnabled(!isShown);
            SlotManager.sharedInstance().setSlotInteractionEnabled(!isShown);
            DecoLayout.setInteractionEnabled(!isShown);

            // In Frame mode, the adjust/reset and shuffle buttons are also hidden with the menu
            // and shown again with it.
            if (EditActivity.current_main_page == EditActivity.EditMode.Frame) {
                EditActivity.subviewController.setAdjustResetButtonHidden(isShown, true);
                EditActivity.subviewController.setShuffleButtonHidden(isShown, true);
            }

            if (isShown) {
                // Labels are refreshed before the menu becomes visible, so the sizes reflect the
                // current layout and view size.
                refreshSaveSizeItems();
                save_size_layout.setVisibility(View.VISIBLE);

                Animation fadeAnim = AnimationCreator.createAppearFromBottomAnimation(450, new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        // The rectangles are captured after the slide ends, so they are final
                        // on-screen positions; because the list is only filled when empty, later
                        // layout changes are not picked up.
                        addSaveSizeItemRectList();
                        Common.isAnimationWorking = false;

                        if (EditActivity.globalAccess != null) {
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                        }

                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                save_size_layout.startAnimation(fadeAnim);

                // Touches are blocked for the whole 450 ms slide; onAnimationEnd lifts the block.
                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                }

            } else {

                Animation fadeAnim = AnimationCreator.createDisappearToBottomAnimation(450, new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        Common.isAnimationWorking = false;

                        if (EditActivity.globalAccess != null) {
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                        }

                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                });

                save_size_layout.startAnimation(fadeAnim);

                // The layout is marked invisible right away, so isSaveSizeShown and the next
                // toggle already see it as hidden while the slide-out runs.
                save_size_layout.setVisibility(View.INVISIBLE);

                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                }

            }

        }

    }

    public boolean isSaveSizeShown() {
        return save_size_layout.isShown();
    }

    /**
     * Re-enables interaction and hides the menu without animation; the touch block and the
     * Frame-mode buttons are left as they are.
     */
    public void prepareSave() {
        controller.setViewInteractionEnabled(true);
        SlotManager.sharedInstance().setSlotInteractionEnabled(true);
        DecoLayout.setInteractionEnabled(true);
        save_size_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each label is the quality string followed by " (WxH) ", upper-cased; the three sizes come
     * from the controller's layout and its view size for saving.
     */
    public void refreshSaveSizeItems() {
        SAVE_SIZE_ITEM[] itemList = SAVE_SIZE_ITEM.values();

        AGSize stitchSizeHigh = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.High, controller.getViewSizeForSave());
        AGSize stitchSizeMid = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Medium, controller.getViewSizeForSave());
        AGSize stitchSizeLow = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Low, controller.getViewSizeForSave());

        for (int i = 0; i < itemList.length; i++) {
            if (Common.MAX_MEMORY < 256 && itemList[i] == SAVE_SIZE_ITEM.HIGH) {
                continue;
            }
            TextView tv = saveSizeTextViews.get(itemList[i]);
            if (tv != null) {
                if (itemList[i] == SAVE_SIZE_ITEM.HIGH) {
                    tv.setText((context.getString(R.string.save_quality_high) + " (" + stitchSizeHigh.width + "x" + stitchSizeHigh.height + ") ").toUpperCase());
                } else if (itemList[i] == SAVE_SIZE_ITEM.LOW) {
                    tv.setText((context.getString(R.string.save_quality_low) + " (" + stitchSizeLow.width + "x" + stitchSizeLow.height + ") ").toUpperCase());
                } else {
                    // Low-memory devices have no HIGH row, so the MEDIUM row is labelled "high"
                    // but shows the Medium size, e.g. "HIGH (1200X1600) ", where upper-casing also
                    // turns the x into X.
                    if (Common.MAX_MEMORY < 256) {
                        tv.setText((context.getString(R.string.save_quality_high) + " (" + stitchSizeMid.width + "x" + stitchSizeMid.height + ") ").toUpperCase());
                    } else {
                        tv.setText((context.getString(R.string.save_quality_medium) + " (" + stitchSizeMid.width + "x" + stitchSizeMid.height + ") ").toUpperCase());
                    }
                }
            }
        }

    }

    /**
     * Inflates one row per item, records its TextView by item for refreshSaveSizeItems, and tags
     * the row with its item so the touch listener can read it back.
     */
    private void addSaveSizeItemLayout(Activity activity) {
        save_size_layout = activity.findViewById(R.id.save_size_layout);

        LayoutInflater inflater = LayoutInflater.from(context);
        SAVE_SIZE_ITEM[] itemList = SAVE_SIZE_ITEM.values();

        for (int i = 0; i < itemList.length; i++) {
            // Must match the same skip in refreshSaveSizeItems so both loops work on the same set
            // of rows.
            if (Common.MAX_MEMORY < 256 && itemList[i] == SAVE_SIZE_ITEM.HIGH) {
                continue;
            }

            View view = inflater.inflate(R.layout.edit_sub_save_size_item, null);
            ImageView line = view.findViewById(R.id.save_size_item_line);
            TextView tv = view.findViewById(R.id.save_size_text);
            saveSizeTextViews.put(itemList[i], tv);
            view.setTag(itemList[i]);
            save_size_layout.addView(view);

            // The divider is hidden on the last row. With values LOW, MEDIUM, HIGH and low memory,
            // the last row built is MEDIUM at index 1 (length-2), and the length check runs first
            // so itemList[i + 1] stays in range.
            if (i == itemList.length - 1 || (Common.MAX_MEMORY < 256 && i == itemList.length - 2 && itemList[i + 1] == SAVE_SIZE_ITEM.HIGH)) {
                line.setVisibility(View.GONE);
            }
        }

        // One-shot listener that removes itself first, then sizes each row's text once the row
        // heights are known.
        save_size_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(save_size_layout, this);
                for (int i = 0; i < save_size_layout.getChildCount(); i++) {
                    View view = save_size_layout.getChildAt(i);
                    TextView tv = view.findViewById(R.id.save_size_text);
                    SystemStringSize.setEditSaveMenuSize(tv, view.getHeight(), activity);
                }
            }
        });

        // Set Touch Listener
        save_size_layout.setOnTouchListener(save_size_item_listener);

    }

    /**
     * Filled by addSaveSizeItemLayout; rows skipped there have no entry, and refreshSaveSizeItems
     * skips a null lookup.
     */
    HashMap<SAVE_SIZE_ITEM, TextView> saveSizeTextViews = new HashMap<SAVE_SIZE_ITEM, TextView>();

    private void addSaveSizeItemRectList() {

        if (save_size_item_rect.isEmpty()) {

            for (int i = 0; i < save_size_layout.getChildCount(); i++) {
                Rect current_rect = new Rect();

                View view = save_size_layout.getChildAt(i);
                view.getGlobalVisibleRect(current_rect);

                save_size_item_rect.add(current_rect);
            }

        }

    }

    /**
     * The divider rule in addSaveSizeItemLayout depends on HIGH being the last constant.
     */
    private enum SAVE_SIZE_ITEM {
        LOW, MEDIUM, HIGH
    }

    /**
     * Linear scan of the installed applications; returns false when no package name matches.
     */
    private boolean isInstalledApp(String packageName) {
        boolean isExist = false;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : apps) {
            if (info.packageName.equals(packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private View.OnTouchListener save_size_item_listener = new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent motionEvent) {

            // Returning false while an animation runs means this gesture is not consumed.
            if (Common.isAnimationWorking) { return false; }

            int x = (int) motionEvent.getRawX();
            // The raw Y is reduced by the top cutout inset before it is compared with the cached
            // global rectangles.
            int y = (int) (motionEvent.getRawY() - GlobalFeature.getCutoutInsetTop());

            SAVE_SIZE_ITEM tableItem = null;
            int position = 0;

            // The row under the finger gets its first child pressed and the others are unpressed.
            // If the rectangles are not cached yet, nothing matches; if several match, the last
            // one wins.
            for (int i = 0; i < save_size_item_rect.size(); i++) {

                if (save_size_item_rect.get(i).contains(x, y)) {

                    ((LinearLayout)((LinearLayout)view).getChildAt(i)).getChildAt(0).setPressed(true);
                    tableItem = (SAVE_SIZE_ITEM) ((LinearLayout)view).getChildAt(i).getTag();
                    position = i;

                } else {

                    ((LinearLayout)view).getChildAt(i).setPressed(false);

                }

            }

            // A selection fires only when the finger is lifted over a row.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (tableItem != null) {

                    // The values are copied into locals that stay unchanged so the inner Runnable
                    // can capture them.
                    SAVE_SIZE_ITEM targetTag = tableItem;
                    int targetPosition = position;

                    // The callback is handed to GlobalControl's permission flow for the write
                    // permission set and forwards the captured row.
                    GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForWrite(), new Runnable() {
                        @Override
                        public void run() {
                            onGrantedReadPermission(view, targetTag, targetPosition);
                        }
                    });

                }
            }

            return true;
        }
    };

    /**
     * Reports the choice first, then clears the pressed highlight that the touch listener set on
     * the row's first child.
     */
    private void onGrantedReadPermission(View view, SAVE_SIZE_ITEM tableItem, int position) {
        saveSizeItemAction(tableItem);
        ((LinearLayout)((LinearLayout)view).getChildAt(position)).getChildAt(0).setPressed(false);
    }

    private void saveSizeItemAction(SAVE_SIZE_ITEM tableItem) {
        // The default is overwritten on every branch; MEDIUM maps to Medium even when its label
        // reads "high".
        LayoutSaveImageCreator.SaveQuality saveQuality = LayoutSaveImageCreator.SaveQuality.High;
        if (tableItem == SAVE_SIZE_ITEM.HIGH) {
            saveQuality = LayoutSaveImageCreator.SaveQuality.High;
        } else if (tableItem == SAVE_SIZE_ITEM.LOW) {
            saveQuality = LayoutSaveImageCreator.SaveQuality.Low;
        } else {
            saveQuality = LayoutSaveImageCreator.SaveQuality.Medium;
        }
        if (delegate != null) {
            delegate.onSaveSizeButtonUp(saveQuality);
        }
    }

    public void setDelegate(SaveMenuDelegate delegate) {
        this.delegate = delegate;
    }
}
