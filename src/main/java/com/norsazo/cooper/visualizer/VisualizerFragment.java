/*
 * Runs a StringOGL scene on a GLSurfaceView that this class also renders, and keeps a row of chips
 * in step with the renderer's colour slots. onViewCreated builds the surface and renderer, then
 * sets up the slots, loads a photo or saved scene when in photo mode, and starts in decorating
 * mode; if the renderer can't be built it reports failure and wires nothing else. Two fields cross
 * threads: ogl is read on the GL thread and set to null on the main thread, and pendingSceneData
 * carries a saved scene from the delegate to onDrawFrame, which reads back the drawn frame and
 * posts both to saveSnapshot. The other delegate callbacks post their work to mainHandler, which
 * onDestroyView clears.
 */
package com.norsazo.cooper.visualizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.base.Intents;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;
import com.string.core.StringOGL;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import okio.ByteString;

/**
 * Paints walls with colours, live on the camera picture or on a photo, through the StringOGL
 * renderer. Each chip is one of the renderer's colour slots: tapping the current chip offers to
 * choose, sample from the scene or remove its colour; a long press toggles its dark
 * mode. The camera button saves the scene as a visualization.
 *
 * Renderer callbacks arrive on the GL thread and are handed to the main thread.
 */
public class VisualizerFragment extends BaseFragment implements StringOGL.Delegate, GLSurfaceView.Renderer {
    private static final String TAG = VisualizerFragment.class.getSimpleName();
    /**
     * Both request codes are handled alike in onActivityResult: the result sets the current slot's
     * colour.
     */
    private static final int REQUEST_CHOOSE_COLOUR = 1;
    private static final int REQUEST_SAMPLED_COLOUR = 2;
    /**
     * Longest side allowed for a decoded photo; decodePhoto halves the image by powers of two to
     * get under it.
     */
    private static final int MAX_PHOTO_DIMENSION = 2048;
    /**
     * How long notices and the snapshot preview stay visible before mainHandler hides them.
     */
    private static final long NOTICE_DURATION_MS = 4000;

    @Inject CompatibilityManager compatibilityManager;
    @Inject ColourDataRepository colourRepo;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepository;

    /**
     * Moves work from the GL thread to the main thread and times the notices; onDestroyView drops
     * everything still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when construction failed and after onDestroyView; onDrawFrame copies it to a local
     * because the GL thread can see it change.
     */
    private StringOGL ogl;
    private StringOGL.VisualisationMode visualisationMode;
    private GLSurfaceView surfaceView;
    private LinearLayout chips;
    private TextView instructions;
    private TextView alarms;
    private TextView darkModeNotices;
    private AdjustmentModeButton adjustmentModeButton;
    private View clearAdjustmentButton;
    private View interfaceBlocker;
    private ImageView snapshotView;
    private View snapshotSaveMessage;

    /** One entry per renderer slot; an empty slot holds Colour.NONE's id. */
    private final List<DecorationColour> slots = new ArrayList<DecorationColour>();
    /**
     * Alarms currently reported ON; updateAlarms chooses the text to show from this set.
     */
    private final EnumSet<StringOGL.AnalysisAlarm> activeAlarms = EnumSet.noneOf(StringOGL.AnalysisAlarm.class);
    /**
     * Index of the selected chip, mirrored to the renderer in selectSlot; colours returned from
     * other screens land in this slot.
     */
    private int currentSlot = 0;
    /**
     * Set in onPause so that onResume calls ogl.resume() only after a real pause, not on the first
     * resume.
     */
    private boolean paused = false;
    /**
     * Keeps the failure report to one per fragment even when the renderer reports failure several
     * times.
     */
    private boolean failed = false;
    /**
     * Set when a touch ends, a colour comes back from another screen or dark mode is toggled;
     * cleared after a save; decides whether Back asks first.
     */
    private boolean unsavedChanges = false;
    /**
     * Set by the exit dialog's save choice so that saveSnapshot finishes the activity; reset when
     * the snapshot fails.
     */
    private boolean exitAfterSave = false;
    /**
     * Written on the GL thread in onSurfaceChanged and read on that thread by readFrame.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /** Scene data from the renderer, waiting for the frame it is drawn in to be read back. */
    private volatile ByteString pendingSceneData;

