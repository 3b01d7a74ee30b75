/*
 * Click handler for the retrieve-password dialog that finishes the activity and then dismisses the
 * shared dialog field.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class FinishDialogListener implements View.OnClickListener {
    final RetrievePwdActivity activity;

    FinishDialogListener(RetrievePwdActivity retrievePwdActivity) {
        activity = retrievePwdActivity;
    }

    @Override
    public void onClick(View v) {
        // finish() is called before dismiss(), so the dialog is still dismissed through the same
        // activity reference after the activity starts finishing.
        activity.finish();
        activity.dialog.dismiss();
    }
}
