/*
 * Writes Android log lines under one tag, prefixed with the calling file and line, at one of five
 * levels; each public method only picks the level and hands the message to write.
 */
package com.norratro.utils.common;

import android.util.Log;

public final class Logger { 

	private static final String TAG = "VIVIDRuntime";
	
	private static final int LOG_LENGTH = 256;  

	private static final void write(final int level, final String message) { 

		if (Log.isLoggable(TAG, level)) { 
			
			// Index 2 of this throwable's stack is the caller of the public method: index 0 is
			// write, index 1 is debug, info or another level method.
			final Throwable throwable = new Throwable();
	        final StringBuffer errorLog = new StringBuffer(LOG_LENGTH);
	        
	        errorLog.append("[").append(throwable.getStackTrace()[2].getFileName())
	                .append(":").append(throwable.getStackTrace()[2].getLineNumber())
	                .append("] ").append(message);
	        
	        Log.println(level, TAG, errorLog.toString());
		} 
	}
	
	public static void debug(final String message) { 
		write(Log.DEBUG, message);
	}
	
	public static void info(final String message) { 
		write(Log.INFO, message);
	}
	
	public static void warn(final String message) { 
		write(Log.WARN, message);
	}
	
	public static void error(final String message) { 
		write(Log.ERROR, message);
	}
	
	public static void log(final String message) { 
		write(Log.VERBOSE, message);
	}
}
