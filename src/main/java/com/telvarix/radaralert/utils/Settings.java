/*
 * Typed wrapper over the private SharedPreferences file named "settings", with a getter and setter
 * per stored value. The constructor publishes the new object as the static Settings.s, which
 * GeoCodeGoogle writes through. A Settings must therefore exist before such callers run, and the
 * latest one built replaces the earlier one. Every setter saves with apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.telvarix.radaralert.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	private static final String SETTINGS = "settings";
	private static final String IS_LOGGED_IN = "isLoggedIn";
	private static final String FACEBOOK_ID= "fbId";
	private static final String FACEBOOK_NAME = "fbname";
	private static final String COUNTRY = "country";
	private static final String COUNTY = "county";
	private static final String ADDEVENT = "addEvent";
	private SharedPreferences sharedPreferences;
	/**
	 * Null until the first Settings is constructed.
	 */
	public static Settings s;
	private static final String FIRSTTIME="firstTime";
	private static final String IS_SWIPPED = "swipped";
	private Context mContext;
	
	public Settings (Context context){
		
		mContext=context;
		init();
	}
	
	private void init(){
		s=this;
		if(sharedPreferences==null){
			sharedPreferences = mContext.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		}else{
			sharedPreferences=getSharedPreferences();
		}
	}
	
	public SharedPreferences getSharedPreferences(){
		
		return sharedPreferences;
	}
	
	public boolean isLoggedIn(){
		
		return sharedPreferences.getBoolean(IS_LOGGED_IN, false);
	}
	
	/**
	 * The boolean overload is the setter for the logged-in flag. The no-argument form reads it,
	 * defaulting to false.
	 */
	public void isLoggedIn(boolean setIsLogged){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_LOGGED_IN, setIsLogged);
		editor.apply();

	}
	
	public String getfbId(){
		
		return sharedPreferences.getString(FACEBOOK_ID, "");
	}
	
	public void setfbId(String setfb){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(FACEBOOK_ID, setfb);
		editor.apply();
	}
	
	public String getfbName(){
		
		return sharedPreferences.getString(FACEBOOK_NAME, "");
	}
	
	public void setfbName(String setfbName){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(FACEBOOK_NAME, setfbName);
		editor.apply();
	}
	
	/**
	 * Reads the literal "timeStamp" key, defaulting to the string "0" if it has never been
	 * written. The String overload overwrites it. This key is separate from ADDEVENT, which backs
	 * getAddevent and setAddevent.
	 */
	public String readyNewEvent(){
		
		return sharedPreferences.getString("timeStamp", "0");
	}
	
	public void readyNewEvent(String addEv){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("timeStamp", addEv);
		editor.apply();
	}
	
	public String getCountry(){
		
		// Returns an empty string until a country is stored, for example by the GeoCodeGoogle
		// geocoding task.
		return		sharedPreferences.getString(COUNTRY, "");	
	}
	
	public void setCountry(String country){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(COUNTRY, country);
		editor.apply();
	}
	
	public String getCounty(){
		
		return		sharedPreferences.getString(COUNTY, "");	
	}
	
	public void setCounty(String county){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(COUNTY, county);
		editor.apply();
	}
	
	public boolean getAddevent(){
		
		return sharedPreferences.getBoolean(ADDEVENT, false);
	}
	
	public void setAddevent(boolean addevent){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(ADDEVENT, addevent);
		editor.apply();
	}
	
	public boolean getFirstTime(){
		
		// Defaults to true, so a fresh install reads true until setFirstTime(false) is called.
		return sharedPreferences.getBoolean(FIRSTTIME, true);
	}
	
	public void setFirstTime(boolean firstTime){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIRSTTIME, firstTime);
		editor.apply();
	}
	
	public boolean getIsSwipped(){
		
		// Defaults to false until setIsSwipped stores a value.
		return sharedPreferences.getBoolean(IS_SWIPPED, false);
	}
	
	public void setIsSwipped(boolean isSwipped){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_SWIPPED, isSwipped);
		editor.apply();
	}
}
