/*
 * Shows the user's projects as a grid of tiles behind a leading add tile and reports taps, checks
 * and deletions to a ProjectListener. One list is both the adapter's backing list and the items
 * field, so sort() and the removals here change what the adapter shows directly, and
 * notifyDataSetChanged then redraws it. Check state lives in each Project's selected flag. The
 * number of checked projects decides whether the add tile is enabled and whether a background
 * image is passed to the listener. Deleting goes through a confirmation dialog before the list or
 * the delete listener is touched.
 */
package com.norsazo.cooper.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.infrastructure.AlertDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Project grid. An "add project" tile always comes first; every project tile shows the
 * background image picked for it from its id, and a checkbox for the action mode.
 */
public class ChooseProjectAdapter extends ArrayAdapter<Project> implements OnClickListener {

    /**
     * Eight backgrounds; getImage spreads project ids over them by remainder.
     */
    private static final int[] PROJECT_BACKGROUNDS = {
            R.drawable.project_item_bg_0_bg, R.drawable.project_item_bg_1_bg,
            R.drawable.project_item_bg_2_bg, R.drawable.project_item_bg_3_bg,
            R.drawable.project_item_bg_4_bg, R.drawable.project_item_bg_5_bg,
            R.drawable.project_item_bg_6_bg, R.drawable.project_item_bg_7_bg};

    /**
     * The same list object that was handed to super, so changing it changes the adapter's
     * contents.
     */
    private List<Project> items;
    /**
     * May stay null; a confirmed deletion then only removes the projects from the grid.
     */
    private OnItemDeleteListener<Project> onDeleteListener;
    private ProjectListener<Project> parentListener;
    /**
     * Kept so setProjects and add re-sort with the same order the constructor used.
     */
    private Comparator<? super Project> comparator;
    private Analytics analytics;

    /**
     * The given list becomes the backing list: it is sorted in place and gets the add tile first.
     */
    public ChooseProjectAdapter(Context context, List<Project> items, ProjectListener<Project> source, Comparator<? super Project> comparator, Analytics analytics) {
        super(context, 0, sort(context, items, comparator));
        this.items = items;
        this.parentListener = source;
        this.comparator = comparator;
        this.analytics = analytics;
    }

    /**
     * Sorts the caller's list in place and then prepends a fresh add tile, so the tile is never
     * ordered by the comparator; the same list object is returned.
     */
    private static List<Project> sort(Context context, List<Project> items, Comparator<? super Project> comparator) {
        Collections.sort(items, comparator);
        SpecialButtonProjectItem newProjectButton = new SpecialButtonProjectItem();
        newProjectButton.setTitle(context.getString(R.string.add_new_project_button));
        items.add(0, newProjectButton);
        return items;
    }

    /**
     * clear() empties the shared backing list; the new projects are sorted, given an add tile in
     * front and copied in, so the passed list itself also gains the tile.
     */
    public void setProjects(List<Project> projects) {
        clear();
        this.items.addAll(sort(getContext(), projects, comparator));
        notifyDataSetChanged();
    }

    /**
     * Keeps exactly one add tile at the top: the old one is dropped and sort() prepends a new one.
     */
    @Override
    public void add(Project project) {
        // super.add appends to the shared list, after the current add tile at index 0.
        super.add(project);
        this.items.remove(0);
        sort(getContext(), this.items, comparator);
        notifyDataSetChanged();
    }

