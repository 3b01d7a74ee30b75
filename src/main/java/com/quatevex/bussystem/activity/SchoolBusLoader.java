/*
 * Loads the stored trip records of the saved school bus number into the card list, then refreshes
 * the displayed list.
 */
package com.quatevex.bussystem.activity;

class SchoolBusLoader implements Runnable {

    final HomeActivity activity;

    SchoolBusLoader(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String schoolBus = activity.settings.getString("school_busno");
        // 读取该校车已有记录
        synchronized (activity.cardList) {
            // Records are appended under the lock that onCardRead also takes.
            activity.cardList.addAll(activity.signRecordDao
                    .refreshTripRecords(schoolBus));
        }
        activity.refreshCardList();
    }
}
