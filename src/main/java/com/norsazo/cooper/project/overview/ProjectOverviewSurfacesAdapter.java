/*
 * Shows a list of surfaces as rows with a checkbox, headed by an extra "add new surface" row, and
 * reports selection, clicks and deletions to a ProjectListener. The constructor and setSurfaces
 * pass the list through sort, which orders it in place and inserts a SpecialButtonSurfaceItem at
 * index 0, so the adapter's rows and the items field are one and the same list. Tapping a row's
 * title or image opens that surface or, for the add row, asks the listener for a new item, while
 * tapping the checkbox toggles selection. deleteSelected asks for confirmation in a dialog before
 * removing the selected surfaces and telling the delete listener.
 */
package com.norsazo.cooper.project.overview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.project.OnItemDeleteListener;
import com.norsazo.cooper.project.ProjectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectOverviewSurfacesAdapter extends ArrayAdapter<Surface> implements OnClickListener {
   
    /**
     * The same list object the adapter displays, with the add row at index 0; the methods here
     * read and edit it directly.
     */
    private List<Surface> items;
    private OnItemDeleteListener<Surface> onDeleteListener;
    /**
     * Receives selection changes, row clicks and add requests; it must be non-null, as the
     * constructor calls it straight away.
     */
    private ProjectListener<Surface> parentListener;

    private Comparator<? super Surface> comparator;

    private Analytics analytics;

    public ProjectOverviewSurfacesAdapter(Context context, List<Surface> items, ProjectListener<Surface> source, Comparator<? super Surface> comparator, Analytics analytics) {
        // sort returns the list it was given, now sorted and with the add row prepended, so the
        // superclass and items hold that same list.
        super(context, 0, sort(context, items, comparator));
        this.setComparator(comparator);
     
        this.parentListener = source;
        this.items = items;
        // items has to be assigned before this call because hasSelected reads it through getItems;
        // the listener learns the starting selection state at once.
        this.parentListener.onCheckedChanged(null, this.hasSelected());
        this.analytics = analytics;
    }
    

    public void setSurfaces(List<Surface> surfaces) {

        // clear empties the shared list, so items is empty before the newly sorted surfaces, again
        // headed by a fresh add row, are appended.
        clear();
        this.items.addAll(sort(this.getContext(), surfaces, this.comparator));
        notifyDataSetChanged();

    }

    public boolean hasSelected() {
        // The count runs over every entry, the add row included.
        return (getSelectCount(this.getItems()) > 0);
    }

    public boolean hasMultipleSelected() {
        return (getSelectCount(this.getItems()) > 1);
    }

    private int getSelectCount(List<Surface> items) {
        int count = 0;
        for (Surface item: items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sorts the caller's list in place and only then inserts the add row at index 0, so the
     * comparator sees real surfaces only; for example [C, A] becomes [add, A, C] with a comparator
     * that orders A before C.
     */
    private static List<Surface> sort(Context context, List<Surface> items, Comparator<? super Surface> comparator) {
        Collections.sort(items, comparator);
        // Puts new button surface first
        SpecialButtonSurfaceItem newSurfaceButton = new SpecialButtonSurfaceItem();
        newSurfaceButton.setName(context.getString(R.string.add_new_surface));
        items.add(0, newSurfaceButton);
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no rows there is nothing to bind, so whatever view was passed in is handed back
        // unchanged.
        if (this.getCount() == 0) {
            return convertView;
        }

        Surface item = this.getItem(position);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position stored by ViewHolder.setTag when the row was last
                // bound.
                Integer userKey = (v.getTag() instanceof Integer) ? (Integer) v.getTag() : null;
                Surface item = getItem(userKey);

                // The add row asks for a new surface only while nothing is selected, matching the
                // disabled look it is drawn with then; other rows open their surface, with -1 as
                // the position argument.
                if (item instanceof SpecialButtonSurfaceItem) {
                    if (!hasSelected()) {
                        parentListener.addNewItem();
                    }
                } else {
                    parentListener.onItemClick(item, -1);
                }
            }


        };


        ViewHolder holder;

        // Listeners are attached only when a row view is created; the position tag is set on every
        // bind, so a recycled row acts on the surface it now shows.
        if (convertView == null) {
            holder = new ViewHolder(this.getContext(), parent);
            convertView = holder.getViewGroup();
            holder.setContentClick(listener);
            // The adapter itself handles checkbox taps, in its own onClick below.
            holder.setSelectedClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setTag(position);

        holder.setTitle(item.getName());
        // Re-enabled on every bind because the add row disables its title while something is
        // selected, and this view may be reused for a different row.
        holder.setEnabled(true);

        Resources r = this.getContext().getResources();


        // Reset on each bind, since a recycled view may still carry the add row's background
        // colour.
        holder.master.setBackgroundResource(R.drawable.square_border_list_item_very_translucent);


        if (item instanceof SpecialButtonSurfaceItem) {
            holder.setImageVisibility(View.VISIBLE);
            holder.setCheckboxVisibility(View.INVISIBLE);

            // While any surface is checked the add row is greyed out and its title disabled; the
            // click listener refuses it in the same state.
            if (this.hasSelected()) {
                holder.setMasterBackgroundColor(r.getColor(R.color.darkGray));
                holder.setEnabled(false);
                holder.setImageBackgroundResource(R.drawable.ic_plus_large_disabled);
            } else {
                holder.setImageBackgroundResource(R.drawable.ic_plus_large_enabled);
                holder.setMasterBackgroundColor(r.getColor(R.color.projects_faded_gray_accent));
            }
        } else {
            // Surface rows show their check state and hide the image; the add row instead keeps
            // its image and makes the checkbox INVISIBLE, which keeps its layout space.
            this.setChecked(holder.selected, item.isSelected());
            holder.setCheckboxVisibility(View.VISIBLE);
            holder.setImageVisibility(View.GONE);
        }

        holder.requestLayout();
        return convertView;
    }

    @Override
    public void add(Surface surface) {

        // super.add appends to the shared list, then the add row is taken off the head and sort
        // re-sorts and puts a new add row back at index 0; for example [add, A, C] plus B becomes
        // [add, A, C, B], then [A, C, B], then [add, A, B, C] with a comparator ordering by those
        // letters.
        super.add(surface);
        this.items.remove(0);
        sort(this.getContext(), this.items, this.comparator);
        notifyDataSetChanged();
    }

    /**
     * A null view is ignored. The check images come from the current theme's checkOffDrawable and
     * checkOnDrawable attributes, falling back to the dark check images when the theme does not
     * define them; the TypedArray is recycled once both ids are read.
     */
    public void setChecked(ImageView selected, boolean isChecked) {
        if (selected == null) {
            return;
        }

        // resolve the document check off/on drawables
        final int[] attrs = { R.attr.checkOffDrawable, R.attr.checkOnDrawable };

        final TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs);
        final int checkOffDrawableId = typedArray.getResourceId(0, R.drawable.btn_check_off_dark);
        final int checkOnDrawableId = typedArray.getResourceId(1, R.drawable.btn_check_on_dark);
        typedArray.recycle();

        selected.setImageResource(isChecked ?  checkOnDrawableId : checkOffDrawableId);
    }

    private void setComparator(Comparator<? super Surface> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position put on the checkbox when the row was last bound.
        Integer key = (Integer) v.getTag();
        Surface item = this.getItem(key);
        boolean currentStatus = !item.isSelected();
        // Read before the toggle, so it reflects whether anything was selected before this tap.
        boolean previousStatus = this.hasSelected();

        item.setSelected(currentStatus);

        // Fires when this item's new state differs from whether anything was selected before, e.g.
        // checking the first item (true against false); checking a second item (true against true)
        // does not fire. The value reported is recomputed after the toggle.
        if (currentStatus != previousStatus) {
            this.parentListener.onCheckedChanged(null, this.hasSelected());
        }
        this.parentListener.changeItemSelection(null);
        this.notifyDataSetChanged();
    }

    public void deleteSelected() {

        // Collects the selected entries in display order; nothing is removed until the user
        // confirms in the dialog.
        ArrayList<Surface> array = new ArrayList<Surface>();

        for (int i = 0; i < this.items.size(); i++) {
            Surface itemSelected = this.items.get(i);
            if (itemSelected.isSelected()) {
                array.add(itemSelected);
            }
        }

        this.confirmDeletion(array);
    }

    private void deleteProjects(ArrayList<Surface> array) {

        // Removing from the shared list makes the rows disappear; the same list of removed
        // surfaces is then passed to the delete listener, if one is set.
        this.items.removeAll(array);
        this.notifyDataSetChanged();

        if (this.onDeleteListener != null) {
            this.onDeleteListener.deleteItem(array);
        }
        
        this.parentListener.changeItemSelection(null);
    }

    private void confirmDeletion(final ArrayList<Surface> array) {
        final Context context = this.getContext();
        final Resources r = context.getResources();
        // The message names the amount through the surface plural resource, so one surface and
        // several surfaces get different wording.
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(context, context.getString(R.string.surface_calc_confirm_delete_title), android.R.drawable.ic_dialog_alert);

        builder.setMessage(context.getString(R.string.surface_calc_confirm_delete_message, r.getQuantityString(R.plurals.surface, array.size())))
                .setPositiveButton(R.string.surface_calc_confirm_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The event is tracked only when the dialog's context is a BaseActivity;
                        // this button then removes the surfaces, while the negative one only
                        // cancels.
                        if (context instanceof BaseActivity) {
                            analytics.trackEvent(Analytics.EventCategory.BUTTON, "DeleteSurfaceConfirmDialog", null);
                        }
                        deleteProjects(array);
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(R.string.surface_calc_confirm_delete_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (context instanceof BaseActivity) {
                            analytics.trackEvent(Analytics.EventCategory.BUTTON, "DeleteSurfaceConfirmDialog", null);
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the live shared list, not a copy, so changes made by callers affect the rows.
     */
    public List<Surface> getItems() {
        return this.items;
    }

    /**
     * Clears every flag, the add row's included, then tells the listener and redraws.
     */
    public void uncheckAllItems() {
        for (Surface p : this.items) {
            p.setSelected(false);
        }
        this.parentListener.changeItemSelection(null);
        this.notifyDataSetChanged();
    }

    public void setOnDeleteListener(
            OnItemDeleteListener<Surface> onItemDeleteListener) {
        this.onDeleteListener = onItemDeleteListener;
    }

    public void updateItem(Surface item) {
        // Replaces every entry whose id matches, not just the first, so all entries sharing that
        // id get the new object.
        long itemId = item.getId();
        for (int i = 0; i < this.items.size(); i++) {
            long surfaceId = this.items.get(i).getId();
            if (surfaceId == itemId) {
                this.items.set(i, item);
            }
        }
        this.notifyDataSetChanged();
    }

    public Surface getSelectedSurface() {
        // Returns the first selected surface in list order, skipping the add row, or null when
        // none is selected.
        for (Surface surface : this.items) {
            if (surface.isSelected()) {
                if (!(surface instanceof SpecialButtonSurfaceItem)) {
                    return surface;
                }
            }   
        }
        return null;
    }

    /**
     * Holds one inflated row with its title, checkbox and image views; it is kept as the row
     * view's tag so getView can reuse it for recycled views.
     */
    class ViewHolder {

        private TextView title;
        private ImageView selected;
        private ImageView image;
        private ViewGroup master;

        public ViewHolder(Context context, ViewGroup parent) {
            this.master = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_surface_list_item, parent, false);
            this.title = (TextView) master.findViewById(android.R.id.text1);
            this.selected = (ImageView) master.findViewById(R.id.checkbox);
            this.image = (ImageView) master.findViewById(R.id.fragment_logo);
            master.setTag(this);
        }

        public void requestLayout() {
            this.master.requestLayout();
        }

        @SuppressWarnings("deprecation")
        public void setImageBackgroundResource(int resId) {
            this.image.setBackgroundResource(resId);
        }

        public void setMasterBackgroundColor(int color) {
            this.master.setBackgroundColor(color);
        }

        public void setEnabled(boolean enabled) {
            this.title.setEnabled(enabled);
        }

        public void setCheckboxVisibility(int visibility) {
            this.selected.setVisibility(visibility);
        }

        public void setImageVisibility(int visibility) {
            this.image.setVisibility(visibility);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        /**
         * Puts the row position on all three clickable children, which is where both click
         * listeners read it from.
         */
        public void setTag(Object object) {
            this.selected.setTag(object);
            this.title.setTag(object);
            this.image.setTag(object);
        }

        @SuppressWarnings("deprecation")
        public void setMasterBackgroundDrawable(Drawable backColour) {
            this.master.setBackgroundDrawable(backColour);
        }

        public ViewGroup getViewGroup() {
            return this.master;
        }

        public void setContentClick(OnClickListener listener) {
            this.title.setOnClickListener(listener);
            this.image.setOnClickListener(listener);
        }

        public void setSelectedClickListener(OnClickListener listener) {
            this.selected.setOnClickListener(listener);
        }
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Marker type for the add row; rows are told apart by instanceof checks rather than by any
     * field.
     */
    public static class SpecialButtonSurfaceItem extends Surface {}

}
