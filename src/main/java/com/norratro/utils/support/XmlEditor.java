/*
 * Collects preference changes in a pending map and applies them to an XmlSharedPreferences in
 * commit, which then writes the file and notifies listeners. The put and remove methods only
 * change pending under the editor's own lock, and clear only sets a flag, so readers see nothing
 * until commit. commit holds the preferences lock and then the editor lock. The getters lock on
 * the preferences too, so a reader waits until a commit's changes and file write are done.
 */
package com.norratro.utils.support;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XmlEditor implements SharedPreferences.Editor {
	
    public XmlEditor(final XmlSharedPreferences prefs) {
    	
    	this.prefs = prefs; 
    	// Maps each key to its new value. The editor itself as a value marks a removal, because
    	// null is a value putString can store.
    	this.pending = new HashMap(); 
    	this.clearRequested = false; 
    }
    
    public final void apply() {

    	// ignore
    }

    public final SharedPreferences.Editor clear() {
    	
        synchronized (this) {
        	
            clearRequested = true;
        }
        
        return this;
    } 
    
    public final boolean commit() {
        
        boolean hasListeners = false;
        List keysModified = null;
        Set listeners = null;
        boolean result; 
        
        synchronized (prefs) {
        	
        	// Listeners are copied under the lock so that registrations made during the callbacks
        	// do not affect this round. The copy also holds them strongly until notification ends.
        	hasListeners = prefs.listeners.size() > 0;
            
        	if (hasListeners) {
        		
                keysModified = new ArrayList();
                listeners = new HashSet(prefs.listeners.keySet());
            }
            
            synchronized (this) {
                
                // The clear runs before the pending edits, so clear().putInt(a, 1) in one editor
                // leaves only a. Keys removed by the clear are not reported to listeners.
                if (clearRequested) {
                	
                    prefs.values.clear();
                    
                    clearRequested = false;
                }
                
                for (Iterator it = pending.entrySet().iterator(); it.hasNext();) {
                	
                    final Map.Entry entry = (Map.Entry) it.next();
                    final String key = (String) entry.getKey();
                    final Object value = entry.getValue();
                    
                	// Identity test against the removal marker that remove stores.
                	if (value == this) {
                        
                		prefs.values.remove(key);
                    }
                    else {
                        
                    	prefs.values.put(key, value);
                    }
                	
                    if (hasListeners) {
                        
                    	keysModified.add(key);
                    }
                }
                
                pending.clear();
            }
            
            // The file is written while the lock is still held. The in-memory values stay updated
            // even when the write fails and false is returned.
            result = prefs.writeFile();
        }
        
        if (hasListeners) {

        	// Notifies outside the lock, walking the modified keys from last to first in HashMap
        	// iteration order and sending each one to every listener.
        	for (int i = keysModified.size() - 1; i >= 0; i--) {
        		
                String key = (String)keysModified.get(i);
                for (Iterator it = listeners.iterator(); it.hasNext();) {
                	
                    SharedPreferences.OnSharedPreferenceChangeListener listener = (SharedPreferences.OnSharedPreferenceChangeListener) it.next();
                    
                    if (listener != null) {
                        
                    	listener.onSharedPreferenceChanged(prefs, key);
                    }
                }
            }
        }
        
        return result;
    }

    public final SharedPreferences.Editor putBoolean(final String key, boolean value) {
        
        synchronized (this) {
            
            pending.put(key, Boolean.valueOf(value));
        }
        
        return this;
    }

    public final SharedPreferences.Editor putFloat(final String key, float value) {
        
        synchronized (this) {
            
            pending.put(key, Float.valueOf(value));
        }
        
        return this;
    }

    public final SharedPreferences.Editor putInt(final String key, int value) {
        synchronized (this) {
            
            pending.put(key, Integer.valueOf(value));
        }
        
        return this;
    }

    public final SharedPreferences.Editor putLong(final String key, long value) {
        
        synchronized (this) {
            
            pending.put(key, Long.valueOf(value));
        }
        
        return this;
    }

    public final SharedPreferences.Editor putString(final String key, String value) {
        
        synchronized (this) {
            
            pending.put(key, value);
        }
        
        return this;
    }

    public final SharedPreferences.Editor remove(final String key) {
        
        synchronized (this) {
            
            pending.put(key, this);
        }
        
        return this;
    }

    private boolean clearRequested;

    private final Map pending;
    final XmlSharedPreferences prefs;
}
