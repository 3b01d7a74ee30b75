/*
 * Click handler that closes the retrieve-password activity's shared dialog and leaves the activity
 * open.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final RetrievePwdActivity activity;

    DismissDialogListener(RetrievePwdActivity retrievePwdActivity) {
        activity = retrievePwdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
