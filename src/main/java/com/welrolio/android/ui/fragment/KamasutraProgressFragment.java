/*
 * Shows overall and per-category progress as one large bar, nine small bars, a motivational label
 * and a percentage, and lets the user share a screenshot of the screen. onCreateView inflates the
 * layout, loads the eleven labels, binds the views and then calls refreshUI. refreshUI reads
 * percentages from ResourceManager, queues a Progress record for each bar that needs updating, and
 * then writes each target to its bar. The fade animations made in onCreate are shared by both text
 * switchers. A download-complete event posts refreshUI to the UI thread again, so the screen
 * follows newly downloaded data.
 */
package com.welrolio.android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.DownloadCompleteEvent;
import com.welrolio.android.utils.SoundHandler;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class KamasutraProgressFragment extends KamasutraFragment {

    /**
     * Holds one bar's move from its current value to its target, both on the 0 to 10000 scale the
     * bars use.
     */
    public static class Progress {
        public static final double runs = 200.0;
        int current;
        int target;
        int steps;
        ProgressBar bar;

        double fraction = 0.0;

        public double getIncrement(){
            // Splits the distance into chunks of at most runs units, rounding up: going from 0 to
            // 3700 gives ceil(3700 / 200) = 19, and equal values give 0. The count is stored in
            // steps and also returned.
            steps = (int) Math.ceil(Math.abs(target - current) / runs);
            return steps;
        }
    }

    private TextSwitcher progressTextSwitcher;
    private TextSwitcher percentTextSwitcher;
    private ProgressBar largeProgressBar;
    /**
     * Category bars; bar i shows element i of the array returned by
     * ResourceManager.getProgress(Activity).
     */
    private ProgressBar[] smallProgressBars = new ProgressBar[9];
    /**
     * Static, so every instance shares it, and loadLabels refills it on each onCreateView. Index n
     * is the label for a total from 10n to 10n+9 percent, and index 10 is for exactly 100.
     */
    private static String[] labels = new String[11];
    private View rootView;
    private TextView masterTextView;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        DebugLog.d("KamasutraProgressActivity onCreate()");
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Both fades are forced to 400 ms, whatever the animation resources declare.
        fadeInAnimation.setDuration(400);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setDuration(400);
        setTitle(R.string.tab2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.progress,null);    
        // Kept for share, which screenshots the window that contains this view.
        this.rootView = rootView;
     
        // Labels and views must be ready before refreshUI, which reads both.
        loadLabels();
        linkUI(rootView);

        refreshUI();
        
        return rootView;
    }

    
    public void refreshUI() {
    	
        ArrayList<Progress> progress = new ArrayList<Progress>();
        
        // Total Position Default
        int totalProgress = ResourceManager.getProgress(getActivity(), ResourceManager.ALL, true);
        DebugLog.d("main progress, bars:" + totalProgress);
        // Only values from 0 to 100 move the large bar. The target is scaled by 100 to match the
        // 10000 maximum, so 37% becomes 3700.
        if ((totalProgress <= 100) && (totalProgress > -1)) {
            Progress large = new KamasutraProgressFragment.Progress();
            large.current = largeProgressBar.getProgress();
            large.target = totalProgress * 100;
            large.bar = largeProgressBar;
            large.getIncrement();
            progress.add(large);
        }

        // Position Motivation Logic
        if (totalProgress < 10) {
            // Ten-percent bands pick the label: 37 falls into the < 40 branch and gets labels[3].
            // Negative values also get labels[0], and values above 100 keep the current label.
            setProgressText(labels[0]);
        } else if (totalProgress < 20) {
            setProgressText(labels[1]);
        } else if (totalProgress < 30) {
            setProgressText(labels[2]);
        } else if (totalProgress < 40) {
            setProgressText(labels[3]);
        } else if (totalProgress < 50) {
            setProgressText(labels[4]);
        } else if (totalProgress < 60) {
            setProgressText(labels[5]);
        } else if (totalProgress < 70) {
            setProgressText(labels[6]);
        } else if (totalProgress < 80) {
            setProgressText(labels[7]);
        } else if (totalProgress < 90) {
            setProgressText(labels[8]);
        } else if (totalProgress < 100) {
            setProgressText(labels[9]);
        } else if (totalProgress == 100) {
            setProgressText(labels[10]);
        }        

        // Total Percentage
        setPercentText(totalProgress + "%");

        // Category BArs
        int categoryProgress[] = ResourceManager.getProgress(getActivity());
        for (int i=0;i<9;i++) {
        	int percent = categoryProgress[i];
            if ((percent <= 100) && (percent > -1)) {
	        	// Bars already at their target are skipped, unlike the large bar, whose record is
	        	// queued even when nothing changed.
	        	if (smallProgressBars[i].getProgress() != (percent * 100)) {
	                Progress small = new KamasutraProgressFragment.Progress();
	                small.current = smallProgressBars[i].getProgress();
	                small.target = percent * 100;                            
	                small.bar = smallProgressBars[i];
	                small.getIncrement();
	                progress.add(small);
	        	}
            }
        }
        
        // Grandmaster
        if (ResourceManager.hasAllPositionSKUS(getActivity())) {
            // The heading depends only on whether every position SKU is owned, not on the
            // percentages above.
            masterTextView.setText(R.string.progress_grandmaster);
        } else {
        	masterTextView.setText(R.string.progress_master);
        }

        // Apply target values to the bars
    	for (Progress p : progress) {
    		// Each bar is set to its target value in a single call.
    		p.bar.setProgress(p.target);    		
    	}

    }
    
    private void loadLabels() {
        labels[0] = getString(R.string.progress0);
        labels[1] = getString(R.string.progress1);
        labels[2] = getString(R.string.progress2);
        labels[3] = getString(R.string.progress3);
        labels[4] = getString(R.string.progress4);
        labels[5] = getString(R.string.progress5);
        labels[6] = getString(R.string.progress6);
        labels[7] = getString(R.string.progress7);
        labels[8] = getString(R.string.progress8);
        labels[9] = getString(R.string.progress9);
        labels[10] = getString(R.string.progress10);
    }


    public void linkUI(View rootView) {
        progressTextSwitcher = rootView.findViewById(R.id.progress_text);
        // The first text set on each switcher appears without animation; later changes go through
        // setProgressText and setPercentText.
        progressTextSwitcher.setAnimateFirstView(false);
        progressTextSwitcher.setFactory(() -> KamasutraProgressFragment.this.createTextView());
        
        percentTextSwitcher = rootView.findViewById(R.id.progress_percent_text);
        percentTextSwitcher.setAnimateFirstView(false);
        // Percentage views come from a factory in KamasutraHomeFragment, while label views come
        // from createTextView.
        percentTextSwitcher.setFactory(
        		new KamasutraHomeFragment.PercentageViewFactory(getActivity()));

        //Large ProgressBar Bar
        largeProgressBar = rootView.findViewById(R.id.large_progress_image);
        //Individual Small ProgressBar Bars;
        smallProgressBars[0] = rootView.findViewById(R.id.sm_bar_0);
        smallProgressBars[1] = rootView.findViewById(R.id.sm_bar_1);
        smallProgressBars[2] = rootView.findViewById(R.id.sm_bar_2);
        smallProgressBars[3] = rootView.findViewById(R.id.sm_bar_3);
        smallProgressBars[4] = rootView.findViewById(R.id.sm_bar_4);
        smallProgressBars[5] = rootView.findViewById(R.id.sm_bar_5);
        smallProgressBars[6] = rootView.findViewById(R.id.sm_bar_6);
        smallProgressBars[7] = rootView.findViewById(R.id.sm_bar_7);
        smallProgressBars[8] = rootView.findViewById(R.id.sm_bar_8);
        for (int i=0;i<smallProgressBars.length;i++) {
        	// A maximum of 10000 lets refreshUI write percent * 100, so a bar can resolve
        	// hundredths of a percent.
        	smallProgressBars[i].setMax(10000);
        }
        largeProgressBar.setMax(10000);
        
        //Master label
        masterTextView = rootView.findViewById(R.id.progress_master_text);
    }

    private View createTextView() {
        // Create a new TextView
        TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.progress_textview, null);
        // The dimension is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.progress_text));
        textView.setTextColor(getResources().getColor(R.color.position_scroll_text));
        textView.setShadowLayer(0.1f, 0.0f, 0.5f, Color.WHITE);
        textView.setTypeface(ResourceManager.getGeorgia(getActivity()));
        return textView;
    }

    /**
     * ProgressBar Text set
     * @param inText
     */
    private void setProgressText(String inText) {
        TextView currentView = (TextView) progressTextSwitcher.getCurrentView();
        // Changed text fades out the old view and fades in the new one. Equal text leaves the
        // switcher alone unless it is empty, in which case it is set again with the animations
        // cleared.
        if (!currentView.getText().toString().equals(inText)) {
            // If they are different, then set the new text
            progressTextSwitcher.setInAnimation(fadeInAnimation);
            progressTextSwitcher.setOutAnimation(fadeOutAnimation);
            progressTextSwitcher.setText(inText);
        } else if (currentView.getText().length() == 0) {
            progressTextSwitcher.setInAnimation(null);
            progressTextSwitcher.setOutAnimation(null);
            progressTextSwitcher.setText(inText);
        }
    }

    /**
     * ProgressBar Percent Text set
     * @param inText
     */
    private void setPercentText(String inText) {
        TextView currentView = (TextView) percentTextSwitcher.getCurrentView();
        // Same rule as setProgressText, applied to the percentage switcher.
        if (!currentView.getText().toString().equals(inText)) {
            // If they are different, then set the new text
            percentTextSwitcher.setInAnimation(fadeInAnimation);
            percentTextSwitcher.setOutAnimation(fadeOutAnimation);
            percentTextSwitcher.setText(inText);
        } else if (currentView.getText().length() == 0) {
            percentTextSwitcher.setInAnimation(null);
            percentTextSwitcher.setOutAnimation(null);
            percentTextSwitcher.setText(inText);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Adds the share item that onOptionsItemSelected handles.
    	inflater.inflate(R.menu.progress, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // The share item plays the tap sound, shares, and returns true so the tap is consumed;
        // other items go to the superclass.
        if (item.getItemId() == R.id.share) {

        	// Play Sound
        	SoundHandler.playSound(getActivity(), R.raw.tapgeneral);

        	// Share
            share();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    
    public void share() {
       
        // Captures the whole window, not only this fragment's view. A null URI means there is no
        // image, and nothing is shared.
        Uri uri = ResourceManager.getScreenBitmap(getActivity(), rootView.getRootView(), "welroLio Progress");
        if (uri != null) {
            
            // Define Intent
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            
            // Subject + body
            String progressPercent = ResourceManager.getProgress(getActivity(), ResourceManager.ALL, true) + "%";
            // The percentage is read from ResourceManager again rather than taken from the
            // switcher.
            String body = String.format("Just tried %s of the positions in #welroLio.",progressPercent );
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "welroLio - There's a position for that");
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

            // Lets the chosen app read the screenshot URI without needing a permission of its own.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // Image
            emailIntent.setType("image/jpg");
            // The second setType replaced text/plain, so the intent goes out as image/jpg, with
            // subject and body still attached as extras.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            DebugLog.d(getClass().getSimpleName() + "************* sPhotoUri=" + uri);

            // Start Intent with Chooser Dialog
             Intent chooser = Intent.createChooser(emailIntent, null);
             // If no app can take the chooser, the exception is caught and nothing else happens.
             try {
                 this.startActivity(chooser);
             } catch (ActivityNotFoundException e) {
            }
        }
    }

	
    private void refreshAfterDownload() {
        refreshUI();
    }

    @Subscribe
    public void downloadComplete(DownloadCompleteEvent event) {
        // The refresh touches views, so it is posted to the UI thread whichever thread delivered
        // the event.
        getActivity().runOnUiThread(() -> refreshAfterDownload());
    }

}
