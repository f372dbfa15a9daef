/*
 * Runs a dialog that names a surface and leads the user through a tree of CategoryEntry questions
 * supplied by the target fragment, ending in a list of product codes. Each step pushes the asked
 * question onto answeredQuestions, whose size gives the question number and the back button's
 * target, and appends the question with its chosen entry to questionsAndAnswers. When a chosen
 * entry carries product codes, the name, codes and answer queue go to the listener's complete
 * callback. A surface id in the arguments puts the dialog in edit mode, loading that surface in
 * onCreate and using the edit callbacks. Answer buttons stay disabled until the name is non-blank.
 */
package com.norsazo.cooper.project.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.base.Keyboard;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.product.CategoryEntry;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import javax.inject.Inject;

public class SurfaceFilterDialogFragment extends BaseDialogFragment {
    private static final String TAG = "SurfaceFilterDialogFragment";
    private static final String SURFACE_ITEM_DATA = "SurfaceItemData";
    /**
     * Null means a new surface is being defined; non-null means edit mode.
     */
    private Surface surface = null;

    @Inject
    SurfaceItemsRepository surfaceItemsRepository;

    /**
     * Implemented by the target fragment; getProductFilters supplies the root question, whose
     * child entries are its answers.
     */
    public interface SurfaceFilterDialogListener {

        CategoryEntry getProductFilters();

        void onFilterComplete(DialogFragment dialog, String name, List<String> productIds, Queue<QuestionAndAnswer> answers);

        void onFilterEditComplete(DialogFragment dialog, String name, Long id, List<String> productIds, Queue<QuestionAndAnswer> answers);

        void onCancelClick(DialogFragment dialog);

    }

    private TextView title;

    private EditText nameBox;
    private LinearLayout nameLayout;
    /**
     * Starts false, so in add mode no answer can be picked before a name is typed.
     */
    private boolean isNameValid;

    private TextView question;

    private ViewGroup answerButtons;
    private Button backButton;

    private CategoryEntry currentQuestion = null;

    /**
     * Questions already answered, with the root at the bottom; an empty stack means the root
     * question is on screen.
     */
    private Stack<CategoryEntry> answeredQuestions;
    /**
     * Answers in the order given, with the back button dropping the newest one; it is always
     * created as a LinkedList, which the back handler relies on when it casts.
     */
    private Queue<QuestionAndAnswer> questionsAndAnswers;

