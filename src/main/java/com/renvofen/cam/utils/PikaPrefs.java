/*
 * Reads and writes boolean and int values by key through the SharedPref library, always in the
 * store named "default_pika_shared", so keys from all callers share one namespace.
 */
package com.renvofen.cam.utils;

import android.content.Context;

import org.bridevo.sharedpref.SharedPref;

public class PikaPrefs {
	
	public static boolean getBoolean(Context context, String key, boolean def){
		return SharedPref.getBoolean(context, "default_pika_shared", key,def);
	}
	public static void setBoolean(Context context, String key, boolean value){
		SharedPref.setBooleanVal(context, "default_pika_shared", key,value);
	}
	
	public static int getInt(Context context, String key, int def){
		return SharedPref.getInt(context, "default_pika_shared", key,def);
	}
	public static void setInt(Context context, String key, int value){
		SharedPref.setIntVal(context, "default_pika_shared", key,value);
	}
}
