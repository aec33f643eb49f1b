/*
 * Shows a full-screen compose screen for a KakaoStory post, built entirely in code: a title bar
 * with cancel and apply buttons, a message field beside a thumbnail of the saved image, and a
 * public/friends toggle row. onCreate builds the layout first and the toast second, because
 * setToastView reads messageText. Releasing a touch inside the toggle row updates the label, the
 * icon and a positioned toast, then flips isPermissionPublic. Cancel, back and apply all finish
 * with RESULT_OK, and the boolean extra RESULT_POST_STATE tells the caller whether to post; apply
 * also adds the message, a fixed hashtag and the visibility flag.
 */
package com.privodex.kakaostory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.save.SaveActivity;

public class SocialPostingActivity extends Activity {
    // TextView 글씨 관련 size
    private final float TEXT_TITLE_SIZE = 22.0f;
    /**
     * Like the title size above, this is passed to TextView.setTextSize and so is read in sp
     * units.
     */
    private final float TEXT_SUB_SIZE = 18.0f;

    // 결과 Intent extra key
    public static final String RESULT_POST_STATE = "isPostingSuccess";
    /**
     * These three extras are set only on apply, so a caller should read them only when
     * RESULT_POST_STATE is true.
     */
    public static final String RESULT_POST_MSG = "postMessage";
    public static final String RESULT_POST_HASHTAG = "postHashTag";
    public static final String RESULT_POST_PERMISSION = "postPermission";

    // 공개 상태에 대한 text 관련
    private final String PERMISSION_PUBLIC = "전체공개";
    /**
     * Labels for the two visibility states, shown in permissionText and swapped by
     * changePermissionValues.
     */
    private final String PERMISSION_FRIEND = "친구공개";


    /**
     * Stored as each title button's tag, so the one click listener can tell cancel from apply.
     */
    public enum POST_ACTION {APPLY, CANCEL};

    // Visible 관련 System
    private Toast toast;

    // 공개 여부 관련
    private TextView permissionText;
    /**
     * Icon of the toggle; only its image and pressed state ever change.
     */
    private ImageView permissionBut;

    // actual Data
    private EditText messageText;
    private ImageView thumbnail;
    /**
     * Starts as public to match the initial label and icon, and is flipped only by a release
     * inside the permission row.
     */
    private boolean isPermissionPublic = true;

