/*
 * Reads an XML asset into a list of PresetTheme objects with their filters. Each theme element
 * becomes a theme, and every filter element beneath it becomes a PresetFilter linked back to that
 * theme. The parser returns a new list copied from its internal one. Any failure prints the stack
 * trace and yields null, and the stream is closed in finally either way.
 */
package com.privodex.aimg.engine.preset.edit;

import android.util.Log;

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
     * initialize stores the base classes here, and setJBPresetThemeClass replaces them only with
     * compatible classes.
     */
    public static Class JBPresetThemeClass;
    public static Class JBPresetFilterClass;

    private static final String TAG = "PresetThemeParser";

    private ArrayList<PresetTheme> themes;
    private PresetTheme currentTheme;

    private boolean release = false;

    /**
     * Default Constructor
     */
    public PresetThemeParser() {
        init();
    }

    /**
     * Helper Method
     */
    private void init() {
        this.themes = new ArrayList<PresetTheme>();
    }

    public static void initialize() {
        JBPresetThemeClass = PresetTheme.class;
        JBPresetFilterClass = PresetFilter.class;
    }

    /**
     *  Parser Entry method
     */
    public static ArrayList<PresetTheme> parseWithFileName(String fileName) {
        PresetThemeParser parser = new PresetThemeParser();
        return parser.getParsedThemeListWithFileName(fileName);
    }

    /**
     * Instance Release method
     */
    private void release() {
        // Guarded so it runs only once. Clearing themes empties only the parser's own list,
        // because callers received a copy.
        if (release) return;
        else release = true;

        themes.clear();
        currentTheme = null;
    }

    /**
     * set Theme Class
     */
    public static void setJBPresetThemeClass(Class themeClass, Class filterClass) {
        // isAssignableFrom accepts PresetTheme itself or any subclass. Anything else is logged and
        // the previous value is kept. Each class is checked separately, so one can be accepted
        // while the other is rejected.
        if (PresetTheme.class.isAssignableFrom(themeClass)) {
            JBPresetThemeClass = themeClass;
        } else {
            Log.e(TAG, "Class is Not PresetTheme's Subclass");
        }

        if (PresetFilter.class.isAssignableFrom(filterClass)) {
            JBPresetFilterClass = filterClass;
        } else {
            Log.e(TAG, "Class is Not PresetFilter's Subclass");
        }
    }

    /**
     * Destructor
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Theme parsing method
     */
    public ArrayList<PresetTheme> getParsedThemeListWithFileName(String fileName) {
        InputStream is = null;
        try {

            is = AssetUtil.open(fileName);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("theme");

            for (int i=0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);

                if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                    PresetTheme parsedTheme = new PresetTheme();
                    parsedTheme.initWithNode(nNode);

                    currentTheme = parsedTheme;
                    // Each theme gets its filter list here, because PresetTheme.initWithNode
                    // leaves filters null.
                    currentTheme.filters = new ArrayList<PresetFilter>();
                    themes.add(currentTheme);

                    Element eElement = (Element) nNode;
                    // Searches all descendants of the theme element, in document order.
                    NodeList fList = eElement.getElementsByTagName("filter");
                    for(int i2=0; i2 < fList.getLength(); i2++) {
                        Node fNode = fList.item(i2);

                        if(fNode.getNodeType() == Node.ELEMENT_NODE) {
                            PresetFilter parsedFilter = new PresetFilter();
                            parsedFilter.initWithNode(fNode);
                            parsedFilter.setTheme(currentTheme);
                            currentTheme.filters.add(parsedFilter);

                        }
                    }

                }
            }
            // A copy, so release clearing the internal list during finalization does not empty the
            // caller's result.
            return new ArrayList<PresetTheme>(themes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // is stays null if AssetUtil.open throws, leaving nothing to close. A failing close is
            // only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
