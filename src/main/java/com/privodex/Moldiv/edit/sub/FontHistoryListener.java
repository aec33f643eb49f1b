/*
 * Keeps a font-name history in the database table chosen by setMenu(300) and hands it to
 * ListViewFontAdapter.history. onGetFontHistory reads every row newest first, or gives a one-item
 * placeholder list when the table is empty. onSaveFontHistory moves a name to the newest position
 * and drops the oldest row once the table holds 20 or more.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.database.Cursor;

import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.ListViewFontAdapter;
import com.privodex.Moldiv.others.SQLlite;

public class FontHistoryListener implements TextLayout.SaveFontHisgoryListener,TextLayout.GetFontHisgoryListener{

	Context context;
	
	public FontHistoryListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onGetFontHistory() {
		SQLlite sql = new SQLlite(context);
		sql.setMenu(300);
		sql.openDb();
		sql.createT();
		Cursor cursor = sql.db.rawQuery("SELECT fontName FROM " + sql.TNAME, null);
		String item[] = new String[cursor.getCount()];
		
		if (cursor != null) {
			// Newest entries come last, so read the history backwards
			if (cursor.moveToLast()) {
				int i = 0;

				do {
					String fontName = cursor.getString(cursor.getColumnIndex("fontName"));
					item[i] = fontName;
					i++;
				} while (cursor.moveToPrevious());

				cursor.close();
				sql.closeDb();
				ListViewFontAdapter.history = item;
			}
			else
			{
				cursor.close();
    			sql.closeDb();
    			// An empty table yields a single "empty" item rather than a zero-length array, so
    			// the adapter always receives at least one entry.
    			item = new String[1];
    			item[0] = "empty";
    			ListViewFontAdapter.history = item;
			}
		}
	}

	@Override
	public void onSaveFontHistory(String fontName) {
		// Null or empty names are ignored, and no database is opened for them.
		if(fontName!=null && !fontName.equals("")){
			SQLlite sql = new SQLlite(context);
			sql.setMenu(300);
			if(sql.openDb())
				sql.createT();
			Cursor cursor = sql.db.rawQuery("SELECT fontName FROM " + sql.TNAME, null);
			
			// Keep at most 20 entries by dropping the oldest one
			if (cursor.getCount() > 19) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String tempValue = cursor.getString(cursor.getColumnIndex("fontName"));
						sql.deleteD(0, tempValue);
					}
				}
			}
			cursor.close();
			// Deleting the name first keeps it from appearing twice and puts it back at the end;
			// the insert runs only when deleteD returns true.
			if (sql.deleteD(0, fontName))
				sql.insertD(0, fontName);
			sql.closeDb();
		}
	
	}

}
