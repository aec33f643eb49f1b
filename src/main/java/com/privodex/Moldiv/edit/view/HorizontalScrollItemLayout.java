/*
 * One labelled item for a list of choices such as blend modes. The three-argument constructor
 * stores the context and action type, setBlendName and setIndex fill in data, and initLayout
 * builds the single TextView that onLayout, refreshTextColor and setFontSize all use. The label is
 * centred vertically, indented by innerPaddingLeft, and turns orange when selected and white
 * otherwise.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.MoldivType;

public class HorizontalScrollItemLayout extends RelativeLayout {

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  C O N S T A N T S  with static
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // Tag
    private final static String TAG = "ModeItemLayout";
    
    
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  V I E W
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // TextView
    private TextView blendModeTextView;

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  V A R I A B L E
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // Layout height
    private int layoutH;

    private int index;
    private MoldivType.ActionType type;

    // Blend Mode
    private String blendName;

    private Context context;
    /**
     * Left edge of the label in pixels inside this item; stays 0 until setInnerPaddingLeft is
     * called.
     */
    private int innerPaddingLeft;


    public HorizontalScrollItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The only constructor that sets context and type, both of which initLayout needs; after
     * either other constructor, initLayout throws NullPointerException at its first type check.
     */
    public HorizontalScrollItemLayout(Context context, MoldivType.ActionType abType) {
        super(context);
        this.context = context;
        this.type = abType;
    }

    public String getBlendName() {
        return blendName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Call after setBlendName, because the label copies blendName only here and later setBlendName
     * calls never reach the TextView. Call before onLayout, refreshTextColor or setFontSize, which
     * all dereference blendModeTextView. Each call adds another TextView.
     */
    public void initLayout() {

        if (type.compareTo(MoldivType.ActionType.ACTION_ADJUST_BLEND) == 0) {
            layoutH = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
        } else if (type.compareTo(MoldivType.ActionType.ACTION_FX_LIGHT_LEAK) == 0) {
            layoutH = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
        } else if (type.compareTo(MoldivType.ActionType.ACTION_FX_TEXTURE) == 0) {
            layoutH = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
        } else {
            layoutH = 0;
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(layoutParams);

        blendModeTextView = new TextView(context);
        blendModeTextView.setGravity(Gravity.CENTER_VERTICAL);
        try {
            blendModeTextView.setText(blendName);
            // Opaque white, the same colour refreshTextColor(false) restores for an unselected
            // item.
            blendModeTextView.setTextColor(0xffffffff);
        } catch (Exception e) {
        }
        addView(blendModeTextView);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses sizes from the measure pass: an item 60 px tall with a 20 px label gives top 20; a
        // label taller than the item gives a negative top and overflows equally above and below.
        int blendNameTop = (getMeasuredHeight() - blendModeTextView.getMeasuredHeight()) / 2 ;

        // r - l is the item's own width in local coordinates, e.g. l 100 and r 300 give 200, so
        // the label runs from innerPaddingLeft to the item's right edge.
        blendModeTextView.layout(innerPaddingLeft, blendNameTop, r - l, blendNameTop + blendModeTextView.getMeasuredHeight() );
    }

    public void refreshTextColor(boolean isSelect){

        if (isSelect) {
            blendModeTextView.setTextColor(Constants.OrangeColor);
        }else{
            blendModeTextView.setTextColor(0xffffffff);
        }
    }

    public void setBlendName(String s) {
        blendName = s;
    }

    public void setFontSize(float size){
        blendModeTextView.setTextSize(size);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * requestLayout makes onLayout run again so the new left offset takes effect.
     */
    public void setInnerPaddingLeft(int size) {
        innerPaddingLeft = size;
        requestLayout();
    }
}
