/*
 * Formats a byte count as KB, MB or GB, choosing the unit by 1024-based ranges and truncating, not
 * rounding, to two decimals. Negative input matches no branch and returns null.
 */
package com.torreren.utils;

public class GetCache{
	
		/**
		 * 转换文件大小,以KB,MB,GB表示,小数点后保留两位
		 */
		public static String formatFileSize(long fileSize) {
			String fileSizeString = null;
	        if (fileSize >= 0 && fileSize < 1048576) {
	        	int subString;
	        	// Worked example: 1536 bytes gives "1.5" with the dot at index 1. Padding yields
	        	// "1.5000", and the cut at index 4 returns "1.50KB".
	        	subString = String.valueOf((float)fileSize / 1024).indexOf(".");
	        	fileSizeString = String.valueOf((float)fileSize / 1024) + "000";
	        	fileSizeString = fileSizeString.substring(0, subString + 3) + "KB";
	        } else if (fileSize >= 1048576 && fileSize < 1073741824) {
	        	int subString;
	        	subString = String.valueOf((float)fileSize / 1048576).indexOf(".");
	        	fileSizeString = String.valueOf((float)fileSize / 1048576) + "000";
	        	fileSizeString = fileSizeString.substring(0, subString + 3) + "MB";
	        } else if(fileSize >= 1073741824){
	        	int subString;
	        	subString = String.valueOf((float)fileSize / 1073741824).indexOf(".");
	        	fileSizeString = String.valueOf((float)fileSize / 1073741824) + "000";
	        	fileSizeString = fileSizeString.substring(0, subString + 3) + "GB";
			}
	        return fileSizeString;
		}

}
