/*
 * Singleton that runs fragment navigation inside one container view for whichever FragmentManager
 * was last registered. register stores the manager and layout and subscribes this object to the
 * manager's lifecycle callbacks. addContainer, replaceContainer and popBackStack then act on that
 * manager, and do nothing (or return null) before register or after unregister. Every lifecycle
 * callback is empty except the detach one, which logs the detached fragment's class name.
 */
package com.privodex.av.edit.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.lang.Log;

import java.util.List;

public class FragmentService extends FragmentManager.FragmentLifecycleCallbacks {

    // TAG.
    private static final String TAG = "FragmentService";

    // Default container id.
    public static final Integer CONTAINER_ID = R.id.av_container_fragment;

    // Instance.
    private FragmentManager mFragmentManager;
    /**
     * Set together with the manager in register and cleared with it in unregister, so
     * getFragmentLayout returns null outside that window.
     */
    private FrameLayout mFragmentLayout;




    /* Singleton instance */

    private static class Holder {
        /**
         * Built on the first call to service(); the JVM's class initialisation makes that creation
         * happen once even under concurrent first calls.
         */
        public static final FragmentService SINGLETON_INSTANCE = new FragmentService();
    }

    private FragmentService() {

    }

    public static FragmentService service() {
        return Holder.SINGLETON_INSTANCE;
    }




    // Getter & Setter.

    public FrameLayout getFragmentLayout() {
        return mFragmentLayout;
    }

    public Bitmap getFragmentBitmap() {
        // Renders the stored container layout; before register or after unregister this passes
        // null to BitmapEngine.
        return BitmapEngine.createViewBitmap(mFragmentLayout);
    }





    // Methods.

    public void register(FragmentManager fm, FrameLayout fl) {

        // A manager stored by an earlier register is not unsubscribed here; only unregister with
        // that same manager removes its callback.
        mFragmentManager = fm;
        // The false flag limits callbacks to fragments held directly by fm, not by child fragment
        // managers.
        mFragmentManager.registerFragmentLifecycleCallbacks(this, false);
        mFragmentLayout = fl;
    }

    public void unregister(FragmentManager fm) {

        // Identity check: only the currently stored manager is unsubscribed, so an unregister
        // passing some other manager leaves the current registration untouched.
        if (mFragmentManager == fm) {

            mFragmentManager.unregisterFragmentLifecycleCallbacks(this);
            mFragmentManager = null;
            mFragmentLayout = null;
        }
    }

    public void addContainer(Fragment fragment, Transition transition, View sharedView, String sharedTransitionName) {

        if (mFragmentManager != null) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // The shared view and transition name are used only when a transition is given; with
            // null, the fragment is swapped in without a shared element.
            if (transition != null) {

                fragment.setSharedElementEnterTransition(transition);
                transaction.addSharedElement(sharedView, sharedTransitionName);
            }

            transaction.replace(CONTAINER_ID, fragment);
            // The back stack entry is what lets popBackStack bring back the previous fragment;
            // replaceContainer leaves it out.
            transaction.addToBackStack(null);
            // commit schedules the transaction, so the new fragment is not in place when this
            // method returns.
            transaction.commit();
        }
    }

    public void replaceContainer(Fragment fragment) {

        if (mFragmentManager != null) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // No back stack entry here, so a later pop cannot return to the fragment being
            // replaced.
            transaction.replace(CONTAINER_ID, fragment);
            transaction.commit();
        }
    }

    public Fragment popBackStack(Transition transition) {

        int fgCount = mFragmentManager != null ? mFragmentManager.getFragments().size() : 0;

        if (mFragmentManager != null && fgCount > 0) {

            List<Fragment>fragments = mFragmentManager.getFragments();

            // The last entry of getFragments is taken as the top fragment, e.g. with three
            // fragments index 2; its return transition is set before popping so the pop animation
            // uses it.
            Fragment fragment = fragments.get(fgCount - 1);
            fragment.setSharedElementReturnTransition(transition);
            // The pop is scheduled, not immediate; the returned fragment is the one that was last
            // in the list when this was called.
            mFragmentManager.popBackStack();

            return fragment;
        }

        return null;
    }





    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {


    }

    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {

    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {

        // Written at error level for every detach that this manager reports.
        Log.e(TAG, "DETACH FRAGMENT:" + f.getClass().getSimpleName());
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {


    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {

    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }


}
