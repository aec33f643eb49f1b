/*
 * Builds a named filter from a DOM filter element, turning each process element below it into a
 * JBFilterProcessData that holds the process name, its parsed value and a map of its attributes.
 * JBFilterXMLParser creates one per filter element and indexes it by getName.
 */
package com.privodex.lib.engine.filter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JBFilter {

    private static final String TAG = JBFilter.class.getSimpleName();

    private String name;
    private ArrayList<JBFilterProcessData> processList;

    public JBFilter(String name, ArrayList<JBFilterProcessData> list) {
        this.name = name;
        this.processList = list;
    }

    /**
     * The node must be an Element, or the cast throws ClassCastException.
     */
    public JBFilter(Node filterNode) {
        Element element = (Element) filterNode;

        setName(element.getAttribute("name"));

        if(this.processList == null) {
            this.processList = new ArrayList<JBFilterProcessData>();
        } else {
            this.processList.clear();
        }

        // getElementsByTagName finds process elements at any depth below the filter, in document
        // order.
        NodeList processNodeList = element.getElementsByTagName("process");

        for (int i = 0; i < processNodeList.getLength(); i++) {
            Node node = processNodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element processElement = (Element) node;

                JBFilterProcessData processData = new JBFilterProcessData(processElement.getAttribute("name"), processElement.getAttribute("value"));

                NamedNodeMap nodeMap = processElement.getAttributes();

                // Every attribute, name and value included, goes through setProcessValue: name
                // only sets the process name again, and the rest land in the value map, so the map
                // also keeps the raw value string.
                for(int j = 0 ; j < nodeMap.getLength() ; j++) {
                    Node childNode = nodeMap.item(j);
                    processData.setProcessValue(childNode.getNodeName(), childNode.getNodeValue());
                }

                this.processList.add(processData);
            }
        }
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the live list, so a caller's changes alter this filter.
     */
    public ArrayList<JBFilterProcessData> getProcessList() {
        return this.processList;
    }
}
