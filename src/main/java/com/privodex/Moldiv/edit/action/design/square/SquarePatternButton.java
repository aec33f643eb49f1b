/*
 * Builds one selectable tile for a pattern list: a thumbnail image, a hidden overlay of black
 * dimming with a 2 px white border and a check mark, and, for premium items, a small sky-blue dot
 * at the top-right corner. Selection only switches the overlay's alpha between 0 and 1, so no
 * views are added or removed on select. isPremium must be set before setThumbnailBitmap, because
 * that call is where the dot is created. refreshPremiumBadge then hides the dot once the
 * background purchase key is owned. release recycles the thumbnail bitmap and drops all children.
 */
package com.privodex.Moldiv.edit.action.design.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.ag.geometry.AGSize;

public class SquarePatternButton extends RelativeLayout {

    /**
     * Read only in setThumbnailBitmap; changing it afterwards neither adds nor removes a badge.
     */
    public boolean isPremium;

    private Context context;
    
    /**
     * Position of this tile in its list; it is only stored and returned, never used for layout
     * here.
     */
    private int index;
    private ImageView thumbnailView;
    private RelativeLayout checkedViewLayout;
    /**
     * Null unless setThumbnailBitmap ran while isPremium was true.
     */
    private AccessoryView premiumBadge;
    
    public SquarePatternButton(Context context) {
        super(context);
        this.context = context;

        initPatternButton();
    }

    private AGSize getItemSize() {
        return new AGSize((int)GlobalResource.getDimension("color_pattern_list_item_width"), (int) GlobalResource.getDimension("color_pattern_list_item_height"));
    }

    /**
     * Children are added in drawing order, thumbnail first, so the overlay added next draws over
     * it. Both take the full item size from the list-item dimensions.
     */
    private void initPatternButton() {
        AGSize itemSize = getItemSize();

        /**
         * 썸네일 뷰 생성
         */
        LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(itemSize.width, itemSize.height);
        thumbnailView = new ImageView(context);
        thumbnailView.setLayoutParams(thumbLayoutParams);
        addView(thumbnailView);

        /**
         * 보더라인 뷰 생성
         */
        LinearLayout.LayoutParams lineLayoutParams = new<LinearLayout.LayoutParams> LinearLayout.LayoutParams(itemSize.width, itemSize.height);
        //컨테이너
        checkedViewLayout = new RelativeLayout(context);
        checkedViewLayout.setLayoutParams(lineLayoutParams);
        // The overlay starts fully transparent, meaning unselected; selectedItem and
        // unselectedItem only flip this alpha.
        checkedViewLayout.setAlpha(0.0f);
        addView(checkedViewLayout);
        //디밍
        RelativeLayout checkedView = new RelativeLayout(context);
        checkedView.setLayoutParams(lineLayoutParams);
        checkedView.setBackgroundColor(0xFF000000);
        // At 0.6 alpha the black layer darkens the thumbnail without hiding it.
        checkedView.setAlpha(0.6f);
        checkedViewLayout.addView(checkedView);
        //선 레이아웃
        RelativeLayout line = new RelativeLayout(context);
        line.setLayoutParams(lineLayoutParams);
        checkedViewLayout.addView(line);
        //선 만들기
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, 0xFFFFFFFF); // border 사이즈 설정, 색상 설정
        line.setBackground(gd); // 선 레이아웃 배경을 위에 설정한 드로어블로 설정

        //체크마크 이미지뷰
        LinearLayout.LayoutParams checkLayoutParams = new<LinearLayout.LayoutParams> LinearLayout.LayoutParams(itemSize.width, itemSize.height);
        ImageView checkMarkView = new ImageView(context);
        checkMarkView.setLayoutParams(checkLayoutParams);
        checkMarkView.setImageResource(R.drawable.sub_thumb_on);
        checkedViewLayout.addView(checkMarkView);
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public Bitmap getThumbnailBitmap() {
        // Assumes a bitmap was set; the cast matches the drawable that setImageBitmap creates.
        return ((BitmapDrawable)thumbnailView.getDrawable()).getBitmap();
    }

    public void refreshPremiumBadge() {
        if(premiumBadge != null) {
            // Only hides the badge; nothing here shows it again if the key stops being owned.
            if(GlobalPayment.ownedFunctionKey("moldiv.iap003.background")) {
                premiumBadge.setVisibility(GONE);
            }
        }
    }
    
    public void release() {
        // Recycles the bitmap the thumbnail holds, so a caller that got it from getThumbnailBitmap
        // must not draw it afterwards.
        if (thumbnailView.getDrawable() != null) {
            ((BitmapDrawable)thumbnailView.getDrawable()).getBitmap().recycle();
        }
        this.removeAllViews();
    }
    
    public void selectedItem() {
        checkedViewLayout.setAlpha(1.0f);
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        thumbnailView.setImageBitmap(thumbnailBitmap);

        if(isPremium) {
            RelativeLayout.LayoutParams premiumIconLayoutParams = new RelativeLayout.LayoutParams(GlobalResource.getPxInt(8), GlobalResource.getPxInt(8));
            premiumBadge = new AccessoryView(context);
            premiumBadge.setLayoutParams(premiumIconLayoutParams);
            // Centers the badge one pixel in from the right edge and one pixel above the top edge.
            // For example, with item width 60 and badge 8: x = 60 - 4 - 1 = 55, so the dot spans
            // 55..63, and y = -4 - 1 = -5, so it spans -5..3.
            premiumBadge.setX(getItemSize().width - premiumIconLayoutParams.width/2 - 1);
            premiumBadge.setY(-premiumIconLayoutParams.height/2 - 1);
            this.addView(premiumBadge);
        }

        // Runs after the badge is created so that an owned purchase hides it at once.
        refreshPremiumBadge();
    }
    
    public void unselectedItem() {
        checkedViewLayout.setAlpha(0.0f);
    }

    private class AccessoryView extends View {

        private int color = UIColor.UIPointColorType.SKY_BLUE.asColor();
        private Paint paint;

        public AccessoryView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The radius is half the width, so the circle fills the view when it is square, as the
            // equal width and height params make it.
            canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
        }

        public void setColor(int color) {
            this.color = color;
            paint.setColor(color);
            invalidate();
        }
    }
}
