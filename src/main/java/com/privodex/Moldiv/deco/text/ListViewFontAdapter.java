/*
 * Lists font files as rows whose text is drawn in each font's own typeface. The constructor's
 * second argument picks one of three sources: every file in the assets "fonts" folder, a
 * recommended list with locale-specific fonts placed in front, or the history array. The lists and
 * selected_font_name are static, so every instance shares them, and building a RECOMMEND adapter
 * resets the selection to a locale default. getView shades a row orange when the selected name
 * starts with that row's file name.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Common;

import java.io.IOException;
import java.util.Locale;

/**
 * 생성자의 value 값에 따라 모든 폰트, 추천 폰트 설정
 */
public class ListViewFontAdapter extends BaseAdapter {

	/**
	 * Filled only when an ALL adapter is built. It keeps its previous value if listing the assets
	 * throws IOException.
	 */
	public static String[] fonts;
	private LayoutInflater mInflater;
	private Context context;
	private int menu;

	/**
	 * 53 general font files. They are copied after any locale-specific entries when the
	 * recommended list is built.
	 */
	public static String[] recommend_all_list = new String[] {
		"ABeeZee-Regular.ttf",			"AmaticSC-Regular.ttf",			"Asap-BoldItalic.ttf",			"Astloch-Regular.ttf",			"Bangers.ttf",
		"Blackout Sunrise.ttf",			"Blackout Two AM.ttf",			"BLANCH CAPS INLINE.ttf",		"BLANCH CAPS LIGHT.ttf",		"Calligraffitti-Regular.ttf",
		"ChelseaMarket-Regular.ttf",	"Chunk.ttf",					"CinzelDecorative.ttf",			"Dancing Script.ttf",			"DawningofaNewDay.ttf",
		"Effortless.ttf",				"ExpletusSans-Regular.ttf",		"Fanwood Text.otf",				"Folkshadow.otf",				"GrandHotel-Regular.ttf",
		"HomemadeApple.ttf",			"Iceberg-Regular.ttf",			"Impact Label Reversed.ttf",	"JennaSue.ttf",					"Journal.ttf",
		"Knewave.ttf",					"KOMIKAX.ttf",					"LeagueGothic-Regular.otf",		"LeagueScript.otf",				"Linden Hill.otf",
		"LobsterTwo-Regular.ttf",		"Meddon.ttf",					"MeriendaOne-Regular.ttf",		"Monoton-Regular.ttf",			"NovaFlat.ttf",
		"Orbitron Medium.ttf",			"Ostrich Bold.ttf",				"Pacifico.ttf",					"PEANUTS.TTF",					"PressStart2P.ttf",
		"Quicksand Dash.otf",			"Quirky Nots.otf",				"RacingSansOne-Regular.ttf",	"Raleway Thin.ttf",				"RockSalt.ttf",
		"Sequi regular.otf",			"SixCaps.ttf",					"Snickles.ttf",					"Sniglet Regular.ttf",			"SpecialElite.ttf",
		"UnifrakturMaguntia-Book.ttf",	"Warnes-Regular.ttf",			"Windsong.ttf"
	};

	/**
	 * This class never assigns it. getCount and getView treat a first entry of "empty" as having
	 * no history.
	 */
	public static String[] history;
	public static String[] recommend;
	public static String selected_font_name;

	/**
	 * getCount and getView compare menu against the literals 0, 1 and 2, which match these
	 * constants.
	 */
	public static final int ALL = 0;
	public static final int RECOMMEND = 1;
	public static final int HISTORY = 2;
	
	/**
	 * Despite its name, the size parameter is the list mode (ALL, RECOMMEND or HISTORY) and is
	 * stored in menu.
	 */
	public ListViewFontAdapter(Context context, int size) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.menu = size;

