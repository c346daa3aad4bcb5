/*
 * Keeps a named set of preferences in memory and in an XML file under the app's data directory,
 * with one cached instance per file. getSharedPreferences loads or reloads the file through
 * MapXml, restoring a leftover .bak copy first. Getters read the values map, and XmlEditor changes
 * that map and calls writeFile. writeFile moves the old file to the .bak name, writes the new one
 * and deletes the backup only on success, so an unfinished write is rolled back on the next load.
 * The instance lock guards values, listeners and lastModified.
 */
package com.norratro.utils.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.norratro.utils.support.xml.MapXml;
import com.norratro.utils.support.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 暗号化されないバージョン
 */
public final class XmlSharedPreferences implements SharedPreferences {

	private static final String TAG = null;
	
	/**
	 * Maps each File to its instance, guarded by synchronizing on this map itself.
	 */
	private static final HashMap CACHE = new HashMap();
	/**
	 * Shared dummy value for the listener map, which is used as a weak set.
	 */
	private static final Object PRESENT = new Object();
	
	private final File file; 
	private final File backupFile; 
	private final int mode; 
	
	/**
	 * File time recorded at construction or at the last successful write; a different file time
	 * means the file changed outside this instance.
	 */
	private long lastModified; 
	Map values; 
	WeakHashMap listeners;  
	
	private XmlSharedPreferences(final File file, final Map values) {
		
		this.file = file; 
		this.backupFile = getBackupFile(file); 
		this.mode = Context.MODE_PRIVATE; 
		
		// A file that could not be read gives an empty map.
		this.values = values != null ? values : new HashMap();  
		// File.lastModified returns 0 for a missing file, so a file created later counts as
		// changed.
		this.lastModified = this.file.lastModified(); 
		this.listeners = new WeakHashMap(); 
	} 
	
