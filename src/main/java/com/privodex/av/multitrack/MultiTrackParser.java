/*
 * Converts multi-track XML to and from nested OptionMaps and edits a few fields of the XML in
 * place. `parseMultiTrackData` turns the root's attributes and child elements into an OptionMap
 * via the recursive `setNodeList` and `setNodeMap`, then hands it to `MultiTrackMigrator` for the
 * default version. `parseMultiTrack` loads the migrated `output` into a `MultiTrack` and returns
 * it together with the migration events. `modifyIdName` edits the root id, the name and the
 * modified date directly in the DOM and serialises it again. Parse failures lead to null results.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** <p>Multi Track parser (data parsing, xml coding). <br><br>
  * (See) {@link MultiTrack}</p>
  */
public class MultiTrackParser extends Data {

    /**
     * Returns the text held by the `Data` base class.
     */
    public String getXmlString(){
        return this.getText();
    }

    /**
     * Passes this parser to the multi track's `appendTo`.
     */
    public void initWithMultiTrack(MultiTrack multiTrack){
        multiTrack.appendTo(this);
    }

    /**
     * Changes only the name; the id and the date are left as they are.
     */
    public String modifyIdName(String fromStr, String updateName) {
        return modifyIdName(fromStr, null, updateName);
    }

    /**
     * Changes the name and, when `updateId` is non-null, the root id; the date is left as it is.
     */
    public String modifyIdName(String fromStr, String updateId, String updateName){
        return modifyIdName(fromStr, updateId, updateName, null);
    }

