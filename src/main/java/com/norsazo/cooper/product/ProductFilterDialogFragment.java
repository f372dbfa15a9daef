/*
 * Walks the user through a tree of filter questions in a dialog and reports the resulting product
 * codes to a listener. The root CategoryEntry set by setProductFilters is the first question. Its
 * children are answers shown as buttons; an answer's single child is the next question, while an
 * answer with product codes ends the walk. answeredQuestions is a stack of questions already
 * answered, which supplies both the question number and the Back step. The listener and the
 * filters must be set before the dialog is shown, since the button handlers call the listener and
 * displayQuestion reads the filters.
 */
package com.norsazo.cooper.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.product.CategoryEntry;

import java.util.List;
import java.util.Stack;

public class ProductFilterDialogFragment extends BaseDialogFragment {

    private static final String TAG = ProductFilterDialogFragment.class.getSimpleName();

    private CategoryEntry productFilters;
    private ProductFilterDialogListener listener;
    /**
     * Questions answered so far, most recent on top. Its size plus one is the number of the
     * question on screen.
     */
    private Stack<CategoryEntry> answeredQuestions;
    /**
     * The question on screen. It is null after Show all or Cancel, which makes displayQuestion do
     * nothing.
     */
    private CategoryEntry currentQuestion = null;

    private TextView title;
    private TextView question;
    private ViewGroup answerButtons;
    private Button backButton;

    @Override
    public String getAnalyticsName() {
        return "ProductFilter";
    }

    public void setProductFilterDialogListener(ProductFilterDialogListener l) {
        listener = l;
    }

    public void setProductFilters(CategoryEntry productFilters) {
        this.productFilters = productFilters;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(getActivity(),
                getString(R.string.title_filters_dialog), R.drawable.ic_action_filter);

        // Get the layout inflater
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_question, null);

        title = (TextView) dialogLayout.findViewById(R.id.label_title);
        question = (TextView) dialogLayout.findViewById(R.id.label_question);
        answerButtons = (ViewGroup) dialogLayout.findViewById(R.id.answer_buttons);

        backButton = (Button) dialogLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is visible only when at least one question has been answered, so the stack
                // is non-empty when this pops the previous question back onto the screen.
                currentQuestion = answeredQuestions.pop();
                displayQuestion();
            }
        });

        // Set the layout for the dialog
        builder.setView(dialogLayout);

        // Runs after the views above are looked up, since displayQuestion writes into them.
        createQuestions();
        displayQuestion();

        // Add action buttons
        builder.setPositiveButton(R.string.button_filter_show_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER, "ShowAllProducts", null);
                // Both buttons clear the walk state before notifying the listener.
                currentQuestion = null;
                answeredQuestions = new Stack<>();
                listener.onShowAllProductsClick(ProductFilterDialogFragment.this);
            }
        });
        builder.setNegativeButton(R.string.button_filter_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER, "Cancel", null);
                currentQuestion = null;
                answeredQuestions = new Stack<>();
                listener.onCancelClick(ProductFilterDialogFragment.this);
            }
        });

        return builder.create();
    }

    private void createQuestions() {
        answeredQuestions = new Stack<>();
        currentQuestion = productFilters;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always returns to the first question, shown again.
        createQuestions();
        displayQuestion();
    }

    private void displayQuestion() {
        if (productFilters != null && currentQuestion != null) {
            // E.g. after two answers the stack holds two entries and the title shows question 3.
            int questionNumber = answeredQuestions.size() + 1;

            title.setText(getResources().getString(R.string.title_filters_question, questionNumber));
            question.setText(currentQuestion.getName());

            // Buttons are rebuilt for each question. Each one carries its answer entry in its tag
            // for the click handler.
            answerButtons.removeAllViews();
            for (CategoryEntry answer : currentQuestion.getChildEntries()) {
                Button button = new Button(getActivity());
                button.setText(answer.getName());
                button.setTag(answer);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryEntry category = (CategoryEntry) v.getTag();
                        handleSelection(category);
                    }
                });
                answerButtons.addView(button);
            }

            if (questionNumber > 1) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    private void handleSelection(CategoryEntry category) {
        // Exactly one child means the answer leads to another question, so the current question is
        // pushed for Back to return to. An answer with zero or several children ends the walk if
        // it has product codes. Otherwise only an error is logged, and the dialog stays on the
        // same question.
        if (category.getChildEntries().size() == 1) {
            answeredQuestions.push(currentQuestion);
            currentQuestion = category.getChildEntries().get(0);
            getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER, "AnsweredQuestion",
                    Analytics.getLabelForCategoryEntry(currentQuestion));
            displayQuestion();
        } else if (category.getProductCodes().size() > 0) {
            getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER, "AnsweredAllQuestions", null);
            listener.onFilterComplete(this, category.getProductCodes());
        } else {
            Log.e(TAG, "Unexpected category entry (with no following question nor any product IDs) found in product filters");
        }
    }

    /**
     * Receives the outcome of the dialog: the product codes of a completed walk, or a press of
     * Show all or Cancel.
     */
    public interface ProductFilterDialogListener {
        void onFilterComplete(DialogFragment dialog, List<String> productCodes);

        void onShowAllProductsClick(DialogFragment dialog);

        void onCancelClick(DialogFragment dialog);
    }
}
