/*
 * Keeps the app-lock state shared by all activities in static fields and in SharedPreferences.
 * Each activity calls onResumeSecurity and onPauseSecurity from its lifecycle methods. Pausing
 * records the time while security is on, and a resume more than 10 seconds later opens the
 * password screen once. unlockNextActivity exempts one activity id from both checks. The same
 * calls also stop or start the background music through MusicHandler.
 */
package com.welrolio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraPasswordScreenActivity;

public class Security {
	
	public static int NEW_PASSWORDS_NULL=0;
	public static int NEW_PASSWORDS_NOCHARS=1;
	public static int NEW_PASSWORDS_SUCCESS=2;
	public static int NEW_PASSWORDS_NOT_MATCHING=3;
	
	public static boolean activated=false;
	private static boolean locked=false;
	
	/**
	 * Grace period: a resume within this many milliseconds of the last recorded pause is not
	 * locked.
	 */
	private static int lockTimeoutMillis=10000; //10 seconds
	
	private static int unlockedActivityId=0;
	
	/*
	 * Set once the password screen has been started,
	 * so that it is not started a second time.
	 */
	public static boolean password_intent_sent=false;

	/**
	 * Exempts the given id from both lock checks and marks the app unlocked. Passing 0 clears the
	 * exemption for any activity whose id is not 0.
	 */
	public static void unlockNextActivity(int activityId){
		unlockedActivityId = activityId;
		locked=false;
	}
	
	public static boolean isLockedOnResume(Context context,int activityId) {
		if(!activated){
			return false;
		}
		
		if(unlockedActivityId == activityId){
			return false;
		}
		
		long time = System.currentTimeMillis();
		// For example, with a pause at 1,000,000 ms, a resume at 1,008,000 is within the window
		// and stays unlocked, while one at 1,012,000 locks. With no pause recorded the stored time
		// is 0, so the app locks.
		if(time < Security.getLastPausedTime(context)+Security.lockTimeoutMillis){
			locked=false;
		} else {
			locked=true;
		}
		
		return locked;
	}
	
	/**
	 * Does not check activated, so any pause of an activity that is not exempt counts as locked.
	 */
	public static boolean isLockedOnPause(int activityId) {
		if(unlockedActivityId == activityId){
			return false;
		}
		
		locked=true;
		return true;
	}
	
	/*
	 * Convenience function to wrap some important lines behind
	 * for protection if they don't exist. Mainly to avoid writing
	 * the same lines over and over throughout the Activities.
	 */
	public static void onResumeSecurity(Context context,int activityId,String name,boolean doPlayMusicNow,boolean immediateUnlock) {
		// Music starts only when the activity is not locked. A locked activity just opens the
		// password screen.
		if(Security.isLockedOnResume(context,activityId)){
			DebugLog.d("------"+name+" is locked");
			handlePasswordScreen(context);
		} else {
			DebugLog.d("-------"+name+" is not locked");
			MusicHandler.getMusicActivated(context); //fetches shared preference value
			// The password screen never starts or fades in music here.
			if(activityId != ResourceManager.ACTIVITY_PASSWORD_SCREEN){
				if(doPlayMusicNow){
					MusicHandler.playMusic(context);
				} else {
					MusicHandler.fadeInMusic();
				}
			}
			
			//If called from an Activity that already unlocked knew what it was doing - clear it
			if(immediateUnlock){
				Security.unlockNextActivity(0);
			}
		}
	}
	
	public static void onPauseSecurity(Context context,int activityId,String name,boolean doStopMusicNow){
		// The pause time is recorded only while security is on, so the resume check measures from
		// the last pause made under security.
		if(activated){
			Security.setLastPaused(context);
		}
		
		// Data is saved and music stopped or faded on every pause except that of the exempt
		// activity, whether or not security is on.
		if(Security.isLockedOnPause(activityId)){
			DebugLog.d("*** "+name+" is locked! saving com.welrolio.android.data.***");
			ResourceManager.saveDataBeforeClose(context);
			if(doStopMusicNow){
				MusicHandler.stopMusic();
			} else {
				MusicHandler.fadeOutMusic();
			}
		} else {
			DebugLog.d("-------"+name+" is not locked!");
		}
	}
	
