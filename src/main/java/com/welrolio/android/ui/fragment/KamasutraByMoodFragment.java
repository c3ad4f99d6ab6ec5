/*
 * Lets the user set three seek bars and search positions by them. On a button click each bar's raw
 * progress is saved to static Utils fields, bucketed into a level from 0 to 3, and the levels go
 * into a bundle for the position list fragment. If ResourceManager's mood filter returns nothing
 * for those levels, a dialog instead offers the first package the user does not own, leading to
 * the store fragment. The same Utils fields carry bar positions across pause and resume, and
 * touching a bar that sits at 0 fades it and its label up, then back down on release.
 */
package com.welrolio.android.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;

public class KamasutraByMoodFragment extends KamasutraFragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar intimacySeekBar, complexitySeekBar, strengthSeekBar;
    private TextView intimacyProgress, complexityProgress, strengthProgress;
    private Button moodButton;
    /**
     * Bucketed levels from the last search; getPositionsByMood overwrites all three before it
     * reads them.
     */
    private int simpleIntimacy = 49;
    private int simpleComplexity = 49;
    private int simpleStrength = 49;
    /**
     * Both animations are shared by all three bars and their labels.
     */
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.by_mood, null);

        DebugLog.d("KamasutraByMoodActivity onCreate()");

        intimacySeekBar = view.findViewById(R.id.seekbar_1);
        intimacySeekBar.setOnSeekBarChangeListener(this);

        complexitySeekBar = view.findViewById(R.id.seekbar_2);
        complexitySeekBar.setOnSeekBarChangeListener(this);

        strengthSeekBar = view.findViewById(R.id.seekbar_3);
        strengthSeekBar.setOnSeekBarChangeListener(this);

        moodButton = view.findViewById(R.id.by_mood_button);

        intimacyProgress = view.findViewById(R.id.progress_1);
        intimacyProgress.setTypeface(ResourceManager.getGeorgia(getActivity()));

        complexityProgress = view.findViewById(R.id.progress_2);
        complexityProgress.setTypeface(ResourceManager.getGeorgia(getActivity()));

        strengthProgress = view.findViewById(R.id.progress_3);
        strengthProgress.setTypeface(ResourceManager.getGeorgia(getActivity()));

        setTitle(R.string.viewgrid6);

        // The fragment itself is the listener; onClick below reacts only to this button's id.
        moodButton.setOnClickListener(this);

        // Fades between 0.6 and full alpha over 100 ms; fillAfter keeps the end alpha after the
        // animation instead of snapping back.
        fadeInAnimation = new AlphaAnimation(0.6f, 1.0f);
        fadeInAnimation.setDuration(100);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.6f);
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setFillAfter(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //position search by mood function
    public void getPositionsByMood() {

        // Raw progress goes to the static Utils fields so it outlives this fragment and onResume
        // can put the bars back.
        Utils.intimacy = intimacySeekBar.getProgress();
        Utils.complexity = complexitySeekBar.getProgress();
        Utils.strength = strengthSeekBar.getProgress();
        // Maps progress to a level, e.g. 50 becomes 2 and 0 becomes 0; see getSimpleValue for the
        // ranges.
        simpleIntimacy = getSimpleValue(Utils.intimacy);
        simpleComplexity = getSimpleValue(Utils.complexity);
        simpleStrength = getSimpleValue(Utils.strength);

        Bundle b = new Bundle();
        // This must match the BY_MOOD passed to getFilteredListByMood below. Otherwise the list
        // fragment would filter differently from the emptiness check.
        b.putInt("stance_filter", ResourceManager.BY_MOOD);
        b.putInt("intimacy", simpleIntimacy);
        b.putInt("complexity", simpleComplexity);
        b.putInt("strength", simpleStrength);

        // empty list
        if (ResourceManager.getFilteredListByMood(getActivity(), ResourceManager.BY_MOOD, simpleIntimacy, simpleComplexity, simpleStrength).isEmpty()) {
            String sku;

            // Ids are checked in a fixed order and the first one not owned picks the sku; if all
            // four are owned the summer package is offered.
            if (!ResourceManager.hasSku(getActivity().getApplicationContext(), 24)) {
                sku = PurchaseHelper.skuNameOriginals;

            } else if (!ResourceManager.hasSku(getActivity().getApplicationContext(), 18)) {
                sku = PurchaseHelper.skuNamePro;

            } else if (!ResourceManager.hasSku(getActivity().getApplicationContext(), 19)) {
                sku = PurchaseHelper.skuNameAncient;
            } else if (!ResourceManager.hasSku(getActivity().getApplicationContext(), 22)) {
                sku = PurchaseHelper.skuNameMaster;
            } else {
                sku = PurchaseHelper.skuNameSummer;
            }
            // offer the first package the user does not own yet
            showPurchaseDialog(sku);
        } else
        // Found items
        {
            // Reached only when the same filter found at least one match, so the list fragment
            // never opens empty.
            showMenuFragment(new KamasutraPositionListFragment(), b);
        }
    }

    // pause
    @Override
    public void onPause() {
        super.onPause();
        // Saves the bar positions so onResume, here or in a new instance, can restore them.
        Utils.intimacy = intimacySeekBar.getProgress();
        Utils.complexity = complexitySeekBar.getProgress();
        Utils.strength = strengthSeekBar.getProgress();
    }

    // resume
    @Override
    public void onResume() {
        super.onResume();
        // Restores what onPause or the last search stored; before either has run, the bars get the
        // fields' initial values.
        intimacySeekBar.setProgress(Utils.intimacy);
        complexitySeekBar.setProgress(Utils.complexity);
        strengthSeekBar.setProgress(Utils.strength);
    }

    /**
     * No live feedback while dragging; progress is read only on click and pause.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

        // Runs only when the bar is at 0 as the touch starts; at any other value nothing animates.
        if (seek.getProgress() == 0) {
            // Picks the label that belongs to the touched bar; an unknown id animates only the
            // bar.
            switch (seek.getId()) {
                case R.id.seekbar_1:
                    intimacyProgress.startAnimation(fadeInAnimation);
                    break;
                case R.id.seekbar_2:
                    complexityProgress.startAnimation(fadeInAnimation);
                    break;
                case R.id.seekbar_3:
                    strengthProgress.startAnimation(fadeInAnimation);
                    break;
                default:
                    break;
            }
            seek.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Released at 0, the bar and its label fade back to 0.6 alpha; released elsewhere they
        // keep the alpha the last animation left.
        if (seek.getProgress() == 0) {
            switch (seek.getId()) {
                case R.id.seekbar_1:
                    intimacyProgress.startAnimation(fadeOutAnimation);
                    break;
                case R.id.seekbar_2:
                    complexityProgress.startAnimation(fadeOutAnimation);
                    break;
                case R.id.seekbar_3:
                    strengthProgress.startAnimation(fadeOutAnimation);
                    break;
                default:
                    break;
            }
            seek.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks on any other view do nothing.
        if (v.getId() == R.id.by_mood_button) {
            SoundHandler.playSound(getActivity(), R.raw.clickneutral);
            getPositionsByMood();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; the user must choose unlock, which
     * opens the store for the sku, or cancel.
     */
    public void showPurchaseDialog(String sku) {
        new AlertDialog.Builder(getActivity()).setIcon(null).setTitle(R.string.no_matches)
                .setMessage(getPurchaseSkuDialogMessage(sku)).setCancelable(false)
                .setPositiveButton(R.string.unlock, (dialog, id) -> openStore(sku, dialog, id))
                .setNegativeButton(R.string.cancel_button, KamasutraByMoodFragment::cancelDialog).create().show();
    }

    private void openStore(String sku, DialogInterface dialog, int id) {
        Bundle b = new Bundle();
        // The sku string is stored under both keys the store fragment is given.
        b.putString("sku", sku);
        b.putString("skuname", sku);
        showMenuFragment(new KamasutraLoveStoreFragment(), b);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public String getPurchaseSkuDialogMessage(String sku) {
        // Returns the same message for any sku.
        return getString(R.string.matching_positions_found_in_package);
    }

    /**
     * Maps 0–100 progress to four levels: 0 or below gives 0, 1–32 gives 1, 33–65 gives 2, 66 and
     * up gives 3; e.g. 32 gives 1, 33 gives 2, 66 gives 3.
     */
    public int getSimpleValue(int value) {
        int level = 0;
        if ((value < 33) && (value > 0))
            level = 1;
        else if ((value > 32) && (value < 66))
            level = 2;
        else if (value > 65)
            level = 3;

        return level;
    }

}
