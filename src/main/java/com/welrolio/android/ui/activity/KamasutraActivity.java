/*
 * Shared base for the app's screens. It plays a tap sound on clicks and list item clicks, and pops
 * the fragment back stack when the action bar home button is pressed. It also reports pause and
 * resume to the security helper, opens and closes an analytics session, and strips the view tree
 * on destroy. Subclasses set activityID, which is passed to the security hooks.
 */
package com.welrolio.android.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.welrolio.android.R;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.SoundHandler;

public abstract class KamasutraActivity extends KamasutraBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResumeSecurity below; both calls receive the subclass's activityID.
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
		// The analytics session opens in onStart and closes here, so each visible period is one
		// session.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	
	/**
     * Clean all elements of the view tree
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure during teardown is swallowed, so destroy still completes.
        try{
        	detachViews(getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception e) {
		}
    }
    
	@Override
	public void onClick(View v) {
		SoundHandler.playSound(this, R.raw.tapgeneral);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SoundHandler.playSound(this, R.raw.tapscroll);
	}
	
	/**
	 * In each kamasutra child activity we need to handle the navbar back event
	 * to pop the back stack
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SoundHandler.playSound(this, R.raw.tapgeneral);
			getSupportFragmentManager().popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
     * Detach all views from the current view tree
     * @param v the current view to detach
     */
    private void detachViews(View v){               
      if(v.getBackground() != null)
      {
        // Clearing the background drawable's callback drops its reference back to the view, so the
        // drawable no longer holds the view and, through it, the activity.
        v.getBackground().setCallback(null);
      }

      // Children are visited before removeAllViews, because once removed they can no longer be
      // reached through the group.
      if(v instanceof ViewGroup){
          for(int i=0; i < ((ViewGroup)v).getChildCount(); i++)
          {
              detachViews(((ViewGroup)v).getChildAt(i));
          }           
          ((ViewGroup)v).removeAllViews();            
      }
    }
	


}
