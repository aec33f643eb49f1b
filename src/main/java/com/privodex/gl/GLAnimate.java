/*
 * Groups callback interfaces for GL animations: Change has ready, step-to-time and end calls,
 * Perform has separate front and back phases, and Object gets and sets the animated value.
 */
package com.privodex.gl;

import com.privodex.lang.time.Time;

public class GLAnimate {

    public interface Change {
        void animateChangeReady();
        void animateChangeTo(Time time);
        void animateChangeEnd();
    }

    public interface Perform {
        void animatePerformFrontReady();
        void animatePerformFrontEnd();
        void animatePerformBackReady();
        void animatePerformTo(Time time);
        void animatePerformBackEnd();
    }

    public interface Object<T> {
        T getAnimateObject();
        void setAnimateObject(T object);
    }

}
