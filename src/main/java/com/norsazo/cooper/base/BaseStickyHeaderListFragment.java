package com.norsazo.cooper.base;

import android.view.View;
import android.widget.AdapterView;

import com.norsazo.cooper.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A {@link BaseFragment} showing a list with sticky section headers. The subclass's layout must
 * hold a StickyListHeadersListView with the id {@code R.id.list}; the subclass handles its item
 * clicks.
 */
public abstract class BaseStickyHeaderListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * The list of the current view, or null when there is no view.
     */
    public StickyListHeadersListView getListView() {
        View view = getView();
        // Throws ClassCastException if R.id.list is another kind of view. The subclass must also
        // register itself as the list's click listener, since nothing here does.
        return view == null ? null : (StickyListHeadersListView) view.findViewById(R.id.list);
    }
}
