/*
 * Keeps one process-wide SoundPool preloaded with a fixed set of raw sounds and plays them by
 * resource id. getInstance, init, createInstance and the static playSound all build the shared
 * instance on first use. The constructor loads every sound and records each resource id next to
 * the pool's sound id in a linked queue, which playSoundResource searches. release frees the pool
 * and clears the shared instance so a later call builds a fresh one.
 */
package com.welrolio.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.welrolio.android.R;

public class SoundHandler {

	public static boolean SOUND_ON = true;

	public static SoundHandler instance = null;

	/**
	 * Pairs a raw resource id with the id SoundPool returned for it, so sounds can be played by
	 * resource id; volume is used as both left and right volume on play.
	 */
	class SoundEntry {
		public Integer resourceId;		
		public Integer soundId;
		public float volume = 1.0f;
		
		public SoundEntry(int resourceId, int soundId, float volume) {
			this.resourceId = resourceId;
			this.soundId = soundId;
			this.volume = volume;
			DebugLog.d("volume of sound:"+volume);

		}
	}

	private GDListQueue<SoundEntry> sounds = null;


	private SoundPool soundPool = null;

  public SoundHandler(Context context) {
		// At most four streams play at once. load returns a sound id straight away while decoding
		// continues in the background. If a load throws, entries queued before it stay and the
		// rest are skipped.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sounds = new GDListQueue<SoundEntry>();
		try {
			// set up sounds
			//menu sounds
			sounds.enqueueElement(new SoundEntry(R.raw.clicki, soundPool.load(context, R.raw.clicki, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.clickur, soundPool.load(context, R.raw.clickur, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.random, soundPool.load(context, R.raw.random, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.clickneutral, soundPool.load(context, R.raw.clickneutral, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.notificationerror, soundPool.load(context, R.raw.notificationerror, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.notificationinfo, soundPool.load(context, R.raw.notificationinfo, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.notificationsuccess, soundPool.load(context, R.raw.notificationsuccess, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.progresschange, soundPool.load(context, R.raw.progresschange, 1), 1.0f));		
			sounds.enqueueElement(new SoundEntry(R.raw.tapgeneral, soundPool.load(context, R.raw.tapgeneral, 1), 1.0f));
			sounds.enqueueElement(new SoundEntry(R.raw.tapscroll, soundPool.load(context, R.raw.tapscroll, 1), 1.0f));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		getSoundsActivated(context);
  }

	public void release() {
		if(soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// The next getInstance builds a new pool instead of handing out this released one.
		if (instance == this) {
			instance = null;
		}
	}

	public static void getSoundsActivated(Context context) {
	}


	public static void init(Context context) {
	   getInstance(context);
	}

	public static void createInstance(Context context) {
		if(instance == null) {
			instance = new SoundHandler(context);
		}
	}

	public  static SoundHandler getInstance(Context context) {
	  SoundHandler result = null;

		if(instance == null) {
			instance = new SoundHandler(context);
			result = instance;
	  }
		else result = instance;
		return result;
	}

	public boolean isActivated() {
		return true;
	}

	public static void playSound(Context context, final int resourceId) {
			getInstance(context).playSoundResource(resourceId);
	}

	public  void playSoundResource(final int resourceId) {
		SoundEntry candidate, entry = null;
		// Walks the whole queue instead of stopping at the first match, so with duplicate resource
		// ids the last entry wins; an unknown id plays nothing.
		GDLinearNode<SoundEntry> node = this.sounds.first;
		Integer soundId = null;

		while(node!=null) {
				candidate = node.element;
				if(candidate.resourceId.intValue() == resourceId) {
					soundId = candidate.soundId;
					entry = candidate;
				}
				node = node.next;
		}

		if(entry != null && soundId != null) {
			// Priority 1, no looping (0) and normal playback rate (1.0f).
			soundPool.play(soundId, entry.volume, entry.volume, 1, 0, 1.0f);
		}

	}

}
