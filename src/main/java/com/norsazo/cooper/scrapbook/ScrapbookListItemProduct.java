/*
 * Binds one scrapbook product entry, which is a product plus an optional colour, to a row showing
 * the product name, a pack-shot image, a colour swatch, a visualize button and a save toggle.
 * Views are cached in a ViewHolder on the first inflate and rebound on every getView call. When
 * the entry's colour is Colour.NONE, the swatch and visualize button are hidden. The save toggle
 * works on a ProductWithColour that getSaveable builds from the product code and colour, and the
 * same construction is used both to toggle the item and to ask whether it is saved.
 */
package com.norsazo.cooper.scrapbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.CooperActionButton;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.Product;
import com.norsazo.saveditems.Saveable;
import com.squareup.picasso.Picasso;

/**
 * Item with values loaded from the ScrapbookDataController.ScrapbookItem
 */
public class ScrapbookListItemProduct extends ScrapbookListItem {
    /**
     * Supplies the product and colour used for display, for the detail screen in the fragment and
     * for building the Saveable.
     */
    private final ScrapbookDataController.ScrapbookItem scrapbookItem;
    private final SavedItemsRepository savedItemsRepository;
    private final DataLocalization dataLocalization;

    ScrapbookListItemProduct(Context context, DataLocalization dataLocalization,
            ScrapbookDataController.ScrapbookItem scrapbookItem, SavedItemsRepository savedItemsRepository,
            ScrapbookListItemListener listItemListener) {
        super(context, listItemListener);

        this.dataLocalization = dataLocalization;

        this.scrapbookItem = scrapbookItem;
        this.savedItemsRepository = savedItemsRepository;
    }

    public ScrapbookDataController.ScrapbookItem getScrapbookItem() {
        return scrapbookItem;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_scrapbook_product_item, parent,
                    false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.product_title);
            viewHolder.packshotImage = (ImageView) convertView.findViewById(R.id.pack_shot);
            viewHolder.paintColourView = (PaintColourView) convertView.findViewById(R.id.paint_colour_view);
            viewHolder.visualizeButton = (CooperActionButton) convertView.findViewById(R.id.visualize_button);
            viewHolder.saveButton = (CooperActionButton) convertView.findViewById(R.id.save_button);

            convertView.setTag(viewHolder);
        }

        // Every call below rebinds all data, since a recycled view may have belonged to another
        // product.
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.titleView
                .setText(scrapbookItem.product.getAttributeValue(Product.Attribute.PRODUCT_NAME));

        // The smaller pack shot is requested for the list; Picasso shows the placeholder drawable
        // until it loads and replaces whatever a recycled image view held.
        String packShotUrl = scrapbookItem.product.getPackShotUrl(Product.PackShotPreference.PREFER_SMALL);

        Picasso.with(getContext())
                .load(Uris.getUriFromUrl(packShotUrl))
                .placeholder(R.drawable.product_placeholder)
                .into(viewHolder.packshotImage);

        // An identity comparison with the shared Colour.NONE marker; a product saved without a
        // colour shows only its title, image and save button.
        if (scrapbookItem.colour == Colour.NONE) {
            // No colour chosen
            viewHolder.paintColourView.setVisibility(View.GONE);
            viewHolder.visualizeButton.setVisibility(View.GONE);
        } else {
            // Colour chosen
            viewHolder.paintColourView.setVisibility(View.VISIBLE);
            viewHolder.visualizeButton.setVisibility(View.VISIBLE);

            viewHolder.paintColourView.setColour(dataLocalization, scrapbookItem.colour);
        }

        viewHolder.visualizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onVisualize(scrapbookItem.colour);
            }
        });
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pack-shot image, not the swatch, is passed as the shared element, so it
                // works even when the swatch is hidden.
                getListener().onSaveItem(getSaveable(), viewHolder.packshotImage);
                updateSavedIcon(viewHolder.saveButton);
            }
        });
        updateSavedIcon(viewHolder.saveButton);

        return convertView;
    }


    private Saveable getSaveable() {
        // A new object is built on every call; whether isItemSaved recognises it depends on how
        // the repository compares ProductWithColour values, not on object identity here.
        SavedItemsRepository.ProductWithColour productWithColour = new SavedItemsRepository.ProductWithColour(scrapbookItem.product.getProductCode());
        productWithColour.colour = scrapbookItem.colour;
        return productWithColour;
    }


    private void updateSavedIcon(CooperActionButton actionButton) {
        // Uses the product-specific saved and save titles; the icons are the same as for colour
        // rows.
        if (savedItemsRepository.isItemSaved(getSaveable())) {
            actionButton.setIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_saveable_saveditems_saved));
            actionButton.setTitle(getContext().getString(R.string.action_button_title_saved_product));
        } else {
            actionButton.setIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_saveable_saveditems_normal));
            actionButton.setTitle(getContext().getString(R.string.action_button_title_save_product));
        }
    }

    @Override
    public boolean isEnabled() {
        // Returning true lets a row tap open the product detail screen for this product and
        // colour.
        return true;
    }

    // ********************************************************************************************
    // ViewHolder
    // ********************************************************************************************

    private static class ViewHolder {
        public TextView titleView;
        public ImageView packshotImage;

        public PaintColourView paintColourView;
        public CooperActionButton visualizeButton;
        public CooperActionButton saveButton;
    }
}