    public static SurfaceFilterDialogFragment newInstance(Long surfaceId) {
        SurfaceFilterDialogFragment self = new SurfaceFilterDialogFragment();
        Bundle args = new Bundle();
        // A null id leaves the arguments empty, which onCreate reads as the default -1 and so
        // treats as a new surface.
        if (surfaceId != null) {
            args.putLong(SURFACE_ITEM_DATA, surfaceId);
        }
        self.setArguments(args);
        return self;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            long id = args.getLong(SURFACE_ITEM_DATA, -1);
            // Only non-negative ids are looked up.
            if (id >= 0) {
                surface = surfaceItemsRepository.findSurfaceWithId(id);
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_surface_question, null);

        // Get references to UI widgets
        this.title = (TextView) dialogView.findViewById(R.id.label_title);

        this.nameLayout = (LinearLayout) dialogView.findViewById(R.id.surface_name_layout);
        this.nameBox = (EditText) nameLayout.findViewById(R.id.text_surface_name);
        this.nameBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only names are invalid; the buttons are redrawn only when
                // validity flips, so typing "a" then "ab" redraws once.
                boolean isValid = (!s.toString().trim().isEmpty());
                if (isValid != isNameValid) {
                    // Valid status changed - refresh the question buttons to
                    // enable/disable them
                    isNameValid = isValid;
                    displayQuestion();
                }
            }
        });

        this.question = (TextView) dialogView.findViewById(R.id.label_question);
        this.answerButtons = (ViewGroup) dialogView.findViewById(R.id.answer_buttons);
        this.backButton = (Button) dialogView.findViewById(R.id.button_back);

        // The back button is only visible from question 2 onwards, so the stack has at least one
        // entry to pop; the answer given to the question gone back to is dropped with it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkedList<QuestionAndAnswer>) questionsAndAnswers).removeLast();
                currentQuestion = answeredQuestions.pop();
                displayQuestion();
            }
        });

        // Build alert dialog
        int titleId;
        if (isEditingSurface()) {
            // On first creation this setText fires the name watcher while answeredQuestions is
            // still null, so displayQuestion returns early; the later call below then draws the
            // buttons already enabled.
            nameBox.setText(surface.getName());
            titleId = R.string.title_edit_filters_dialog_surface;
        } else {
            titleId = R.string.title_add_filters_dialog_surface;
        }
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(getActivity(), getString(titleId), R.drawable.ic_action_filter);

        builder.setView(dialogView);

        // Initialize empty stack for storing previously answered questions
        this.answeredQuestions = new Stack<CategoryEntry>();
        // A null result, as from the fallback listener, leaves the dialog with no question drawn.
        this.currentQuestion = getListener().getProductFilters();
        this.questionsAndAnswers = new LinkedList<QuestionAndAnswer>();

        // Display the opening question
        this.displayQuestion();

        builder.setNegativeButton(R.string.button_filter_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CancelSpecifierSurfaceFilter", null);
                // Cancel discards the walk state before telling the listener.
                currentQuestion = null;
                answeredQuestions = new Stack<CategoryEntry>();
                getListener().onCancelClick(SurfaceFilterDialogFragment.this);
            }
        });
        if (isEditingSurface()) {
            builder.setPositiveButton(R.string.button_filter_finish, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "FinishSpecifierSurfaceFilter", null);
                    currentQuestion = null;
                    answeredQuestions = new Stack<CategoryEntry>();

                    // Finishing from this button keeps only the name: null is passed for both the
                    // product ids and the answers.
                    getListener().onFilterEditComplete(SurfaceFilterDialogFragment.this, nameBox.getText().toString(), surface.getId(), null, null);
                }
            });
        }

        return builder.create();
    }

    private void displayQuestion() {
        // Nothing is drawn while there are no filters or before onCreateDialog has built the walk
        // state, such as when the name watcher fires early.
        if ((getListener().getProductFilters() == null) || (this.answeredQuestions == null) || (this.currentQuestion == null)) {
            return;
        }

        // An empty stack gives question 1; two answered questions give question 3.
        int questionNumber = this.answeredQuestions.size() + 1;

        this.title.setText(getResources().getString(R.string.title_filters_question, questionNumber));
        this.question.setText(this.currentQuestion.getName());

        // Bind the child entries to buttons
        this.answerButtons.removeAllViews();

        for (CategoryEntry choice : currentQuestion.getChildEntries()) {
            Button button = new Button(getActivity());
            button.setText(choice.getName());
            // The entry itself is the tag, so the shared handler knows which answer was chosen.
            button.setTag(choice);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSelection((CategoryEntry) v.getTag());
                }
            });

            button.setEnabled(isNameValid);

            this.answerButtons.addView(button);
        }

        // The name field shows only with the first question; later questions hide it and the soft
        // keyboard and show the back button instead.
        if (questionNumber == 1) {
            nameLayout.setVisibility(View.VISIBLE);
        }

        if (questionNumber > 1) {
            this.backButton.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
            Keyboard.hideKeyboard(nameLayout);
        } else {
            this.backButton.setVisibility(View.GONE);
        }
    }

    private void handleSelection(CategoryEntry choice) {
        // Recorded before deciding where the answer leads, so the finished queue includes the
        // final answer too.
        this.questionsAndAnswers.add(new QuestionAndAnswer(currentQuestion, choice));
        // A choice with exactly one child entry leads to that child as the next question; the
        // analytics label below is taken from that new question.
        if (choice.getChildEntries().size() == 1) {
            // The selected choice leads to another question
            this.answeredQuestions.push(currentQuestion);
            this.currentQuestion = choice.getChildEntries().get(0);
            this.getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "AnsweredSurfaceFilterQuestion", Analytics.getLabelForCategoryEntry(currentQuestion));
            this.displayQuestion();
        } else if (choice.getProductCodes().size() > 0) {
            // The selected choice leads to some product IDs, so we are done!
            this.getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "AnsweredAllSurfaceFilterQuestions", null);
            // Pushing and then clearing leaves the stack empty with currentQuestion back at the
            // root, so a fresh walk would start at question 1; questionsAndAnswers is handed to
            // the listener as it stands.
            this.answeredQuestions.push(currentQuestion);
            // Reset everything ready for next time the dialog is opened
            this.answeredQuestions.clear();
            this.currentQuestion = getListener().getProductFilters();

            if (this.isEditingSurface()) {
                getListener().onFilterEditComplete(SurfaceFilterDialogFragment.this, nameBox.getText().toString(), surface.getId(), choice.getProductCodes(), this.questionsAndAnswers);    
            } else {
                // Send the product IDs to the listener
                getListener().onFilterComplete(SurfaceFilterDialogFragment.this, nameBox.getText().toString(), choice.getProductCodes(), this.questionsAndAnswers);
            }
        } else {
            // Reached when the choice has no product codes and a child count other than one; the
            // current question stays on screen.
            Log.e(TAG, "Unexpected category entry (with no following question nor any product IDs) found in product filters");
        }
    }

    private SurfaceFilterDialogListener getListener() {

        // Without a target fragment that implements the interface, a new do-nothing listener is
        // returned on each call; its null filters make displayQuestion draw nothing.
        Fragment targetFragment = this.getTargetFragment();
        if (targetFragment instanceof SurfaceFilterDialogListener) {
            return (SurfaceFilterDialogListener) this.getTargetFragment();
        } else {


            return new SurfaceFilterDialogListener() {

                @Override
                public CategoryEntry getProductFilters() {
                    return null;
                }

                @Override
                public void onFilterComplete(DialogFragment dialog, String name, List<String> productIds, Queue<QuestionAndAnswer> answers) {

                }

                @Override
                public void onFilterEditComplete(DialogFragment dialog,
                        String name, Long id, List<String> productIds,
                        Queue<QuestionAndAnswer> answers) {

                }

                @Override
                public void onCancelClick(DialogFragment dialog) {


                }
            };
        }
    }

    /**
     * Decided only by whether onCreate found a surface for the passed id.
     */
    private boolean isEditingSurface() {
        return (this.surface != null);
    }

    @Override
    public String getAnalyticsName() {
        return "SurfaceFilter";
    }

    /**
     * Pairs an asked question with the entry chosen for it; both are fixed at construction.
     */
    public class QuestionAndAnswer {
        private final CategoryEntry question;
        private final CategoryEntry answer;

        public QuestionAndAnswer(CategoryEntry question, CategoryEntry answer) {
            super();
            this.question = question;
            this.answer = answer;
        }

        public CategoryEntry getQuestion() {
            return this.question;
        }

        public CategoryEntry getAnswer() {
            return this.answer;
        }
    }

}
