/*
 * Keeps a linear undo/redo history of ActionInfo entries, with currentAction marking the position:
 * undo and redo move that marker without discarding entries, and adding an action after undoing
 * first drops every entry above the marker. Each added action gets a sequential file index and is
 * registered under that index in a string-keyed map. Its data map is copied into a task list, and
 * any extra strings passed with it are serialized into temp files whose paths are stored in the
 * task so later removal can delete them. Static methods keep a registry of named managers, and
 * getManager returns the current shared one.
 */
package com.privodex.aimg.edit.manager;

import android.util.Log;

import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.edit.action.model.ActionItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionInfoManager {

    private static final String TAG = "ActionInfoManager";

    /**
     * Manager handed out by getManager; newManagerWithName releases and replaces it, and
     * releaseManagerWithName may clear or reassign it.
     */
    private static ActionInfoManager sharedObject;
    /**
     * Created lazily by newManagerWithName; getManagerWithName iterates it unguarded, so
     * newManagerWithName must run before any lookup.
     */
    private static ArrayList<ActionInfoManager> sharedManagerObjects;


    public String name;

    private ArrayList<ActionInfo> actions;
    /**
     * Maps String.valueOf(fileIndex) to its action; a reused index overwrites the earlier entry.
     */
    private HashMap<String, Object> actionDict;

    public ActionInfo currentAction;

    /**
     * Next file index to assign: addAction raises it by one, each removeAction lowers it by one,
     * and releaseActions resets it to 0.
     */
    private int totalFileIndex;
    /**
     * Holds the copied data map of each action added with non-null data.
     */
    private ArrayList<HashMap<String, Object>> totalTask;

    public ActionInfoManager(String name) {

        this.name = name;

        this.actions = new ArrayList<ActionInfo>();
        this.actionDict = new HashMap<String, Object>();

        this.totalTask = new ArrayList<HashMap<String, Object>>();
        this.totalFileIndex = 0;
    }

    /**
     * isMaxActions compares with a strict greater-than, so it reports true only once 100 or more
     * actions are stored.
     */
    public static int getMaxActionCount() {

        return 99;
    }

    private int getCurrentActionIndex () {

        return actions.indexOf(currentAction);
    }

    public int getCurrentActionInfoIndex() {

        return getActionInfoIndex(currentAction);
    }

    public int getActionsCount() {

        return actions.size();
    }

    /**
     * Counts the entries below the marker: with five actions and the current one at position 3,
     * undo gives 3 and redo gives 5 - 3 - 1 = 1.
     */
    public int getUndoActionsCount() {

        if (currentAction == null) {
            return 0;
        } else {
            return actions.indexOf(currentAction);
        }
    }

    public int getRedoActionsCount() {

        if (currentAction == null) {
            return 0;
        } else {
            return actions.size() - actions.indexOf(currentAction) - 1;
        }
    }

    public ArrayList<ActionInfo> getActions() {

        return actions;
    }

    public ArrayList<ActionItem> getActionItems() {

        return new ArrayList<ActionItem>(getActions());
    }

    public int getActionInfoIndex(Object obj) {

        return this.actions.indexOf(obj);
    }

    public boolean isMaxActions () {

        if (this.actions.size() > getMaxActionCount()) {

            return true;
        }

        return false;
    }

    /**
     * At position 0 this yields -1, meaning no undo. A current action missing from the list gives
     * indexOf -1, and max clamps the resulting -2 back to -1.
     */
    private int getUndoActionIndex () {

        return Math.max(getCurrentActionIndex() - 1, -1);
    }

    public ActionInfo getUndoAction () {

        int undoActionIndex = getUndoActionIndex();
        if (undoActionIndex != -1) {
            return actions.get(undoActionIndex);
        }

        return null;
    }

    /**
     * With a null or unknown current action, indexOf gives -1, so this returns 0 and the first
     * entry becomes the redo target if the list is non-empty.
     */
    private int getRedoActionIndex () {

        int redoActionIndex = getCurrentActionIndex() + 1;
        if (redoActionIndex >= actions.size()) {
            return -1;
        } else {
            return redoActionIndex;
        }
    }

    public ActionInfo getRedoAction () {

        int redoActionIndex = getRedoActionIndex();

        if (redoActionIndex != -1) {
            return actions.get(redoActionIndex);
        }

        return null;
    }

    public void setSelectedActionInfo (int index) {

        currentAction = actions.get(index);
    }

    public void setSelectedActionInfo (ActionInfo action) {

        currentAction = action;
    }

    /**
     * Undo and redo only move the marker; at either end of the list they leave it unchanged.
     */
    public void undo() {

        int undoActionIndex = getUndoActionIndex();

        if (undoActionIndex != -1) {
            currentAction = actions.get(undoActionIndex);
        }
    }

    public void redo() {

        int redoActionIndex = getRedoActionIndex();

        if (redoActionIndex != -1) {
            currentAction = actions.get(redoActionIndex);
        }
    }

    /**
     * With actions [A0, A1, A2] and A1 current, A2 is dropped and the counter falls from 3 to 2.
     * The new action then takes index 2, replacing the map entry under "2", and becomes current.
     */
    public void addAction(ActionInfo action, ArrayList<String> extraDataPathes) {

        // 현재 현재 액션이 마지막 액션이 아니면
        if (!actions.isEmpty() && actions.get(actions.size() - 1) != currentAction) {

            clearActionsAboveCurrentAction();
        }

        actions.add(action);
        actionDict.put(String.valueOf(totalFileIndex), action);

        action.setFiletIndex(totalFileIndex);

        currentAction = action;

        totalFileIndex += 1;

        // Extra data strings are written only for actions that carry a data map; otherwise they
        // are ignored.
        if (action.data != null) {
            addTask(action.data, action, extraDataPathes);
        }
    }

    /**
     * The copy is shallow. Its extraPaths list starts as a copy of the input strings and then
     * gains one generated temp path per input, so two inputs leave four entries, and removal later
     * deletes a file at every one of them.
     */
    private void addTask(HashMap<String, Object> task, ActionInfo actionInfo, ArrayList<String> addingExtraDataPathes) {

        HashMap<String, Object> copiedTask = new HashMap<String, Object>(task);

        if (addingExtraDataPathes != null && addingExtraDataPathes.size() != 0 && actionInfo != null) {

            ArrayList<String> extraPaths = new ArrayList<String>(addingExtraDataPathes);
            copiedTask.put("extraPaths", extraPaths);

            for (int i = 0; i < addingExtraDataPathes.size(); i++) {

                String filePath = StoreManager.getManager().getTempExtraDataPathWithIndex(actionInfo.fileIndex, i);
                extraPaths.add(filePath);

                Log.i(TAG, "addTask filePath : " + filePath);
                File file = new File(filePath);

                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                FileOutputStream fos = null;
                ObjectOutputStream os = null;
                try {
                    // Append mode keeps any bytes already at that path and writes the new object
                    // stream after them.
                    fos = new FileOutputStream(file, true);
                    os = new ObjectOutputStream(fos);
                    os.writeObject(addingExtraDataPathes.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 현재 액션 중 쓰이는 파일 정보를 등록한다..
        actionInfo.data = copiedTask;

        // The action's data was replaced by this same copy, so removeTask, given the action's
        // data, finds the map stored here.
        totalTask.add(copiedTask);
    }

    private void addTask (ArrayList<HashMap<String, Object>> task) {

        for (HashMap<String, Object> t : task) {
            addTask(t);
        }
    }

    private void addTask(HashMap<String, Object> task) {

        addTask(task, null, null);
    }

    /**
     * Each removal lowers the counter, so after a truncation the next added action reuses the
     * freed indices.
     */
    private void removeAction (ActionInfo action) {

        actions.remove(action);
        this.totalFileIndex -= 1;
    }

    /**
     * Only maps carrying an extraPaths entry are handled: the file at every listed path is deleted
     * and the map is dropped from totalTask.
     */
    private void removeTask (HashMap<String, Object> task) {

        if (task.containsKey("extraPaths")) {
            ArrayList<String> extraPaths = (ArrayList<String>)task.get("extraPaths");
            for (String path : extraPaths) {
                new File(path).delete();
            }

            totalTask.remove(task);
        }
    }

    private void clearActionsAboveCurrentAction() {

        clearActionsAboveAction(currentAction);
    }

    /**
     * Walks from the end down to the entry just above the given action: for five entries with the
     * action at position 1, positions 4, 3 and 2 are removed. An action not in the list gives -1,
     * so every entry is removed.
     */
    private void clearActionsAboveAction(ActionInfo action) {

        int actionIndex = actions.indexOf(action);
        int index = actions.size() - 1;

        while (index > actionIndex) {

            ActionInfo act = actions.get(index);

            if (act != action) {
                removeAction(act);

                if (act.data != null) {
                    removeTask(act.data);
                }
            }

            index--;
        }
    }

    /**
     * Removes the entry at position 1 and keeps position 0, only when at least two exist; the
     * counter, the map and the tasks are left unchanged.
     */
    public void removeActionAtFirstIndex() {

        if (actions.size() > 1) {
            actions.remove(1);
        }
    }

    /**
     * Looks the action up by its file-index key in actionDict, not by list position.
     */
    private void removeActionAt(int index) {

        removeAction(searchActionAt(index));
    }

    private void removeActionAtZeroIndex() {

        if (actions.size() > 0) {
            removeAction(actions.get(0));
        }
    }

    private void removeAllTask() {

        for (HashMap<String, Object> t : totalTask) {
            if (t.containsKey("extraPaths")) {
                ArrayList<String> extraPaths = (ArrayList<String>)t.get("extraPaths");
                for (String path : extraPaths) {
                    new File(path).delete();
                }
            }
        }

        totalTask.clear();
    }

    /**
     * Removes entries above the marker and deletes their preview and original JPG files through
     * StoreManager, without changing the counter, the map or the task list.
     */
    private void checkWillBeRemovedItems() {

        Log.w("test", "checkWillBeRemovedItems");

        if ( this.currentAction != null ) {

            int index = actions.indexOf(this.currentAction);
            StoreManager storeManager = StoreManager.getManager();

            int i = actions.size() - 1;

            while (i > index) {

                Log.w("test", "remove full : " + actions.size() + " / index : " + i);

                ActionInfo action = actions.remove(i);

                String previewPath = action.getPreviewJPGPath();
                String filePath = action.getOriginalJPGPath();

                storeManager.removeFileAt(previewPath);
                storeManager.removeFileAt(filePath);

                i--;
            }
        }
    }

    /**
     * Clears the lists, the map and the name; currentAction and totalFileIndex keep their values,
     * and no files are deleted.
     */
    public void release() {

        name = null;

        actions.clear();
        actionDict.clear();

        totalTask.clear();
    }

    /**
     * Removes entries from the end, resets the marker and the counter, then deletes every task
     * file and clears the task list.
     */
    public void releaseActions() {

        if (!actions.isEmpty()) {

            int index = actions.size() - 1;
            while (index >= 0) {

                removeAction(actions.get(index));

                index--;
            }
        }

        currentAction = null;
        totalFileIndex = 0;

        removeAllTask();
    }

    /**
     * Leaves the history holding one fresh action with file index 0, which becomes current.
     */
    private void reset() {

        releaseActions();

        addAction(ActionInfo.newAction(), null);
    }

    private ActionInfo searchActionAt(int index) {

        return (ActionInfo)actionDict.get(String.valueOf(index));
    }

    private ActionInfo getFirstAction () {

        return actions.get(0);
    }

    private ArrayList<HashMap<String, Object>> getTasks() {

        return totalTask;
    }

    /**
     * Builds one line per action as "index. info", prefixing the current one with ":> ", so three
     * actions with index 1 current read "0. …", ":> 1. …", "2. …".
     */
    private String getActionsDescription() {

        String description = "";

        for (ActionInfo a : actions) {

            if (currentAction == a) {

                description = String.format("%1$s\n:> %2$d. %3$s", description, a.getFileIndex(), a.getInformation());
            } else {

                description = String.format("%1$s\n%2$d. %3$s", description, a.getFileIndex(), a.getInformation());
            }
        }

        return description;
    }

    private String getDescription() {

        return getActionsDescription();
    }

    /**
     * An already registered name changes nothing. Otherwise the previous shared manager is removed
     * and released before the new one is added, so these methods leave at most one manager in the
     * registry.
     */
    public static void newManagerWithName(String name) {

        if (sharedManagerObjects == null) {
            sharedManagerObjects = new ArrayList<ActionInfoManager>();
        }

        ActionInfoManager manager = getManagerWithName(name);
        if (manager == null) {

            // Repeats the lookup under the lock so two callers racing past the first check do not
            // both create a manager.
            synchronized (sharedManagerObjects) {

                manager = getManagerWithName(name);
                if (manager == null) {

                    if (sharedObject != null) {
                        sharedManagerObjects.remove(sharedObject);
                        sharedObject.release();
                    }

                    sharedObject = new ActionInfoManager(name);
                    sharedManagerObjects.add(sharedObject);
                }
            }
        }
    }

    /**
     * When the released manager was the shared one, the last remaining registry entry, if any,
     * becomes shared; otherwise getManager returns null.
     */
    public static void releaseManagerWithName(String name) {

        // 매니저를 찾는다.
        if (getManagerWithName(name) != null) {

            // 매니저를 찾은 후 매니저 리스트에서 삭제
            ActionInfoManager removeManager = getManagerWithName(name);
            sharedManagerObjects.remove(removeManager);

            // 만약 샤드 object가 삭제해야할 object와 같으면..
            if (sharedObject == removeManager) {

                sharedObject.release();
                sharedObject = null;

                // 지워야할 object 리스트 영역 목록에 다른 object가 있으면 그 것으로 새로 지정
                if (sharedManagerObjects.size() > 0) {
                    sharedObject = sharedManagerObjects.get(sharedManagerObjects.size() - 1);
                }
            }
        }
    }

    public static ActionInfoManager getManagerWithName(String name) {

        for (ActionInfoManager manager : sharedManagerObjects) {

            if (manager.name.equals(name)) {

                return manager;
            }
        }

        return null;
    }

    /**
     * Returns null before the first newManagerWithName call and after the shared manager is
     * released with nothing left in the registry.
     */
    public static ActionInfoManager getManager() {
        return sharedObject;
    }

}
