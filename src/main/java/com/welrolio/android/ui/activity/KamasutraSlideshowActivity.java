/*
 * Hosts a single slideshow fragment in a full-screen frame built in code rather than from a
 * layout. The launching intent's extras go unchanged to the fragment as its arguments, so whatever
 * the caller puts in the intent is what the fragment reads.
 */
package com.welrolio.android.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.welrolio.android.R;
import com.welrolio.android.ui.fragment.position.KamasutraSlideshowFragment;

public class KamasutraSlideshowActivity extends KamasutraActivity {

    public KamasutraSlideshowActivity() {
        activityID = 33;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The id is what the fragment transaction below targets, so the frame must carry it before
        // the add.
        frame.setId(R.id.content_frame);
        setContentView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On recreation the fragment manager restores the existing fragment into the frame, so
        // adding another here would stack a duplicate.
        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            Fragment fragmentFromClass;

            fragmentFromClass = new KamasutraSlideshowFragment();
            fragmentFromClass.setArguments(extras);

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragmentFromClass).commit();
        }

    }
}
