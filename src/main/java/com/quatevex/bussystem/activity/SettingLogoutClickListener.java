package com.quatevex.bussystem.activity;

import android.view.View;

import com.app.api.ApiClient;
import com.quatevex.bussystem.R;

/**
 * The confirm action asks the ApiClient to log out on the server, then logs out.
 */
class SettingLogoutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingLogoutClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public void onClick(View view) {
        // If either logout throws, the dialog stays open and the trace is printed.
        try {
            if (view.getId() == R.id.right_button) {
                new ApiClient().logout();
                activity.logout();
            }
            activity.logoutDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
