/*
 * Shows the products behind a list of painting systems in a grid, giving each cell an expandable
 * description and an include-in-specification button. displayFilteredProducts maps each painting
 * system to its product id and keeps both lists in step. The setters store the surface name, the
 * id of the surface being edited and the chosen path. A button click reads all of this at click
 * time and builds or reloads a Surface, which goes to the listener. displayFilteredProducts must
 * therefore run before any click, and the name and id should be set before one.
 */
package com.norsazo.cooper.project.overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.ProductMappingRepository;
import com.norsazo.cooper.product.ProductGridAdapter;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Custom product grid adapter.
 */
public class SurfaceProductGridAdapter extends ProductGridAdapter {

    private SurfaceProductListener surfaceListener;
    private String name;
    private Long surfaceId;
    /**
     * Kept only so a click can serialize it onto the surface; null means no path is written.
     */
    private Queue<SurfaceFilterDialogFragment.QuestionAndAnswer> surfacePath;
    /**
     * Parallel to cachedProductIds: the entry at index i is the painting system whose product id
     * is at index i there.
     */
    private List<String> cachedPaintSystemIds;
    private List<String> cachedProductIds;

    @Override
    protected Set<Product.Attribute> getRequiredAttributes() {
        return Sets.newHashSet(
                Product.Attribute.PRODUCT_NAME,
                Product.Attribute.SMALL_PACKSHOT_URL,
                Product.Attribute.MEDIUM_PACKSHOT_URL,
                Product.Attribute.LARGE_PACKSHOT_URL,
                Product.Attribute.PRODUCT_DESCRIPTION);
    }

     SurfaceItemsRepository surfaceItemsRepository;

     ProductMappingRepository productMappingRepo;


    public SurfaceProductGridAdapter(Context context, ProductRepository productRepository, String tradeAreaId, SurfaceProductListener listener, SurfaceItemsRepository surfaceItemsRepository, ProductMappingRepository productMappingRepository) {
        super(context, productRepository, tradeAreaId);
        surfaceListener = listener;
        this.surfaceItemsRepository = surfaceItemsRepository;
        this.productMappingRepo = productMappingRepository;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final Product product = getItem(position);
        // A recycled row is reused as is; only a new row is inflated from the surface-specific
        // layout.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            rowView = inflater.inflate(R.layout.grid_surfaces_product_item, parent, false);
        }
        // Runs after inflation so the base adapter fills in this layout's views before the
        // surface-specific parts are wired up.
        super.getView(position, rowView, parent);

        final ExpandableTextView description = (ExpandableTextView) rowView.findViewById(R.id.product_description);
        final TextView moreView = (TextView) rowView.findViewById(R.id.label_toggle_more);
        // Listeners are replaced on every bind, so a recycled row never keeps callbacks that point
        // at the product it showed before.
        description.setOnChangeListener(new ExpandableTextView.OnExpandedChangeListener() {
            @Override
            public void onExpanded() {
                moreView.setText(R.string.toggle_show_less);
            }

            @Override
            public void onContracted() {
                moreView.setText(R.string.toggle_show_more);
            }

            @Override
            public void onShouldBeTrimmedChanged(boolean shouldBeTrimmed) {
                // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does not
                // shift when trimming changes.
                moreView.setVisibility(shouldBeTrimmed ? View.VISIBLE : View.INVISIBLE);
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                description.toggleTextArea();
            }
        });

        description.setText(product.getAttributeValue(Product.Attribute.PRODUCT_DESCRIPTION));

        Button includeInSpec = (Button) rowView.findViewById(R.id.include_in_spec);

        includeInSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surfaceListener != null) {
                    Surface s;
                    // A null id means a new surface; otherwise the saved one is loaded so its
                    // other stored values survive the edit.
                    if (surfaceId == null) {
                        s = new Surface();
                    } else {
                        //we are editing an existing surface so get the old values
                        s = surfaceItemsRepository.findSurfaceWithId(surfaceId);
                    }

                    s.setName(name);
                    // An existing path on an edited surface is kept when no new path is held.
                    if (surfacePath != null) s.setPath(SurfacePathSerializer.serialize(surfacePath));
                    // Maps the clicked product back to its painting system by position: with
                    // systems [A, B] mapped to products [pA, pB], clicking pB finds index 1 and
                    // stores B. With duplicate product ids, indexOf returns the first match.
                    s.setPaintingSystemId(cachedPaintSystemIds.get(cachedProductIds.indexOf(product.getProductCode())));
                    surfaceListener.onIncludeInSpecification(s);
                }
            }
        });

        return rowView;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the id of the saved surface being edited, or null when a new surface is created.
     * @param id id of the surface to update when the user clicks on include in specification
     */
    public void setEditingSurface(Long id) {
        this.surfaceId = id;
    }

    /**
     * @param paintingSystemIds painting systems whose products are shown in the grid
     * @param linePath keep a reference of the linepath the user has chosen so we can persist it
     *                 if the user clicks on include in specification
     */
    public void displayFilteredProducts(List<String> paintingSystemIds, Queue<SurfaceFilterDialogFragment.QuestionAndAnswer> linePath) {
        // Both cached lists are assigned before the grid is refreshed, so any click on the new
        // products finds a matching mapping.
        this.surfacePath = linePath;
        List<String> productIds = new ArrayList<>();
        for (String paintingSystemId : paintingSystemIds) {
            productIds.add(productMappingRepo.getProductIdForPaintingSystemId(paintingSystemId));
        }

        this.cachedPaintSystemIds = paintingSystemIds;
        this.cachedProductIds = productIds;
        // Hands only the product ids to the base adapter, which loads and shows those products.
        displayFilteredProducts(productIds);
    }



    public interface SurfaceProductListener {
        void onIncludeInSpecification(Surface surface);
    }

}
