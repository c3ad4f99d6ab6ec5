/*
 * Supplies idea data to BaseDetailFragment: ideas are loaded by ids or by filter, and
 * IdeasPagerAdapter renders them. A shake scrolls to a random card in the shown list. On tablets,
 * a spinner in the options menu filters the cards by tried state, always starting from the full
 * list loaded in onCreateView.
 */
package com.welrolio.android.ui.fragment.ideas;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.welrolio.android.R;
import com.welrolio.android.data.BaseModel;
import com.welrolio.android.data.IdeaModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;

public class IdeaDetailFragment extends BaseDetailFragment implements
        AdapterView.OnItemSelectedListener {


    private boolean filterActive;
    /**
     * Spinner position, kept so a recreated menu restores the same choice.
     */
    private int selectedFilter=0;

    public IdeaDetailFragment() {

    }

    @Override
    protected ArrayList<? extends BaseModel> getListWithIds() {
        return ResourceManager.getIdeasListWithIds(getActivity(), ids);
    }

    @Override
    protected ArrayList<? extends BaseModel> getFilteredList() {
        return ResourceManager.getFilteredIdeasList(getActivity(), filter);
    }

    @Override
    protected BaseModelPagerAdapter createAdapter(
            ArrayList<? extends BaseModel> models) {
        return new IdeasPagerAdapter(getActivity(), models);
    }

    @Override
    public void shakeAction() {
        SoundHandler.playSound(getActivity(), R.raw.random);

        // Picks from adapter.models, so after a spinner filter a shake only lands on cards
        // currently shown.
        int index = ResourceManager.getRandomIndex(adapter.models,
                pager.getFirstVisiblePosition());

        pager.smoothScrollToPosition(index);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        boolean isTablet = Utils.isTablet(getActivity());

        if(isTablet) {
            inflater.inflate(R.menu.ideas, menu);

            MenuItem stateItem = menu.findItem(R.id.state);
            View stateView = stateItem.getActionView();

            Spinner stateSpinner = stateView.findViewById(R.id.spinner);
            // Restored before the listener is attached.
            stateSpinner.setSelection(selectedFilter);
            stateSpinner.setOnItemSelectedListener(this);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Positions: 0 shows all, 1 shows untried (getTried is 0), 2 shows tried (getTried is 1).
        selectedFilter = position;

        if(position == 0) {
            // Each choice rebuilds from models, not from the adapter's current items, so switching
            // filters never compounds.
            adapter.setItems(models);
            filterActive = false;
        }
        else if(position == 2)
        {
            ArrayList<IdeaModel> filteredModels =  new ArrayList<>();
            for(BaseModel model : models)
            {
                if( model.getTried() == 1) {
                    // The cast fits the IdeaModel list; a model of another type would throw
                    // ClassCastException.
                    filteredModels.add((IdeaModel) model);
                }
            }
            adapter.setItems(filteredModels);
            filterActive = true;
        }
        else if(position == 1)
        {
            ArrayList<IdeaModel> filteredModels =  new ArrayList<>();
            for(BaseModel model : models)
            {
                if( model.getTried() == 0) {
                    filteredModels.add((IdeaModel) model);
                }
            }
            adapter.setItems(filteredModels);
            filterActive = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
