package com.norsazo.cooper.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norsazo.cooper.R;

/**
 * A {@link BaseFragment} showing a grid, in the manner of ListFragment. The subclass's layout
 * must hold a GridView with the id {@code R.id.gridView}.
 */
public abstract class BaseGridFragment extends BaseFragment {

    private ListAdapter adapter;

    /**
     * The grid of the current view, or null when there is no view.
     */
    public GridView getGridView() {
        View view = getView();
        // Throws ClassCastException if R.id.gridView in the layout is not a GridView.
        return view == null ? null : (GridView) view.findViewById(R.id.gridView);
    }

    /**
     * Sets the grid's adapter; it is kept and applied again when the view is recreated.
     */
    public void setAdapter(ListAdapter adapter) {
        // The adapter is stored even when there is no view yet; onViewCreated applies it to each
        // new view.
        this.adapter = adapter;
        GridView gridView = getGridView();
        if (gridView != null)
            gridView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView already returns the new view here. A layout without R.id.gridView makes the next
        // line throw NullPointerException.
        final GridView gridView = getGridView();
        // May be null when setAdapter has not been called yet; the grid stays empty until it is.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(gridView, view, position, id);
            }
        });
    }

    /**
     * Called when an item of the grid is clicked.
     */
    public void onGridItemClick(GridView gridView, View view, int position, long id) {
    }
}
