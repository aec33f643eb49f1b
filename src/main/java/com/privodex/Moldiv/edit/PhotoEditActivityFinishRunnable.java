/*
 * Finishes a PhotoEditActivity in the same order as its own exit paths: destroy the editor, clear
 * the field, then finish.
 */
package com.privodex.Moldiv.edit;

class PhotoEditActivityFinishRunnable implements Runnable {
    final PhotoEditActivity activity;

    PhotoEditActivityFinishRunnable(final PhotoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.photoEditor.destroy();
        this.activity.photoEditor = null;

        this.activity.finish();
    }
}
