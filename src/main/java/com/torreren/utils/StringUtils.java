/*
 * Formats a millisecond count as a clock string.
 */
package com.torreren.utils;

import java.util.Locale;

public class StringUtils {
	/**
	 * 毫秒转为播放时间，不足1小时为mm:ss，否则为hh:mm:ss
	 */
	public static String generateTime(long millis) {
		// Milliseconds below a whole second are dropped. For example, 3,725,999 ms gives 3725 s,
		// which is 1 hour, 2 minutes and 5 seconds, so "01:02:05". Hours do not wrap at 24.
		long totalSeconds = millis / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
