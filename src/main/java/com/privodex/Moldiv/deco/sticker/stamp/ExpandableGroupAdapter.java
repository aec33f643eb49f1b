/*
 * Backs an expandable list with one group row per entry of DecoShopUtil.stampItemState. When the
 * app runs under the free package name, it adds one extra upgrade row at the end. Each real group
 * has a single child, a GridView built by setDefaultGroupView: purchased groups get a four-column
 * ExpandableChildAdapter grid whose taps go to the ChildClickListener, and unpurchased groups get
 * a grid with no adapter. setDefaultGroupView must run before children are shown, since
 * getChildView returns null while no grids exist. A row's edit button either drops all grids and
 * returns the ViewFlipper to its first child, or hands the group index to the EditButtonDelegate.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.billing.DecoShopUtil;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.others.Util;

import java.util.ArrayList;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {

    private Context ctx;
    /**
     * Holds one grid per stampItemState entry plus a trailing null for the upgrade row, so indices
     * match group positions; only setDefaultGroupView fills it.
     */
    private ArrayList<GridView> grid_child = new ArrayList<GridView>();
    private ChildClickListener mChildListener;
    private ViewFlipper flipper;
    /**
     * Runs parallel to grid_child and becomes true once a grid's height has been set, so
     * getChildView sizes each grid once; the trailing entry is true.
     */
    private ArrayList<Boolean> isLayoutSet = new ArrayList<Boolean>();
    private Animation blinking;

    private final int TEXT_SIZE_GROUP = 15;
    /**
     * Not final, because refitText lowers it once and later binds reuse the reduced size.
     */
    private int TEXT_SIZE_UPGRADE = 23;
    private boolean isSetUpgradeText = false;
    /**
     * Width from setStampShopWidth; while it is 0, refitText does nothing.
     */
    private int availableWidth = 0;
    private boolean isNotFreeVersion = false;

    public ExpandableGroupAdapter(Context ctx, ViewFlipper flipper) {
        this.ctx = ctx;
        this.flipper = flipper;

        blinking = AnimationUtils.loadAnimation(ctx, R.anim.blinking);

        // Every package name except "com.privodex.BeautyBoothFree" counts as not free; the free
        // one gets the extra upgrade group.
        if (!ctx.getPackageName().equals("com.privodex.BeautyBoothFree")) {
            isNotFreeVersion = true;
        }
    }

    public void setEditButtonDelegate (EditButtonDelegate listener) {
        edit_listener = listener;
    }

    /**
     * Called without a null check when the edit button of an unpurchased group is tapped, so it
     * must be set before then.
     */
    public EditButtonDelegate edit_listener;

    public interface EditButtonDelegate {
        public void onEditButton  (int groupPosition);
    }

    public interface ChildClickListener {
        public void child_listener  (int groupPosition, int childPosition);
    }

    public void setChildClickListener (ChildClickListener listener) {
        this.mChildListener = listener;
    }

    public View getConvertView(View convertView, int resource) {
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView child_icon;
        ImageView child_hot_icon;
        ImageView child_edit;
        ImageView child_indicator;
        LinearLayout child_layout;
        TextView child_name;
        TextView shop_tap_here;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup layout) {

        // Returns null until setDefaultGroupView has built the grids.
        if (grid_child != null && !grid_child.isEmpty()) {
            GridView grid = grid_child.get(groupPosition);

            // Only purchased grids have an adapter to measure; unpurchased grids are returned as
            // built.
            if (DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState() && !isLayoutSet.get(groupPosition)) {

                if (grid.getAdapter() != null) {
                    ExpandableChildAdapter adapter = ((ExpandableChildAdapter)grid.getAdapter());

                    // Rows times (60dp in pixels + 20), where 20 matches setVerticalSpacing(20).
                    // A partial last row counts as a full row. At density 2 with 13 thumbnails:
                    // (120 + 20) * 4 = 560.
                    int height = (int)((Util.changeDipToPixels(ctx, 60)+20.0f) * ((adapter.childCount + 3) / 4));

                    grid.getLayoutParams().height = height;

                    // With no thumbnails the height is 0, so the flag stays false and
                    // the height is recomputed on the next bind.
                    if (height != 0) {
                        isLayoutSet.set(groupPosition, true);
                    }
                }
            }

            return grid;
        } else {
            return null;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each real group has exactly one child, its grid; the upgrade row has none.
        if(groupPosition >= DecoShopUtil.stampItemState.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // The extra position at the end is the upgrade row, which getGroupView draws.
        if(isNotFreeVersion) {
            return DecoShopUtil.stampItemState.size();
        } else {
            return DecoShopUtil.stampItemState.size() + 1;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Hides the "tap here" label and stops its blinking. getGroupView calls this first on every
     * bind because a recycled row may carry a running animation.
     */
    private void clearBlinkingAnimation(ViewHolder holder) {
        holder.shop_tap_here.clearAnimation();
        holder.shop_tap_here.setVisibility(View.GONE);
    }

    /**
     * Purchased groups get the edit switch. Unpurchased groups get the free switch when their IAP
     * id starts with "FREE", with the blinking label while StampLayout.isFreeStampTapHereOn is
     * set, and the buy switch otherwise.
     */
    private void setSubEditIcon(int groupPosition, ViewHolder holder, boolean isPurchased) {
        if(isPurchased){
            holder.child_edit.setImageResource(R.drawable.stamp_myshop_edit_switch);
        }else{
            if (DecoShopUtil.stampItemState.get(groupPosition).getGroupIapID().startsWith("FREE")) {
                holder.child_edit.setImageResource(R.drawable.stamp_shop_free_switch);
                if (StampLayout.isFreeStampTapHereOn) {
                    holder.shop_tap_here.setVisibility(View.VISIBLE);
                    holder.shop_tap_here.startAnimation(blinking);
                } else {
                    clearBlinkingAnimation(holder);
                }
            } else {
                holder.child_edit.setImageResource(R.drawable.stamp_shop_buy_switch);
            }
        }
    }

    /**
     * A purchased group drops all grids and fades the flipper to its first child. An unpurchased
     * group passes its group index, not its list position, to edit_listener.
     */
    private void editButtonAction(boolean isPurchased, int groupPosition) {
        if(isPurchased){
            clearValues();

            flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
            flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in));
            flipper.setDisplayedChild(0);
        }else{
            int subGroupPosition = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();
            edit_listener.onEditButton(subGroupPosition);
        }
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = getConvertView(convertView, R.layout.stamp_myshop_child_row);

            holder = new ViewHolder();
            holder.child_layout = (LinearLayout) convertView.findViewById(R.id.child_layout);
            holder.child_icon = (ImageView) convertView.findViewById(R.id.child_icon);
            holder.child_hot_icon = (ImageView) convertView.findViewById(R.id.child_hot_icon);
            holder.child_edit = (ImageView) convertView.findViewById(R.id.child_edit);
            holder.child_indicator = (ImageView) convertView.findViewById(R.id.child_indicator);
            holder.child_name = (TextView) convertView.findViewById(R.id.child_name);
            holder.shop_tap_here = (TextView) convertView.findViewById(R.id.shop_tap_here);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        clearBlinkingAnimation(holder);

        if(groupPosition >= DecoShopUtil.stampItemState.size()) { // upgrade row
            holder.child_icon.setImageBitmap(null);
            holder.child_hot_icon.setVisibility(View.GONE);
            holder.child_edit.setVisibility(View.GONE);
            holder.child_indicator.setVisibility(View.GONE);

            holder.child_name.setVisibility(View.VISIBLE);
            holder.child_name.setTextColor(Color.WHITE);
            holder.child_name.setText(ctx.getString(R.string.and_jbstamp_full_upgrade_title).toUpperCase());
            // Set before refitText measures, so the measurement uses the current
            // TEXT_SIZE_UPGRADE.
            holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
            holder.child_name.setGravity(Gravity.CENTER);

            // Shrinks the upgrade title once so it fits within 75% of availableWidth.
            refitText(holder.child_name, availableWidth);

            holder.child_name.setTextScaleX(1.05f);
        } else {
            // Every property the upgrade branch changes on child_name is reset here, since a
            // recycled view may last have been the upgrade row.
            holder.child_name.setVisibility(View.VISIBLE);
            holder.child_name.setTextColor(Color.parseColor("#737170"));
            holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
            holder.child_name.setTextScaleX(1.0f);
            holder.child_name.setBackgroundResource(0);
            holder.child_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            holder.child_layout.setBackgroundResource(R.drawable.stamp_my_bar_switch);
            convertView.setPadding(0, 0, 0, 0);

            DecoShopUtil.setSmallGroupIcon(holder.child_icon, true, groupPosition);

            if(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) { // purchased
                holder.child_hot_icon.setVisibility(View.GONE);
                holder.child_edit.setVisibility(View.VISIBLE);
                holder.child_edit.setBackgroundColor(Color.TRANSPARENT);
                setSubEditIcon(groupPosition, holder, true);
                holder.child_indicator.setVisibility(View.VISIBLE);
            } else { // not purchased
                int subGroupPosition = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();
                if (subGroupPosition == 5 || subGroupPosition == 3 || subGroupPosition == 4) {
                    holder.child_hot_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.child_hot_icon.setVisibility(View.GONE);
                }

                holder.child_edit.setVisibility(View.VISIBLE);
                holder.child_edit.setOnClickListener(null);
                setSubEditIcon(groupPosition, holder, false);
                holder.child_indicator.setVisibility(View.GONE);
            }

            // The listener reads the purchase state at click time, so a purchase made after this
            // bind takes effect without a rebind.
            holder.child_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    editButtonAction(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState(), groupPosition);
                }
            });

            holder.child_name.setText(DecoShopUtil.stampItemState.get(groupPosition).getGroupName());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Detaches each grid's adapter, then empties both lists so the next setDefaultGroupView starts
     * again from index 0.
     */
    public void clearValues() {
        for (int i = 0; i < grid_child.size(); i++) {
            if (grid_child.get(i) != null) {
                grid_child.get(i).setAdapter(null);
            }
        }

        if (!grid_child.isEmpty()) {
            grid_child.clear();
            isLayoutSet.clear();
        }
    }

    public void setDefaultGroupView() {
        clearValues();

        for (int i=0; i<DecoShopUtil.stampItemState.size(); i++) {

            GridView grid = new GridView(ctx);
            final StampItemInfo info = DecoShopUtil.stampItemState.get(i);

            if (info.getPurchaseState()) {
                // getChildView replaces this height with the computed row height on the first
                // bind.
                grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.FILL_PARENT));
                grid.setAdapter(new ExpandableChildAdapter(ctx, false, info.getGroupIndex()));
                grid.setNumColumns(4);
                grid.setSelector(android.R.color.transparent);
                // The position is captured when the grid is built, so clicks report the order
                // stampItemState had at that time. mChildListener is called without a null check
                // and must be set before a tap.
                final int groupPosition = i;
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        mChildListener.child_listener(groupPosition, position);
                    }
                });

                grid.setVerticalSpacing(20);
            }

            // Unpurchased groups still get a grid so that grid_child stays index-aligned with
            // stampItemState.
            grid.setVerticalScrollBarEnabled(false);
            grid_child.add(grid);
            isLayoutSet.add(false);
        }

        // Placeholder for the upgrade row, marked as already laid out.
        grid_child.add(null);
        isLayoutSet.add(true);

        notifyDataSetChanged();
    }

    /**
     * Runs once. The text is measured at its current size, and if it is wider than 75% of
     * refitWidth, TEXT_SIZE_UPGRADE is scaled by the ratio and truncated. With refitWidth 400 the
     * target is 300, so a 450-pixel title at size 23 becomes (int)(23 * 300 / 450) = 15. When
     * refitWidth is 0 the flag stays false and the next bind tries again.
     */
    private void refitText(TextView textView, float refitWidth)
    {
        if (!isSetUpgradeText) {
            if (refitWidth > 0)
            {
                String text = textView.getText().toString();
                refitWidth = (float)((float)refitWidth * 0.75);
                float textWidth = textView.getPaint().measureText(text);

                if (textWidth > refitWidth) {
                    TEXT_SIZE_UPGRADE = (int)(TEXT_SIZE_UPGRADE * (refitWidth / textWidth));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
                }

                isSetUpgradeText = true;
            }
        }
    }

    /**
     * Once refitText has run with a positive width, later calls here no longer change the upgrade
     * title's size.
     */
    public void setStampShopWidth(int width) {
        availableWidth = width;
    }
}
