/*
 * Handles a school bus choice: shows the number, saves it under the key SchoolBusLoader reads,
 * then refreshes the bus count.
 */
package com.quatevex.bussystem.activity;

import com.widget.schoolbusview.OnItemSelectListener;

class SchoolBusSelectListener implements OnItemSelectListener {
    final HomeActivity activity;

    SchoolBusSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopSelected(String schoolBusNo) {
        activity.schoolNoText.setText(schoolBusNo);
        activity.settings
                .setString("school_busno",
                        schoolBusNo);
        activity.refreshBusCount();
    }
}
