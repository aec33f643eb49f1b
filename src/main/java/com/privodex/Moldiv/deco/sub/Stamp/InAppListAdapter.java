/*
 * Builds the rows of a stamp shop list, one per purchasable stamp group, each showing an icon, an
 * optional highlight badge, the group name, and either a price or an owned label. Entry 0 of
 * Billing_sub.INAPP_STAMP_ITEM gets no row, so getView adds one to each list position before
 * indexing that array, the purchase-state list and DecoShopUtil's name and price arrays. Row views
 * are reused through a ViewHolder kept as the view's tag. Whether a group counts as owned comes
 * from its stored purchase flag and, except for the group at entry 4, from
 * IAPManager.upgrade_order.
 */
package com.privodex.Moldiv.deco.sub.Stamp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.R;

public class InAppListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    public InAppListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        // The first entry of INAPP_STAMP_ITEM is not listed
        return Billing_sub.INAPP_STAMP_ITEM.length - 1;
    }

    public Object getItem(int position) {
        return Billing_sub.INAPP_STAMP_ITEM[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stamp_shop_inapp, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.stamp_inapp_image);
            holder.hot = (ImageView) convertView.findViewById(R.id.stamp_inapp_hot);
            holder.group = (TextView) convertView.findViewById(R.id.stamp_inapp_group);
            holder.price = (TextView) convertView.findViewById(R.id.stamp_inapp_price);
            // Keeping the holder as the tag lets a reused row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, row 0 reads entry 1 of every per-group array.
        int group_position = position + 1;

        DecoShopUtil.setMediumGroupIcon(holder.image, false, group_position);

        String groupName = Billing_sub.INAPP_STAMP_ITEM[group_position];
        // Groups are matched by string value, so any entry equal to entry 5, 2 or 3 gets the
        // badge.
        if (groupName.equals(Billing_sub.INAPP_STAMP_ITEM[5])
                || groupName.equals(Billing_sub.INAPP_STAMP_ITEM[2])
                || groupName.equals(Billing_sub.INAPP_STAMP_ITEM[3])) {
            holder.hot.setVisibility(View.VISIBLE);
        }

        holder.group.setText(DecoShopUtil.stamp_group[group_position]);

        // For entry 4, only its own purchase flag decides between the owned label and the price.
        if (groupName.equals(Billing_sub.INAPP_STAMP_ITEM[4])) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // null.
            if (Boolean.parseBoolean(Billing_sub.stamp_purchased_list.get(group_position))) {
                holder.price.setTextColor(Color.parseColor("#999999"));
                holder.price.setText(context.getString(R.string.sns_my_free_stamp));
            } else {
                holder.price.setTextColor(Color.parseColor("#FF8C00"));
                holder.price.setText(DecoShopUtil.stamp_price[group_position]);
            }
        } else {
            // For every other group, an upgrade order also shows the owned label.
            if (IAPManager.upgrade_order || Boolean.parseBoolean(Billing_sub.stamp_purchased_list.get(group_position))) {
                if (groupName.equals(Billing_sub.INAPP_STAMP_ITEM[4]) && !Boolean.parseBoolean(Billing_sub.stamp_purchased_list.get(group_position))) {
                    holder.price.setText("");
                } else {
                    holder.price.setTextColor(Color.parseColor("#999999"));
                    holder.price.setText(context.getString(R.string.sns_my_free_stamp));
                }
            } else {
                holder.price.setTextColor(Color.parseColor("#FF8C00"));
                holder.price.setText(DecoShopUtil.stamp_price[group_position]);
            }
        }

        return convertView;
    }

    /**
     * Caches the four child views of one row.
     */
    private class ViewHolder {
        ImageView image, hot;
        TextView group, price;
    }

}
