/*
 * Reads a theme catalogue XML asset into GLIOCaptureTheme objects, each with its filters and each
 * filter's process steps. Each theme element supplies a name, image names with the extension
 * stripped, and two flags. A filter inherits premium from its theme when it sets none, and always
 * inherits freeWithReview. A filter's steps go into one opacity-weighted process group when a
 * processes element is present, or straight into its process list otherwise. Any exception stops
 * parsing and is only printed, so callers get the themes added so far, possibly none.
 */
package com.pelratec.glio.capture.util;

import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureProcess;
import com.pelratec.glio.capture.model.GLIOCaptureProcessGroup;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GLIOCaptureThemeParser {

	public static String TAG = "GLCaptureThemeParser";
	
	public static ArrayList<GLIOCaptureTheme> parse(String filePath) {

        NodeList nodeList;
        ArrayList<GLIOCaptureTheme> themeList = new ArrayList<>();

		// try-with-resources closes the asset stream whether parsing succeeds or throws.
		try (InputStream stream = AssetUtil.open(filePath)) {
			
	    	   DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	    	   // Keep external entities from being resolved where the parser supports it.
	    	   try {
	    	       documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	       documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	   } catch (ParserConfigurationException ignored) {
	    	   }
	    	   documentBuilderFactory.setExpandEntityReferences(false);
	    	   DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	    	   Document document = documentBuilder.parse(stream);
	    	   
	    	   // normalize merges adjacent text nodes, so the tree is in a consistent form before
	    	   // the element lookups.
	    	   document.getDocumentElement().normalize();
	           // getElementsByTagName searches all descendants in document order, so theme
	           // elements at any depth are returned.
	           nodeList = document.getElementsByTagName("theme");

	           for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE){
                    Element element = (Element) node;

                    // Theme.
                    GLIOCaptureTheme theme = new GLIOCaptureTheme();

                    // Theme flags accept 1, true or yes in any letter case. The filter flags below
                    // use Boolean.parseBoolean, which treats only true, in any case, as true.
                    Set<String> truthySet = new HashSet<String>(Arrays.asList("1", "true", "yes"));

                    // getAttribute returns an empty string for a missing attribute. Absent values
                    // therefore become empty strings rather than null, and the toLowerCase calls
                    // below always get a string.
                    theme.name = element.getAttribute("name");
                    theme.imageName = stringWithoutExtension(element.getAttribute("image"));
                    theme.imageOnName = stringWithoutExtension(element.getAttribute("onImage"));
                    theme.imageTextName = stringWithoutExtension(element.getAttribute("imageText"));
                    theme.imageTextOnName = stringWithoutExtension(element.getAttribute("onImageText"));

                    theme.thumbImageName = stringWithoutExtension(element.getAttribute("thumb"));

                    theme.freeWithReview = truthySet.contains(element.getAttribute("free_with_review").toLowerCase());
                    theme.premium = truthySet.contains(element.getAttribute("premium").toLowerCase());

                    // The theme is added before its filters are read. If a later filter fails to
                    // parse, this theme is returned holding only the filters parsed up to that
                    // point.
                    themeList.add(theme);

                    // Filters.
                    NodeList filterNodes = element.getElementsByTagName("filter");
                    for (int j = 0; j < filterNodes.getLength(); j++) {

                        Node subNode = filterNodes.item(j);
                        if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE){

                            Element subElement = (Element) subNode;
                            GLIOCaptureFilter filter = new GLIOCaptureFilter();

                            filter.name = subElement.getAttribute("name");
                            filter.theme = theme;
                            filter.tagName = subElement.getAttribute("tag");

                            // Applied only when the attribute is present; otherwise the filter
                            // keeps whatever value it already holds.
                            if (subElement.hasAttribute("update_new"))
                                filter.setUpdateNew(Boolean.parseBoolean(subElement.getAttribute("update_new")));

                            if (!subElement.getAttribute("default_opacity").isEmpty()) {
                                // A non-numeric value throws NumberFormatException, which ends the
                                // whole parse at the outer catch.
                                filter.defaultOpacity = Float.parseFloat(subElement.getAttribute("default_opacity"));
                            }

                            if (!subElement.getAttribute("reset_opacity").isEmpty()) {
                                filter.resetOpacity = Boolean.parseBoolean(subElement.getAttribute("reset_opacity"));
                            }

                            if (!subElement.getAttribute("image").isEmpty()) {
                                filter.imageName = stringWithoutExtension(stringWithoutExtension(subElement.getAttribute("image")));
                            }

                            // An explicit premium attribute overrides the theme. When it is empty
                            // or absent, the filter takes the theme's parsed flag.
                            if (!subElement.getAttribute("premium").isEmpty()) {
                                filter.premium = Boolean.parseBoolean(subElement.getAttribute("premium"));
                            } else {
                                filter.premium = theme.premium;
                            }

                            if (!subElement.getAttribute("free_with_instagram").isEmpty()) {
                                filter.freeAfterInstagram = Boolean.parseBoolean(subElement.getAttribute("free_with_instagram"));
                            }

                            filter.freeWithReview = theme.freeWithReview;

                            theme.getFilters().add(filter);

                            NodeList processGroupElements = subElement.getElementsByTagName("processes");
                            // Only the first processes element is used, and its process elements
                            // form a single group. process elements outside it are not read on
                            // this path.
                            if (processGroupElements.getLength() > 0) {

                                Element processElement = (Element) processGroupElements.item(0);

                                GLIOCaptureProcessGroup processGroup = new GLIOCaptureProcessGroup();
                                processGroup.setName("Group");

                                // opacity is required here. A missing attribute gives an empty
                                // string, and parseFloat of that throws, ending parsing.
                                processGroup.setOpacity(Float.parseFloat(processElement.getAttribute("opacity")));

                                filter.getProcesses().add(processGroup);

                                NodeList groupProcessNodes = processElement.getElementsByTagName("process");

                                for (int k = 0; k < groupProcessNodes.getLength(); k++) {
                                    // The cast holds because getElementsByTagName returns only
                                    // element nodes.
                                    Element processSubElement = (Element) groupProcessNodes.item(k);

                                    GLIOCaptureProcess process = new GLIOCaptureProcess();
                                    // Every attribute of the process element is handed over as a
                                    // map, unvalidated here.
                                    process.setProcessAttributes(ParseUtil.getAttributeMap(processSubElement));

                                    processGroup.addProcess(process);
                                }

                            } else {

                                // With no processes element, every process descendant of the
                                // filter becomes a direct step, in document order.
                                NodeList processNodes = subElement.getElementsByTagName("process");
                                for (int k = 0; k < processNodes.getLength(); k++) {
                                    Element processElement = (Element) processNodes.item(k);

                                    GLIOCaptureProcess process = new GLIOCaptureProcess();
                                    process.setProcessAttributes(ParseUtil.getAttributeMap(processElement));

                                    filter.getProcesses().add(process);
                                }
                            }

                        }

                    }
                }
            }
			
		} catch (Exception e) {
			// Errors are printed and swallowed, and the method still returns the list rather than
			// null.
			e.printStackTrace();
		}
		
		return themeList;
	}

    private static String stringWithoutExtension(String string) {
        // Keeps the text before the first dot: "grain.png" and "grain.v2.png" both give "grain",
        // and a name without a dot is returned whole.
        String[] parts = string.split("\\.");
        return new StringBuilder(parts[0]).toString();
    }
	
}
