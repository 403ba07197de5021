/*
 * Progress dialog whose onBackPressed does nothing, so the Back key cannot close it; it holds its
 * owning TestCycleDialog.
 */
package com.quatadex.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

class NonCancelableProgressDialog extends ProgressDialog{
    final TestCycleDialog dialog;
    NonCancelableProgressDialog(TestCycleDialog dialog, Context baseContext) {
        super(baseContext);
        this.dialog = dialog;
    }

    @Override public void onBackPressed() {
        //SKIP
    }



}
