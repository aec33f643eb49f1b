/*
 * Reads an XML asset into PresetTheme objects, nesting filters, process groups and processes
 * beneath each theme. tempArrayList holds the themes built so far, and parseFilter and
 * parseProcess attach to the last theme and last filter in it, so each theme and filter must be
 * added before its children are parsed. Filters combine their premium and free-with-review flags
 * with their theme's by OR. Any exception during reading or parsing is printed, and the method
 * then returns null instead of a partial list.
 */
package com.privodex.aimg.engine.preset;

import com.privodex.util.AssetUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PresetThemeParser {

	/**
	 * Working list for a single parse: it is set at the start of getParsedThemeListWithFileName
	 * and nulled after a successful run, so the parse helpers work only during that call.
	 */
	private ArrayList<PresetTheme> tempArrayList;
	
	
	// Constructor
	public PresetThemeParser() {
		
	}
	
	// Utility
	private boolean getStringToBoolean(String stringValue) {

		// Only "1" or a case-insensitive "yes" counts as true, so "true", "0", an empty string
		// from a missing attribute, and null all give false.
		boolean retBool = false;

		if (stringValue != null) {
			
			if (stringValue.equals("1") || stringValue.equalsIgnoreCase("yes")) {
				
				retBool = true;
			}
		}

		return retBool;
	}

	// Parsing
	private PresetFilter parseFilter(Element eElement) {
		
		PresetTheme theme = tempArrayList.get(tempArrayList.size()-1);
		
		PresetFilter filter = new PresetFilter();
			
		// Without this attribute, defaultOpacity keeps its float default of 0.
		if (eElement.hasAttribute("default_opacity")) {

			filter.defaultOpacity = Float.valueOf(eElement.getAttribute("default_opacity"));
		}
		
		filter.resetOpacity = getStringToBoolean(eElement.getAttribute("reset_opacity"));
		filter.name = eElement.getAttribute("name");
		filter.imageName = eElement.getAttribute("image");
		filter.theme = theme;
		
		// A premium theme makes every one of its filters premium; a filter can add premium on its
		// own but cannot remove the theme's.
		filter.premium = theme.premium || getStringToBoolean(eElement.getAttribute("premium"));

		if (eElement.hasAttribute("free_with_review")) {
			filter.freeWithReview = theme.freeWithReview || getStringToBoolean(eElement.getAttribute("free_with_review"));
		}
		else {

			filter.freeWithReview = theme.freeWithReview;
		}

		// The match ignores case, so "normal" also marks the theme; a missing name arrives as an
		// empty string rather than null.
		if (filter.name.equalsIgnoreCase("Normal")) {

			theme.hasNormalFilter = true;
		}
		
		return filter;
	}
	
	/**
	 * The parser always passes the enclosing group, so processes land in that group's list. The
	 * filter lookup still runs either way and needs the theme to hold at least one filter already.
	 */
	private PresetProcess parseProcess(Element eElement, PresetProcess group) {
		
		PresetTheme theme = tempArrayList.get(tempArrayList.size()-1);
		PresetFilter filter = theme.filters.get(theme.filters.size()-1);
		
		PresetProcess process = new PresetProcess();

		if (group != null && group instanceof PresetProcessGroup) {
			
			PresetProcessGroup processGroup = (PresetProcessGroup) group;
			process.setProcessData(eElement);
			processGroup.addProcess(process);
		}
		else {
			process.setProcessData(eElement);
			filter.processes.add(process);
		}
		
		return process;
	}
	
	private PresetProcessGroup parseProcessGroup(Element eElement) {
		
		PresetProcessGroup group = new PresetProcessGroup();
		
		// A missing name defaults to "Group", which getSeekBarName maps to "Opacity".
		if (eElement.hasAttribute("name")) {

			group.name = eElement.getAttribute("name");
		}
		else {

			group.name = "Group";
		}
		
		group.opacity = Float.valueOf(eElement.getAttribute("opacity"));
		
		return group;
	}
	
	private PresetTheme parseTheme(Element eElement) {
		
		PresetTheme theme = new PresetTheme();
	
		theme.name = eElement.getAttribute("name");
		theme.imageName = eElement.getAttribute("image");
		theme.thumbImageName = eElement.getAttribute("thumb");
		
		// Without this attribute the theme keeps freeWithReview at false.
		if (eElement.hasAttribute("free_with_review")) {
			theme.freeWithReview = getStringToBoolean(eElement.getAttribute("free_with_review"));
		}
		theme.premium = getStringToBoolean(eElement.getAttribute("premium"));

		return theme;
	}
	
	// Retrieve
	public static ArrayList<PresetTheme> parseWithFilePath(String filePath) {

		// Creating a new parser per call keeps tempArrayList from being shared between parses.
		return (new PresetThemeParser()).getParsedThemeListWithFileName(filePath);
	}
	
	public ArrayList<PresetTheme> getParsedThemeListWithFileName(String filename) {

		tempArrayList = new ArrayList<PresetTheme>();
		
		ArrayList<PresetTheme> themes = null;
		InputStream is = null;
			
		try {

			is = AssetUtil.open(filename);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			// getElementsByTagName matches descendants at any depth in document order, not just
			// direct children; the filter, processes and process lookups below behave the same
			// way.
			NodeList nList = doc.getElementsByTagName("theme");
			
			for(int i=0; i<nList.getLength(); i++) {
				
				Node nNode = nList.item(i);
					
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					
					PresetTheme theme = null;
					
					Element eElement = (Element) nNode;
						
					// The theme goes into tempArrayList before its filters are parsed, because
					// parseFilter reads the last entry as the owner.
					theme = parseTheme(eElement);
					tempArrayList.add(theme);
						
					NodeList nListFilter = eElement.getElementsByTagName("filter");
					for(int j=0; j<nListFilter.getLength(); j++) {
						
						Node nNodeFilter = nListFilter.item(j);
						
						if (nNodeFilter.getNodeType() == Node.ELEMENT_NODE) {
							
							PresetFilter filter = null;
							Element eElementFilter = (Element) nNodeFilter;
							filter = parseFilter(eElementFilter);
							// The filter is added to its theme before its processes are parsed,
							// because parseProcess reads the theme's last filter.
							theme.filters.add(filter);
														
							NodeList nListProcesses = eElementFilter.getElementsByTagName("processes");
							for(int k=0; k<nListProcesses.getLength(); k++) {
																
								Node nNodeProcesses = nListProcesses.item(k);
								
								if (nNodeProcesses.getNodeType() == Node.ELEMENT_NODE) {
									
									PresetProcessGroup group = null;
									Element eElementProcesses = (Element) nNodeProcesses;
									group = parseProcessGroup(eElementProcesses);
									// Each processes element becomes a PresetProcessGroup placed
									// directly in the filter's list, so filter.processes holds
									// groups and the individual processes sit inside them.
									filter.processes.add(group);
																			
									NodeList nListProcess = eElementProcesses.getElementsByTagName("process");
									for(int m=0; m<nListProcess.getLength(); m++) {
										
										Node nNodeProcess = nListProcess.item(m);
										
										if (nNodeProcess.getNodeType() == Node.ELEMENT_NODE) {
											
											PresetProcess process = new PresetProcess();
											Element eElementProcess = (Element) nNodeProcess;
											// parseProcess attaches the process to the group
											// itself; the returned value is not used further.
											process = parseProcess(eElementProcess,group);
										}
									}
								}
							}
						}
					}
				}
			}
			
			// The themes are copied out before tempArrayList is cleared, so the returned list
			// keeps them.
			themes = new ArrayList<PresetTheme>(tempArrayList);
			
			tempArrayList.clear();
			tempArrayList = null;

		} catch (Exception e) {

			// On failure, themes is still null and that null is returned; tempArrayList is not
			// cleared on this path.
			e.printStackTrace();
		} finally {

			// The stream is closed on both success and failure; a failing close is only printed.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return themes;
	}
}
