/*
 * Base activity for the app's content screens. It routes the volume keys to the music stream and
 * shows the up arrow. It plays a click or page-turn sound for clicks, list-item taps and the home
 * button, and pops the fragment back stack on home. Lifecycle hooks forward to the Security pause
 * and resume handlers, using the subclass's activityID, and start and end a Flurry session. On
 * destroy it detaches drawable callbacks and empties the view tree.
 */
package com.welrolio.android.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.welrolio.android.R;

import utils.Security;
import utils.SoundHandler;

public class KamasutraActivity extends KamasutraBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	protected boolean do_not_fade_music = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The activity ID set by a subclass is passed along with this class name.
		Security.onPauseSecurity(this, activityID, "KamasutraActivity", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Security.onResumeSecurity(this, activityID, "KamasutraActivity", true, false);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onStart() {
	super.onStart();	
	FlurryAgent.setCaptureUncaughtExceptions(true);
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			View content = getWindow().getDecorView().findViewById(android.R.id.content);
			releaseViewTree(content);
		}catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {
		// Subclasses registering this activity as their click listener get the click sound. Any
		// extra handling needs an override.
		SoundHandler.playSound(this, R.raw.click);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SoundHandler.playSound(this, R.raw.pageturn);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SoundHandler.playSound(this, R.raw.click);
			// app icon in action bar clicked; go back.
			getSupportFragmentManager().popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reaches the base activity's handling directly, skipping this class's home-button case and
	 * any subclass override.
	 */
	public boolean onOptionsItemSelectedDefault(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	 
	 private void releaseViewTree(View view) {
		 // Clearing the callback stops the background drawable from keeping a reference to the
		 // destroyed view.
		 if( view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if( view instanceof ViewGroup) {
		        // Children are released depth-first. removeAllViews runs only after the loop, so
		        // the child indices stay valid while iterating.
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        	releaseViewTree(((ViewGroup) view).getChildAt(i));
		        }
		       	((ViewGroup) view).removeAllViews();
		    }
	}
}
