/*
 * Builds a named filter from one DOM element, turning each nested process element into a
 * FilterProcessData that holds every attribute of that element; FilterXMLParser creates these and
 * FilterEngine later walks the process list in document order.
 */
package com.privodex.aimg.engine.filter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Filter {
	private final static String TAG = "Filter";

	private String name;
	private ArrayList<FilterProcessData> processList;

	public Filter(String name, ArrayList<FilterProcessData> processList) {
		this.name							= name;
		this.processList					= processList;
	}
	
	public Filter(Node node) {
		
		Element fstElmnt					= (Element) node;
		
		setName(fstElmnt.getAttribute("name"));
		
		if (processList == null) {
			processList						= new ArrayList<FilterProcessData>();
		} else {
			processList.clear();
		}
		
		// getElementsByTagName searches all descendants rather than only direct children, so
		// nested process elements are also collected, in document order.
		NodeList nameList					= fstElmnt.getElementsByTagName("process");
		
		for (int j = 0; j < nameList.getLength(); j++) {
			Node nameNode					= nameList.item(j);
			
			if (nameNode.getNodeType() == Node.ELEMENT_NODE) {

				Element fstNmElmnt			= (Element) nameNode;
				
				FilterProcessData process	= new FilterProcessData(fstNmElmnt.getAttribute("name"), fstNmElmnt.getAttribute("value"));
				
				NamedNodeMap mapNode		= fstNmElmnt.getAttributes();
				// Every attribute, including name and value, is copied into the process, so later
				// lookups by keys such as value2 or value3 find them.
				for (int k=0; k < mapNode.getLength(); k++) {
					Node attribNode			= mapNode.item(k);
					process.setProcessValue(attribNode.getNodeName(), attribNode.getNodeValue());
				}
				
				processList.add(process);
			}
		}	
	}

	// getter & setter
	private void setName(String name) {
		this.name							= name;
	}
	
	public String getName() {
		return name;
	}
	
	public ArrayList<FilterProcessData> getProcessList() {
		return processList;
	}
}
