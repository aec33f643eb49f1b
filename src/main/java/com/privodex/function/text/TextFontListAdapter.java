/*
 * Builds the font list for a text tool's font picker and draws each entry as a centered TextView
 * in that font. Construction reads the stored history and loads font names from the "fonts"
 * resource array, plus system font files whose names start with Roboto. It then sorts them into
 * language groups, orders the groups by the device language, and puts history entries, or a
 * language default, at the top. The list field is the shared state: getView, getFontName and
 * getFontIndex all index into it, and a name-to-Typeface map caches fonts already loaded. The
 * selection is kept in TextCacheContext.fontName and shown with the selected-state color.
 */
package com.privodex.function.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class TextFontListAdapter extends BaseAdapter {
	
	private static final String TAG = "TextFontListAdapter";
	
	private String[] fonts;
	private ArrayList<String> list;
	
	/**
	 * Language groups filled by classifiedList; totalList also holds every entry that matches no
	 * Korean or Japanese prefix.
	 */
	private ArrayList<String> koreaList;
	private ArrayList<String> totalList;
	private ArrayList<String> japanList;
	private ArrayList<String> ruList;
	private ArrayList<String> usList;
	
	private Context context;
	private int viewWidth;
	private AbsListView.LayoutParams params;
	private XmlResourceParser xrp;
	private ColorStateList csl;
	
	private TextView selectedTextView;
	
	// 언어별 디폴트 폰트 설정 
	private Map<String, String> defaultFont = new HashMap<>();
	private int textSize;
	
	private int extraTouchSize;
	
	private int paddingTop;
	private int paddingBot;
	
	/**
	 * Stored font history, kept in stored order; init drops entries that are no longer in list.
	 */
	private List<String> historyList;
	/**
	 * Cache of loaded typefaces keyed by the full list entry (asset file name or system path).
	 * init fills it for the first ten entries and getView fills it lazily for the rest.
	 */
	private HashMap<String, Typeface> fontTypeFaceMap;
	
	public TextFontListAdapter(Context context, int extraTouchSize) {
		
		this.koreaList = new ArrayList<>();
		this.japanList = new ArrayList<>();
		this.ruList = new ArrayList<>();
		this.usList = new ArrayList<>();
		this.totalList = new ArrayList<>();
		// Stays null until init calls setHistoryList.
		this.historyList = null;
		this.fontTypeFaceMap = new HashMap<>();
		
		init(context, extraTouchSize);
		
	}
	
/**
 * Entries with a Korean or Japanese prefix go only into koreaList or japanList, because continue
 * skips totalList. Russian and US prefixed entries go into their group and also into totalList.
 * Any other entry, including system paths, goes into totalList only. Order within each group
 * follows list.
 */
private void classifiedList(){
		
		// 한국어/일본어 폰트는 totalList 에 넣지 않는다.
		for(String name : this.list){
			if(name.startsWith("BazziRegular") || name.startsWith("UhBeeMiMi") || name.startsWith("UhBeeMysen")
					|| name.startsWith("NIXGONM-Vb") || name.startsWith("BMDoHyeon")){
				
				this.koreaList.add(name);
				continue;
					
			}else if(name.startsWith("iroha-mochi") || name.startsWith("Memoir-Round") || name.startsWith("KodomoRounded")){
				
				this.japanList.add(name);
				continue;
				
			}else if(name.startsWith("NanumPen") || name.startsWith("DaraeHand") || name.startsWith("BMHANNA_11yrs") || name.startsWith("TetrisL")
					|| name.startsWith("CuteFont-Regular")){
				
				this.koreaList.add(name);
				continue;
				
			}else if(name.startsWith("RiiPopkaku_Regular") || name.startsWith("Mutsuki") || name.startsWith("JK-Gothic-M")){
				
				this.japanList.add(name);
				continue;
				
			}else if(name.startsWith("DidactGothic")){
				
				this.ruList.add(name);
				
			}else if(name.startsWith("Cafe24Lovingu") || name.startsWith("PassionOne-Regular")){
				
				this.usList.add(name);
				
			}else if(name.startsWith("Comfortaa-Bold") || name.startsWith("MarckScript-Regular") || name.startsWith("Neucha") 
					|| name.startsWith("PressStart2P-Regular")){
				
				this.ruList.add(name);
				
			}else if(name.startsWith("Journal")){
				
				this.usList.add(name);
				
			}
			
			this.totalList.add(name);
		}
		
	}

	/**
	 * Returns a display label for an entry already cut at its first dot: a known prefix maps to a
	 * fixed label and anything else comes back unchanged. Most results end in a space; for example
	 * "Journal" matches nothing and becomes "Journal ".
	 */
	private String convertLocaleFont(String localeFont){
		if(localeFont.startsWith("BMHANNA_11yrs")){
			
			return "한나는열한살체 ";
		
		}else if(localeFont.startsWith("DaraeHand")){
			
			return "다래손글씨 ";
		
		}else if(localeFont.startsWith("NanumPen")){
			
			return "나눔펜글씨 ";
		
		}else if(localeFont.startsWith("TetrisL")){
			
			return "테트리스 ";
			
		}else if(localeFont.startsWith("Mutsuki")){
			
			return "むつき ";
			
		}else if(localeFont.startsWith("RiiPopkaku_Regular")){
			
			return "りいポップ角 ";
			
		}else if(localeFont.startsWith("CuteFont-Regular")){
			
			return "큐트폰트 ";
			
		}else if(localeFont.startsWith("JK-Gothic-M")){
			
			return "JKゴシックM ";
			
		}else if(localeFont.startsWith("PressStart2P-Regular")){
			
			return "PressStart2P ";
			
		}else if(localeFont.startsWith("CinzelDecorative-Regular")){
			
			return "CinzelDecorative ";
			
		}else if(localeFont.startsWith("BLANCH_CAPS_INLINE")){
			
			return "Blanch-CapsInline ";
			
		}else if(localeFont.startsWith("BLANCH_CAPS_LIGHT")){
			
			return "Blanch-CapsLight ";
			
		}else if(localeFont.startsWith("LeagueScriptNumberOne")){
			
			return "LeagueScriptThin ";
			
		}else if(localeFont.startsWith("Quicksand_Dash")){
			
			return "QuicksandDash-Regular ";
			
		}else if(localeFont.startsWith("Quirky_Nots")){
			
			return "QuirkyNots ";
			
		}else if(localeFont.startsWith("Sequi_regular")){
			
			return "Sequi ";
			
		}else if(localeFont.startsWith("UnifrakturMaguntia-Book")){
			
			return "UnifrakturMaguntia ";
			
		}else if(localeFont.startsWith("Cafe24Lovingu")){
			
			return "Cafe24 Loving U ";
			
		}else if(localeFont.startsWith("BazziRegular")){
			
			return "넥슨 배찌체 ";
			
		}else if(localeFont.startsWith("PassionOne")){
			
			return "Passion One ";
			
		}else if(localeFont.startsWith("iroha-mochi")){
			
			return "いろはモチ ";
	
		}else if(localeFont.startsWith("Memoir-Round")){
			
			return "めもわーる まる ";
			
		}else if(localeFont.startsWith("DidactGothic-Regular")){
			
			return "DidactGothic ";
			
		}else if(localeFont.startsWith("KodomoRounded")){
			
			return "こども丸ゴシック";
			
		}else if(localeFont.startsWith("UhBeeMiMi")){
			
			return "어비 미미체";
			
		}else if(localeFont.startsWith("UhBeeMysen")){
			
			return "어비 마이센";
			
		}else if(localeFont.startsWith("NIXGONM-Vb")){
			
			return "닉스곤폰트M";
			
		}else if(localeFont.startsWith("BMDoHyeon")){
			
			return "도현체";
			
		}
		return localeFont+" ";
	}
	
	private void init(Context context, int extraTouchSize) {
		this.context = context;
		this.extraTouchSize = extraTouchSize;
		
		// History must be loaded first, because the filtering below reads it.
		setHistoryList();
		
		textSize = (int) GlobalResource.getDimension("text_tab_font_list_text_size");
		xrp = context.getResources().getXml(GlobalResource.getId("drawable", "text_font_selected_color_switch"));

		try {
			
			// csl supplies both the plain text color and the selected-state color; the parser is
			// closed in finally whether or not parsing succeeds.
			csl = ColorStateList.createFromXml(context.getResources(), xrp);
			fonts = GlobalResource.getStringArray("fonts");
			
			list = new ArrayList<String>();
			
			for (String name : fonts) {
				list.add(name);
			}
			
			//지원 언어별 폰트
			Locale ruLocale = new Locale("ru","RU");
			String ruCode = ruLocale.getDisplayLanguage();
		
			defaultFont.put(Locale.US.getDisplayLanguage(), "Journal.ttf");
			defaultFont.put(Locale.KOREA.getDisplayLanguage(), "NanumPen.otf");
			defaultFont.put(Locale.JAPAN.getDisplayLanguage(), "JK-Gothic-M.ttf");
			defaultFont.put(ruCode, "Comfortaa-Bold.ttf");
			
			File fontFolder = new File("/system/fonts"); 
			File[] fontList = fontFolder.listFiles(); 
			for(int i = 0; i < fontList.length; i++){ 
			    String fileName = fontList[i].getName();
			    // Stores the full path rather than the bare name, so getFontTypefaceAt loads these
			    // fonts from file and getView strips the directory from the label.
			    if(fileName.indexOf("Roboto") == 0){
			    	if(fileName.contains("Roboto")){
			    		list.add(fontList[i].getPath());
			    	}
			    }
			} 
			
			classifiedList();
			
			// Empties list so it can be rebuilt from the groups in language order.
			list.removeAll(list);
			
			// The default locale renders both sides of each comparison, so on a Korean device
			// systemCode and the KOREA display name are the same string.
			String systemCode = Locale.getDefault().getDisplayLanguage();
			if(systemCode.equalsIgnoreCase(Locale.US.getDisplayLanguage())){
				list.addAll(this.totalList);
				list.addAll(this.koreaList);
				list.addAll(this.japanList);
				
			}else if(systemCode.equalsIgnoreCase(Locale.KOREA.getDisplayLanguage())){
				list.addAll(this.koreaList);
				list.addAll(this.totalList);
				list.addAll(this.japanList);
				
			}else if(systemCode.equalsIgnoreCase(Locale.JAPAN.getDisplayLanguage())){
				list.addAll(this.japanList);
				list.addAll(this.totalList);
				list.addAll(this.koreaList);
				
			}else if(systemCode.equalsIgnoreCase(ruCode)){
				
				// Russian fonts also sit in totalList; removing them here keeps them from
				// appearing twice once their group is placed first.
				totalList.removeAll(ruList);
				
				list.addAll(this.ruList);
				list.addAll(this.totalList);
				list.addAll(this.koreaList);
				list.addAll(this.japanList);
			}else{
				// Any other language puts the US group first, again removing it from totalList so
				// no entry appears twice.
				totalList.removeAll(usList);
				list.addAll(this.usList);
				list.addAll(this.totalList);
				list.addAll(this.koreaList);
				list.addAll(this.japanList);
			}
			
			//history 가 list 에 없을 경우 추가하지 않는다.
			List<String> tempList = new ArrayList<String>();
			
			// Keeps only history entries that exactly match a current entry, in their stored
			// order; stored "A##X" with X no longer present leaves [A].
			for(String history : historyList){
				boolean isNeedHistory = false;
				for(String listName : list){
					if(history.contentEquals(listName)){
						isNeedHistory = true;
						break;
					}
				}
				if(isNeedHistory){
					tempList.add(history);
				}
			}
			
			historyList.clear();
			historyList.addAll(tempList);
			Log.e(TAG, historyList.toString());
			
			// With no usable history, the language default is moved to the top instead.
			if(historyList == null || historyList.size() == 0){
				setDefaultFont(systemCode);
			}else{
				addHistoryList();
			}
			
			// Preloads typefaces for the first ten entries, so the top of the list renders without
			// the deferred load in getView.
			for(int i=0; i<10; i++){
				Typeface typeFace = getFontTypefaceAt(i);
				fontTypeFaceMap.put(getFontName(i), typeFace);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}

		viewWidth = GlobalFeature.getContentSize().width;

		params = new AbsListView.LayoutParams(viewWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		
		// Splits extraTouchSize between top and bottom padding: for 5, integer division gives a
		// top of 2 and rounding 2.5 gives a bottom of 3.
		paddingTop = ( extraTouchSize / 2 );
		paddingBot = Math.round( extraTouchSize * 0.5f );
	}
	

	/**
	 * Moves the default font for systemCode to position 0, falling back to the US default for
	 * unmapped languages. Removing it first keeps it from appearing twice.
	 */
	private void setDefaultFont(String systemCode){
		String defaultFontName;
		
		if(this.defaultFont.containsKey(systemCode)){
			defaultFontName = this.defaultFont.get(systemCode);
		}else{
			defaultFontName = this.defaultFont.get(Locale.US.getDisplayLanguage());
		}
		
		this.list.remove(defaultFontName);
		
		this.list.add(0, defaultFontName);
	}
	
	/**
	 * Moves history entries to the top in stored order. Each one is removed, then all are inserted
	 * at 0 from last to first, so history [A, B] yields list [A, B, ...].
	 */
	public void addHistoryList(){
		if(historyList == null || historyList.size() == 0){
			return;
		}
		
		for(String history : historyList){
			this.list.remove(history);
		}
		
		for(int i=historyList.size()-1; i>=0; i--){
			String history = historyList.get(i);
			this.list.add(0, history);
		}
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	/**
	 * Entries are read through getFontName; getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the first index whose entry is a prefix of fontName, or -1 if none is; so
	 * "Journal.ttf#x" would resolve to the "Journal.ttf" entry.
	 */
	public int getFontIndex(String fontName) {
		int index = -1;

		for (int i=0; i<list.size(); i++) {
			if (fontName.startsWith(list.get(i))) {
				index = i;
				break;
			}
		}

		return index;
	}

	public String getFontName(int index) {
		return list.get(index);
	}
	
	/**
	 * Entries containing the system font path load from file; others load from
	 * assets/fonts/<entry>. Any failure, including a bad index, yields Typeface.DEFAULT.
	 */
	public Typeface getFontTypefaceAt(int index){
		Typeface typeFace = Typeface.DEFAULT;
		
		try{
			String path = list.get(index);
			if(path.contains("/system/fonts/")){
				typeFace = Typeface.createFromFile(path);
			}
			else{
				typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + list.get(index));
			}
						
		}catch(Exception e){
			// 실패하면 기본 폰트를 사용한다.
		}
		
		return typeFace;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView;

		if (convertView == null) {
			textView = new TextView(context);
		} else {
			textView = (TextView) convertView;
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(params);

		// The first row has no top padding and the last row no bottom padding; a one-row list
		// takes the first branch.
		if (position == 0) {
			textView.setPadding(0, 0, 0, paddingBot);
		} else if (position == getCount()-1) {
			textView.setPadding(0, paddingTop, 0, 0);
		} else {
			textView.setPadding(0, paddingTop, 0, paddingBot);
		}

		final String realFontName = getFontName(position);
		// The label is the entry up to its first dot, so entries need a dot. A system path such as
		// /system/fonts/Roboto-Bold.ttf ends up as "Roboto-Bold " once convertLocaleFont appends a
		// space and the directory is stripped.
		String cutString = realFontName.substring(0, list.get(position).indexOf("."));
		
		String text = convertLocaleFont(cutString);
		text = text.replace("/system/fonts/", "");

		// A cached typeface is applied at once. Otherwise the font is loaded in a posted task,
		// cached, and set only if the view's tag still names this font, because a recycled view
		// may have been rebound to another row by then.
		if (!TextFontListAdapter.this.fontTypeFaceMap.isEmpty() 
				&& TextFontListAdapter.this.fontTypeFaceMap.containsKey(realFontName)) {
			
			textView.setTypeface(TextFontListAdapter.this.fontTypeFaceMap.get(realFontName));
			
		} else {
			final TextView tv = textView;
			
			AppThread.runAsyncOnMain(new Runnable() {
				@Override
				public void run() {
					Typeface newTypeFace = TextFontListAdapter.this.getFontTypefaceAt(position);
					
					TextFontListAdapter.this.fontTypeFaceMap.put(realFontName, newTypeFace);
					if (realFontName.equals(tv.getTag())) {
						tv.setTypeface(newTypeFace);
					}
				}
			});
		}

		textView.setText(text);
		
		textView.setTextColor(csl.getDefaultColor());

		//fontName
		textView.setTag(realFontName);

		// With no saved selection, row 0 is marked as selected.
		if ((TextCacheContext.fontName == null && position ==  0)
				|| (TextCacheContext.fontName != null && TextCacheContext.fontName.equals(realFontName))) {
			setSelectedTextView(textView);
		}

		return textView;
	}
	
	/**
	 * Reads the "##"-joined history from preferences, so "A.ttf##B.otf" gives [A.ttf, B.otf]; an
	 * empty or missing value gives an empty list.
	 */
	public void setHistoryList(){
		
		SharedPreferences systemPreferences = GlobalPreferences.getSharedPreferences(context);
		
		String historyListText = systemPreferences.getString("fontHistoryList", "");
		
		if(historyListText.length() != 0){
			String[] array = historyListText.split("##");
			
			 historyList = new ArrayList<String>(Arrays.asList(array));
			 return;
		}
		
		historyList = new ArrayList<String>();
		
	}

	/**
	 * Keeps one highlighted row: the previous view gets the default color back before the new one
	 * takes the selected-state color, and the new view's tag becomes the shared selected font
	 * name.
	 */
	public void setSelectedTextView(TextView selectedTextView) {
		if (this.selectedTextView != null) {
			this.selectedTextView.setTextColor(csl.getDefaultColor());
		}

		TextCacheContext.fontName = (String) selectedTextView.getTag();

		int[] states = new int[] { android.R.attr.state_selected };

		this.selectedTextView = selectedTextView;
		this.selectedTextView.setTextColor(csl.getColorForState(states, csl.getDefaultColor()));
	}
}
