/*
 * Shows the subscription policy links for terms of use, privacy policy and restore.
 * onFinishInflate finds the three text views and the restore wrapper by id and attaches click
 * handlers, then applies the shared typeface, a 9 dip size, colors and a width equal to each
 * measured text. Taps on terms and privacy open external view intents on URIs from GlobalFeature.
 * A tap on the restore text or its wrapper goes through tryRestore to the OnRestoreListener.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionPolicyMenuLayout extends RefConstraintLayout {

    // 위젯정의.
    private SingleLineTextView mTermsOfUse;
    private SingleLineTextView mPrivacyPolicy;
    private SingleLineTextView mRestore;

    // 기능 정의.
    public interface OnRestoreListener {
        /**
         * Invoked from tryRestore when either the restore text or its wrapper is tapped.
         */
        void onRestoreClicked();
    }

    // 리스너.
    public OnRestoreListener mListener;

    // 복원하기 받아주는 뷰.
    private RefConstraintLayout mRestoreWrapView;

    public SubscriptionPolicyMenuLayout(@NonNull Context context) {
        super(context);
    }

    public SubscriptionPolicyMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPolicyMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One typeface is shared by all three links, so changing it here changes every link.
     */
    private Typeface getDefaultTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
    }

    private float getDefaultTextSize() {
        // A bare number that callers pass with COMPLEX_UNIT_DIP, so it means 9 dip rather than
        // pixels or sp.
        return 9;
    }

    //region MARK:- Init

    private void initTermsOfUse() {

        // Skipped when no child with the terms-of-use id was found during inflation.
        if (mTermsOfUse == null)    return;

        // 문구.
        mTermsOfUse.setText(GlobalResource.getString("iap_terms_of_use"));

        // 폰트 및 크기.
        mTermsOfUse.setTypeface(getDefaultTextTypeface());
        mTermsOfUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDefaultTextSize());
        mTermsOfUse.setTextColor(GlobalResource.getColor("subscription_terms_of_use_text"));

        // 수평 사이즈.
        ViewGroup.LayoutParams layoutParams = mTermsOfUse.getLayoutParams();
        // The measured width is cast to int, which drops the fraction, so 42.7 becomes 42. This
        // runs after the text, typeface and size have been applied.
        layoutParams.width = (int) mTermsOfUse.getMeasureText();
        mTermsOfUse.setLayoutParams(layoutParams);

    }

    private void initPrivacyPolicy() {

        if (mPrivacyPolicy == null) return;

        // 문구.
        mPrivacyPolicy.setText(GlobalResource.getString("iap_privacy_policy"));

        // 폰트 및 크기.
        mPrivacyPolicy.setTypeface(getDefaultTextTypeface());
        mPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDefaultTextSize());
        mPrivacyPolicy.setTextColor(GlobalResource.getColor("subscription_privacy_policy_text"));

        // 수평 사이즈.
        ViewGroup.LayoutParams layoutParams = mPrivacyPolicy.getLayoutParams();
        // Sizes the view the same way as the terms link, with the width taken from the measured
        // text.
        layoutParams.width = (int) mPrivacyPolicy.getMeasureText();
        mPrivacyPolicy.setLayoutParams(layoutParams);

    }

    private void initRestore() {

        if (mRestore == null) return;

        // 문구.
        mRestore.setText(GlobalResource.getString("iap_restore"));

        // 폰트 및 크기.
        mRestore.setTypeface(getDefaultTextTypeface());
        mRestore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDefaultTextSize());
        // The restore link reuses the privacy-policy color key rather than a key of its own.
        mRestore.setTextColor(GlobalResource.getColor("subscription_privacy_policy_text"));

        // 수평 사이즈.
        ViewGroup.LayoutParams layoutParams = mRestore.getLayoutParams();
        // Sizes the view the same way as the other links.
        layoutParams.width = (int) mRestore.getMeasureText();
        mRestore.setLayoutParams(layoutParams);

    }

    //endregion

    //region MARK:- Event

    private void openTermsOfUseURL() {

        // Builds a VIEW intent for the terms URI and hands it to GlobalControl to start outside
        // the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, GlobalFeature.getTermsUri());
        GlobalControl.startActivityExternal(intent);

    }

    private void openPolicyURL() {

        // Builds a VIEW intent for the privacy-policy URI in the same way as the terms link.
        Intent intent = new Intent(Intent.ACTION_VIEW, GlobalFeature.getPrivacyPolicyUri());
        GlobalControl.startActivityExternal(intent);

    }

    /**
     * Public, so other code can trigger a restore as well as the two restore views. It does
     * nothing while mListener is null.
     */
    public void tryRestore() {

        // 체크.
        if (mListener != null) mListener.onRestoreClicked();

    }

    //endregion

    //region MARK:- Override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initialize.
        UIUtil.enumerateChild(this, (view, id) -> {

            // Each child matches at most one branch of this else-if chain, chosen by type and
            // resource id.
            if ((view instanceof SingleLineTextView) && (id == GlobalResource.getId("id", "subscription_policy_terms_of_use"))) {

                mTermsOfUse = (SingleLineTextView) view;
                mTermsOfUse.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTermsOfUseURL();
                    }
                });

            } else if ((view instanceof SingleLineTextView) && (id == GlobalResource.getId("id", "subscription_policy_privacy_policy"))) {

                mPrivacyPolicy = (SingleLineTextView) view;
                mPrivacyPolicy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPolicyURL();
                    }
                });

            } else if ((view instanceof SingleLineTextView) && (id == GlobalResource.getId("id", "subscription_policy_restore"))) {

                mRestore = (SingleLineTextView) view;
                mRestore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryRestore();
                    }
                });

            } else if ((view instanceof RefConstraintLayout) && (id == GlobalResource.getId("id", "subscription_policy_restore_wrap"))) {

                mRestoreWrapView = (RefConstraintLayout) view;
                mRestoreWrapView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryRestore();
                    }
                });

            }
        });

        // The init methods run only after enumeration has filled the fields, and each returns
        // early if its view was not found.
        initTermsOfUse();
        initPrivacyPolicy();
        initRestore();

    }

    //endregion

}
