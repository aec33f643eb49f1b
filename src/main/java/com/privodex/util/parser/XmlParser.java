/*
 * Rebuilds the shared static sticker category list in StickerObject from the bundled XML asset.
 * parseStickerXML empties the list, creating it if null, then parses the asset with the DOM API
 * and adds one StickerCategory for each element named "category", passing it a running index. If
 * parsing or reading fails, the error is printed and the list keeps only the categories added
 * before the failure.
 */
package com.privodex.util.parser;

import android.content.Context;
import android.content.res.AssetManager;

import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerObject;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlParser {
	
	// XML File
	private final String STICKERS = "xml/stickers.xml";
	
	public XmlParser(){
		
	}
	
	public void parseStickerXML(Context context){
		
		if(StickerObject.stickerCategoryList==null){
			StickerObject.stickerCategoryList = new ArrayList<StickerCategory>();
		}
		// Clearing first keeps repeated calls from appending duplicate categories.
		StickerObject.stickerCategoryList.clear();
		
		InputStream inputStream = null;
		try {

			AssetManager assetManager = context.getAssets();
			inputStream = assetManager.open(STICKERS);

			javax.xml.parsers.
				DocumentBuilderFactory documentBuilderFactory = 
					javax.xml.parsers.
						DocumentBuilderFactory.newInstance();
			javax.xml.parsers.DocumentBuilder documentBuilder = 
				documentBuilderFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = documentBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();

			// Incremented only for nodes that pass the element check, so the indexes given to
			// added categories stay 0, 1, 2 without gaps.
			int categoryNum = 0;
			org.w3c.dom.NodeList nodeList = doc.getElementsByTagName("category");
			for (int i = 0; i < nodeList.getLength(); i++) {

				org.w3c.dom.Node node = nodeList.item(i);
				if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					
					StickerCategory category = new StickerCategory(node, categoryNum);
					StickerObject.stickerCategoryList.add(category);
					
					categoryNum ++;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Still null when opening the asset threw, so there is nothing to close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
