/*
 * Remembers which file paths are known to exist, in a static map created on first use. cacheExists
 * checks the map first and only asks the file system on a miss, recording a hit. cacheSet lets
 * callers add or drop a path when they create or delete a file. Only true is ever stored, so
 * absent files are re-checked on every call. A file deleted without cacheSet(path, false) still
 * reports as existing.
 */
package com.privodex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalFile {

    private static Map<String, Boolean> staticFileExistenceMap;

    public static boolean cacheExists(String filename) {

        if (staticFileExistenceMap == null) staticFileExistenceMap = new HashMap<>();

        if (staticFileExistenceMap.containsKey(filename)) {
            return true;
        } else {
            if (new File(filename).exists()) {
                staticFileExistenceMap.put(filename, true);
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Adding an existing key or removing a missing one is a no-op, so repeated calls are harmless.
     */
    public static void cacheSet(String filename, boolean isExist) {
        if (staticFileExistenceMap == null) staticFileExistenceMap = new HashMap<>();

        if (isExist) {
            if (!staticFileExistenceMap.containsKey(filename)) {
                staticFileExistenceMap.put(filename, true);
            }
        } else {
            if (staticFileExistenceMap.containsKey(filename)) {
                staticFileExistenceMap.remove(filename);
            }
        }
    }

}
