/*
 * A form field offering a spinner of choices given as one pipe-delimited XML attribute, with a
 * prompt string inserted as the first entry. Position 0 therefore means nothing chosen: getValue
 * returns null there and the chosen text otherwise, and clear returns the spinner to that prompt.
 * Child views are looked up on first use and cached.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

public class FormMultipleChoiceView extends FormView {

    private TextView titleView;
    private Spinner spinner;

    public FormMultipleChoiceView(Context context) {
        super(context);
    }

    public FormMultipleChoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Choices come only from the attribute set; the context-only constructor leaves the
        // spinner without an adapter.
        applyAttributes(context, attributeSet);
    }

    public FormMultipleChoiceView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attributeSet, R.styleable.FormMultipleChoiceView);
            setValues(attrArray.getString(R.styleable.FormMultipleChoiceView_multipleChoiceValues));
            attrArray.recycle();
        }
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_form_multiple_choice, this);
    }

    @Override
    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.title);
        }

        return titleView;
    }

    private Spinner getSpinner() {
        if (spinner == null) {
            spinner = (Spinner)findViewById(R.id.spinner);
        }

        return spinner;
    }

    private void setValues(String pipeDelimitedValues) {
        if (pipeDelimitedValues != null) {
            // Guava's Splitter keeps empty pieces, so "a||b" gives "a", "" and "b" as three
            // choices.
            List<String> values = Splitter.on("|").splitToList(pipeDelimitedValues);
            setValues(values);
        }
    }
    private void setValues(List<String> values) {
        // Copied into a mutable list so the prompt can be inserted at the front: "Red|Green"
        // becomes prompt, "Red", "Green".
        List<String> spinnerValues = Lists.newArrayList(values);
        spinnerValues.add(0, getContext().getString(R.string.registration_first_multiple_choice));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_multiple_choice_item,
                spinnerValues);

        // The closed spinner uses the app's item layout and the open list uses the platform's
        // dropdown item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getSpinner().setAdapter(adapter);
    }

    @Override
    public String getValue() {
        // In that example, selecting "Green" is position 2 and returns "Green"; the prompt at
        // position 0 returns null.
        return getSpinner().getSelectedItemPosition() == 0 ? null : getSpinner().getSelectedItem().toString();
    }

    @Override
    public void clear() {
        // Back to the prompt, which getValue reports as null.
        getSpinner().setSelection(0);
    }
}
