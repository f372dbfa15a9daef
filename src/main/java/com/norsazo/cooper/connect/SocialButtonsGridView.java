package com.norsazo.cooper.connect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.views.CooperActionButton;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Lays out the social buttons left to right in equal-size cells, wrapping onto new rows.
 */
public class SocialButtonsGridView extends RelativeLayout {
    /**
     * buttonWidth starts at the maximum and is replaced on every onMeasure. Button positions
     * always read the latest value.
     */
    private int buttonSeparation = getContext().getResources().getDimensionPixelOffset(R.dimen.connect_action_button_margin);

    // The buttons will all be the same size, decided by the current width
    private int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.connect_action_button_max_width);
    private int buttonHeight = getContext().getResources().getDimensionPixelSize(R.dimen.connect_action_button_height);

    public SocialButtonsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the interactions as buttons to display on this layout (horizontal, and vertically if needed)
     *
     * @param socialInteractions the interactions to display
     */
    public void setSocialInteractions(List<SocialInteractions.SocialInteraction> socialInteractions) {
        Preconditions.checkNotNull(socialInteractions, "Social interactions cannot be null");
        // Clears earlier buttons so that repeated calls replace them rather than append.
        removeAllViews();

        for (final SocialInteractions.SocialInteraction interaction : socialInteractions) {
            CooperActionButton button = new CooperActionButton(this.getContext(), null);
            button.setBackgroundColor(interaction.getInteractionColour());
            button.setBackgroundShape(CooperActionButton.BackgroundShape.STYLED);
            button.setTitle(interaction.getInteractionTitle());
            button.setIconDrawable(interaction.getInteractionIcon());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    interaction.getOnClickRunnable().run();
                }
            });
            addView(button);
        }
    }

    /**
     * @param width Width that the grid view has to fit into
     * @return the width that each button should have
     */
    private int getButtonWidth(int width) {
        int maxButtonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.connect_action_button_max_width);
        // If two full-width columns don't fit, split the width into two columns
        if (width < maxButtonWidth * 2 + buttonSeparation) {
            return (width - buttonSeparation) / 2;
        }

        return maxButtonWidth;
    }

    /**
     * Button positioning is basic and assumes all buttons have the same width.
     *
     * @param col The column that the button is in
     * @return how many pixels to layout the start of the button from the left.
     */
    private int getLeftMarginOfButton(int col) {
        return col * (buttonWidth + buttonSeparation);
    }

    private int getTopMarginOfButton(int row) {
        return row * (buttonHeight + buttonSeparation);
    }

    /**
     * Set the layout of the children according to width and height.
     */
    private void setChildLayoutParams() {
        int row = 0, col = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            childParams.width = buttonWidth;
            childParams.height = buttonHeight;

            // Margins are worked out before the wrap check and worked out again for the new row if
            // the check fires.
            childParams.leftMargin = getLeftMarginOfButton(col);
            childParams.topMargin = getTopMarginOfButton(row);

            // Move to the next row if needed
            if (childParams.leftMargin + childParams.width > getMeasuredWidth()) {
                col = 0;
                row++;
                childParams.leftMargin = getLeftMarginOfButton(col);
                childParams.topMargin = getTopMarginOfButton(row);
            }

            col++;

            child.setLayoutParams(childParams);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        buttonWidth = getButtonWidth(w);

        // The column count includes the separations. For example, width 500, button 150 and
        // separation 10 give 510 / 160 = 3.
        int columnsPerRow = (w + buttonSeparation) / (buttonWidth + buttonSeparation);
        // For example, 5 buttons in 3 columns need 2 rows.
        int rowCount = (int) Math.ceil((double) getChildCount() / (double) columnsPerRow);

        // There is no separation after the last row. For example, 2 rows of height 60 with
        // separation 10 give 2 * 70 - 10 = 130.
        int height = rowCount * (buttonHeight + buttonSeparation) - buttonSeparation;

        // The measured width must be set before setChildLayoutParams, which reads it. Child sizes
        // are set before super.onMeasure measures the children.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        setChildLayoutParams();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
