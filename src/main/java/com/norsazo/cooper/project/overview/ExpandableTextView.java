/*
 * Keeps the full text and, while trimmed, shows only a prefix of it with an ellipsis. setText and
 * toggleTextArea both rebuild the shown text from that stored copy through getDisplayableText and
 * report the state to an optional listener. setText always returns to the trimmed state, while
 * toggleTextArea flips between trimmed and full without changing the stored text.
 */
package com.norsazo.cooper.project.overview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsazo.cooper.R;

/**
 * A TextView that shows only the first trimLength characters of its text, followed by an
 * ellipsis, until it is expanded. Setting new text contracts it again.
 */
public class ExpandableTextView extends TextView {

    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = "\u2026";

    /**
     * No initializer here or on bufferType, so the values stored when the super constructor calls
     * setText are not overwritten afterwards.
     */
    private CharSequence originalText;
    private BufferType bufferType;
    private boolean trim = true;
    /**
     * 0 while the super constructor runs, which shows the text untrimmed until the attributes
     * are read.
     */
    private int trimLength;
    private OnExpandedChangeListener onChangeListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        typedArray.recycle();
        // Re-applies any text set from XML during the super constructor, now that trimLength is
        // known, so it gets trimmed.
        setText(originalText, bufferType == null ? BufferType.NORMAL : bufferType);
    }

    public void setOnChangeListener(OnExpandedChangeListener listener) {
        this.onChangeListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        bufferType = type;
        trim = true;
        super.setText(getDisplayableText(), type);
        if (onChangeListener != null) {
            onChangeListener.onShouldBeTrimmedChanged(shouldBeTrimmed());
            onChangeListener.onContracted();
        }
    }

    /**
     * Switches between the trimmed and the full text.
     */
    public void toggleTextArea() {
        trim = !trim;
        super.setText(getDisplayableText(), bufferType);
        if (onChangeListener != null) {
            if (trim) {
                onChangeListener.onContracted();
            } else {
                onChangeListener.onExpanded();
            }
        }
    }

    private boolean shouldBeTrimmed() {
        // A trimLength of 0 or less turns trimming off.
        return trimLength > 0 && originalText != null && originalText.length() > trimLength;
    }

    private CharSequence getDisplayableText() {
        if (trim && shouldBeTrimmed()) {
            // With trimLength 200 and a 250-character text, the shown text is the first 200
            // characters plus the ellipsis, 201 in all; spans inside that range are kept.
            return new SpannableStringBuilder(originalText, 0, trimLength).append(ELLIPSIS);
        }
        return originalText;
    }

    public interface OnExpandedChangeListener {
        void onExpanded();

        void onContracted();

        void onShouldBeTrimmedChanged(boolean shouldBeTrimmed);
    }
}
