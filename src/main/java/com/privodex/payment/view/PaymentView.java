/*
 * Base class for in-app payment screens, with a static registry that maps a payment id to a view
 * class and builds instances by reflection. Each newly constructed view becomes the weakly held
 * shared view, so sharedView returns the most recent one until it is released or collected.
 * Subclasses implement present and purchase, a listener hears about purchases and closing, and
 * release clears the shared slot and the listener.
 */
package com.privodex.payment.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.privodex.lang.ObjectMap;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class PaymentView extends RefConstraintLayout {

    /**
     * Created lazily by the first registerPaymentViewClass call.
     */
    private static ObjectMap<Class> staticPaymentViewClassMap;
    /**
     * Weak, so this slot never keeps a detached view alive; holds whichever PaymentView was
     * constructed last.
     */
    private static @Nullable WeakReference<PaymentView> staticRefSharedView;

    protected @Nullable String mAccessPoint;
    protected @Nullable String mInAppKey;

    public interface OnPaymentViewListener {
        void onPaymentViewPurchased(PaymentView paymentView, String inAppKey);
        void onPaymentViewClosed(PaymentView paymentView);
    }

    protected @Nullable OnPaymentViewListener mOnPaymentViewListener;

    public String getAccessPoint() {
        return mAccessPoint;
    }

    public String getInAppKey() {
        return mInAppKey;
    }

    /**
     * Looks up the registered class and calls its public one-argument Context constructor; a
     * missing constructor, an inaccessible or abstract class, a constructor that throws, or a
     * result that is not a PaymentView each yield null after the stack trace is printed.
     */
    public static PaymentView newView(String paymentId, Context paramContext) {
        try {
            Class paymentClass = staticPaymentViewClassMap.get(paymentId);

            Constructor constructor = paymentClass.getConstructor(Context.class);
            Object paymentView = constructor.newInstance(paramContext);
            if (paymentView instanceof PaymentView) {
                return (PaymentView) paymentView;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void registerPaymentViewClass(String paymentId, Class paymentClass) {
        if (staticPaymentViewClassMap == null) {
            staticPaymentViewClassMap = new ObjectMap<Class>();
        }

        staticPaymentViewClassMap.put(paymentId, paymentClass);
    }

    public static PaymentView sharedView() {
        if (staticRefSharedView != null) {
            return staticRefSharedView.get();
        }

        return null;
    }

    public PaymentView(Context context) {
        super(context);
        // Every construction overwrites the shared reference, so the newest view wins.
        staticRefSharedView = new WeakReference<PaymentView>(this);
    }

    public void setAccessPoint(String accessPoint) {
        mAccessPoint = accessPoint;
    }

    public void setInAppKey(String inAppKey) {
        mInAppKey = inAppKey;
    }

    public abstract void present(ViewGroup superView, OptionMap options, final Runnable completion);

    public abstract void purchase();
    public abstract void purchase(String inAppKey);

    public void release(final Runnable completion) {
        // Clears the slot only if it still points at this view, so releasing an older view does
        // not drop a newer one.
        if (staticRefSharedView != null && staticRefSharedView.get() == this) {
            staticRefSharedView = null;
        }

        setOnPaymentViewListener(null);

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Reports a close to the listener and always returns true, so the back press counts as handled
     * even with no listener set.
     */
    public boolean onBackPressed() {

        if (mOnPaymentViewListener != null) {
            mOnPaymentViewListener.onPaymentViewClosed(this);
        }

        return true;
    }

    public void setOnPaymentViewListener(@Nullable OnPaymentViewListener onPaymentViewListener) {
        mOnPaymentViewListener = onPaymentViewListener;
    }
}
