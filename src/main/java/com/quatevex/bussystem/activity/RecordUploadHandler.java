/*
 * Handler that switches RecordUploadActivity between loading, empty and content layouts and shows
 * the pending count. The what values match those sent by RecordLoadRunnable: -1 for loading, 0 for
 * empty, 1 for filled, and 2 for count.
 */
package com.quatevex.bussystem.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RecordUploadHandler extends Handler {
    final RecordUploadActivity activity;

    RecordUploadHandler(RecordUploadActivity recordUploadActivity) {
        activity = recordUploadActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // For what values -1, 0 and 1, exactly one of the three layouts is left visible.
        if (message.what == -1) {
            activity.contentLayout.setVisibility(View.GONE);
            activity.emptyLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.VISIBLE);
        } else if (message.what == 0) {
            activity.contentLayout.setVisibility(View.GONE);
            activity.emptyLayout.setVisibility(View.VISIBLE);
            activity.loadingLayout.setVisibility(View.GONE);
        } else if (message.what == 1) {
            activity.contentLayout.setVisibility(View.VISIBLE);
            activity.emptyLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.GONE);
            // The adapter is told about changes only when content becomes visible, after records
            // has been refilled.
            activity.recordAdapter.notifyDataSetChanged();
        } else if (message.what == 2) {
            // String.valueOf is needed because setText with an int would treat the count as a
            // string resource id.
            activity.countView.setText(String.valueOf(this.activity.pendingCount));
        }
        // Any other what value changes nothing here and is passed on to the base Handler.
        super.handleMessage(message);
    }
}
