package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view for displaying a paint colour in a rounded rectangle.  The view may be resized to fit any
 * size, but it has three default sizes to keep things looking pretty, tidy and never a little bit
 * broken.
 * <p>
 * Set the colour of the chip with either {@link #setColour(int[], String)} or
 * {@link #setColour(com.norsazo.cooper.base.DataLocalization, com.norsazo.colour.Colour)}.
 */
public class PaintColourView extends RelativeLayout {

    public enum ChipSize {
        SMALL, MEDIUM, LARGE;
    }

    /**
     * Captures the two digits after two digits, two word characters and optional whitespace,
     * before a slash and three digits, e.g. "10YY 45/123" gives "45".
     */
    private static Pattern lrvFromMpnPattern = Pattern.compile("\\d{2}\\w{2}\\s?(\\d{2})/\\d{3}");
    private Colour colour = Colour.NONE;
    private InterfaceStyle overrideStyle;
    private ChipSize chipSize;
    /**
     * Starts black and is shared by reference when set through setColour(int[], String).
     */
    private int[] rgb = new int[] { 0, 0, 0 };
    private String title = "";
    private String code = "";
    private TextView chipLabel;

    public PaintColourView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        chipLabel = new TextView(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaintColourView);
        int size = a.getInt(R.styleable.PaintColourView_size, ChipSize.LARGE.ordinal());
        // The attribute value is used as an ordinal, so it must be 0 to 2 or this throws.
        setSize(ChipSize.values()[size]);
        a.recycle();

        // Layout width and height -1 mean MATCH_PARENT, so the label fills the chip.
        addView(chipLabel, new LayoutParams(-1, -1));
    }

    public void setOverrideInterfaceStyle(InterfaceStyle style) {
        this.overrideStyle = style;
    }

    public void setSize(ChipSize size) {
        chipSize = size;
        int padding = 0;
        switch (size) {
            case SMALL:
                chipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_chip_text_size));
                padding = (int) getResources().getDimension(R.dimen.small_chip_padding);
                break;
            case MEDIUM:
                chipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_chip_text_size));
                padding = (int) getResources().getDimension(R.dimen.medium_chip_padding);
                break;
            case LARGE:
                chipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_chip_text_size));
                padding = (int) getResources().getDimension(R.dimen.large_chip_padding);
                break;
        }

        chipLabel.setPadding(padding, padding, padding, padding);
        // Label text depends on the size, so it is rebuilt on every size change.
        updateLabelText();
    }

    private Rect getBackgroundBounds() {
        // Measured size is only meaningful after onMeasure, which is why the background is rebuilt
        // there.
        return new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private void updateBackground() {
        if (colour != Colour.NONE) {
            // Uses the override style when set, otherwise the style of the current context.
            InterfaceStyle style = overrideStyle == null ? InterfaceStyle.from(getContext()) : overrideStyle;
            ShapeDrawable d = style.getShapeDrawableForBounds(getBackgroundBounds());
            d.getPaint().setStyle(Paint.Style.FILL);
            d.getPaint().setARGB(0xFF, rgb[0], rgb[1], rgb[2]);
            setBackgroundDrawable(d);
            chipLabel.setTextColor(complementaryTextColour(rgb));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The shape drawable is sized from the measured bounds, so it is recreated on every
        // measure.
        updateBackground();
    }

    /**
     * Set the colour of this view, displaying a LRV and dynamically localized colour name.  You
     * probably want this method (instead of {@link #setColour(int[], String)}). For paint colours
     * from the app's colour data only, this method allows fetching the right colour/paint name for
     * the current locale. If you need to specify a custom name (not from the colour data), use
     * {@link #setColour(int[], String)}.
     *
     * @param data
     *            The {@link DataLocalization} to provide the localized name for the colour.
     * @param colour
     *            The paint colour to display.
     */
    public void setColour(final DataLocalization data, Colour colour) {
        this.colour = Preconditions.checkNotNull(colour);

        // For Colour.NONE the previous rgb values stay, but nothing is drawn with them.
        if (colour != Colour.NONE) {
            rgb[0] = colour.getRed();
            rgb[1] = colour.getGreen();
            rgb[2] = colour.getBlue();
        }

        title = data.getLocalizedColourName(colour);
        code = colour.getCode();

        updateBackground();
        updateLabelText();
    }

    /**
     * Set the colour of this view, displaying the supplied name and an empty code.
     *
     * @param rgb An RGB array of length three, e.g. new int[] { 0x23, 0x23, 0x23 }.
     * @param title The title/name of the colour.
     */
    public void setColour(final int[] rgb, String title) {
        Preconditions.checkArgument(rgb.length == 3, "RGB must be three integers");
        Preconditions.checkArgument(rgb[0] >= 0 && rgb[0] <= 255, "Red must be between 0 and 255");
        Preconditions.checkArgument(rgb[1] >= 0 && rgb[1] <= 255, "Green must be between 0 and 255");
        Preconditions.checkArgument(rgb[2] >= 0 && rgb[2] <= 255, "Blue must be between 0 and 255");

        colour = Colour.CUSTOM;
        // The caller's array is kept, not copied, so later changes to it show at the next
        // background update.
        this.rgb = rgb;
        this.title = Preconditions.checkNotNull(title, "Title cannot be null");
        this.code = "";

        updateBackground();
        updateLabelText();
    }

    public Colour getColour() {
        return colour;
    }

    private void updateLabelText() {
        if (colour != Colour.NONE) {
            // Set the label text. Use a different template for the single, small view.
            int template = 0;
            // chipSize is always set by the constructor through setSize, so it is never null here.
            switch (chipSize) {
                case SMALL:
                    template = R.string.chipLabelSingleSmall;
                    break;
                case MEDIUM:
                case LARGE:
                    template = R.string.chipLabelSingle;
                    break;
            }
            chipLabel.setText(formatChipLabel(
                    getContext().getString(template),
                    getContext().getString(R.string.lrvTemplate),
                    title, code));
        } else {
            chipLabel.setText("");
        }
    }

    private static String lrvFromCode(final String code) {
        final Matcher matcher = lrvFromMpnPattern.matcher(code);
        // Returns null when no match is found, which drops the LRV from the label.
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Build a text label for the chip, inserting a name, code and LRV in the correct positions into
     * a template string.  The template should contain the following placeholders:
     * <ul>
     * <li>{name} - the paint colour name.</li>
     * <li>{code} - the paint colour code.</li>
     * <li>{lrv} - the light reflectance value.</li>
     * </ul>
     * Depending on the values for LRV, name and code, some insertions may be skipped to keep things
     * looking a bit neater.
     *
     */
    public static String formatChipLabel(
            DataLocalization data, String template, String lrvTemplate, Colour colour) {
        return formatChipLabel(template, lrvTemplate,  data.getLocalizedColourName(colour), colour.getCode());
    }

    /**
     * Build a text label for the chip, inserting a name, code and LRV in the correct positions into
     * a template string.  The template should contain the following placeholders:
     * <ul>
     * <li>{name} - the paint colour name.</li>
     * <li>{code} - the paint colour code.</li>
     * <li>{lrv} - the light reflectance value.</li>
     * </ul>
     * Depending on the values for LRV, name and code, some insertions may be skipped to keep things
     * looking a bit neater.
     */
    public static String formatChipLabel(
            String template, String lrvTemplate, final String name, final String code) {

        // Get the LRV, if available, and format it with the LRV template.
        final String lrv = lrvFromCode(code);
        // The LRV template is a String.format pattern receiving the LRV string.
        final String l = lrv == null ? "" : String.format(lrvTemplate, lrv);

        // Determine if this label should contain a code. A label whose name and code are the same
        // shows the name only.
        final boolean hasNameAndCode = (template.contains("{name}") && template.contains("{code}"));
        // Case-insensitive in the default locale, e.g. name "ab12" and code "AB12" show the name
        // only.
        final boolean nameAndCodeAreSame = code.toUpperCase(Locale.getDefault()).equals(
                name.toUpperCase(Locale.getDefault()));

        if (hasNameAndCode && nameAndCodeAreSame) {
            // Also removes a newline directly before {code}, so no empty line is left.
            template = template.replaceAll("[\\n]?\\{code\\}", "");
        }

        if (template.contains("{lrv}") && lrv == null) {
            // We need to remove LRV from the template, together with a preceding whitespace or
            // hyphen.
            template = template.replaceAll("[\\s-]?\\s?\\{lrv\\}", "");
        }

        // Interpolate the name, code and LRV into template.
        return template.replace("{name}", name).replace("{code}", code).replace("{lrv}", l);
    }

    /**
     * Picks a text colour that contrasts with the colour passed in.
     *
     * @param rgbArray red, green, and blue values in the range(0, 255)
     * @return dark grey or white complementary colour
     */
    public static int complementaryTextColour(int[] rgbArray) {
        // Sum above 450, an average channel above 150, counts as light and gets dark grey text,
        // e.g. 160,160,160 sums to 480.
        return (rgbArray[0] + rgbArray[1] + rgbArray[2]) > (3 * 150) ? Color.DKGRAY : Color.WHITE;
    }
}
