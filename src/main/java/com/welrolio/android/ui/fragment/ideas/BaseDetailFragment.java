package com.welrolio.android.ui.fragment.ideas;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welrolio.android.R;
import com.welrolio.android.data.BaseModel;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;

/**
 * Base for the detail grids. Subclasses supply the list and the adapter, while this class reads
 * the arguments and positions the grid.
 */
public abstract class BaseDetailFragment extends KamasutraFragment {

    public static final String FILTER_KEY = "filter";
    public static final String IDS_KEY = "ids";
    public static final String INDEX_KEY = "index";
    public static final String TITLE_KEY = "title";

    protected GridView pager;
    protected BaseModelPagerAdapter adapter;
    int index;
    ArrayList<? extends BaseModel> models;
    protected ArrayList<Integer> ids;
    protected int filter;
    private String title;

    public BaseDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; they are not checked for null. Missing keys default to
        // index 0 and filter -1.
        Bundle args = getArguments();

        this.index = args.getInt(INDEX_KEY, 0);
        this.ids = args.getIntegerArrayList(IDS_KEY);
        this.filter = args.getInt(FILTER_KEY, -1);
        this.title = args.getString(TITLE_KEY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_base, null);
        pager = view.findViewById(R.id.pager);

        // Filter -1 means the models come from the id list instead.
        if (filter != -1) {
            models = getFilteredList();
        } else {
            models = getListWithIds();
        }

        adapter = createAdapter(models);

        if (Utils.isTablet(getActivity())) {
            Utils.isPortrait(getActivity());
        }

        pager.setAdapter(adapter);

        // Index 1 returns false from smoothScrollTo, so the grid stays where it is.
        smoothScrollTo(index, false);
        setTitle(title);

        return view;
    }

    protected abstract ArrayList<? extends BaseModel> getListWithIds();

    protected abstract ArrayList<? extends BaseModel> getFilteredList();

    protected abstract BaseModelPagerAdapter createAdapter(
            ArrayList<? extends BaseModel> models);

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until the first onCreateView. Refreshing on resume shows changes
        // made on other screens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false for -1, and for 1 when not loading. With onLoad it scrolls smoothly. Otherwise
     * it jumps: at or before the first visible item, or before the grid has laid out any item (as
     * from onCreateView), it selects newPos. At or past the last visible
     * item it moves the first visible item forward by the overshoot, e.g. first 4, last 9, newPos
     * 12 gives 7. Positions strictly between those change nothing but still return true.
     */
    public boolean smoothScrollTo(int newPos, boolean onLoad) {
        if (newPos != -1) {
            Log.d("welrolio", "smoothScrollTo " + newPos);
            if (newPos == 1 && !onLoad) {
                return false;
            } else {
                if (onLoad) {
                    pager.smoothScrollToPosition(newPos);
                } else {
                    if (newPos <= pager.getFirstVisiblePosition() || pager.getChildCount() == 0) {
                        pager.setSelection(newPos);
                    } else if (newPos >= pager.getLastVisiblePosition()) {
                        pager.setSelection(pager.getFirstVisiblePosition() + (newPos - pager.getLastVisiblePosition()));
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

}
