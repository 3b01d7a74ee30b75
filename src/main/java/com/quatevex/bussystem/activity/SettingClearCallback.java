/*
 * Cache-clearing callback that shows the clearing text through message 1 and recalculates the
 * cache size when clearing ends.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.util.CacheClearListener;

class SettingClearCallback implements CacheClearListener {
    final SettingClickListener clickListener;

    SettingClearCallback(SettingClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onStart() {
        clickListener.activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onFinished() {
        // Recalculating makes the size listener post 0 and then the new total in message 2, which
        // replaces the clearing text.
        clickListener.activity.calculateCache();
    }

    @Override
    public void onBusy() {
        // A busy cache manager shows the same clearing text as a started clear.
        clickListener.activity.handler.sendEmptyMessage(1);
    }
}
