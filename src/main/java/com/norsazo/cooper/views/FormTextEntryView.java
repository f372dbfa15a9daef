/*
 * A form field wrapping a text entry whose keyboard type is set from an EntryType, either from XML
 * or through setEntryType. Any editor action on the field notifies the listener that entry is
 * finished, and getValue returns the trimmed text. Unlike the check box and multiple-choice views,
 * setup also runs for the context-only constructor, which passes a null attribute set.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.norsazo.cooper.R;

public class FormTextEntryView extends FormView {

    private TextView titleView;
    private EditText fieldView;

    public FormTextEntryView(Context context) {
        super(context);
        setUpView(context, null);
    }

    public FormTextEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUpView(context, attributeSet);
    }

    public FormTextEntryView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setUpView(context, attributeSet);
    }

    private void setUpView(Context context, AttributeSet attributeSet) {
        // A null attribute set skips the XML but still wires the editor listener below.
        if (attributeSet != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attributeSet, R.styleable.FormTextEntryView);
            // The entry type attribute is an index into EntryType.values(), with 0 meaning NORMAL
            // when the attribute is absent.
            setEntryType(EntryType.values()[attrArray.getInt(R.styleable.FormTextEntryView_entryType, 0)]);
            attrArray.recycle();
        }

        getFieldView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires for every editor action, such as Done or Next, and returning true marks it
                // handled so the default handling for that action is skipped.
                listener.formViewFinishedEntry(FormTextEntryView.this);
                return true;
            }
        });
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_form_text_entry, this);
    }

    @Override
    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.title);
        }
        return titleView;
    }

    private EditText getFieldView() {
        if (fieldView == null) {
            // Cached after the first lookup, which needs view_form_text_entry to be inflated
            // already.
            fieldView = (EditText)findViewById(R.id.field);
        }
        return fieldView;
    }

    public void setEntryType(EntryType entryType) {
        switch (entryType) {
        case NORMAL:
            // Each case replaces the whole input type, so switching from PASSWORD back to NORMAL
            // also drops the password masking.
            getFieldView().setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        case NAME:
            getFieldView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            break;
        case EMAIL:
            getFieldView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;
        case PASSWORD:
            getFieldView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public String getValue() {
        // Trimmed, so "  abc  " reads as "abc" and whitespace-only input as an empty string.
        return getFieldView().getText().toString().trim();
    }

    @Override
    public void clear() {
        // Empty text with an EDITABLE buffer keeps the field editable after clearing.
        getFieldView().setText("", TextView.BufferType.EDITABLE);
    }

    public enum EntryType {
        NORMAL,
        NAME,
        EMAIL,
        PASSWORD
    }
}
