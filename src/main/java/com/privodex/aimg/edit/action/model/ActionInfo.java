/*
 * Holds one edit-history step: a display name, a description, its creation time, an index into
 * temporary cache files and a free-form data map. The original and preview JPEG paths are both
 * derived from the file index through StoreManager.
 */
package com.privodex.aimg.edit.action.model;

import com.privodex.GlobalResource;
import com.privodex.aimg.edit.manager.StoreManager;

import java.util.Date;
import java.util.HashMap;

public class ActionInfo extends ActionItem {

    /** 액션 이름. */
    public String name;

    /** 액션 정보. */
    public String information;

    public Date date;

    public int fileIndex;

    public HashMap<String, Object> data;

    /**
     * Every constructor reaches this one, so each action is stamped with its creation time.
     */
    public ActionInfo() {

        super();

        // 날짜.
        date = new Date();

    }

    public ActionInfo(String name, String information) {

        this();

        this.name = name;
        this.information = information;

    }

    public static String getNewActionName() {
        return GlobalResource.getString("original");
    }

    /**
     * A fresh action gets the localized "original" name and an empty information string.
     */
    public static ActionInfo newAction() {
        return newAction(ActionInfo.getNewActionName(), "");
    }

    public static ActionInfo newAction(String name, String information) {
        return new ActionInfo(name, information);
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFileIndexToString() {
        // Decimal text of the index, e.g. 12 gives "12".
        return String.format("%d", fileIndex);
    }

    public void setFiletIndex(int fileIndex) { this.fileIndex = fileIndex; }

    public String getOriginalJPGPath() {

        // fileIndex is 0 until setFiletIndex is called, so set it before asking for either path.
        return StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(fileIndex);

    }

    @Override
    public String getPreviewJPGPath() {

        return StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(fileIndex);

    }

    public String getInformation() {
        return information;
    }

    @Override
    public String getName() {
        return name;
    }

}
