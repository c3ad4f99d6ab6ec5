/*
 * Shows every movie as a list row and opens the positions behind a chosen movie. Each resume
 * builds Movie objects for indexes 0 through Movie.numberOfMovies, sorts them and gives them to a
 * fresh MovieAdapter, with header and footer views around the list. Tapping a row whose package is
 * not purchased shows an unlock dialog leading to the store fragment; a purchased, enabled movie
 * opens the position list with its position sequence. A download-complete event redraws rows on
 * the UI thread, and the adapter's Filter narrows rows by title against the fragment's full sorted
 * list.
 */
package com.welrolio.android.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.Movie;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.KamasutraSearchAdapter;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.DownloadCompleteEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class KamasutraByMovieFragment extends KamasutraFragment {

    private ListView movieList;
    private MovieAdapter adapter;
    private ArrayList<Movie> movies = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = inflater.inflate(R.layout.bymovie_list, null);

        movieList = view.findViewById(android.R.id.list);
        movieList.setOnItemClickListener(this);

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View position_list_header = li.inflate(R.layout.position_list_header, null, false);
        View position_list_footer = li.inflate(R.layout.position_list_footer, null, false);
        // The empty view lives inside the header, so it appears in the header slot when the
        // adapter has no rows.
        View emptyView = position_list_header.findViewById(R.id.empty);
        TextView positionNameTV = emptyView.findViewById(R.id.list_item_position_name);
        positionNameTV.setTypeface(ResourceManager.getGeorgia(getActivity()));

        // Added before the adapter is set in loadMovies; the ListView then wraps the adapter, and
        // click positions count this header as position 0.
        movieList.addHeaderView(position_list_header, null, false);
        movieList.addFooterView(position_list_footer, null, false);
        movieList.setEmptyView(emptyView);

        setTitle(R.string.moregrid_bymovie);
        return view;
    }

    private void loadMovies() {
        // Build the list of movies and sort it
        ArrayList<Movie> allMovies = new ArrayList<>();

        // The bound is inclusive, so numberOfMovies 3 yields ids 0 to 3, four movies.
        for (int i = 0; i <= Movie.numberOfMovies; i++) {
            allMovies.add(new Movie(i, getActivity()));
        }
        // Sorting movies
        Collections.sort(allMovies);
        // Kept as the filter's source; filtering replaces only the adapter's list, so each new
        // search starts from all movies.
        movies = allMovies;

        adapter = new MovieAdapter(getActivity(), allMovies);

        movieList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, creating new Movie objects and a new adapter, so state read by
        // the Movie constructor is current.
        loadMovies();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // The adapter's getItem subtracts one for the header, so the first movie row at position 1
        // gives movies.get(0).
        Movie m = (Movie) adapter.getItem(position);

        // An unpurchased movie always gets the dialog whether enabled or not; a purchased but
        // disabled movie does nothing.
        if (!m.isSkuPurchased())
            showPurchaseDialog(m.getSKUName(), m.getTitle(), m.getSkuTitle());
        else if (m.isEnabled()) {
            Bundle b = new Bundle();
            // The list fragment gets the movie's own position order, with numbering and flags
            // marking it as a movie list opened from the more menu.
            b.putIntArray("positionids", m.getPositionSequence());
            b.putString("title", m.getTitle());
            b.putBoolean("numbering", true);
            b.putBoolean("bymovie", true);
            b.putBoolean("frommore", true);
            showMenuFragment(new KamasutraPositionListFragment(), b);
        }
    }

    public void showPurchaseDialog(String sku, String movie, String skuTitle) {
        new AlertDialog.Builder(getActivity()).setIcon(null).setMessage(String.format(getString(R.string.movie_unlock_body, movie, skuTitle)))
                .setPositiveButton(R.string.unlock, (dialog, id) -> openStore(sku, dialog, id))
                .setNegativeButton(R.string.cancel_button, KamasutraByMovieFragment::cancelDialog).create().show();
    }

    /**
     * Passes the sku under both keys, as the mood search does.
     */
    private void openStore(String sku, DialogInterface dialog, int id) {
        Bundle b = new Bundle();
        b.putString("sku", sku);
        b.putString("skuname", sku);
        showMenuFragment(new KamasutraLoveStoreFragment(), b);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    // Send movie request via email intent
    public void onEmailClick(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        // Spaces are written as %20 because the text goes straight into the mailto URI.
        String title = "My%20movie%20suggestion";
        String body = "English%20movie%20title:\n";

        emailIntent.setData(Uri.parse("mailto:suggestions@mail.example?subject=" + title + "&body=" + body));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.moregrid_bymovie)));
    }

    protected KamasutraSearchAdapter getAdapter() {
        return adapter;
    }

    //download completed
    @Subscribe public void downloadComplete(DownloadCompleteEvent downloadCompleteEvent) {
        // The event may arrive off the main thread, so the redraw is posted to the UI thread.
        getActivity().runOnUiThread(this::refreshList);
    }

    private void refreshList() {
        // update current listview through the adapter
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    class MovieAdapter extends KamasutraSearchAdapter {

        /**
         * Starts as the same list as the fragment's movies; the filter swaps in a new list here
         * only.
         */
        private ArrayList<Movie> movies;
        private LayoutInflater inflater;

        public MovieAdapter(Context context, ArrayList<Movie> movies) {
            this.movies = movies;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return movies.size();
        }

        @Override
        public int getViewTypeCount() {
            // Four types: first row, last row, lone row and middle rows; getView inflates the same
            // layout for each, so types only group recycled views.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Offsets the header: onItemClick passes ListView positions, where the header is 0.
            return movies.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A single movie is both first and last, so it gets its own type before the other
            // checks.
            if (movies.size() == 1)
                return 2;
            if (position == 0)
                return 0;
            else if (position == movies.size() - 1)
                return 1;
            else
                return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.bymovie_list_item, null);
            } else
                view = convertView;
            // No offset here because the ListView wrapper passes positions relative to this
            // adapter.
            Movie m = movies.get(position);

            TextView position_name_textview = view.findViewById(R.id.list_item_position_name);
            TextView position_percentage_textview = view.findViewById(R.id.list_item_position_percentage);

            ImageView position_icon_imageview = view.findViewById(R.id.list_item_position_icon);

            // setting current movie title
            position_name_textview.setText(m.getTitle());

            position_percentage_textview.setVisibility(View.VISIBLE);
            position_percentage_textview.setText(m.getYear());

            // setting current movie icon
            position_icon_imageview.setImageResource(m.getDrawable());

            // adding Georgia font to be used across the interface
            position_name_textview.setTypeface(ResourceManager.getGeorgia(getActivity()));

            position_percentage_textview.setTypeface(ResourceManager.getGeorgia(getActivity()));
            position_percentage_textview.setShadowLayer(0, 0, 0, Color.WHITE);

            // Recycled rows may come from either state, so both branches set alpha, enabled and
            // shadow; disabled rows drop to 0.25 alpha with no shadow.
            if (!m.isEnabled()) {
                position_icon_imageview.setAlpha(0.25f);
                position_name_textview.setEnabled(false);
                position_name_textview.setShadowLayer(0, 0, 0, Color.WHITE);
                position_percentage_textview.setEnabled(false);
                position_percentage_textview.setShadowLayer(0, 0, 0, Color.WHITE);
            } else {
                position_icon_imageview.setAlpha(1f);
                position_name_textview.setEnabled(true);
                position_name_textview.setShadowLayer(1, 0, 1, Color.WHITE);
                position_percentage_textview.setEnabled(true);
                position_percentage_textview.setShadowLayer(1, 0, 1, Color.WHITE);
            }

            return view;
        }

        private ArrayList<Movie> filterMovies(CharSequence constraint) {
            ArrayList<Movie> filteredMovies = new ArrayList<>();

            // filter over the full movie list of the fragment
            for (Movie m : KamasutraByMovieFragment.this.movies) {
                // Case-insensitive substring match, so an empty constraint keeps every movie.
                if (m.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filteredMovies.add(m);
                }
            }
            return filteredMovies;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replace the adapter's list with the filtered results

                    if (results.values == null)
                        movies = new ArrayList<>();
                    else
                        movies = (ArrayList<Movie>) results.values;

                    // Redraws through the fragment's current adapter field, which is this adapter
                    // unless loadMovies has since replaced it.
                    getAdapter().notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The search happens here

                    ArrayList<Movie> filtered = filterMovies(constraint);

                    FilterResults filteredResults = new FilterResults();
                    filteredResults.values = filtered;

                    return filteredResults;
                }
            };
        }
    }
}
