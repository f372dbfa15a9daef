/*
 * Hosts a SurfaceProductGridAdapter in a sticky-header grid and forwards user actions. Tapping a
 * cell logs an analytics event and opens the product's details without colour or save buttons. The
 * name and surface-id setters pass straight through to the adapter. The adapter must be supplied
 * through newInstance or setAdapter before the view is created or any setter is called, because
 * those paths use it directly.
 */
package com.norsazo.cooper.project.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductGridAdapter;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import javax.inject.Inject;

/**
 * Shows the products found by filtering surfaces with questions and answers in a grid.
 */
public class SurfaceProductGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Inject
    ColourDataRepository colourRepo;

    @Inject
    ProductRepository productRepo;

    private StickyGridHeadersGridView gridView;

    private SurfaceProductGridAdapter adapter;

    public SurfaceProductGridFragment() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_filters_dialog_surface_grid);
    }

    /**
     * Creates the fragment with the adapter already attached, so onViewCreated can install it on
     * the grid.
     */
    public static SurfaceProductGridFragment newInstance(SurfaceProductGridAdapter adapter) {
        SurfaceProductGridFragment instance = new SurfaceProductGridFragment();
        instance.setAdapter(adapter);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        final View rootView = li.inflate(R.layout.fragment_surfaces_product_grid, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(getAdapter());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        hideBaseMenuItems(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked position is used directly as an index into the adapter's items.
        Product product = this.getAdapter().getItem(i);
        getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "Product", Analytics.getLabelForProduct(product, null));
        listener.transitionToFragment(ProductDetailsFragment.newInstanceWithoutColourAndSaveButtons(product.getProductCode()));
    }

    private ProductGridAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(SurfaceProductGridAdapter adapter) {
        this.adapter = adapter;
    }

    //Sets the name for a new surface
    public void setName(String name) {
        adapter.setName(name);
        adapter.setEditingSurface(null);
    }

    public void dismiss() {
        // Hands control back to the hosting listener to finish this fragment.
        listener.onFragmentFinished();
    }

    /**
     * Order matters: setName resets the editing id to null, and the given id is applied only
     * afterwards; swapping the calls would lose the id.
     */
    public void setNameAndId(String name, Long surfaceId) {
        setName(name);
        adapter.setEditingSurface(surfaceId);
    }

    @Override
    public String getAnalyticsName() {
        return "SurfaceFilterGrid";
    }
}