    /**
     * The background drawable of a project; the same id always gives the same image.
     */
    public int getImage(long projectId) {
        // The remainder keeps the index within -7..7 and abs folds negative ids: id 13 gives 13 %
        // 8 = 5, id -1 (an item never inserted) gives -1, so index 1.
        return PROJECT_BACKGROUNDS[(int) Math.abs(projectId % PROJECT_BACKGROUNDS.length)];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a tile is inflated; recycled tiles keep them and read
        // the position from the tags set on every bind below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_project_list_item, parent, false);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Project item = getItem((Integer) v.getTag(R.id.checkbox));
                    if (item instanceof SpecialButtonProjectItem) {
                        // While any project is checked the add tile is disabled, so taps on it do
                        // nothing.
                        if (!hasSelected()) {
                            parentListener.addNewItem();
                        }
                    } else {
                        // Passes the tile's background as well, the same drawable getImage gives
                        // the grid.
                        parentListener.onItemClick(item, getImage(item.getId()));
                    }
                }
            });
            // Checkbox taps go to this adapter's onClick, which reads the position tag set on the
            // checkbox itself.
            convertView.findViewById(R.id.checkbox).setOnClickListener(this);
        }
        Project item = getItem(position);
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        TextView lastModified = (TextView) convertView.findViewById(android.R.id.text2);
        ImageView checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
        ImageView icon = (ImageView) convertView.findViewById(R.id.fragment_logo);

        // Tagged on every bind, so a recycled tile acts on the project it now shows.
        convertView.setTag(R.id.checkbox, position);
        checkbox.setTag(position);
        title.setText(item.getTitle());

        // The add tile has no checkbox or date, and its colours and icon switch to the disabled
        // versions while a selection exists.
        if (item instanceof SpecialButtonProjectItem) {
            boolean enabled = !hasSelected();
            title.setEnabled(enabled);
            convertView.setBackgroundColor(getContext().getResources().getColor(enabled ? R.color.projects_faded_gray_accent : R.color.darkGray));
            icon.setImageResource(enabled ? R.drawable.ic_plus_large_enabled : R.drawable.ic_plus_large_disabled);
            icon.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.INVISIBLE);
            lastModified.setVisibility(View.GONE);
        } else {
            title.setEnabled(true);
            convertView.setBackgroundResource(getImage(item.getId()));
            icon.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setImageResource(item.isSelected() ? R.drawable.btn_check_on_dark : R.drawable.btn_check_off_dark);
            // Projects with no modification date show no date line instead of an empty label.
            if (item.getLastModifiedDate() != null) {
                lastModified.setText(getContext().getString(R.string.project_list_last_modified,
                        DateFormat.getDateFormat(getContext()).format(item.getLastModifiedDate())));
                lastModified.setVisibility(View.VISIBLE);
            } else {
                lastModified.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Checkbox click: toggles the tagged project and fades the background to it while it is the
     * only one selected.
     */
    @Override
    public void onClick(View v) {
        Project item = getItem((Integer) v.getTag());
        // Compared after the toggle so onCheckedChanged fires only when the grid goes from no
        // checks to some, or back to none.
        boolean previousStatus = hasSelected();
        item.setSelected(!item.isSelected());
        if (hasSelected() != previousStatus) {
            parentListener.onCheckedChanged(null, hasSelected());
        }
        Project selected = getSelectedProject();
        // A background is passed only while exactly one project is checked: checking project id 3
        // alone passes the image at index 3; checking a second one passes null.
        parentListener.changeItemSelection(selected != null && !hasMultipleSelected() ? getImage(selected.getId()) : null);
        // Redraws so the add tile's enabled look follows the new count.
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        return getSelectCount() > 0;
    }

    public boolean hasMultipleSelected() {
        return getSelectCount() > 1;
    }

    /**
     * Counts over the whole list, add tile included.
     */
    private int getSelectCount() {
        int count = 0;
        for (Project item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first checked project, or null.
     */
    public Project getSelectedProject() {
        // Scans in display order, so with several checked the earliest tile is returned.
        for (Project project : items) {
            if (project.isSelected() && !(project instanceof SpecialButtonProjectItem)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Clears every flag and the faded background together.
     */
    public void uncheckAllItems() {
        for (Project p : items) {
            p.setSelected(false);
        }
        parentListener.changeItemSelection(null);
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnItemDeleteListener<Project> onItemDeleteListener) {
        this.onDeleteListener = onItemDeleteListener;
    }

    /**
     * Replaces the entry with the same id.
     */
    public void updateItem(Project item) {
        for (int i = 0; i < items.size(); i++) {
            // The add tile is skipped because it keeps the default id -1, which a project never
            // inserted also has; every matching entry is replaced and the list is not re-sorted.
            if (items.get(i).getId() == item.getId() && !(items.get(i) instanceof SpecialButtonProjectItem)) {
                items.set(i, item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Asks for confirmation; the checked projects are removed only once the user confirms.
     */
    public void deleteSelected() {
        // Snapshot taken before the dialog opens, so a confirmed deletion acts on the projects
        // checked at that moment.
        final ArrayList<Project> array = new ArrayList<Project>();
        for (Project item : items) {
            if (item.isSelected() && !(item instanceof SpecialButtonProjectItem)) {
                array.add(item);
            }
        }
        Context context = getContext();
        Resources r = context.getResources();
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(context, context.getString(R.string.project_calc_confirm_delete_title), android.R.drawable.ic_dialog_alert);
        // The plural form in the message follows the number of checked projects.
        builder.setMessage(context.getString(R.string.project_calc_confirm_delete_message, r.getQuantityString(R.plurals.project, array.size())))
                .setPositiveButton(R.string.project_calc_confirm_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        analytics.trackEvent(Analytics.EventCategory.BUTTON, "DeleteProjectConfirmDialog", "Yes");
                        // Removed from the shared list first so the grid is redrawn before the
                        // listener is told.
                        items.removeAll(array);
                        notifyDataSetChanged();
                        if (onDeleteListener != null) {
                            onDeleteListener.deleteItem(array);
                        }
                        // Drops the faded selection background once the checked projects are gone.
                        parentListener.changeItemSelection(null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.project_calc_confirm_delete_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        analytics.trackEvent(Analytics.EventCategory.BUTTON, "DeleteProjectConfirmDialog", "No");
                        // Cancelling leaves the checks and the list unchanged.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Marker type for the add tile.
     */
    public static class SpecialButtonProjectItem extends Project {}
}
