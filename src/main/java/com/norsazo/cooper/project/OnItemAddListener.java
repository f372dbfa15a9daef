package com.norsazo.cooper.project;

/**
 * Callback for the add action; ChooseProjectFragment answers it by starting project creation.
 */
public interface OnItemAddListener {
    /**
     * User selected to add a new item.
     */
    void addNewItem();
}
