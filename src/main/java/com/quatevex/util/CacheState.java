/*
 * CacheManager's states: idle, scanning cache files, or deleting them.
 */
package com.quatevex.util;

enum CacheState {
	FREE, CALCULATING, CLEARING
}