    /**
     * Parses `fromStr` as UTF-8 XML, applies the non-null updates to the root element and its
     * direct children, and returns the re-serialised XML. Any exception makes it return null.
     */
    public String modifyIdName(String fromStr, String updateId, String updateName, Date updateDate) {

        OptionMap optionMap = new OptionMap();

        try{

            InputStream is = new ByteArrayInputStream(fromStr.getBytes("utf-8"));

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            // Every external entity or DTD reference resolves to an empty source, so parsing never
            // reads a referenced file or URL.
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // parse using builder to get DOM representation of the XML file
            Document dom = documentBuilder.parse(is);

            Element element = dom.getDocumentElement();
            NamedNodeMap namedNodeMap = element.getAttributes();

            if(namedNodeMap != null){
                // The root must carry an "id" attribute when `updateId` is given. Otherwise
                // `getNamedItem` returns null, the call throws, and the method returns null.
                if(updateId != null){
                    Node id = namedNodeMap.getNamedItem("id");
                    id.setNodeValue(updateId);
                }
            }

            // Only direct children of the root are examined. Text, comment and CDATA nodes have
            // names starting with "#" and are skipped.
            for(int i = 0; i < element.getChildNodes().getLength(); i++){

                Node node = element.getChildNodes().item(i);

                if(!node.getNodeName().contains("#")){
                    if(node.getNodeName().equals("name")){
                        // The new name replaces the value of the element's first child, so a
                        // `<name>` element with no content makes the method throw and return null.
                        node.getFirstChild().setNodeValue(updateName);
                    } else if(node.getNodeName().equals("modified-date")){

                        if (updateDate != null) {
                            Node interval = node.getAttributes().getNamedItem("interval");
                            if (interval != null) {
                                // The date is written as epoch milliseconds, for example 1000 ms
                                // after the epoch becomes "1000". It is written only if the
                                // element already has an "interval" attribute.
                                interval.setNodeValue("" + updateDate.getTime());
                            }
                        }
                    }

                }
            }

            DOMSource domSource = new DOMSource(dom);
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            // The transformer has default output settings, so no indentation is requested.
            transformer.transform(domSource, streamResult);

            Log.logInfo("XML IN String format is: \n" + stringWriter.toString());
            return stringWriter.toString();

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Returns null when parsing fails. Otherwise the migrated `output` map becomes the multi
     * track, and the events list which fixes were applied.
     */
    public MultiTrackResult parseMultiTrack(String fromStr) {
        MultiTrack multiTrack = new MultiTrack();

        MultiTrackProperties multiTrackProperties = this.parseMultiTrackData(fromStr);

        if(multiTrackProperties != null){

            OptionMap optionMap = multiTrackProperties.output;
            multiTrack.initWithOptionMap(optionMap);

            return MultiTrackResult.get(multiTrack, multiTrackProperties.events);
        }

        return null;
    }

    /**
     * Builds the option tree, in which root attributes are top-level keys and each root child
     * element is a nested map under its element name. It then migrates the tree. A malformed
     * document or any exception during the build returns null.
     */
    public MultiTrackProperties parseMultiTrackData(String fromStr) {

        OptionMap optionMap = new OptionMap();

        try {
            // logic to convert the input stream to Document object
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputStream is = new ByteArrayInputStream(fromStr.getBytes("utf-8"));

            Document dom;

            try {
                // parse using builder to get DOM representation of the XML file
                dom = documentBuilder.parse(is);
            } catch (SAXException saxException) {
                saxException.printStackTrace();
                return null;
            }

            if(dom != null){
                Element element = dom.getDocumentElement();
                NamedNodeMap namedNodeMap = element.getAttributes();

                if(namedNodeMap != null){
                    // Root attributes land at the top level, which is where `MultiTrackMigrator`
                    // reads "version".
                    setNodeMap(optionMap, namedNodeMap);
                }

                for(int i = 0; i < element.getChildNodes().getLength(); i++){
                    Node node = element.getChildNodes().item(i);

                    if(!node.getNodeName().contains("#")){

                        OptionMap map = new OptionMap();

                        NamedNodeMap namedNodeMap1 = node.getAttributes();
                        if(namedNodeMap1 != null)
                            setNodeMap(map, namedNodeMap1);
                        NodeList nodeList = node.getChildNodes();
                        if(nodeList != null)
                            setNodeList(map, nodeList);

                        // A later root child with the same element name replaces an earlier one.
                        optionMap.put(node.getNodeName(), map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The locale map is passed as null, and the data is migrated to
        // `MultiTrackBase.defaultVersion()`.
        MultiTrackProperties multiTrackProperties = MultiTrackMigrator.migrateDataFromTo(MultiTrackBase.defaultVersion(), optionMap, null);

        return multiTrackProperties;
    }

    /**
     * Logs element names and attributes recursively for debugging; nested lists are logged with
     * the fixed prefix "LIST " rather than a growing indent.
     */
    public void printNodeList(String tab, NodeList nodeList){
        int count = nodeList.getLength();
        for(int i = 0; i < count; i++){
            Node node = nodeList.item(i);
            if(node != null){
                if(!node.getNodeName().contains("#")){
                    Log.logInfo(tab + "Node : " + node.getNodeName() + "  parent:" + node.getParentNode().getNodeName());

                    NamedNodeMap namedNodeMap = node.getAttributes();
                    if(namedNodeMap != null)
                        printNodeMap("MAP ", namedNodeMap);
                    NodeList nodeList1 = node.getChildNodes();
                    if(nodeList1 != null) printNodeList("LIST ", nodeList1);
                }
            }
        }
    }

    /**
     * Logs each attribute as name:value, doubling the prefix on each recursion.
     */
    public void printNodeMap(String tab, NamedNodeMap namedNodeMap){
        int count = namedNodeMap.getLength();
        for(int i = 0; i < count; i++){
            Node node = namedNodeMap.item(i);
            if (node != null) {
                Log.logInfo(tab + " attib " + node.getNodeName() + ":" + node.getNodeValue());
                NamedNodeMap nodeMap = node.getAttributes();
                if(nodeMap != null)
                    printNodeMap(tab + tab, nodeMap);
            }
        }
    }

    /**
     * Only String and OptionMap values are logged, so lists such as "clips" or "values" are
     * omitted. The prefix doubles at each level.
     */
    public void printOptionMap(String tab, OptionMap optionMap) {
        optionMap.forEach((key, value) -> {
            if (value instanceof String) {
                Log.logInfo(tab + key + ":" + value);
            } else if (value instanceof OptionMap) {
                Log.logInfo(tab + key + ":");
                printOptionMap(tab + tab, (OptionMap) value);
            }
        });
    }

    /**
     * Adds one entry to `prevOptionMap` for each element in `nodeList`, built recursively from its
     * attributes and children. Container elements become lists, "values" a list of strings, and
     * "options" a key/value map. CDATA text is stored under the parent's name.
     */
    public void setNodeList(OptionMap prevOptionMap, NodeList nodeList){

        int count = nodeList.getLength();
        for(int i = 0; i < count; i++){

            Node node = nodeList.item(i);
            if(node != null) {
                if (!node.getNodeName().contains("#")) {

                    OptionMap currentOptionMap = new OptionMap();

                    String nodeName = node.getNodeName();
                    String nodeParentName = node.getParentNode().getNodeName();

                    NamedNodeMap namedNodeMap = node.getAttributes();
                    // Attributes are added before the child elements, so a child element with the
                    // same name as an attribute overwrites it.
                    if (namedNodeMap != null)
                        setNodeMap(currentOptionMap, namedNodeMap);

                    NodeList nodeList1 = node.getChildNodes();
                    if (nodeList1 != null) {

                        // A container becomes a map holding a list under its own name, for example
                        // `<clips><clip/></clips>` gives "clips" → {"clips": [clip map]}. This is
                        // the shape the migrator reads with `getOptionMap(...).getList(...)`.
                        if(nodeName.equalsIgnoreCase("clips") || nodeName.equalsIgnoreCase("addons") || nodeName.equalsIgnoreCase("input-layers") || nodeName.equalsIgnoreCase("addon-tracks")){
                            ArrayList<OptionMap> array = new ArrayList<>();

                            for(int inner = 0; inner < nodeList1.getLength(); inner++){
                                Node node1 = nodeList1.item(inner);
                                // Only children named clip, addon, layer or addon-track
                                // (case-insensitive) enter the list; any other child of a
                                // container is dropped.
                                if(node1.getNodeName().equalsIgnoreCase("clip") || node1.getNodeName().equalsIgnoreCase("addon") || node1.getNodeName().equalsIgnoreCase("layer") || node1.getNodeName().equalsIgnoreCase("addon-track")){
                                    OptionMap optionMap = new OptionMap();
                                    NodeList nodeList2 = node1.getChildNodes();
                                    NamedNodeMap namedNodeMap1 = node1.getAttributes();
                                    if(namedNodeMap1 != null)
                                        setNodeMap(optionMap, namedNodeMap1);
                                    if(nodeList2 != null)
                                        setNodeList(optionMap, nodeList2);
                                    array.add(optionMap);
                                }
                            }

                            currentOptionMap.put(nodeName, array);

                        }  else if(nodeName.equalsIgnoreCase("values")) {

                            // Each `<value>` contributes the value of its first child, or "" when
                            // it has no child.
                            ArrayList<String> arrayList = new ArrayList<>();
                            for(int inner = 0; inner < nodeList1.getLength(); inner++){
                                Node node1 = nodeList1.item(inner);

                                if(node1.getNodeName().equalsIgnoreCase("value")) {
                                    Node valueNode = node1.getChildNodes().item(0);
                                    arrayList.add(valueNode != null ? valueNode.getNodeValue() : "");
                                }
                            }
                            currentOptionMap.put("values", arrayList);

                        } else if(nodeName.equalsIgnoreCase("options")) {

                            OptionMap optionMap = new OptionMap();
                            for(int inner = 0; inner < nodeList1.getLength(); inner++){
                                Node node1 = nodeList1.item(inner);

                                if(node1.getNodeName().equalsIgnoreCase("option")){
                                    NodeList nodeList2 = node1.getChildNodes();
                                    // Each `<option>` must have a "key" attribute. Without one,
                                    // `key` is null and the call throws, which from
                                    // `parseMultiTrackData` makes the whole parse return null.
                                    Node key = node1.getAttributes().getNamedItem("key");
                                    String keyStr = key.getNodeValue();
                                    String value = nodeList2.item(0) != null ? nodeList2.item(0).getNodeValue() : "";

                                    if(keyStr != null) optionMap.put(keyStr, value);
                                }
                            }
                            currentOptionMap.put("options", optionMap);

                        } else {
                            // Any other element is stored as a nested map built from its own
                            // children.
                            this.setNodeList(currentOptionMap, nodeList1);
                        }
                    }

                    if(node.getNodeValue() != null){
                        currentOptionMap.put(node.getNodeName() + "_content", node.getNodeValue());
                    }

                    ArrayList<OptionMap> addonTrackArrayList;

                    // This branch is taken when the children of a root-level `<addon-tracks>` are
                    // read. Each child is appended to one list stored under "addon-tracks", giving
                    // the addon-tracks → "addon-tracks" list shape.
                    if(nodeParentName.equalsIgnoreCase("addon-tracks")){

                        if(prevOptionMap.containsKey("addon-tracks")){
                            addonTrackArrayList = (ArrayList<OptionMap>) prevOptionMap.get("addon-tracks");
                            if(addonTrackArrayList != null)
                                addonTrackArrayList.add(currentOptionMap);
                        } else {
                            addonTrackArrayList = new ArrayList<>();
                            addonTrackArrayList.add(currentOptionMap);
                        }
                        prevOptionMap.put(nodeParentName, addonTrackArrayList);

                    }  else {
                        // Siblings with the same element name overwrite each other here, so only
                        // the last one is kept.
                        prevOptionMap.put(node.getNodeName(), currentOptionMap);
                    }
                } else if(node.getNodeName().contains("#cdata-section")){
                    // A CDATA section is stored under its parent's name inside a map that is also
                    // keyed by that name. For example, `<name><![CDATA[Foo]]></name>` yields name
                    // → {name: "Foo"}. Several sections are concatenated. A section that is empty
                    // after removing newlines and tabs is ignored.
                    String nodeContent = node.getNodeValue().replaceAll("\n", "").replaceAll("\t", "");
                    if(!nodeContent.isEmpty()) {
                        String parentName = node.getParentNode().getNodeName();
                        OptionMap textOptionMap = (OptionMap) prevOptionMap.get(parentName);
                        if(textOptionMap == null)
                            textOptionMap = new OptionMap();
                        Object previousContent = textOptionMap.get(parentName);
                        textOptionMap.put(parentName, previousContent instanceof String ? previousContent + nodeContent : nodeContent);
                        prevOptionMap.put(parentName, textOptionMap);
                    }
                } else {
                    String nodeNameStr = node.getParentNode().getNodeName();
                    String nodeValueStr = node.getNodeValue().replaceAll("\n", "").replaceAll("\t", "");
                }
            }
        }
    }

    /**
     * Copies each attribute into `optionMap` as name → value, overwriting any existing key with
     * the same name.
     */
    public void setNodeMap(OptionMap optionMap, NamedNodeMap namedNodeMap){

        int count = namedNodeMap.getLength();
        for(int i = 0; i < count; i++){
            Node node = namedNodeMap.item(i);
            if(node != null){

                optionMap.put(node.getNodeName(), node.getNodeValue());

                NamedNodeMap nodeMap = node.getAttributes();
                if (nodeMap != null)
                    setNodeMap(optionMap, nodeMap);
            }
        }
    }
}
