/*
 * Parses an XML document from the "input_stream" option with DOM and walks its elements depth
 * first through the base parser's callbacks. Each element produces attach, then its attributes as
 * an OptionMap, then its children, then detach, via the mutual recursion of enumerateChildElement
 * and parseChild. Non-blank text and CDATA children are reported as values under the enclosing
 * element's name. A document that contains a DOCTYPE, or any parse or I/O error, leaves the root
 * element null.
 */
package com.privodex.preset.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PresetXmlParser<T extends PresetData> extends PresetParser<T> {

    /**
     * Null until init parses successfully.
     */
    private Element mRootElement;

    public PresetXmlParser(OptionMap optionMap) {
        super(optionMap);

        // Exceptions from init are printed and swallowed.
        try {
            if (optionMap.containsKey("input_stream")) {
                init((InputStream) optionMap.get("input_stream"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Object defaultTargetObject() {
        return mRootElement;
    }

    @Override
    protected void enumerateChildAttributes(String key, Object object) {

        // Starts empty, so attachChildAttributes runs for every element, even one with no
        // attributes.
        OptionMap optionMap = new OptionMap();

        if (object != null && object instanceof NamedNodeMap) {

            NamedNodeMap namedNodeMap = (NamedNodeMap) object;
            for (int i=0; i<namedNodeMap.getLength(); i++) {
                Node attribute = namedNodeMap.item(i);
                optionMap.put(attribute.getNodeName(), attribute.getNodeValue());
            }

        }

        attachChildAttributes(key, optionMap);

    }

    @Override
    protected void enumerateChildElement(String key, Object object) {

        // Attributes are reported right after attach and before any children, so an adapter can
        // build an object from them before its child elements arrive. Nodes that are not elements
        // are ignored.
        if (object instanceof Element) {
            Element child = (Element) object;
            attachChildElement(key);
            enumerateChildAttributes(key, child.getAttributes());
            parseChild(key, child);
            detachChildElement(key);
        }

    }

    @Override
    protected void enumerateChildValue(String key, Object object) {
        if (object instanceof Node) {
            Node child = (Node) object;
            // The text is trimmed; e.g. "\n  on \n" is reported as "on".
            attachChildValue(key, child.getTextContent().trim());
        }

    }

    protected void init(InputStream inputStream) {

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Where the feature is supported, a document with a DOCTYPE fails with
                // SAXException, which init prints.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Android's own factory knows no such feature; its parser reads no external DTD.
            }
            // Do not expand entity references from the document
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(inputStream);
            // Only reached when parsing succeeds, so on any failure mRootElement keeps its
            // previous value.
            mRootElement = doc.getDocumentElement();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void parseChild(String key, Object object) {

        // Visits direct children only; deeper levels come from enumerateChildElement calling back
        // here. Comments and processing instructions are skipped.
        if (object instanceof Element) {
            Element element = (Element) object;
            NodeList childeNodeList = element.getChildNodes();
            for (int i=0; i<childeNodeList.getLength(); i++) {
                Node childNode = childeNodeList.item(i);
                if (childNode instanceof Element) {
                    enumerateChildElement(childNode.getNodeName(), childNode);
                }
                else if (childNode.getNodeType() == Node.TEXT_NODE
                        || childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                    // Whitespace-only text between elements is skipped. Other text children
                    // are reported as a value under the enclosing element's name, not their own.
                    if (!childNode.getTextContent().trim().isEmpty()) {
                        enumerateChildValue(element.getNodeName(), childNode);
                    }
                }
            }
        }

    }

}
