/*
 * Timer task that lowers its running thread to minimum priority, then reports its fixed slot to
 * the host's onTimer.
 */
package com.zenbevex;

import java.util.TimerTask;

class LowPriorityTask extends TimerTask {
    final TimerHost host;

    LowPriorityTask(TimerHost timerHost, int slot) {
        super();
        host = timerHost;
        this.slot = slot;
    }

    final int slot;

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        host.onTimer(slot);
    }
}
