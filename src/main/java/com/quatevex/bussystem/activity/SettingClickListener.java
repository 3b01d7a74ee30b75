/*
 * Click handler for the settings dialog. The right button starts clearing the cache through
 * CacheManager with SettingClearCallback, and any click closes the dialog.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

import com.quatevex.bussystem.R;
import com.quatevex.util.CacheManager;

class SettingClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingClickListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.right_button)
                CacheManager.getInstance().clearCache(103, new SettingClearCallback(this));
            // This dismiss runs for both buttons, but an exception from clearCache skips it and
            // leaves the dialog open.
            activity.logoutDialog.dismiss();
        } catch (Exception ignore) {
        }
    }
}
