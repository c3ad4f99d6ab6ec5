package com.welrolio.android.ui.fragment.position;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.data.PlaylistEntry;
import com.welrolio.android.data.PlaylistHelper;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.ProgressChangedEvent;
import com.welrolio.android.ui.event.StanceChangedEvent;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.view.Dialogs;
import com.welrolio.android.ui.view.LockableScrollView;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.DownloadCompleteEvent;
import com.welrolio.android.utils.Downloader;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.imageloader.ImageFetcher;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Fragment for displaying the stance descriptions.
 * Subset of full position list can also be shown if necessary.
 */
public class KamasutraPositionFragment extends KamasutraFragment implements
        View.OnClickListener,// just to catch the "unlock button" button click
        SeekBar.OnSeekBarChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between auto-advance steps, read by autoAdvanceRunnable and the play button. It
     * is static so the value survives new fragment instances; landscape setup and
     * onProgressChanged overwrite it from the slider.
     */
    private static int autoAdvanceInterval = 3000; // default to 3 secs at start
    /**
     * Last slider progress, static so each new landscape view puts the slider back where the user
     * left it.
     */
    private static int animationIntervalProgress = 5;
    /**
     * Together with a non-null positionIds, the value -1 marks the two-item today/yesterday subset
     * (see isTodays). When the bundle lacks the key, onCreateView sets it to 10.
     */
    private int stanceFilter = -1;
    /**
     * Ids of a sublist to show; null means the shared list from KamasutraPositionListFragment is
     * used.
     */
    private int[] positionIds = null;
    private View landscapeTopBar;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Two-child panel: toggle buttons on one side, unlock button on the other. showNext only flips
     * it, so showingLocked must always mirror which child is visible.
     */
    private ViewAnimator buttonSwitcher;
    private Button unlockButton;
    private View.OnTouchListener touchListener;
    private ImageButton playAnimationButton;
    private SeekBar intervalSeekBar;
    private TextView intervalText;
    private ToggleButton favoriteButton;
    private ToggleButton triedButton;
    private ToggleButton todoButton;
    /**
     * Built once per view in onCreateView and set to null in onDestroy; shakeAction and
     * refreshOnDownload check for null.
     */
    private StancePagerAdapter adapter;
    private View.OnClickListener buttonClickListener;
    /**
     * Working page switch
     */
    private ViewPager pager;
    /**
     * List index, used to calculate new index when random positions are selected
     */
    protected static int current_stance_list_index;
    private ArrayList<StanceModel> stanceList = null; // initialized when the view is created, cleared on destroy
    /**
     * Stance that the toggles, menu, share, note and unlock actions act on; updated by
     * onCreateView, showStance and showRandomPosition.
     */
    private StanceModel currentStance = null;
    /**
     * Chooses the portrait or landscape path throughout; this class initializes it to true and
     * never assigns it afterwards.
     */
    protected boolean portrait = true;
    /**
     * Whether the landscape top bar is slid out; singleTapUp flips it on each call.
     */
    private boolean topBarHidden = false;
    /**
     * Flags describing how this fragment was opened (from the widget, a "by movie" list or a "more..." list)
     */
    private boolean fromWidget;
    /**
     * byMovie makes every stance count as unlocked (image, description, menu items, share);
     * fromMore is only saved and passed on to the note fragment.
     */
    private boolean byMovie, fromMore;
    /**
     * True while autoAdvanceRunnable is scheduled; the play button toggles on it and
     * onPageSelected plays a sound per page while it is set.
     */
    private boolean autoPlaying = false;
    /**
     * Handlers for timed animations
     */
    private Handler animationHandler = new Handler();
    /**
     * soundHandler posts soundRunnable after soundDelay milliseconds, which then plays whatever
     * soundResId holds at that moment.
     */
    private Handler soundHandler = new Handler();
    private int soundResId = R.raw.notificationinfo;
    private int soundDelay = 50;
    /**
     * Wake lock held while the fragment is resumed, released on pause.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * False from the start of a random jump's fade-out until the fade-in ends, so
     * showRandomPosition ignores repeated shakes mid-animation.
     */
    private boolean readyToChange = true;
    /**
     * showingLocked mirrors the buttonSwitcher child and is saved and restored so the panel can be
     * flipped back after recreation; lastLocked records whether the previous stance was locked and
     * is only saved and restored.
     */
    private boolean lastLocked = false;
    private boolean showingLocked = false;
    /**
     * Set when rebuilding from saved state so the first showStance only re-applies the saved panel
     * side instead of recomputing it from the SKU.
     */
    private boolean restoringState = false;
    /**
     * Page layout is same for all images and is fixed
     */
    private LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Layout inflated for this fragment.
     */
    int layoutResId = R.layout.position_activity;
    /**
     * The id of the currently shown position.
     */
    public static int current_position_id;
    /**
     * Advances the pager while auto play is running
     */
    private Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks for the next page; in looping mode the adapter maps any page back into the
            // list, while a non-looping pager is clamped by ViewPager at its last page.
            pager.setCurrentItem(current_stance_list_index + 1);
            // Reschedules itself, so advancing repeats until some path removes the callback (play
            // button, cancelAuto, resetAnimationTimer, onProgressChanged).
            animationHandler.postDelayed(this, autoAdvanceInterval);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup comes from the arguments or saved bundle.
     */
    public KamasutraPositionFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, null);

        Bundle args;
        // Saved state wins over the arguments because it holds the index the user last reached;
        // both use the same keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
        }
        else {
            args = savedInstanceState;

            restoringState = true;
        }

        // Default 0 opens the first stance; the static field is also read by other code paths in
        // this class (runnable, fade listener, random jump).
        current_stance_list_index = args.getInt("stance_list_index", 0);
        Log.d("welrolio", "current_stance_list_index: " + current_stance_list_index);
        // Missing key gives 10, not -1, so a bundle without it is never treated as the
        // today/yesterday subset.
        stanceFilter = args.getInt("stance_filter", 10);
        positionIds = args.getIntArray("positionids");
        byMovie = args.getBoolean("bymovie", false);
        fromMore = args.getBoolean("frommore", false);
        // The key string must match the one written in onSaveInstanceState exactly, or the widget
        // flag is lost on recreation.
        fromWidget = args.getBoolean("com/welrolio/android/widget", false);

        lastLocked = args.getBoolean("last_locked", false);
        showingLocked = args.getBoolean("showing_locked", false);

        // A filter other than -1 with ids: plain sublist of the given positions.
        if (positionIds != null && stanceFilter != -1) {
            stanceList = ResourceManager.getFilteredList(getActivity(), positionIds);
        }
        else if (positionIds != null) {// backup lists for 0/1 cases
            stanceList = ResourceManager.getFilteredList(getActivity(), positionIds);
            stanceList.get(0).setTodays(false);
            stanceList.get(1).setTodays(true);
        }
        else {
            // No ids: use the list already loaded by the list fragment.
            stanceList = KamasutraPositionListFragment.getStanceList();
        }

        // An index past the end, for example a saved index after the list shrank, falls back to
        // the first stance; an empty list is first replaced by the filter-10 list so get(0) has an
        // element.
        if (current_stance_list_index >= stanceList.size()) {
            if (stanceList.isEmpty())
                stanceList = ResourceManager.getFilteredList(getActivity(), 10);
            currentStance = stanceList.get(0);
        }
        else {
            currentStance = stanceList.get(current_stance_list_index);
        }

        // add to recent view
        ResourceManager.addRecentPosition(getActivity(), currentStance.getId());

        // fade and other animation stuff
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_random);
        // Fade-in end is the end of a random jump, so changes are allowed again here.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                readyToChange = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_random);
        // The page switch happens while the pager is faded out: it jumps without scrolling to the
        // index showRandomPosition set, then fades back in, and that jump fires onPageSelected.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pager.setCurrentItem(current_stance_list_index, false);
                pager.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        pager = view.findViewById(R.id.pager);
        // Keeps one page on each side inflated so neighbours are ready when a swipe starts.
        pager.setOffscreenPageLimit(1);// fragment from left, this and to the right (helps animation)

        adapter = new StancePagerAdapter(stanceList);

        // && binds before ||, so looping is turned off for the today/yesterday subset or any
        // single-stance list; a one-stance list would otherwise repeat the same page
        // Integer.MAX_VALUE times.
        if (positionIds != null && stanceFilter == -1 || adapter.getStanceCount() == 1) {// don't use infinite loop
            adapter.setInfiniteLoop(false);
        }

        pager.setAdapter(adapter);

        // shared by the play button, the landscape top bar and the pager
        touchListener = new View.OnTouchListener() {

            // Touch-down coordinates on the pager, kept between the DOWN and UP events to tell
            // taps from swipes.
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // detect touch on play button
                if (v.getId() == R.id.position_activity_landscape_play_animation) {
                    // Acts only on ACTION_UP so a full tap is needed to toggle auto play.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // play sound feedback for button
                        SoundHandler.playSound(getActivity(), R.raw.clickneutral);

                        if (!autoPlaying) {
                            playAnimationButton.setImageResource(R.drawable.pausebutton);
                            // First advance comes after one full interval; singleTapUp(1000) then
                            // slides the top bar with a one second start offset.
                            animationHandler.postDelayed(autoAdvanceRunnable, autoAdvanceInterval);
                            autoPlaying = true;
                            singleTapUp(1000);
                        }
                        else {
                            animationHandler.removeCallbacks(autoAdvanceRunnable);
                            playAnimationButton.setImageResource(R.drawable.playbutton);
                            autoPlaying = false;
                        }
                    }
                }
                else if (v.getId() == R.id.landscape_top_bar) {
                    // Returning true makes the top bar consume its own touches.
                    return true;
                }

                /*
                 * Single tap up only if there was no movement between down and up events
                 */
                if (v.getId() == R.id.pager) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = ev.getX();
                        downY = ev.getY();
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        float upX = ev.getX();
                        float upY = ev.getY();
                        // A tap means less than 20 px of movement on both axes: down at (100,200)
                        // and up at (110,215) toggles the bar, while up at (130,200) is treated as
                        // a swipe.
                        if (Math.abs(upX - downX) < 20 && Math.abs(upY - downY) < 20) {
                            singleTapUp();
                        }
                    }
                }

                // Returning false leaves the event to the view, so the pager still swipes and the
                // play button still gets its normal handling.
                return false;
            }

        };
        buttonClickListener = this::onToggleClick;

        if (portrait) {
            // Portrait shows the status bar again, since landscape setup turns full screen on.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            unlockButton = view.findViewById(R.id.position_unlock_button);
            unlockButton.setOnClickListener(this);

            triedButton = view.findViewById(R.id.position_activity_tried_button);
            favoriteButton = view.findViewById(R.id.position_activity_favorite_button);
            todoButton = view.findViewById(R.id.position_activity_todo_button);

            // The layout's view is cast to ViewSwitcher and stored in the ViewAnimator field; only
            // showNext is used on it.
            buttonSwitcher = (ViewSwitcher) view.findViewById(R.id.buttonSwitcher);

            triedButton.setOnClickListener(buttonClickListener);
            favoriteButton.setOnClickListener(buttonClickListener);
            todoButton.setOnClickListener(buttonClickListener);

            // The getting started dialog is shown once, then the static flag is cleared so later
            // instances skip it.
            if (KamasutraApplication.FIRST_TIME) {
                Dialogs.simpleDialog(getActivity(), R.string.getting_started_dialog_title, R.string.getting_started_dialog_message,
                        R.string.confirm_button).show();
                KamasutraApplication.FIRST_TIME = false;
            }
        }
        else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // show/hide top menu
            landscapeTopBar = view.findViewById(R.id.landscape_top_bar);
            landscapeTopBar.setOnTouchListener(touchListener);

            intervalText = view.findViewById(R.id.animation_interval_text);
            intervalSeekBar = view.findViewById(R.id.seekbar_timer);

            playAnimationButton = view.findViewById(R.id.position_activity_landscape_play_animation);
            playAnimationButton.setOnTouchListener(touchListener);// needed to handle separate touch from pager
            pager.setOnTouchListener(touchListener);

            // Text is set from the slider's layout default first; setProgress below triggers
            // onProgressChanged when the value differs, and the next line sets the interval
            // directly for the case where it does not.
            intervalText.setText(Utils.getAnimationTimeDescriptionIntervalFromSlider(intervalSeekBar.getProgress()));
            intervalText.setTypeface(ResourceManager.getGeorgia(getActivity()));

            // restore the last slider position and its interval
            intervalSeekBar.setOnSeekBarChangeListener(this);
            intervalSeekBar.setProgress(animationIntervalProgress);
            autoAdvanceInterval = Utils.getAnimationTimeIntervalFromSlider(intervalSeekBar.getProgress());
        }

        // Example: 40 stances at index 7 gives base 7 and index 7 + 100 * 40 = 4007, which
        // toStanceIndex maps back to 7 while leaving 4000 pages to the left for backward swipes.
        if (adapter.infiniteLoop) {
            // add a large multiple of list-size to the set
            int base = current_stance_list_index % adapter.getStanceCount();
            current_stance_list_index = base + 100 * adapter.getStanceCount();// large intermediate listsize
        }
        // The listener is attached before setCurrentItem so the initial selection reaches
        // onPageSelected.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(current_stance_list_index);
        // Setting page 0 on a fresh pager changes nothing, so no selection is reported and
        // onPageSelected is called directly; in looping mode the offset index is at least 100 and
        // never hits this case.
        if (current_stance_list_index == 0) {// special case that signals on page selected will not be called
            onPageSelected(current_stance_list_index);
        }

        return view;
    }

    /**
     * Each toggle writes 1 or 0 into the matching flag of currentStance, plays a sound and
     * persists the stance with setChangedPosition; only the tried toggle also posts
     * ProgressChangedEvent. Clicks are ignored when isValid() is false.
     */
    private void onToggleClick(View view) {
        if(!isValid()) {
            return;
        }
        // The click has already flipped the toggle, so isChecked is the new value to store.
        ToggleButton tb = (ToggleButton) view;
        switch (view.getId()) {
            case R.id.position_activity_tried_button:
                if (tb.isChecked()) {
                    currentStance.setDone(1);
                    SoundHandler.playSound(getActivity(), R.raw.clicki);
                }
                else {
                    currentStance.setDone(0);
                    SoundHandler.playSound(getActivity(), R.raw.clickur);
                }
                ResourceManager.setChangedPosition(getActivity(), currentStance);
                // send message
                BusSingleton.getInstance().post(new ProgressChangedEvent());

                break;
            case R.id.position_activity_favorite_button:
                if (tb.isChecked()) {
                    currentStance.setFavorite(1);
                    SoundHandler.playSound(getActivity(), R.raw.clicki);
                }
                else {
                    currentStance.setFavorite(0);
                    SoundHandler.playSound(getActivity(), R.raw.clickur);
                }
                ResourceManager.setChangedPosition(getActivity(), currentStance);
                break;
            case R.id.position_activity_todo_button:
                if (tb.isChecked()) {
                    currentStance.setTodo(1);
                    SoundHandler.playSound(getActivity(), R.raw.clicki);
                }
                else {
                    currentStance.setTodo(0);
                    SoundHandler.playSound(getActivity(), R.raw.clickur);
                }
                ResourceManager.setChangedPosition(getActivity(), currentStance);
                break;
            default:
                break;
        }
    }

    /**
     * Acquire a wake lock so the screen stays on while positions are shown
     */
    private void acquireWakeLock() {
        // The null check keeps a single lock; FULL_WAKE_LOCK keeps the screen on while positions
        // are shown, until onPause releases it.
        PowerManager pm = (PowerManager) getActivity().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "GameActivity:GameLock");
            wakeLock.acquire();
            DebugLog.d("*** Wakelock initiated");
        }
    }

    public boolean hasSku(int skuId) {
        // A SKU counts as available only when it is owned and its content has also been
        // downloaded.
        return ResourceManager.hasSku(getActivity(), skuId) && Downloader.isSKUDownloaded(getActivity(), skuId);
    }

    /**
     * Release wake lock if it has been obtained to free up device
     */
    private void releaseWakeLock() {
        // Releasing only a held lock, then nulling it, lets the next onResume acquire a fresh one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            DebugLog.d("*** Wakelock released");
        }
    }

    /*
     * A sound effect that can be played non-blocking
     */
    public void playDelayedSound(int resId) {
        // The id goes into a shared field, so two calls within soundDelay both play the later
        // sound.
        soundResId = resId;
        soundHandler.postDelayed(soundRunnable, soundDelay);
    }

    public void singleTapUp() {
        singleTapUp(0);
    }

    /**
     * delay is a start offset in milliseconds; in portrait the call does nothing.
     */
    public void singleTapUp(int delay) {
        // on landscape - slide the top bar in or out
        if (!portrait) {
            if (topBarHidden) {
                // Slides from one bar height down back to its place; the opposite branch slides it
                // down by its height. setFillAfter keeps the final offset after the animation
                // ends.
                TranslateAnimation anim = new TranslateAnimation(0, 0, landscapeTopBar.getHeight(), 0);
                anim.setStartOffset(delay);
                anim.setDuration(250);
                anim.setFillAfter(true);

                landscapeTopBar.startAnimation(anim);
                topBarHidden = false;
            }
            else {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, landscapeTopBar.getHeight());
                anim.setStartOffset(delay);
                anim.setDuration(250);
                anim.setFillAfter(true);

                landscapeTopBar.startAnimation(anim);
                topBarHidden = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // position index needs to be saved, and sublist needs to be reconstructed
        DebugLog.d("**** onSaveInstanceState PositionActivity");

        // Same keys that onCreateView reads, so the sublist and index can be rebuilt on
        // recreation.
        state.putInt("stance_list_index", current_stance_list_index);
        state.putInt("stance_filter", stanceFilter);
        state.putIntArray("positionids", positionIds);
        state.putBoolean("frommore", fromMore);
        state.putBoolean("bymovie", byMovie);
        state.putBoolean("com/welrolio/android/widget", fromWidget);

        state.putBoolean("showing_locked", showingLocked);
        state.putBoolean("last_locked", lastLocked);

        super.onSaveInstanceState(state);
    }

    /**
     * Cancels the pending advance and shows the play icon; autoPlaying is left as it is.
     */
    public void resetAnimationTimer() {
        animationHandler.removeCallbacks(autoAdvanceRunnable);
        playAnimationButton.setImageResource(R.drawable.playbutton);
    }

    @Override
    public void shakeAction() {
        // A shake can arrive before onCreateView or after onDestroy has cleared these.
        if (stanceList == null || adapter == null) {
            return;// ignore until list is ready
        }
        int newStanceListIndex = Utils.getRandom(stanceList.size(), current_stance_list_index, true);

        if (adapter.getStanceCount() > 1) {
            // The current page is mapped through toStanceIndex so a looping page like 4007
            // compares as list index 7; drawing repeats until it differs, and the count > 1 guard
            // keeps this from looping forever on a single stance.
            while (newStanceListIndex == adapter.toStanceIndex(current_stance_list_index)) {// make sure a new position is created
                newStanceListIndex = Utils.getRandom(stanceList.size(), current_stance_list_index, true);
            }

            showRandomPosition(newStanceListIndex);
        }
    }

    private Runnable soundRunnable = this::playSoundEffect;

    private void playSoundEffect() {
        // Application context is used because the runnable fires after a delay.
        SoundHandler.playSound(getActivity().getApplicationContext(), soundResId);
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.d("KamasutraPositionActivity onPause()");
        releaseWakeLock();
        // Stopping auto play keeps the runnable from advancing pages while the fragment is paused.
        cancelAuto();

        System.gc();
    }

    public void cancelAuto() {
        animationHandler.removeCallbacks(autoAdvanceRunnable);
        autoPlaying = false;
        // Only landscape has the play button.
        if (!portrait) {
            playAnimationButton.setImageResource(R.drawable.playbutton);
        }
    }

    /**
     * Show a random position with animation
     */
    public void showRandomPosition(int newStanceListIndex) {
        // Ignored while a previous jump is still fading; reset by the fade-in listener.
        if (!readyToChange) {
            return;
        }

        readyToChange = false;

        // In the two-item subset the random index is ignored and the pager just flips between 0
        // and 1; currentStance is updated later by onPageSelected.
        if (positionIds != null && stanceFilter == -1) {// subset of just 2 items - todays and yesterdays
            // just invert
            if (current_stance_list_index == 1) {
                current_stance_list_index = 0;
            }
            else {
                current_stance_list_index = 1;
            }
        }
        else {
            current_stance_list_index = newStanceListIndex;
            // The modulo keeps the lookup inside the list for any index passed in.
            currentStance = stanceList.get(current_stance_list_index % stanceList.size());

            ResourceManager.addRecentPosition(getActivity(), currentStance.getId());

            // also the page index must be adjusted, so create a base similar to current and add
            if (adapter.infiniteLoop) {
                // Same offset as in onCreateView, so the target page sits far from both ends of
                // the looping range.
                int base = current_stance_list_index % adapter.getStanceCount();
                current_stance_list_index = base + 100 * adapter.getStanceCount();// large intermediate listsize
            }
        }

        // The fade-out listener moves the pager to the new index and fades back in.
        pager.startAnimation(fadeOutAnimation);

        SoundHandler.playSound(getActivity().getApplicationContext(), R.raw.random);
    }

    /**
     * Serves stance pages to the pager; in looping mode it reports Integer.MAX_VALUE pages and
     * maps each page number onto the list with a modulo. Each page is inflated fresh and torn down
     * in destroyItem.
     */
    class StancePagerAdapter extends PagerAdapter {
        private ArrayList<StanceModel> stances;
        /**
         * LayoutInflater
         */
        private LayoutInflater inflater;
        private ImageFetcher imageFetcher;
        /**
         * Turned off in onCreateView for single-stance lists and the today/yesterday subset.
         */
        private boolean infiniteLoop = true;

        public StancePagerAdapter(ArrayList<StanceModel> stances) {
            this.stances = stances;
            inflater = getLayoutInflater();
            imageFetcher = new ImageFetcher(getActivity());
        }

        @Override
        public int getCount() {
            if (infiniteLoop) {
                // A page count of Integer.MAX_VALUE means swiping never reaches an end; pages are
                // mapped back by toStanceIndex.
                return Integer.MAX_VALUE;
            }
            else {
                return getStanceCount();
            }
        }

        public int getStanceCount() {
            return stances.size();
        }

        public int toStanceIndex(int index) {
            if (infiniteLoop) {
                // Example: with 40 stances page 4007 maps to 7 and page 4040 to 0.
                return index % stances.size();
            }
            else {
                return index;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int pos) {
            System.gc();

            // bindDescriptions gets the raw page number because getStance maps it itself.
            View itemView = inflater.inflate(R.layout.position_image, null);
            bindDescriptions(pos, itemView);

            pos = toStanceIndex(pos);
            StanceModel stance = stances.get(pos);

            int sku = ResourceManager.getSkuForId(stance.getId());

            // Unlocked or by-movie stances load their image. A locked landscape page replaces the
            // inflated view with the locked layout, dropping the texts just bound, while a locked
            // portrait page keeps the text page showing the unlock message.
            if (hasSku(sku) || byMovie) {// unlocked stances show their image
                ImageView imageView = itemView.findViewById(R.id.position);
                imageFetcher.loadImage(stance, imageView);
            }
            else if (!portrait) {
                itemView = inflater.inflate(R.layout.position_image_locked_landscape, null);

                Button landscapeUnlockButton = itemView.findViewById(R.id.position_unlock_button);
                landscapeUnlockButton.setOnClickListener(KamasutraPositionFragment.this);
            }

            // Every page uses the same match-parent params.
            container.addView(itemView, pageLayoutParams);
            return itemView;
        }

        public void bindDescriptions(int pos, View itemView) {

            LockableScrollView scrollView = itemView.findViewById(R.id.position_text_scrollview);
            // Each page starts scrolled to the top.
            scrollView.fullScroll(View.FOCUS_UP);

            Resources res = KamasutraApplication.getAppContext().getResources();

            TextView titleTextView = itemView.findViewById(R.id.position_activity_title_text);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
                    .getDimensionPixelSize(R.dimen.position_description_title));
            titleTextView.setTextColor(res.getColor(R.color.position_scroll_text));
            titleTextView.setShadowLayer(1, 0, 1, Color.WHITE);
            titleTextView.setTypeface(ResourceManager.getGeorgia(getActivity()));

            TextView descriptionTextView = itemView
                    .findViewById(R.id.position_activity_description_text);
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
                    .getDimensionPixelSize(R.dimen.position_description_content));
            descriptionTextView.setTextColor(res.getColor(R.color.position_scroll_text));
            descriptionTextView.setShadowLayer(1, 0, 1, Color.WHITE);
            descriptionTextView.setTypeface(ResourceManager.getGeorgia(getActivity()));

            Spannable titleText = null;
            Spannable descriptionText = null;

            // locked stances show an unlock message instead of a description
            int sku = ResourceManager.getSkuForId(getStance(pos).getId());

            if (!hasSku(sku) && !byMovie) {
                // load sku name based on pos
                String skuName = getString(ResourceManager.getNameResourceOfSku(sku));
                // The short unlock message needs no scrolling.
                scrollView.setIsScrollable(false);

                String descriptionTemplate = "";
                // Today's and yesterday's stances use different unlock templates, each formatted
                // with the SKU's display name.
                if (getStance(pos).isTodays()) {
                    descriptionTemplate = String
                            .format(getString(R.string.todays_unlock_body), skuName);
                }
                else {
                    descriptionTemplate = String.format(
                            getString(R.string.yesterdays_unlock_body), skuName);
                }

                // The unlock message goes in the title view with bold, centered spans over its
                // full length, and the description stays null.
                titleText = Spannable.Factory.getInstance().newSpannable(descriptionTemplate);
                titleText.setSpan(ResourceManager.getGeorgiaBold(getActivity()), 0,
                        descriptionTemplate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                        descriptionTemplate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else {
                // A note is appended after a blank line below the long description.
                if (getStance(pos).hasNote()) {
                    // add notes section as well
                    titleText = Spannable.Factory.getInstance().newSpannable(getStance(pos).getDescription());
                    descriptionText = Spannable.Factory.getInstance().newSpannable(
                            getStance(pos).getLongDescription() + "\n\n" + getStance(pos).getNote() + "\n");
                }
                else {
                    titleText = Spannable.Factory.getInstance().newSpannable(getStance(pos).getDescription());
                    descriptionText = Spannable.Factory.getInstance().newSpannable(
                            getStance(pos).getLongDescription() + "\n");
                }

                // Bold and centering cover only the short description shown as the title.
                titleText.setSpan(ResourceManager.getGeorgiaBold(getActivity()), 0,
                        getStance(pos).getDescription().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setSpan(
                        new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                        0,
                        getStance(pos).getDescription().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scrollView.setIsScrollable(true);
            }

            // Null descriptionText clears the description view on locked pages.
            descriptionTextView.setText(descriptionText, TextView.BufferType.SPANNABLE);
            titleTextView.setText(titleText, TextView.BufferType.SPANNABLE);
        }

        /*
         * Get the stance shown at the given page index
         */
        public StanceModel getStance(int pos) {
            return stances.get(toStanceIndex(pos));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // Detach first, then free the page's bitmap.
            container.removeView(view);// page no longer needed

            ImageView imageView = view.findViewById(R.id.position);

            // Recycling frees the bitmap right away; a failed cast or a missing drawable is
            // printed and ignored.
            try {
                ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            imageView.setImageDrawable(null);

            System.gc();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are the views themselves, so identity is enough.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved here; the fragment's own bundle restores the index.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so refreshOnDownload
            // can switch newly downloaded stances from locked to unlocked.
            return POSITION_NONE;// dont cache view always re-fetch
        }

        @Override
        public void finishUpdate(View container) {
        }

        public void setInfiniteLoop(boolean loop) {
            infiniteLoop = loop;
        }
    }

    @Override
    public void onClick(View view) {
        // Both the portrait and landscape unlock buttons share this id and route here.
        if (view.getId() == R.id.position_unlock_button) {
            // play sound feedback for button
            SoundHandler.playSound(getActivity(), R.raw.clickneutral);
            unlock();// unlock button must be clicked
        }
    }

    private void showStance(StanceModel stance) {
        showStance(stance, true);
    }

    /**
     * Keeps the button panel in step with the lock state, then in portrait sets the title, toggles
     * and unlock text. Example: moving from a locked to an unlocked stance finds showingLocked
     * true, flips the panel, sets lastLocked true and showingLocked false.
     */
    private void showStance(StanceModel stance, boolean animated) {

        currentStance = stance;

        int stanceSku = ResourceManager.getSkuForId(stance.getId());

        // On restore the panel starts on its default child, so it is flipped once if the saved
        // state had the locked side showing.
        if (restoringState) {// restoring saved state, bring back the locked button panel if it was shown
            if (showingLocked) {
                if (portrait) {
                    buttonSwitcher.showNext();
                }
            }
            restoringState = false;
        }
        else if (!hasSku(stanceSku) && !byMovie) {
            if (!showingLocked) {
                lastLocked = false;
                if (portrait) {
                    buttonSwitcher.showNext();
                }
            }

            showingLocked = true;
        }
        else {
            if (showingLocked) {
                lastLocked = true;
                if (portrait) {
                    buttonSwitcher.showNext();
                }
            }

            showingLocked = false;
        }

        // Landscape has no title, toggles or unlock button to update.
        if (!portrait) {
            return;
        }

        String name = stance.getName();
        // The two-item subset shows today's or yesterday's label instead of the stance name.
        if (positionIds != null && stanceFilter == -1) {// just todays and yesterdays
            if (stance.isTodays())
                name = getString(R.string.today_todays);
            else
                name = getString(R.string.today_yesterdays);
        }
        setTitle(name);

        // set the buttons to the correct state
        if (stance.getDone() == 1) {
            triedButton.setChecked(true);
        }
        else if (stance.getDone() == 0) {
            triedButton.setChecked(false);
        }
        if (stance.getFavorite() == 1) {
            favoriteButton.setChecked(true);
        }
        else if (stance.getFavorite() == 0) {
            favoriteButton.setChecked(false);
        }
        if (stance.getTodo() == 1) {
            todoButton.setChecked(true);
        }
        else if (stance.getTodo() == 0) {
            todoButton.setChecked(false);
        }

        String skuName = getString(ResourceManager.getNameResourceOfSku(stanceSku));
        String unlockText = getString(R.string.todays_unlock_position);
        unlockButton.setText(String.format(unlockText, skuName));

        // Re-runs onPrepareOptionsMenu so the note label and item visibility match the new stance.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        // A widget launch sets Security's last-paused time to 0, once; the flag is cleared so
        // later resumes skip it.
        if (fromWidget) {
            Security.setLastPaused(getActivity(), 0L);
            fromWidget = false;
        }

        super.onResume();

        // A positive CURRENT_LIST_INDEX moves the pager once and is reset to -1. It replaces the
        // index only in non-looping mode and only when below the page count; otherwise the pager
        // is just re-set to the current index.
        int lastChanged = KamasutraApplication.CURRENT_LIST_INDEX;
        if (lastChanged > 0) {
            if (lastChanged < adapter.getCount() && !adapter.infiniteLoop) {
                current_stance_list_index = lastChanged;
            }

            pager.setCurrentItem(current_stance_list_index, false);
            KamasutraApplication.CURRENT_LIST_INDEX = -1;
        }

        DebugLog.d("KamasutraPositionActivity onResume()");

        // Paired with releaseWakeLock in onPause.
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d("*** Position Activity on Destroy!");
        // Drops the list and adapter so later shakes or download events see null and return.
        adapter = null;
        stanceList = null;
        System.gc();
    }

    public void share(StanceModel position, boolean withDescription) {
        FlurryAgent.logEvent(getString(R.string.flurry_position_mail));

        // No sharing image means nothing is shared.
        Uri uri = ResourceManager.getSharingBitmap(getActivity(), position);

        if (uri != null) {

            String subject = getResources().getString(R.string.share_position_title,
                    position.getName());

            String excerpt = getResources().getString(R.string.share_position_title,
                    position.getName());

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, excerpt);
            // Lets the receiving app read the content URI of the image.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // This second setType replaces text/plain, so the intent goes out as an image.
            emailIntent.setType("image/jpg");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // A chooser is always shown, so the user picks the target app.
            Intent chooserIntent = Intent.createChooser(emailIntent, null);

            try {
                startActivity(chooserIntent);
            }
            catch (ActivityNotFoundException ex) {
                // no app available for sharing, ignore
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any slider change stops auto play and shows the play icon. The progress is
        // stored in the static field so the next landscape view restores it.
        intervalText.setText(Utils.getAnimationTimeDescriptionIntervalFromSlider(intervalSeekBar.getProgress()));
        // The interval comes from the slider position; the progress is also kept in the static
        // field.
        autoAdvanceInterval = Utils.getAnimationTimeIntervalFromSlider(intervalSeekBar.getProgress());
        animationIntervalProgress = intervalSeekBar.getProgress();

        playAnimationButton.setImageResource(R.drawable.playbutton);
        animationHandler.removeCallbacks(autoAdvanceRunnable);
        autoPlaying = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do here
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do here
    }

    /*
     * Action bar items are only shown in portrait
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Portrait only, so landscape has no action bar items.
        if (portrait) {
            inflater.inflate(R.menu.menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        /**
         * Enable/disable items based on current position
         * Show/hide menu items based on pricing SKU
         */
        if (portrait && currentStance != null) {
            // check if current item has note - if so label must switch from
            // "Add note" to "Edit note"
            if (currentStance.hasNote()) {
                // Item 1 is assumed to be the note item, so the order in R.menu.menu must keep it
                // second.
                menu.getItem(1).setTitle(R.string.note_edit);
            }
            else {
                menu.getItem(1).setTitle(R.string.note_add);
            }

            // Locked stances hide playlist and note actions unless opened by movie.
            if (!hasSku(ResourceManager.getSkuForId(currentStance.getId())) && !byMovie) {
                menu.findItem(R.id.playlist).setVisible(false);
                menu.findItem(R.id.note).setVisible(false);
            }
            else {
                menu.findItem(R.id.playlist).setVisible(true);
                menu.findItem(R.id.note).setVisible(true);
            }

            // Tablets never show the slideshow item.
            if (Utils.isTablet(getActivity())) {
                menu.findItem(R.id.slideshow).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items so only those play the tap sound.
        boolean soundHandled = true;
        // Needs currentStance set, which onCreateView does before any menu exists.
        int currentSku = ResourceManager.getSkuForId(currentStance.getId());

        switch (item.getItemId()) {

            case R.id.share:
                // Sharing is only allowed for unlocked or by-movie stances.
                if (hasSku(currentSku) || byMovie) {// must be paid
                    share(currentStance, false);
                }
                break;

            case R.id.note:
                // show screen to add note
                Bundle args = new Bundle();

                // The note fragment gets the stance id and the current menu title, Add or Edit.
                args.putBoolean("frommore", fromMore);
                args.putInt("stanceId", currentStance.getId());
                args.putString("title", (String) item.getTitle());

                showContentFragment(new KamasutraAddNoteFragment(), args, true, "addnote");
                break;
            case R.id.playlist:
                showPlaylistDialog();
                break;
            case R.id.slideshow:
                // Generate full screen slideshow with currently available list
                args = getArguments();
                args.putInt("stance_list_index", current_stance_list_index);
                getKamasutraActivity().getSupportActionBar().hide();
                showContentFragment(new KamasutraSlideshowFragment(), args);
                break;
            default:
                soundHandled = false;
                break;
        }

        if (soundHandled) {
            SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
        }

        // Always ends with the base class's default handling.
        return super.onOptionsItemSelectedDefault(item);
    }

    /**
     * Multi-choice dialog listing every playlist, pre-checked where it already holds the current
     * stance; OK applies the checks and the negative button creates a new playlist.
     */
    protected void showPlaylistDialog() {
        ArrayList<PlaylistEntry> playlists = PlaylistHelper
                .getPlaylists(getActivity().getApplicationContext());
        final ArrayList<String> names = new ArrayList<String>(playlists.size() + 1);
        final boolean[] checked = new boolean[playlists.size()];

        for (PlaylistEntry entry : playlists) {
            // names.size() is read before add, so checked[i] lines up with names[i]; ids are
            // stored in playlists as strings.
            checked[names.size()] = entry.getPositionIds().contains(currentStance.getId() + "");
            names.add(entry.getName());
        }

        // convert to string array
        final String[] nameArray = names.toArray(new String[names.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.position_playlist);
        builder.setMultiChoiceItems(nameArray, checked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Keeps the array in step with the boxes so OK sees the final choices.
                checked[which] = isChecked;
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every playlist is written: checked ones get the stance added, unchecked ones get
                // it removed.
                for (int i = 0; i < nameArray.length; i++) {
                    if (checked[i]) {
                        addToPlaylist(nameArray[i]);
                    }
                    else {
                        removeFromPlaylist(nameArray[i]);
                    }
                }
            }
        });

        // The negative button is used as "new playlist" and opens a name prompt.
        builder.setNegativeButton(R.string.new_playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(R.string.playlist_name_of);

                // Set an EditText view to get user input
                final EditText input = new EditText(getActivity());
                alert.setView(input);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();

                        // A blank name closes the prompt without creating anything or reopening
                        // the list.
                        if (value.trim().length() == 0) {// no name entered
                            return;
                        }
                        // add playlist and item
                        PlaylistEntry entry = new PlaylistEntry(value);
                        entry.addPosition(currentStance.getId() + "");

                        // A false result means a playlist with that name exists, reported with a
                        // toast.
                        if (!PlaylistHelper.addPlaylist(getActivity(), entry)) {// already exists
                            Toast.makeText(getActivity(),
                                    getString(R.string.playlist_already_exists, value),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // hide keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        // launch dialog again
                        showPlaylistDialog();
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, null);
                alert.show();
            }
        });
        AlertDialog checklistDialog = builder.create();
        checklistDialog.show();
    }

    private void addToPlaylist(String playlistName) {
        // Looks the playlist up by name, changes it and saves it back.
        PlaylistEntry entry = PlaylistHelper.getPlaylist(
                getActivity().getApplicationContext(), playlistName);
        entry.addPosition(currentStance.getId() + "");
        PlaylistHelper.savePlaylist(getActivity().getApplicationContext(), entry);
    }

    private void removeFromPlaylist(String playlistName) {
        PlaylistEntry entry = PlaylistHelper.getPlaylist(
                getActivity().getApplicationContext(), playlistName);
        entry.removePosition(currentStance.getId() + "");
        PlaylistHelper.savePlaylist(getActivity().getApplicationContext(), entry);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Get active stance based on current list position
     */
    @Override
    public void onPageSelected(int position) {
        System.gc();

        // Stores the raw page number; the adapter maps it to the list.
        current_stance_list_index = position;
        showStance(adapter.getStance(position));

        // While landscape auto play runs, each new page plays the sound.
        if (!portrait) {// play the sound while auto play is running in landscape
            if (autoPlaying) {
                playSoundEffect();
            }
        }

        // Static so other classes can read the id of the stance on screen.
        current_position_id = currentStance.getId();

        // tells every other fragment that they should update data
        BusSingleton.getInstance().post(new StanceChangedEvent());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onUnlockClick(View view) {
        // Same action as the unlock buttons.
        unlock();
    }

    public void unlock() {
        // Open purchase
        int sku = ResourceManager.getSkuForId(currentStance.getId());

        Bundle args = new Bundle();
        args.putInt("sku", sku);
        args.putString("skuname", ResourceManager.getSKUName(sku));
        showContentFragment(new KamasutraLoveStoreFragment(), args, true);
    }

    @Subscribe
    public void downloadComplete(DownloadCompleteEvent event) {
        // Otto delivers on the posting thread, so the refresh is moved to the UI thread.
        getActivity().runOnUiThread(this::refreshOnDownload);
    }

    private void refreshOnDownload() {
        // Only the today/yesterday subset is refreshed; notifyDataSetChanged rebuilds its pages
        // and the menu is re-prepared.
        if (adapter != null && isTodays()) {
            adapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
        Log.d("welrolio", "downloadComplete");
    }

    protected boolean isTodays() {
        // Same test used elsewhere for the two-item subset: ids given and filter -1.
        return positionIds != null && stanceFilter == -1;
    }

}
