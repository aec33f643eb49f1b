/*
 * Shows the rows of a Cursor in a RecyclerView. Item count, binding and ids all go through
 * isValid, so a null or closed cursor shows as an empty list, and subclasses bind from a cursor
 * already moved to the row.
 */
package com.privodex.support.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView} adapter over a cursor the caller owns: swapCursor does not close the old one.
 */
public abstract class PickerBaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private int mRowIdColumn = -1;

    public PickerBaseCursorAdapter(Context context, Cursor cursor) {
        swapCursor(cursor);
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // moveToPosition fails for a row the cursor cannot reach, and then the holder is left
        // unbound.
        if (isValid() && mCursor.moveToPosition(position)) {
            onBindViewHolder(viewHolder, mCursor);
        }
    }

    @Override
    public int getItemCount() {
        return isValid() ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the _ID column; a cursor without that column, or an unreachable row, gives
        // NO_ID.
        if (isValid() && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    public Cursor swapCursor(Cursor cursor) {
        // Passing the current cursor returns null instead of that cursor, so a caller that closes
        // whatever comes back cannot close the one still in use.
        if (cursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        mRowIdColumn = cursor != null ? cursor.getColumnIndex(BaseColumns._ID) : -1;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Drops the cursor without closing it or notifying observers.
     */
    public void destory() {
        mCursor = null;
        mRowIdColumn = -1;
    }

    private boolean isValid() {
        return mCursor != null && !mCursor.isClosed();
    }
}
