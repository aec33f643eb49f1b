/*
 * Reads a layout XML asset with SAX and builds the collections, keyed by their name attribute. The
 * anonymous handler keeps the current collection as state. Each layout is appended to that
 * collection, and each attachment and element goes to the collection's last layout, so a
 * collection must come before its layouts and a layout before its children. Slot elements are
 * numbered in order within each layout unless a slotNumber attribute overrides the number. Any
 * exception is printed, and whatever was built up to that point is returned.
 */
package com.privodex.function.layout;

import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayoutParser {

    /** Layout Setting 용 XML Parser */
    private final static String TAG = "LayoutParser";

    public static Map<String, LayoutCollection> parse(String fileName) {
        final Map<String, LayoutCollection> layoutCollectionMap = new HashMap<>();

        // Try-with-resources closes the asset stream on success and on failure.
        try (InputStream inputStream = AssetUtil.open(fileName)) {

            // Get parser
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // External entities are not needed; ignore if the platform does not support these features
            try {
                // Turns off external entity resolution where the platform supports it. If a
                // feature is not supported, the parser keeps its default behaviour.
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = parserFactory.newSAXParser();
            DefaultHandler handler = new DefaultHandler() {

                private LayoutCollection layoutCollection;
                private int slotNumber;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
                    if (localName == null) {
                        return;
                    }

                    Map<String, String> parseMap = ParseUtil.getAttributeMap(attrs);

                    // A later collection with the same name replaces the earlier one in the map,
                    // and the layouts that follow go into the new one.
                    if (localName.equals("collection")) {
                        // Collection
                        layoutCollection = new LayoutCollection(parseMap);

                        layoutCollectionMap.put(layoutCollection.name, layoutCollection);

                    } else if (localName.equals("layout")) {
                        // Layout
                        Layout layout = new Layout(parseMap);
                        layout.setCollection(layoutCollection);
                        // A layout that appears before any collection throws NullPointerException
                        // here, which ends parsing through the outer catch.
                        layoutCollection.getLayouts().add(layout);

                        // Reset slot counter
                        slotNumber = 0;

                    } else if (localName.equals("attachment")) {
                        // Attachment
                        Layout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                        // This attaches to the most recently added layout. Without a preceding
                        // layout, get(-1) throws and parsing stops.
                        LayoutAttachment attachment = new LayoutAttachment(parseMap);
                        layout.getAttachments().add(attachment);
                    } else if (localName.equals("element")) {
                        // Element
                        Layout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                        LayoutElement element = new LayoutElement(parseMap);
                        layout.getElements().add(element);

                        // Only SLOT elements advance the counter, and it advances even when
                        // slotNumber overrides the tag. For example, three slots where the second
                        // has slotNumber="5" get the tags 0, 5 and 2, stored at positions 0, 1 and
                        // 2.
                        if (element.type == LayoutElement.Type.SLOT) {
                            int finalSlotNumber = slotNumber;

                            if (parseMap.containsKey("slotNumber")) {
                                finalSlotNumber = Integer.parseInt(parseMap.get("slotNumber"));
                            }

                            element.tag = finalSlotNumber;

                            layout.getSlotIndexes().set(slotNumber, finalSlotNumber);
                            slotNumber++;
                        }
                    }
                }

            };

            // The parse runs synchronously, so every callback has finished by the time the map is
            // returned.
            saxParser.parse(inputStream, handler);

            return layoutCollectionMap;
        } catch (Exception excp) {
            excp.printStackTrace();
        }

        // Returns the same map on failure, possibly only partly filled, rather than null.
        return layoutCollectionMap;
    }

}
