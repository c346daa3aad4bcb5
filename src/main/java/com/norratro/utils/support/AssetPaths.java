/*
 * Provides two string helpers. One trims the app's package name to a prefix ending at its last
 * underscore. The other turns a path under /assets into a path relative to the assets folder.
 */
package com.norratro.utils.support;

import android.content.Context;

public final class AssetPaths {

	public static String getPackagePrefix(final Context context) {
		
		String packageName = context.getPackageName();
        String prefSubName = packageName; 
        
        try { 
        	
        	// keep everything up to and including the last '_'
        	final int index = packageName.lastIndexOf('_');
        	
        	// For example, com.example.app_01 gives com.example.app_, and a name with no
        	// underscore is returned whole.
        	if (index != -1) {
        		
        		prefSubName = packageName.substring(0, index + 1);
        	} 
        }
        catch (final Exception ex) { 
        	
            Logger.logError("getTicketLoaderPackageBase e:" + ex.toString());  
        } 

        Logger.logDebug("getTicketLoaderPackageBase:" + prefSubName);  

		return prefSubName;
	}
	
	/**
	 * Needs a non-null path. /assets/img/a.png gives img/a.png, while /assets alone or assets/x
	 * without the leading slash give null.
	 */
	public static String getAssetPath(final String resourcePath) {
        
        if (resourcePath.contains("/")) { 
        	
        	final int firstIndexOf = resourcePath.indexOf("/", 1);
        	
        	if (firstIndexOf != -1) { 
        		
        		final String base = resourcePath.substring(0, firstIndexOf);
        		if (base != null) { 
        			
        			if (base.equals("/assets")) {
        				
        				// Same index as firstIndexOf, so the result starts just past the slash
        				// that follows /assets.
        				final int secondIndexOf = resourcePath.indexOf("/", 1);  
        				return resourcePath.substring(secondIndexOf + 1, resourcePath.length());
        			}
        		} 
        	} 
        } 
        
        return null;
    }
}
