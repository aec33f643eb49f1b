/*
 * Shared base for transitions; it adds nothing to ObjectBase.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.ObjectBase;

public class TransitionBase extends ObjectBase {

    public TransitionBase() {
        super();
    }

}
