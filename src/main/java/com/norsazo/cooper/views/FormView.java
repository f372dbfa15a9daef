/*
 * Provides an abstract form field that rebuilds its title label whenever the title, optional flag
 * or validity changes. Subclasses inflate their own layout, supply the title TextView and expose
 * the value and a clear action. Each constructor calls initView, which inflates first and only
 * then applies the fieldTitle attribute, because updateTitle needs getTitleView. An invalid field
 * gets an error icon in front of its title, and the title text is drawn in the invalid colour.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;

public abstract class FormView extends RelativeLayout {

    private String titleText;

    public interface FormViewListener {
        public void formViewFinishedEntry(FormView formView);
    }

    /**
     * A no-op listener, so listener is never null and subclasses can notify it without a null
     * check.
     */
    private FormViewListener DUMMY_LISTENER = new FormViewListener() {
        @Override
        public void formViewFinishedEntry(FormView formView) {
            // Do nothing
        }
    };
    protected FormViewListener listener = DUMMY_LISTENER;
    protected boolean isOptional = false;
    private boolean isValid = true;

    /**
     * Runs from the superclass constructor, before any subclass field initializers have run.
     */
    protected abstract void inflateView(Context context);
    protected abstract TextView getTitleView();
    public abstract String getValue();
    public abstract void clear();

    public FormView(Context context) {
        super(context);
        initView(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public void setTitle(String title) {
        // A null title is kept as null, so a missing fieldTitle attribute leaves the title empty.
        this.titleText = title == null ? null : title.toUpperCase();
        updateTitle();
    }

    public void setIsOptional(boolean optional) {
        isOptional = optional;
        updateTitle();
    }

    public void setIsValid(boolean valid) {
        isValid = valid;
        updateTitle();
    }

    private void updateTitle() {
        if (titleText == null) {
            // Clears the label, so a null title also hides the optional and invalid styling.
            getTitleView().setText(null);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!isValid) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_field_error);
            if (null != icon) {
                // Sizes the icon as a square of one text line, so it fits the title without
                // changing the line height.
                int height = getTitleView().getLineHeight();
                icon.setBounds(0, 0, height, height);
                // The first space carries the ImageSpan and the second gap separates the icon from
                // the title.
                builder.append("  ");
                builder.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (isOptional) {
            // The optional wording comes from a format string that takes the upper-cased title as
            // its argument.
            builder.append(getResources().getString(R.string.registration_optional_field, titleText));
        } else {
            builder.append(titleText);
        }

        if (!isValid) {
            // Start offset 2 skips the two-character icon prefix, so only the title text is
            // tinted.
            builder.setSpan(new ForegroundColorSpan(
                    getResources().getColor(R.color.registration_invalid_color)), 2,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        getTitleView().setText(builder);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflateView(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.FormView);
            setTitle(typedArray.getString(R.styleable.FormView_fieldTitle));
            typedArray.recycle();
        }
    }

    public void setFormViewListener(FormViewListener listener) {
        // Null resets to the no-op listener rather than storing null.
        if (listener == null) {
            this.listener = DUMMY_LISTENER;
        } else {
            this.listener = listener;
        }
    }
}
