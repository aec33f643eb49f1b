/*
 * Reads a layout XML asset with a SAX parser and builds a map from collection name to collection.
 * The handler relies on document order: each layout joins the most recent collection, and each
 * attachment or element joins that collection's last layout, while a counter assigns slot numbers.
 * Any exception is printed and the map built so far is returned, so a bad file yields a partial or
 * empty result.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JBLayoutParser {

	private static final String TAG = "JBLayoutParser";

    public static Map<String, JBLayoutCollection> parse(String filePath) {
        final Map<String, JBLayoutCollection> collectionMap = new HashMap<>();
        try (InputStream inputStream = JBAssetUtil.open(filePath)) {

            SAXParserFactory factory = SAXParserFactory.newInstance();

            SAXParser saxParser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler() {
                private JBLayoutCollection layoutCollection;
                private int slotNumber;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {

                    // Tags are matched by localName only.
                    if (localName == null) {
                        return;
                    }

                    Map<String, String> infoMap = JBParseUtil.getAttributeMap(attributes);

                    if (localName.equals("collection")) {
                        layoutCollection = new JBLayoutCollection(infoMap);
                        // A later collection with the same name replaces the earlier one in the
                        // map.
                        collectionMap.put(layoutCollection.name, layoutCollection);
                    } else if (localName.equals("layout")) {
                        // A layout appearing before any collection makes layoutCollection null,
                        // which throws and ends parsing through the outer catch.
                        JBLayout layout = new JBLayout(infoMap);
                        layout.setCollection(layoutCollection);
                        layoutCollection.getLayouts().add(layout);
                        // Slot counting restarts for each layout.
                        slotNumber = 0;
                    } else if (localName.equals("attachment")) {
                        // Attachments go to the last layout read; if the collection has no layout
                        // yet, get(-1) throws.
                        JBLayout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                        JBLayoutAttachment attachment = new JBLayoutAttachment(infoMap);
                        layout.getAttachments().add(attachment);
                    } else if (localName.equals("element")) {
                        JBLayout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                        JBLayoutElement element = new JBLayoutElement(infoMap);
                        layout.getElements().add(element);

                        if (element.type == JBLayoutElement.Type.SLOT) {
                            // By default a slot's number is its position among the slots of this
                            // layout, and a "slotNumber" attribute overrides it. For three slots
                            // where the second says slotNumber="2", the tags are 0, 2 and 2, and
                            // the slot indexes become [0, 2, 2].
                            int theSlotNumber = slotNumber;
                            if (infoMap.containsKey("slotNumber")) {
                                theSlotNumber = Integer.parseInt(infoMap.get("slotNumber"));
                            }

                            element.tag = theSlotNumber;

                            // List.set only replaces an existing entry, so getSlotIndexes must
                            // already hold at least slotNumber + 1 entries; otherwise it throws
                            // and parsing stops.
                            layout.getSlotIndexes().set(slotNumber, theSlotNumber);
                            slotNumber++;
                        }
                    }

                }

            };
            saxParser.parse(inputStream, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collectionMap;
	}
}
