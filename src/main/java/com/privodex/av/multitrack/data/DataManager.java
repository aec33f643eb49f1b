/*
 * Declares callbacks that receive a finished image's or video's path and thumbnail path, with a
 * size or two Time values.
 */
package com.privodex.av.multitrack.data;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.time.Time;

public class DataManager {

    public interface ImageCompletion {

        void run(String path, String thumbnailPath, AGSize size);
    }

    public interface VideoCompletion {

        void run(String path, String thumbnailPath, Time start, Time size);
    }
}
