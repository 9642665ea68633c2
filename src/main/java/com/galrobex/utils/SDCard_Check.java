package com.galrobex.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCard_Check {

	/**
	 * Calculate the free space available in the external storage memory.
	 * 
	 * @return true if minimum size of the free space is available in SD card, false otherwise
	 */

	static public boolean isFreeSpace(String sdcard) {

	   // Blocks times block size gives bytes, divided into megabytes. The cast to double comes
	   // first so the product cannot overflow int: 5000 blocks of 4096 bytes is about 19.5 MB.
	   final long SIZE_KB = 1024L;
	   final long SIZE_MB = SIZE_KB * SIZE_KB;
	   StatFs stat = new StatFs(sdcard);
	   double sdAvailSize = (double) stat.getAvailableBlocks() * stat.getBlockSize() / SIZE_MB;
	    
	   double MIN_SD_FREE_SPACE_MB = 10.0;
	   boolean ret = false;
	   // Strictly greater, so exactly 10 MB free returns false.
	   if(sdAvailSize > MIN_SD_FREE_SPACE_MB)
		   ret = true;
	    
	   return ret;

	}
	
	public static boolean isSDCardMounted() {

		// Only a read-write mount counts; a read-only mount returns false.
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}
}
