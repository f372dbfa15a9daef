/*
 * A form field made of a check box, a title and a link-enabled description, inflated from
 * view_form_check_box. Its value is "true" when checked and null otherwise, and clear unchecks it.
 * Child views are looked up on first use and cached.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsazo.cooper.R;

public class FormCheckBoxView extends FormView {

    private CheckBox checkBox;
    private TextView titleView;

    public FormCheckBoxView(Context context) {
        super(context);
    }

    public FormCheckBoxView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only the attribute-set constructors apply the description; the context-only one leaves
        // it unset.
        applyAttributes(context, attributeSet);
    }

    public FormCheckBoxView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        // Skips attribute reading when the view is constructed with a null attribute set.
        if (attributeSet != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attributeSet, R.styleable.FormCheckBoxView);
            setDescription(attrArray.getString(R.styleable.FormCheckBoxView_checkBoxDescription));
            attrArray.recycle();
        }
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_form_check_box, this);
    }

    @Override
    public TextView getTitleView() {
        // Cached on first lookup; findViewById finds it only once the layout has been inflated
        // into this view.
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.title);
        }
        return titleView;
    }

    public void setDescription(CharSequence descriptionText) {
        TextView descriptionView = (TextView)findViewById(R.id.description);
        descriptionView.setText(descriptionText);
        // LinkMovementMethod lets links in the description text respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CheckBox getCheckBox() {
        if (checkBox == null) {
            checkBox = (CheckBox)findViewById(R.id.check_box);
        }

        return checkBox;
    }

    @Override
    public String getValue() {
        // Unchecked yields null rather than "false", so an unchecked box reads the same as an
        // empty field.
        return getCheckBox().isChecked() ? "true" : null;
    }

    @Override
    public void clear() {
        getCheckBox().setChecked(false);
    }
}