		if (size == ALL) {
			try {
				fonts = context.getAssets().list("fonts");
			} catch (IOException e1) {

			}
		} else if (size == RECOMMEND) {
			recommend = null;
			int index_offset = 0;

			// Korean gives four extra fonts at indexes 0 to 3 and a 57-entry array. Japanese gives
			// two extra fonts and 55 entries. Other languages get just the 53 shared entries.
			if (Common.language.equals(Locale.KOREAN.toString())) {
				recommend = new String[4 + recommend_all_list.length];

				recommend[0] = "NanumBrush.ttf";
				recommend[1] = "DaraeHand.ttf";
				recommend[2] = "BM-HANNA.otf";
				recommend[3] = "TetrisL.ttf";
				index_offset = 4;
			} else {
				if (Common.language.equals(Locale.JAPANESE.toString())) {

					recommend = new String[2 + recommend_all_list.length];

					recommend[0] = "RiiPopkaku_Regular.otf";
					recommend[1] = "Mutsuki.ttf";
					index_offset = 2;
					
				} else {
					recommend = new String[recommend_all_list.length];
					index_offset = 0;
				}
			}
			// After filling the array, the shared selection is reset to the locale default, which
			// overrides any earlier setFontName call.
			setRecommendList(index_offset);
			setDefaultFontPosition();
		}
	}

	@Override
	public int getCount() {
		// In HISTORY mode, when history is null or starts with "empty", the count falls through to
		// -1.
		if (menu == 0) {
			return fonts.length;
		} else if ((menu == 1) && (this.recommend != null)) {
			return recommend.length;
		} else if ((menu == 2) && (this.history != null) && !(history[0].equals("empty"))) {
			return this.history.length;
		} else {
			return -1;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_font_listview_layout, null);
			holder = new ViewHolder();

			holder.text_font = (TextView) convertView.findViewById(R.id.text_font);
			holder.iv = (ImageView) convertView.findViewById(R.id.text_new);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (menu == 0) {
			Typeface localTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
			// The label is the file name up to its first dot, with a trailing space added by
			// checkLocaleFont. For example, "Dancing Script.ttf" becomes "Dancing Script ".
			String temp = checkLocaleFont(fonts[position].substring(0, fonts[position].indexOf(".")));
			holder.text_font.setText(temp);
			holder.text_font.setTypeface(localTypeface);
			if (selected_font_name.startsWith(fonts[position])) {
				convertView.setBackgroundColor(Color.parseColor("#ff9600"));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else if (menu == 1) {
			Typeface localTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + recommend[position]);
			String temp = checkLocaleFont(recommend[position].substring(0, recommend[position].indexOf(".")));
			holder.text_font.setText(temp);
			holder.text_font.setTypeface(localTypeface);
			// Only recommended rows set the text_new image visible.
			holder.iv.setVisibility(View.VISIBLE);
			if (selected_font_name.startsWith(recommend[position])) {
				convertView.setBackgroundColor(Color.parseColor("#ff9600"));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// With no usable history, the row's text, typeface and background are left as the
			// recycled view had them.
			if ((history != null) && !(history[0].equals("empty"))) {
				Typeface localTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + history[position]);
				String temp = checkLocaleFont(history[position].substring(0, history[position].indexOf(".")));
				holder.text_font.setText(temp);
				holder.text_font.setTypeface(localTypeface);
				if (selected_font_name.startsWith(history[position])) {
					convertView.setBackgroundColor(Color.parseColor("#ff9600"));
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		holder.text_font.setGravity(Gravity.CENTER);

		return convertView;
	}


	/**
	 * Six file-name prefixes are replaced by localized string resources, and every other name is
	 * kept. Every result ends with a space, so "BM-HANNA" becomes the and_text_locale_font_hanna
	 * string plus " ".
	 */
	private String checkLocaleFont(String name) {
		if(name.startsWith("BM-HANNA")) {
			name = context.getString(R.string.and_text_locale_font_hanna) + " ";
		} else if (name.startsWith("DaraeHand")){
			name = context.getString(R.string.and_text_locale_font_darae) + " ";
		} else if (name.startsWith("NanumBrush")){
			name = context.getString(R.string.and_text_locale_font_nanum) + " ";
		} else if (name.startsWith("TetrisL")){
			name = context.getString(R.string.and_text_locale_font_tetris) + " ";
		} else if (name.startsWith("Mutsuki")){
			name = context.getString(R.string.and_text_locale_font_mutsuki) + " ";
		} else if (name.startsWith("RiiPopkaku_Regular")){
			name = context.getString(R.string.and_text_locale_font_RiiPopkaku) + " ";
		} else {
			name = name + " ";
		}
		return name;
	}

	public void setFontName(String string) {
		selected_font_name = string;
	}

	/**
	 * Static, so it can reset the shared selection without an instance. Korean and Japanese get
	 * their own default font, and any other language gets "Bangers.ttf".
	 */
	public static void setDefaultFontPosition() {
		if (Common.language.equals(Locale.KOREAN.toString())) {
			selected_font_name = "NanumBrush.ttf";
		} else if (Common.language.equals(Locale.JAPANESE.toString())){
			selected_font_name = "RiiPopkaku_Regular.otf";
		} else {
			selected_font_name = "Bangers.ttf";
		}
	}

	/**
	 * Copies the shared list starting at offset. For example, offset 2 fills recommend[2] to
	 * recommend[54], leaving the two Japanese fonts in front.
	 */
	private void setRecommendList(int offset) {
		for (int i = 0; i < recommend_all_list.length; i++, offset++) {
			recommend[offset] = recommend_all_list[i];
		}
	}

	/**
	 * Option 0 reads fonts and option 1 reads recommend. Any other value reads history, so the
	 * position must be valid for the chosen array.
	 */
	public void setSelectedFontPosition(int option, int position) {
		if (option == 0) {
			selected_font_name = fonts[position];
		} else if (option == 1) {
			selected_font_name = recommend[position];
		} else {
			selected_font_name = history[position];
		}
	}

	/**
	 * Caches the row's views in the convertView tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text_font;
		ImageView iv;
	}

}
