/*
 * Builds a rounded, vertical settings card of eight tappable rows (notice, FAQ, tutorial, rate us,
 * tell a friend, support, report a problem and notifications) and forwards each tap to one
 * registered Listener. The constructor must run initViewSize before building rows, because every
 * row and the card height use the sizes it fills, and initToggleOns last, because it needs the
 * switch to exist. Tapping the notification row or its embedded switch flips the switch, saves the
 * new state through GlobalNotification and then reports a NOTIFICATION change. release empties the
 * views and drops the listener, after which taps reach no listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalNotification;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

public class SettingContentButtonControl {

    /**
     * Single receiver of row events; each click handler checks it for null, so taps before
     * setListener or after release only do the notification toggle's own work.
     */
    private Listener listener;

    /**
     * Filled from SettingDefaults in initViewSize; menuFontSize goes to every row, and the right
     * spacing insets the switch from the row's right edge.
     */
    protected int menuSubViewSpacingRight, menuFontSize;
    /**
     * layoutSize is the whole card, whose height is computed once rows are added; contentSize is
     * one row, and the icon and text sizes are handed to every row builder.
     */
    private AGSize layoutSize, contentSize, contentIconSize, contentTextViewSize;

    private RelativeLayout noticeButton, faqButton, tutorialButton,
            rateUsButton, tellFriendButton, supportFeedbackButton, sendAppInfoButton, notificationButton;
    /**
     * Public so the owner can place the card in its own view tree.
     */
    public RoundedLinearLayout contentLayout;

    private SettingSwitch notificationSwitch;

    private SharedPreferences pref;

    /**
     * Order matters: sizes first, then the views that consume them, then the switch state, which
     * needs notificationSwitch to exist.
     */
    public SettingContentButtonControl(Context context) {
        pref = GlobalPreferences.getSharedPreferences(context);
        initViewSize();
        initSettingButtonLayout(context);
        initToggleOns();
    }

    private void initSettingButtonLayout(Context context) {
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        // Each row is built by SettingDefaults from an icon name, a localized label and the shared
        // sizes; the notice row uses an overload that takes one extra drawable name.
        noticeButton = SettingDefaults.createMenuLayout(context, "setting_notice", GlobalResource.getString("settings_notice"), "setting_new", menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        faqButton = SettingDefaults.createMenuLayout(context, "setting_faq", GlobalResource.getString("settings_faq"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        tutorialButton = SettingDefaults.createMenuLayout(context, "setting_tutorial", GlobalResource.getString("settings_tutorial"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        rateUsButton = SettingDefaults.createMenuLayout(context, "setting_rate", GlobalResource.getString("settings_rate_us"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        tellFriendButton = SettingDefaults.createMenuLayout(context, "setting_friend", GlobalResource.getString("settings_tell_a_friend"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        supportFeedbackButton = SettingDefaults.createMenuLayout(context, "setting_support", GlobalResource.getString("settings_support_feedback"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        sendAppInfoButton = SettingDefaults.createMenuLayout(context, "setting_report", GlobalResource.getString("settings_report_a_problem"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        notificationButton = SettingDefaults.createMenuLayout(context, "setting_noti", GlobalResource.getString("settings_notifications"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        // The casts below rely on SettingSwitch already carrying RelativeLayout.LayoutParams; they
        // pin it to the row's right edge, vertically centred and inset by menuSubViewSpacingRight.
        notificationSwitch = new SettingSwitch(context);     // on/off 버튼을 위한 switch
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        notificationButton.addView(notificationSwitch);

        // Most rows only forward their tap to the listener; the notification row instead runs the
        // switch's toggle.
        noticeButton.setOnClickListener(noticeButtonClickListener);
        faqButton.setOnClickListener(faqButtonClickListener);
        tutorialButton.setOnClickListener(tutorialButtonClickListener);
        rateUsButton.setOnClickListener(rateUsButtonClickListener);
        tellFriendButton.setOnClickListener(tellFriendButtonClickListener);
        supportFeedbackButton.setOnClickListener(supportFeedBackButtonClickListener);
        sendAppInfoButton.setOnClickListener(sendAppInfoButtonClickListener);
        notificationButton.setOnClickListener(notificationButtonClickListener);
        notificationSwitch.setOnClickListener(notificationSwitchClickListener);

        // Children are added top to bottom in this order, which is the on-screen order of the
        // rows.
        contentLayout.addView(noticeButton);
        contentLayout.addView(faqButton);
        contentLayout.addView(tutorialButton);
        contentLayout.addView(rateUsButton);
        contentLayout.addView(tellFriendButton);
        contentLayout.addView(supportFeedbackButton);
        contentLayout.addView(sendAppInfoButton);
        contentLayout.addView(notificationButton);

        // Must follow the addView calls: eight rows at a row height of, say, 150 px give 8 × 150 =
        // 1200 px, whereas before adding the count would be 0.
        layoutSize.height = contentSize.height * contentLayout.getChildCount();
        RelativeLayout.LayoutParams settingContentLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        contentLayout.setLayoutParams(settingContentLayoutParams);
    }

    public void initToggleOns() {
        // Sets the switch from the stored notification flag; it is public, so it can be called
        // again later to resync the switch with GlobalNotification.
        notificationSwitch.changeEnableStateWithAnimate(false, GlobalNotification.isNotificationEnable());
    }

    protected void initViewSize(){
        // WRAP_CONTENT is only a placeholder height until the rows are counted in
        // initSettingButtonLayout.
        layoutSize = new AGSize(SettingDefaults.getContentLayoutWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The float metrics from SettingDefaults are truncated to whole pixels here.
        contentSize = new AGSize(SettingDefaults.getContentLayoutWidth(), (int) SettingDefaults.getMenuHeight());
        contentIconSize = new AGSize((int) SettingDefaults.getIconLength(), (int) SettingDefaults.getIconLength());
        contentTextViewSize = new AGSize(SettingDefaults.getContentLayoutWidth(), (int) SettingDefaults.getIconLength());
        menuSubViewSpacingRight = SettingDefaults.getSubViewSpacingRight();
        menuFontSize = SettingDefaults.getMenuFontSize();
    }

    public void release() {
        // Detaches the rows from the card first, then each row's own children (for the
        // notification row this includes the switch), without requesting a new layout pass.
        contentLayout.removeAllViewsInLayout();
        noticeButton.removeAllViewsInLayout();
        faqButton.removeAllViewsInLayout();
        tutorialButton.removeAllViewsInLayout();
        rateUsButton.removeAllViewsInLayout();
        tellFriendButton.removeAllViewsInLayout();
        supportFeedbackButton.removeAllViewsInLayout();
        sendAppInfoButton.removeAllViewsInLayout();
        notificationButton.removeAllViewsInLayout();

        // Dropping the listener stops event delivery; the card is not detached from its own parent
        // here.
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * One callback per row; the rate-us row fires reviewClicked, and buttonControlChanged is fired
     * only by the notification toggle, with Key.NOTIFICATION.
     */
    public static interface Listener {
        public void noticeClicked(SettingContentButtonControl sender, View button);
        public void faqClicked(SettingContentButtonControl sender, View button);
        public void tutorialClicked(SettingContentButtonControl sender, View button);
        public void reviewClicked(SettingContentButtonControl sender, View button);
        public void tellFriendClicked(SettingContentButtonControl sender, View button);
        public void supportFeedbackClicked(SettingContentButtonControl sender, View button);
        public void sendAppInfoClicked(SettingContentButtonControl sender, View button);
        public void buttonControlChanged(SettingContentButtonControl sender, GLIOCaptureStoreManager.Key key);
    }


    // 공지
    private View.OnClickListener noticeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.noticeClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // FAQ
    private View.OnClickListener faqButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.faqClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 튜토리얼
    private View.OnClickListener tutorialButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.tutorialClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 평가해 주세요
    private View.OnClickListener rateUsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.reviewClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 친구에게 소개
    private View.OnClickListener tellFriendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.tellFriendClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 서비스 문의
    private View.OnClickListener supportFeedBackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.supportFeedbackClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 문제 신고
    private View.OnClickListener sendAppInfoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.sendAppInfoClicked(SettingContentButtonControl.this, v);
            }
        }
    };

    // 알림
    private View.OnClickListener notificationButtonClickListener = new View.OnClickListener() {
        // Tapping anywhere on the row therefore saves and reports exactly as a tap on the switch
        // does.
        @Override
        public void onClick(View v) {
            // switch를 연결했기때문에 toggle 효과를 주기위하여 switch의 클릭리스너를 수행했습니다.
            notificationSwitchClickListener.onClick(notificationSwitch);
        }
    };

    /**
     * Steps must stay in this order: the flip updates notificationSwitch.on, the save reads that
     * updated value, and the listener hears of the change only after it is stored.
     */
    private View.OnClickListener notificationSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setSelected 내부에서 상태를 변경함, on = !on
            notificationSwitch.setSelected(!notificationSwitch.on);

            // 상태변경 저장
            GlobalNotification.setNotificationEnable(notificationSwitch.on, "xml/notifications.xml");

            if (listener != null) {
                listener.buttonControlChanged(SettingContentButtonControl.this, GLIOCaptureStoreManager.Key.NOTIFICATION);
            }
        }
    };
}
