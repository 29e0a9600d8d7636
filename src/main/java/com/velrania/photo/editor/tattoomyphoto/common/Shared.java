/*
 * Stores editor settings and counters in one private SharedPreferences file, and each setter uses
 * commit, so the value is written before it returns. Getters read with defaults, so an empty store
 * yields a null path, a zero drag counter and a zero last time. getSession both reads a counter
 * and increments it.
 */
package com.velrania.photo.editor.tattoomyphoto.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class Shared {
	
	public static void setSetup(Context context, boolean setup){
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;
	    ed = prefs.edit();
		ed.putBoolean("BITMAP_SETUP", setup);
		ed.commit();
	}
	
	public static void setRotation(Context context, int rotation){
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;
	    ed = prefs.edit();
		ed.putInt("BITMAP_ROTATION", rotation);
		ed.commit();
	}
	
	
	/**
	 * Counts calls across app runs: it returns the stored value plus one and writes that back, so
	 * the first call returns 1 and the second returns 2.
	 */
	public static int getSession(Context context){
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;
		int counter = prefs.getInt("rated", 0)+1;
			
	    ed = prefs.edit();
		ed.putInt("rated", counter);
		ed.commit();
			
		return counter;
		
	}
	
	public static void setPath(Context context, String path){
		
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;

	    ed = prefs.edit();
		ed.putString("PATH_TO_IMG", path);
		ed.commit();	
		
	}
	
	public static String getPath(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);		
		return prefs.getString("PATH_TO_IMG", null);

	}
	
	public static boolean getGuideLineAt(Context context, int idx){
		
		return true;
	}
	
	public static void setGuideLineAt(Context context, int idx){
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;

	    ed = prefs.edit();
		// The index is appended to the key, so index 3 is saved under GUIDELINE3 and each index
		// gets its own flag.
		ed.putBoolean("GUIDELINE"+idx, true);
		ed.commit();
	}
	
	public static int getDragCounter(Context context){
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		return prefs.getInt("DRAG_COUNTER", 0);
	}
	
	/**
	 * Both sizes go in one edit and one commit, so they are saved together.
	 */
	public static void setBitmapSize(Context context, int w, int h){
		
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;

	    ed = prefs.edit();
		ed.putInt("BITMAP_W", w);
		ed.putInt("BITMAP_H", h);
		ed.commit();			
		
	}
	
	public static long getLastTimeAdd(Context context){
		
		
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);		
		return prefs.getLong("LAST_TIME_ADD", 0);
	}
	
	/**
	 * Saves the current wall-clock time in milliseconds; getLastTimeAdd returns 0 until this has
	 * run once.
	 */
	public static void setLastTimeAdd(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed;

		long timeMl = System.currentTimeMillis();
				
	    ed = prefs.edit();
		ed.putLong("LAST_TIME_ADD", timeMl);
		ed.commit();	
		
		
	}
	
}
