/*
 * Builds GL processes for sticker and text addons, and encodes and decodes the
 * underscore-separated names that link a process to its addon. Each built process is named by
 * getAddonProcessName, which puts the addon's identifier, layer tag and layer priority into fixed
 * underscore positions. getTag and getPriority split a process name to read those positions back,
 * and similarProcess compares names to match an existing process to an addon. Addons that are
 * neither stickers nor texts get a null process.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.lang.OptionMap;

public class GLTrackProcessAddAddon {

    public static GLProcess createProcess(GLTrackProcess process, Addon addon) {

        GLProcess glProcess = null;
        String name = GLTrackProcessAddAddon.getAddonProcessName(addon);
        if (addon instanceof StickerAddon) {
            StickerAddon stickerAddon = (StickerAddon) addon;
            OptionMap option = stickerAddon.getGLProcessInfoMap();
            // The process name is stored under the "name" option before the process is created.
            option.put("name", name);
            glProcess = GLProcessCreator.getProcess(option, null, process.getGLContext());
        } else if (addon instanceof TextAddon) {
            TextAddon textAddon = (TextAddon) addon;
            OptionMap option = textAddon.getGLProcessInfoMap();
            option.put("name", name);
            glProcess = GLProcessCreator.getProcess(option, null, process.getGLContext());
        }

        return glProcess;
    }

    /**
     * Addon에서 GLProcess output 이름을 변환합니다.
     */
    public static String getAddonProcessName(Addon addon) {

        // Identifier "a1", tag 2 and priority 5 give "GLAddonProcess_a1_2_5"; an identifier
        // containing "_" would shift the fields the parsers read.
        return "GLAddonProcess" + '_' + addon.getIdentifierString() + '_' + addon.getLayerTag() + '_' + addon.getLayerPriority();
    }

    public static String getAddonTrackGroupKey(AddonTrackGroup insertAddonTrackGroup) {

        // Joins the group's class name and its priority with "_".
        return insertAddonTrackGroup.getClass().getName() + '_' + insertAddonTrackGroup.getPriority();
    }

    /**
     * Returns -1 for a null name or fewer than four fields.
     */
    public static int getPriority(GLTrackProcess trackProcess, GLProcess process) {

        String str = process.getName();
        if (str != null) {
            String[] strArr = str.split("_");
            if (strArr.length >= 4) {
                // Reads the fourth "_" field; for "GLAddonProcess_a1_2_5" that is 5. A non-numeric
                // field throws NumberFormatException.
                return Integer.parseInt(strArr[3]);
            }
        }

        return -1;
    }

    /**
     * Reads the third field; "GLAddonProcess_a1_2_5" gives 2, and a null name or fewer than three
     * fields gives -1.
     */
    public static int getTag(GLTrackProcess trackProcess, GLProcess process) {

        String str = process.getName();
        if (str != null) {
            String[] strArr = str.split("_");
            if (strArr.length >= 3) {
                return Integer.parseInt(strArr[2]);
            }
        }

        return -1;
    }

    /**
     * Reads the third "_" field; "G_7_3" gives 3 and a non-numeric field throws
     * NumberFormatException.
     */
    public static int getTrackGroupPriority(String processName) {

        if (processName != null) {
            String[] strArr = processName.split("_");
            if (strArr.length >= 3) {
                return Integer.parseInt(strArr[2]);
            }
        }

        return -1;
    }

    /**
     * Reads the second "_" field; "G_7_3" gives 7 and a non-numeric field throws
     * NumberFormatException.
     */
    public static int getTrackGroupTag(String processName) {

        if (processName != null) {
            String[] strArr = processName.split("_");
            if (strArr.length >= 2) {
                return Integer.parseInt(strArr[1]);
            }
        }

        return -1;
    }

    public static boolean similarProcess(GLTrackProcess trackProcess, GLProcess process, Addon addon) {

        // True only when identifier, tag and priority all match this addon's; a process with a
        // null name throws.
        return process.getName().equals(GLTrackProcessAddAddon.getAddonProcessName(addon));
    }
}
