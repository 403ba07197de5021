/*
 * Rebuilds the dialog: its state is saved before dismiss, the views are reattached and shown, and
 * only then is the saved state restored.
 */
package com.quatadex.android.dialog;

class RecreateRunnable implements Runnable {
    final QuataDexDialog dialog;

    RecreateRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.lastBundle = this.dialog.saveState();
        this.dialog.dismiss();
        this.dialog.attachViews();
        this.dialog.show();
        this.dialog.restoreState(this.dialog.lastBundle);
    }
}
