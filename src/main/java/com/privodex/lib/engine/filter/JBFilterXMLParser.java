/*
 * Parses a filter XML string into JBFilter objects, kept both in filterList in document order and
 * in filterMap keyed by filter name. parseFilterWithFilterString is the entry point: it replaces
 * both collections, so the public fields are null until the first call and afterwards hold only
 * the latest parse. The curve string is parsed for curve elements in the same pass.
 */
package com.privodex.lib.engine.filter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JBFilterXMLParser {

    private static final String TAG = JBFilterXMLParser.class.getSimpleName();

    public ArrayList<JBFilter> filterList;
    public HashMap<String, JBFilter> filterMap;

    private NodeList parseString(String xmlStr, String nodeName) {
        Document doc;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turns off external general and parameter entities when the parser supports those
            // features; if not, parsing goes on with the defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // Parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inSource = new InputSource( new StringReader(xmlStr) );
            doc = builder.parse(inSource);

            // normalize merges adjacent text nodes and drops empty ones before the tag lookup.
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName(nodeName);
            return nodeList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void parseCurve(NodeList curveNodeList) {
    }

    private void parseFilter(NodeList filterNodeList) {
        for (int i = 0; i < filterNodeList.getLength(); i++) {
            Node node = filterNodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                JBFilter filterXML = new JBFilter(node);
                filterList.add(filterXML);
                // A later filter with the same name replaces the earlier one in the map, while
                // both stay in the list.
                filterMap.put(filterXML.getName(), filterXML);
            }
        }
    }

    public void parseFilterWithFilterString(String filterString, String curveString) {
        filterList = new ArrayList<JBFilter>();
        filterMap = new HashMap<String, JBFilter>();

        parseFilter(parseString(filterString, "filter"));
        parseCurve(parseString(curveString, "curve"));
    }
}
