package com.norsazo.cooper.project;

import java.util.List;

/**
 * Callback for deletion; it receives all the removed items in one call.
 */
public interface OnItemDeleteListener<T> {
    /**
     * User selected to delete one or more items.
     *
     * @param itemsToDelete the items being deleted
     */
    void deleteItem(List<T> itemsToDelete);
}
