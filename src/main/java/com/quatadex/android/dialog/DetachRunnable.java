/*
 * Saves the dialog's state into lastBundle before detaching it, so a later attach can restore it.
 */
package com.quatadex.android.dialog;

class DetachRunnable implements Runnable {
    final QuataDexDialog dialog;

    DetachRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.lastBundle = this.dialog.saveState();
        this.dialog.detach();
    }
}
