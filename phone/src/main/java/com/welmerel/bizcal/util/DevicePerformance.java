package com.welmerel.bizcal.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rough performance class of the device, from its memory and processor count; decides how much
 * work is done without a progress dialog.
 */
public enum DevicePerformance {
	LOW,
	MEDIUM,
	HIGH,
	UNKNOWN;

	private static final long GB = 1024L * 1024L * 1024L;

	public static DevicePerformance getDevicePerformanceLevel(Context context) {
		if (context == null) {
			return UNKNOWN;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return UNKNOWN;
		}
		if (manager.isLowRamDevice()) {
			return LOW;
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memory);
		int cores = Runtime.getRuntime().availableProcessors();
		if (memory.totalMem >= 6 * GB && cores >= 8) {
			return HIGH;
		}
		if (memory.totalMem >= 3 * GB && cores >= 4) {
			return MEDIUM;
		}
		return LOW;
	}
}
