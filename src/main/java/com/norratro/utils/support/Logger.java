/*
 * Writes debug, verbose and error messages under one tag, each prefixed with the caller's file
 * name and line in brackets. Each method first asks Log.isLoggable about its level. At Android's
 * default level of INFO, debug and verbose calls print nothing unless the tag's level is lowered.
 */
package com.norratro.utils.support;

import android.util.Log;

public final class Logger { 

	private static final String TAG = "VIVIDRuntime";
	
	private static final int LOG_LENGTH = 256;  

	private static final boolean isLoggable(final int level) { 
		
		return Log.isLoggable(TAG, level); 
	}
	
	public static void logDebug(final String message) { 

		if (isLoggable(Log.DEBUG)) { 
			
			// A new Throwable records the current stack. Index 0 is this method and index 1 is its
			// caller, whose position goes into the prefix.
			final Throwable throwable = new Throwable();
	        // LOG_LENGTH is only the starting capacity; longer messages still fit because the
	        // buffer grows.
	        final StringBuffer errorLog = new StringBuffer(LOG_LENGTH);
	        
	        errorLog.append("[").append(throwable.getStackTrace()[1].getFileName())
	                .append(":").append(throwable.getStackTrace()[1].getLineNumber())
	                .append("] ").append(message);
	        
	        Log.d(TAG, errorLog.toString());
		} 
	}
	
	public static void logVerbose(final String message) { 

		if (isLoggable(Log.VERBOSE)) { 
			
			final Throwable throwable = new Throwable();
	        final StringBuffer errorLog = new StringBuffer(LOG_LENGTH);
	        
	        errorLog.append("[").append(throwable.getStackTrace()[1].getFileName())
	                .append(":").append(throwable.getStackTrace()[1].getLineNumber())
	                .append("] ").append(message);
	        
	        Log.v(TAG, errorLog.toString());
		} 
	}
	
	public static void logError(final String message) {

		if (isLoggable(Log.ERROR)) { 
			
			final Throwable throwable = new Throwable();
	        final StringBuffer errorLog = new StringBuffer(LOG_LENGTH);
	        
	        errorLog.append("[").append(throwable.getStackTrace()[1].getFileName())
	                .append(":").append(throwable.getStackTrace()[1].getLineNumber())
	                .append("] ").append(message);
	        
	        Log.e(TAG, errorLog.toString());
		} 	
	} 
}
