/*
 * A framed button with an icon and a title whose background is a filled rectangle or a styled
 * shape, filled with one colour that also decides whether the title is dark or light. The title
 * passes through a custom Spannable factory that renders brace-enclosed text large and the rest
 * small. setBackgroundColor, setBackgroundShape and onMeasure all rebuild the background, the last
 * because the styled shape is sized from the measured bounds.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;

public class CooperActionButton extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleTextView;
    private int backgroundColor;
    /**
     * Initialised here so a background can already be built when the constructor sets the colour
     * before it sets the shape.
     */
    private BackgroundShape backgroundShape = BackgroundShape.RECTANGLE;

    private Spannable.Factory buttonTitleFactory = new Spannable.Factory() {
        @Override
        public Spannable newSpannable(CharSequence charSequence) {
            String buttonText = charSequence.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Brace parsing runs only when the first "{" comes before the first "}"; text with no
            // braces, no "}", or an order such as "}a{" is shown entirely large.
            if (buttonText.contains("{") && buttonText.indexOf("{") < buttonText.indexOf("}")) {
                int startPointer = 0;
                // Walks the text in segments: "Save {20%} now" yields "Save " small, "20%" large
                // and " now" small, with the braces themselves dropped.
                while (startPointer < buttonText.length()) {
                    int bracketStart = buttonText.indexOf("{", startPointer);
                    int bracketEnd = -1;
                    if (bracketStart >= 0) {
                        bracketEnd = buttonText.indexOf("}", bracketStart);
                    }

                    if (bracketEnd >= 0) {
                        if (bracketStart > startPointer) {
                            addSmallText(builder, buttonText.substring(startPointer, bracketStart));
                        }

                        addLargeText(builder, buttonText.substring(bracketStart + 1, bracketEnd));

                        startPointer = bracketEnd + 1;
                    } else {
                        // No closing brace follows the next "{", so the remainder goes in small
                        // with its brace kept: "{a} {b" ends as "a" large, then " {b" small.
                        addSmallText(builder, buttonText.substring(startPointer, buttonText.length()));

                        startPointer = buttonText.length();
                    }
                }

                return builder;
            } else {
                // Text without a usable brace pair is all large.
                addLargeText(builder, charSequence.toString());
                return builder;
            }
        }


        private void addSmallText(SpannableStringBuilder builder, String text) {
            addTextWithSpan(builder, new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
                R.dimen.cooper_button_small_textsize)), text);
        }

        private void addLargeText(SpannableStringBuilder builder, String text) {
            addTextWithSpan(builder, new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
                    R.dimen.cooper_button_large_textsize)), text);
        }

        // Each span covers exactly the text just appended, so spans of successive segments do not
        // overlap; a null segment adds nothing.
        private void addTextWithSpan(SpannableStringBuilder builder, Object span, String text) {
            if (text == null) {
                return;
            }

            int start = builder.length();
            int end = start + text.length();

            builder.append(text);
            builder.setSpan(span, start, end, 0);
        }

    };

    public CooperActionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_action_button, this);
        iconView = (ImageView)contentView.findViewById(R.id.icon_view);
        titleTextView = (TextView)contentView.findViewById(R.id.title_text_view);
        // The factory is installed before setTitle so the title from XML is already styled by it.
        titleTextView.setSpannableFactory(buttonTitleFactory);

        TypedArray attributeArray = context.obtainStyledAttributes(attributeSet, R.styleable.CooperActionButton);
        setIconDrawable(attributeArray.getDrawable(R.styleable.CooperActionButton_iconDrawable));
        setTitle(attributeArray.getString((R.styleable.CooperActionButton_titleText)));
        // Falls back to the cooper_button_bg colour when the attribute is absent.
        setBackgroundColor(attributeArray.getColor(R.styleable.CooperActionButton_backgroundColour, getResources()
            .getColor(R.color.cooper_button_bg)));
        // The shape attribute is an index into BackgroundShape.values(), defaulting to RECTANGLE.
        int backgroundShapeIndex = attributeArray.getInt(R.styleable.CooperActionButton_shape, BackgroundShape.RECTANGLE
            .ordinal());
        setBackgroundShape(BackgroundShape.values()[backgroundShapeIndex]);

        attributeArray.recycle();
    }

    public void setIconDrawable(Drawable iconDrawable) {
        iconView.setImageDrawable(iconDrawable);
    }

    public void setTitle(CharSequence titleText) {
        // The SPANNABLE buffer type makes the TextView build its text through the installed
        // factory.
        titleTextView.setText(titleText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Recomputed on every colour change, since whether the title is dark or light depends on
        // the background.
        titleTextView.setTextColor(complementaryTextColour(color));
        updateBackground();
    }

    public void setBackgroundShape(BackgroundShape backgroundShape) {
        this.backgroundShape = backgroundShape;
        updateBackground();
    }

    private Rect getBackgroundBounds() {
        // Zero-sized before the first measure pass.
        return new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private void updateBackground() {
        ShapeDrawable shapeDrawable = null;
        switch (backgroundShape) {
        case RECTANGLE:
            shapeDrawable = new ShapeDrawable(new RectShape());
            break;
        case STYLED:
            // The styled shape depends on the current measured size, which is why onMeasure
            // rebuilds the background.
            shapeDrawable = InterfaceStyle.from(getContext()).getShapeDrawableForBounds(getBackgroundBounds());
            break;
        }

        // Paint is set after the switch so both shapes share the same fill style and colour.
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(backgroundColor);
        setBackgroundDrawable(shapeDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt after measuring so a STYLED background follows the new size.
        updateBackground();
    }

    private ColorStateList complementaryTextColour(int bgColor) {
        // Holds the sum of the three channels, 0 to 765, not an average: white gives 765 and dark
        // text, grey 128,128,128 gives 384 and light text, with the switch at 493.
        int avgColour = Color.red(bgColor) + Color.green(bgColor) + Color.blue(bgColor);
        if (avgColour >= 493) {
            return getResources().getColorStateList(R.color.action_button_title_dark);
        } else {
            return getResources().getColorStateList(R.color.action_button_title_light);
        }
    }

    public enum BackgroundShape {
        RECTANGLE,
        STYLED
    }
}
