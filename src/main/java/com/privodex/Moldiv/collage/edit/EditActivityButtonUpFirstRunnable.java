/*
 * Runnable that keeps the EditActivity$27 instance it was given and calls its first onButtonUp
 * lambda method when run.
 */
package com.privodex.Moldiv.collage.edit;

// synthetic class
public final class EditActivityButtonUpFirstRunnable implements Runnable {
    public final EditActivity$27 owner;

    public EditActivityButtonUpFirstRunnable(EditActivity$27 listener) {
        owner = listener;
    }

    @Override
    public final void run() {
        owner._lambda$onButtonUp$0$com_privodex_Moldiv_collage_edit_EditActivity$27();
    }
}