    @Override
    public String getAnalyticsName() {
        return "Visualizer";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_visualizer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chips = (LinearLayout) view.findViewById(R.id.chips);
        instructions = (TextView) view.findViewById(R.id.instructions);
        alarms = (TextView) view.findViewById(R.id.alarms);
        darkModeNotices = (TextView) view.findViewById(R.id.dark_mode_notices);
        adjustmentModeButton = (AdjustmentModeButton) view.findViewById(R.id.button_adjustment_mode);
        clearAdjustmentButton = view.findViewById(R.id.button_clear_adjustment_mode);
        interfaceBlocker = view.findViewById(R.id.interface_blocker);
        snapshotView = (ImageView) view.findViewById(R.id.snapshot_view);
        snapshotSaveMessage = view.findViewById(R.id.snapshot_save_message);

        // The mode arrives as an enum name string; anything other than PHOTO, including a missing
        // argument, gives a live mode chosen by CompatibilityManager for this device.
        boolean photo = CompatibilityManager.VisualizerMode.PHOTO.name().equals(getArguments().getString(VisualizerActivity.MODE));
        visualisationMode = photo ? StringOGL.VisualisationMode.PHOTO : CompatibilityManager.mostAdvancedVisualisationMode(getActivity());

        surfaceView = new GLSurfaceView(getActivity());
        // Requests an OpenGL ES 2 context; readFrame issues GLES20 calls on it.
        surfaceView.setEGLContextClientVersion(2);
        // This fragment is the renderer: the GL thread calls onSurfaceChanged and onDrawFrame,
        // which drive StringOGL.
        surfaceView.setRenderer(this);
        ViewGroup root = (ViewGroup) view;
        // Index 0 puts the surface beneath the layout's own controls.
        root.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            // This fragment is passed as the delegate, so renderer events come back through the
            // StringOGL.Delegate methods below.
            ogl = new StringOGL(getActivity(), root, visualisationMode, surfaceView, this);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e(TAG, "Unable to start the visualizer", e);
            failureNotification();
            // Returns before any listener or slot is set up; the controls stay inert, and the
            // lifecycle methods skip their work while ogl is null.
            return;
        }

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finished touch counts as a change, whether or not it painted anything.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    unsavedChanges = true;
                }
                // A touch is consumed only when the renderer reports that it handled it.
                return ogl != null && ogl.processTouch(event);
            }
        });
        adjustmentModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the button's selected state, which setMaskingTape keeps in step
                // with the renderer mode.
                setMaskingTape(!adjustmentModeButton.isSelected());
            }
        });
        clearAdjustmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearMaskingTape();
            }
        });
        view.findViewById(R.id.button_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSnapshot();
            }
        });

        // setUpSlots needs the renderer, so it runs only after construction succeeded.
        setUpSlots();
        // Live mode loads no photo; in photo mode a failed load leaves a dialog that can't be
        // cancelled and whose only button closes the activity.
        if (photo && !loadPhoto()) {
            AlertDialogs.newThemedBuilder(getActivity())
                    .setMessage(R.string.alert_visualizer_photo_load_failed_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        // Starts in decorating mode, with the chips showing and the decorating notice.
        setMaskingTape(false);
    }

    /**
     * Fills the renderer's slots from the saved visualization being decorated, or else from the
     * launch colours, and builds one chip per slot.
     */
    private void setUpSlots() {
        // Launch colours are the default; a saved visualization replaces them and also supplies
        // dark-mode flags.
        List<Integer> colourIds = getLaunchInfo().getColourIds();
        List<Boolean> darkModes = null;
        SavedItemsRepository.Visualization visualization = getVisualization();
        if (visualization != null) {
            colourIds = visualization.getColourIds();
            darkModes = visualization.getDarkModeStates();
        }

        // The renderer sets the number of chips; colours beyond this count are ignored and missing
        // ones leave their slots empty.
        int slotCount = ogl.getColourSlots().length;
        for (int i = 0; i < slotCount; i++) {
            // Final copy so that each listener keeps its own index.
            final int slot = i;
            PaintColourView chip = new PaintColourView(getActivity(), null);
            chip.setSize(PaintColourView.ChipSize.SMALL);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChipClicked(slot);
                }
            });
            chip.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleDarkMode(slot);
                    return true;
                }
            });
            // Zero width with weight 1 shares the row evenly among the chips.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            chips.addView(chip, params);

            // Placeholder so that setSlotColour can replace index i with set(); the list has to
            // grow before that call.
            slots.add(new DecorationColour(Colour.NONE.getId(), false));
            boolean hasColour = i < colourIds.size();
            // Example: with 4 slots and colours [a, b], slots 0 and 1 get a and b and slots 2 and
            // 3 are cleared; dark mode is read only for a slot that has a colour and only when the
            // saved item gave flags.
            setSlotColour(slot, hasColour ? colourIds.get(i) : Colour.NONE.getId(), hasColour && darkModes != null && darkModes.get(i));
        }
        // selectSlot also tells the renderer and shows the no-colour notice when slot 0 is empty.
        if (slotCount > 0) {
            selectSlot(0);
        }
    }

    private LaunchInfo getLaunchInfo() {
        LaunchInfo launchInfo = getArguments().getParcelable(Extras.LAUNCH_INFO);
        // Missing launch info falls back to a chooser instance with an empty colour list.
        return launchInfo != null ? launchInfo : LaunchInfo.newChooserInstance(new ArrayList<Integer>());
    }

    private SavedItemsRepository.Visualization getVisualization() {
        // Only a launch naming a visualization file restores a saved scene, and even then the
        // repository may have no such item.
        if (getLaunchInfo().getVisualizationFile() == null) {
            return null;
        }
        return savedItemsRepository.getVisualizationWithFile(getLaunchInfo().getVisualizationFile());
    }

    /**
     * Restores the scene of a saved visualization, or loads the chosen photo.
     */
    private boolean loadPhoto() {
        SavedItemsRepository.Visualization visualization = getVisualization();
        if (visualization != null) {
            ByteString photoData = visualization.getPhotoData();
            // A saved item without scene data counts as a failed load.
            return photoData != null && ogl.restoreImage(photoData.toByteArray(), photoData.size());
        }

        Uri photoUri = getArguments().getParcelable(Extras.PHOTO_URI);
        String wallType = getArguments().getString(VisualizerActivity.WALL_TYPE);
        // With neither a saved item nor a photo Uri there is nothing to show, which is reported as
        // failure.
        if (photoUri == null) {
            return false;
        }
        Bitmap bitmap = decodePhoto(photoUri);
        // A missing wall type means INTERIOR; a present one must be a valid enum name, or valueOf
        // throws.
        return bitmap != null && ogl.loadImage(bitmap, wallType == null ? StringOGL.WallType.INTERIOR : StringOGL.WallType.valueOf(wallType));
    }

    /**
     * Decodes the photo, halving its size until neither side exceeds MAX_PHOTO_DIMENSION.
     */
    private Bitmap decodePhoto(Uri photoUri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream stream = getActivity().getContentResolver().openInputStream(photoUri);
            try {
                BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
            int sampleSize = 1;
            // Example: a 5000×3000 photo gives 5000/1 = 5000, then 5000/2 = 2500, then 5000/4 =
            // 1250, so sampleSize ends at 4 and the decoded image is about 1250×750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PHOTO_DIMENSION) {
                sampleSize *= 2;
            }
            // New options so that the second pass decodes pixels; the stream is reopened because
            // the first one was read and closed.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            stream = getActivity().getContentResolver().openInputStream(photoUri);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "Unable to load the photo " + photoUri, e);
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ogl == null) {
            return;
        }
        // Pairs with onPause: the renderer is resumed only after it was paused.
        if (paused) {
            ogl.resume();
            paused = false;
        }
        surfaceView.onResume();
        // Only STANDARD mode starts the sensor, yet onPause stops it in every mode.
        if (visualisationMode == StringOGL.VisualisationMode.STANDARD) {
            StringOGL.startSensor(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ogl == null) {
            return;
        }
        // Waits for the GL thread to stop drawing before the renderer is paused.
        surfaceView.onPause();
        ogl.pause();
        paused = true;
        StringOGL.stopSensor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending notice timers and posted renderer work so none of it runs against a
        // destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
        if (ogl != null) {
            ogl.destroy();
            // Setting ogl to null tells the GL thread and any later posted work to stop using the
            // renderer.
            ogl = null;
        }
    }

    /**
     * Asks before leaving a scene with unsaved changes.
     *
     * @return true when Back was handled here
     */
    public boolean onBackPressed() {
        // With no renderer or nothing changed, Back is left to the activity.
        if (ogl == null || !unsavedChanges) {
            return false;
        }
        AlertDialogs.newThemedBuilder(getActivity())
                .setMessage(R.string.alert_visualizer_exit_message)
                .setPositiveButton(R.string.alert_visualizer_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNeutralButton(R.string.alert_visualizer_exit_saved_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral choice saves first; saveSnapshot then finishes the activity
                        // once the save succeeds.
                        exitAfterSave = true;
                        takeSnapshot();
                    }
                })
                .setNegativeButton(R.string.alert_visualizer_exit_reject, null)
                .show();
        return true;
    }

    // Chips

    private void setSlotColour(int slot, int colourId, boolean darkMode) {
        // The slot stores the id of the colour the repository returns, not necessarily the id
        // passed in.
        Colour colour = colourRepo.getColourWithId(colourId);
        slots.set(slot, new DecorationColour(colour.getId(), darkMode));
        if (colour == Colour.NONE) {
            ogl.clearSlot(slot);
        } else {
            // The renderer takes components as floats in 0..1; for example red 255, green 128,
            // blue 0 become 1.0, about 0.502 and 0.0.
            ogl.setColourForSlot(new float[] { colour.getRed() / 255.0f, colour.getGreen() / 255.0f, colour.getBlue() / 255.0f }, darkMode, slot);
        }

        PaintColourView chip = (PaintColourView) chips.getChildAt(slot);
        if (colour == Colour.NONE) {
            // An empty chip is drawn white with the choose-colour label.
            chip.setColour(new int[] { 255, 255, 255 }, getString(R.string.button_ar_choose_colour));
        } else if (darkMode) {
            // A dark-mode chip gets a name built from the template and the localized colour name,
            // while a plain chip takes the colour and localization directly.
            String name = String.format(getString(R.string.visualizer_dark_mode_chip_name_template), dataLocalization.getLocalizedColourName(colour));
            chip.setColour(new int[] { colour.getRed(), colour.getGreen(), colour.getBlue() }, name);
        } else {
            chip.setColour(dataLocalization, colour);
        }
    }

    private void selectSlot(int slot) {
        currentSlot = slot;
        ogl.setCurrentSlot(slot);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // The selected chip is fully opaque and the others are dimmed to 60%.
            chips.getChildAt(i).setAlpha(i == slot ? 1.0f : 0.6f);
        }
        // An empty slot prompts the user to tap it for a colour.
        if (slots.get(slot).isEmpty()) {
            showNotice(instructions, R.string.visualizer_live_notification_no_colour, R.drawable.ic_vis_notice_tap);
        }
    }

    private void onChipClicked(final int slot) {
        // A first tap only selects the chip; the actions menu opens on a tap of the chip that is
        // already selected.
        if (slot != currentSlot) {
            selectSlot(slot);
            return;
        }
        // The order of this array fixes the indices the switch tests: 0 chooses, 1 samples,
        // anything else removes.
        String[] actions = {
                getString(R.string.button_ar_choose_colour),
                getString(R.string.action_button_title_pick_colour),
                getString(R.string.menu_remove_colour),
        };
        AlertDialogs.newThemedBuilder(getActivity())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Answered by the colour chooser (ChooseColourActivity).
                                startActivityForResult(new Intent(Intents.ACTION_CHOOSE_COLOUR), REQUEST_CHOOSE_COLOUR);
                                break;
                            case 1:
                                // Sampling ends in handleColourSample, which resets the mode and
                                // opens the nearest-colours screen.
                                ogl.setMode(StringOGL.Mode.MODE_COLOUR_SAMPLE);
                                showNotice(instructions, R.string.visualizer_notification_picking_colour, R.drawable.ic_vis_notice_tap);
                                break;
                            default:
                                setSlotColour(slot, Colour.NONE.getId(), false);
                                break;
                        }
                    }
                })
                .show();
    }

    private void toggleDarkMode(int slot) {
        DecorationColour decorationColour = slots.get(slot);
        // An empty slot has no colour to darken, so a long press on it does nothing.
        if (decorationColour.isEmpty()) {
            return;
        }
        boolean darkMode = !decorationColour.isDarkModeEnabled();
        setSlotColour(slot, decorationColour.getColourId(), darkMode);
        unsavedChanges = true;
        showNotice(darkModeNotices, darkMode ? R.string.visualizer_notification_dark_mode_on : R.string.visualizer_notification_dark_mode_off,
                darkMode ? R.drawable.ic_vis_notice_dark_mode_on : R.drawable.ic_vis_notice_dark_mode_off);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored when the renderer is gone, the user cancelled or no data came back.
        if (ogl == null || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int colourId = Extras.colourIdFromResult(data);
        // Negative ids are ignored; a chosen colour always goes to the current slot with dark mode
        // off.
        if ((requestCode == REQUEST_CHOOSE_COLOUR || requestCode == REQUEST_SAMPLED_COLOUR) && colourId >= 0) {
            setSlotColour(currentSlot, colourId, false);
            unsavedChanges = true;
            showNotice(instructions, R.string.visualizer_notification_decorating, R.drawable.ic_vis_notice_tap);
        }
    }

    // Masking tape

    private void setMaskingTape(boolean enabled) {
        ogl.setMode(enabled ? StringOGL.Mode.MODE_MASKING_TAPE : StringOGL.Mode.MODE_DEFAULT);
        adjustmentModeButton.setSelected(enabled);
        clearAdjustmentButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Chips are hidden while taping, so slots can't be changed in that mode.
        chips.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (enabled) {
            showNotice(instructions, R.string.visualizer_notification_masking_tape, R.drawable.ic_vis_notice_masking_tape);
        } else {
            showNotice(instructions, R.string.visualizer_notification_decorating, R.drawable.ic_vis_notice_tap);
        }
    }

    private void confirmClearMaskingTape() {
        AlertDialogs.newThemedBuilder(getActivity())
                .setMessage(R.string.alert_visualizer_clear_tape)
                .setPositiveButton(R.string.alert_visualizer_clear_tape_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ogl.clearMaskingTape();
                    }
                })
                .setNegativeButton(R.string.alert_visualizer_cancel, null)
                .show();
    }

    // Notices

    private void showNotice(final TextView notice, int textId, int iconId) {
        notice.setText(textId);
        notice.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        notice.setVisibility(View.VISIBLE);
        // Using the TextView as token cancels only this notice's earlier hide, so a repeated
        // notice restarts its own timer and leaves the others alone.
        mainHandler.removeCallbacksAndMessages(notice);
        // postAtTime is used because it takes a token, which lets
        // removeCallbacksAndMessages(notice) find this runnable later.
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                notice.setVisibility(View.GONE);
            }
        }, notice, android.os.SystemClock.uptimeMillis() + NOTICE_DURATION_MS);
    }

    private void updateAlarms() {
        // Rotation wins over low light when both are on; when the set is empty the text is left as
        // it was and only the view is hidden.
        if (activeAlarms.contains(StringOGL.AnalysisAlarm.ROTATION)) {
            alarms.setText(R.string.visualizer_notification_alarm_rotation);
        } else if (activeAlarms.contains(StringOGL.AnalysisAlarm.LOWLIGHT)) {
            alarms.setText(R.string.visualizer_notification_alarm_low_light);
        }
        alarms.setVisibility(activeAlarms.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // Snapshots

    private void takeSnapshot() {
        // Input stays blocked until saveSnapshot runs; the save then continues through
        // handleSavedImageData and onDrawFrame.
        interfaceBlocker.setVisibility(View.VISIBLE);
        ogl.saveImage();
    }

    /**
     * Reads the frame just drawn, bottom row first in GL, into a bitmap the right way up.
     */
    private Bitmap readFrame() {
        // Four bytes per RGBA pixel; a 1080×1920 surface needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // A vertical flip turns GL's bottom-up rows into the bitmap's top-down order.
        flip.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(frame, 0, 0, surfaceWidth, surfaceHeight, flip, false);
    }

    private void saveSnapshot(Bitmap snapshot, ByteString sceneData) {
        // Input is unblocked whether or not the read-back succeeded.
        interfaceBlocker.setVisibility(View.GONE);
        // A null snapshot comes from an out-of-memory read-back; exitAfterSave is reset so a later
        // manual save doesn't close the screen.
        if (snapshot == null) {
            AlertDialogs.newThemedBuilder(getActivity())
                    .setMessage(R.string.alert_visualizer_snapshot_oom)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            exitAfterSave = false;
            return;
        }

        boolean[] activeSlots = ogl.getActiveSlots();
        // One colour per chip, empty ones too (Colour.NONE's id), so that each comes back on its chip.
        List<DecorationColour> decorationColours = new ArrayList<DecorationColour>();
        for (int i = 0; i < slots.size(); i++) {
            DecorationColour slot = slots.get(i);
            // A slot is saved as active only when the renderer reports it so; slots past the end
            // of the renderer's array count as inactive.
            decorationColours.add(new DecorationColour(slot.getColourId(), slot.isDarkModeEnabled(), i < activeSlots.length && activeSlots[i]));
        }
        savedItemsRepository.saveNewVisualization(snapshot, sceneData, decorationColours);
        getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveVisualization", visualisationMode.toString());
        // The scene now matches what was saved, so Back stops asking.
        unsavedChanges = false;
        if (exitAfterSave) {
            getActivity().finish();
            return;
        }

        snapshotView.setImageBitmap(snapshot);
        snapshotView.setVisibility(View.VISIBLE);
        snapshotSaveMessage.setVisibility(View.VISIBLE);
        // The preview hides after the notice duration, and its image is cleared so the view no
        // longer holds the bitmap.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapshotView.setVisibility(View.GONE);
                snapshotView.setImageBitmap(null);
                snapshotSaveMessage.setVisibility(View.GONE);
            }
        }, NOTICE_DURATION_MS);
    }

    // GLSurfaceView.Renderer, on the GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Local copy because the main thread can set the field to null between the check and the
        // calls.
        StringOGL ogl = this.ogl;
        if (ogl == null) {
            return;
        }
        ogl.process();
        ogl.render();

        // Checked after render so the read-back captures the frame showing the saved scene;
        // clearing the field first means each scene is read back once.
        final ByteString sceneData = pendingSceneData;
        if (sceneData != null) {
            pendingSceneData = null;
            Bitmap snapshot;
            try {
                snapshot = readFrame();
            } catch (OutOfMemoryError e) {
                snapshot = null;
            }
            final Bitmap result = snapshot;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the view was destroyed before this post ran.
                    if (VisualizerFragment.this.ogl != null) {
                        saveSnapshot(result, sceneData);
                    }
                }
            });
        }
    }

    // StringOGL.Delegate, on the GL thread

    @Override
    public void failureNotification() {
        // Posted because the renderer may call it on the GL thread; onViewCreated also calls it
        // directly on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // getActivity() is null once the fragment is detached; failed keeps this to a
                // single report.
                if (!failed && getActivity() != null) {
                    failed = true;
                    compatibilityManager.onVisualizerFailure(getActivity());
                }
            }
        });
    }

    @Override
    public void handleAnalysisAlarmStateChange(final StringOGL.AnalysisAlarm alarm, final StringOGL.AlarmState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any state other than ON clears the alarm.
                if (state == StringOGL.AlarmState.ON) {
                    activeAlarms.add(alarm);
                } else {
                    activeAlarms.remove(alarm);
                }
                updateAlarms();
            }
        });
    }

    /**
     * The sampled colour (components 0..1) picks the slot's colour from the nearest palette
     * colours.
     */
    @Override
    public void handleColourSample(final float[] rgb) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ogl == null) {
                    return;
                }
                // Returns the renderer to default mode, ending the sampling started from the chip
                // menu.
                ogl.setMode(StringOGL.Mode.MODE_DEFAULT);
                int[] values = new int[3];
                for (int i = 0; i < 3; i++) {
                    // Scales to 0..255 and clamps; for example 0.5 becomes round(127.5) = 128, and
                    // 1.2 would be capped at 255.
                    values[i] = Math.max(0, Math.min(255, Math.round(rgb[i] * 255.0f)));
                }
                startActivityForResult(NearestColoursActivity.createIntent(getActivity(), values), REQUEST_SAMPLED_COLOUR);
            }
        });
    }

    /**
     * The scene's data arrives while the frame showing it is drawn; the frame is read back after
     * render() in onDrawFrame.
     */
    @Override
    public void handleSavedImageData(byte[] data, int length) {
        // ByteString.of copies the first length bytes, so later changes to data don't reach the
        // saved scene.
        pendingSceneData = ByteString.of(data, 0, length);
        if (surfaceView != null) {
            // Asks for a frame so onDrawFrame soon reads the scene back.
            surfaceView.requestRender();
        }
    }
}
