/*
 * Callback contract for project list screens, combining checkbox changes, item adds, selection
 * changes, action bar visibility and item clicks.
 */
package com.norsazo.cooper.project;

import android.widget.CompoundButton;

public interface ProjectListener<T> extends CompoundButton.OnCheckedChangeListener, OnItemAddListener {

    void changeItemSelection(Integer position);

    void setActionBarVisibility(boolean isShow);

    void onItemClick(T item, int position);
}
