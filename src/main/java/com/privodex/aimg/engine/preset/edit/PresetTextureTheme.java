/*
 * Holds one texture group parsed from XML: its name attribute, a copy of the raw attribute map,
 * and the textures the parser attaches afterwards.
 */
package com.privodex.aimg.engine.preset.edit;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresetTextureTheme {

    public HashMap<String, String> info;
    public ArrayList<PresetFunction> functions;
    public ArrayList<String> sliderTypes;
    /**
     * Null until PresetTextureParser assigns a list. getTextures returns this same list, not a
     * copy.
     */
    public ArrayList<PresetTexture> textures;

    private static final String TAG = "JBPresetCategory";

    public String name;
    public String thumbName;
    public boolean premium;

    /**
     * initialize with node
     */
    public void initWithNode(Node inNode) {

        Element el = (Element) inNode;
        HashMap<String, String> infoMap = new HashMap<>();

        setElement(infoMap,el,"name");
        initWithInfo(infoMap);
    }

    /**
     * Key-Value 형태를 객체로 변환
     */
    private void initWithInfo(HashMap<String, String> infoMap) {

        // Copied, so later changes to the caller's map do not reach info.
        this.info = new HashMap<>(infoMap);

        name = infoMap.get("name");
    }

    /**
     * Setter Method
     */
    private void setElement(HashMap<String, String> infoMap, Element el, String key){
        if (el.hasAttribute(key)) {
            infoMap.put(key, el.getAttribute(key));
        }
    }

    public ArrayList<PresetTexture> getTextures(){
        return this.textures;
    }
}
