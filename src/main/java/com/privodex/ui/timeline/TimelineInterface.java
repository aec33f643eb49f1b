/*
 * Holds the timeline edit Mode enum together with one-method interfaces that timeline views
 * implement, so a ruler, track, clip, clip with index, refresh or focus state can be pushed to any
 * of them the same way. TimelineContent implements the ruler, track and refresh interfaces.
 */
package com.privodex.ui.timeline;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

public class TimelineInterface
{
    public enum Mode
    {
        NORMAL,
        BEGAN,
        EDIT_LEFT,
        EDIT_RIGHT,
        ENDED;

        /**
         * Maps a trimmer edge to its edit mode: LEFT gives EDIT_LEFT, RIGHT gives EDIT_RIGHT, and
         * any other value, including null, gives NORMAL.
         */
        public static Mode getEditMode(TrimmerEdgeView.Position position) {

            if (position == TrimmerEdgeView.Position.LEFT) {
                return EDIT_LEFT;
            } else if (position == TrimmerEdgeView.Position.RIGHT) {
                return EDIT_RIGHT;
            }

            return NORMAL;
        }

        /**
         * Only the two edge-edit modes count as editing; BEGAN and ENDED do not.
         */
        public boolean isEdit() {
            return ((this == EDIT_LEFT) || (this == EDIT_RIGHT));
        }

    }

    public interface RulerInterface
    {
        // Set ruler.
        void setRuler(TimelineRuler ruler);
    }

    public interface TrackInterface
    {
        // Set track.
        void setTrack(MultiTrack track);
    }

    public interface ClipInterface
    {
        void setClip(Clip clip);
    }

    public interface ClipAndIndexInterface
    {
        void setClipAndIndex(Clip rangeClip, int xIndex);
    }

    public interface RefreshLayoutInterface
    {
        void refreshLayout();
    }

    public interface FocusingInterface
    {
        void setFocusing(boolean focusing);

        boolean isFocusing();
    }

}
