/*
 * Plays the app's looping background track through one lazily created MusicHandler held in a
 * static field; every public static helper goes through it. playMusic creates the MediaPlayer on
 * first use, but first checks audio focus and whether other music is playing. Fades run on a
 * Handler that changes the volume by 0.05 every 100 ms until it reaches 0 or 1. The activated flag
 * gates playback and is loaded from and saved to the "music" preferences.
 */
package com.welrolio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import com.welrolio.android.R;

/*
 * Need to respect other apps like the native music player
 * if it is already playing, e.g. with user-created music.
 */
public class MusicHandler {

	private MediaPlayer player=null;
	/**
	 * In-memory switch that playMusic and the fade step both check. playMusic can set it to false
	 * without saving it, and getMusicActivated resets it from the preferences.
	 */
	public static boolean activated=true;
	
	private Handler handler=null;
	private Runnable fadeRunnable=null;
	private boolean fadingIn=false;
	private boolean fadingOut=false;
	
	private int fadeDelay=100;
	private float volumeStep=0.05f;
	private float volume=1f;
	
	public void initFadeMusic() {
		DebugLog.d("** init fade music");
		if(handler==null){
			// A Handler built with no arguments binds to the calling thread's Looper, so the fade
			// calls must come from a thread that has one, such as the main thread.
			handler = new Handler();
		}
		
		if(fadeRunnable==null){
			fadeRunnable = new Runnable() {
				   public void run() {
					   // While music is deactivated the step ends without posting itself again,
					   // which stops a fade where it is.
					   if(!MusicHandler.activated) return;

					   if (isPlayingMusic()) {
						   
						   if(fadingIn){
							   // Fading in, each 100 ms tick adds 0.05 until the volume passes
							   // 1.0, then it is set back to exactly 1. From 0 this takes about 20
							   // ticks, roughly two seconds.
							   if(volume > 1.0){
								   handler.removeCallbacks(fadeRunnable);
								   volume = 1f;
								   DebugLog.d("** MusicHandler volume is 1.0!:" + volume);
								   fadingIn=false;
							   } else {
								   volume = volume + volumeStep;
								   DebugLog.d("** MusicHandler increasing volume to:" + volume);
								   player.setVolume(volume, volume);
								   handler.postDelayed(fadeRunnable, fadeDelay);
							   }
						   }
						   
						   if(fadingOut){
							   // Fading out lowers the volume step by step until it drops below
							   // zero, then sets it to 0. The player keeps running, only silent.
							   if(volume < 0.0){
								   fadingOut=false;
								   handler.removeCallbacks(fadeRunnable);
								   volume = 0f;
								   DebugLog.d("** MusicHandler volume is 0.0!:" + volume);
							   } else {
								   volume = volume - volumeStep;
								   DebugLog.d("** MusicHandler decreasing volume!:" + volume);
								   player.setVolume(volume, volume);
								   handler.postDelayed(fadeRunnable, fadeDelay);
							   }
						   }
		
					   } else {
						   // When nothing is playing, the fade ends and the volume is reset to 1,
						   // so the next start is at full volume.
						   handler.removeCallbacks(fadeRunnable);
						   volume=1f;
						   fadingIn=false;
						   fadingOut=false;
					   }
				   }
			};
		}
	}
	
	public void fadeOut() {
		fadingIn=false;
		fadingOut=true;
		initFadeMusic();
		// Removing pending steps first stops two fade loops from running at once when the
		// direction changes.
		handler.removeCallbacks(fadeRunnable);
		handler.postDelayed(fadeRunnable, fadeDelay);
	}
	
	public void fadeIn() {
		fadingOut=false;
		fadingIn=true;
		initFadeMusic();
		handler.removeCallbacks(fadeRunnable);
		handler.postDelayed(fadeRunnable, fadeDelay);
	}
	/*
	 * Helper Statics
	 */
	
	private static MusicHandler instance;
	
	public static void fadeOutMusic() {
		instance = MusicHandler.getInstance();
		instance.fadeOut();
	}
	
	public static void fadeInMusic() {
		instance = MusicHandler.getInstance();
		instance.fadeIn();
	}
	
	private static MusicHandler getInstance() {
		if(instance==null){
			// Creates the instance on first use and keeps it in the static field.
			return (instance=new MusicHandler());
		}
		return instance;
	}
	
	public static boolean isPlayingMusic() {
		instance = MusicHandler.getInstance();
		return (instance.player!=null && instance.player.isPlaying());
	}
	
	public static void playMusic(Context context){
		DebugLog.d("--- MusicHandler playMusic");
		instance = MusicHandler.getInstance();
		if(!activated){
			return;
		}
		//Player already created: resume it
		if(instance.player!=null){
			//check if it really is playing the music...
			if(!instance.player.isPlaying()){
				// Resuming a paused player keeps any volume lowered by a fade-out, so a fade-in
				// brings it back up.
				instance.player.start();
				if(instance.volume < 1f){
					DebugLog.d("volume below 1.0, starting fadein");
					fadeInMusic();
				}
			}
		} else {
			//It is the first time to initialize the player

			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			boolean isMusicActive = audioManager.isMusicActive();
			
			// Audio focus exists only above ECLAIR_MR1. A denied request stops playback only when
			// other music is already playing; a denied request with silence still goes on to play.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){
				DebugLog.d("----Froyo or greater found");
				int result = audioManager.requestAudioFocus(new AudioFocus(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				
				if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					DebugLog.d("AudioManager focus granted");
				} else if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
					DebugLog.d("AudioManager focus failed");
					if(isMusicActive){
						//fallback to simple condition
						MusicHandler.activated = false;
						// Only the in-memory flag is turned off; the saved preference is left as
						// it is.
						return;
					}
				}
		
			} else {
				
				if(isMusicActive){
					DebugLog.d("Version below Froyo, music is already playing. Disable music.");
					MusicHandler.activated = false;
					return;
				}
				
			}
			
			MediaPlayer player = MediaPlayer.create(context, R.raw.backgroundmusic);

			// create returns null when the player cannot be made; instance.player then stays null
			// and the next call tries to create it again.
			if(player!=null){
				player.setVolume(1f, 1f);
				player.setLooping(true);
				instance.player = player;
				instance.player.start();
			}
		}
	}
	
	public static void stopMusic(){
		instance = MusicHandler.getInstance();
		if(instance.player!=null && instance.player.isPlaying()){
			instance.player.pause();
		}
	}
	
	public static void getMusicActivated(Context context){
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("music",Context.MODE_PRIVATE);
		// A missing value counts as 1, so music is on by default.
		int audio_activated = prefs.getInt("music_activated", 1); //default is activated
		if(audio_activated == 1){
			MusicHandler.activated = true;
			DebugLog.d("** Sharedpreferences Music is activated **");
		} else {
			MusicHandler.activated = false;
			DebugLog.d("** Sharedpreferences Music is NOT activated **");
		}
	}
	
	public static void setMusicActivated(Context context,boolean activated){
		MusicHandler.activated=activated;
		SharedPreferences music = context.getSharedPreferences("music",Context.MODE_PRIVATE);
	    SharedPreferences.Editor music_editor = music.edit();
	    if(activated){
	    	music_editor.putInt("music_activated", 1);
	    	MusicHandler.playMusic(context);
	    } else {
	    	music_editor.putInt("music_activated", 0);
	    	MusicHandler.stopMusic();
	    }
	    // commit writes synchronously, unlike the apply calls in Security.
	    music_editor.commit();
	}
	
}
