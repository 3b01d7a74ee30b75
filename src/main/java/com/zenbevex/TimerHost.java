package com.zenbevex;

/**
 * Called by LowPriorityTask when its timer fires, with the task's slot.
 */
public interface TimerHost {

	void onTimer(int slot);
}
