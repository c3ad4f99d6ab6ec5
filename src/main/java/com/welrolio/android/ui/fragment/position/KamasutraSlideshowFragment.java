/*
 * Runs the position screen as a landscape slideshow with its own layout. The action bar is hidden
 * while resumed and shown again on pause. On pause the current list index is also copied to
 * KamasutraApplication.CURRENT_LIST_INDEX.
 */
package com.welrolio.android.ui.fragment.position;

import android.os.Bundle;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;

public class KamasutraSlideshowFragment extends KamasutraPositionFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        layoutResId =R.layout.position_slideshow;
       portrait = false;
   }


    
    @Override
    public void onPause() {
    	super.onPause();
    	getKamasutraActivity().getSupportActionBar().show();
        KamasutraApplication.CURRENT_LIST_INDEX = current_stance_list_index;
    }

	@Override
	public void onResume() {
		super.onResume();
        getKamasutraActivity().getSupportActionBar().hide();
	}

	@Override
	public void unlock() {
		super.unlock();
	}

}
