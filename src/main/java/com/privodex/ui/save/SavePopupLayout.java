/*
 * Hosts a save popup that offers three quality buttons (HD, high, medium) over a transparent
 * backdrop. After inflation it finds each child by resource name, gives each button its quality
 * and wires the clicks. A button click reports SAVE with that button's quality, and a backdrop tap
 * reports BACK with null; both go to the one registered listener. setButtonStorage later replaces
 * the size labels with sizes computed from a duration, and performEvent sends events through the
 * same listener on the main thread.
 */
package com.privodex.ui.save;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;
import com.privodex.ui.save.popup.SavePopupButton;

public class SavePopupLayout extends ConstraintLayout {

    //-----------
    // Interface
    //-----------

    public interface OnEventListener {
        void onSavePopupEvent(SavePopupLayout layout, Event event, Object object);
    }

    //------------
    // Enumeration
    //------------

    public enum Event {
        SAVE, BACK
    }

    protected View mTransparentArea;

    protected SavePopupButton mHdButton;
    protected SavePopupButton mHighButton;
    protected SavePopupButton mMediumButton;

    protected SavePopupLayout.OnEventListener mEventListener;

    // region constructor.

    public SavePopupLayout(@NonNull Context context) {
        this(context, null);
    }

    public SavePopupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePopupLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Consuming every touch stops taps from passing through the popup to views beneath it.
        setOnTouchListener((v, event) -> {
            return true;
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each view is looked up only if its field is still null; a view the layout lacks stays
        // null and gets no listener.
        if (mTransparentArea == null) {
            mTransparentArea = findViewById(GR.id(
                    "id", "ui_save_popup_transparent_view"));

            if (mTransparentArea != null) {
                mTransparentArea.setOnClickListener(v -> {
                    onSavePopUpButtonCanceled();
                });
            }
        }

        if (mHdButton == null) {
            mHdButton = findViewById(GR.id(
                    "id", "ui_save_popup_hd_button"));
            if (mHdButton != null) {
                mHdButton.setQuality(GlobalFeature.Quality.HD);
                // This label stays until setButtonStorage computes sizes; only the HD button shows
                // a badge.
                mHdButton.setStorage("XX.8MB");
                mHdButton.setBadgeEnabled(true);
                mHdButton.setOnClickListener(view -> {
                    onSavePopupButton((SavePopupButton)view);
                });
            }
        }

        if (mHighButton == null) {
            mHighButton = findViewById(GR.id(
                    "id", "ui_save_popup_high_button"));
            if (mHighButton != null) {
                mHighButton.setQuality(GlobalFeature.Quality.HIGH);
                mHighButton.setStorage("XX.8MB");
                mHighButton.setOnClickListener(view -> {
                    onSavePopupButton((SavePopupButton)view);
                });
            }
        }

        if (mMediumButton == null) {
            mMediumButton = findViewById(GR.id(
                    "id", "ui_save_popup_medium_button"));
            if (mMediumButton != null) {
                mMediumButton.setQuality(GlobalFeature.Quality.MEDIUM);
                mMediumButton.setStorage("XX.8MB");
                mMediumButton.setOnClickListener(view -> {
                    onSavePopupButton((SavePopupButton)view);
                });
            }
        }

        // This path assumes all three buttons were found. Width fraction = min(80% of display
        // width, GlobalResource.getPxInt(600)) / display width; for example, a 2000 px display
        // with a 1200 px result gives min(1600, 1200) / 2000 = 0.6.
        if (GlobalFeature.getScreenType().isTablet()) {
            float constraintWidth = Math.min(
                    (int)((float)GlobalFeature.getDisplaySize().width * 0.8f),
                    GlobalResource.getPxInt(600f)) / (float)GlobalFeature.getDisplaySize().width;

            ((ConstraintLayout.LayoutParams)mHdButton.getLayoutParams())
                    .matchConstraintPercentWidth = constraintWidth;
            ((ConstraintLayout.LayoutParams)mHighButton.getLayoutParams())
                    .matchConstraintPercentWidth = constraintWidth;
            ((ConstraintLayout.LayoutParams)mMediumButton.getLayoutParams())
                    .matchConstraintPercentWidth = constraintWidth;

            // requestLayout makes the changed percentages take effect.
            mHdButton.requestLayout();
            mHighButton.requestLayout();
            mMediumButton.requestLayout();
        }
    }

    public void onSavePopUpButtonCanceled() {
        if (mEventListener != null) {
            mEventListener.onSavePopupEvent(this, Event.BACK, null);
        }
    }

    public void onSavePopupButton(SavePopupButton button) {
        if (mEventListener != null) {
            // SAVE carries the clicked button's quality as the event object.
            mEventListener.onSavePopupEvent(this, Event.SAVE, button.getQuality());
        }
    }

    public void performEvent(Event event, Object object) {
        if (mEventListener != null) {
            // Posts to the main thread and checks the listener again there, since
            // setOnEventListener(null) may have cleared it before the task runs.
            AppThread.runAsyncOnMain(() -> {
                if (mEventListener != null) {
                    mEventListener.onSavePopupEvent(SavePopupLayout.this, event, object);
                }
            });
        }
    }

    public void setButtonStorage(Time time) {

        // asByte gives a size in bytes for the duration, and dividing by 1048576 (2^20) converts
        // it, so 12,582,912 bytes becomes 12.0MB. All three buttons must exist.
        double highMb = mHdButton.getQuality().asByte(time) / 1048576.0;
        double mediumMb = mHighButton.getQuality().asByte(time) / 1048576.0;
        double lowMb = mMediumButton.getQuality().asByte(time) / 1048576.0;

        // String.format uses the default locale, so the decimal separator may be a comma.
        mHdButton.setStorage(String.format("%.1f", highMb) + "MB");
        mHighButton.setStorage(String.format("%.1f", mediumMb) + "MB");
        mMediumButton.setStorage(String.format("%.1f", lowMb) + "MB");
    }

    /**
     * Only one listener is kept: a new call replaces it, and null turns all events off.
     */
    public void setOnEventListener(SavePopupLayout.OnEventListener listener) {
        mEventListener = listener;
    }
}