	public static SharedPreferences getSharedPreferences(final String name, final Context context) {
		
		final File file = new File(context.getApplicationInfo().dataDir + "/" + name + ".xml"); 
		XmlSharedPreferences sp;
		Map m;
		synchronized (CACHE) {
			sp = (XmlSharedPreferences)CACHE.get(file);
			// A cached instance is returned only while its file time is unchanged.
			if (sp != null && !sp.hasChanged()) {
				return sp;
			}
		}
		final File backup = getBackupFile(file);
		// writeFile deletes the backup after a good write, so a leftover backup is taken as the
		// last complete copy and replaces the file.
		if (backup.exists()) {
			file.delete();
			backup.renameTo(file);
		}
		if (file.exists() && !file.canRead()) {
			Log.w(TAG, "Attempt to read preferences file " + file + " without permission");
		}
		m = null;
		if (file.exists() && file.canRead()) {
			try {
				final FileInputStream in = new FileInputStream(file);
				try {
					final XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, null);
					// On any parse or read error, m stays null.
					m = (HashMap) MapXml.readMapXml(parser, new String[1]);
				} finally {
					in.close();
				}
			} catch (XmlPullParserException e) {

				Log.w(TAG, "getSharedPreferences", e);
			} catch (FileNotFoundException e) {

				Log.w(TAG, "getSharedPreferences", e);
			} catch (IOException e) {

				Log.w(TAG, "getSharedPreferences", e);
			}
		}
		synchronized (CACHE) {
			// A stale cached instance keeps its identity and only takes the new values. If the
			// reload failed, it keeps its old values.
			if (sp != null) {
				if (m != null) {
					synchronized (sp) {
						
						sp.values = m;
					}
				}
			} else {
				// Checked again because another thread may have cached an instance for this file
				// after the first lock was released.
				sp = (XmlSharedPreferences) CACHE.get(file);
				if (sp == null) {
					sp = new XmlSharedPreferences(file, m);
					CACHE.put(file, sp);
				}
			}
		}
		return sp;
	}

	private static File getBackupFile(final File file) {
		
		return new File(file.getPath() + ".bak");
	}


	private boolean hasChanged() {

		synchronized (this) {
			return lastModified != file.lastModified();
		}
	}

	/**
	 * Logs and returns null when the file cannot be opened. After a first failure it creates the
	 * parent directory, one level only, and tries once more.
	 */
	private static FileOutputStream openOutputStream(final File file) {

		FileOutputStream fileoutputstream;
		try {
			fileoutputstream = new FileOutputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			
			File parent = file.getParentFile();
			if (!parent.mkdir()) {
				
				Log.e(TAG, "Couldn't create directory for SharedPreferences file " + file);
				return null;
			}
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				
				Log.e(TAG, "Couldn't create SharedPreferences file " + file, e);
			}
			return null;
		}
		return fileoutputstream;
	}

	final boolean writeFile() {

		// The existing file becomes the backup. If a backup is already there, that backup is the
		// older complete copy, so the current file is deleted instead.
		if (file.exists()) {
			if (!backupFile.exists()) {
				if (!file.renameTo(backupFile)) {
					Log.e(TAG, "Couldn't rename file " + file
							+ " to backup file " + backupFile);
					return false;
				}
			} else {
				file.delete();
			}
		}
		try {
			FileOutputStream fileoutputstream = openOutputStream(file);
			if (fileoutputstream == null)
				return false;
			try {
				XmlSerializer serializer = new XmlWriter();
				serializer.setOutput(fileoutputstream, "utf-8");
				serializer.startDocument(null, Boolean.valueOf(true));
				
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				MapXml.writeMapXml(values, null, serializer);
				
				serializer.endDocument();
			} finally {
				fileoutputstream.close();
			}
			
			// Recording the new time keeps this instance's own write from counting as an outside
			// change.
			lastModified = file.lastModified();
			backupFile.delete();
			return true;
		} catch (XmlPullParserException e) {
			
			Log.w(TAG, "writeFileLocked: Got exception:", e);
		} catch (IOException ioexception) {
			
			Log.w(TAG, "writeFileLocked: Got exception:", ioexception);
		}
		// A failed write removes the partial file and leaves the backup for the next load to
		// restore.
		if (file.exists() && !file.delete()) {
			Log.e(TAG, "Couldn't clean up partially-written file " + file);
		}
		return false;
	}
	
    public final boolean contains(final String key)
    {
        synchronized (this) {

        	return values.containsKey(key);
        }
    }

    public final Editor edit() { 

    	return new XmlEditor(this);
    }

    /**
     * Returns a shallow copy, so a caller changing it does not touch the stored values.
     */
    public final Map getAll()
    {
        synchronized (this)
        {
            return new HashMap(values);
        }
    }

    /**
     * Each getter casts the stored value, so a key holding another type, such as a Long read with
     * getInt, throws ClassCastException.
     */
    public final boolean getBoolean(final String key, final boolean defValue)
    {
        synchronized (this)
        {
            final Boolean value = (Boolean)values.get(key);
            return value != null ? value.booleanValue() : defValue;
        }
    }

    public final float getFloat(final String key, final float defValue)
    {
        synchronized (this)
        {
            final Float value = (Float)values.get(key);
            return value != null ? value.floatValue() : defValue;
        }
    }

    public final int getInt(final String key, final int defValue)
    {
        synchronized (this)
        {
            final Integer value = (Integer)values.get(key);
            return value != null ? value.intValue() : defValue;
        }
    }

    public final long getLong(final String key, final long defValue)
    {
        synchronized (this)
        {
            final Long value = (Long)values.get(key);
            return value != null ? value.longValue() : defValue;
        }
    }

    public final String getString(final String key, final String defValue)
    {
        synchronized (this)
        {
            final String value = (String)values.get(key);
            return value != null ? value : defValue;
        }
    }

    public final void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        synchronized (this)
        {
            // Weak keys let a listener that has no other references be dropped without
            // unregistering.
            listeners.put(listener, PRESENT);
        }
    }

    public final void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        synchronized (this)
        {
            listeners.remove(listener);
        }
    }
}
