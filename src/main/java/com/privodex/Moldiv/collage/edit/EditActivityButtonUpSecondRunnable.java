/*
 * Runnable that keeps the EditActivity$27 instance it was given and calls its second onButtonUp
 * lambda method when run.
 */
package com.privodex.Moldiv.collage.edit;

// synthetic class
public final class EditActivityButtonUpSecondRunnable implements Runnable {
    public final EditActivity$27 owner;

    public EditActivityButtonUpSecondRunnable(EditActivity$27 listener) {
        owner = listener;
    }

    @Override
    public final void run() {
        owner._lambda$onButtonUp$1$com_privodex_Moldiv_collage_edit_EditActivity$27();
    }
}
