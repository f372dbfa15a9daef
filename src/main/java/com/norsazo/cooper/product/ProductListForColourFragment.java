/*
 * Shows one paint colour above a product list for that colour. newInstance stores only the colour
 * id in the arguments, and onCreate reads it back. onViewCreated looks the colour up in the
 * injected repository, draws it in the PaintColourView with the data localization, and embeds a
 * ProductListFragment for the same colour as a child. Menu creation is passed on to that child.
 */
package com.norsazo.cooper.product;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.views.PaintColourView;

import javax.inject.Inject;

public class ProductListForColourFragment extends BaseFragment {
    
    @Inject ColourDataRepository colourRepository;
    @Inject DataLocalization dataLocalization;
    
    private ProductListFragment productListFragment;
    
    /**
     * Stays 0 when there are no arguments, and becomes -1 when the arguments lack the colour id.
     */
    private int colourId;
    
    @Override
    public String getTitle() {
        return getString(R.string.title_activity_product_list);
    }
    
    /**
     * selectedColour must not be null, since its id is read here.
     */
    public static ProductListForColourFragment newInstance(final Colour selectedColour, final String headerString) {
        ProductListForColourFragment fragment = new ProductListForColourFragment();
        Bundle args = new Bundle();
        args.putInt("com.norsazo.cooper.COLOUR_ID", selectedColour.getId());
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Get arguments from fragment
        Bundle arguments = getArguments();
        if (arguments != null) {
            colourId = arguments.getInt("com.norsazo.cooper.COLOUR_ID", -1);
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list_for_colour, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        PaintColourView paintColourView = (PaintColourView) view.findViewById(R.id.paintColourView);
        Colour colour = colourRepository.getColourWithId(colourId);
        paintColourView.setColour(dataLocalization, colour);
        
        // Add the product list as a child fragment unless it already exists
        FragmentManager childManager = getChildFragmentManager();
        productListFragment = (ProductListFragment) childManager.findFragmentById(R.id.product_list_frame);
        // The child fragment manager restores an existing child after recreation, so a new one is
        // added only the first time. Adding it again would put a second list in the frame.
        if (productListFragment == null) {
            // Passing null as the header string means the child list gets no header view.
            productListFragment = ProductListFragment.newInstance(colour, null);
            childManager.beginTransaction().add(R.id.product_list_frame, productListFragment).commit();
        }
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // productListFragment is set only in onViewCreated, so before that nothing is forwarded.
        if (productListFragment != null) productListFragment.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }
}
