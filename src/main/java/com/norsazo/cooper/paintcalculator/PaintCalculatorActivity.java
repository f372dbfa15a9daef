/*
 * Screen that shows the surfaces held by an injected PaintCalculator, with their total area and
 * the paint needed, and takes results from MeasureSurfaceDialogFragment. It is the calculator's
 * listener for as long as it exists, and each change refreshes the totals and is passed on to the
 * list fragment in its layout.
 */
package com.norsazo.cooper.paintcalculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;

import javax.inject.Inject;

public class PaintCalculatorActivity extends BaseActivity
        implements PaintCalculator.PaintCalculatorListener,
                    MeasureSurfaceDialogFragment.MeasureSurfaceDialogListener {

    @Inject
    PaintCalculator paintCalculator;
    @Inject
    PaintCalculator.UnitType unitType;

    public static Intent createIntent(Context packageContext, String productCode, int colourId) {
        Intent intent = new Intent(packageContext, PaintCalculatorActivity.class);
        // Stores the product code and colour id as extras under these keys.
        intent.putExtra("com.norsazo.cooper.PRODUCT_CODE", productCode);
        intent.putExtra("com.norsazo.cooper.COLOUR_ID", colourId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setListener, which calls onSurfacesChanged at once and
        // looks up the text views and list fragment.
        setContentView(R.layout.activity_paint_calculator);

        paintCalculator.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so later surface changes no longer reach this activity.
        paintCalculator.setListener(null);
    }




    /**
     * Formats the converted total area with a unit-specific string resource, and the paint
     * quantity to one decimal place followed by the volume unit string.
     */
    public void updateQuantities() {
        //Update total area text
        String metricTotalArea = getString(unitType == PaintCalculator.UnitType.METRIC ? R.string.paint_calc_metric_area : R.string.paint_calc_imperial_area, paintCalculator.getTotalArea());
        ((TextView)findViewById(R.id.total_area_text)).setText(metricTotalArea);

        //Update paint quantity text
        String paintQuantity = String.format("%.1f"+ getString(R.string.paintCalculatorVolumeQuantityUnits), paintCalculator.getPaintQuantity());
        ((TextView)findViewById(R.id.paint_qty_text)).setText(paintQuantity);
    }

    /*
    *   PaintCalculator Listener implementation
    * */

    @Override
    public void onSurfacesChanged() {
        updateQuantities();

        PaintCalculatorListFragment fragment = (PaintCalculatorListFragment)getSupportFragmentManager().findFragmentById(
                R.id.paint_calculator_list);
        // The list fragment is found by its layout id and cast, so the layout must hold a
        // PaintCalculatorListFragment there.
        fragment.onSurfacesChanged();
    }

    /*
    *   MeasureSurfaceDialogFragment.MeasureSurfaceDialogListener implementation
    * */

    @Override
    public void onNewSurfaceMeasured(PaintCalculator.Surface s) {
        // addSurface numbers the surface and notifies this activity as listener before the
        // explicit refresh below.
        paintCalculator.addSurface(s);
        onSurfacesChanged();
    }

    @Override
    public void onExistingSurfaceMeasured() {
        // The dialog has already overwritten the surface's size in place without telling the
        // calculator, so the refresh is triggered here.
        onSurfacesChanged();
    }

    @Override
    public String getAnalyticsName() {
        return "PaintCalculator";
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }


}
