// Replacement for CommonsWare's cwac-merge MergeAdapter, which no registry here serves, written from
// the app's calls: one list adapter that shows, in the order they were added, single views and the
// rows of other adapters.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** Each piece is either a ListAdapter or a single View. */
    private final List<Object> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    private static int sizeOf(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /** The piece holding a merged position, and the position inside it, or null. */
    private Object[] locate(int position) {
        for (Object piece : pieces) {
            int size = sizeOf(piece);
            if (position < size) {
                return new Object[]{piece, position};
            }
            position -= size;
        }
        return null;
    }

    /** The adapter that holds the given position, or null where a single view stands. */
    public ListAdapter getAdapter(int position) {
        Object[] at = locate(position);
        return at != null && at[0] instanceof ListAdapter ? (ListAdapter) at[0] : null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object[] at = locate(position);
        if (at == null) {
            return null;
        }
        return at[0] instanceof ListAdapter ? ((ListAdapter) at[0]).getItem((Integer) at[1]) : at[0];
    }

    @Override
    public long getItemId(int position) {
        Object[] at = locate(position);
        return at != null && at[0] instanceof ListAdapter
                ? ((ListAdapter) at[0]).getItemId((Integer) at[1]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] at = locate(position);
        return at[0] instanceof ListAdapter
                ? ((ListAdapter) at[0]).getView((Integer) at[1], convertView, parent) : (View) at[0];
    }

    /** Single views get a type of their own each, after the types of all adapters. */
    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Object piece : pieces) {
            types += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Object piece : pieces) {
            int size = sizeOf(piece);
            if (position < size) {
                if (piece instanceof ListAdapter) {
                    int type = ((ListAdapter) piece).getItemViewType(position);
                    return type < 0 ? type : base + type;
                }
                return base;
            }
            position -= size;
            base += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object[] at = locate(position);
        return at != null && (!(at[0] instanceof ListAdapter) || ((ListAdapter) at[0]).isEnabled((Integer) at[1]));
    }
}
