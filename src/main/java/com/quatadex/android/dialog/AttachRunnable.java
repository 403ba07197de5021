/*
 * Attaches the dialog, then restores the state held in lastBundle; the restore needs the dialog
 * already attached.
 */
package com.quatadex.android.dialog;

class AttachRunnable implements Runnable {
    final QuataDexDialog dialog;

    AttachRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.attach();
        this.dialog.restoreState(this.dialog.lastBundle);
    }
}
