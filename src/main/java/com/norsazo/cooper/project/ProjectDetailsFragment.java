/*
 * Form for creating a project or editing an existing one, chosen by the arguments that newInstance
 * packs into the bundle. onCreate reads the project id, background resource and request code.
 * onViewCreated fills the fields from the stored project, or leaves them blank with today's date.
 * Typing in the title sets a validated flag that makes the save action visible, and the date text
 * opens a picker whose result updates startDate. Saving writes the form into the loaded project or
 * a new one, stores it through the repository, and reports its id through ProjectPicking with the
 * created or updated code.
 */
package com.norsazo.cooper.project;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.Toasts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class ProjectDetailsFragment extends BaseFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TextWatcher {

    private static final String FRAGMENT_REQUEST_CODE = "FragmentRequestCode";
    public static final String UPDATED_PROJECT_MODEL = "UpdatedProjectModel";
    public static final String PROJECT_MODEL_BACKGROUND = "ProjectBackground";
    /**
     * These codes are shared with ChooseProjectFragment to tell a creation from an update.
     */
    public static final int PROJECT_CREATED_DATA = 28;
    public static final int PROJECT_UPDATED_DATA = 44;

    private EditText txtTitle;
    private EditText txtCode;
    private EditText txtCreatorName;
    private EditText txtDescription;
    private TextView txtPickDate;
    private Calendar startDate;
    /**
     * True only when the bundle carried an id that the repository resolved to a project.
     */
    private boolean editingProject = false;
    private Project projectItem;
    private Integer backgroundImage = null;
    /**
     * Controls whether the save action is visible. The title watcher sets it. In edit mode,
     * setting a non-empty stored title in initialize triggers the watcher, so save shows at once.
     */
    private boolean validated;
    /**
     * Stays 0 when the bundle has no request code.
     */
    private int requestCode;

    @Inject
    ProjectItemsRepository projectItemsRepository;

    @Override
    public String getTitle() {
        if (editingProject) {
            return getString(R.string.title_edit_project);
        } else {
            return getString(R.string.title_new_project);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        validated = false;
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // If the repository returns null for the id, the screen stays in create mode. The
        // background is read only inside this branch, so a background without an id is ignored.
        if (bundle != null && bundle.containsKey(UPDATED_PROJECT_MODEL)) {
            long projectId = bundle.getLong(UPDATED_PROJECT_MODEL);
            projectItem = projectItemsRepository.findProjectWithId(projectId);
            if (projectItem != null) {
                editingProject = true;
            }

            if (bundle.containsKey(PROJECT_MODEL_BACKGROUND)) {
                backgroundImage = bundle.getInt(PROJECT_MODEL_BACKGROUND);
            }
        }

        if (bundle != null && bundle.containsKey(FRAGMENT_REQUEST_CODE)) {
            requestCode = bundle.getInt(FRAGMENT_REQUEST_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_projects_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtPickDate = (TextView) view.findViewById(R.id.project_pick_date_button);

        txtTitle = (EditText) view.findViewById(R.id.new_project_title_text);
        txtCode = (EditText) view.findViewById(R.id.new_project_code_text);
        txtCreatorName = (EditText) view.findViewById(R.id.new_project_creator_name_text);
        txtDescription = (EditText) view.findViewById(R.id.new_project_description_text);

        txtTitle.addTextChangedListener(this);
        txtPickDate.setOnClickListener(this);

        // Defaults to the current date. In edit mode initialize replaces it with the stored start
        // date when one exists.
        startDate = Calendar.getInstance();

        ImageView imageView = (ImageView) view.findViewById(R.id.new_project_list_bg_image);
        if (backgroundImage != null) {
            imageView.setBackgroundResource(backgroundImage);
        }

        if (editingProject) {
            initialize();

        } else {
            updateDate();
        }
    }

    private void initialize() {
        Date model = projectItem.getStartDate();
        if (model != null) {
            startDate.setTime(model);
        }

        txtTitle.setText(projectItem.getTitle());
        txtCode.setText(projectItem.getCode());
        txtCreatorName.setText(projectItem.getCreatorName());
        txtDescription.setText(projectItem.getDescription());

        updateDate();
    }

    private void updateDate() {
        // Shows day, abbreviated month name and four-digit year, joined by hyphens. The month name
        // follows the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String dateString = sdf.format(startDate.getTime());
        txtPickDate.setText(dateString);
    }

    /**
     * A null id or background leaves that key out, and onCreate treats a missing id as a new
     * project. The request code is always stored.
     */
    public static ProjectDetailsFragment newInstance(int requestCode, Long model, Integer resId) {
        ProjectDetailsFragment projectDetailsFragment = new ProjectDetailsFragment();
        Bundle bundle = new Bundle();
        if (model != null) {
            bundle.putLong(UPDATED_PROJECT_MODEL, model);
        }
        if (resId != null) {
            bundle.putInt(PROJECT_MODEL_BACKGROUND, resId);
        }
        bundle.putInt(FRAGMENT_REQUEST_CODE, requestCode);
        projectDetailsFragment.setArguments(bundle);
        return projectDetailsFragment;
    }

    @Override
    public String getAnalyticsName() {
        return "NewProjectsPage";
    }

    @Override
    public void onClick(View v) {
        if (v == txtPickDate) {
            DialogFragment newFragment = new DatePickerFragment(this);
            // The target lets DatePickerFragment find this listener again after the framework
            // recreates the dialog without its constructor argument.
            newFragment.setTargetFragment(this, 0);
            newFragment.show(getFragmentManager(), "datePicker");
        }
    }

    private Project createModel() {
        // In edit mode the loaded project object itself is modified before updateProject.
        Project item = projectItem;
        if (item == null) {
            item = new Project();
        }

        item.setTitle(txtTitle.getText().toString());
        item.setCode(txtCode.getText().toString());
        item.setCreatorName(txtCreatorName.getText().toString());
        item.setDescription(txtDescription.getText().toString());
        Date calendar = startDate.getTime();
        item.setStartDate(calendar);
        // Both dates take the chosen start date.
        item.setLastModifiedDate(calendar);

        return item;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month is zero-based, as in both DatePicker and Calendar, so it passes through unchanged.
        startDate.set(year, month, day);
        updateDate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save is enabled only for a title that is non-empty after trimming. For example, a title
        // of three spaces trims to length 0 and disables it.
        setSaveEnabled(s.toString().trim().length() > 0);
    }

    private void setSaveEnabled(boolean enabled) {
        validated = enabled;
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.project_new_context_bar, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.menu_new_project_button_save);

        // Save is a custom action view, so its click is handled by a listener on the inner button.
        View menuItemView = saveMenuItem.getActionView();
        Button saveButton = (Button) menuItemView.findViewById(R.id.menu_new_project_button_save_layout);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndExit();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save item's visibility follows the flag set by the title watcher.
        menu.findItem(R.id.menu_new_project_button_save).setVisible(validated);
        hideBaseMenuItems(menu);
    }

    private void saveAndExit() {
        // For a new project the id is read only after addProject, so the reported id is whatever
        // the project holds after storing. The request code received in the arguments is passed
        // back together with the created or updated result code.
        Project item = createModel();

        if (editingProject) {
            projectItemsRepository.updateProject(item);
            Toasts.showProminentToast(getActivity(), getString(R.string.alert_new_project_updated, item.getTitle()));
            ProjectPicking.onFragmentFinishedWithProjectId(this, requestCode, PROJECT_UPDATED_DATA, item.getId());
        } else {
            projectItemsRepository.addProject(item);
            Toasts.showProminentToast(getActivity(), getString(R.string.alert_new_project_created, item.getTitle()));
            ProjectPicking.onFragmentFinishedWithProjectId(this, requestCode, PROJECT_CREATED_DATA, item.getId());
        }
    }

}
