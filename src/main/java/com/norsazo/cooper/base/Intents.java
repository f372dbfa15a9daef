package com.norsazo.cooper.base;

/**
 * Action strings for implicit intents shared across modules; never instantiated.
 */
public abstract class Intents {

    /**
     * An intent to start a workflow that lets the user choose a colour.
     * <p>
     * Input extras:
     * - optionally one or none of:
     * - PALETTE_ID
     * - PALETTE_IDS (passed as ArrayList<Integer>)
     * <p>
     * Output extras:
     * - COLOUR_ID
     * - COLOUR_IDS (passed as ArrayList<Integer>)
     */
    public static final String ACTION_CHOOSE_COLOUR = "com.norsazo.actions.CHOOSE_COLOUR";

    private Intents() {
    }
}
