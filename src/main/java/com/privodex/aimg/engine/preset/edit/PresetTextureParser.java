/*
 * Reads an XML asset into a list of texture themes, each holding its textures. Every textures
 * element becomes a PresetTextureTheme. Every texture element beneath it, at any depth, becomes a
 * PresetTexture linked back to that theme. Results accumulate in the parser's textureThemes list,
 * which is returned directly. Any failure while opening or parsing prints the stack trace and
 * yields null.
 */
package com.privodex.aimg.engine.preset.edit;

import com.privodex.util.AssetUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PresetTextureParser {

    /**
     * initialize fills these two fields with the two model classes.
     */
    public static Class JBPresetTextureThemeClass;
    public static Class JBPresetTextureClass;

    private static final String TAG = "JBTextureParser";

    private ArrayList<PresetTextureTheme> textureThemes;
    private PresetTextureTheme currentTextureTheme;

    private boolean release = false;

    /**
     * Constructor
     * 파서 초기화
     */
    public PresetTextureParser() {
       init();
    }

    private void init() {
        this.textureThemes = new ArrayList<PresetTextureTheme>();
    }

    public static void initialize() {
        JBPresetTextureThemeClass = PresetTextureTheme.class;
        JBPresetTextureClass = PresetTexture.class;
    }

    public static ArrayList<PresetTextureTheme> parserWithFileName(String fileName) {
        PresetTextureParser parser = new PresetTextureParser();
        return parser.getParsedTextureThemeListWithFileName(fileName);
    }

    /**
     * The flag makes release run only once. Nulling the field does not empty a list already
     * returned to a caller.
     */
    private void release() {
        if (release) return;
        else release = true;

        textureThemes = null;
        currentTextureTheme = null;
    }

    /**
     * Destructor
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public ArrayList<PresetTextureTheme> getParsedTextureThemeListWithFileName(String fileName) {
        // try-with-resources closes the asset stream both on success and on exception.
        try (InputStream is = AssetUtil.open(fileName)) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("textures");
            for(int i=0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);

                if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                    PresetTextureTheme parsedTextureTheme = new PresetTextureTheme();
                    parsedTextureTheme.initWithNode(nNode);

                    currentTextureTheme = parsedTextureTheme;
                    // Each theme gets its texture list here, because
                    // PresetTextureTheme.initWithNode leaves it null.
                    currentTextureTheme.textures = new ArrayList<>();
                    textureThemes.add(currentTextureTheme);

                    Element eElement = (Element) nNode;
                    // getElementsByTagName searches all descendants, not only direct children, and
                    // returns them in document order.
                    NodeList tList = eElement.getElementsByTagName("texture");
                    for(int i2=0; i2 < tList.getLength(); i2++) {
                        Node tNode = tList.item(i2);
                        if(tNode.getNodeType() == Node.ELEMENT_NODE) {
                            PresetTexture parsedTexture = new PresetTexture();
                            parsedTexture.initWithNode(tNode);
                            parsedTexture.setTextureTheme(currentTextureTheme);
                            currentTextureTheme.textures.add(parsedTexture);
                        }
                    }
                }
            }
            // Returns the parser's own list, so a second call on the same instance appends to the
            // list already returned.
            return textureThemes;

        } catch (Exception e) {
            // Any exception, including a bad attribute thrown from PresetTexture.initWithInfo,
            // abandons the whole file and falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
