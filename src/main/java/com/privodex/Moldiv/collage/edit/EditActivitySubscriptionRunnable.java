/*
 * Runnable that stores an id string and passes it to EditActivity's static
 * createAndShowSubscriptionLayout lambda method when run.
 */
package com.privodex.Moldiv.collage.edit;

// synthetic class
public final class EditActivitySubscriptionRunnable implements Runnable {
    public final String value;

    public EditActivitySubscriptionRunnable(String id) {
        value = id;
    }

    @Override
    public final void run() {
        EditActivity._lambda$createAndShowSubscriptionLayout$0(value);
    }
}
