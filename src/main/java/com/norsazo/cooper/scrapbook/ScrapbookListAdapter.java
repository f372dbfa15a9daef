/*
 * Adapts resolved scrapbook items for a list with sticky section headers. The constructor splits
 * the items into up to three sections, a log-out row, colour-only entries and product entries,
 * kept in that order; every adapter query maps a flat list position to a section and an index
 * within it, then delegates view creation and enabled state to the ScrapbookListItem stored there.
 * The section index doubles as the view type and the header id, so rows in one section share a
 * header and a recycling pool.
 */
package com.norsazo.cooper.scrapbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.scrapbook.ScrapbookDataController.ScrapbookItem;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ScrapbookListAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    /**
     * Header title plus the rows shown under it.
     */
    private static class Section
    {
        public final String title;

        public final List<ScrapbookListItem> listItems = Lists.newArrayList();

        public Section(String title)
        {
            this.title = title;
        }
    }

    /**
     * Position within the sections: section is an index into sections, index the row within that
     * section.
     */
    private class IndexPath
    {
        public final int section;

        public final int index;

        private IndexPath(int section, int index)
        {
            this.section = section;
            this.index = index;
        }
    }

    private final Context context;

    private final DataLocalization dataLocalization;

    private final List<ScrapbookItem> scrapbookItems;

    private final SavedItemsRepository savedItemsRepository;

    private final ScrapbookListItem.ScrapbookListItemListener listItemListener;

    /**
     * Filled once by populateItems in the constructor; later changes to scrapbookItems are not
     * picked up.
     */
    private final List<Section> sections = Lists.newArrayList();

    public ScrapbookListAdapter(
        Context context
        , DataLocalization dataLocalization
        , List<ScrapbookItem> scrapbookItems
        , SavedItemsRepository savedItemsRepository
        , ScrapbookListItem.ScrapbookListItemListener listItemListener)
    {
        this.context = context;
        this.dataLocalization = dataLocalization;
        this.scrapbookItems = scrapbookItems;
        this.savedItemsRepository = savedItemsRepository;
        this.listItemListener = listItemListener;

        populateItems();
    }

    private List<ScrapbookListItemColour> getColourItems()
    {
        return FluentIterable.from(scrapbookItems)
            .filter(new Predicate<ScrapbookItem>()
                {
                    @Override
                    public boolean apply(ScrapbookItem scrapbookItem)
                    {
                        // Colour rows are entries with no product and a real colour; an entry with
                        // both a product and a colour is listed only as a product.
                        return (scrapbookItem.product == null && (scrapbookItem.colour != null
                            && scrapbookItem.colour != Colour.NONE));
                    }
                }
            )
            .transform(new Function<ScrapbookItem, ScrapbookListItemColour>()
                {
                    @Override
                    public ScrapbookListItemColour apply(ScrapbookItem scrapbookItem)
                    {
                        return new ScrapbookListItemColour(context
                            , dataLocalization
                            , scrapbookItem.colour
                            , savedItemsRepository
                            , listItemListener
                        );
                    }
                }
            )
            .toList();
    }

    private List<ScrapbookListItemProduct> getProductItems()
    {
        return FluentIterable.from(scrapbookItems)
            .filter(new Predicate<ScrapbookItem>()
                {
                    @Override
                    public boolean apply(ScrapbookItem scrapbookItem)
                    {
                        // Any entry with a product becomes a product row whatever its colour, and
                        // the row gets the whole ScrapbookItem.
                        return (scrapbookItem.product != null);
                    }
                }
            )
            .transform(new Function<ScrapbookItem, ScrapbookListItemProduct>()
                {
                    @Override
                    public ScrapbookListItemProduct apply(ScrapbookItem scrapbookItem)
                    {
                        return new ScrapbookListItemProduct(
                            context
                            , dataLocalization
                            , scrapbookItem
                            , savedItemsRepository
                            , listItemListener
                        );
                    }
                }
            )
            .toList();
    }

    private void populateItems()
    {
        sections.clear();

        // The log-out section is always first, so the list is never empty and position 0 is always
        // the log-out row.
        Section s = new Section(context.getString(R.string.scrapbook_log_out_section_title));
        s.listItems.add(new ScrapbookListItemLogOut(context, listItemListener));

        sections.add(s);

        List<ScrapbookListItemColour> colourList = getColourItems();

        // Empty colour or product sections are left out, which moves the product section to index
        // 1 when there are no colours.
        if (colourList.size() > 0)
        {
            s = new Section(context.getString(R.string.scrapbook_colours_section_title));
            s.listItems.addAll(colourList);

            sections.add(s);
        }

        List<ScrapbookListItemProduct> productList = getProductItems();

        if (productList.size() > 0)
        {
            s = new Section(context.getString(R.string.scrapbook_products_section_title));
            s.listItems.addAll(productList);

            sections.add(s);
        }

        notifyDataSetChanged();
    }

    private IndexPath getIndexPath(int position)
    {
        int section = 0;

        // Subtracts each section's size until the position falls inside one. With sections of 1, 3
        // and 2 rows, position 4 becomes 3 after the first section and 0 after the second, giving
        // section 2, index 0.
        while (position >= sections.get(section).listItems.size())
        {
            position -= sections.get(section).listItems.size();
            section++;
        }

        return new IndexPath(section, position);
    }

    @Override
    public int getViewTypeCount()
    {
        // one view type per section
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // enabled state is decided per item
        return false;
    }

    @Override
    public int getCount()
    {
        // Total rows across all sections, at least one for the log-out row.
        int items = 0;

        for (Section s : sections)
        {
            items += s.listItems.size();
        }

        return items;
    }

    @Override
    public ScrapbookListItem getItem(int position)
    {
        IndexPath indexPath = getIndexPath(position);

        return  sections.get(indexPath.section).listItems.get(indexPath.index);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are simply the flat positions.
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        IndexPath indexPath = getIndexPath(position);

        // Delegates to the row, so each row type decides for itself whether it is enabled.
        return sections.get(indexPath.section).listItems.get(indexPath.index).isEnabled();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The section index is the view type; it stays below the count of 3 because there are at
        // most three sections, but products use type 1 when colours are absent.
        IndexPath indexPath = getIndexPath(position);

        return indexPath.section;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IndexPath indexPath = getIndexPath(position);

        return sections.get(indexPath.section).listItems.get(indexPath.index).getView(convertView, parent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // The header for a row is the title of the section that row falls in.
        IndexPath indexPath = getIndexPath(position);

        Section s = sections.get(indexPath.section);

        // Reuses the recycled header view when given one, inflating only when there is none.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.list_section_header, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.title)).setText(s.title);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Rows share a header id exactly when they share a section, which is how the sticky list
        // groups them under one header.
        IndexPath indexPath = getIndexPath(position);

        return indexPath.section;
    }
}
