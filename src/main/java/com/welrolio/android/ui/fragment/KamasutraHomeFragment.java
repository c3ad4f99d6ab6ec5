/*
 * Builds the home screen: a list whose header shows overall progress and whose body is a
 * MergeAdapter of four titled sections of menu entries. refreshUI compares the progress from
 * ResourceManager with the value cached in KamasutraApplication.currentProgress and either sets
 * the bar directly or animates it from the old value, then updates the percent text and caption.
 * It runs after the first layout, on a ProgressChangedEvent on a visible tablet, and after a
 * DownloadCompleteEvent. onItemClick maps fixed list positions, set by the order populateMenu adds
 * entries, to the screens they open; a shake on phones opens a random position.
 */
package com.welrolio.android.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.commonsware.cwac.merge.MergeAdapter;
import com.flurry.android.FlurryAgent;
import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.event.ProgressChangedEvent;
import com.welrolio.android.ui.fragment.achievements.KamasutraAchievementsCategoriesFragment;
import com.welrolio.android.ui.fragment.ideas.KamasutraIdeasCategoriesFragment;
import com.welrolio.android.ui.fragment.places.KamasutraPlacesCategoriesFragment;
import com.welrolio.android.ui.fragment.playlists.KamasutraPlaylistsFragment;
import com.welrolio.android.ui.fragment.position.KamasutraCategoryFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.ui.fragment.settings.KamasutraSettingsFragment;
import com.welrolio.android.ui.fragment.settings.KamasutraSettingsFragment.SettingsItem;
import com.welrolio.android.utils.DownloadCompleteEvent;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class KamasutraHomeFragment extends KamasutraFragment {

    /**
     * Holds the section headers and item adapters in the order they were added; that order fixes
     * the positions onItemClick switches on.
     */
    private MergeAdapter adapter;
    /**
     * Shows the percent label; switching between its two TextViews lets a changed value fade in.
     */
    private TextSwitcher percentSwitcher;
    private ProgressBar progressBar;
    private TextView progressMasterText;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_list, null);

        // fix the title
        setTitle(R.string.app_name);
        // Replaces the icon the base onCreate cleared with the logo on this screen, guarded
        // against a missing action bar.
        if (getKamasutraActivity().getSupportActionBar() != null) {
            getKamasutraActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getKamasutraActivity().getSupportActionBar().setIcon(R.drawable.actionbar_logo);
        }

        ListView lv = rootView.findViewById(android.R.id.list);
        // Clicks reach this class's onItemClick, whose position numbers include the header added
        // below.
        lv.setOnItemClickListener(this);

        lv.setPadding(0, 0, 0, 0);

        LinearLayout spacer =
                (LinearLayout) getLayoutInflater().inflate(R.layout.listspacer, null, false);

        // Footer and header are both added with isSelectable false, so they do not act as list
        // items; the header's own click listener set below still handles taps on it.
        lv.addFooterView(spacer, null, false);

        View header = getLayoutInflater().inflate(R.layout.home_fragment_header, null);

        // As the list's first row, the header takes position 0, shifting every adapter row down by
        // one in onItemClick.
        lv.addHeaderView(header, null, false);

        // get animations
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Both fades are forced to 400 ms regardless of the durations in the animation resources.
        fadeInAnimation.setDuration(400);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setDuration(400);

        percentSwitcher = header.findViewById(R.id.progress_percent_text);
        // The first text shown is not animated; setPercentText also drops animations while the
        // label is empty.
        percentSwitcher.setAnimateFirstView(false);
        // The factory supplies the TextViews the switcher alternates between, which setPercentText
        // reads and replaces.
        percentSwitcher.setFactory(new PercentageViewFactory(getActivity()));

        header.setOnClickListener(view -> onHeaderClick(view));
        progressBar = header.findViewById(R.id.large_progress_image);
        // With a max of 10000, 45% is drawn as 4500, giving the animator in refreshUI 100 steps
        // per percent.
        progressBar.setMax(10000);// percent times 100 to make it smoother


        progressMasterText = header.findViewById(R.id.progress_master_text);

        adapter = new MergeAdapter();

        // Fills the adapter created just above, before setAdapter below hands it to the list.
        populateMenu();

        lv.setAdapter(adapter);

        // refreshUI needs the header views in place; running it from the first global layout lets
        // any progress animation play once the screen is laid out.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        refreshUI();
                        // Ensure we call onGlobalLayout only once
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        return rootView;
    }

    /**
     * Taps on the header open the progress screen, the same target as the progress action in the
     * options menu.
     */
    private void onHeaderClick(View view) {
        SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
        showMenuFragment(new KamasutraProgressFragment());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.progress) {
            SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
            showMenuFragment(new KamasutraProgressFragment());
        }
        // The base result is returned even for the progress item, so this method does not report
        // it as consumed on its own.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Default refresh plays the progress sound when an animation starts; event-driven refreshes
     * call refreshUI(false).
     */
    public void refreshUI() {
        refreshUI(true);
    }

    public void refreshUI(boolean playSound) {
        // currentProgress is shared app-wide; a cached -1 means no earlier value, which counts as
        // unchanged so the bar is set without animating.
        int progress = ResourceManager.getProgress(getActivity(), ResourceManager.ALL, true);
        boolean progressChanged = progress != KamasutraApplication.currentProgress &&
                KamasutraApplication.currentProgress != -1;
        // Values outside 0 to 100 leave the bar untouched but still reach the text below.
        if (progress <= 100 && progress > -1) {
            if (!progressChanged) {
                // Direct set on the same scale as the animation: 40 becomes 4000.
                progressBar.setProgress(progress*100);
                KamasutraApplication.currentProgress = progress;
            } else {
                // have to do this to start animating the progress at the old number
                ValueAnimator animator = ValueAnimator.ofInt(KamasutraApplication.currentProgress*100, progress*100);
                animator.addUpdateListener(
                        valueAnimator -> onProgressAnimationUpdate(valueAnimator));

                animator.setDuration(600);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // record the new progress as soon as the animation starts
                        KamasutraApplication.currentProgress = progress;
                        // The sound plays as the animation starts, and only if the caller asked
                        // for it.
                        if(playSound) {
                            SoundHandler.playSound(getActivity(), R.raw.progresschange);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                // Cached before start, so a refresh during the 600 ms animation with the same
                // value takes the unchanged branch and sets the bar straight to the final value
                // instead of starting a second animation.
                KamasutraApplication.currentProgress = progress;
                animator.start();
            }
        }

        // set up text
        String percentMessage = progress + "%";

        // The text is always updated, even when the bar was left alone for an out-of-range value.
        setPercentText(percentMessage);
        // The caption depends on whether all position SKUs are owned, not on the progress value.
        if (ResourceManager.hasAllPositionSKUS(getActivity())) {
            progressMasterText.setText(R.string.progress_grandmaster);
        } else {
            progressMasterText.setText(R.string.progress_master);
        }
    }

    /**
     * Copies each animated value, already on the 0 to 10000 scale, into the bar.
     */
    private void onProgressAnimationUpdate(final ValueAnimator valueAnimator) {
        progressBar.setProgress((int) valueAnimator.getAnimatedValue());
    }

    private void setPercentText(String message) {
        // Three cases: an empty label gets the text without animation, a different non-empty label
        // fades from old to new, and an identical label is left untouched, so refreshing with
        // "45%" twice does nothing the second time.
        TextView currentView = ((TextView) percentSwitcher.getCurrentView());
        if (currentView.getText().length() != 0 && !currentView.getText().toString().equals(message)) {
            // if actually changed text, then animate
            percentSwitcher.setInAnimation(fadeInAnimation);
            percentSwitcher.setOutAnimation(fadeOutAnimation);
            percentSwitcher.setText(message);
        } else if (currentView.getText().length() == 0) {
            //if text isn't set yet, dont fade in
            percentSwitcher.setInAnimation(null);
            percentSwitcher.setOutAnimation(null);
            percentSwitcher.setText(message);
        }
    }

    /**
     * Creates each TextView the switcher uses, styled with the home screen's percent size, colour
     * and shadow.
     */
    public static class PercentageViewFactory implements ViewSwitcher.ViewFactory {
        private Context context;

        public PercentageViewFactory(Context context) {
            this.context = context;
        }

        @Override
        public View makeView() {
            TextView myText = new TextView(context);
            // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.home_progress_percent_text_size));
            myText.setTextColor(context.getResources().getColor(R.color.settings_header));
            myText.setShadowLayer(0.1f, 0.0f, 1.6f, Color.BLACK);
            myText.setGravity(Gravity.CENTER_HORIZONTAL);
            return myText;
        }
    }

    /**
     * Adds four sections of five, four, three and two items, each preceded by a section header
     * view. With the list header at 0, that places items at positions 2 to 6, 8 to 11, 13 to 15
     * and 17 to 18, which onItemClick relies on; adding, removing or reordering entries here needs
     * matching changes there.
     */
    private void populateMenu() {
        ArrayList<SettingsItem> list = new ArrayList<>();

        // positions all
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid1));
        settingsItem.setImageResourceID(R.drawable.icon_all);
        list.add(settingsItem);

        // positions favorites
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid2));
        settingsItem.setImageResourceID(R.drawable.icon_favorite);
        list.add(settingsItem);

        // positions todo
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid3));
        settingsItem.setImageResourceID(R.drawable.icon_todo);
        list.add(settingsItem);

        // playlists
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.playlists));
        settingsItem.setImageResourceID(R.drawable.icon_playlist);
        list.add(settingsItem);

        // random
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid8));
        settingsItem.setImageResourceID(R.drawable.icon_random);
        list.add(settingsItem);

        KamasutraSettingsFragment.SettingsAdapter sortAdapter =
                new KamasutraSettingsFragment.SettingsAdapter(getActivity(), list);

        adapter.addView(createSectionHeader(getString(R.string.general), false));
        adapter.addAdapter(sortAdapter);

        // header session 2
        list = new ArrayList<>();

        // by position
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid0));
        settingsItem.setImageResourceID(R.drawable.icon_bystyle);
        list.add(settingsItem);

        // by desire
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.viewgrid6));
        settingsItem.setImageResourceID(R.drawable.icon_bydesire);
        list.add(settingsItem);

        // by movie
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.moregrid_bymovie));
        settingsItem.setImageResourceID(R.drawable.icon_bymovie);
        list.add(settingsItem);

        // today
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.moregrid_today));
        settingsItem.setImageResourceID(R.drawable.icon_todays);
        list.add(settingsItem);

        KamasutraSettingsFragment.SettingsAdapter filterAdapter =
                new KamasutraSettingsFragment.SettingsAdapter(getActivity(), list);

        adapter.addView(createSectionHeader(getString(R.string.filters), false));
        adapter.addAdapter(filterAdapter);

        // header session 3
        list = new ArrayList<>();

        // ideas
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.ideas_title));
        settingsItem.setImageResourceID(R.drawable.icon_ideas);
        list.add(settingsItem);

        // places
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.places_title));
        settingsItem.setImageResourceID(R.drawable.icon_places);
        list.add(settingsItem);

        // achievements
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.achievements_title));
        settingsItem.setImageResourceID(R.drawable.icon_achievements);
        list.add(settingsItem);

        KamasutraSettingsFragment.SettingsAdapter challengesAdapter = new KamasutraSettingsFragment.SettingsAdapter(
                getActivity(), list);

        adapter.addView(createSectionHeader(getString(R.string.lovestore_challenges), false));
        adapter.addAdapter(challengesAdapter);

        list = new ArrayList<>();

        //LoveStore
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.lovestore_header_text));

        settingsItem.setImageResourceID(R.drawable.icon_lovestore);
        list.add(settingsItem);

        //Settings
        settingsItem = new SettingsItem();
        settingsItem.setName(getString(R.string.moregrid_settings));
        settingsItem.setImageResourceID(R.drawable.icon_settings_android);
        list.add(settingsItem);

        KamasutraSettingsFragment.SettingsAdapter aboutAdapter = new KamasutraSettingsFragment.SettingsAdapter(
                getActivity(), list);

        adapter.addView(createSectionHeader(getString(R.string.app_name), false));
        adapter.addAdapter(aboutAdapter);
    }

    /**
     * Returns the TextView found inside the inflated layout, not the layout root; every call in
     * this class passes false, so the alternative layout is not used here.
     */
    private View createSectionHeader(String headerText, boolean createAlternative) {
        TextView sectionHeaderView = null;

        if (createAlternative) {
            View sectionLayout =
                    getLayoutInflater().inflate(R.layout.settings_sectionheader_alternative, null);
            sectionHeaderView = sectionLayout.findViewById(R.id.sectiontext);
        } else {
            View sectionLayout =
                    getLayoutInflater().inflate(R.layout.settings_sectionheader, null);

            sectionHeaderView = sectionLayout.findViewById(R.id.sectiontext);
        }

        sectionHeaderView.setText(headerText);
        return sectionHeaderView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
        // Positions count the list header (0) and the section headers (1, 7, 12, 16); those and
        // the footer match no case, so a click there does nothing beyond the tap sound.
        switch (position) {
            case 2:
                showMenuFragment(new KamasutraPositionListFragment());
                break;
            case 3:
                // if we have none, don't show
                if (ResourceManager.getFilteredList(getActivity(), ResourceManager.FAVORITES).size() > 0) {
                    Bundle b = new Bundle();
                    b.putInt("stance_filter", ResourceManager.FAVORITES);
                    FlurryAgent.logEvent(getString(R.string.flurry_view_favorites));
                    showMenuFragment(new KamasutraPositionListFragment(), b);
                } else {
                    Utils.makeInfoToast(getActivity(), getString(R.string.no_positions_starred));
                }
                break;
            case 4:
                // if we have none, don't show
                if (ResourceManager.getFilteredList(getActivity(), ResourceManager.TODO).size() > 0) {
                    Bundle b = new Bundle();
                    b.putInt("stance_filter", ResourceManager.TODO);
                    FlurryAgent.logEvent(getString(R.string.flurry_view_todo));
                    showMenuFragment(new KamasutraPositionListFragment(), b);
                } else {
                    Utils.makeInfoToast(getActivity(), getString(R.string.no_positions_untried));
                }
                break;
            case 5:
                showMenuFragment(new KamasutraPlaylistsFragment());
                break;
            case 6:
                showRandomPosition();
                break;
            case 8:
                FlurryAgent.logEvent(getString(R.string.flurry_view_categories));
                showMenuFragment(new KamasutraCategoryFragment());
                break;
            case 9:
                FlurryAgent.logEvent(getActivity().getString(R.string.flurry_view_by_mood));
                showMenuFragment(new KamasutraByMoodFragment());
                break;
            case 10:
                showMenuFragment(new KamasutraByMovieFragment());
                break;
            case 11:
                // Today's positions go straight to the position screen with their ids passed in
                // the bundle, without a list screen first.
                Bundle bundle = new Bundle();
                bundle.putInt("stance_list_index", 1);
                bundle.putInt("stance_filter", -1);
                bundle.putIntArray("positionids",
                        ResourceManager.getTodaysPositions(getActivity()));
                bundle.putBoolean("frommore", true);
                showContentFragment(new KamasutraPositionFragment(), bundle);
                break;
            case 13:
                showMenuFragment(new KamasutraIdeasCategoriesFragment());
                break;
            case 14:
                showMenuFragment(new KamasutraPlacesCategoriesFragment());
                break;
            case 15:
                showMenuFragment(new KamasutraAchievementsCategoriesFragment());
                break;
            case 17:
                showMenuFragment(new KamasutraLoveStoreFragment());
                break;
            case 18:
                showMenuFragment(new KamasutraSettingsFragment());
                break;
        }
    }

    // For tablets
    @Subscribe
    public void onProgressChangedEvent(ProgressChangedEvent progressChangedEvent) {
        // Only a visible fragment on a tablet refreshes here, and without sound.
        if (Utils.isTablet(KamasutraApplication.getAppContext()) && isVisible()) {
            // update our progress bar on tablets
            Log.d("welrolio", "refreshUI onProgressChangedEvent");
            refreshUI(false);
        }
    }

    /**
     * Sets a new random stance list statically on KamasutraPositionListFragment, logs the view,
     * then opens KamasutraPositionFragment at index 0 of that list; used by the menu entry at
     * position 6 and by the shake action.
     */
    public void showRandomPosition() {
        // use a whole new random list, not a filtered list
        KamasutraPositionListFragment.setStanceList(
                ResourceManager.getRandomList(getActivity()));
        Bundle arguments = new Bundle();
        // set the data to 0, so it will land on the first element which is a random order
        arguments.putInt("stance_list_index", 0);
        FlurryAgent.logEvent(
                KamasutraApplication.getAppContext().getString(R.string.flurry_view_random));
        showContentFragment(new KamasutraPositionFragment(), arguments);
    }

    @Override
    public void shakeAction() {
        // tablets do not get the shake action
        if (!Utils.isTablet(getActivity())) {
            // Phones play the random sound and take the same path as the menu's random entry.
            SoundHandler.playSound(getActivity(), R.raw.random);
            showRandomPosition();
        }
    }


    /**
     * Silent refresh used by the download event handler.
     */
    private void refreshUIWithoutSound() {
        refreshUI(false);
    }

    @Subscribe
    public void downloadComplete(DownloadCompleteEvent event) {
        // runOnUiThread makes the view updates in refreshUI run on the UI thread, whichever thread
        // posted the event.
        getKamasutraActivity().runOnUiThread(() -> refreshUIWithoutSound());
    }
}
