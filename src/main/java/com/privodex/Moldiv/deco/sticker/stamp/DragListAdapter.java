/*
 * Supplies rows for a reorderable list of stamp groups, reading and reordering the static
 * DecoShopUtil.stampItemState list that ExpandableGroupAdapter also binds from. The row count is
 * the number of purchased entries. Each row shows the entry at the same index, with its small
 * group icon and its group name. update moves one entry within the shared list and refreshes the
 * rows, so any later reader of that list sees the new order.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.billing.DecoShopUtil;

public class DragListAdapter extends BaseAdapter {

    private Context context;
    private final int TEXT_SIZE_GROUP = 15;

    public DragListAdapter (Context ctx) {
        this.context = ctx;
    }

    /**
     * Inflates resource with no parent only when there is no recycled view; a recycled view is
     * returned unchanged, whatever layout it came from.
     */
    public View getConvertView(View convertView, int resource) {
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts entries whose purchase state is true; an empty list gives 0.
        int count = 0;
        for (int i=0; i<DecoShopUtil.stampItemState.size(); i++) {
            if (DecoShopUtil.stampItemState.get(i).getPurchaseState()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return DecoShopUtil.stampItemState.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class DND_ViewHolder {
        ImageView child_icon;
        TextView child_name;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup layout) {
        DND_ViewHolder holder = null;

        if (convertView == null) {
            convertView = getConvertView(convertView, R.layout.stamp_dnd_child_row);

            holder = new DND_ViewHolder();
            holder.child_icon = (ImageView) convertView.findViewById(R.id.child_icon);
            holder.child_name = (TextView) convertView.findViewById(R.id.child_name);
            convertView.setTag(holder);
        } else {
            holder = (DND_ViewHolder) convertView.getTag();
        }

        convertView.setPadding(0, 0, 0, 0);


        DecoShopUtil.setSmallGroupIcon(holder.child_icon, true, groupPosition);

        holder.child_name.setText(DecoShopUtil.stampItemState.get(groupPosition).getGroupName());
        holder.child_name.setTextColor(Color.parseColor("#737170"));
        holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
        holder.child_name.setTextScaleX(1.0f);
        // The same gravity ExpandableGroupAdapter gives its group rows.
        holder.child_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        return convertView;
    }

    /**
     * Removes and then reinserts, so end is an index into the list after the removal: moving 1 to
     * 3 in [A, B, C, D] gives [A, C, D] and then [A, C, D, B].
     */
    public void update(int start, int end) {
        StampItemInfo item = DecoShopUtil.stampItemState.remove(start);
        DecoShopUtil.stampItemState.add(end, item);
        notifyDataSetChanged();
    }

}
