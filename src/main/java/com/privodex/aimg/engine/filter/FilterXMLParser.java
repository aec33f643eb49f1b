/*
 * Turns filter XML text into Filter objects, building each from a filter element and collecting
 * them in both a list and a map keyed by filter name. Each call to parseFilterWithFilterString
 * replaces both collections before parsing, so results from an earlier call are dropped.
 * parseString does the DOM parsing and returns null instead of throwing when the text cannot be
 * parsed.
 */
package com.privodex.aimg.engine.filter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FilterXMLParser {
	private static final String TAG 						= "FilterXMLParser";
	
	public ArrayList<Filter> filterList;
	public HashMap<String, Filter> filterMap;


	/**
	 * The filter string is searched for filter elements and the curve string for curve elements,
	 * each parsed as its own document.
	 */
	public void parseFilterWithFilterString(String filterString, String curveString) {
		filterList	= new ArrayList<Filter>();
		filterMap	= new HashMap<String, Filter>();

		NodeList filterNodeList			= parseString(filterString, "filter");
		parseFilter(filterNodeList);
		
		NodeList curveNodeList			= parseString(curveString, "curve");
		parseCurve(curveNodeList);
	}

	private void parseCurve(NodeList nodeList) {
	}

	private void parseFilter(NodeList nodeList) {
        for( int i = 0; i < nodeList.getLength() ; i++ )
        {
        	Node node					= nodeList.item(i);
        	
            if( node.getNodeType()==Node.ELEMENT_NODE )
            {
            	Filter currentFilter	= new Filter(node);
            	
            	// register
            	filterList.add(currentFilter);
            	// Filters that share a name each stay in filterList, but in filterMap the later
            	// one replaces the earlier.
            	filterMap.put(currentFilter.getName(), currentFilter);
            }
        }
	}
	
	private NodeList parseString(String parsedString, String nodeName) {
		
		try {

			DocumentBuilderFactory factory		= DocumentBuilderFactory.newInstance();
			// Refuse external entities where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {}

			Document doc						= factory.newDocumentBuilder().parse(new InputSource(new StringReader(parsedString)));

			// normalize merges adjacent text nodes so element contents read as single values.
			doc.getDocumentElement().normalize();
			
			return doc.getElementsByTagName(nodeName);
		        
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		// Reached after any exception in building or parsing, including malformed XML or a null
		// input string.
		return null;
	}
	
}
