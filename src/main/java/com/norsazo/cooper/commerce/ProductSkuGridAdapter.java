/*
 * Groups product SKUs into titled sections by colour group and binds them into a sticky-header
 * grid, one recycled cell per SKU. The constructor and notifyDataSetChanged both rebuild the
 * section list from the productSkus list the caller passed in. A caller that changes that list
 * must therefore call notifyDataSetChanged before the grid next reads counts or items. Flat grid
 * positions are mapped onto sections by walking section sizes in order, while header indices map
 * straight onto the section list. Each bound cell sends add-to-basket and colour clicks to the
 * callback handler along with the SKU it shows.
 */
package com.norsazo.cooper.commerce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.ProductSku;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.NumberFormat;
import java.util.List;

public class ProductSkuGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private final Context context;
    private final DataLocalization dataLocalization;
    private final NumberFormat currencyFormatter;
    private final ColourDataRepository colourDataRepo;
    /**
     * Held by reference rather than copied, so the owner's later changes reach the grid only after
     * updateDataModel runs again.
     */
    private final List<ProductSku> productSkus;
    private ProductSkuListItemCallbackHandler callbackHandler;
    /**
     * The SKU whose id equals this value shows the special-offer icon; every other cell hides it.
     */
    private String specialOfferSkuItemId;
    /**
     * Derived from productSkus: one section per colour group, sorted by title, each section
     * listing its SKUs in pack-size order.
     */
    private final List<Section> sections = Lists.newArrayList();

    public interface ProductSkuListItemCallbackHandler {
        void onAddToBasket(View animationView, ProductSku productSku);

        void onChooseColour(ProductSku productSku);
    }

    /**
     * The handler receives every add-to-basket and choose-colour click from the cells this adapter
     * binds.
     */
    public ProductSkuGridAdapter(final Context context, final List<ProductSku> productSkus, final String specialOfferSkuItemId,
                                 final DataLocalization dataLocalization, final NumberFormat currencyFormatter,
                                 final ColourDataRepository colourDataRepo, final ProductSkuListItemCallbackHandler callbackHandler) {
        this.context = context;
        this.productSkus = productSkus;
        this.dataLocalization = dataLocalization;
        this.currencyFormatter = currencyFormatter;
        this.colourDataRepo = colourDataRepo;
        this.callbackHandler = callbackHandler;
        this.specialOfferSkuItemId = specialOfferSkuItemId;
        this.updateDataModel();
    }

    private void updateDataModel() {
        // Sorting by pack size first matters because index keeps encounter order, so each group's
        // list comes out already in pack-size order.
        List<ProductSku> orderedByPackSize = ProductSku.PACK_SIZE_ORDER.sortedCopy(productSkus);
        ListMultimap<String, ProductSku> index = FluentIterable.from(orderedByPackSize).index(new Function<ProductSku, String>() {
            @Override
            public String apply(final ProductSku input) {
                return input.getColourGroup();
            }
        });
        // Cleared first so a rebuild replaces the sections instead of appending a second copy of
        // them.
        sections.clear();
        // Natural string ordering sorts the group titles, so a group titled "Blues" comes before
        // one titled "Reds"; Guava's index rejects a null colour group.
        for (String key : Ordering.natural().sortedCopy(index.keySet())) {
            sections.add(new Section(key, index.get(key)));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The sections are rebuilt before super notifies the grid, so the grid's refresh reads
        // counts and items from the new sections.
        updateDataModel();

        super.notifyDataSetChanged();
    }

    @Override
    public int getNumHeaders() {
        // Header index i is position i in sections, so getCountForHeader and getHeaderView index
        // the same list.
        return sections.size();
    }

    @Override
    public int getCountForHeader(int header) {
        return sections.get(header).getItemCount();
    }

    @Override
    public View getHeaderView(int header, View view, ViewGroup parent) {
        final Section section = sections.get(header);
        // A recycled header view is reused, and only its title is rebound.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_section_header, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.title)).setText(section.getTitle());
        return view;
    }

    @Override
    public int getCount() {
        // Each SKU falls into exactly one group, so this total equals the size of productSkus as
        // of the last rebuild.
        int count = 0;
        for (Section section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public ProductSku getItem(int position) {
        // Subtracts whole section sizes until the position falls inside one; with sizes 3, 2 and
        // 4, position 4 becomes 1 in the second section.
        int iter = 0;
        while (position >= sections.get(iter).getItemCount()) {
            position -= sections.get(iter).getItemCount();
            iter++;
        }
        return sections.get(iter).getItem(position);
    }

    @Override
    public long getItemId(int i) {
        // The flat position doubles as the id, so ids are not tied to a SKU across rebuilds.
        return i;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View viewToAnimate = convertView;

        // A fresh cell gets its ViewHolder as its tag here; a recycled cell already carries one.
        if (viewToAnimate == null) {
            viewToAnimate = createViewWithHolder(parent);
        }

        final ViewHolder viewHolder = (ViewHolder) viewToAnimate.getTag();

        final ProductSku productSku = getItem(position);
        // The result is compared by identity with Colour.NONE below to decide whether a colour has
        // been chosen.
        final Colour colourForSku = colourDataRepo.getColourWithId(productSku.getColourId());

        viewHolder.txtSkuTitle.setText(productSku.getSkuTitle());

        // Each optional field sets its visibility in both branches because a recycled cell still
        // carries the previous SKU's state.
        if (productSku.hasPackSize()) {
            viewHolder.txtPackSize.setText(productSku.getPackSize());
            viewHolder.txtPackSize.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtPackSize.setVisibility(View.GONE);
        }

        if (productSku.hasExVatPrice()) {
            // The resource format string takes the currency-formatted price as its one argument;
            // the inc-VAT line below is built the same way.
            viewHolder.txtPriceExVat.setText(String.format(context.getString(R.string.commerceExVatFormat),
                    currencyFormatter.format(productSku.getPriceExcVat())));
            viewHolder.txtPriceExVat.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtPriceExVat.setVisibility(View.GONE);
        }

        if (productSku.hasIncVatPrice()) {
            viewHolder.txtPriceIncVat.setText(String.format(context.getString(R.string.commerceIncVatFormat),
                    currencyFormatter.format(productSku.getPriceIncVat())));
            viewHolder.txtPriceIncVat.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtPriceIncVat.setVisibility(View.GONE);
        }

        if (productSku.getSkuId().equals(specialOfferSkuItemId)) {
            viewHolder.imgSpecialOffer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgSpecialOffer.setVisibility(View.GONE);
        }

        // A tintable SKU with no colour yet shows the choose button and disables add-to-basket
        // until a colour is picked; a non-tintable SKU can always be added.
        if (productSku.isTintable()) {
            viewHolder.layColourPicker.setVisibility(View.VISIBLE);
            if (colourForSku == Colour.NONE) {
                viewHolder.btnChooseColour.setVisibility(View.VISIBLE);
                viewHolder.layPaintChip.setVisibility(View.GONE);
                viewHolder.btnAddToBasket.setEnabled(false);
            } else {
                viewHolder.paintChip.setColour(dataLocalization, colourForSku);
                viewHolder.btnChooseColour.setVisibility(View.GONE);
                viewHolder.layPaintChip.setVisibility(View.VISIBLE);
                viewHolder.btnAddToBasket.setEnabled(true);
            }
        } else {
            viewHolder.layColourPicker.setVisibility(View.GONE);
            viewHolder.btnAddToBasket.setEnabled(true);
        }

        // The whole cell is handed to the callback as the source view for the add-to-basket
        // animation.
        final View finalViewToAnimate = viewToAnimate;
        // Listeners are set again on every bind so that a recycled cell reports the SKU it shows
        // now, not the one it showed before.
        viewHolder.btnAddToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackHandler.onAddToBasket(finalViewToAnimate, productSku);
            }
        });

        // One listener serves both the choose button and the paint chip, so tapping either one
        // reopens colour choice.
        final View.OnClickListener showColourPicker = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callbackHandler.onChooseColour(productSku);
            }
        };

        viewHolder.btnChooseColour.setOnClickListener(showColourPicker);
        viewHolder.layPaintChip.setOnClickListener(showColourPicker);

        return viewToAnimate;
    }

    /**
     * Inflates a cell and caches its child views in a ViewHolder stored as the tag, which getView
     * reads back by casting.
     */
    private View createViewWithHolder(final ViewGroup parent) {
        View viewToAnimate;
        final LayoutInflater inflater = LayoutInflater.from(context);
        viewToAnimate = inflater.inflate(R.layout.list_product_sku_item, parent, false);

        // Set up the view holder.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtSkuTitle = (TextView) viewToAnimate.findViewById(R.id.sku_title);
        viewHolder.txtPackSize = (TextView) viewToAnimate.findViewById(R.id.sku_packsize);
        viewHolder.txtPriceExVat = (TextView) viewToAnimate.findViewById(R.id.sku_price_ex_vat);
        viewHolder.txtPriceIncVat = (TextView) viewToAnimate.findViewById(R.id.sku_price_inc_vat);
        viewHolder.btnAddToBasket = (ImageButton) viewToAnimate.findViewById(R.id.sku_add_to_basket_button);
        viewHolder.btnChooseColour = (Button) viewToAnimate.findViewById(R.id.sku_choose_colour);
        viewHolder.layColourPicker = (LinearLayout) viewToAnimate.findViewById(R.id.sku_colour_container);
        viewHolder.layPaintChip = (ViewGroup) viewToAnimate.findViewById(R.id.product_colour_frame);
        viewHolder.paintChip = (PaintColourView) viewToAnimate.findViewById(R.id.product_colour);
        viewHolder.imgSpecialOffer = (ImageView) viewToAnimate.findViewById(R.id.special_offer_icon);

        viewToAnimate.setTag(viewHolder);
        return viewToAnimate;
    }

    /**
     * Cached child views of one cell, filled once in createViewWithHolder and reused on each bind.
     */
    private static class ViewHolder {
        TextView txtSkuTitle;
        TextView txtPackSize;
        TextView txtPriceExVat;
        TextView txtPriceIncVat;
        ImageButton btnAddToBasket;
        Button btnChooseColour;
        LinearLayout layColourPicker;
        PaintColourView paintChip;
        ViewGroup layPaintChip;
        ImageView imgSpecialOffer;
    }

    /**
     * One header's title paired with the SKUs of its colour group, taken from the multimap built
     * in updateDataModel.
     */
    private static class Section {
        private final String title;

        private final List<ProductSku> items;

        protected Section(final String title, final List<ProductSku> items) {
            this.title = title;
            this.items = items;
        }

        protected int getItemCount() {
            return items.size();
        }

        protected ProductSku getItem(final int index) {
            return items.get(index);
        }

        protected String getTitle() {
            return title;
        }
    }
}
