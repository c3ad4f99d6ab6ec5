package com.welrolio.android.utils;

import android.media.AudioManager;
import android.util.Log;

/**
 * Pauses the background music when audio focus is lost.
 *
 */
public class AudioFocus implements AudioManager.OnAudioFocusChangeListener {

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent loss pauses the music. Transient losses and focus gains are ignored
		// here.
		if(focusChange==AudioManager.AUDIOFOCUS_LOSS){
			//stop music
			Log.d("welrolio","AudioFocus lost");
			MusicHandler.stopMusic();
		}
		
	}

}
