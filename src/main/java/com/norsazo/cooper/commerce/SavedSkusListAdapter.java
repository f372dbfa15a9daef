/*
 * List adapter that renders each SKU saved in the local basket as a row. A row shows a product
 * image, title, colour or colour-group badge, pack-size badge, unit and line prices, and quantity
 * buttons. It holds no list of its own: count and items are read from LocalBasketRepository on
 * every call, so a notifyDataSetChanged is enough to show basket changes. The buttons only report
 * a requested quantity to the SavedSkuListAdapterListener, which decides whether to update or
 * remove the item. Badge backgrounds are rounded-rectangle drawables built in code.
 */
package com.norsazo.cooper.commerce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashSet;

/**
 * Package-private; used by SavedSkusFragment, which registers it on the bus.
 */
class SavedSkusListAdapter extends BaseAdapter {
    private final ProductRepository productRepo;
    private final LocalBasketRepository basketRepository;
    private final SavedSkuListAdapterListener listener;
    private final DataLocalization dataLocalization;
    private final Context context;
    private final ColourDataRepository colourDataRepo;

    /**
     * Receives the adapter itself so the handler can reach its basket repository, plus the
     * requested quantity, which may be zero.
     */
    public interface SavedSkuListAdapterListener {
        public void onChangeItemQuantity(SavedSkusListAdapter listAdapter, ProductSku productSku, int newQuantity);
    }

    public SavedSkusListAdapter(Context context, LocalBasketRepository basketRepository, ProductRepository productRepo, ColourDataRepository colourDataRepo, DataLocalization dataLocalization, SavedSkuListAdapterListener listener) {
        this.context = context;
        this.basketRepository = basketRepository;
        this.productRepo = productRepo;
        this.colourDataRepo = colourDataRepo;
        this.dataLocalization = dataLocalization;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Asks the repository each time, so the count always matches the current basket.
        return basketRepository.getSavedSkus().size();
    }