	public static int newPasswordsMatch(Context context,String password,String passwordRepeat){
		// Either value null turns security off.
		if(password == null || passwordRepeat == null){
			setSecurityActivated(context,false);
			return NEW_PASSWORDS_NULL;
		}
		if(password.compareTo(passwordRepeat)==0){
			//clear empties
			if(password.length()==0 && passwordRepeat.length()==0){
				// Two empty entries change no setting and save no password.
				return NEW_PASSWORDS_NOCHARS;
				
			} else {
				setSecurityActivated(context,true);
				Security.savePassword(context,password);
				activated=true;
				DebugLog.d("------ Security is activated");
				return NEW_PASSWORDS_SUCCESS;
			}
		} else {
			// A mismatch also turns security off, which in turn stores an empty password.
			setSecurityActivated(context,false);
			return NEW_PASSWORDS_NOT_MATCHING;
		}
	}
	
	public static void handlePasswordScreen(Context context){
		// The flag allows only one password screen launch. Nothing in this class resets it to
		// false.
		if(Security.password_intent_sent==false){
			DebugLog.d("starting KamasutraPasswordScreenActivity");
			Intent password_intent = new Intent(context,KamasutraPasswordScreenActivity.class);
			// The context must be an Activity, because of the cast used to turn off the transition
			// animation.
			context.startActivity(password_intent);
			((Activity)context).overridePendingTransition(0, 0); //Disable animation
			//Prevent against second intent
			Security.password_intent_sent=true;
		}
	}
	
	public static void savePassword(Context context,String password){
		SharedPreferences security = context.getSharedPreferences("security",Context.MODE_PRIVATE);
	    SharedPreferences.Editor security_editor = security.edit();
	    security_editor.putString("password", password);
	    security_editor.apply();
	}
	
	/**
	 * Returns false when no password is stored or the input is null. Otherwise it needs an exact,
	 * case-sensitive match.
	 */
	public static boolean passwordMatches(Context context,String password){
		SharedPreferences security = context.getSharedPreferences("security",Context.MODE_PRIVATE);
	    String saved = security.getString("password", null);
	    if(saved!=null && password!=null){
	    	if(password.compareTo(saved)==0){
	    		return true;
	    	}
	    }
	    return false;
	}
	
	public static void getSecurityActivated(Context context){
		SharedPreferences security_prefs;
		security_prefs = context.getSharedPreferences("security", Context.MODE_PRIVATE);
		int security_activated = security_prefs.getInt("security_activated", 0); //default disabled
		// Only turns the flag on; a stored 0 leaves Security.activated as it is.
		if(security_activated == 1){
			Security.activated = true;
			DebugLog.d("** SharedPreferences security is activated **");
		} else {
			DebugLog.d("** SharedPreferences security is NOT activated **");
		}
	}
	
	public static void setSecurityActivated(Context context,boolean activated){
		Security.activated=activated;
		// Stamping the pause time now keeps an activity from locking if it resumes within 10
		// seconds of the change.
		Security.setLastPaused(context);
		SharedPreferences security = context.getSharedPreferences("security",Context.MODE_PRIVATE);
	    SharedPreferences.Editor security_editor = security.edit();
	    security_editor.putInt("security_activated", activated ? 1 : 0 );
	    security_editor.apply();
	    
	    //so that we don't just disable the security_activated shared preference and keep on using the old password
	    if(!activated) Security.savePassword(context, "");
	}
	
	/*
	 * Stores the time the app was last paused.
	 */
	public static void setLastPaused(Context context){
		Security.setLastPaused(context,System.currentTimeMillis());
	}
	
	/**
	 * The time goes into its own "securityLastPaused" file, apart from the password settings.
	 */
	public static void setLastPaused(Context context,long pausedTime){
		SharedPreferences security = context.getSharedPreferences("securityLastPaused",Context.MODE_PRIVATE);
	    SharedPreferences.Editor security_editor = security.edit();
	    security_editor.putLong("securityLastPaused", pausedTime);
	    security_editor.apply();
	}
	
	private static long getLastPausedTime(Context context){
		SharedPreferences security = context.getSharedPreferences("securityLastPaused",Context.MODE_PRIVATE);
		return security.getLong("securityLastPaused", 0);
	}
	
}