    // Toast 관련
    private LinearLayout toastView;
    /**
     * These toast views are reused for every toggle; changePermissionValues rewrites their text
     * and icon before each show.
     */
    private TextView toastText;
    private ImageView toastIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Order matters: the no-title feature has to be requested before setPostingFullSize calls
        // setContentView, and setToastView must follow because it reads messageText.
        setPostingFullSize();
        setToastView();
    }


    /**
     * Builds three stacked rows under one vertical root; only the middle row has weight 1, so it
     * takes all the height the title and permission rows leave.
     */
    private void setPostingFullSize() {
        // LAYOUT 관련
        LinearLayout            totalLayout;
        RelativeLayout          titleLayout;        //titleText + cancelBut + applyBut
        LinearLayout            textLayout;         //messageText + thumbnail
        LinearLayout            permissionLayout;   //permissionText + permissionBut


        LinearLayout.LayoutParams    menuParam;
        RelativeLayout.LayoutParams  titleParam;

        // total Layout
        totalLayout = new LinearLayout(this);
        titleLayout = new RelativeLayout(this);
        textLayout = new LinearLayout(this);
        permissionLayout = new LinearLayout(this);


        totalLayout.setOrientation(LinearLayout.VERTICAL);
        titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        totalLayout.setLayoutParams(titleParam);

        // Weight 0 with wrap height keeps the title row at the height of its content.
        menuParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                /* weight */ 0
        );
        titleLayout.setLayoutParams(menuParam);
        titleLayout.setBackgroundResource(R.drawable.share_popup_top);

        // Weight 1 lets the message row stretch to fill the remaining height.
        menuParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                /* weight */ 1
        );
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        textLayout.setLayoutParams(menuParam);
        textLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));

        menuParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                /* weight */ 0
        );
        permissionLayout.setOrientation(LinearLayout.HORIZONTAL);
        permissionLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        permissionLayout.setLayoutParams(menuParam);
        permissionLayout.setBackgroundResource(R.drawable.share_popup_bg_switch);


        // [ LAYOUT1 : 1. cancelBut + 2. titleText + 3. applyBut ]========================================================
        // 1. cancel 버튼 관련
        ImageView cancelBut;
        // Cancel is pinned left and centered vertically, apply is pinned right the same way, and
        // the title is centered between them.
        titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        cancelBut = new ImageView(this);
        cancelBut.setImageResource(R.drawable.share_close_switch);
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelBut.setLayoutParams(titleParam);
        cancelBut.setOnClickListener(postClickListener);
        // postClickListener casts and switches on this tag, so every view using that listener
        // needs a POST_ACTION tag.
        cancelBut.setTag(POST_ACTION.CANCEL);


        // 2. 타이틀 text 관련
        TextView    titleText;
        titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        titleText = new TextView(this);
        titleText.setText(getString(R.string.share_kakaostory));
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setTextSize(TEXT_TITLE_SIZE);
        titleText.setTextColor(Color.BLACK);
        titleText.setLayoutParams(titleParam);


        // 3.apply 버튼 관련
        ImageView applyBut;
        titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        applyBut = new ImageView(this);
        applyBut.setImageResource(R.drawable.share_ok_switch);
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        applyBut.setLayoutParams(titleParam);
        applyBut.setOnClickListener(postClickListener);
        applyBut.setTag(POST_ACTION.APPLY);



        // [ LAYOUT2 : 1. messageText + 2. thumbnail ]====================================================================
        // 1. 메세지 관련
        LinearLayout.LayoutParams    menuParam_1;
        // The cast binds before the division, so the dimension is truncated to whole pixels and
        // then halved as an int; e.g. 15.6 becomes 15 and then 7.
        final int textPadding_size = (int) this.getResources().getDimension(R.dimen.social_thumb_padding_size) / 2;
        menuParam_1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                /* weight */ 1
        );
        menuParam_1.setMargins(textPadding_size, textPadding_size, 0, textPadding_size);


        // 2. message 부분 custom layout을 inflate함
        LayoutInflater mInflater = LayoutInflater.from(this);
        LinearLayout.LayoutParams    menuParam_2;
        menuParam_2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                /* weight */ 1
        );
        menuParam_2.setMargins(textPadding_size, textPadding_size, 0, textPadding_size);
        // Inflating with no parent drops the layout attributes of the XML root, so the params set
        // on the next line are the ones that apply.
        messageText = (EditText) mInflater.inflate(R.layout.kakao_msg_edittext, null);
        messageText.setLayoutParams(menuParam_2);

        // 3. thumbnail 관련
        final int thumb_size = (int) this.getResources().getDimension(R.dimen.social_thumb_size);
        final int thumb_padding_size = (int) this.getResources().getDimension(R.dimen.social_thumb_padding_size);
        // The thumbnail is a fixed square of thumb_size pixels with weight 0, beside the message
        // field, which has weight 1.
        menuParam_2 = new LinearLayout.LayoutParams(
                thumb_size,
                thumb_size,
                /* weight */ 0
        );
        // The left margin is the half padding, matching the gap used by the text field, and the
        // other sides get the full padding.
        menuParam_2.setMargins(textPadding_size, thumb_padding_size, thumb_padding_size, thumb_padding_size);

        this.thumbnail = new ImageView(this);
        // Shows the static SaveActivity.thumbnail bitmap; the click and back handlers clear it
        // from this view before finishing.
        this.thumbnail.setImageBitmap(SaveActivity.thumbnail);
        this.thumbnail.setScaleType(ScaleType.CENTER_CROP);
        this.thumbnail.setLayoutParams(menuParam_2);


        textLayout.addView(messageText);
        textLayout.addView(thumbnail);


        // [ Permission Layout - 1.permission on/off switch + 2.permission text ]=========================================
        // permission text 관련
        menuParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                /* weight */ 0
        );
        permissionText = new TextView(this);
        // Starts on the public label to match isPermissionPublic being true.
        permissionText.setText(PERMISSION_PUBLIC);
        permissionText.setTextSize(TEXT_SUB_SIZE);
        permissionText.setTextColor(Color.parseColor("#4c4c4c"));
        permissionText.setLayoutParams(menuParam);

        menuParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                /* weight */ 0
        );

        // permission 상태 변경 해주는 부분 - image만 바꿈, 나머지 attribute는 변화없음
        permissionBut = new ImageView(this);
        // Public icon for the initial state; changePermissionValues swaps it for the friends icon
        // and back.
        permissionBut.setImageResource(R.drawable.share_popup_public_switch);
        permissionBut.setLayoutParams(menuParam);

        // LayoutParameter 설정
        permissionLayout.addView(permissionBut, menuParam);
        permissionLayout.addView(permissionText, menuParam);
        // The listener is on the whole row rather than the icon, so tapping the label also
        // toggles.
        permissionLayout.setOnTouchListener(permissionTouchListener);

        // [ Add All Layout ]============================================================================================
        titleLayout.addView(cancelBut);
        titleLayout.addView(titleText);
        titleLayout.addView(applyBut);

        // 기본 layout에 붙이기
        totalLayout.addView(titleLayout);
        totalLayout.addView(textLayout);
        totalLayout.addView(permissionLayout);

        totalLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));

        setContentView(totalLayout);
    }

    /**
     * Builds one custom toast that every toggle reuses; its text and icon start in the public
     * state and are rewritten before each show.
     */
    private void setToastView() {
        this.toastView = new LinearLayout(this);
        this.toastView.setOrientation(LinearLayout.HORIZONTAL);
        this.toastView.setGravity(Gravity.CENTER_VERTICAL);

        this.toastIcon = new ImageView(this);
        this.toastIcon.setImageResource(R.drawable.share_popup_public_switch);

        this.toastText = new TextView(this);
        this.toastText.setGravity(Gravity.CENTER_VERTICAL);
        this.toastText.setText(PERMISSION_PUBLIC);

        this.toastView.addView(this.toastIcon);
        this.toastView.addView(this.toastText);

        this.toastView.setBackgroundResource(R.layout.toast_style);


        // Toast가 위치할 값 구하기
        Rect rect = new Rect();
        messageText.getGlobalVisibleRect(rect);
        // The toast is centered and raised by a quarter of the screen height; e.g. on a
        // 1920px-tall screen addHeight is 480, so its center sits 480px above the screen center.
        int addHeight = getResources().getDisplayMetrics().heightPixels / 4;
        this.toast = new Toast(getApplicationContext());
        this.toast.setGravity(Gravity.CENTER, 0, -addHeight);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(toastView);
    }


    /**
     * permission상태 변경 / toast 띄우기
     */
    private void changePermissionValues() {
        // Picks the state being switched to from the current flag, so it has to run before the
        // touch listener flips that flag; e.g. with the flag true it shows the friends label, the
        // friends icon and the friends toast message.
        String      permText;
        Integer     imageRes = R.drawable.share_popup_friend_switch;
        String      toastText;


        // 기존 public상태에서  바뀔 상태 지정
        if(this.isPermissionPublic) {
            permText = this.PERMISSION_FRIEND;
            imageRes = R.drawable.share_popup_friend_switch;
            toastText = "친구만 보고, 공유할 수 있습니다.  ";
        }
        else {
            permText = this.PERMISSION_PUBLIC;
            imageRes = R.drawable.share_popup_public_switch;
            toastText = "누구나 보고, 공유할 수 있습니다.  ";
        }


        // 실제 바뀌는 부분
        this.permissionText.setText(permText);
        this.permissionBut.setImageResource(imageRes);

        this.toastText.setText(toastText);
        this.toastIcon.setImageResource(imageRes);

        // The toast's duration and position were fixed once in setToastView, so only its content
        // changes here.
        this.toast.show();
    }



    /***************
     * LISTENER
     ***************/
    @Override
    public void onBackPressed() {
        // Back counts as cancel: the thumbnail is cleared, RESULT_OK is returned with
        // RESULT_POST_STATE false, and a fade transition replaces the default animation.
        this.thumbnail.setImageBitmap(null);
        Intent result = new Intent();
        result.putExtra(RESULT_POST_STATE, false);
        this.setResult(Activity.RESULT_OK, result);
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Shared by the cancel and apply buttons; the tapped view's POST_ACTION tag picks the branch.
     */
    private OnClickListener postClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The image view lets go of the shared static bitmap before either branch finishes.
            thumbnail.setImageBitmap(null);
            Intent result = new Intent();

            switch((POST_ACTION) v.getTag()) {
                case CANCEL :
                    result.putExtra(RESULT_POST_STATE, false);
                    // Cancel also returns RESULT_OK, so callers have to tell the outcome from the
                    // extra, not from the result code.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    break;
                case APPLY:
                    result.putExtra(RESULT_POST_STATE, true);
                    // The message is read exactly as typed and may be empty; the hashtag is a
                    // fixed string returned as its own extra.
                    result.putExtra(RESULT_POST_MSG, messageText.getText().toString());
                    result.putExtra(RESULT_POST_HASHTAG, " #Moldiv");
                    // Visibility at the moment of apply, true for public.
                    result.putExtra(RESULT_POST_PERMISSION, isPermissionPublic);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    break;
            }
        }
    };


    private OnTouchListener permissionTouchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                // A press only highlights the icon; the toggle waits for the release.
                case MotionEvent.ACTION_DOWN:
                    permissionBut.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // 손을 뗀 위치가 view 영역 안일 때만 상태 변경
                    int screenX = (int) event.getRawX();
                    int screenY = (int) event.getRawY();

                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);

                    // The highlight is cleared on every release, whether it lands inside the row
                    // or outside it.
                    permissionBut.setPressed(false);

                    // A release outside the row, e.g. after dragging off it, leaves the state
                    // unchanged.
                    if(rect.contains(screenX, screenY) == true) {
                        changePermissionValues();
                        // Same as negating the flag; it runs after changePermissionValues, which
                        // needed the old value.
                        isPermissionPublic = !isPermissionPublic ? true : false;
                    }
                    break;
            }
            // Returning true consumes the down event, so the row keeps receiving the events of the
            // same gesture, including the release.
            return true;
        }
    };
}
