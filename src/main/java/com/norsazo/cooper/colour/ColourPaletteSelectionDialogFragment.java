/*
 * Shows a dialog with one image button per palette id and reports the choice, or a cancel, to the
 * fragment that opened it. newInstance stores the ids in the arguments and sets the caller as
 * target fragment; onCreate reads the ids back, and onCreateDialog builds a button for each. The
 * listener is looked up on each event and falls back to a no-op, so clicks after the target is
 * gone do nothing. onResume fixes the dialog width from a dimension resource.
 */
package com.norsazo.cooper.colour;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.BitmapMasker;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ColourPaletteSelectionDialogFragment extends BaseDialogFragment {

    private List<String> paletteIds;

    /**
     * The bound makes the compiler check that the target is both a Fragment and a
     * ColourPaletteSelectionListener.
     */
    public static <T extends Fragment & ColourPaletteSelectionListener> ColourPaletteSelectionDialogFragment
    newInstance(List<String> paletteIds, T targetFragment) {

        ColourPaletteSelectionDialogFragment f = new ColourPaletteSelectionDialogFragment();

        Bundle args = new Bundle();
        // The ids are copied into an ArrayList, the type Bundle stores for string lists.
        args.putStringArrayList("com.norsazo.cooper.PALETTE_IDS", Lists.newArrayList(paletteIds));
        f.setArguments(args);
        // Request code 0 is not read anywhere in this class.
        f.setTargetFragment(targetFragment, 0);

        return f;

    }

    public interface ColourPaletteSelectionListener {
        void onPaletteIdSelected(String paletteId);
        void onCancelPaletteSelection();
    }

    /**
     * Used when the target fragment is missing or does not implement the listener, so callers
     * never get null.
     */
    private final static ColourPaletteSelectionListener DUMMY_LISTENER = new ColourPaletteSelectionListener() {
        @Override
        public void onPaletteIdSelected(String paletteId) {}

        @Override
        public void onCancelPaletteSelection() {}

    };

    /**
     * Looked up on every call rather than cached, so the current target fragment is always used.
     */
    private ColourPaletteSelectionListener getDialogListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ColourPaletteSelectionListener) {
            return (ColourPaletteSelectionListener)targetFragment;
        } else {
            return DUMMY_LISTENER;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            paletteIds = args.getStringArrayList("com.norsazo.cooper.PALETTE_IDS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps the content; the window is set
        // here, after the dialog has been created.
        getDialog().getWindow().setLayout(
                getResources().getDimensionPixelSize(R.dimen.choose_palette_dialog_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(
                getActivity(), getString(R.string.title_choose_palette_dialog), 0);

        View dialogView = getActivity().getLayoutInflater()
                                       .inflate(R.layout.dialog_choose_palette, null);

        ViewGroup paletteLayout = (ViewGroup) dialogView.findViewById(R.id.palette_layout);

        // paletteIds is null unless arguments were set, as newInstance does; each id adds one
        // button in list order.
        for (String paletteId : paletteIds) {
            paletteLayout.addView(createPaletteButton(paletteId));
        }

        builder.setView(dialogView);

        builder.setNegativeButton(R.string.button_choose_palette_cancel,
                                  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cancel event has no label.
                    getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,
                                              "CancelSelectingPalette", null);
                    getDialogListener().onCancelPaletteSelection();
                }
            });

        return builder.create();
    }

    @Override
    public String getAnalyticsName() {
        return "ColourPaletteSelection";
    }

    private View createPaletteButton(final String paletteId) {
        ImageView button = new ImageView(getActivity());

        // Width uses getDimensionPixelSize, which rounds, while height and margin use
        // getDimensionPixelOffset, which truncates.
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.choose_palette_image_width);
        int imageHeight = getResources().getDimensionPixelOffset(R.dimen.choose_palette_image_height);
        int imageMargin = getResources().getDimensionPixelOffset(R.dimen.choose_palette_image_margin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);

        button.setLayoutParams(layoutParams);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself is not dismissed here; it only reports the chosen id.
                getDialogListener().onPaletteIdSelected(paletteId);
            }
        });

        // Example: id p1 loads palette/p1_palette_icon.png from the assets.
        String filename = String.format("palette/%s_palette_icon.png", paletteId);
        Uri imageUri = LocalBitmapLoader.getUriForBitmapFromAssets(getActivity(), filename);

        Picasso.with(getActivity())
               .load(imageUri)
               .transform(new BitmapMasker(getActivity()))
               .into(button);

        return button;
    }

}
