/*
 * Click handler that calls reset on the activity's BLE scanner and does nothing while no scanner
 * exists.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    // 刷新设备
    @Override
    public void onClick(View view) {
        if (activity.bleScanner != null) {
            activity.bleScanner.reset();
        }
    }
}
