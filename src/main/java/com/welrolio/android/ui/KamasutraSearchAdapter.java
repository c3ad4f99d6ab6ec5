/*
 * Base for list adapters that must also filter their rows, so that search views can narrow the
 * results.
 */
package com.welrolio.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Minimal abstract base adapter that also provides a filter.
 */
public abstract class KamasutraSearchAdapter extends BaseAdapter implements Filterable {

	/**
	 * Redeclaring BaseAdapter's methods as abstract, together with getFilter, forces each concrete
	 * subclass to supply rows, ids, views and a filter.
	 */
	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public abstract Filter getFilter();

}
