/*
 * Lists the paint calculator's surfaces with a trailing add row, and opens a measuring dialog
 * either to edit a surface or to add one. onActivityCreated copies the calculator's surfaces into
 * a local list, appends the Surface.EMPTY sentinel and binds that list to an adapter.
 * onSurfacesChanged repeats the copy and refreshes the list, and does nothing before the adapter
 * exists. Tapping a real row edits that surface, while tapping the sentinel starts a new one. Each
 * row's remove button asks for confirmation before the calculator drops the surface.
 * paintCalculator and unitType must be injected before onActivityCreated, which reads them.
 */
package com.norsazo.cooper.paintcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics.EventCategory;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.paintcalculator.PaintCalculator.Surface;
import com.norsazo.cooper.paintcalculator.PaintCalculator.UnitType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import static com.google.common.collect.Lists.newArrayList;

public class PaintCalculatorListFragment extends BaseListFragment {

    /**
     * This list is shared with listAdapter, which wraps this same instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<Surface> surfaces = newArrayList();
    private SurfaceArrayAdapter listAdapter;
    @Inject PaintCalculator paintCalculator;
    @Inject PaintCalculator.UnitType unitType;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_paint_calculator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        populateSurfacesArray();

        listAdapter = new SurfaceArrayAdapter(getActivity(), surfaces);

        setListAdapter(listAdapter);
    }

    /**
     * Copies the surfaces in the calculator's order, then appends Surface.EMPTY so the add row is
     * always last; with no surfaces the list holds only the add row.
     */
    private void populateSurfacesArray() {
        surfaces.clear();
        for (Surface surface : paintCalculator.getSurfaces()) {
            surfaces.add(surface);
        }

        surfaces.add(Surface.EMPTY);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions match the surfaces list directly, because the adapter adds no rows of its own.
        Surface surface = listAdapter.getItem(position);

        MeasureSurfaceDialogFragment dialogFragment = new MeasureSurfaceDialogFragment();

        // The comparison is by identity, so only the EMPTY instance counts as the add row.
        if (surface != Surface.EMPTY) {
            String analyticsLabel = String.format(Locale.US, "Surface %d", surface.getIndex());
            getAnalytics().trackEvent(EventCategory.BUTTON, "EditSurface", analyticsLabel);

            // The dialog receives a surface only when editing; the add branch leaves it unset.
            dialogFragment.setSurface(surface);
        } else {
            // The label is one past the current count: with 3 surfaces the event label is "Surface
            // #4", whereas edit labels use the surface's own index without "#".
            String analyticsLabel = String.format(Locale.US, "Surface #%d", paintCalculator.getSurfaces().size() + 1);
            getAnalytics().trackEvent(EventCategory.BUTTON, "AddSurface", analyticsLabel);
        }

        dialogFragment.setUnitType(unitType);
        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Shows a yes/no alert that names the surface by its index. Only the positive button removes
     * the surface, and both buttons log the chosen action to analytics.
     */
    private void confirmDeletion(final Surface surface) {
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(
                getActivity(),
                getString(R.string.paint_calc_confirm_delete_title),
                android.R.drawable.ic_dialog_alert);

        builder
            .setMessage(getString(R.string.paint_calc_confirm_delete_message, surface.getIndex()))
            .setPositiveButton(R.string.paint_calc_confirm_delete_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getAnalytics().trackEvent(EventCategory.BUTTON, "DeleteSurfaceConfirmDialog", "Delete");
                    // The local list is not touched here; it changes only when onSurfacesChanged
                    // runs.
                    paintCalculator.removeSurface(surface);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.paint_calc_confirm_delete_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getAnalytics().trackEvent(EventCategory.BUTTON, "DeleteSurfaceConfirmDialog", "Cancel");
                    dialog.cancel();
                }
            });

        builder.create().show();
    }

    /**
     * The null check makes a call that arrives before onActivityCreated harmless;
     * onActivityCreated fills the list itself later.
     */
    public void onSurfacesChanged() {
        if (listAdapter != null) {
            populateSurfacesArray();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    /**
     * Resource id 0 is never used as a layout, because getView always inflates list_surface_item
     * itself.
     */
    private class SurfaceArrayAdapter extends ArrayAdapter<Surface> {

        public SurfaceArrayAdapter(Context context, List<Surface> objects) {
            super(context, 0, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, so both branches below reset the icon,
            // description, listener and both texts to keep stale values from showing.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_surface_item, parent, false);
            }

            ImageView actionButton  = (ImageView) convertView.findViewById(R.id.action_button);
            TextView surfaceName    = (TextView)  convertView.findViewById(R.id.surface_name);
            TextView surfaceArea    = (TextView)  convertView.findViewById(R.id.surface_area);

            final Surface surface = getItem(position);

            // Reads the add and remove icons from the current theme. Indexes 0 and 1 follow the
            // order of attrs, and the light drawables are used when the theme leaves an attribute
            // unset.
            int[] attrs = { R.attr.addButtonDrawable, R.attr.removeButtonDrawable };
            TypedArray attributes = getActivity().getTheme().obtainStyledAttributes(attrs);
            int addButtonResId    = attributes.getResourceId(0, R.drawable.ic_add_button_light);
            int removeButtonResId = attributes.getResourceId(1, R.drawable.ic_remove_button_light);
            // The TypedArray is released right after reading; the resource ids already read are
            // plain ints and stay valid.
            attributes.recycle();

            if (surface == Surface.EMPTY) {
                actionButton.setImageDrawable(getResources().getDrawable(addButtonResId));
                actionButton.setContentDescription(getString(R.string.image_view_add_surface));
                // Clears a delete listener that a recycled row may still carry.
                actionButton.setOnClickListener(null);
                surfaceName.setText(R.string.paint_calc_add_surface);
                surfaceArea.setText(null);
            } else {
                actionButton.setImageDrawable(getResources().getDrawable(removeButtonResId));
                actionButton.setContentDescription(getString(R.string.image_view_remove_surface));
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeletion(surface);
                    }
                });
                surfaceName.setText(getString(R.string.paint_calc_surface_label, surface.getIndex()));
                // Chooses the metric or imperial format string from unitType and fills it with the
                // area the calculator computes for this surface.
                surfaceArea.setText(getString(unitType == UnitType.METRIC ? R.string.paint_calc_metric_area : R.string.paint_calc_imperial_area, paintCalculator.getAreaOfSurface(surface)));
            }

            return convertView;
        }

    }

}