    @Override
    public ProductSku getItem(int i) {
        return basketRepository.getSavedSkus().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when items are removed or
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a newly inflated view gets a ViewHolder; a recycled view already carries one in its
        // tag.
        if(view==null) {
            view = createViewWithHolder(parent);
        }

        // Every row view carries a ViewHolder tag, set in createViewWithHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        final ProductSku productSku = getItem(i);

        Colour colour = colourDataRepo.getColourWithId(productSku.getColourId());
        // Requests only the three pack-shot URL attributes, which is all the row uses from the
        // product.
        HashSet<Product.Attribute> attributeSet = Sets.newHashSet(Product.Attribute.SMALL_PACKSHOT_URL, Product.Attribute.MEDIUM_PACKSHOT_URL, Product.Attribute.LARGE_PACKSHOT_URL);

        Product product = productRepo.getProductByCode(productSku.getProductCode(), attributeSet);

        // Prefers the medium pack shot and shows a placeholder while it loads. The image is
        // transformed to the image view's layout width and height.
        Picasso.with(context).load(product.getPackShotUrl(Product.PackShotPreference.PREFER_MEDIUM))
                .placeholder(R.drawable.product_placeholder)
                .transform(new ProductImageTransform(holder.packShotView.getLayoutParams().width, holder.packShotView.getLayoutParams().height, false, context.getResources()))
                .into(holder.packShotView);

        holder.titleLabel.setText(productSku.getSkuTitle());

        // SKUs built by SkuService use Colour.NONE and put the server's colour text into the
        // colour group. Such rows show that text on the default grey badge, or hide the badge when
        // the text is empty.
        if(colour==Colour.NONE){
            if(productSku.getColourGroup().length()>0) {
                holder.colourLabel.setText(productSku.getColourGroup());
                holder.colourLabel.setBackgroundDrawable(getDefaultLabelBackground());
                holder.colourLabel.setTextColor(0xffffffff);
                holder.colourLabel.setVisibility(View.VISIBLE);
            } else {
                holder.colourLabel.setVisibility(View.GONE);
            }
        } else {
            // For a real colour, the badge shows its localized name on a background of that
            // colour. The text colour is chosen to contrast with the background.
            int[] RGB;
            RGB = new int[] { colour.getRed(), colour.getGreen(), colour.getBlue() };

            holder.colourLabel.setText(dataLocalization.getLocalizedColourName(colour));
            holder.colourLabel.setBackgroundDrawable(getLabelBackground(RGB[0], RGB[1], RGB[2]));
            holder.colourLabel.setTextColor(PaintColourView.complementaryTextColour(RGB));
            holder.colourLabel.setVisibility(View.VISIBLE);
        }

        // An empty pack size hides the badge; GONE also frees its space in the row.
        if(productSku.getPackSize().length()>0) {
            holder.sizeLabel.setBackgroundDrawable(getDefaultLabelBackground());
            holder.sizeLabel.setText(productSku.getPackSize());
            holder.sizeLabel.setTextColor(0xffffffff);
            holder.sizeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sizeLabel.setVisibility(View.GONE);
        }

        NumberFormat formatter = basketRepository.getCurrencyFormatter();
        // The line total is the VAT-inclusive unit price times the quantity, for example 12.50 × 3
        // = 37.50, formatted with the basket's currency formatter.
        holder.individualPriceLabel.setText(formatter.format(productSku.getPriceIncVat()));
        holder.totalPriceLabel.setText(formatter.format(productSku.getPriceIncVat().multiply(new BigDecimal(productSku.getQuantity()))));
        holder.quantityLabel.setText(String.valueOf(productSku.getQuantity()));
        // Caps increases at 100: a row at 100 or more disables the up button. The down button is
        // never disabled, so going from 1 to 0 reaches the listener's delete path.
        if(productSku.getQuantity()>=100) {
            holder.quantityUpButton.setEnabled(false);
        } else {
            holder.quantityUpButton.setEnabled(true);
        }

        // Listeners are set again on every bind because recycled views would otherwise keep the
        // previous row's SKU.
        holder.quantityDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Computes the new value from the SKU's quantity at click time; the basket itself
                // is changed only by the listener.
                listener.onChangeItemQuantity(SavedSkusListAdapter.this, productSku, productSku.getQuantity()-1);
            }
        });

        holder.quantityUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChangeItemQuantity(SavedSkusListAdapter.this, productSku, productSku.getQuantity()+1);
            }
        });

        return view;
    }

    private Drawable getDefaultLabelBackground() {
        // Takes only the red channel of the grey resource colour and uses it for all three
        // channels, which gives a neutral grey at that level.
        int darkGray = Color.red(context.getResources().getColor(R.color.ios_dark_grey_color));
        return getLabelBackground(darkGray, darkGray, darkGray);
    }


    private Drawable getLabelBackground(int r, int g, int b) {
        // Radius comes from a dimension resource, so it is in pixels for the current screen
        // density.
        float radius = context.getResources().getDimension(R.dimen.commerce_rounded_rect_radius);
        // Eight values, one x and one y radius for each of the four corners, all equal.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        // Null inset and inner radii give a filled rounded rectangle with no hole.
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        shapeDrawable.setShape(roundRectShape);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.rgb(r, g, b));

        return shapeDrawable;
    }

    private View createViewWithHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_saved_sku_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        // The holder is attached as the tag so getView can reuse the looked-up child views without
        // repeated findViewById calls.
        view.setTag(viewHolder);
        viewHolder.packShotView = (ImageView) view.findViewById(R.id.pack_shot);
        viewHolder.titleLabel = (TextView) view.findViewById(R.id.title);
        viewHolder.colourLabel = (TextView) view.findViewById(R.id.colour_label);
        viewHolder.sizeLabel = (TextView) view.findViewById(R.id.pack_size);
        viewHolder.individualPriceLabel = (TextView) view.findViewById(R.id.individual_price);
        viewHolder.totalPriceLabel = (TextView) view.findViewById(R.id.total_price);
        viewHolder.quantityLabel = (TextView) view.findViewById(R.id.quantity);
        viewHolder.quantityUpButton = (ImageButton) view.findViewById(R.id.increase_quantity_button);
        viewHolder.quantityDownButton = (ImageButton) view.findViewById(R.id.decrease_quantity_button);

        return view;
    }

    /**
     * Caches one row's child views; the fields are filled once per inflated row.
     */
    private static class ViewHolder {
        public ImageView packShotView;
        public TextView titleLabel;
        public TextView colourLabel;
        public TextView sizeLabel;
        public TextView individualPriceLabel;
        public TextView totalPriceLabel;
        public TextView quantityLabel;
        public ImageButton quantityUpButton;
        public ImageButton quantityDownButton;
    }

    /**
     * Lets the listener change the same basket this adapter displays.
     */
    public LocalBasketRepository getBasketRepository() {
        return basketRepository;
    }

    @Subscribe
    public void onBasketContentsChanged(LocalBasketRepository.CommerceBasketChangedContentsEvent basketChangedEvent) {
        // Only active while SavedSkusFragment keeps this adapter registered on the bus.
        notifyDataSetChanged();
    }

}
