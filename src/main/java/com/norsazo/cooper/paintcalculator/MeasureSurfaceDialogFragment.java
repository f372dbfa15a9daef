/*
 * Lets the user enter a surface's width and height on four NumberPickers, a major and a minor unit
 * for each, in metres and centimetres or in feet and inches. Sizes are held in metres:
 * getPickerValue turns a stored size into picker indexes when the view is built, and
 * getSelectedValue turns the chosen indexes back into metres when OK is pressed. Both directions
 * index into the string lists from getDisplayedValues, so they must use the same unitType. The
 * unit type and surface are read when onCreateDialog builds the view, so setUnitType and
 * setSurface are called before it, and the host activity must implement
 * MeasureSurfaceDialogListener to receive the result.
 */
package com.norsazo.cooper.paintcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public class MeasureSurfaceDialogFragment extends BaseDialogFragment {

    private static final double FEET_PER_METRE = 3.2808398950131235;
    private static final double INCHES_PER_METRE = 39.37007874015748;
    private static final int CENTIMETRES_PER_METRE = 100;
    private static final int INCHES_PER_FOOT = 12;
    /**
     * Upper bound in metres for the major-unit list; the imperial list scales it by
     * FEET_PER_METRE, which gives 0 to 164 feet.
     */
    private static final double MAX_LENGTH = 50.0;


    public interface MeasureSurfaceDialogListener {
        void onNewSurfaceMeasured(PaintCalculator.Surface surface);
        void onExistingSurfaceMeasured();
    }

    private MeasureSurfaceDialogListener listener;
    /**
     * Starts true, so a dialog with no setSurface call measures a fresh surface; the first
     * setSurface call switches it to editing the given surface.
     */
    private boolean newSurface = true;
    /**
     * Default 4 by 3 metre surface shown for a new measurement; the OK handler writes into this
     * same object and passes it to the listener.
     */
    private PaintCalculator.Surface surface = new PaintCalculator.Surface(4, 3);
    private PaintCalculator.UnitType unitType = PaintCalculator.UnitType.METRIC;

    /**
     * These four pickers are assigned in getConfiguredDialogView, and getSelectedValue reads them,
     * so the view must be built before a selection is read.
     */
    private NumberPicker widthMajorValuePicker;
    private NumberPicker widthMinorValuePicker;
    private NumberPicker heightMajorValuePicker;
    private NumberPicker heightMinorValuePicker;

    public void setSurface(PaintCalculator.Surface s) {
        // Only the first call replaces the surface; later calls are ignored because newSurface is
        // already false.
        if (newSurface) {
            surface = s;
            newSurface = false;
        }
    }

    public void setUnitType(PaintCalculator.UnitType unitType) {
        this.unitType = unitType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casts the host and rethrows with a message naming the interface it must implement.
            listener = (MeasureSurfaceDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MeasureSurfaceDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  AlertDialogs.newCustomTitleBuilder(
                getActivity(), getString(R.string.paint_calc_measure_title),0);

        builder.setView(getConfiguredDialogView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,"PaintCalculatorSurfaceFinished", "OK");
                        // Writes the picked sizes, in metres, straight into the surface object, so
                        // an existing surface held elsewhere changes in place without being added
                        // again.
                        surface.width = getSelectedValue(true);
                        surface.height = getSelectedValue(false);
                        // A new surface goes to the listener to be added; an edited one needs only
                        // a refresh, because its fields were just overwritten.
                        if (newSurface) {
                            listener.onNewSurfaceMeasured(surface);
                        } else {
                            listener.onExistingSurfaceMeasured();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,"PaintCalculatorSurfaceFinished", "Cancel");
                        MeasureSurfaceDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    private View getConfiguredDialogView() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_measure_surface, null);

        final String metricMajorUnit = getString(R.string.paint_calc_metric_first_unit);
        final String metricMinorUnit = getString(R.string.paint_calc_metric_second_unit);
        final String imperialMajorUnit = getString(R.string.paint_calc_imperial_first_unit);
        final String imperialMinorUnit = getString(R.string.paint_calc_imperial_second_unit);

        // Both label pairs use the same unit strings, chosen once from unitType.
        String majorUnit = unitType == PaintCalculator.UnitType.METRIC ? metricMajorUnit : imperialMajorUnit;
        String minorUnit = unitType == PaintCalculator.UnitType.METRIC ? metricMinorUnit : imperialMinorUnit;

        ((TextView)dialogView.findViewById(R.id.width_majorunit_label)).setText(majorUnit);
        ((TextView)dialogView.findViewById(R.id.width_minorunit_label)).setText(minorUnit);
        ((TextView)dialogView.findViewById(R.id.height_majorunit_label)).setText(majorUnit);
        ((TextView)dialogView.findViewById(R.id.height_minorunit_label)).setText(minorUnit);

        // widthValues holds the major-unit list and heightValues the minor-unit list; each list
        // feeds both the width and the height picker of its unit.
        String[] widthValues = getDisplayedValues(true);
        String[] heightValues = getDisplayedValues(false);

        widthMajorValuePicker = ((NumberPicker)dialogView.findViewById(R.id.width_majorunit_value));
        widthMinorValuePicker = ((NumberPicker)dialogView.findViewById(R.id.width_minorunit_value));
        heightMajorValuePicker = ((NumberPicker)dialogView.findViewById(R.id.height_majorunit_value));
        heightMinorValuePicker = ((NumberPicker)dialogView.findViewById(R.id.height_minorunit_value));

        // Picker values are indexes into the displayed strings, so the range runs from 0 to
        // length-1 and setValue takes an index from getPickerValue.
        widthMajorValuePicker.setMinValue(0);
        widthMajorValuePicker.setMaxValue(widthValues.length-1);
        widthMajorValuePicker.setDisplayedValues(widthValues);
        widthMajorValuePicker.setValue(getPickerValue(surface.width, true));
        widthMajorValuePicker.setFocusable(true);
        widthMajorValuePicker.setFocusableInTouchMode(true);


        widthMinorValuePicker.setMinValue(0);
        widthMinorValuePicker.setMaxValue(heightValues.length - 1);
        widthMinorValuePicker.setDisplayedValues(heightValues);
        widthMinorValuePicker.setValue(getPickerValue(surface.width, false));
        widthMinorValuePicker.setFocusable(true);
        widthMinorValuePicker.setFocusableInTouchMode(true);

        heightMajorValuePicker.setMinValue(0);
        heightMajorValuePicker.setMaxValue(widthValues.length-1);
        heightMajorValuePicker.setDisplayedValues(widthValues);
        heightMajorValuePicker.setValue(getPickerValue(surface.height, true));
        heightMajorValuePicker.setFocusable(true);
        heightMajorValuePicker.setFocusableInTouchMode(true);


        heightMinorValuePicker.setMinValue(0);
        heightMinorValuePicker.setMaxValue(heightValues.length-1);
        heightMinorValuePicker.setDisplayedValues(heightValues);
        heightMinorValuePicker.setValue(getPickerValue(surface.height, false));
        heightMinorValuePicker.setFocusable(true);
        heightMinorValuePicker.setFocusableInTouchMode(true);


        return dialogView;
    }

    /**
     * Builds the picker labels as whole numbers from 0 up to below the limit in the given step:
     * metric major gives "0" to "49", metric minor "0", "10" to "90", imperial major "0" to "164",
     * and imperial minor "0" to "11".
     */
    public String[] getDisplayedValues(boolean first) {
        List<String> values = Lists.newArrayList();
        int step = 1;
        double iterations = 0;
        switch (unitType) {
            case METRIC:
                iterations = first ? MAX_LENGTH : CENTIMETRES_PER_METRE;
                step = first ? 1: 10;
                break;
            case IMPERIAL:
                iterations =  first ? MAX_LENGTH * FEET_PER_METRE : INCHES_PER_FOOT;
                step = 1;
                break;

        }

        // iterations is a double, so the imperial limit of about 164.04 still includes 164 as the
        // last label.
        for (int i=0; i< iterations; i+= step) {
            values.add("" + i);
        }

        return values.toArray(new String[values.size()]);
    }

    /**
     * Converts a length in metres to an index into the major list (first is true) or the minor
     * list, by rounding the length to whole minor units and splitting that count into major and
     * minor parts.
     */
    public int getPickerValue(double surfaceValue, boolean first) {
        double convertedSurfaceValue = surfaceValue * (unitType == PaintCalculator.UnitType.METRIC ? 1 : FEET_PER_METRE);
        int minorUnitsPerMajorUnit = unitType == PaintCalculator.UnitType.METRIC ? CENTIMETRES_PER_METRE : INCHES_PER_FOOT;
        if (first) {
            // Math.round returns a long, so the division is integer: 2.37 m gives 237 cm, then 2
            // m; 1 m in imperial gives 39.37 inches, rounded to 39, then 3 feet.
            int majorValue = (int)(Math.round(convertedSurfaceValue * minorUnitsPerMajorUnit) / minorUnitsPerMajorUnit);
            List<String> firstValues = Arrays.asList(getDisplayedValues(true));
            return firstValues.indexOf("" + majorValue);
        } else {
            // The remainder is the minor part: 237 % 100 gives 37 cm, and 39 % 12 gives 3 inches.
            int minorValue = (int)(Math.round(convertedSurfaceValue * minorUnitsPerMajorUnit) % minorUnitsPerMajorUnit);
            if (unitType == PaintCalculator.UnitType.METRIC && minorValue % 10 != 0) {
                // Values that are not multiples of 10 will fail so round to nearest multiple of 10
                minorValue = (int) (Math.round((double)minorValue / 10) * 10);
                // Metric minor labels step by 10, so 37 rounds to 40; 96 rounds to 100, which is
                // not a label, so it is capped at 90.
                minorValue = minorValue > 90 ? 90 : minorValue;
            }

            List<String> secondValues = Arrays.asList(getDisplayedValues(false));
            return secondValues.indexOf("" + minorValue);
        }
    }

    /**
     * Reads the two pickers of one dimension, width when first is true, maps their indexes back to
     * label strings and combines major and minor into metres.
     */
    public double getSelectedValue(boolean first) {
        List<String> primaryValues = Arrays.asList(getDisplayedValues(true));
        List<String> secondaryValues = Arrays.asList(getDisplayedValues(false));

        final NumberPicker primaryPicker = first ? widthMajorValuePicker : heightMajorValuePicker;
        final NumberPicker secondaryPicker = first ? widthMinorValuePicker : heightMinorValuePicker;

        double major = Double.parseDouble(primaryValues.get(primaryPicker.getValue()));
        double minor = Double.parseDouble(secondaryValues.get(secondaryPicker.getValue()));
        switch (unitType) {
            case METRIC:
                // For example, 2 m and 40 cm give 2.4.
                return major + (minor / CENTIMETRES_PER_METRE);
            case IMPERIAL:
                // For example, 3 ft 3 in gives 3.25 feet divided by FEET_PER_METRE, about 0.99 m.
                return (major  + (minor / INCHES_PER_FOOT)) / FEET_PER_METRE;
        }

        // Only reached if unitType matches neither case.
        return 0.0;
    }

    @Override
    public String getAnalyticsName() {
        return "PaintCalculatorSurfaceMeasurement";
    }
}
